package de.zallarex.roku.tv.remote.control.androidtv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.connectsdk.device.ConnectableDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

import de.zallarex.roku.tv.remote.control.androidtv.remote.Remotemessage;

@RunWith(RobolectricTestRunner.class)
public class AndroidRemoteTvTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final ConnectableDevice device = new ConnectableDevice();
    private final HashSet<String> tokens = new HashSet<>();
    private StandInTv tv;

    @Before
    public void setUp() {
        device.setIpAddress("127.0.0.1");
        device.setFriendlyName("Living room");
    }

    @After
    public void tearDown() throws Exception {
        tv.pairing.close();
        tv.remote.close();
    }

    @Test
    public void pairsWithTheShownCodeThenSendsKeysAndAppLinks() throws Exception {
        tv = new StandInTv(Remotemessage.STATUS_OK);
        AndroidRemoteTv remoteTv = connect();
        assertEquals("secret", next());
        String wrong = String.format("%02X", (Integer.parseInt(tv.code.substring(0, 2), 16) + 1) & 0xff) + tv.code.substring(2);
        try {
            remoteTv.sendSecret(wrong);
            fail();
        } catch (GeneralSecurityException expected) {
        }
        remoteTv.sendSecret(tv.code);
        assertEquals("paired", next());
        assertEquals("connected", next());
        assertArrayEquals(Remotemessage.message(9, Remotemessage.message(1, 7)), tv.received.take());

        remoteTv.sendCommand(Remotemessage.RemoteKeyCode.KEYCODE_HOME, Remotemessage.RemoteDirection.SHORT);
        remoteTv.sendAppLink("market://details?id=app.id");
        assertArrayEquals(Remotemessage.message(10, Remotemessage.message(1, 3, 2, 3)), tv.received.take());
        assertArrayEquals(Remotemessage.message(90, Remotemessage.message(1, "market://details?id=app.id")), tv.received.take());

        // Stored pairing: the next connect skips the code.
        tokens.add("Living room:" + device.getId());
        connect();
        assertEquals("connected", next());
    }

    @Test
    public void pairingRefusedByTheTvIsAnError() throws Exception {
        tv = new StandInTv(400);
        connect();
        assertTrue(next().startsWith("error"));
    }

    @Test
    public void tlsRefusedForAnUnpairedCertificateIsAnError() throws Exception {
        tv = new StandInTv(Remotemessage.STATUS_OK);
        tokens.add("Living room:" + device.getId());
        connect();
        assertTrue(next().startsWith("error"));
    }

    private AndroidRemoteTv connect() {
        final AndroidRemoteTv remoteTv = new AndroidRemoteTv();
        remoteTv.setKeyStoreFile(new File(folder.getRoot(), "client.keystore"));
        start(() -> remoteTv.connect(device, tokens, new AndroidTvListener() {
            public void onConnected() { events.add("connected"); }
            public void onPaired() { events.add("paired"); }
            public void onError(String error) { events.add("error " + error); }
            public void onDisconnect() { }
            public void onSecretRequested() { events.add("secret"); }
            public void onConnectingToRemote() { }
            public void onSessionCreated() { }
        }));
        return remoteTv;
    }

    /** Sessions stay open after a test; their threads must not keep the JVM alive. */
    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private String next() throws InterruptedException {
        return events.poll(20, TimeUnit.SECONDS);
    }

    /**
     * A TV on 127.0.0.1: pairs one client on its pairing port, then on its remote port takes only
     * the client it paired, pings it and keeps what it sends.
     */
    private class StandInTv {
        final SSLServerSocket pairing;
        final SSLServerSocket remote;
        final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        final X509Certificate own;
        final int status;
        volatile String code;
        volatile X509Certificate paired;

        StandInTv(int status) throws Exception {
            this.status = status;
            char[] pass = "tv".toCharArray();
            KeyStore keyStore = AndroidRemoteTv.keyStore(new File(folder.getRoot(), "tv.keystore"), pass, "tv");
            own = (X509Certificate) keyStore.getCertificate(AndroidRemoteTv.KEY_ALIAS);
            SSLServerSocketFactory factory = AndroidRemoteTv.sslContext(keyStore, pass).getServerSocketFactory();
            pairing = (SSLServerSocket) factory.createServerSocket(0, 5, InetAddress.getLoopbackAddress());
            remote = (SSLServerSocket) factory.createServerSocket(0, 5, InetAddress.getLoopbackAddress());
            pairing.setNeedClientAuth(true);
            remote.setNeedClientAuth(true);
            AndroidRemoteTv.pairingPort = pairing.getLocalPort();
            AndroidRemoteTv.remotePort = remote.getLocalPort();
            start(this::pair);
            start(this::serveRemote);
        }

        void pair() {
            try (SSLSocket socket = (SSLSocket) pairing.accept()) {
                X509Certificate client = (X509Certificate) socket.getSession().getPeerCertificates()[0];
                code = String.format("%02X", AndroidRemoteTv.secret(client, own, "00C0DE")[0]) + "C0DE";
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                for (int reply : new int[]{11, 20, 31}) {
                    Remotemessage.read(in);
                    Remotemessage.write(out, Remotemessage.message(1, 2, 2, status, reply, new byte[0]));
                }
                byte[] secret = (byte[]) Remotemessage.fields((byte[]) Remotemessage.fields(Remotemessage.read(in)).get(40)).get(1);
                boolean right = Arrays.equals(secret, AndroidRemoteTv.secret(client, own, code));
                paired = right ? client : null;
                Remotemessage.write(out, Remotemessage.message(1, 2, 2, right ? 200 : 402, 41, new byte[0]));
            } catch (Exception ignored) {
            }
        }

        void serveRemote() {
            while (!remote.isClosed()) {
                try {
                    final SSLSocket socket = (SSLSocket) remote.accept();
                    start(() -> session(socket));
                } catch (Exception ignored) {
                }
            }
        }

        void session(SSLSocket socket) {
            try (SSLSocket s = socket) {
                if (!s.getSession().getPeerCertificates()[0].equals(paired)) {
                    return;
                }
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                Remotemessage.write(out, Remotemessage.message(1, new byte[0]));
                Remotemessage.read(in);
                Remotemessage.write(out, Remotemessage.message(2, new byte[0]));
                Remotemessage.read(in);
                Remotemessage.write(out, Remotemessage.message(8, Remotemessage.message(1, 7, 2, 1)));
                while (true) {
                    received.add(Remotemessage.read(in));
                }
            } catch (Exception ignored) {
            }
        }
    }
}
