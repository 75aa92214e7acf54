/*
 * Runs DiscoveryManager under Robolectric against a TV simulated on loopback. The TV is a UDP
 * socket that answers SSDP searches, a MockWebServer that serves the descriptions those answers
 * point to, and, in the second test, a JmDNS registration. Each test sets the manager's static
 * SSDP and mDNS fields before init() and start(). tearDown destroys the manager and turns mDNS off
 * again. Events and searches gather in thread-safe collections, and next() idles the main looper
 * while it waits for the next event.
 */
package com.connectsdk.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.RokuService;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import de.zallarex.roku.tv.remote.control.StandInTv;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryManagerTest {
    /**
     * Port 0 in start() lets the system choose a free port, which the SSDP answers embed in their
     * LOCATION URLs.
     */
    private final MockWebServer descriptions = new MockWebServer();
    /**
     * Set by standInTv and closed in tearDown, so every test must call standInTv. Closing it makes
     * the blocked receive throw, which ends the responder thread.
     */
    private DatagramSocket responder;

    @After
    public void tearDown() throws Exception {
        DiscoveryManager.destroy();
        DiscoveryManager.mdnsEnabled = false;
        responder.close();
        descriptions.shutdown();
    }

    private static String xml(String name, String maker, String model, String number) {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>urn:dial-multiscreen-org:device:dial:1</deviceType><friendlyName>" + name
                + "</friendlyName><manufacturer>" + maker + "</manufacturer><modelName>" + model
                + "</modelName><modelNumber>" + number + "</modelNumber></device></root>";
    }

    /** A TV on this machine: answers M-SEARCH for Roku ECP and DIAL, each with its description. */
    private void standInTv(final List<String> searches) throws Exception {
        descriptions.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The Roku path gets the bare description. Every other path also gets an
                // Application-URL header, which the first test expects back as the DIAL service's
                // application URL.
                if (request.getPath().equals("/roku.xml")) {
                    return new MockResponse().setBody(xml("Den", "Roku", "Roku Ultra", "4800X"));
                }
                return new MockResponse().setHeader("Application-URL", "http://127.0.0.1:8060/dial/")
                        .setBody(xml("Den", "Roku", "Roku Ultra", "4800X"));
            }
        });
        descriptions.start(InetAddress.getByName("127.0.0.1"), 0);
        responder = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            byte[] buffer = new byte[2048];
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    responder.receive(packet);
                    String search = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                    searches.add(search);
                    // A search naming the Roku ECP target is answered as roku:ecp, and any search
                    // mentioning dial-multiscreen is answered as the DIAL service. Every other
                    // search gets no reply.
                    String st = search.contains("ST: roku:ecp") ? "roku:ecp"
                            : search.contains("dial-multiscreen") ? "urn:dial-multiscreen-org:service:dial:1" : null;
                    if (st != null) {
                        byte[] answer = answer(st, st.equals("roku:ecp") ? "/roku.xml" : "/dd.xml");
                        responder.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                    }
                }
            } catch (Exception closed) {
                // the test is over
            }
        }).start();
    }

    @Test
    public void findsTheStandInTvAndGroupsItsServicesIntoOneDevice() throws Exception {
        List<String> searches = new CopyOnWriteArrayList<>();
        standInTv(searches);
        // Searches go to the responder on loopback and mDNS is off, so SSDP alone finds the TV.
        DiscoveryManager.ssdpAddress = "127.0.0.1";
        DiscoveryManager.ssdpPort = responder.getLocalPort();
        DiscoveryManager.mdnsEnabled = false;
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        DiscoveryManager.init(RuntimeEnvironment.getApplication());
        DiscoveryManager manager = DiscoveryManager.getInstance();
        manager.addListener(new DiscoveryManagerListener() {
            @Override
            public void onDeviceAdded(DiscoveryManager m, ConnectableDevice device) {
                events.add("added " + device.getIpAddress());
            }

            @Override
            public void onDeviceUpdated(DiscoveryManager m, ConnectableDevice device) {
                events.add("updated " + device.getIpAddress());
            }

            @Override
            public void onDeviceRemoved(DiscoveryManager m, ConnectableDevice device) {
                events.add("removed");
            }

            @Override
            public void onDiscoveryFailed(DiscoveryManager m, ServiceCommandError error) {
                events.add("failed " + error);
            }
        });
        manager.start();

        assertEquals("added 127.0.0.1", next(events));
        assertEquals("updated 127.0.0.1", next(events));
        assertEquals(1, manager.getCompatibleDevices().size());
        ConnectableDevice tv = manager.getCompatibleDevices().get("127.0.0.1");
        assertEquals("Den", tv.getFriendlyName());
        assertEquals("4800X", tv.getModelNumber());
        assertTrue(tv.getServiceByName("Roku") instanceof RokuService);
        ServiceDescription dial = tv.getServiceByName("DIAL").getServiceDescription();
        // The DIAL service's port comes from the LOCATION URL, which is the description server,
        // not the port 8060 in the Application-URL.
        assertEquals(descriptions.getPort(), dial.getPort());
        assertEquals("Roku", dial.getManufacturer());
        assertEquals("Roku Ultra", dial.getModelName());
        assertEquals("http://127.0.0.1:8060/dial/", dial.getApplicationURL());
        // The first search the TV saw must be a well-formed SSDP M-SEARCH with the discover MAN
        // header.
        assertTrue(searches.get(0).startsWith("M-SEARCH * HTTP/1.1\r\n"));
        assertTrue(searches.get(0).contains("MAN: \"ssdp:discover\""));
    }

    @Test
    public void anSsdpDialServiceFoundAfterTheAndroidTvRemoteServiceLeavesItTheDialService() throws Exception {
        // standInTv still runs, both for the description server and because tearDown closes its
        // socket, though searches go to late instead.
        standInTv(new CopyOnWriteArrayList<>());
        DiscoveryManager.ssdpAddress = "127.0.0.1";
        DiscoveryManager.mdnsAddress = "127.0.0.1";
        DiscoveryManager.mdnsEnabled = true;
        DiscoveryManager.init(RuntimeEnvironment.getApplication());
        DiscoveryManager manager = DiscoveryManager.getInstance();
        // This TV answers the DIAL search only once mDNS found its remote service, then answers as a DLNA renderer.
        try (JmDNS tv = JmDNS.create(InetAddress.getByName("127.0.0.1"), "tv");
             DatagramSocket late = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // An Android TV remote service named Living room on port 6466, the port the DIAL
            // service is checked against at the end.
            tv.registerService(ServiceInfo.create("_androidtvremote2._tcp.local.", "Living room", 6466, ""));
            // Set before start() so the searches reach late, which the test answers by hand, and
            // not the auto-answering responder.
            DiscoveryManager.ssdpPort = late.getLocalPort();
            manager.start();
            DatagramPacket search = new DatagramPacket(new byte[2048], 2048);
            // Reads searches until one for DIAL arrives and drops the others. With no socket
            // timeout, this blocks until such a search comes.
            do {
                late.receive(search);
            } while (!new String(search.getData(), 0, search.getLength(), StandardCharsets.UTF_8).contains("dial:1"));
            // The SSDP answers are sent only once mDNS has made the device at 127.0.0.1.
            StandInTv.waitFor(() -> manager.getAllDevices().containsKey("127.0.0.1"));
            ConnectableDevice device = manager.getAllDevices().get("127.0.0.1");
            // Two answers, DIAL then MediaRenderer, both point to the same description and go to
            // the source of the DIAL search.
            for (String st : new String[]{"urn:dial-multiscreen-org:service:dial:1",
                    "urn:schemas-upnp-org:device:MediaRenderer:1"}) {
                byte[] answer = answer(st, "/dd.xml");
                late.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
            }
            // Discovery reads the answers in turn, so the DIAL one was read once the DLNA service is there.
            StandInTv.waitFor(() -> device.getServiceByName("DLNA") != null);
            // The DIAL service still reports 6466 from the mDNS registration, not the description
            // server's port that the late SSDP answer carries.
            assertEquals(6466, device.getServiceByName("DIAL").getServiceDescription().getPort());
        }
    }

    /**
     * The USN joins a fixed uuid and the target, so each target's answer has its own USN; the
     * blank line ends the headers.
     */
    private byte[] answer(String st, String path) {
        return ("HTTP/1.1 200 OK\r\nST: " + st + "\r\nUSN: uuid:tv-1::" + st + "\r\nLOCATION: " + descriptions.url(path)
                + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Runs up to 200 rounds of idling the main looper and then waiting 25 ms, so about 5 seconds,
     * before failing with nothing came.
     */
    static String next(BlockingQueue<String> events) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll(25, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        throw new AssertionError("nothing came");
    }
}
