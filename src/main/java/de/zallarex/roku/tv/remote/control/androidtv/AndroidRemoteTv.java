package de.zallarex.roku.tv.remote.control.androidtv;

import com.connectsdk.device.ConnectableDevice;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import de.zallarex.roku.tv.remote.control.androidtv.remote.Remotemessage;

/**
 * A session with one Android TV over TLS, signed in with this app's own certificate. An unpaired
 * device pairs first on the pairing port: the TV shows a 6-character hex code, the user types it,
 * and sendSecret hands its hash to the waiting session. Then the remote connection carries key
 * presses and app links. connect() blocks its thread for the whole session.
 */
public class AndroidRemoteTv extends BaseAndroidRemoteTv {
    static final String KEY_ALIAS = "androidtv";

    // Tests point these at a stand-in TV.
    static int pairingPort = 6467;
    static int remotePort = 6466;

    private final BlockingQueue<byte[]> secrets = new LinkedBlockingQueue<>();
    private X509Certificate clientCertificate;
    private volatile X509Certificate serverCertificate;
    private volatile Socket remoteSocket;

    public AndroidRemoteTv() { }

    /**
     * A device in the tokens ("name:id", stored when it paired) goes straight to the remote
     * connection. Every failure before the remote session runs reaches the listener's onError.
     */
    public void connect(ConnectableDevice device, HashSet<String> tokens, AndroidTvListener listener) {
        try {
            KeyStore keyStore = keyStore(getKeyStoreFile(), getKeyStorePass(), getServiceName());
            this.clientCertificate = (X509Certificate) keyStore.getCertificate(KEY_ALIAS);
            SSLContext context = sslContext(keyStore, getKeyStorePass());
            if (!tokens.contains(device.getFriendlyName() + ":" + device.getId())
                    && !pair(context, device.getIpAddress(), listener)) {
                return;
            }
            remote(context, device.getIpAddress(), listener);
        } catch (Exception e) {
            listener.onError(e.toString());
        }
    }

    /**
     * Throws when the code does not fit the TV's certificate: its first byte checks the rest.
     */
    public void sendSecret(String code) throws GeneralSecurityException {
        byte[] secret = secret(this.clientCertificate, this.serverCertificate, code);
        if (secret[0] != (byte) Integer.parseInt(code.substring(0, 2), 16)) {
            throw new GeneralSecurityException("The code does not match the TV");
        }
        this.secrets.add(secret);
    }

    /**
     * Ends a pairing that waits for its code; the session closes its socket on its own thread.
     */
    public void stopPairingSession() {
        this.secrets.add(new byte[0]);
    }

    public void sendCommand(Remotemessage.RemoteKeyCode keyCode, Remotemessage.RemoteDirection direction) throws IOException {
        send(Remotemessage.remoteKeyInject(keyCode, direction));
    }

    public void sendAppLink(String appLink) throws IOException {
        send(Remotemessage.remoteAppLinkLaunch(appLink));
    }

    private synchronized void send(byte[] message) throws IOException {
        Remotemessage.write(this.remoteSocket.getOutputStream(), message);
    }

    private boolean pair(SSLContext context, String host, AndroidTvListener listener) throws Exception {
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, pairingPort)) {
            socket.startHandshake();
            this.serverCertificate = (X509Certificate) socket.getSession().getPeerCertificates()[0];
            listener.onSessionCreated();
            exchange(socket, Remotemessage.pairingRequest(getServiceName(), getClientName()));
            exchange(socket, Remotemessage.pairingOption());
            exchange(socket, Remotemessage.pairingConfiguration());
            listener.onSecretRequested();
            byte[] secret = this.secrets.take();
            if (secret.length == 0) {
                return false;
            }
            exchange(socket, Remotemessage.pairingSecret(secret));
        }
        listener.onPaired();
        return true;
    }

    private static void exchange(Socket socket, byte[] message) throws IOException {
        Remotemessage.write(socket.getOutputStream(), message);
        Object status = Remotemessage.fields(Remotemessage.read(socket.getInputStream())).get(Remotemessage.PAIRING_STATUS);
        if (status == null || (Long) status != Remotemessage.STATUS_OK) {
            throw new IOException("Pairing refused by the TV, status " + status);
        }
    }

    /**
     * Answers the TV's configure, set-active and ping messages until the connection ends.
     */
    private void remote(SSLContext context, String host, AndroidTvListener listener) throws IOException {
        listener.onConnectingToRemote();
        SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, remotePort);
        InputStream in = socket.getInputStream();
        Map<Integer, Object> message;
        try {
            // A TV that refuses this certificate ends the connection before its first message.
            message = Remotemessage.fields(Remotemessage.read(in));
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        this.remoteSocket = socket;
        try {
            while (true) {
                if (message.containsKey(Remotemessage.REMOTE_CONFIGURE)) {
                    send(Remotemessage.remoteConfigure(getClientName(), getServiceName()));
                } else if (message.containsKey(Remotemessage.REMOTE_SET_ACTIVE)) {
                    send(Remotemessage.remoteSetActive());
                    listener.onConnected();
                } else if (message.containsKey(Remotemessage.REMOTE_PING_REQUEST)) {
                    send(Remotemessage.remotePingResponse((byte[]) message.get(Remotemessage.REMOTE_PING_REQUEST)));
                }
                message = Remotemessage.fields(Remotemessage.read(in));
            }
        } catch (IOException e) {
            socket.close();
            listener.onDisconnect();
        }
    }

    /**
     * The code's hash: SHA-256 of the client's and then the TV's RSA modulus and exponent, and
     * the code's last four hex digits.
     */
    static byte[] secret(X509Certificate client, X509Certificate server, String code) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (X509Certificate certificate : new X509Certificate[]{client, server}) {
            RSAPublicKey key = (RSAPublicKey) certificate.getPublicKey();
            digest.update(unsigned(key.getModulus()));
            digest.update(unsigned(key.getPublicExponent()));
        }
        digest.update(new byte[]{(byte) Integer.parseInt(code.substring(2, 4), 16), (byte) Integer.parseInt(code.substring(4, 6), 16)});
        return digest.digest();
    }

    private static byte[] unsigned(BigInteger number) {
        byte[] bytes = number.toByteArray();
        return bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    /**
     * Loads the keystore, or on first use makes a self-signed RSA certificate and saves it.
     */
    static KeyStore keyStore(File file, char[] pass, String name) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                keyStore.load(in, pass);
            }
            return keyStore;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name subject = new X500Name("CN=" + name);
        Date from = new Date();
        Date until = new Date(from.getTime() + 20L * 365 * 24 * 60 * 60 * 1000);
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(from.getTime()), from, until, subject, keyPair.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        keyStore.load(null, pass);
        keyStore.setKeyEntry(KEY_ALIAS, keyPair.getPrivate(), pass, new Certificate[]{certificate});
        try (OutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, pass);
        }
        return keyStore;
    }

    /**
     * TVs sign with their own self-signed certificates, so any is taken; pairing binds the TV's
     * key through the code's hash.
     */
    static SSLContext sslContext(KeyStore keyStore, char[] pass) throws GeneralSecurityException {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) { }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) { }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        return context;
    }
}
