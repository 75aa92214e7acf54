package de.zallarex.roku.tv.remote.control.androidtv;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

import de.zallarex.roku.tv.remote.control.androidtv.remote.Remotemessage;

/**
 * Test help: an Android TV on 127.0.0.1. It pairs clients on its pairing port (answering each
 * step with the given status and showing a code), then on its remote port takes only the client it
 * paired last, pings it and keeps what it sends. It points AndroidRemoteTv at its ports (0 = any
 * free port).
 */
public class StandInAndroidTv implements Closeable {
    /**
     * Each message a remote session reads after its handshake, in arrival order; tests take() from
     * it.
     */
    public final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
    /** The code the TV shows while a client pairs. */
    public volatile String code;
    private final SSLServerSocket pairing;
    private final SSLServerSocket remote;
    /**
     * Every socket accepted on either port, kept so close can end them; the copy-on-write list
     * lets accept threads add while close iterates.
     */
    private final CopyOnWriteArrayList<SSLSocket> sessions = new CopyOnWriteArrayList<>();
    private final X509Certificate own;
    private final int status;
    /**
     * Certificate of the last pairing attempt, or null after a wrong secret; written by pair
     * threads and read by session threads.
     */
    private volatile X509Certificate paired;

    public StandInAndroidTv(File folder, int status, int pairingPort, int remotePort) throws Exception {
        this.status = status;
        char[] pass = "tv".toCharArray();
        // The TV's keystore is its own file, separate from the client's client.keystore.
        KeyStore keyStore = AndroidRemoteTv.keyStore(new File(folder, "tv.keystore"), pass, "tv");
        own = (X509Certificate) keyStore.getCertificate(AndroidRemoteTv.KEY_ALIAS);
        SSLServerSocketFactory factory = AndroidRemoteTv.sslContext(keyStore, pass).getServerSocketFactory();
        pairing = (SSLServerSocket) factory.createServerSocket(pairingPort, 5, InetAddress.getByName("127.0.0.1"));
        remote = (SSLServerSocket) factory.createServerSocket(remotePort, 5, InetAddress.getByName("127.0.0.1"));
        // Client authentication is required, so getPeerCertificates gives the client's certificate
        // in pair and session.
        pairing.setNeedClientAuth(true);
        remote.setNeedClientAuth(true);
        AndroidRemoteTv.pairingPort = pairing.getLocalPort();
        AndroidRemoteTv.remotePort = remote.getLocalPort();
        start(() -> serve(pairing, true));
        start(() -> serve(remote, false));
    }

    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(SSLServerSocket server, boolean pairs) {
        // close makes accept throw; the exception is dropped and the closed server ends the loop.
        while (!server.isClosed()) {
            try {
                final SSLSocket socket = (SSLSocket) server.accept();
                sessions.add(socket);
                start(() -> {
                    if (pairs) {
                        pair(socket);
                    } else {
                        session(socket);
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    private void pair(SSLSocket socket) {
        try (SSLSocket s = socket) {
            X509Certificate client = (X509Certificate) s.getSession().getPeerCertificates()[0];
            // The leading byte is the first byte of the secret for both certificates with
            // "00C0DE"; if that byte is 0x3A the code is "3AC0DE".
            code = String.format("%02X", AndroidRemoteTv.secret(client, own, "00C0DE")[0]) + "C0DE";
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            // Three exchanges: read one client message, then answer with the fixed status and
            // reply fields 11, 20 and 31 in turn.
            for (int reply : new int[]{11, 20, 31}) {
                Remotemessage.read(in);
                Remotemessage.write(out, Remotemessage.message(1, 2, 2, status, reply, new byte[0]));
            }
            // The fourth client message carries, in its field 40, a nested message whose field 1
            // holds the secret bytes.
            byte[] secret = (byte[]) Remotemessage.fields((byte[]) Remotemessage.fields(Remotemessage.read(in)).get(40)).get(1);
            // Only a client that used the shown code matches the secret recomputed here.
            boolean right = Arrays.equals(secret, AndroidRemoteTv.secret(client, own, code));
            // A wrong secret also clears any earlier pairing.
            paired = right ? client : null;
            Remotemessage.write(out, Remotemessage.message(1, 2, 2, right ? 200 : 402, 41, new byte[0]));
        } catch (Exception ignored) {
        }
    }

    private void session(SSLSocket socket) {
        try (SSLSocket s = socket) {
            // A certificate other than the last paired one, or any certificate when paired is
            // null, gets the socket closed without a reply.
            if (!s.getSession().getPeerCertificates()[0].equals(paired)) {
                return;
            }
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            // Handshake order: send field 1, read, send field 2, read, then send the field 8
            // message; only later messages are recorded.
            Remotemessage.write(out, Remotemessage.message(1, new byte[0]));
            Remotemessage.read(in);
            Remotemessage.write(out, Remotemessage.message(2, new byte[0]));
            Remotemessage.read(in);
            Remotemessage.write(out, Remotemessage.message(8, Remotemessage.message(1, 7, 2, 1)));
            // Ends only when a read throws, for example after the socket is closed.
            while (true) {
                received.add(Remotemessage.read(in));
            }
        } catch (Exception ignored) {
        }
    }

    /** Closes both ports and every open session, so the client's session ends too. */
    @Override
    public void close() {
        try {
            pairing.close();
            remote.close();
            for (SSLSocket socket : sessions) {
                socket.close();
            }
        } catch (Exception ignored) {
        }
    }
}
