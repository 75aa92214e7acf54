/*
 * Drives one command flow per TV family against a MockWebServer on loopback that plays the TV.
 * Each test queues the server's answers in the order the requests will arrive, calls at() to start
 * and describe the server, adds that family's service to the device and connects. The device
 * listener and the command listener both write strings into events, and next() reads them in order
 * while idling the main looper. Afterwards takeRequest() returns the recorded requests in the
 * order they were sent, so the assertions check what the service said to the TV.
 */
package com.connectsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;


import de.zallarex.roku.tv.remote.control.StandInTv;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** One command per TV family, each to a stand-in TV on 127.0.0.1, and its answer back. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFamiliesTest {

    /**
     * Started by at() once per test on a free port, and shut down after each test.
     */
    private final MockWebServer tv = new MockWebServer();
    /**
     * Shared by both listeners, so one queue gives the order of pairing, readiness and command
     * results.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final ConnectableDevice device = new ConnectableDevice();

    /**
     * Passed to each command; its string tells whether the TV's answer counted as success.
     */
    private final ResponseListener<Object> answer = new ResponseListener<Object>() {
        @Override
        public void onSuccess(Object object) {
            events.add("success");
        }

        @Override
        public void onError(ServiceCommandError error) {
            events.add("error " + error);
        }
    };

    @Before
    public void setUp() {
        ServiceConfig.store = null;
        device.setIpAddress("127.0.0.1");
        device.addListener(new ConnectableDeviceListener() {
            @Override
            public void onDeviceReady(ConnectableDevice d) {
                events.add("ready");
            }

            @Override
            public void onDeviceDisconnected(ConnectableDevice d) {
                events.add("disconnected");
            }

            @Override
            public void onPairingRequired(ConnectableDevice d, DeviceService service, DeviceService.PairingType type) {
                // The pairing type is part of the event, as in pairing PIN_CODE, so tests check
                // which kind of pairing is asked for.
                events.add("pairing " + type);
            }

            @Override
            public void onCapabilityUpdated(ConnectableDevice d, List<String> added, List<String> removed) {
            }

            @Override
            public void onConnectionFailed(ConnectableDevice d, ServiceCommandError error) {
                events.add("failed " + error);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        tv.shutdown();
    }

    private ServiceDescription at(String serviceID) throws Exception {
        tv.start(InetAddress.getByName("127.0.0.1"), 0);
        // Only the address goes to the constructor; the service ID and port are set afterwards,
        // the port being the server's free one.
        ServiceDescription description = new ServiceDescription(null, null, "127.0.0.1");
        description.setServiceID(serviceID);
        description.setPort(tv.getPort());
        return description;
    }

    /**
     * Runs up to 200 rounds of idling the main looper and waiting 25 ms, about 5 seconds, before
     * failing.
     */
    private String next() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll(25, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        throw new AssertionError("nothing came");
    }

    @Test
    public void rokuIsReadyOnceItAnswersEcp() throws Exception {
        // The one queued answer is for the device-info query, and readiness follows it.
        tv.enqueue(new MockResponse().setBody("<device-info/>"));
        ServiceDescription description = at("Roku");
        device.addService(new RokuService(description, new ServiceConfig(description)));
        device.connect();

        assertEquals("ready", next());
        assertEquals("/query/device-info", tv.takeRequest().getPath());
        assertTrue(device.isConnected());
    }

    /** A webOS TV: register (user allows it), then a ssap:// request and a key on the pointer socket. */
    private WebSocketListener webOs(final boolean allow, final BlockingQueue<String> keys) {
        return new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                try {
                    JSONObject message = new JSONObject(text);
                    String id = message.getString("id");
                    if (message.getString("type").equals("register")) {
                        socket.send("{\"type\":\"response\",\"id\":\"" + id + "\",\"payload\":{\"pairingType\":\"PROMPT\"}}");
                        socket.send(allow ? "{\"type\":\"registered\",\"id\":\"" + id + "\",\"payload\":{\"client-key\":\"k1\"}}"
                                : "{\"type\":\"error\",\"id\":\"" + id + "\",\"error\":\"403 User denied access\"}");
                    } else if (message.getString("uri").endsWith("getPointerInputSocket")) {
                        socket.send("{\"type\":\"response\",\"id\":\"" + id + "\",\"payload\":{\"returnValue\":true,"
                                + "\"socketPath\":\"ws://127.0.0.1:" + tv.getPort() + "/pointer\"}}");
                    } else {
                        keys.add(message.getString("uri"));
                        socket.send("{\"type\":\"response\",\"id\":\"" + id + "\",\"payload\":{\"returnValue\":true}}");
                    }
                } catch (Exception e) {
                    // Parse errors are rethrown unchecked, because onMessage cannot throw
                    // JSONException.
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    @Test
    public void webOsPairsThenSendsRequestsAndPointerKeys() throws Exception {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // The first upgrade serves the main socket; the second is the pointer socket, whose raw
        // text also goes into received.
        tv.enqueue(new MockResponse().withWebSocketUpgrade(webOs(true, received)));
        tv.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                received.add(text);
            }
        }));
        ServiceDescription description = at("webOS TV");
        device.addService(new WebOSTVService(description, new ServiceConfig(description)));
        device.connect();
        // The TV's PROMPT pairing type reaches the listener as FIRST_SCREEN before readiness.
        assertEquals("pairing FIRST_SCREEN", next());
        assertEquals("ready", next());

        device.getCapability(WebOSTVService.class).volumeUp(answer);
        assertEquals("success", next());
        // volumeUp travels over the main socket as an ssap uri, while up below goes over the
        // pointer socket as plain text lines.
        assertEquals("ssap://audio/volumeUp", received.poll(5, TimeUnit.SECONDS));
        device.getCapability(WebOSTVService.class).up(answer);
        assertEquals("success", next());
        assertEquals("type:button\nname:UP\n\n", received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void webOsRefusalIsAFailedPairing() throws Exception {
        // The register gets the 403 error, which must surface as a failure mentioning failed to
        // pair and leave the device disconnected.
        tv.enqueue(new MockResponse().withWebSocketUpgrade(webOs(false, null)));
        ServiceDescription description = at("webOS TV");
        device.addService(new WebOSTVService(description, new ServiceConfig(description)));
        device.connect();
        assertEquals("pairing FIRST_SCREEN", next());

        String failure = next();
        assertTrue(failure, failure.toLowerCase().contains("failed to pair"));
        assertTrue(!device.isConnected());
    }

    @Test
    public void netcastPairsWithTheKeyOnScreenThenSendsKeys() throws Exception {
        // Answers in request order: an empty reply to the AuthKeyReq request, session 77 for the
        // pairing key, and a plain success for the key command.
        tv.enqueue(new MockResponse());
        tv.enqueue(new MockResponse().setBody("<envelope><ROAPError>200</ROAPError><session>77</session></envelope>"));
        tv.enqueue(new MockResponse().setBody("<envelope><ROAPError>200</ROAPError></envelope>"));
        ServiceDescription description = at("Netcast TV");
        device.addService(new NetcastTVService(description, new ServiceConfig(description)));
        device.connect();
        assertEquals("pairing PIN_CODE", next());
        device.getCapability(NetcastTVService.class).sendPairingKey("123456");
        assertEquals("ready", next());
        device.getCapability(NetcastTVService.class).volumeUp(answer);
        assertEquals("success", next());

        assertTrue(tv.takeRequest().getBody().readUtf8().contains("<type>AuthKeyReq</type>"));
        assertTrue(tv.takeRequest().getBody().readUtf8().contains("<value>123456</value>"));
        RecordedRequest key = tv.takeRequest();
        assertEquals("/roap/api/command", key.getPath());
        // volumeUp is sent as HandleKeyInput value 24 inside session 77 from the second answer.
        assertTrue(key.getBody().readUtf8().contains("<session>77</session><name>HandleKeyInput</name><value>24</value>"));
    }

    @Test
    public void vizioPairsWithThePinThenSendsKeysOverHttps() throws Exception {
        // Served over TLS with StandInTv's self-signed certificate; false means no tunnelling
        // proxy.
        tv.useHttps(StandInTv.selfSignedTls(), false);
        // Answers in order: the pairing start gives request token 5, the PIN step gives auth token
        // tok, and the key command succeeds.
        tv.enqueue(new MockResponse().setBody("{\"STATUS\":{\"RESULT\":\"SUCCESS\"},\"ITEM\":{\"PAIRING_REQ_TOKEN\":5}}"));
        tv.enqueue(new MockResponse().setBody("{\"STATUS\":{\"RESULT\":\"SUCCESS\"},\"ITEM\":{\"AUTH_TOKEN\":\"tok\"}}"));
        tv.enqueue(new MockResponse().setBody("{\"STATUS\":{\"RESULT\":\"SUCCESS\"}}"));
        ServiceDescription description = at("Vizio");
        device.addService(new VizioService(description, new ServiceConfig(description)));
        device.connect();
        assertEquals("pairing PIN_CODE", next());
        device.getCapability(VizioService.class).sendPairingKey("1234");
        assertEquals("ready", next());
        device.getCapability(VizioService.class).volumeUp(answer);
        assertEquals("success", next());

        assertEquals("/pairing/start", tv.takeRequest().getPath());
        JSONObject pair = new JSONObject(tv.takeRequest().getBody().readUtf8());
        // The PIN step echoes the entered 1234 as RESPONSE_VALUE, along with the token 5 from the
        // first answer.
        assertEquals("1234", pair.getString("RESPONSE_VALUE"));
        assertEquals(5, pair.getInt("PAIRING_REQ_TOKEN"));
        RecordedRequest key = tv.takeRequest();
        // The key command carries the auth token from the second answer as its AUTH header, and
        // sends volumeUp as codeset 5, code 1, a key press.
        assertEquals("tok", key.getHeader("AUTH"));
        assertEquals("{\"KEYLIST\":[{\"CODESET\":5,\"CODE\":1,\"ACTION\":\"KEYPRESS\"}]}", key.getBody().readUtf8());
    }
}
