/*
 * Runs MainActivity under Robolectric against two local MockWebServers: one on port 8009 serves
 * the DIAL device description and takes app-launch POSTs, the other on 8080 serves the Fire TV
 * remote API over TLS. Both dispatchers log requests as one-line strings into the shared `sent`
 * queue, and the tests read that queue in order through next() and press() while the main looper
 * runs. The API dispatcher checks the x-client-token header against `validToken`, which a test can
 * change to make the app's stored token fail. startTheFireTv runs before each start(), and
 * tearDown resets the app's statics and stops the servers so the next test in the JVM starts
 * clean.
 */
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
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DIALService;
import com.connectsdk.service.RokuService;
import com.connectsdk.service.config.ServiceDescription;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;


import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Issue 9, Fire TV: each job from the app's start against a stand-in Fire TV on this machine (DIAL on
 * 127.0.0.1:8009, the remote API over HTTPS with a self-signed certificate on 127.0.0.1:8080).
 */
@RunWith(RobolectricTestRunner.class)
public class FireTvJobsTest {
    /**
     * The DIAL server logs only POSTs, so description fetches never reach `sent`.
     */
    private final MockWebServer dial = new MockWebServer();
    private final MockWebServer fire = new MockWebServer();
    /** What the Fire TV received: "METHOD path token body". */
    private final BlockingQueue<String> sent = new LinkedBlockingQueue<>();
    /** The client token the stand-in accepts; the PIN it shows is 1234. */
    private volatile String validToken = "tok1";
    /**
     * Set only by start() or by a test that builds one itself, which is why tearDown checks for
     * null: theFamilyChecksTellRokuFromFireTv never creates one.
     */
    private StandInTv tv;
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void startTheFireTv() throws Exception {
        // Runs before any activity is built, so every snackbar the tests read appears without the
        // queued-snackbar loss.
        StandInTv.snackbarsWithoutAnimation();
        dial.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // App launches are the only DIAL requests logged, so after connecting the first
                // queue entry is the launch that start() asserts.
                if (request.getMethod().equals("POST")) {
                    sent.add("POST " + request.getPath());
                    return new MockResponse().setResponseCode(201);
                }
                // Application-URL points back at this same server, so launching the app named
                // FireTVRemote arrives here as "POST /apps/FireTVRemote".
                return new MockResponse().setHeader("Application-URL", "http://127.0.0.1:8009/apps/")
                        .setBody(StandInTv.description("Den", "Amazon", "Fire TV Stick", "AFTMM"));
            }
        });
        fire.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                String token = request.getHeader("x-client-token");
                // All whitespace is stripped, including inside JSON values: a body of {"text":" "}
                // is logged as {"text":""}, which theKeyboardSendsTextAndBackspace relies on.
                String body = request.getBody().readUtf8().replaceAll("\\s", "");
                // trim drops the trailing space left by an empty body, e.g. "GET /v1/FireTV tok1 "
                // becomes "GET /v1/FireTV tok1"; a missing token header is logged as "null".
                sent.add((request.getMethod() + " " + path + " " + token + " " + body).trim());
                // Both PIN paths are answered before the token check, because pairing happens
                // before the app holds a token.
                if (path.equals("/v1/FireTV/pin/display")) {
                    return new MockResponse().setBody("{\"description\":\"OK\"}");
                }
                if (path.equals("/v1/FireTV/pin/verify")) {
                    // Only a body containing "1234" in quotes succeeds, and the reply's
                    // description carries whatever `validToken` is at that moment; an empty or
                    // other PIN gets 400.
                    return body.contains("\"1234\"") ? new MockResponse().setBody("{\"description\":\"" + validToken + "\"}")
                            : new MockResponse().setResponseCode(400).setBody("{\"message\":\"Invalid PIN\"}");
                }
                // Every path below needs the current token, so changing `validToken` mid-test
                // makes the token the app already holds get a 403.
                if (!validToken.equals(token)) {
                    return new MockResponse().setResponseCode(403).setBody("{\"message\":\"Request unauthorized\"}");
                }
                if (path.equals("/v1/FireTV")) {
                    return new MockResponse().setBody("{\"isVolumeControlsSupported\":true}");
                }
                // A single installed app whose icon URL points at the DIAL server.
                if (path.equals("/v1/FireTV/apps")) {
                    return new MockResponse().setBody("[{\"appId\":\"com.netflix.ninja\",\"name\":\"Netflix\","
                            + "\"iconArtSmallUri\":\"http://127.0.0.1:8009/n.png\",\"isInstalled\":true}]");
                }
                // Key, media, text and app-launch requests all get an empty 200.
                return new MockResponse();
            }
        });
        dial.start(InetAddress.getByName("127.0.0.1"), 8009);
        // TLS must be set before start(); false means the server does not act as a tunnel proxy.
        fire.useHttps(StandInTv.selfSignedTls(), false);
        fire.start(InetAddress.getByName("127.0.0.1"), 8080);
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Registers a package named com.android.vending with Robolectric's package manager before
        // the activity is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        // These are the same default preferences the app writes, so tests can read the stored
        // tokens afterwards.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // the address the app saved when it last connected
        prefs.edit().putString("rokuIp", "127.0.0.1").commit();
    }

    @After
    public void tearDown() throws Exception {
        StandInTv.resetApp();
        if (tv != null) {
            tv.close();
        }
        dial.shutdown();
        fire.shutdown();
    }

    /** Starts the app, which finds the Fire TV and connects it; with a token stored from an earlier pairing if paired. */
    private void start(boolean paired) throws Exception {
        if (paired) {
            // Entries are "friendlyName:token"; "Den" matches the description's friendlyName and
            // tok1 matches the initial `validToken`.
            prefs.edit().putStringSet("firetvTokens", Collections.singleton("Den:tok1")).commit();
        }
        // Answers the app's SSDP search for the DIAL target with /dd.xml on the DIAL server.
        tv = new StandInTv(dial, "urn:dial-multiscreen-org:service:dial:1", "/dd.xml");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // connectedDevice is static and is cleared by resetApp, so a device left over from an
        // earlier test cannot satisfy this wait.
        StandInTv.waitFor(() -> MainActivity.connectedDevice != null && MainActivity.connectedDevice.isConnected());
        assertEquals("POST /apps/FireTVRemote", next());
    }

    /** What the Fire TV receives next within three seconds, or null; the main looper runs meanwhile. */
    private String next() throws InterruptedException {
        return StandInTv.next(sent);
    }

    /** Clicks the view and returns what the Fire TV received next, or null. */
    private String press(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        return next();
    }

    /**
     * ShadowAlertDialog keeps only the latest dialog, so an earlier dialog with the same title
     * still on record satisfies this wait at once.
     */
    private AlertDialog dialog(int title) throws InterruptedException {
        String text = activity.getString(title);
        StandInTv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the PIN into the PIN dialog and submits it. */
    private void enterPin(String pin) throws InterruptedException {
        AlertDialog pinDialog = dialog(R.string.enter_pin_firetv_title);
        ((EditText) ((ViewGroup) shadowOf(pinDialog).getView()).getChildAt(0)).setText(pin);
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void drain() throws InterruptedException {
        // Returns only after three seconds pass with nothing received, so each drain costs at
        // least that long.
        while (next() != null) {
            // requests of the connect
        }
    }

    /** The user buys Pro through the upgrade prompt's button; the billing stand-in holds the test's purchase. */
    private void buyPro() throws Exception {
        // An unacknowledged purchase with state 0, which the billing client hands back from the
        // next purchase flow.
        BillingClient.setTestPurchase(new Purchase("{\"productId\":\"premium_upgrade\",\"purchaseToken\":\"t1\","
                + "\"purchaseState\":0,\"acknowledged\":false}", "sig"));
        // A free user's play press shows the upgrade snackbar, whose action button starts the
        // purchase flow.
        activity.findViewById(R.id.roku_remote_play).performClick();
        StandInTv.waitFor(() -> activity.findViewById(R.id.snackbar_action) != null);
        activity.findViewById(R.id.snackbar_action).performClick();
        // isPro is static and reset in tearDown.
        StandInTv.waitFor(() -> activity.isPro);
    }

    @Test
    public void theFirstConnectShowsThePinAndStoresTheVerifiedToken() throws Exception {
        start(false);
        // No token exists yet, so the header is logged as null.
        assertEquals("POST /v1/FireTV/pin/display null {\"friendlyName\":\"Den\"}", next());
        enterPin("1234");
        assertEquals("POST /v1/FireTV/pin/verify null {\"pin\":\"1234\"}", next());
        // After verification the app uses the returned token for the info request and the app
        // list.
        assertEquals("GET /v1/FireTV tok1", next());
        assertEquals("POST /v1/FireTV/apps tok1", next());
        assertEquals(Collections.singleton("Den:tok1"), prefs.getStringSet("firetvTokens", null));
        assertEquals("POST /v1/FireTV?action=dpad_up tok1", press(R.id.roku_remote_up));
    }

    @Test
    public void anEmptyOrWrongPinStoresNoTokenAndKeysOfferToPairAgain() throws Exception {
        start(false);
        // Takes the PIN display request without checking it.
        next();
        enterPin("");
        assertEquals("POST /v1/FireTV/pin/verify null {\"pin\":\"\"}", next());
        // Without a token the key sends nothing; the app offers to pair again instead.
        assertNull(press(R.id.roku_remote_up));
        dialog(R.string.client_token_expired_title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("POST /v1/FireTV/pin/display null {\"friendlyName\":\"Den\"}", next());
        enterPin("9999");
        assertEquals("POST /v1/FireTV/pin/verify null {\"pin\":\"9999\"}", next());
        // A wrong PIN leads to no further request and no stored token.
        assertNull(next());
        assertFalse(prefs.contains("firetvTokens"));
    }

    @Test
    public void freeKeysGoToTheFireTvWithTheStoredToken() throws Exception {
        start(true);
        // Discards whatever the connect sent, so each press() below sees only its own request.
        drain();
        int[] views = {R.id.roku_remote_up, R.id.roku_remote_down, R.id.roku_remote_left, R.id.roku_remote_right,
                R.id.roku_remote_ok, R.id.roku_remote_back, R.id.roku_remote_home, R.id.roku_remote_return,
                R.id.roku_remote_star, R.id.footer_onoff_button, R.id.roku_remote_color_red,
                R.id.roku_remote_color_green, R.id.roku_remote_color_yellow, R.id.roku_remote_color_blue};
        // Matched to views by index, e.g. roku_remote_return sends startatbeginning and
        // footer_onoff_button sends sleep.
        String[] actions = {"dpad_up", "dpad_down", "dpad_left", "dpad_right", "select", "back", "home",
                "startatbeginning", "menu", "sleep", "prog_red", "prog_green", "prog_yellow", "prog_blue"};
        for (int i = 0; i < views.length; i++) {
            assertEquals("POST /v1/FireTV?action=" + actions[i] + " tok1", press(views[i]));
        }
    }

    @Test
    public void aRefusedTokenShowsTheExpiredDialogWhichPairsAgain() throws Exception {
        start(true);
        drain();
        validToken = "tok2";
        // The app still sends with tok1, which now gets a 403 and the token-expired dialog.
        assertEquals("POST /v1/FireTV?action=home tok1", press(R.id.roku_remote_home));
        dialog(R.string.client_token_expired_title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("POST /v1/FireTV/pin/display null {\"friendlyName\":\"Den\"}", next());
        enterPin("1234");
        assertEquals("POST /v1/FireTV/pin/verify null {\"pin\":\"1234\"}", next());
        assertEquals("GET /v1/FireTV tok2", next());
        // The set holds one entry for "Den", so the new token replaces tok1 rather than being
        // added to it.
        assertEquals(Collections.singleton("Den:tok2"), prefs.getStringSet("firetvTokens", null));
    }

    @Test
    public void mediaVolumeAndChannelKeysNeedProAndThenSend() throws Exception {
        start(true);
        drain();
        // A free user's media key sends nothing and shows the upgrade snackbar instead.
        assertNull(press(R.id.roku_remote_play));
        assertEquals(activity.getString(R.string.snackbar_please_upgrade_to_unlock),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        // a free user's grey keys are keys that ask for Pro (home and the upgrade key aside), none that works free
        assertTrue(new TreeSet<>(Arrays.asList("roku_remote_app_shortcut1", "roku_remote_app_shortcut2",
                "roku_remote_app_shortcut3", "roku_remote_backward", "roku_remote_home", "roku_remote_keyboard",
                "roku_remote_lower_volume", "roku_remote_mute", "roku_remote_raise_volume", "roku_remote_search",
                "roku_remote_upgrade")).containsAll(StandInTv.greyKeys(activity)));
        buyPro();
        // with Pro only search, which a Fire TV lacks, stays grey
        assertEquals(Collections.singleton("roku_remote_search"), StandInTv.greyKeys(activity));
        assertEquals("POST /v1/media?action=play tok1", press(R.id.roku_remote_play));
        // Filled with the key action type and direction; each scan key sends keyDown on press and
        // keyUp right after.
        String scan = "POST /v1/media?action=scan tok1 {\"speed\":1,\"keyAction\":{\"keyActionType\":\"%s\"},"
                + "\"durationInSeconds\":10,\"direction\":\"%s\"}";
        assertEquals(String.format(scan, "keyDown", "back"), press(R.id.roku_remote_backward));
        assertEquals(String.format(scan, "keyUp", "back"), next());
        assertEquals(String.format(scan, "keyDown", "forward"), press(R.id.roku_remote_forward));
        assertEquals(String.format(scan, "keyUp", "forward"), next());
        int[] views = {R.id.roku_remote_raise_volume, R.id.roku_remote_lower_volume, R.id.roku_remote_mute,
                R.id.roku_remote_channel_up, R.id.roku_remote_channel_down};
        String[] actions = {"volume_up", "volume_down", "mute", "channel_up", "channel_down"};
        for (int i = 0; i < views.length; i++) {
            assertEquals("POST /v1/FireTV?action=" + actions[i] + " tok1", press(views[i]));
        }
    }

    @Test
    public void theKeyboardSendsTextAndBackspace() throws Exception {
        start(true);
        drain();
        buyPro();
        // The keyboard key only shows the input panel and sends nothing.
        assertNull(press(R.id.roku_remote_keyboard));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remoteInput).getVisibility());
        EditText input = activity.findViewById(R.id.remoteInputEditText);
        input.append("a");
        assertEquals("POST /v1/FireTV/text tok1 {\"text\":\"a\"}", next());
        input.append(" ");
        // The typed space is logged as empty text because the dispatcher strips whitespace.
        assertEquals("POST /v1/FireTV/text tok1 {\"text\":\"\"}", next());
        // Deleting one character sends the backspace action instead of text.
        input.getText().delete(1, 2);
        assertEquals("POST /v1/FireTV?action=backspace tok1", next());
    }

    @Test
    public void withoutAValidTokenABackspaceAsksTheFireTvWhichOffersToPairAgain() throws Exception {
        start(false);
        next();
        // An empty PIN leaves the app without a token; drain then removes the failed verify
        // request.
        enterPin("");
        drain();
        buyPro();
        assertNull(press(R.id.roku_remote_keyboard));
        EditText input = activity.findViewById(R.id.remoteInputEditText);
        input.append("ab");
        drain();
        // Kept so the wait below can tell a newly shown dialog from this one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        input.getText().delete(1, 2);
        // Without a token the backspace goes out as a GET with no token header, which gets the
        // 403.
        assertEquals("GET /v1/FireTV?action=backspace null", next());
        StandInTv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        dialog(R.string.client_token_expired_title);
    }

    @Test
    public void theAppListLaunchesTheCompanionFreeAndOtherAppsWithPro() throws Exception {
        start(true);
        drain();
        // Opening the app list sends nothing to the TV.
        assertNull(press(R.id.roku_remote_sign));
        GridView grid = activity.findViewById(R.id.channellistGridview);
        StandInTv.waitFor(() -> grid.getAdapter().getCount() == 4);
        // Position 1 is expected to be the companion app, which launches without Pro.
        grid.performItemClick(null, 1, 1);
        assertEquals("POST /v1/FireTV/app/de.zallarex.castbrowserfiretv tok1", next());
        grid.performItemClick(null, 3, 3);
        // Position 3 sends nothing for a free user; after buying Pro the same click launches
        // Netflix.
        assertNull(next());
        buyPro();
        grid.performItemClick(null, 3, 3);
        assertEquals("POST /v1/FireTV/app/com.netflix.ninja tok1", next());
    }

    @Test
    public void theShortcutsLaunchTheirApps() throws Exception {
        start(true);
        drain();
        buyPro();
        assertEquals("POST /v1/FireTV/app/com.amazon.firetv.youtube tok1", press(R.id.roku_remote_app_shortcut1));
        assertEquals("POST /v1/FireTV/app/com.amazon.firebat tok1", press(R.id.roku_remote_app_shortcut2));
        assertEquals("POST /v1/FireTV/app/com.netflix.ninja tok1", press(R.id.roku_remote_app_shortcut3));
    }

    @Test
    public void theFamilyChecksTellRokuFromFireTv() {
        ConnectableDevice fireTv = device("DIAL", 8009, "Amazon", "Fire TV Stick", "AFTMM");
        assertTrue(MainActivity.isAmazonDevice(fireTv));
        assertFalse(MainActivity.isRokuDevice(fireTv));
        assertTrue(MainActivity.isAmazonDevice(device("DIAL", 8009, "Amazon", null, "AFTMM")));
        // A DIAL service on port 60000 counts as Amazon even with an unrelated maker and model.
        assertTrue(MainActivity.isAmazonDevice(device("DIAL", 60000, "Someone", "Box", "X1")));
        // An Amazon maker alone is not enough: an Echo Show is not treated as a Fire TV.
        assertFalse(MainActivity.isAmazonDevice(device("DIAL", 8009, "Amazon", "Echo Show", "AEOKN")));
        ConnectableDevice roku = device("Roku", 8060, "Roku", "Roku Ultra", "4800X");
        assertTrue(MainActivity.isRokuDevice(roku));
        assertFalse(MainActivity.isAmazonDevice(roku));
        // A Roku-named device served over DIAL on 9080 is not treated as a Roku.
        assertFalse(MainActivity.isRokuDevice(device("DIAL", 9080, "Roku", "Roku TV", "7000X")));
    }

    /**
     * Builds a device with one service whose ID is the service name; "Roku" gives a RokuService
     * and any other name a DIALService, both with a null listener.
     */
    private static ConnectableDevice device(String service, int port, String maker, String model, String number) {
        ServiceDescription description = new ServiceDescription(service, "uuid:1", "127.0.0.1");
        description.setServiceID(service);
        description.setPort(port);
        description.setManufacturer(maker);
        ConnectableDevice device = new ConnectableDevice();
        device.setModelName(model);
        device.setModelNumber(number);
        device.addService(service.equals("Roku") ? new RokuService(description, null) : new DIALService(description, null));
        return device;
    }

    @Test
    public void aFreeUserLockedToRokuIsNotConnectedToAFireTv() throws Exception {
        // A free user whose app is locked to Roku should get the locked snackbar and no
        // connection.
        prefs.edit().putString("lockedTvType", "Roku").commit();
        tv = new StandInTv(dial, "urn:dial-multiscreen-org:service:dial:1", "/dd.xml");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInTv.waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals(String.format(activity.getString(R.string.snackbar_app_locked_to_other_tvtype), "Roku"),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        // Nothing reaches the TV, not even the DIAL app launch.
        assertNull(next());
    }
}
