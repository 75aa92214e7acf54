package de.zallarex.roku.tv.remote.control.androidtv;

import android.os.Build;

import java.io.File;

import de.zallarex.roku.tv.remote.control.MainActivity;

/**
 * The one set of settings every AndroidRemoteTv shares: the names sent to the TV when pairing and
 * the keystore holding this app's client certificate.
 */
class AndroidRemoteContext {
    private static AndroidRemoteContext instance;

    private String clientName = Build.MODEL;
    private String serviceName = "atvremote";
    private File keyStoreFile;
    private char[] keyStorePass = "androidtvremote".toCharArray();

    private AndroidRemoteContext() { }

    public static synchronized AndroidRemoteContext getInstance() {
        if (instance == null) {
            instance = new AndroidRemoteContext();
        }
        return instance;
    }

    public String getClientName() {
        return this.clientName;
    }

    /**
     * Unless set, the keystore is a file in the app's files dir.
     */
    public File getKeyStoreFile() {
        if (this.keyStoreFile == null) {
            this.keyStoreFile = new File(MainActivity.appContext.getFilesDir(), "androidtv.keystore");
        }
        return this.keyStoreFile;
    }

    public char[] getKeyStorePass() {
        return this.keyStorePass;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setKeyStoreFile(File keyStoreFile) {
        this.keyStoreFile = keyStoreFile;
    }

    public void setKeyStorePass(char[] keyStorePass) {
        this.keyStorePass = keyStorePass;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

}
