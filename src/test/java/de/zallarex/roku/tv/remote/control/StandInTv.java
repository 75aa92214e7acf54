package de.zallarex.roku.tv.remote.control;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.connectsdk.discovery.DiscoveryManager;

import java.io.Closeable;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.MockWebServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.robolectric.RuntimeEnvironment;

/**
 * Test help: a TV on this machine that answers discovery. It answers each SSDP M-SEARCH whose search target it
 * offers with the LOCATION of its device description on the given server, and points the app's discovery at itself
 * (127.0.0.1; mDNS too, off unless a test turns it on), so no test sends to the multicast group.
 */
public class StandInTv implements Closeable {
    private final DatagramSocket responder;

    /** targets: pairs of search target and description path, e.g. "roku:ecp", "/roku.xml". */
    public StandInTv(MockWebServer descriptions, String... targets) throws Exception {
        responder = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        DiscoveryManager.ssdpAddress = "127.0.0.1";
        DiscoveryManager.ssdpPort = responder.getLocalPort();
        DiscoveryManager.mdnsEnabled = false;
        DiscoveryManager.mdnsAddress = "127.0.0.1";
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[2048];
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    responder.receive(packet);
                    String search = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                    for (int i = 0; i < targets.length; i += 2) {
                        if (search.contains("ST: " + targets[i]) || search.contains("ST: ssdp:all")) {
                            byte[] answer = ("HTTP/1.1 200 OK\r\nST: " + targets[i] + "\r\nUSN: uuid:tv-1::" + targets[i]
                                    + "\r\nLOCATION: " + descriptions.url(targets[i + 1]) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                            responder.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                        }
                    }
                }
            } catch (Exception closed) {
                // the test is over
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** A TLS server socket factory with a self-signed certificate made here (the app trusts every certificate). */
    public static SSLSocketFactory selfSignedTls() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1");
        Date now = new Date();
        Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, now, new Date(now.getTime() + 86400000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        char[] password = "tv".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("tv", pair.getPrivate(), password, new Certificate[]{certificate});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }

    /** A UPnP device description with the fields the app's family checks read. */
    public static String description(String name, String maker, String model, String number) {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<friendlyName>" + name + "</friendlyName><manufacturer>" + maker + "</manufacturer><modelName>" + model
                + "</modelName><modelNumber>" + number + "</modelNumber></device></root>";
    }

    /**
     * Puts back what the app keeps in statics and a test changed, for the next test in this JVM: the test's purchase,
     * discovery (mDNS off), the connected TV, Pro, the Fire TV token and the splash screen's state.
     */
    public static void resetApp() {
        BillingClient.setTestPurchase(null);
        DiscoveryManager.destroy();
        DiscoveryManager.mdnsEnabled = false;
        MainActivity.connectedDevice = null;
        MainActivity.isPro = Boolean.FALSE;
        MainActivity.clientTokenValid = false;
        SplashActivity.instance = null;
        SplashActivity.adFailed = false;
    }

    /**
     * Lets snackbars come and go without animation, as Android does while a spoken-feedback service is on. Material
     * queues a snackbar behind the one on the screen and holds the queued one only weakly: a garbage collection
     * during the other's exit animation drops it, and it never shows. Without the animation the queued one is shown
     * at once. Called before each test that reads snackbars.
     */
    public static void snackbarsWithoutAnimation() {
        AccessibilityManager manager = (AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabledAccessibilityServiceList(Collections.singletonList(new AccessibilityServiceInfo()));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** The names of the remote's keys on the screen that are grey, as MainActivity.grayscaleView leaves them. */
    public static Set<String> greyKeys(Activity activity) {
        Set<String> grey = new TreeSet<>();
        collectGrey(activity.findViewById(R.id.rokuRemoteLayout), grey);
        return grey;
    }

    private static void collectGrey(View view, Set<String> grey) {
        if (view instanceof ImageView && view.getVisibility() == View.VISIBLE && ((ImageView) view).getColorFilter() != null) {
            grey.add(view.getResources().getResourceEntryName(view.getId()));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectGrey(((ViewGroup) view).getChildAt(i), grey);
        }
    }

    /** Waits until discovery lists a device in the device list and taps the first one, as the user does. */
    public static void tapFirstDevice(ListView list) throws InterruptedException {
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** What a stand-in received next within three seconds, or null; the main looper runs meanwhile. */
    public static <T> T next(BlockingQueue<T> received) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            waitFor(() -> true);
            T item = received.poll(50, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void close() {
        responder.close();
        DiscoveryManager.destroy();
    }
}
