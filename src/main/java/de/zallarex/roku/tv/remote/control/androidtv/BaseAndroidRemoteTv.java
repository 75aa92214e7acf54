/*
 * Base for Android TV remote classes that keeps no settings of its own: client name, service name,
 * keystore file and keystore password are all read and written through the AndroidRemoteContext
 * returned by getInstance() when the object is built.
 */
package de.zallarex.roku.tv.remote.control.androidtv;

import java.io.File;

abstract class BaseAndroidRemoteTv {
    private final AndroidRemoteContext androidRemoteContext = AndroidRemoteContext.getInstance();

    public BaseAndroidRemoteTv() { }

    public String getClientName() {
        return this.androidRemoteContext.getClientName();
    }

    public File getKeyStoreFile() {
        return this.androidRemoteContext.getKeyStoreFile();
    }

    public char[] getKeyStorePass() {
        return this.androidRemoteContext.getKeyStorePass();
    }

    public String getServiceName() {
        return this.androidRemoteContext.getServiceName();
    }

    public void setClientName(String clientName) {
        this.androidRemoteContext.setClientName(clientName);
    }

    public void setKeyStoreFile(File keyStoreFile) {
        this.androidRemoteContext.setKeyStoreFile(keyStoreFile);
    }

    /**
     * The password is stored as a char array; passing null throws NullPointerException here.
     */
    public void setKeyStorePass(String keyStorePass) {
        this.androidRemoteContext.setKeyStorePass(keyStorePass.toCharArray());
    }

    public void setServiceName(String serviceName) {
        this.androidRemoteContext.setServiceName(serviceName);
    }

}
