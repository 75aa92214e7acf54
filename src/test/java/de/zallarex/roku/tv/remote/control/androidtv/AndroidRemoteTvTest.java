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
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.zallarex.roku.tv.remote.control.androidtv.remote.Remotemessage;

@RunWith(RobolectricTestRunner.class)
public class AndroidRemoteTvTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by the listener on the connect thread and drained by next() on the test thread, in
     * callback order.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final ConnectableDevice device = new ConnectableDevice();
    /**
     * Shared by every connect in a test; entries are the friendly name, a colon and the device id.
     */
    private final HashSet<String> tokens = new HashSet<>();
    private StandInAndroidTv tv;

    @Before
    public void setUp() {
        device.setIpAddress("127.0.0.1");
        device.setFriendlyName("Living room");
    }

    @After
    public void tearDown() throws Exception {
        tv.close();
    }

    @Test
    public void pairsWithTheShownCodeThenSendsKeysAndAppLinks() throws Exception {
        tv = new StandInAndroidTv(folder.getRoot(), Remotemessage.STATUS_OK, 0, 0);
        AndroidRemoteTv remoteTv = connect();
        assertEquals("secret", next());
        // Only the leading byte of the shown code changes, wrapping at 256: 3AC0DE becomes 3BC0DE
        // and FFC0DE becomes 00C0DE. sendSecret must reject it with GeneralSecurityException, and
        // the same session then takes the right code.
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
        tv = new StandInAndroidTv(folder.getRoot(), 400, 0, 0);
        connect();
        assertTrue(next().startsWith("error"));
    }

    @Test
    public void tlsRefusedForAnUnpairedCertificateIsAnError() throws Exception {
        tv = new StandInAndroidTv(folder.getRoot(), Remotemessage.STATUS_OK, 0, 0);
        tokens.add("Living room:" + device.getId());
        connect();
        assertTrue(next().startsWith("error"));
    }

    private AndroidRemoteTv connect() {
        final AndroidRemoteTv remoteTv = new AndroidRemoteTv();
        remoteTv.setKeyStoreFile(new File(folder.getRoot(), "client.keystore"));
        // connect reports only through the listener, which turns each callback into an entry in
        // events.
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
        // Returns null after 20 seconds without a callback, so the calling assertion then fails.
        return events.poll(20, TimeUnit.SECONDS);
    }
}
