package de.zallarex.roku.tv.remote.control;

import static de.zallarex.roku.tv.remote.control.ShopAndPurchaseTest.click;
import static de.zallarex.roku.tv.remote.control.ShopAndPurchaseTest.latestSnackbar;
import static de.zallarex.roku.tv.remote.control.ShopAndPurchaseTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import de.zallarex.roku.tv.remote.control.barcodereader.BarcodeCaptureActivity;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The review prompt and rate dialog, QR connect, Cast and Mirror, unsupported devices, intro, pro app and back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewQrCompanionAppsAndIntroTest {
    /**
     * A fresh server per test instance; each test starts it at most once, on port 8060 for the
     * Roku or on a free port otherwise.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Written by the dispatcher on the server's threads while the test thread polls it in waitFor,
     * hence the copy-on-write list; entries read like "POST /keypress/Info".
     */
    private final List<String> rokuGot = new CopyOnWriteArrayList<>();
    /**
     * Assigned only by startWithRoku and tapTheOnlyDevice, so it stays null in the other tests and
     * tearDown checks for that.
     */
    private StandInTv tv;

    @Before
    public void setUp() {
        StandInTv.snackbarsWithoutAnimation();
    }

    @After
    public void tearDown() throws Exception {
        if (tv != null) {
            tv.close();
        }
        StandInTv.resetApp();
        server.shutdown();
    }

    /**
     * Registers com.android.vending with the shadow package manager before launch. It then takes
     * the intent SplashActivity started and builds MainActivity from it, so the main screen gets
     * whatever extras the splash passed on. Idling the main looper runs work posted during setup
     * before the test looks at any view.
     */
    private ActivityController<MainActivity> startApp() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** An app with a launcher activity, as the store would install it. */
    private static void install(String packageName) {
        // The package alone is not launchable; the .Main activity with a MAIN/LAUNCHER filter lets
        // a launch-intent lookup for this package resolve, and tests then check the started
        // component's package name.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * A Roku on this machine (ECP port 8060) that discovery finds and the user taps (the setting "autoconnect"
     * is off, so whether discovery or the screen comes first does not matter).
     */
    private MainActivity startWithRoku() throws Exception {
        // The server must be listening before StandInTv is built over it.
        startRokuServer();
        tv = new StandInTv(server, "roku:ecp", "/roku.xml");
        // commit writes synchronously, so the value is in place before the activity is created and
        // reads it.
        prefs().edit().putBoolean("autoconnectEnabled", false).commit();
        MainActivity activity = startApp().get();
        ListView list = activity.findViewById(R.id.deviceList);
        StandInTv.tapFirstDevice(list);
        // Connecting runs off the main thread, so this polls until the static connected device
        // reports isConnected.
        StandInTv.waitFor(() -> MainActivity.connectedDevice != null && MainActivity.connectedDevice.isConnected());
        return activity;
    }

    /** Starts the app with one device on this machine that answers the search target with the description, and taps it. */
    private MainActivity tapTheOnlyDevice(String target, String path, String description) throws Exception {
        // Every path gets the same description body, so any description fetch the discovery makes
        // is answered with this device.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(description);
            }
        });
        // Port 0 lets the system pick a free port; only the Roku needs the fixed ECP port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        tv = new StandInTv(server, target, path);
        MainActivity activity = startApp().get();
        StandInTv.tapFirstDevice(activity.findViewById(R.id.deviceList));
        // Runs the work the tap posted, so the device's dialog is already showing when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void startRokuServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Logged before answering, so a test can wait for a request even though its
                // response body is never inspected.
                rokuGot.add(request.getMethod() + " " + request.getPath());
                if (request.getPath().equals("/roku.xml")) {
                    return new MockResponse().setBody(StandInTv.description("Den", "Roku", "Roku Ultra", "4800X"));
                }
                if (request.getPath().equals("/query/apps")) {
                    return new MockResponse().setBody("<apps><app id=\"12\" type=\"appl\" version=\"1\">Netflix</app></apps>");
                }
                // Any other path, such as device-info or a keypress, gets a device-info body with
                // the model name.
                return new MockResponse().setBody("<device-info><model-name>Roku Ultra</model-name></device-info>");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8060);
    }

    private static AlertDialog dialog() {
        // The most recently shown alert dialog; tests compare identities to tell whether a new one
        // appeared.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        // Clicking posts the dialog's handler, so the looper is idled before the test checks its
        // effects.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity activity) {
        // Takes the next started intent off the shadow's queue, so successive calls return
        // successive launches.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theReviewPromptAfterPairingAndAfterTenKeysFallsBackToTheRateDialog() throws Exception {
        MainActivity activity = startWithRoku();
        // Ready: the Roku gets the "Info" probe, and 2 s later the review is asked for. Play's review flow
        // fails on this host (no Play Store app), so the app's own rate dialog comes.
        StandInTv.waitFor(() -> rokuGot.contains("POST /keypress/Info") && activity.discoveryRunning);
        // Three seconds covers the 2 s delay before the review request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StandInTv.waitFor(() -> dialog() != null && title(dialog()).equals("Do you like this app?"));

        AlertDialog rate = dialog();
        press(rate, DialogInterface.BUTTON_NEGATIVE);
        // The started intent wraps the mail intent in its EXTRA_INTENT extra; the negative button
        // on the rate dialog reports a problem.
        Intent mail = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - Report Problem"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Roku Ultra (4800X)"));

        // Counted presses from the tenth on ask again (once per resume).
        activity.onPause();
        activity.onResume();
        // Back is a counted key; nine presses leave the still-latest dialog as the earlier rate
        // dialog.
        while (activity.keyPressCount < 9) {
            click(activity, R.id.roku_remote_back);
        }
        assertTrue(dialog() == rate);
        // The tenth counted press brings up a new dialog.
        click(activity, R.id.roku_remote_back);
        StandInTv.waitFor(() -> dialog() != rate);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=de.zallarex.roku.tv.remote.control", started(activity).getDataString());
        // Rating clears the remind-later flag, whose default here is true, so a false value proves
        // it was written.
        assertFalse(prefs().getBoolean("ratingRemindLater", true));

        // Once rated, the dialog stays away.
        AlertDialog last = dialog();
        activity.onPause();
        activity.onResume();
        click(activity, R.id.roku_remote_back);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Even after a fresh resume and another press, no newer dialog exists.
        assertTrue(dialog() == last);
    }

    @Test
    public void castAndMirrorOpenTheRokuCompanionAppOrItsStorePage() throws Exception {
        MainActivity activity = startWithRoku();
        click(activity, R.id.roku_remote_cast);
        // The cast companion app is not installed, so its Play Store page is opened with a
        // referrer parameter.
        Intent store = started(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=de.zallarex.video.tv.cast.browser.roku.pro&referrer=utm_source%3D2k-rem-f-vtc-r-p",
                store.getDataString());

        // Once the mirroring app is installed with a launcher activity, Mirror launches it
        // directly instead of the store.
        install("de.zallarex.screen.mirroring.app.roku");
        click(activity, R.id.roku_remote_mirror);
        assertEquals("de.zallarex.screen.mirroring.app.roku", started(activity).getComponent().getPackageName());
    }

    @Test
    public void aProKeyOfAFreeUserOffersTheUpgradeAndTheUnlockReThemesTheRemote() throws Exception {
        MainActivity activity = startWithRoku();
        ImageView channelUp = activity.findViewById(R.id.roku_remote_channel_up);
        // A free user's Pro keys carry a colour filter, and this key starts out with one.
        assertNotNull(channelUp.getColorFilter());

        click(activity, R.id.roku_remote_backward);
        assertEquals("Upgrade to Pro to unlock this feature.", latestSnackbar(activity));
        // The gated key sends nothing to the Roku.
        assertFalse(rokuGot.contains("POST /keypress/Rev"));
        View root = activity.getWindow().getDecorView();
        List<View> actions = new ArrayList<>();
        // The decor view may hold several snackbar action views; collect lists them depth-first
        // and the last one is clicked.
        collect(root, R.id.snackbar_action, actions);
        actions.get(actions.size() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no test purchase set, the purchase flow ends as canceled.
        assertEquals("Purchase canceled.", latestSnackbar(activity));

        // The restore button then finds this purchase of the product sku, which turns isPro on and
        // drops the filter from the Pro keys.
        BillingClient.setTestPurchase(ShopAndPurchaseTest.purchase(ShopAndPurchaseTest.sku(), 0, true));
        click(activity, R.id.purchase_restore);
        assertTrue(MainActivity.isPro);
        assertNull(channelUp.getColorFilter());
        click(activity, R.id.roku_remote_backward);
        // Now unlocked, the same key reaches the Roku as the Rev keypress.
        StandInTv.waitFor(() -> rokuGot.contains("POST /keypress/Rev"));
    }

    private static void collect(View view, int id, List<View> found) {
        // Pre-order depth-first: the view itself is checked before its children, so the root can
        // match too.
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    @Test
    public void unsupportedDevicesGetTheirFamilysDialog() throws Exception {
        // A UPnP MediaRenderer is a known family the app does not control, so tapping it opens the
        // media-player dialog instead of connecting.
        MainActivity activity = tapTheOnlyDevice("urn:schemas-upnp-org:device:MediaRenderer:1", "/player.xml",
                StandInTv.description("Kitchen player", "Acme", "Acme Player", "P1"));
        ListView list = activity.findViewById(R.id.deviceList);
        assertEquals("Media player", title(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the store page of the DLNA cast app.
        assertTrue(started(activity).getDataString().startsWith("market://details?id=de.zallarex.video.tv.cast.browser.dlna.pro"));
        assertNull(MainActivity.connectedDevice);

        // A Chromecast is announced over mDNS (a multicast group, which no test uses): it is put into
        // the list as discovery would.
        ServiceDescription cast = new ServiceDescription("_googlecast._tcp.local.", "cast-1", "127.0.0.2");
        cast.setServiceID("Chromecast");
        cast.setFriendlyName("Living room");
        ConnectableDevice chromecast = new ConnectableDevice();
        chromecast.setIpAddress("127.0.0.2");
        chromecast.setFriendlyName("Living room");
        chromecast.addService(new DeviceService(cast, new ServiceConfig(cast)));
        @SuppressWarnings("unchecked")
        ArrayAdapter<ConnectableDevice> devices = (ArrayAdapter<ConnectableDevice>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Clearing first makes the Chromecast the first entry, which tapFirstDevice taps.
        devices.clear();
        devices.add(chromecast);
        StandInTv.tapFirstDevice(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cast device", title(dialog()));
        // Installed before pressing, so the neutral button finds a launchable Chromecast app and
        // starts it.
        install("com.google.android.apps.chromecast.app");
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("com.google.android.apps.chromecast.app", started(activity).getComponent().getPackageName());
    }

    @Test
    public void aDeviceOfNoKnownFamilyIsNamedInTheNotSupportedDialog() throws Exception {
        // A DIAL service that matches no known family leads to the generic dialog.
        tapTheOnlyDevice("urn:dial-multiscreen-org:service:dial:1", "/dial.xml",
                StandInTv.description("Bravia", "Sony", "KD-55", "X85"));
        assertEquals("TV not supported", title(dialog()));
        // The message joins friendly name, model name and model number, e.g. "Bravia (KD-55 -
        // X85)".
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Bravia (KD-55 - X85)"));
    }

    @Test
    public void theQrButtonAsksForTheCameraThenScansAndTheScannedLinkConnectsTheRoku() throws Exception {
        startRokuServer();
        MainActivity activity = startApp().get();
        assertEquals(View.VISIBLE, activity.footerQrButton.getVisibility());

        activity.footerQrButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connect via QR code", title(dialog()));
        // Without the camera permission, accepting the QR explanation leads to a second dialog
        // explaining camera access.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Camera access", title(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Accepting it requests the permission with request code 9002, the same code
        // onRequestPermissionsResult is given in the next test.
        assertEquals(9002, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted, one positive press on the QR dialog goes straight to the
        // scanner activity for a result.
        activity.footerQrButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());

        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("https://tvee.app/download9?rokuIP=127.0.0.1&key=abc123&n=Den&m=Roku%20Ultra")));
        StandInTv.waitFor(() -> MainActivity.connectedDevice != null && MainActivity.connectedDevice.isConnected());
        // The scanned address is stored under rokuIp.
        assertEquals("127.0.0.1", prefs().getString("rokuIp", ""));
        assertEquals("Den", MainActivity.connectedDevice.getFriendlyName());
        // After connecting, the app asks the Roku for its installed apps.
        StandInTv.waitFor(() -> rokuGot.contains("GET /query/apps"));
        assertTrue(latestSnackbar(activity).startsWith("Connected to"));
    }

    @Test
    public void theCameraAnswerDecides() {
        MainActivity activity = startApp().get();
        String[] camera = {Manifest.permission.CAMERA};
        // A denial shows a toast and a dialog explaining that QR connect needs the camera.
        activity.onRequestPermissionsResult(9002, camera, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertEquals("Connecting via QR Code will not work without the camera permission.", shadowOf(dialog()).getMessage().toString());

        // Granted, but the scanner needs Google Play services, which this host lacks: it is not started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(9002, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult last = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 9001 is the scanner's, the code the scan results are delivered with below;
        // the looser check also accepts no started activity at all.
        assertTrue(last == null || last.requestCode != 9001);
    }

    @Test
    public void onlyTheAcceptedQrLinksAreUsed() {
        MainActivity activity = startApp().get();
        // Rejected in turn for the http scheme, another host, another path and text that is not a
        // link.
        String[] wrong = {"http://tvee.app/download9?rokuIP=127.0.0.1&key=abc123", "https://example.com/download9?rokuIP=127.0.0.1&key=abc123",
                "https://screen-mirroring.app/other?rokuIP=127.0.0.1", "not a link"};
        for (String link : wrong) {
            AlertDialog before = dialog();
            activity.onActivityResult(9001, Activity.RESULT_OK, new Intent().setData(Uri.parse(link)));
            shadowOf(Looper.getMainLooper()).idle();
            // Each rejection must show a new dialog, not leave the previous one as the latest.
            assertNotSame(link, before, dialog());
            assertEquals(link, "Unknown QR code", title(dialog()));
        }

        // A link with host screenmirroring.app and path /download9 but no query is taken as coming
        // from an outdated receiver app.
        activity.onActivityResult(9001, Activity.RESULT_OK, new Intent().setData(Uri.parse("https://screenmirroring.app/download9")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The receiver app on your TV is out of date. Please update it.", latestSnackbar(activity));

        activity.onActivityResult(9001, Activity.RESULT_OK, new Intent().setData(Uri.parse("https://tvee.app/download9?0.0.0.0")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TV in another network", title(dialog()));

        // An accepted link whose key is not six characters long connects nothing.
        activity.onActivityResult(9001, Activity.RESULT_OK, new Intent().setData(Uri.parse("https://tvee.app/download9?rokuIP=127.0.0.1&key=abc")));
        shadowOf(Looper.getMainLooper()).idle();
        // The error snackbar may not be the latest one, so every snackbar text in the decor view
        // is searched.
        assertTrue(snackbarsContain(activity, "The QR code could not be read. Please scan it again."));
        assertNull(MainActivity.connectedDevice);
    }

    private static boolean snackbarsContain(MainActivity activity, String text) {
        // Unlike latestSnackbar, this passes if any snackbar currently in the view tree shows the
        // text.
        return ShopAndPurchaseTest.snackbars(activity.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void theIntroLeadsThroughTheUpgradeOfferOnceAndAnInstalledProAppIsOffered() {
        ActivityController<MainActivity> controller = startApp();
        MainActivity activity = controller.get();
        // On a first start the intro banner is showing.
        assertEquals(View.VISIBLE, activity.bannerLayout.getVisibility());
        click(activity, R.id.introPage1Button1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.introPage2WrapperLayout).getVisibility());
        click(activity, R.id.introPage2Button1);
        // The first button on page two starts a purchase, which ends canceled here.
        assertEquals("Purchase canceled.", latestSnackbar(activity));
        click(activity, R.id.introPage2Button2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.introPage3WrapperLayout).getVisibility());
        click(activity, R.id.introPage3Button1);
        assertEquals(View.GONE, activity.bannerLayout.getVisibility());
        // Finishing page three hides the banner and records the intro as done.
        assertTrue(prefs().getBoolean("showIntroDone", false));

        install("de.zallarex.roku.tv.remote.control.pro");
        // The installed Pro package is looked for on resume, so a pause and resume brings up its
        // dialog.
        controller.pause().resume();
        assertEquals("Pro version installed", title(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("de.zallarex.roku.tv.remote.control.pro", started(activity).getComponent().getPackageName());
        // Opening the Pro app also finishes this activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheOpenOverlaysBeforeItLeaves() {
        MainActivity activity = startApp().get();
        click(activity, R.id.introPage1Button1);
        click(activity, R.id.introPage2Button2);
        click(activity, R.id.introPage3Button1);
        // With the intro finished and no device connected, Power opens the ad layout and the
        // device list.
        click(activity, R.id.roku_remote_power);
        assertEquals(View.VISIBLE, activity.adLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.deviceList.getVisibility());

        // The first Back only closes these overlays and returns to the controls.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.adLayout.getVisibility());
        assertEquals(View.GONE, activity.deviceList.getVisibility());
        assertEquals(View.VISIBLE, activity.controlsLayout.getVisibility());
        assertFalse(activity.isFinishing());

        // With nothing left open, Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
