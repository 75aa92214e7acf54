package de.zallarex.roku.tv.remote.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.app.SearchManager;
import android.app.UiModeManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;


import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The splash routes, the About and Search screens, the application class's app-open ads and the interstitial. */
@RunWith(RobolectricTestRunner.class)
public class ScreensAndAdsTest {
    /**
     * Application object Robolectric creates for the test, cast to AppOpenManager wherever its ad
     * holder or lifecycle registration is needed.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the test that sends the remote to the background and back, so tearDown can stop
     * and destroy it; null in the other tests.
     */
    private ActivityController<MainActivity> main;
    /**
     * Only the interstitial test starts this server, but tearDown shuts it down in every test.
     */
    private final MockWebServer roku = new MockWebServer();
    private StandInTv tv;

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            // ProcessLifecycleOwner is one per JVM: the app goes to the background, so the next test starts from there.
            main.pause().stop().destroy();
            // ProcessLifecycleOwner reports the move to the background after a short delay, so a
            // second of looper time lets that event land before the next test.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The lifecycle owner outlives this application, so leaving it registered would let later
        // tests' foreground and background events reach this one.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver((AppOpenManager) app);
        if (tv != null) {
            tv.close();
        }
        roku.shutdown();
        StandInTv.resetApp();
        // currentUiMode is static and the foreground test reads a sequence from it, so each test
        // starts it from -1.
        SplashActivity.currentUiMode = -1;
    }

    @Test
    public void inTvModeTheSplashStartsTvActivityAndNotTheRemote() {
        // Setting television mode before the splash is built sends it down the TV route.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TvActivity.class.getName(), next.getComponent().getClassName());
        // The flag check and the following null show that exactly one activity was started, with
        // no animation, and no showAd preference is written on this route.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("showAd"));
    }

    @Test
    public void aGoogleTvIsToldItIsUnsupportedAndOkOrCancelSendTheAppBack() {
        // With this system feature declared, the splash shows one dialog instead of starting any
        // screen.
        shadowOf(app.getPackageManager()).setSystemFeature("com.google.android.tv", true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.tv_unsupported_title), shadowOf(dialog).getTitle().toString());
        // The positive button moves the task to the back; the splash neither finishes nor starts
        // another screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(splash).isTaskMovedToBack());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndAddressAndItsSwitchWritesTheDiagnosticsPref() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();

        assertEquals("Version: 1.0.1", ((TextView) about.findViewById(R.id.textView_about_version)).getText().toString());
        assertEquals(app.getString(R.string.adress) + app.getString(R.string.feedback_mail_address),
                ((TextView) about.findViewById(R.id.textView_adress)).getText().toString());
        Switch diagnostics = about.findViewById(R.id.switch_diagnostics);
        // No diagnostics preference is stored yet, so the switch starts checked; the preference is
        // read with default true, so reading false proves the click wrote it.
        assertTrue(diagnostics.isChecked());
        diagnostics.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("diagnosticsEnabled", true));

        // Home in the action bar starts MainActivity with CLEAR_TOP rather than only finishing the
        // About screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(about).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void theSearchBarHandsTheQueryBackToTheRemoteAsSearchquery() {
        MainActivity remote = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The remote is given request code 0 here, yet the recorded request carries 3, so the
        // remote sends the search out under its own request code.
        remote.startActivityForResult(new Intent(Intent.ACTION_SEARCH).setClass(remote, SearchActivity.class)
                .putExtra(SearchManager.QUERY, "news"), 0);
        ShadowActivity.IntentForResult started = shadowOf(remote).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);

        // Built from the recorded intent, so the query extra arrives as the remote sent it; the
        // screen finishes at once and returns the query under Searchquery.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        assertTrue(search.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("news", shadowOf(search).getResultIntent().getStringExtra("Searchquery"));
    }

    @Test
    public void backOnTheSearchBarHidesTheStatusTextAndClosesItAndAnotherIntentLeavesNoResult() {
        // Built only so that the static MainActivity.statusText exists for the search screen to
        // hide.
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.statusText.setVisibility(View.VISIBLE);
        // This intent has no ACTION_SEARCH, so back must finish the screen without setting any
        // result.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();

        search.onBackPressed();

        assertEquals(View.GONE, MainActivity.statusText.getVisibility());
        assertTrue(search.isFinishing());
        assertNull(shadowOf(search).getResultIntent());
    }

    @Test
    public void theApplicationOpensTheShopOnEachReturnToTheForegroundWhileNoAppOpenAdFills() throws Exception {
        // Installed before anything starts, so the app finds the store package present.
        installPlayStore();
        // Without the manifest providers the process lifecycle is not started, so no foreground or
        // background event would reach the application.
        startManifestProviders();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The remote is built from the intent the splash started, as the app would be launched on
        // a device.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup();
        splash.pause().stop();
        // Stopping the splash after the remote is up, then two seconds of looper time, lets the
        // process lifecycle settle and the shop layout appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, main.get().adLayout.getVisibility());

        // currentUiMode is recorded after each return; the assertion expects it to step through 1,
        // 2 and 0 across the three returns.
        int[] counter = new int[3];
        for (int i = 0; i < 3; i++) {
            // purchase_done hides the shop layout, so its reappearance can only come from the next
            // return to the foreground.
            main.get().findViewById(R.id.purchase_done).performClick();
            assertEquals(View.GONE, main.get().adLayout.getVisibility());
            // Pausing and stopping the only started activity sends the process to the background;
            // restarting brings it back, and with no app-open ad filling, the shop layout shows
            // again.
            main.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            main.restart().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.VISIBLE, main.get().adLayout.getVisibility());
            counter[i] = SplashActivity.currentUiMode;
        }
        assertArrayEquals(new int[] {1, 2, 0}, counter);
    }

    @Test
    public void anAppOpenAdLoadWithNoActivityYetIsTriedAgainOnceOneHasStarted() {
        AppOpenManager manager = (AppOpenManager) app;
        // This first load runs before any activity exists in this test; the second load, after one
        // has started, is the one that reaches the ad network.
        manager.adHolder.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup();
        manager.adHolder.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        // the ad network was asked, and the stand-in had no ad
        assertTrue(SplashActivity.adFailed);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void onAnHdpiScreenTheRemoteKeysGetTheirMarginsInDp() {
        MainActivity remote = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup.MarginLayoutParams up = (ViewGroup.MarginLayoutParams) remote.findViewById(R.id.roku_remote_up).getLayoutParams();
        // At hdpi one dp is 1.5 pixels, so 150 pixels means the code converts a 100 dp margin
        // rather than setting raw pixels.
        assertEquals(150, up.topMargin);
    }

    @Test
    public void theChannelListOfAFreeUserLoadsAnInterstitialAndFallsBackWhenNoneFills() throws Exception {
        // Answers the device description for /roku.xml, an empty app list for /query/apps and a
        // bare device-info for every other path.
        roku.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/roku.xml")) {
                    return new MockResponse().setBody(StandInTv.description("Den", "Roku", "Roku Ultra", "4800X"));
                }
                return new MockResponse().setBody(request.getPath().equals("/query/apps") ? "<apps></apps>" : "<device-info/>");
            }
        });
        roku.start(InetAddress.getByName("127.0.0.1"), 8060);
        tv = new StandInTv(roku, "roku:ecp", "/roku.xml");
        installPlayStore();
        // Storing the address lets the remote connect at start without a tap in the device list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rokuIp", "127.0.0.1").commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity remote = Robolectric.buildActivity(MainActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup().get();
        // The connection is made off the main looper, so the test polls until it is up.
        StandInTv.waitFor(() -> MainActivity.connectedDevice != null && MainActivity.connectedDevice.isConnected());
        // Hides the shop layout first so that the channel-list tap takes the interstitial path.
        remote.findViewById(R.id.purchase_done).performClick();

        remote.findViewById(R.id.roku_remote_sign).performClick();

        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(app.getString(R.string.ad_loading_popup_msg), shadowOf(loading).getMessage().toString());
        // Idling lets the failed load finish: the loading dialog closes, no ad is kept, the
        // failure flag is set, and the main layout shows with its placeholder title.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertNull(remote.interstitialAd);
        assertTrue(SplashActivity.adFailed);
        assertEquals("Loading...", remote.titleText.getText().toString());
        assertEquals(View.VISIBLE, remote.mainLayout.getVisibility());
    }

    /**
     * Android creates the manifest's content providers as the app starts (ProcessLifecycleOwner's among them); Robolectric
     * leaves it to the test. ProcessLifecycleOwner is one per JVM here, and the applications of earlier tests still observe
     * it: on a device there is one application per process, so they are dropped.
     */
    @SuppressWarnings("unchecked")
    private void startManifestProviders() throws Exception {
        // The registry keeps its observers in a private map with no public way to list them, so
        // reflection reads the map.
        Field field = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        field.setAccessible(true);
        SafeIterableMap<LifecycleObserver, ?> observers = (SafeIterableMap<LifecycleObserver, ?>) field.get(ProcessLifecycleOwner.get().getLifecycle());
        List<LifecycleObserver> earlier = new ArrayList<>();
        // Keys are copied first so that removal happens outside the iteration over the same map.
        observers.forEach(entry -> earlier.add(entry.getKey()));
        // Every observer except the current application is removed.
        earlier.stream().filter(observer -> observer != app).forEach(observers::remove);
        // Class.forName needs the fully qualified provider name, which the package manager reports
        // for each provider in the manifest.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /**
     * Registers a bare package under the platform store's name so that checks for its presence
     * succeed; nothing else about it is set.
     */
    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
    }
}
