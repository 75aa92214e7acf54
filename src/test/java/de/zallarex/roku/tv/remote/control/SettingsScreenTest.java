package de.zallarex.roku.tv.remote.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.net.InetAddress;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** SettingsActivity as the long press on a shortcut button of the remote opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /**
     * Default preferences of the test application, the same store the activities read and write.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final MockWebServer tvServer = new MockWebServer();
    /** What the stand-in TV was asked: method, path and the asking client. */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private StandInTv tv;
    /**
     * The remote from which settings is opened; openSettings requires this to be set first.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        StandInTv.snackbarsWithoutAnimation();
    }

    @After
    public void tearDown() throws Exception {
        StandInTv.resetApp();
        if (tv != null) {
            tv.close();
        }
        // Shut down in every test, although only some of them start the server.
        tvServer.shutdown();
    }

    @Test
    public void diagnosticsSwitchedOffInSettingsStayOffOnTheRemoteAndTheNextStartUntilSwitchedOn() {
        ActivityController<MainActivity> remote = Robolectric.buildActivity(MainActivity.class).setup();
        main = remote.get();
        SettingsActivity settings = openSettings();
        // Diagnostics starts on, so one click switches it off.
        settings.analyticsToggle.performClick();
        // Pausing and resuming makes the remote read the preference again, and a freshly built
        // remote reads the same value, so the off state survives a new start.
        remote.pause().resume();
        assertFalse(main.analyticsEnabled);
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().analyticsEnabled);

        // A second click turns diagnostics back on, and the resumed remote follows.
        settings.analyticsToggle.performClick();
        remote.pause().resume();
        assertTrue(main.analyticsEnabled);
    }

    @Test
    public void theLongPressOpensSettingsWhoseTogglesWriteTheirPrefsAndUpLeadsBack() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsActivity settings = openSettings();

        settings.analyticsToggle.performClick();
        settings.autoconnectToggle.performClick();

        assertFalse(prefs.getBoolean("diagnosticsEnabled", true));
        // The starting state of autoconnect is not fixed here, so the preference is read with the
        // opposite of the switch's state as default; the check passes only if the click wrote it.
        assertEquals(settings.autoconnectToggle.isChecked(), prefs.getBoolean("autoconnectEnabled", !settings.autoconnectToggle.isChecked()));
        assertEquals(settings.autoconnectToggle.isChecked(), MainActivity.adsShown);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // Flags are compared exactly, so the up intent must carry NEW_TASK and CLEAR_TOP and
        // nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aSlotTappedWithoutAConnectedTvSaysWhyAndItsButtonsLeaveSettings() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsActivity settings = openSettings();
        // With no TV discovered, the slot tap shows the no-device dialog; its negative button
        // leaves discovery unset and closes settings.
        settings.leftShortcutImage.performClick();
        AlertDialog noTv = latestDialog(R.string.cast_no_device_found_title);
        noTv.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MainActivity.discoveryManager);
        assertTrue(settings.isFinishing());

        // Autoconnect is off, so the discovered TV is listed but not connected, which makes the
        // slot tap show the not-connected dialog instead.
        prefs.edit().putBoolean("autoconnectEnabled", false).commit();
        roku();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.deviceList);
        // Polls until the list holds more rows than its header and footer together, meaning at
        // least one device has been found.
        StandInTv.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        settings = openSettings();
        settings.middleShortcutImage.performClick();
        latestDialog(R.string.cast_not_connected_title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aFreeUserTappingASlotReloadsTheAppListAndIsOfferedTheShop() throws Exception {
        roku();
        installPlayStore();
        prefs.edit().putString("rokuIp", "127.0.0.1").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        StandInTv.waitFor(() -> MainActivity.connectedDevice != null && MainActivity.connectedDevice.isConnected());
        main.findViewById(R.id.purchase_done).performClick();
        SettingsActivity settings = openSettings();
        assertEquals(View.VISIBLE, settings.shortcutsTable.getVisibility());
        // The start asks twice (the connect and the device's readiness): both are in before the tap
        StandInTv.waitFor(() -> Collections.frequency(asked, "GET /query/apps") == 2);
        // Cleared so that the next wait sees only the request the tap makes.
        asked.clear();

        // A free user's tap reloads the app list but keeps the picker hidden and shows the upgrade
        // snackbar; its action shows the shop layout on the remote and closes settings.
        settings.rightShortcutImage.performClick();

        StandInTv.waitFor(() -> asked.contains("GET /query/apps"));
        assertEquals(View.GONE, settings.shortcutButtons.getVisibility());
        assertEquals(settings.getString(R.string.snackbar_please_upgrade_to_unlock),
                ((TextView) settings.findViewById(R.id.snackbar_text)).getText().toString());
        settings.findViewById(R.id.snackbar_action).performClick();
        assertEquals(View.VISIBLE, main.adLayout.getVisibility());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aProUserPicksAnAppForASlotAndCanRestoreTheDefaults() throws Exception {
        roku();
        installPlayStore();
        prefs.edit().putString("rokuIp", "127.0.0.1").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInTv.waitFor(() -> MainActivity.connectedDevice != null && MainActivity.connectedDevice.isConnected());
        // A purchased, acknowledged product is handed to the billing library before the product
        // details are awaited and the purchase button is tapped.
        BillingClient.setTestPurchase(new Purchase("{\"productId\":\"premium_upgrade\",\"purchaseState\":1,"
                + "\"acknowledged\":true,\"purchaseToken\":\"t1\"}", "sig"));
        StandInTv.waitFor(() -> MainActivity.billingManager.hasSkuDetails());
        main.findViewById(R.id.purchase_button).performClick();
        StandInTv.waitFor(() -> MainActivity.isPro);
        SettingsActivity settings = openSettings();

        // The first tap shows the picker; back only hides it and keeps settings open.
        settings.leftShortcutImage.performClick();
        assertEquals(View.VISIBLE, settings.shortcutButtons.getVisibility());
        settings.onBackPressed();
        assertEquals(View.GONE, settings.shortcutButtons.getVisibility());
        assertFalse(settings.isFinishing());
        settings.leftShortcutImage.performClick();
        // The picked app's index in appIds is used as the grid position, so the grid is expected
        // to list apps in appIds order.
        StandInTv.waitFor(() -> MainActivity.appIds.contains("551012"));
        int hulu = MainActivity.appIds.indexOf("551012");
        settings.shortcutGrid.performItemClick(null, hulu, hulu);

        assertEquals(View.GONE, settings.shortcutButtons.getVisibility());
        // The slot's string set now holds the picked id under its prefix, and no longer holds the
        // default 837.
        assertTrue(prefs.getStringSet("youtubeShortcutId", null).contains("Roku:551012"));
        assertFalse(prefs.getStringSet("youtubeShortcutId", null).contains("Roku:837"));
        // The icon of the picked app is then fetched through OkHttp, which the dispatcher marks by
        // user agent.
        StandInTv.waitFor(() -> asked.contains("GET /query/icon/551012 okhttp"));

        // Restoring brings back the default id and empties the stored images, and puts the static
        // drawables back on the settings slot and on the remote's first and third shortcut views.
        settings.findViewById(R.id.restoreDefaultShortcuts).performClick();
        assertTrue(prefs.getStringSet("youtubeShortcutId", null).contains("Roku:837"));
        assertTrue(prefs.getStringSet("youtubeShortcutImage", null).isEmpty());
        assertEquals("837", MainActivity.appIdKey1);
        assertShows(R.drawable.channel_static_youtube, settings.leftShortcutImage);
        assertShows(R.drawable.channel_static_youtube, MainActivity.appShortcut1View);
        assertShows(R.drawable.channel_static_netflix, MainActivity.appShortcut3View);
    }

    @Test
    public void theShortcutSectionIsHiddenForATvWithoutAppShortcuts() throws Exception {
        // Answers a device description for /netcast.xml and an error envelope for every other
        // path.
        tvServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/netcast.xml")) {
                    return new MockResponse().setBody(StandInTv.description("Bedroom", "LG Electronics", "42LM", "42LM6700"));
                }
                return new MockResponse().setBody("<envelope><ROAPError>200</ROAPError></envelope>");
            }
        });
        tvServer.start(InetAddress.getByName("127.0.0.1"), 8080);
        tv = new StandInTv(tvServer, "udap:rootservice", "/netcast.xml");
        // Autoconnect is off, so the test connects by tapping the listed device itself.
        prefs.edit().putBoolean("autoconnectEnabled", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.deviceList);
        StandInTv.tapFirstDevice(list);

        SettingsActivity settings = openSettings();

        assertTrue(MainActivity.isNetcastTv(MainActivity.connectedDevice));
        assertEquals(View.GONE, settings.shortcutsLabel.getVisibility());
        assertEquals(View.GONE, settings.shortcutsTable.getVisibility());
    }

    /** A Roku on 127.0.0.1:8060 found by discovery, with two apps of its own and their icons. */
    private void roku() throws Exception {
        tvServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                String agent = request.getHeader("User-Agent");
                // Each request is logged as method and path, with " okhttp" appended when the user
                // agent starts with okhttp, so tests can tell which client asked.
                asked.add(request.getMethod() + " " + path + (agent != null && agent.startsWith("okhttp") ? " okhttp" : ""));
                if (path.equals("/roku.xml")) {
                    return new MockResponse().setBody(StandInTv.description("Den", "Roku", "Roku Ultra", "4800X"));
                }
                if (path.equals("/query/apps")) {
                    return new MockResponse().setBody("<apps><app id=\"12\" type=\"appl\" version=\"1\">Netflix</app>"
                            + "<app id=\"551012\" type=\"appl\" version=\"1\">Hulu</app></apps>");
                }
                if (path.startsWith("/query/icon/")) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG));
                }
                // Any other path gets a device-info that marks the device as a TV.
                return new MockResponse().setBody("<device-info><is-tv>true</is-tv></device-info>");
            }
        });
        tvServer.start(InetAddress.getByName("127.0.0.1"), 8060);
        tv = new StandInTv(tvServer, "roku:ecp", "/roku.xml");
    }

    /**
     * Registers a bare package under the platform store's name so that checks for its presence
     * succeed.
     */
    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    /** Long-presses the remote's first shortcut button and takes the dialog's offer to customise it. */
    private SettingsActivity openSettings() {
        main.findViewById(R.id.roku_remote_app_shortcut1).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // The remote may have started other activities before settings, so recorded intents are
        // skipped until the settings intent appears.
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(SettingsActivity.class.getName()));
        return Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
    }

    /**
     * Idles first so that a dialog posted by the tap is shown, then checks its title against the
     * resource and returns it so the caller can press a button.
     */
    private static AlertDialog latestDialog(int title) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(title), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /**
     * Compares pixels with Bitmap.sameAs, so both the resource and the view's drawable must be
     * BitmapDrawables; any other drawable type throws ClassCastException.
     */
    private static void assertShows(int drawable, ImageView view) {
        Bitmap expected = ((BitmapDrawable) view.getResources().getDrawable(drawable)).getBitmap();
        assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected));
    }
}
