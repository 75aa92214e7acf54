package de.zallarex.roku.tv.remote.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;


import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * LG webOS, LG Netcast and Vizio jobs from the app's start: each family's stand-in TV on 127.0.0.1 is found by the
 * app's discovery, tapped in the device list and then driven through the remote's views.
 */
@RunWith(RobolectricTestRunner.class)
public class LgVizioJobsTest {

    /**
     * The TV's own server; each family's setup method gives it a dispatcher and starts it on that
     * family's fixed port.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Used only by vizio, whose main server speaks HTTPS, so the device description is served from
     * here over plain HTTP on a free port.
     */
    private final MockWebServer descriptions = new MockWebServer();
    /** What the stand-in TV got, one entry per command, in order. */
    private final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    /**
     * Default shared preferences of the test application; tests turn auto-connect off here and
     * read back the saved "rokuIp" address.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Set by webOs, netcast or vizio and closed in tearDown; stays null in the rules test, which
     * starts no server.
     */
    private StandInTv tv;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs before every test, so snackbar texts can be searched as soon as they are shown.
        StandInTv.snackbarsWithoutAnimation();
    }

    @After
    public void tearDown() throws Exception {
        // The device is disconnected before the servers shut down, so open sockets close through
        // the normal handshake rather than being cut.
        if (MainActivity.connectedDevice != null) {
            MainActivity.connectedDevice.disconnect();
        }
        if (tv != null) {
            tv.close();
        }
        StandInTv.resetApp();
        // One webOS test lowers sdkVersion to 23 and 24; it is static, so without this reset later
        // tests would run as an older Android.
        MainActivity.sdkVersion = android.os.Build.VERSION.SDK_INT;
        server.shutdown();
        descriptions.shutdown();
    }

    /** A TV's end of a websocket, which closes when the app closes it. */
    private static class Socket extends WebSocketListener {
        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answers the app's close frame with a normal closure (1000) so the app sees the
            // socket finish closing.
            socket.close(1000, null);
        }
    }

    /** The webOS TV's ssap:// socket, which tells when the app closes it. */
    private abstract class SsapSocket extends Socket {
        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Recorded before closing, so a test can assertGot("closed") right after
            // disconnecting.
            got.add("closed");
            super.onClosing(socket, code, reason);
        }
    }

    /** A webOS TV on port 3000: its description, the ssap:// socket (its user allows the app or not) and the pointer socket. */
    private void webOs(final boolean allow) throws Exception {
        // Routes by path: the description document, the pointer socket, and every other path
        // upgraded to the ssap socket.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/webos.xml")) {
                    return new MockResponse().setBody(StandInTv.description("Living room", "LG Electronics", "OLED55", "55C1"));
                }
                if (request.getPath().equals("/pointer")) {
                    return new MockResponse().withWebSocketUpgrade(new Socket() {
                        @Override
                        public void onMessage(WebSocket socket, String text) {
                            // Keeps the second line of each pointer message minus its first five
                            // characters; for a second line such as name:ENTER it records ENTER.
                            got.add(text.split("\n")[1].substring(5));
                        }
                    });
                }
                return new MockResponse().withWebSocketUpgrade(new SsapSocket() {
                    @Override
                    public void onMessage(WebSocket socket, String text) {
                        try {
                            JSONObject message = new JSONObject(text);
                            String id = message.getString("id");
                            // Registration gets a PROMPT response first and then, by allow, either
                            // a registered message with a client key or a 403 error carrying the
                            // same id.
                            if (message.getString("type").equals("register")) {
                                socket.send("{\"type\":\"response\",\"id\":\"" + id + "\",\"payload\":{\"pairingType\":\"PROMPT\"}}");
                                socket.send(allow ? "{\"type\":\"registered\",\"id\":\"" + id + "\",\"payload\":{\"client-key\":\"k1\"}}"
                                        : "{\"type\":\"error\",\"id\":\"" + id + "\",\"error\":\"403 User denied access\"}");
                                return;
                            }
                            String uri = message.getString("uri");
                            String reply = "{\"returnValue\":true}";
                            // Pointer socket requests are answered with this server's /pointer
                            // address and are not recorded, so button presses show up only as
                            // their names.
                            if (uri.endsWith("getPointerInputSocket")) {
                                reply = "{\"returnValue\":true,\"socketPath\":\"ws://127.0.0.1:3000/pointer\"}";
                            } else {
                                got.add(uri.substring(7) + (message.has("payload") ? " " + message.get("payload").toString().replace("\\/", "/") : ""));
                            }
                            // Reporting mute as false makes the app's mute key send setMute with
                            // true; listApps offers one app, netflix.
                            if (uri.endsWith("getMute")) {
                                reply = "{\"returnValue\":true,\"mute\":false}";
                            } else if (uri.endsWith("listApps")) {
                                reply = "{\"returnValue\":true,\"apps\":[{\"id\":\"netflix\",\"title\":\"Netflix\"}]}";
                            }
                            // Every non-register message gets exactly one response with its id, so
                            // the app's pending request completes.
                            socket.send("{\"type\":\"response\",\"id\":\"" + id + "\",\"payload\":" + reply + "}");
                        } catch (Exception e) {
                            // Bad JSON surfaces as an exception in the server thread instead of
                            // being silently dropped.
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 3000);
        tv = new StandInTv(server, "urn:lge-com:service:webos-second-screen:1", "/webos.xml");
    }

    private static String tag(String xml, String name) {
        // With (?s) the dots span newlines, and the greedy leading .* makes the last
        // <name>…</name> win; "<a><value>12</value></a>" with "value" gives "12", and if the tag
        // is absent replaceAll finds no match and returns the whole xml.
        return xml.replaceAll("(?s).*<" + name + ">(.*?)</" + name + ">.*", "$1");
    }

    /**
     * A Netcast TV on port 8080: it shows the key 123456 for pairing (or, when broken, answers every request with an
     * error), takes key codes and starts apps from its list.
     */
    private void netcast(final boolean broken) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The body is read once per request, before any branch, since reading consumes it.
                String body = request.getBody().readUtf8();
                if (path.equals("/netcast.xml")) {
                    return new MockResponse().setBody(StandInTv.description("Bedroom", "LG Electronics", "42LM", "42LM6700"));
                }
                // When broken, everything but the description fails with 500; paths outside
                // /roap/api/ always get 404.
                if (broken || !path.startsWith("/roap/api/")) {
                    return new MockResponse().setResponseCode(broken ? 500 : 404);
                }
                // Each mute-state query is recorded as "volume_info", and the reply reports mute
                // false.
                if (path.endsWith("volume_info")) {
                    got.add("volume_info");
                    return new MockResponse().setBody("<envelope><data><mute>false</mute></data></envelope>");
                }
                // The app list request is not recorded and returns four apps with auids 1 to 4.
                if (path.contains("applist_get")) {
                    return new MockResponse().setBody("<envelope><data><auid>1</auid><name>Netflix</name></data>"
                            + "<data><auid>2</auid><name>YouTube</name></data><data><auid>3</auid><name>LG Smart World</name></data>"
                            + "<data><auid>4</auid><name>Web Browser</name></data></envelope>");
                }
                // A key request (the TV showing its key) just succeeds; only the AuthReq that
                // follows carries the typed value.
                if (body.contains("AuthKeyReq")) {
                    return new MockResponse().setBody("<envelope><ROAPError>200</ROAPError></envelope>");
                }
                if (body.contains("AuthReq")) {
                    // Only 123456 yields a session; any other value gets HTTP 401 with ROAPError
                    // 401.
                    return body.contains("<value>123456</value>")
                            ? new MockResponse().setBody("<envelope><ROAPError>200</ROAPError><session>77</session></envelope>")
                            : new MockResponse().setResponseCode(401).setBody("<envelope><ROAPError>401</ROAPError></envelope>");
                }
                // Key input records its numeric value, app starts record appname and contentId
                // joined by a space, and anything else records its name element, such as "byebye"
                // when pairing is cancelled.
                if (body.contains("HandleKeyInput")) {
                    got.add(tag(body, "value"));
                } else if (body.contains("AppExecute")) {
                    got.add(tag(body, "appname") + " " + tag(body, "contentId"));
                } else {
                    got.add(tag(body, "name"));
                }
                return new MockResponse().setBody("<envelope><ROAPError>200</ROAPError></envelope>");
            }
        });
        // Port 8080 is fixed; the description is served from /netcast.xml on the same server.
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        tv = new StandInTv(server, "udap:rootservice", "/netcast.xml");
    }

    /** A Vizio TV on HTTPS port 7345 (its description on plain HTTP): it shows the PIN 1234 and takes key codes. */
    private void vizio() throws Exception {
        server.useHttps(StandInTv.selfSignedTls(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().readUtf8();
                String reply = "{\"STATUS\":{\"RESULT\":\"SUCCESS\"}}";
                // Pairing start hands out request token 5; pairing succeeds only for PIN 1234,
                // whose AUTH_TOKEN "tok" must then accompany every key command.
                if (request.getPath().equals("/pairing/start")) {
                    reply = "{\"STATUS\":{\"RESULT\":\"SUCCESS\"},\"ITEM\":{\"PAIRING_REQ_TOKEN\":5}}";
                } else if (request.getPath().equals("/pairing/pair")) {
                    reply = body.contains("\"RESPONSE_VALUE\":\"1234\"")
                            ? "{\"STATUS\":{\"RESULT\":\"SUCCESS\"},\"ITEM\":{\"AUTH_TOKEN\":\"tok\"}}"
                            : "{\"STATUS\":{\"RESULT\":\"INVALID_PIN\"}}";
                } else if (request.getPath().equals("/key_command/") && "tok".equals(request.getHeader("AUTH"))) {
                    // Turns a body holding "CODESET":3,"CODE":8 into "3/8"; the pattern needs
                    // CODESET directly before CODE with no spaces, otherwise the whole body is
                    // recorded unchanged.
                    got.add(body.replaceAll(".*\"CODESET\":(\\d+),\"CODE\":(\\d+).*", "$1/$2"));
                }
                return new MockResponse().setBody(reply);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 7345);
        // Only one response is queued, so the description is served once.
        descriptions.enqueue(new MockResponse().setBody(StandInTv.description("Kitchen", "VIZIO", "V505-J09", "V505")));
        // Port 0 lets the OS pick a free port, since StandInTv is given the server itself.
        descriptions.start(InetAddress.getByName("127.0.0.1"), 0);
        // Discovery for Vizio is advertised from the description server, not from the HTTPS server
        // on 7345.
        tv = new StandInTv(descriptions, "urn:schemas-kinoma-com:device:shell:1", "/vizio.xml");
    }

    /** Starts the app on a phone with the Play Store, as its user has set it (no auto-connect), waits for the TV in its list. */
    private void start() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Registers an installed com.android.vending package with the shadow package manager
        // before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        // commit writes synchronously, so the setting is in place before MainActivity reads it;
        // with auto-connect off a test must tap the TV itself.
        prefs.edit().putBoolean("autoconnectEnabled", false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.deviceList);
        // The list counts header and footer views in its adapter, so the wait is for at least one
        // row beyond them, that is, a discovered device.
        StandInTv.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    /** Taps the TV in the device list, as the user does. */
    private void tapTheTv() {
        ListView list = activity.findViewById(R.id.deviceList);
        // The first device row sits right after the headers; the same index is passed as position
        // and id.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private void connect() throws Exception {
        tapTheTv();
        // connectedDevice may be set before the connection finishes, so both conditions are
        // awaited.
        StandInTv.waitFor(() -> MainActivity.connectedDevice != null && MainActivity.connectedDevice.isConnected());
    }

    private void connectWithPin(String pin) throws Exception {
        tapTheTv();
        enterPin(pin);
        StandInTv.waitFor(() -> MainActivity.connectedDevice != null && MainActivity.connectedDevice.isConnected());
    }

    /** Buys the upgrade through the app's own purchase button, with a purchase the billing stand-in is given. */
    private void buyPro() throws Exception {
        // The purchase is handed to the billing client before the button is pressed; purchaseState
        // 1 with acknowledged true.
        BillingClient.setTestPurchase(new Purchase("{\"productId\":\"premium_upgrade\",\"purchaseState\":1,"
                + "\"acknowledged\":true,\"purchaseToken\":\"t1\"}", "sig"));
        // Product details must have loaded before the purchase button is pressed; the helper then
        // waits until MainActivity.isPro flips.
        StandInTv.waitFor(() -> MainActivity.billingManager.hasSkuDetails());
        activity.findViewById(R.id.purchase_button).performClick();
        StandInTv.waitFor(() -> MainActivity.isPro);
    }

    /** Types the PIN into the numeric pairing dialog and confirms it. */
    private void enterPin(String pin) throws Exception {
        StandInTv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The Netcast pairing title is expected for every PIN dialog, including the Vizio ones
        // that also call enterPin.
        assertEquals(activity.getString(R.string.popup_lg_tv_netcast_pairing_title), shadowOf(dialog).getTitle().toString());
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        // Masking with TYPE_MASK_CLASS ignores variation and flag bits, so only the numeric
        // keyboard class is checked.
        assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType() & InputType.TYPE_MASK_CLASS);
        input.setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the snackbars on the screen. */
    private static String snackbars(View view) {
        // Every view with the snackbar text id contributes its text plus a newline; the
        // concatenation is searched with contains.
        if (view.getId() == R.id.snackbar_text) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(snackbars(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private String snackbars() {
        return snackbars(activity.getWindow().getDecorView());
    }

    /**
     * Views are clicked in the given order; presses can still reach the TV out of order, which
     * assertGot allows for.
     */
    private void click(int... views) {
        for (int view : views) {
            activity.findViewById(view).performClick();
        }
    }

    /** The next n commands the TV gets. */
    private List<String> next(int n) throws Exception {
        // Each evaluation of the condition drains everything currently queued, so the list can
        // hold more than n; callers that compare with assertEquals then fail on the extra
        // commands.
        List<String> commands = new ArrayList<>();
        StandInTv.waitFor(() -> {
            got.drainTo(commands);
            return commands.size() >= n;
        });
        return commands;
    }

    /** Asserts the TV got these commands, in any order: presses that go out at once may overtake each other. */
    private void assertGot(String... commands) throws Exception {
        // Both lists are sorted before comparing, so order is ignored but duplicates still count,
        // as with "37" twice in the Netcast playback test.
        List<String> expected = new ArrayList<>(Arrays.asList(commands));
        List<String> actual = next(commands.length);
        Collections.sort(expected);
        Collections.sort(actual);
        assertEquals(expected, actual);
    }

    /** Taps the connected TV again in the device list, which disconnects it. */
    private void tapToDisconnect(String name) {
        // Tapping the already connected TV disconnects it, and the app announces this in a toast
        // naming the TV.
        tapTheTv();
        assertNull(MainActivity.connectedDevice);
        assertEquals("Disconnected from " + name, ShadowToast.getTextOfLatestToast());
    }

    /** Lets the app's clock run on by the given time. */
    private static void after(Duration time) {
        // Advances the main looper's clock by the given time, running tasks posted with a delay,
        // such as the play sent two seconds after return.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Fifteen views clicked in this order; webOS expects 14 commands for them and Netcast 13, so
     * some views send nothing.
     */
    private static final int[] KEYS = {R.id.roku_remote_up, R.id.roku_remote_down, R.id.roku_remote_left, R.id.roku_remote_right,
            R.id.roku_remote_ok, R.id.roku_remote_back, R.id.roku_remote_home, R.id.roku_remote_star, R.id.roku_remote_keyboard,
            R.id.roku_remote_color_buttons, R.id.roku_remote_color_red, R.id.roku_remote_color_green,
            R.id.roku_remote_color_yellow, R.id.roku_remote_color_blue, R.id.footer_onoff_button};

    // ---- LG webOS ----

    @Test
    public void webOsConnectsOnceAllowedOnTheTvTakesEveryKeyAndDisconnects() throws Exception {
        webOs(true);
        start();
        connect();
        // The TV's friendly name from its description fills the allow-connection snackbar; the
        // address is saved once connected.
        StandInTv.waitFor(() -> snackbars().contains(String.format(activity.getString(R.string.snackbar_lg_webos_tv_allow_connection_token_msg), "Living room")));
        assertEquals("127.0.0.1", prefs.getString("rokuIp", ""));
        // Buying after connecting works as well as before; the other tests buy first.
        buyPro();

        click(KEYS);

        // Clicking the colour buttons view shows the colour wheel, whose keys are then clicked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rokuRemoteColorWheel).getVisibility());
        assertGot("UP", "DOWN", "LEFT", "RIGHT", "ENTER", "BACK", "HOME", "INFO", "MENU", "RED", "GREEN", "YELLOW", "BLUE",
                "system/turnOff");
        tapToDisconnect("Living room");
        assertGot("closed");
    }

    @Test
    public void webOsVolumeAndMuteAskTheMuteStateFirst() throws Exception {
        webOs(true);
        start();
        buyPro();
        connect();

        click(R.id.roku_remote_raise_volume, R.id.roku_remote_lower_volume, R.id.roku_remote_mute);

        // Order is checked exactly: the mute key asks the mute state first and, told false, sets
        // mute to true.
        assertEquals(Arrays.asList("audio/volumeUp", "audio/volumeDown", "audio/getMute", "audio/setMute {\"mute\":true}"), next(4));
    }

    @Test
    public void webOsChannelsAndPlaybackAndReturnPlaysTwoSecondsAfterRewinding() throws Exception {
        webOs(true);
        start();
        buyPro();
        connect();

        // The two play clicks yield pause then play; return sends a rewind at once and a play only
        // after two seconds.
        click(R.id.roku_remote_channel_up, R.id.roku_remote_channel_down, R.id.roku_remote_play, R.id.roku_remote_play,
                R.id.roku_remote_backward, R.id.roku_remote_forward, R.id.roku_remote_return);
        assertEquals(Arrays.asList("tv/channelUp", "tv/channelDown", "media.controls/pause", "media.controls/play",
                "media.controls/rewind", "media.controls/fastForward", "media.controls/rewind"), next(7));
        after(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("media.controls/play"), next(1));
    }

    @Test
    public void webOsSearchOpensTheStoreAndTheAppListLaunchesAppsAndTheCastReceiver() throws Exception {
        webOs(true);
        start();
        buyPro();
        connect();

        // Search launches the discovery app; the sign key asks for the app list, whose grid is
        // checked once two seconds have passed.
        click(R.id.roku_remote_search, R.id.roku_remote_sign);
        assertEquals(Arrays.asList("system.launcher/launch {\"id\":\"com.webos.app.discovery\"}",
                "com.webos.applicationManager/listApps"), next(2));
        after(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.channelList).getVisibility());
        GridView grid = activity.findViewById(R.id.channellistGridview);
        StandInTv.waitFor(() -> grid.getAdapter().getCount() > 3);
        // The TV listed one app, yet the grid holds four entries.
        assertEquals(4, grid.getAdapter().getCount());
        // Items are clicked in the order 3, 2, 1, and the three launches are expected in that
        // order.
        for (int item : new int[]{3, 2, 1}) {
            grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
        }
        assertEquals(Arrays.asList("system.launcher/launch {\"id\":\"netflix\"}",
                "system.launcher/open {\"target\":\"https://castpage.example/receiver?h=1\"}",
                "system.launcher/launch {\"id\":\"de.2kit.castbrowserlg\"}"), next(3));
    }

    @Test
    public void webOsShortcutsLaunchTheirApps() throws Exception {
        webOs(true);
        start();
        buyPro();
        connect();

        // Three shortcut taps produce four launch commands.
        click(R.id.roku_remote_app_shortcut1, R.id.roku_remote_app_shortcut2, R.id.roku_remote_app_shortcut3);

        assertEquals(Arrays.asList("system.launcher/launch {\"id\":\"youtube.leanback.v4\"}",
                "system.launcher/launch {\"id\":\"youtube.leanback.v4-pjtr\"}", "system.launcher/launch {\"id\":\"amazon\"}",
                "system.launcher/launch {\"id\":\"netflix\"}"), next(4));
    }

    @Test
    public void webOsRefusedOnTheTvFailsWithItsSnackbarAndForgetsTheAddress() throws Exception {
        webOs(false);
        start();
        tapTheTv();

        // Denial on the TV ends in its own snackbar naming the TV.
        StandInTv.waitFor(() -> snackbars().contains(
                String.format(activity.getString(R.string.snackbar_lg_webos_tv_allow_connection_failed_msg), "Living room")));
        assertNull(MainActivity.connectedDevice);
        // The default "?" tells a stored empty address apart from a missing key: the saved address
        // was cleared, not just never written.
        assertEquals("", prefs.getString("rokuIp", "?"));
    }

    @Test
    public void webOsOnAndroidBefore7GetsTheTooOldDialogAndNoConnection() throws Exception {
        webOs(true);
        start();
        // Set after start so discovery has already run; the tap then sees Android 6 and shows the
        // too-old dialog instead of connecting.
        MainActivity.sdkVersion = 23;
        tapTheTv();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.connect_not_supported_android_version_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(MainActivity.connectedDevice);
        // Discovery keys its devices by IP address.
        ConnectableDevice webOs = DiscoveryManager.getInstance().getAllDevices().get("127.0.0.1");
        assertFalse(activity.isDeviceSupported(webOs));
        // The check flips at SDK 24; tearDown restores the real value.
        MainActivity.sdkVersion = 24;
        assertTrue(activity.isDeviceSupported(webOs));
    }

    @Test
    public void aFreeUserGetsTheUpgradePromptForAProKeyAndTheTvGetsNothing() throws Exception {
        webOs(true);
        start();
        connect();

        // Volume is a paid key and UP is not: the upgrade snackbar appears and only UP reaches the
        // TV.
        click(R.id.roku_remote_raise_volume, R.id.roku_remote_up);

        StandInTv.waitFor(() -> snackbars().contains(activity.getString(R.string.snackbar_please_upgrade_to_unlock)));
        assertEquals(Arrays.asList("UP"), next(1));
    }

    // ---- LG Netcast ----

    @Test
    public void netcastPairsWithTheKeyTypedInTakesEveryKeyAndDisconnects() throws Exception {
        netcast(false);
        start();
        buyPro();
        connectWithPin("123456");

        click(KEYS);

        // Netcast has no info key: the star key sends nothing.
        assertGot("12", "13", "14", "15", "20", "23", "21", "22", "31", "30", "32", "29", "1");
        tapToDisconnect("Bedroom");
    }

    @Test
    public void netcastPairingCancelledTellsTheTvAndStaysUnconnected() throws Exception {
        netcast(false);
        start();
        tapTheTv();
        // The pairing dialog may not yet be showing; cancelling it is enough.
        StandInTv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        ShadowAlertDialog.getLatestAlertDialog().cancel();

        // The cancel request is recorded through the name branch of the dispatcher.
        assertEquals(Arrays.asList("byebye"), next(1));
        // The device stays selected in MainActivity but not connected.
        assertFalse(MainActivity.connectedDevice.isConnected());
    }

    @Test
    public void netcastWrongKeyFailsWithItsSnackbarAndForgetsTheAddress() throws Exception {
        netcast(false);
        start();
        tapTheTv();
        // 999999 makes the TV answer 401, which the app reports with the Netcast failure snackbar.
        enterPin("999999");

        StandInTv.waitFor(() -> snackbars().contains(
                String.format(activity.getString(R.string.snackbar_lg_netcast_tv_allow_connection_failed_msg), "Bedroom")));
        assertNull(MainActivity.connectedDevice);
        assertEquals("", prefs.getString("rokuIp", "?"));
    }

    @Test
    public void netcastVolumeMuteChannelsAndPlaybackAndReturnPlaysAfterRewinding() throws Exception {
        netcast(false);
        start();
        buyPro();
        connectWithPin("123456");

        click(R.id.roku_remote_raise_volume, R.id.roku_remote_lower_volume);
        assertGot("24", "25");
        click(R.id.roku_remote_mute);
        // Mute is checked strictly in order: two volume_info queries, then key 26.
        assertEquals(Arrays.asList("volume_info", "volume_info", "26"), next(3));
        // The first play press sends 34, the second (in the next batch) 33.
        click(R.id.roku_remote_play);
        assertGot("34");
        click(R.id.roku_remote_channel_up, R.id.roku_remote_channel_down, R.id.roku_remote_play, R.id.roku_remote_backward,
                R.id.roku_remote_forward, R.id.roku_remote_return);
        assertGot("27", "28", "33", "37", "36", "37");
        // As on webOS, return's delayed play arrives only once the clock is advanced.
        after(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("33"), next(1));
    }

    @Test
    public void netcastSearchAppListAndShortcutsStartTheirApps() throws Exception {
        netcast(false);
        start();
        buyPro();
        connectWithPin("123456");

        click(R.id.roku_remote_search, R.id.roku_remote_app_shortcut1, R.id.roku_remote_app_shortcut3);
        // Each launch records an empty contentId, hence the trailing space after the app name.
        assertGot("LG Smart World ", "YouTube ", "Netflix ");
        click(R.id.roku_remote_sign);
        after(Duration.ofSeconds(2));
        GridView grid = activity.findViewById(R.id.channellistGridview);
        // The grid holds one entry more than the four apps the TV listed.
        assertEquals(5, grid.getAdapter().getCount());
        for (int item : new int[]{1, 2, 3, 4}) {
            grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
        }
        assertGot("LG Smart World ", "Web Browser https://castpage.example/receiver?h=1", "Netflix ", "YouTube ");
    }

    @Test
    public void aFailureThatIsNoRefusedPairingShowsNoPairingSnackbarButStillDropsTheTv() throws Exception {
        // broken makes every ROAP request fail with 500, so pairing neither succeeds nor is
        // refused.
        netcast(true);
        start();
        tapTheTv();

        // Even so the device is dropped and its address cleared, but the refusal snackbar is not
        // shown.
        StandInTv.waitFor(() -> MainActivity.connectedDevice == null);
        assertEquals("", prefs.getString("rokuIp", "?"));
        assertFalse(snackbars().contains(
                String.format(activity.getString(R.string.snackbar_lg_netcast_tv_allow_connection_failed_msg), "Bedroom")));
    }

    // ---- Vizio ----

    @Test
    public void vizioPairsWithThePinTakesItsKeysAndDisconnects() throws Exception {
        vizio();
        start();
        buyPro();
        connectWithPin("1234");

        click(R.id.roku_remote_up, R.id.roku_remote_down, R.id.roku_remote_left, R.id.roku_remote_right, R.id.roku_remote_ok,
                R.id.roku_remote_back, R.id.roku_remote_home, R.id.roku_remote_star, R.id.roku_remote_keyboard, R.id.footer_onoff_button);

        // Each entry is codeset/code as pulled from the key command body; these ten views send one
        // command each.
        assertGot("3/8", "3/0", "3/1", "3/7", "3/2", "4/0", "4/15", "4/6", "4/8", "11/0");
        tapToDisconnect("Kitchen");
    }

    @Test
    public void vizioVolumeMuteChannelsPlayAndSearch() throws Exception {
        vizio();
        start();
        buyPro();
        connectWithPin("1234");

        click(R.id.roku_remote_raise_volume, R.id.roku_remote_lower_volume, R.id.roku_remote_mute, R.id.roku_remote_channel_up,
                R.id.roku_remote_channel_down, R.id.roku_remote_play, R.id.roku_remote_search);

        // Seven clicks, seven commands; search sends the same codes as the keyboard view did in
        // the previous test.
        assertGot("5/1", "5/0", "5/4", "8/1", "8/0", "2/3", "4/15");
    }

    @Test
    public void vizioWrongPinFailsWithItsSnackbarAndForgetsTheAddress() throws Exception {
        vizio();
        start();
        tapTheTv();
        // 0000 gets INVALID_PIN from the TV, so no auth token is issued and the Vizio failure
        // snackbar follows.
        enterPin("0000");

        StandInTv.waitFor(() -> snackbars().contains(
                String.format(activity.getString(R.string.snackbar_vizio_tv_allow_connection_failed_msg), "Kitchen")));
        assertNull(MainActivity.connectedDevice);
        assertEquals("", prefs.getString("rokuIp", "?"));
    }

    // ---- rules ----

    /** Adds a service to a device, as discovery does. */
    private static ConnectableDevice with(ConnectableDevice device, String serviceID, int port, String manufacturer) {
        // The description carries only the IP, service id, port and manufacturer; the device is
        // returned so calls can nest.
        ServiceDescription description = new ServiceDescription(null, null, "127.0.0.1");
        description.setServiceID(serviceID);
        description.setPort(port);
        description.setManufacturer(manufacturer);
        device.addService(new DeviceService(description, new ServiceConfig(description)));
        return device;
    }

    @Test
    public void eachFamilyIsKnownByItsServiceAndAVizioWithDialOn8008IsNoAndroidTv() {
        ConnectableDevice webOs = with(new ConnectableDevice(), "webOS TV", 3000, "LG Electronics");
        ConnectableDevice netcast = with(new ConnectableDevice(), "Netcast TV", 8080, "LG Electronics");
        // This Vizio also carries a DIAL service on 8008; it must still be seen as Vizio and not
        // as Android TV.
        ConnectableDevice vizio = with(with(new ConnectableDevice(), "Vizio", 7345, "VIZIO"), "DIAL", 8008, "VIZIO");

        assertTrue(MainActivity.isWebOsTv(webOs) && !MainActivity.isNetcastTv(webOs) && !MainActivity.isVizioDevice(webOs));
        assertTrue(MainActivity.isNetcastTv(netcast) && !MainActivity.isWebOsTv(netcast) && !MainActivity.isVizioDevice(netcast));
        assertTrue(MainActivity.isVizioDevice(vizio) && !MainActivity.isWebOsTv(vizio) && !MainActivity.isNetcastTv(vizio));
        assertFalse(MainActivity.isAndroidTv(vizio));
        // All three family checks return false for null.
        assertFalse(MainActivity.isWebOsTv(null) || MainActivity.isNetcastTv(null) || MainActivity.isVizioDevice(null));
    }
}
