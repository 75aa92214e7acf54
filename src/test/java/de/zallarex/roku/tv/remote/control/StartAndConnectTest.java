package de.zallarex.roku.tv.remote.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.widget.ListView;


import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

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

@RunWith(RobolectricTestRunner.class)
public class StartAndConnectTest {
    /**
     * One server per test class instance; only the second test starts it, and tearDown shuts it
     * down after every test.
     */
    private final MockWebServer roku = new MockWebServer();
    private StandInTv tv;

    @After
    public void tearDown() throws Exception {
        // Only the second test sets tv, so the first test leaves it null.
        if (tv != null) {
            tv.close();
        }
        StandInTv.resetApp();
        roku.shutdown();
    }

    @Test
    public void splashHandsOnToMainActivityAndTheFirstStartIsRecorded() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent the splash started is handed to MainActivity below, so MainActivity starts as
        // the splash would start it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // Checks only that something was stored, not which keys.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll().size() > 0);
    }

    @Test
    public void aRokuFoundByDiscoveryIsListedAndConnectsWhenTapped() throws Exception {
        // "/roku.xml" gets the device description and "/query/apps" a one-app list; every other
        // path, keypresses included, gets the device-info body with a 200 status.
        roku.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/roku.xml")) {
                    return new MockResponse().setBody(StandInTv.description("Den", "Roku", "Roku Ultra", "4800X"));
                }
                if (request.getPath().equals("/query/apps")) {
                    return new MockResponse().setBody("<apps><app id=\"12\" type=\"appl\" version=\"1\">Netflix</app></apps>");
                }
                return new MockResponse().setBody("<device-info><model-name>Roku Ultra</model-name></device-info>");
            }
        });
        roku.start(InetAddress.getByName("127.0.0.1"), 8060);
        // With auto-connect (on by default) the app connects on resume the first device discovery has found by
        // then, and a tap on the connected device disconnects it; a user who turned auto-connect off connects by tapping.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("autoconnectEnabled", false).commit();
        // the app sends its commands only on a device with an app store
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        tv = new StandInTv(roku, "roku:ecp", "/roku.xml");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.deviceList);
        StandInTv.tapFirstDevice(list);
        // connectedDevice is static on MainActivity; the wait ends only once it is set and reports
        // connected.
        StandInTv.waitFor(() -> MainActivity.connectedDevice != null && MainActivity.connectedDevice.isConnected());

        assertEquals("127.0.0.1", MainActivity.connectedDevice.getIpAddress());
        activity.findViewById(R.id.roku_remote_up).performClick();
        RecordedRequest request;
        // Skips other requests until the keypress arrives; a 5 second wait with no request returns
        // null, ends the loop, and the test then fails on the null request.
        do {
            request = roku.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().equals("/keypress/Up")); // after the app's own Info probe
        assertEquals("POST /keypress/Up", request.getMethod() + " " + request.getPath());
    }
}
