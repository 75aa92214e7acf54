/*
 * Drives the app against a fake Samsung TV on loopback, for each connection scheme the app picks
 * by model year. The 2018 and 2020 codes use a token-based WebSocket remote channel. The 2014 code
 * uses PIN pairing followed by an encrypted socket.io channel. The 2012 code, and a 2016 TV
 * reporting another OS, use a raw TCP protocol on port 55000. Each test first sets up SamsungTv
 * (tizen, pinPairing, unanswered or legacy); start then saves rokuIp, announces the model through
 * a DIAL description and builds MainActivity. The test then polls with waitFor until a snackbar,
 * dialog, preference or recorded message shows the outcome. SamsungTv records requests and
 * messages in heard, WebSocket paths in wsPaths and received key codes in keys; its servers use
 * fixed ports, so tearDown closes them before the next test.
 */
package de.zallarex.roku.tv.remote.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DIALService;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import crypto.TvPairingSide;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Samsung jobs from the app's start: discovery finds a stand-in TV on this machine, the app's own saved address
 * ("rokuIp") picks it, and the stand-in speaks the transport of its model year.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungJobsTest {
    /**
     * Model codes passed to announce and isDeviceSupported; the app reads the year from the code,
     * e.g. this one gives 2018, as the rules test asserts.
     */
    static final String TIZEN_2018 = "QE55Q6NAATXXU";
    static final String TIZEN_2020 = "QE55Q6TAATXXU";
    /**
     * Gives 2014, which takes the PIN pairing path.
     */
    static final String J_H_2014 = "UE40H6400AK";
    /**
     * Announced together with legacy(), so the app is reached over the TCP socket.
     */
    static final String LEGACY_2012 = "UE40ES5500K";

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh TV with empty records.
     */
    final SamsungTv tv = new SamsungTv();
    MainActivity activity;

    @Before
    public void setUp() {
        StandInTv.snackbarsWithoutAnimation();
    }

    @After
    public void tearDown() {
        // Closing the TV first frees its fixed ports; otherwise the next test's bind would wait in
        // waitForFree.
        tv.close();
        StandInTv.resetApp();
    }

    @Test
    public void tizenTvAsksToAllowOnTheTvThenTheAppReconnectsWithTheTokenAndStoresIt() throws Exception {
        // tizen(false) leaves allowed false and stores no token, so the first WebSocket is parked
        // in waiting instead of getting a token.
        tv.tizen(false);
        start(TIZEN_2018);
        waitFor(() -> tv.waiting != null && shows(R.string.snackbar_samsung_tv_allow_connection_token_msg));
        // The first connection carried no token.
        assertFalse(tv.wsPaths.get(0).contains("token="));

        tv.allow();
        // The app reconnects once the token arrives, so a second path is recorded, ending with the
        // token, and firetvTokens holds the TV's name and token joined by a colon.
        waitFor(() -> tv.wsPaths.size() == 2 && shows(R.string.snackbar_samsung_tv_allow_connection_confirmed_msg)
                && prefs().getStringSet("firetvTokens", null) != null);
        assertTrue(tv.wsPaths.get(1).endsWith("&token=" + SamsungTv.TOKEN));
        assertEquals(Collections.singleton(SamsungTv.NAME + ":" + SamsungTv.TOKEN), prefs().getStringSet("firetvTokens", null));
    }

    @Test
    public void everyRemoteKeyGoesToATizenTvAsItsKeyCode() throws Exception {
        startTizenWithToken(TIZEN_2018);
        // The ten free keys are clicked before Pro and the fifteen Pro keys after it; expected
        // lists their codes in the same order, 25 in all, so the sending order is checked too.
        int[] free = {R.id.roku_remote_up, R.id.roku_remote_down, R.id.roku_remote_left, R.id.roku_remote_right,
                R.id.roku_remote_ok, R.id.roku_remote_back, R.id.roku_remote_home, R.id.roku_remote_return,
                R.id.roku_remote_star, R.id.footer_onoff_button};
        int[] pro = {R.id.roku_remote_raise_volume, R.id.roku_remote_lower_volume, R.id.roku_remote_mute,
                R.id.roku_remote_channel_up, R.id.roku_remote_channel_down, R.id.roku_remote_play,
                R.id.roku_remote_backward, R.id.roku_remote_forward, R.id.roku_remote_color_buttons,
                R.id.roku_remote_color_red, R.id.roku_remote_color_green, R.id.roku_remote_color_yellow,
                R.id.roku_remote_color_blue, R.id.roku_remote_keyboard, R.id.roku_remote_search};
        for (int id : free) {
            activity.findViewById(id).performClick();
        }
        // The mute click that raises the prompt sends no key, or expected would need an extra
        // KEY_MUTE.
        buyProAfterThePromptOf(R.id.roku_remote_mute);
        for (int id : pro) {
            activity.findViewById(id).performClick();
        }
        List<String> expected = Arrays.asList("KEY_UP", "KEY_DOWN", "KEY_LEFT", "KEY_RIGHT", "KEY_ENTER", "KEY_RETURN",
                "KEY_HOME", "KEY_QUICK_REPLAY", "KEY_GUIDE", "KEY_POWER", "KEY_VOLUP", "KEY_VOLDOWN", "KEY_MUTE", "KEY_CHUP",
                "KEY_CHDOWN", "KEY_PLAY_BACK", "KEY_REWIND", "KEY_FF", "KEY_COLOR", "KEY_RED", "KEY_GREEN", "KEY_YELLOW",
                "KEY_CYAN", "KEY_MENU", "KEY_CH_LIST");
        // Waits for at least 25 keys and then compares the whole list, so a missing, extra or
        // reordered key fails.
        waitFor(() -> tv.keys().size() >= expected.size());
        assertEquals(expected, tv.keys());
    }

    @Test
    public void typedTextGoesToTheTizenTvAsInputString() throws Exception {
        startTizenWithToken(TIZEN_2018);
        ((EditText) activity.findViewById(R.id.remoteInputEditText)).setText("h");
        waitFor(() -> tv.heard("\"TypeOfRemote\": \"SendInputString\""));
        assertTrue(tv.heard("\"Cmd\": \"aA==\n\""));
    }

    @Test
    public void theAppListComesFromTheTvWithItsIconsAndLaunchesTvCast() throws Exception {
        startTizenWithToken(TIZEN_2018);
        // The app asks for the installed apps over the socket; the TV answers with two apps and
        // their icon paths.
        waitFor(() -> tv.heard("ed.installedApp.get"));
        waitFor(() -> activity._active_appID != null);
        activity.findViewById(R.id.roku_remote_sign).performClick();
        GridView grid = activity.findViewById(R.id.channellistGridview);
        // Both the adapter and appImages must reach five: back and two fixed ids first, then the
        // TV's two apps in the order it sent them.
        waitFor(() -> grid.getAdapter().getCount() == 5 && MainActivity.appImages.size() == 5);
        assertEquals(Arrays.asList("back", "58621", "274144", "111299001912", "3201907018807"), MainActivity.appIds);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.channelList).getVisibility());

        // Tile 1 is launched on the TV by deep link under app id 3201503001543, not the 58621 the
        // grid lists, so the message is matched on the id the TV receives.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        waitFor(() -> tv.heard("\"appId\": \"3201503001543\",\"action_type\": \"DEEP_LINK\""));
        // Tile 3, the first app the TV listed, is Pro-only for a free user and gives the upgrade
        // prompt.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        waitFor(() -> shows(R.string.snackbar_please_upgrade_to_unlock));
    }

    @Test
    public void anIconTheTvSendsThatIsNoImageLeavesItsTileEmpty() throws Exception {
        // The TV then sends a non-Base64 string as the icon of the second app, while the first
        // app's icon stays a valid 1x1 PNG.
        tv.iconNotAnImage = true;
        startTizenWithToken(TIZEN_2018);
        waitFor(() -> activity._active_appID != null);
        activity.findViewById(R.id.roku_remote_sign).performClick();
        GridView grid = activity.findViewById(R.id.channellistGridview);
        waitFor(() -> grid.getAdapter().getCount() == 5 && MainActivity.appImages.size() == 5);
        // Tile 3 has its image; tile 4 is built by reusing tile 3's view, so its null drawable
        // also shows that the adapter clears an old image rather than keeping it.
        ImageView tile = (ImageView) grid.getAdapter().getView(3, null, grid);
        assertNotNull(tile.getDrawable());
        assertNull(((ImageView) grid.getAdapter().getView(4, tile, grid)).getDrawable());
    }

    @Test
    public void aNewerTvGetsTheStaticListAndAMissingAppGivesTheNotInstalledDialog() throws Exception {
        // The 2020 code gets the app list without asking the TV; position 3 still holds
        // 111299001912.
        startTizenWithToken(TIZEN_2020);
        buyProAfterThePromptOf(R.id.roku_remote_mute);
        activity.findViewById(R.id.roku_remote_sign).performClick();
        GridView grid = activity.findViewById(R.id.channellistGridview);
        waitFor(() -> grid.getAdapter().getCount() > 3);
        assertEquals("111299001912", MainActivity.appIds.get(3));

        // On this model a launch is a REST POST to /api/v2/applications/ plus the id; once
        // missingApps is set the same POST returns 404 and the app shows the not-installed dialog.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        waitFor(() -> tv.heard("POST /api/v2/applications/111299001912"));
        tv.missingApps = true;
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        waitFor(() -> dialogTitle().equals(activity.getString(R.string.channel_not_installed_title)));
    }

    @Test
    public void anAppShortcutLaunchesItsAppOnTheTv() throws Exception {
        startTizenWithToken(TIZEN_2018);
        buyProAfterThePromptOf(R.id.roku_remote_app_shortcut1);
        // The shortcut launches over the socket with ed.apps.launch as a deep link.
        activity.findViewById(R.id.roku_remote_app_shortcut1).performClick();
        waitFor(() -> tv.heard("ed.apps.launch"));
        assertTrue(tv.heard("\"action_type\": \"DEEP_LINK\""));
    }

    @Test
    public void aTvThatRefusesTheAppIsReportedAndDropped() throws Exception {
        // A refusing TV answers the socket's open with ms.channel.unauthorized; the app reports it
        // and leaves connectedDevice in place but disconnected.
        tv.tizen(true);
        start(TIZEN_2018);
        waitFor(() -> shows(R.string.snackbar_samsung_tv_allow_connection_denied_msg) && !MainActivity.connectedDevice.isConnected());
        assertFalse(MainActivity.connectedDevice.isConnected());
    }

    @Test
    public void theFourDigitPinPairsA2014TvAndTheKeyIsStored() throws Exception {
        // The TV side accepts only hellos built from PIN 1234.
        tv.pinPairing("1234");
        start(J_H_2014);
        waitFor(() -> dialogTitle().equals(activity.getString(R.string.enter_pin_samsung_tv_j_h_title)));
        enterPin("1234");
        // Pairing posts the PIN page first and deletes its run when done; the stored entry is the
        // name, the session key in upper-case hex and session id 3, joined by colons.
        waitFor(() -> shows(R.string.snackbar_samsung_tv_j_h_pairing_confirmed_msg) && tv.heard("DELETE /ws/apps/CloudPINPage/run"));
        assertTrue(tv.heard("POST /ws/apps/CloudPINPage") && tv.heard("DELETE /ws/apps/CloudPINPage/run"));
        assertEquals(Collections.singleton(SamsungTv.NAME + ":" + PairingHex.of(tv.pin.sessionKey()) + ":" + SamsungTv.SESSION),
                prefs().getStringSet("firetvTokens", null));
    }

    @Test
    public void aStoredEntryWithoutASessionIdPairsTheTvAgain() throws Exception {
        tv.pinPairing("1234");
        // An entry with only one part after the name has no session id, so the app asks for the
        // PIN again.
        prefs().edit().putStringSet("firetvTokens", Collections.singleton(SamsungTv.NAME + ":abcd")).commit();
        start(J_H_2014);
        waitFor(() -> dialogTitle().equals(activity.getString(R.string.enter_pin_samsung_tv_j_h_title)));
    }

    @Test
    public void aTvThatFailsTheFirstPairingStepIsReportedAndDropped() throws Exception {
        tv.pinPairing("1234");
        // Step 1 answers 500, so the app never reaches step 2, drops the device and shows the
        // disconnected snackbar.
        tv.step1 = new MockResponse().setResponseCode(500);
        start(J_H_2014);
        waitFor(() -> dialogTitle().equals(activity.getString(R.string.enter_pin_samsung_tv_j_h_title)));
        enterPin("1234");
        waitFor(() -> shows(R.string.snackbar_samsung_tv_j_h_disconnected) && MainActivity.connectedDevice == null);
        assertFalse(tv.heard("step=2"));
    }

    @Test
    public void aClientHelloThatDoesNotVerifyEndsThePairingBeforeStep2() throws Exception {
        // Collects exceptions from any thread, so a crash on a background thread during pairing
        // fails the test instead of going unseen; the old handler is restored in finally.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            tv.pinPairing("1234");
            // Step 1 returns a client hello of 00, which does not verify against the PIN.
            tv.step1 = new MockResponse().setBody("{\"auth_data\":\"{\\\"auth_type\\\":\\\"SPC\\\",\\\"request_id\\\":\\\"7\\\","
                    + "\\\"GeneratorClientHello\\\":\\\"00\\\"}\"}");
            start(J_H_2014);
            waitFor(() -> dialogTitle().equals(activity.getString(R.string.enter_pin_samsung_tv_j_h_title)));
            enterPin("1234");
            waitFor(() -> tv.heard("step=1"));
            // Gives the main looper two more seconds, so delayed work after the failed step has a
            // chance to throw before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(Collections.emptyList(), uncaught);
            assertFalse(tv.heard("step=2"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void aPairedTvGetsItsKeysEncryptedOverSocketIo() throws Exception {
        tv.pinPairing("1234");
        // pairedBefore gives the TV side the session key and the saved entry gives the app the
        // same key, so no new pairing happens: the PIN page is never posted.
        tv.pairedBefore();
        prefs().edit().putStringSet("firetvTokens", Collections.singleton(
                SamsungTv.NAME + ":" + PairingHex.of(tv.pin.sessionKey()) + ":" + SamsungTv.SESSION)).commit();
        start(J_H_2014);
        waitFor(() -> MainActivity.connectedDevice != null && MainActivity.connectedDevice.isConnected());
        activity.findViewById(R.id.roku_remote_up).performClick();
        // The TV records each decrypted frame as session id, colon, key code, so 3:KEY_UP shows
        // the frame was encrypted with the shared key.
        waitFor(() -> tv.keys().contains(SamsungTv.SESSION + ":KEY_UP"));
        activity.findViewById(R.id.roku_remote_ok).performClick();
        waitFor(() -> tv.keys().contains(SamsungTv.SESSION + ":KEY_ENTER"));
        buyProAfterThePromptOf(R.id.roku_remote_raise_volume);
        activity.findViewById(R.id.roku_remote_raise_volume).performClick();
        waitFor(() -> tv.keys().contains(SamsungTv.SESSION + ":KEY_VOLUP"));
        // A 2014/2015 TV is asked first, and then turned off
        activity.findViewById(R.id.footer_onoff_button).performClick();
        waitFor(() -> dialogTitle().equals(activity.getString(R.string.popup_samsung_tv_power_off_title)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> tv.keys().contains(SamsungTv.SESSION + ":KEY_POWEROFF"));
        // Exactly four keys: up, enter, volume up and power off; the volume click that raised the
        // prompt sent nothing.
        assertEquals(4, tv.keys().size());
        assertFalse(tv.heard("undecryptable"));
        // The app joined the socket.io endpoint /com.samsung.companion.
        assertTrue(tv.heard("1::/com.samsung.companion"));
        assertFalse(tv.heard("POST /ws/apps/CloudPINPage"));
    }

    @Test
    public void aPairingTvThatCannotBeReachedIsReportedAndDropped() throws Exception {
        // The pairing port takes each request, waits a second and closes without an answer.
        tv.unanswered();
        start(J_H_2014);
        waitFor(() -> shows(R.string.snackbar_samsung_tv_j_h_not_reachable) && MainActivity.connectedDevice == null);
        assertEquals(null, MainActivity.connectedDevice);
    }

    @Test
    public void anOlderTvAsksBeforeItIsTurnedOffOverTheLegacySocket() throws Exception {
        // The TV accepts the handshake; isSocketReady marks the app's socket as usable.
        tv.legacy(true);
        start(LEGACY_2012);
        waitFor(() -> activity.isSocketReady);
        activity.findViewById(R.id.footer_onoff_button).performClick();
        waitFor(() -> dialogTitle().equals(activity.getString(R.string.popup_samsung_tv_power_off_title)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> tv.keys().contains("KEY_POWEROFF"));
    }

    // --- the rules the jobs rest on ---

    @Test
    public void theModelYearIsReadFromTheModelCodeAndOnlyYearsOtherThan2014And2015AskTheTvForTizen() throws Exception {
        // tizen(false) serves the REST API for the 2018 check; autoconnect is turned off next, so
        // the activity builds without connecting to the announced device.
        tv.tizen(false);
        tv.announce(J_H_2014);
        // Only the rules: the listed TV is not connected, whose connect work would race with these checks.
        prefs().edit().putBoolean("autoconnectEnabled", false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each isDeviceSupported call sets the static modelYear: UE40H6400AK gives 2014, a name
        // with J6300 gives 2015, and neither sends any REST request.
        assertTrue(activity.isDeviceSupported(samsung("UE40H6400AK")));
        assertEquals(2014, MainActivity.modelYear);
        assertTrue(activity.isDeviceSupported(samsung("Samsung J6300 AllShare2")));
        assertEquals(2015, MainActivity.modelYear);
        assertEquals(0, tv.rest.getRequestCount());

        // A 2018 code asks the TV: the first request heard is GET /api/v2/, and canRequestApps
        // becomes true.
        assertTrue(activity.isDeviceSupported(samsung("QE55Q6NAATXXU")));
        assertEquals(2018, MainActivity.modelYear);
        assertTrue(activity.canRequestApps);
        assertEquals("GET /api/v2/", tv.heard.get(0));
        // a 2014 TV checked after it is not taken for a Tizen TV
        assertTrue(activity.isDeviceSupported(samsung(J_H_2014)));
        assertFalse(activity.canRequestApps);
    }

    @Test
    public void aTvOfAnotherYearThatDoesNotRunTizenIsReachedOverTheLegacySocket() throws Exception {
        tv.tizen(false);
        // The REST answer now reports OS Orsay, so a 2016 model (from UE40KU6000) falls back to
        // the legacy socket: a handshake is heard and no WebSocket path is.
        tv.os = "Orsay";
        tv.legacy(true);
        start("UE40KU6000");
        waitFor(() -> activity.isSocketReady);
        assertEquals(2016, MainActivity.modelYear);
        assertTrue(tv.heard("handshake"));
        assertTrue(tv.wsPaths.isEmpty());
    }

    @Test
    public void aWrongPinIsRefusedByTheTvAndTheAppLetsTheTvGo() throws Exception {
        tv.pinPairing("1234");
        start(J_H_2014);
        waitFor(() -> dialogTitle().equals(activity.getString(R.string.enter_pin_samsung_tv_j_h_title)));
        // With the wrong PIN the TV side fails at step 1 and answers 403; the app drops the device
        // and stores nothing.
        enterPin("4321");
        waitFor(() -> shows(R.string.snackbar_samsung_tv_j_h_disconnected));
        assertEquals(null, MainActivity.connectedDevice);
        assertTrue(tv.heard("step=1"));
        assertFalse(tv.heard("step=2"));
        assertEquals(null, prefs().getStringSet("firetvTokens", null));
    }

    @Test
    public void aRefusedLegacyHandshakeDropsTheSocketAndKeysAskToFinishPairing() throws Exception {
        // The TV refuses the handshake; the app shows the legacy disconnected snackbar and sets
        // disconnected.
        tv.legacy(false);
        start(LEGACY_2012);
        waitFor(() -> shows(R.string.snackbar_samsung_tv_legacy_disconnected) && activity.disconnected);
        // 600 ms more of looper time pass without the token prompt appearing, so the refusal is
        // not taken for a pending allow; the socket is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(shows(R.string.snackbar_samsung_tv_allow_connection_token_msg));
        assertEquals(null, activity.socket);

        // A key pressed now reaches nothing and shows the unfinished pairing message.
        activity.findViewById(R.id.roku_remote_up).performClick();
        waitFor(() -> shows(R.string.snackbar_samsung_tv_allow_connection_pairing_unfinished_msg));
        assertTrue(tv.keys().isEmpty());
    }

    // --- help ---

    /** StandInTv.waitFor with more time: six builds share this machine's two cores. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to three rounds of StandInTv.waitFor: an AssertionError in the first two rounds is
        // swallowed and the third is rethrown, so the wait is three times the helper's.
        for (int attempt = 1; ; attempt++) {
            try {
                StandInTv.waitFor(condition);
                return;
            } catch (AssertionError timedOut) {
                if (attempt == 3) {
                    throw timedOut;
                }
            }
        }
    }

    static ConnectableDevice samsung(String model) {
        ServiceDescription description = new ServiceDescription("urn:dial-multiscreen-org:service:dial:1", "uuid:" + model, "127.0.0.1");
        description.setServiceID("DIAL");
        description.setManufacturer("Samsung Electronics");
        ConnectableDevice device = new ConnectableDevice();
        device.setIpAddress("127.0.0.1");
        device.setModelName(model);
        device.addService(new DIALService(description, new ServiceConfig(description)));
        return device;
    }

    /**
     * Callers set up the TV's transport before start; the activity is built last, after the
     * address is saved and the model announced, so it can find the device.
     */
    void start(String model) throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        prefs().edit().putString("rokuIp", "127.0.0.1").commit();
        tv.announce(model);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * allowed and the stored name:token entry both let the first WebSocket get its token at once;
     * the wait needs exactly one path, so no reconnect happened.
     */
    void startTizenWithToken(String model) throws Exception {
        tv.tizen(false);
        tv.allowed = true;
        prefs().edit().putStringSet("firetvTokens", Collections.singleton(SamsungTv.NAME + ":" + SamsungTv.TOKEN)).commit();
        start(model);
        waitFor(() -> tv.wsPaths.size() == 1 && activity.isSocketReady);
    }

    /** A Pro view gives a free user the upgrade prompt; its button buys Pro (the billing stand-in holds the test's purchase). */
    void buyProAfterThePromptOf(int proView) throws Exception {
        // The same purchase as the Roku test, but the action button is looked up inside the
        // snackbar that shows the upgrade text.
        BillingClient.setTestPurchase(new Purchase("{\"productId\":\"premium_upgrade\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"t\",\"acknowledged\":false}", "sig"));
        activity.findViewById(proView).performClick();
        waitFor(() -> shows(R.string.snackbar_please_upgrade_to_unlock));
        snackbar(R.string.snackbar_please_upgrade_to_unlock).findViewById(R.id.snackbar_action).performClick();
        waitFor(() -> MainActivity.isPro);
    }

    void enterPin(String pin) {
        // Types the PIN into the first EditText of the latest dialog's view tree and presses its
        // positive button; a dialog must have been shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class).get(0)).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    boolean shows(int message) {
        return snackbar(message) != null;
    }

    /** The snackbar showing the message (with the TV's name where it has one), or null. */
    View snackbar(int message) {
        // The message is formatted with the TV's name, so a placeholder becomes [TV] Den; messages
        // without a placeholder are unchanged, since extra format arguments are ignored.
        String text = String.format(activity.getString(message), SamsungTv.NAME);
        for (View view : find(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.getId() == R.id.snackbar_text && ((TextView) view).getText().toString().equals(text)) {
                // Returns the text view's parent, within which callers look up the action button.
                return (View) view.getParent();
            }
        }
        return null;
    }

    static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A missing or dismissed dialog gives an empty string, so waitFor conditions comparing
        // titles keep polling.
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView title = dialog.findViewById(android.R.id.title);
        // Uses the dialog's title view when it has one, else the title the shadow recorded.
        return title == null ? String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getTitle()) : title.getText().toString();
    }

    /**
     * Depth-first search that includes the root and lists a parent before its children, so get(0)
     * is the first match in layout order.
     */
    static List<View> find(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Upper-case hex, as the app stores the session key. */
    static final class PairingHex {
        static String of(byte[] bytes) {
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps each byte within 00 to FF, e.g. -1 gives FF rather than
                // a sign-extended value.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        }
    }

    /**
     * Test help: a Samsung TV on this machine. Discovery finds it through a DIAL description; it then speaks one
     * transport: the Tizen REST API on 8001 and remote channel over TLS on 8002, the PIN pairing on 8080 with the
     * encrypted socket.io channel on 8000, or the legacy TCP protocol on 55000. Everything it hears is recorded.
     */
    static final class SamsungTv implements Closeable {
        /**
         * Used in the DIAL description, the REST answer and the stored entries, so checks on prefs
         * and snackbar text build on it.
         */
        static final String NAME = "[TV] Den";
        static final String TOKEN = "53124585";
        /**
         * The session id handed out at step 2; it appears at the front of each decrypted key in
         * keys.
         */
        static final int SESSION = 3;
        /**
         * The socket.io session id from the handshake; only WebSocket requests under this id are
         * upgraded.
         */
        static final String SID = "Sio7x";

        /**
         * One server per endpoint, each started only by the method for its transport; close shuts
         * them all down.
         */
        final MockWebServer description = new MockWebServer();
        final MockWebServer rest = new MockWebServer();
        final MockWebServer remote = new MockWebServer();
        final MockWebServer pairing = new MockWebServer();
        final MockWebServer socketIo = new MockWebServer();
        /**
         * Opened only by legacy(), so it stays null for other transports.
         */
        ServerSocket legacy;
        StandInTv discovery;
        TvPairingSide pin;
        /**
         * Written by server threads and read by the test thread, hence copy-on-write lists.
         */
        final List<String> heard = new CopyOnWriteArrayList<>();
        final List<String> wsPaths = new CopyOnWriteArrayList<>();
        final List<String> keys = new CopyOnWriteArrayList<>();
        /**
         * The socket that opened without permission, kept until allow sends the token on it.
         */
        volatile WebSocket waiting;
        volatile boolean allowed;
        volatile boolean missingApps;
        volatile boolean iconNotAnImage;
        /** What the TV answers to step 1 of the PIN pairing in place of its client hello, when set. */
        volatile MockResponse step1;
        /**
         * The OS the REST answer reports; anything other than Tizen sends a non-2014/2015 model to
         * the legacy socket.
         */
        volatile String os = "Tizen";

        void announce(String model) throws Exception {
            String xml = StandInTv.description(NAME, "Samsung Electronics", model, model);
            description.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().setBody(xml);
                }
            });
            // Port 0 lets the system choose a free port, since only discovery needs to find this
            // server.
            description.start(InetAddress.getByName("127.0.0.1"), 0);
            // Given the description server, the DIAL search target and the path /dial.xml.
            discovery = new StandInTv(description, "urn:dial-multiscreen-org:service:dial:1", "/dial.xml");
        }

        /**
         * True when any recorded request line or message contains part.
         */
        boolean heard(String part) {
            for (String line : heard) {
                if (line.contains(part)) {
                    return true;
                }
            }
            return false;
        }

        List<String> keys() {
            // Returns a copy, so a caller's list does not change while the TV keeps adding keys.
            return new ArrayList<>(keys);
        }

        /** The Tizen API and the remote channel; refusing TVs answer ms.channel.unauthorized. */
        void tizen(boolean refusing) throws Exception {
            rest.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    heard.add(request.getMethod() + " " + request.getPath());
                    // Application launches get an empty 200, or a 404 while missingApps is set;
                    // every other path gets the device info with the current os.
                    if (request.getPath().startsWith("/api/v2/applications/")) {
                        return missingApps ? new MockResponse().setResponseCode(404)
                                .setBody("{\"code\":404,\"message\":\"Not found error.\",\"status\":404}") : new MockResponse();
                    }
                    return new MockResponse().setBody("{\"device\":{\"OS\":\"" + os + "\",\"modelName\":\"QE55\"},\"name\":\"" + NAME + "\"}");
                }
            });
            bind(rest, 8001);
            // The remote channel on 8002 runs over TLS with a self-signed certificate.
            remote.useHttps(StandInTv.selfSignedTls(), false);
            remote.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    wsPaths.add(request.getPath());
                    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                        @Override
                        public void onOpen(WebSocket socket, Response response) {
                            // A refusing TV rejects at once. An allowed TV, or a path carrying the
                            // token, gets the token, so a reconnect with the stored token needs no
                            // second allow. Any other socket waits for allow.
                            if (refusing) {
                                socket.send("{\"event\":\"ms.channel.unauthorized\"}");
                            } else if (allowed || request.getPath().contains("token=" + TOKEN)) {
                                sendToken(socket);
                            } else {
                                waiting = socket;
                            }
                        }

                        @Override
                        public void onMessage(WebSocket socket, String text) {
                            heard.add(text);
                            // A key message is recognised by its DataOfCmd value, and only the
                            // KEY_ code is kept; other messages are answered by content.
                            Matcher key = Pattern.compile("\"DataOfCmd\": \"(KEY_\\w+)\"").matcher(text);
                            if (key.find()) {
                                keys.add(key.group(1));
                            } else if (text.contains("ed.installedApp.get")) {
                                socket.send("{\"data\":{\"data\":[{\"appId\":\"111299001912\",\"app_type\":2,\"icon\":\"/icons/yt.png\","
                                        + "\"is_lock\":0,\"name\":\"YouTube\"},{\"appId\":\"3201907018807\",\"app_type\":2,"
                                        + "\"icon\":\"/icons/nf.png\",\"is_lock\":0,\"name\":\"Netflix\"}]},"
                                        + "\"event\":\"ed.installedApp.get\",\"from\":\"host\"}");
                            } else if (text.contains("ed.apps.icon")) {
                                // Icon requests for yt.png get a 1x1 PNG and all others a 2x2 one,
                                // which lets iconNotAnImage spoil only the second app's icon.
                                int size = text.contains("yt.png") ? 1 : 2;
                                String image = iconNotAnImage && size == 2 ? "*not-base64*" : png(size);
                                socket.send("{\"data\":{\"iconPath\":\"/icons/x.png\",\"imageBase64\":\"" + image
                                        + "\"},\"event\":\"ed.apps.icon\",\"from\":\"host\"}");
                            }
                        }
                    });
                }
            });
            bind(remote, 8002);
        }

        /** The user presses "Allow" on the TV. */
        void allow() {
            allowed = true;
            // Also sets allowed, so later connections get the token at once.
            sendToken(waiting);
        }

        static void sendToken(WebSocket socket) {
            // The ms.channel.connect event carries the token the app stores and appends to its
            // next connection path.
            socket.send("{\"data\":{\"clients\":[{\"attributes\":{\"name\":\"dHYtcmVtb3RlLmV4YW1wbGU=\"},\"id\":\"c1\"}],"
                    + "\"id\":\"c1\",\"token\":\"" + TOKEN + "\"},\"event\":\"ms.channel.connect\"}");
        }

        /** The PIN pairing of the 2014/2015 TVs: the TV shows the PIN and checks the app's hellos against it. */
        void pinPairing(String shownPin) throws Exception {
            // Holds the shown PIN and, after a successful step 2, the session key used to decrypt
            // keys.
            pin = new TvPairingSide(shownPin);
            pairing.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // The body is read before routing. Step 1 answers the app's server hello with
                    // the TV's client hello, or with step1 when set. Step 2 answers the server ack
                    // and hands out session id 3.
                    String body = request.getBody().readUtf8();
                    heard.add(request.getMethod() + " " + request.getPath());
                    try {
                        if (request.getPath().contains("step=1")) {
                            if (step1 != null) {
                                return step1;
                            }
                            String hello = pin.answerServerHello(field(body, "GeneratorServerHello"));
                            return new MockResponse().setBody("{\"auth_data\":\"{\\\"auth_type\\\":\\\"SPC\\\",\\\"request_id\\\":\\\"7\\\","
                                    + "\\\"GeneratorClientHello\\\":\\\"" + hello + "\\\"}\"}");
                        }
                        if (request.getPath().contains("step=2")) {
                            String ack = pin.answerServerAck(field(body, "ServerAckMsg"));
                            return new MockResponse().setBody("{\"auth_data\":\"{\\\"auth_type\\\":\\\"SPC\\\",\\\"request_id\\\":\\\"7\\\","
                                    + "\\\"ClientAckMsg\\\":\\\"" + ack + "\\\",\\\"session_id\\\":\\\"" + SESSION + "\\\"}\"}");
                        }
                    } catch (Exception wrongPin) {
                        // Any failure on the pairing side, such as hellos built from another PIN,
                        // gives 403.
                        return new MockResponse().setResponseCode(403);
                    }
                    // Other requests, such as the PIN page POST and DELETE, get an empty 200.
                    return new MockResponse();
                }
            });
            bind(pairing, 8080);
            socketIo.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    heard.add(request.getMethod() + " " + request.getPath());
                    // The socket.io handshake: any request outside the WebSocket path gets the
                    // line naming SID, which the app then opens.
                    if (!request.getPath().startsWith("/socket.io/1/websocket/" + SID)) {
                        return new MockResponse().setBody(SID + ":60:60:websocket");
                    }
                    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                        @Override
                        public void onMessage(WebSocket socket, String text) {
                            heard.add(text);
                            try {
                                // Only 5:: frames are decrypted as keys; others, such as the
                                // endpoint join, are just recorded.
                                if (text.startsWith("5::")) {
                                    keys.add(TvPairingSide.decryptFrame(text, pin.sessionKey()));
                                }
                            } catch (Exception notOurs) {
                                // A frame that fails to decrypt is recorded as undecryptable; the
                                // paired test asserts this never happens.
                                heard.add("undecryptable " + text);
                            }
                        }
                    });
                }
            });
            bind(socketIo, 8000);
        }

        /** A 2014/2015 TV that does not answer its pairing: it drops each request a second later, unanswered. */
        void unanswered() throws Exception {
            pairing.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    // Holds each request for one second before dropping the connection unanswered.
                    Thread.sleep(1000);
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                }
            });
            bind(pairing, 8080);
        }

        /** Runs the pairing's hellos once, as an earlier pairing with the app did, so the TV knows the session key. */
        void pairedBefore() throws Exception {
            // Plays the app's side of both hellos with PairingCrypto against pin, so pin ends with
            // the session key that the test then stores for the app.
            java.util.Map<String, byte[]> hello = crypto.PairingCrypto.createServerHello("654321", "1234");
            java.util.Map<String, byte[]> keys = crypto.PairingCrypto.parseClientHello(
                    pin.answerServerHello(PairingHex.of(hello.get("serverHello"))), hello.get("hash"), hello.get("AES_key"), "654321");
            pin.answerServerAck(crypto.PairingCrypto.createServerAck(keys.get("SKPrime")));
        }

        /** The TCP protocol of the older TVs: a handshake the TV accepts or refuses, then framed keys. */
        void legacy(boolean accept) throws Exception {
            // Port 55000 is fixed, so this waits until it is free before binding with address
            // reuse.
            waitForFree(55000);
            legacy = new ServerSocket();
            legacy.setReuseAddress(true);
            legacy.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), 55000));
            // A single thread serves one connection: it reads the handshake frame, writes the
            // accepting or refusing reply, then reads key frames until the socket closes.
            Thread thread = new Thread(() -> {
                try (Socket app = legacy.accept()) {
                    DataInputStream in = new DataInputStream(app.getInputStream());
                    heard.add("handshake " + new String(readFrame(in)[1], "ISO-8859-1"));
                    OutputStream out = app.getOutputStream();
                    out.write(accept ? new byte[]{100, 0, 1, 0} : new byte[]{100, 0, 0, 0});
                    out.flush();
                    while (true) {
                        byte[] message = readFrame(in)[1];
                        // Each key message skips its first five bytes, and the rest is MIME Base64
                        // of the key code.
                        keys.add(new String(Base64.getMimeDecoder().decode(Arrays.copyOfRange(message, 5, message.length)), "UTF-8"));
                    }
                } catch (IOException closed) {
                    // the app or the test closed the connection
                }
            });
            // A daemon thread, so a blocked accept or read never keeps the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }

        /** Starts the server on its fixed port, waiting while a test in another build on this machine holds the port. */
        static void bind(MockWebServer server, int port) throws Exception {
            // Waits for the fixed port before starting; with port 0 this check is not needed,
            // which is why announce skips it.
            waitForFree(port);
            server.start(InetAddress.getByName("127.0.0.1"), port);
        }

        /**
         * Probes the port by binding a throwaway socket. It retries once a second and rethrows the
         * BindException on the 61st failure, after about a minute.
         */
        static void waitForFree(int port) throws Exception {
            for (int attempt = 0; ; attempt++) {
                try (ServerSocket probe = new ServerSocket()) {
                    probe.setReuseAddress(true);
                    probe.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
                    return;
                } catch (java.net.BindException busy) {
                    if (attempt == 60) {
                        throw busy;
                    }
                    Thread.sleep(1000);
                }
            }
        }

        /** One frame: {0, token length, 0}, the token, {message length, 0}, the message. */
        static byte[][] readFrame(DataInputStream in) throws IOException {
            // Only the low byte of each length is used: head[1] gives the token length and size[0]
            // the message length, e.g. size {12, 0} reads a 12-byte message.
            byte[] head = new byte[3];
            in.readFully(head);
            byte[] token = new byte[head[1] & 0xff];
            in.readFully(token);
            byte[] size = new byte[2];
            in.readFully(size);
            byte[] message = new byte[size[0] & 0xff];
            in.readFully(message);
            return new byte[][]{token, message};
        }

        static String field(String json, String name) {
            // A non-greedy match takes the first quoted value after name; a missing field gives an
            // empty string, which is passed on as is.
            Matcher m = Pattern.compile(name + "\":\"(.*?)\"").matcher(json);
            return m.find() ? m.group(1) : "";
        }

        static String png(int size) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // A black size-by-size PNG, Base64-encoded; e.g. 1 gives a 1x1 image.
                ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
                return Base64.getEncoder().encodeToString(out.toByteArray());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void close() {
            if (discovery != null) {
                discovery.close();
            }
            // Each server is shut down in turn; an IOException from one does not stop the rest.
            for (MockWebServer server : new MockWebServer[]{description, rest, remote, pairing, socketIo}) {
                try {
                    server.shutdown();
                } catch (IOException ignored) {
                    // never started
                }
            }
            try {
                // The legacy socket exists only after legacy(); closing it ends the serving
                // thread's accept or read with an IOException.
                if (legacy != null) {
                    legacy.close();
                }
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
