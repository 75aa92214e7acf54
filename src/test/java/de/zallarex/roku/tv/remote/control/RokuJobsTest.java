package de.zallarex.roku.tv.remote.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.Glide;
import com.android.billingclient.api.Purchase;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 9, Roku: each job from the app's start against a stand-in Roku (ECP on 127.0.0.1:8060). */
@RunWith(RobolectricTestRunner.class)
public class RokuJobsTest {
    /**
     * Bound to the fixed ECP port 8060 in setup, answered only by the dispatcher installed there,
     * and shut down after each test.
     */
    private final MockWebServer roku = new MockWebServer();
    /** The ECP commands the stand-in received (POSTs), as "path". */
    private final BlockingQueue<String> sent = new LinkedBlockingQueue<>();
    /** The stand-in answers every command but the store launch with this code. */
    private volatile int answer = 200;
    /**
     * Paths of the /query/icon/ requests the server saw; a concurrent set because the dispatcher
     * adds from its own thread while the test polls contains.
     */
    private final Set<String> icons = ConcurrentHashMap.newKeySet();
    /** A Roku TV, or a player when false. */
    private volatile boolean isTv = true;
    /**
     * Built in setup and closed in tearDown, together with the server.
     */
    private StandInTv tv;
    /**
     * Set by setup; each test reads its views and clicks them.
     */
    private MainActivity activity;

    @Before
    public void startTheAppWithARokuOnThisMachine() throws Exception {
        StandInTv.snackbarsWithoutAnimation();
        roku.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Only POSTs count as commands; any other method falls through to the answers
                // below and never reaches the queue.
                if (request.getMethod().equals("POST")) {
                    sent.add(path);
                    // The launch of app 11 always gets 200 whatever answer holds, so with answer
                    // at 404 the launch of 58621 fails while the follow-up
                    // /launch/11?ContentID=58621 still succeeds.
                    return new MockResponse().setResponseCode(path.startsWith("/launch/11") ? 200 : answer);
                }
                if (path.equals("/roku.xml")) {
                    return new MockResponse().setBody(StandInTv.description("Den", "Roku", "Roku Ultra", "4800X"));
                }
                // Icon fetches are recorded but do not return here: they fall through and get the
                // device-info body, which is enough because the tests only check that the request
                // arrived.
                if (path.startsWith("/query/icon/")) {
                    icons.add(path);
                }
                if (path.equals("/query/apps")) {
                    return new MockResponse().setBody("<apps><app id=\"12\" type=\"appl\" version=\"1\">Netflix</app>"
                            + "<app id=\"2285\" type=\"appl\" version=\"1\">Hulu</app></apps>");
                }
                // Every remaining path gets is-tv from isTv, so setting isTv to false and
                // reconnecting makes the device report itself as a player.
                return new MockResponse().setBody("<device-info><is-tv>" + isTv + "</is-tv></device-info>");
            }
        });
        // Loopback and port 8060 match the rokuIp saved below; if the port is still held, start
        // throws and setup fails.
        roku.start(InetAddress.getByName("127.0.0.1"), 8060);
        // The store package is registered with Robolectric's package manager before the activity
        // starts, as the Samsung test's start does too.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        // the address the app saved when it last connected
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("rokuIp", "127.0.0.1").commit();
        // Given the server, the search target roku:ecp and the description path /roku.xml.
        tv = new StandInTv(roku, "roku:ecp", "/roku.xml");
        activity = ShopAndPurchaseTest.start(false);
        // Waits for both the static connectedDevice and the activity's isMirroring flag before
        // settle drains the queue.
        StandInTv.waitFor(() -> MainActivity.connectedDevice != null && MainActivity.connectedDevice.isConnected()
                && activity.isMirroring);
        settle();
    }

    @After
    public void tearDown() throws Exception {
        // Resets the app first, then closes discovery and the server so port 8060 is free for the
        // next test's setup; Glide is torn down last.
        StandInTv.resetApp();
        tv.close();
        roku.shutdown();
        // Glide and its caches live on in this JVM; each test loads its icons afresh
        Glide.tearDown();
    }

    /** Lets the connect's own requests (info probe, app list) pass, then forgets them. */
    private void settle() throws InterruptedException {
        // Each next() waits for a command; the loop ends at the first wait that passes with no
        // command, so every POST queued by the connect is consumed.
        while (next() != null) {
            // a request of the connect
        }
    }

    /** The command the Roku receives next within three seconds, or null; the main looper runs meanwhile. */
    private String next() throws InterruptedException {
        return StandInTv.next(sent);
    }

    /** Clicks the view and returns the command the Roku received next, or null. */
    private String press(int id) throws InterruptedException {
        // performClick runs the click listener on the test thread; the resulting command arrives
        // on the server's thread and next picks it up from the queue.
        activity.findViewById(id).performClick();
        return next();
    }

    private String snackbar() throws InterruptedException {
        // Waits until a snackbar text view exists, then reads its current text; a snackbar shown
        // earlier in the test also satisfies the wait.
        StandInTv.waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    /** The user buys Pro through the upgrade prompt's button; the billing stand-in holds the test's purchase. */
    private void buyPro() throws Exception {
        // Hands BillingClient the purchase that the upgrade flow will return, so the flow
        // completes inside the test.
        BillingClient.setTestPurchase(new Purchase("{\"productId\":\"premium_upgrade\",\"purchaseToken\":\"t1\","
                + "\"purchaseState\":0,\"acknowledged\":false}", "sig"));
        // Play is a Pro key, so for a free user it shows the upgrade prompt instead of sending;
        // the prompt's action button starts the purchase.
        activity.findViewById(R.id.roku_remote_play).performClick();
        StandInTv.waitFor(() -> activity.findViewById(R.id.snackbar_action) != null);
        activity.findViewById(R.id.snackbar_action).performClick();
        StandInTv.waitFor(() -> activity.isPro);
        // Drains whatever the app sends after becoming Pro, so the test's next press starts from
        // an empty queue.
        settle();
    }

    @Test
    public void freeKeysSendTheirKeypress() throws Exception {
        // views and keys are parallel arrays: views[i] must send /keypress/ plus keys[i], e.g. the
        // OK view sends Select, the star view sends Info and the on/off footer sends Power.
        int[] views = {R.id.roku_remote_up, R.id.roku_remote_down, R.id.roku_remote_left, R.id.roku_remote_right,
                R.id.roku_remote_ok, R.id.roku_remote_back, R.id.roku_remote_home, R.id.roku_remote_return,
                R.id.roku_remote_star, R.id.footer_onoff_button, R.id.roku_remote_color_red,
                R.id.roku_remote_color_green, R.id.roku_remote_color_yellow, R.id.roku_remote_color_blue};
        String[] keys = {"Up", "Down", "Left", "Right", "Select", "Back", "Home", "InstantReplay", "Info", "Power",
                "Prog_Red", "Prog_Green", "Prog_Yellow", "Prog_Blue"};
        for (int i = 0; i < views.length; i++) {
            assertEquals("/keypress/" + keys[i], press(views[i]));
        }
        // six of these presses counted; at ten the app is locked to the family it serves
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("lockedTvType", ""));
        // Four more Back presses bring the counted six to ten, so the preference read next must
        // now hold Roku.
        for (int i = 0; i < 4; i++) {
            press(R.id.roku_remote_back);
        }
        assertEquals("Roku", PreferenceManager.getDefaultSharedPreferences(activity).getString("lockedTvType", ""));
    }

    @Test
    public void proKeysShowOnlyTheUpgradePromptToAFreeUser() throws Exception {
        // Each of these twelve views is Pro-only, so nothing reaches the queue and press returns
        // null after its wait; the upgrade prompt is the snackbar left at the end.
        int[] views = {R.id.roku_remote_raise_volume, R.id.roku_remote_lower_volume, R.id.roku_remote_mute,
                R.id.roku_remote_channel_up, R.id.roku_remote_channel_down, R.id.roku_remote_play,
                R.id.roku_remote_backward, R.id.roku_remote_forward, R.id.roku_remote_color_buttons,
                R.id.roku_remote_keyboard, R.id.roku_remote_search, R.id.roku_remote_app_shortcut1};
        for (int view : views) {
            // Each press waits out the full empty wait of next, so this loop is slow by design.
            assertNull(press(view));
        }
        assertEquals(activity.getString(R.string.snackbar_please_upgrade_to_unlock), snackbar());
        assertFalse(activity.isPro);
    }

    @Test
    public void theGreyKeysAreTheProKeysUntilTheShopsPurchaseWhichHidesTheUpgradeKeyAndAPlayerKeepsSearch() throws Exception {
        // a free user: the Pro keys (each gives the prompt above), the upgrade key and home are grey
        assertEquals(new TreeSet<>(Arrays.asList("roku_remote_app_shortcut1", "roku_remote_app_shortcut2",
                "roku_remote_app_shortcut3", "roku_remote_backward", "roku_remote_channel_down", "roku_remote_channel_up",
                "roku_remote_color_buttons", "roku_remote_home", "roku_remote_keyboard", "roku_remote_lower_volume",
                "roku_remote_mute", "roku_remote_raise_volume", "roku_remote_search", "roku_remote_upgrade")),
                StandInTv.greyKeys(activity));
        // the TV turns out a player: tapped off and on again in the device list, it keeps search but no TV keys
        isTv = false;
        // Tapping the first listed device twice turns it off and on again, so the reconnect reads
        // the new device-info with is-tv false.
        ListView list = activity.findViewById(R.id.deviceList);
        StandInTv.tapFirstDevice(list);
        StandInTv.tapFirstDevice(list);
        // extraKeysVisible turning false marks that the player layout is applied after the
        // reconnect.
        StandInTv.waitFor(() -> MainActivity.connectedDevice != null && MainActivity.connectedDevice.isConnected()
                && !MainActivity.extraKeysVisible);
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.roku_remote_channel_up).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.roku_remote_search).getVisibility());

        // Unlike buyPro, this purchase goes through the shop screen: the upgrade key opens
        // adLayout, and its purchase button completes the purchase held here.
        BillingClient.setTestPurchase(ShopAndPurchaseTest.purchase(ShopAndPurchaseTest.sku(), 0, false));
        activity.findViewById(R.id.roku_remote_upgrade).performClick();
        StandInTv.waitFor(() -> activity.adLayout.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.purchase_button).performClick();
        StandInTv.waitFor(() -> activity.isPro && activity.findViewById(R.id.roku_remote_upgrade).getVisibility() == View.GONE);
        // After the purchase no key is grey, and the upgrade key itself is gone.
        assertEquals(Collections.emptySet(), StandInTv.greyKeys(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.roku_remote_cast).getVisibility());
        activity.findViewById(R.id.roku_remote_cast).performClick();
        // The cast key opens a store page for another package with a referrer, which is checked as
        // the data of the next started activity.
        assertEquals("market://details?id=de.zallarex.video.tv.cast.browser.roku.pro&referrer=utm_source%3D2k-rem-p-vtc-r-p",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void afterBuyingProTheMediaVolumeAndChannelKeysSend() throws Exception {
        buyPro();
        int[] views = {R.id.roku_remote_raise_volume, R.id.roku_remote_lower_volume, R.id.roku_remote_mute,
                R.id.roku_remote_channel_up, R.id.roku_remote_channel_down, R.id.roku_remote_play,
                R.id.roku_remote_backward, R.id.roku_remote_forward};
        String[] keys = {"VolumeUp", "VolumeDown", "VolumeMute", "ChannelUp", "ChannelDown", "Play", "Rev", "Fwd"};
        for (int i = 0; i < views.length; i++) {
            assertEquals("/keypress/" + keys[i], press(views[i]));
        }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("iapPurchasedPremium", false));
    }

    @Test
    public void theKeyboardTypesLettersSpacesAndBackspace() throws Exception {
        buyPro();
        // The keyboard key sends nothing itself; it only shows the remoteInput panel.
        assertNull(press(R.id.roku_remote_keyboard));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remoteInput).getVisibility());
        EditText input = activity.findViewById(R.id.remoteInputEditText);
        // Each edit of the field becomes one keypress: an appended letter becomes Lit_ plus the
        // letter, a space becomes Lit_%20, and deleting the character at index 1 becomes
        // Backspace.
        input.append("a");
        assertEquals("/keypress/Lit_a", next());
        input.append(" ");
        assertEquals("/keypress/Lit_%20", next());
        input.getText().delete(1, 2);
        assertEquals("/keypress/Backspace", next());
    }

    @Test
    public void aSearchReturnedBySearchActivityBrowsesOnTheRoku() throws Exception {
        buyPro();
        assertNull(press(R.id.roku_remote_search));
        // the system search hands the query to the app's searchable activity, whose result comes back
        activity.startActivityForResult(new Intent(Intent.ACTION_SEARCH).putExtra("query", "news"), 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The search must be started with request code 3.
        assertEquals(3, started.requestCode);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(started.intent)).setup().get();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // The query news comes back to the device as a browse search with keyword=news.
        assertEquals("/search/browse?keyword=news", next());
    }

    @Test
    public void theAppGridListsTheRokuAppsAndLaunchesThem() throws Exception {
        // The sign key opens the app grid and sends no command.
        assertNull(press(R.id.roku_remote_sign));
        GridView grid = activity.findViewById(R.id.channellistGridview);
        // Five tiles: the device's two listed apps sit at positions 3 and 4, and the earlier
        // positions hold entries the app adds itself, position 1 launching 58621.
        StandInTv.waitFor(() -> grid.getAdapter().getCount() == 5);
        // each app's tile shows the icon the Roku serves for it
        grid.getAdapter().getView(4, null, grid);
        StandInTv.waitFor(() -> icons.contains("/query/icon/2285"));
        // Tile 3 (app 12) is Pro-only for a free user, so nothing is sent; tile 1 is free and
        // launches 58621.
        grid.performItemClick(null, 3, 3);
        assertNull(next());
        grid.performItemClick(null, 1, 1);
        assertEquals("/launch/58621", next());
        buyPro();
        // After buyPro the same tile launches app 12.
        grid.performItemClick(null, 3, 3);
        assertEquals("/launch/12", next());
    }

    @Test
    public void theShortcutsLaunchTheirApps() throws Exception {
        buyPro();
        // Each shortcut is wired to one fixed app id: 837, 13 and 12.
        assertEquals("/launch/837", press(R.id.roku_remote_app_shortcut1));
        assertEquals("/launch/13", press(R.id.roku_remote_app_shortcut2));
        assertEquals("/launch/12", press(R.id.roku_remote_app_shortcut3));
    }

    @Test
    public void refusedCommandsShowTheAccessDialogsAndAMissingTvCastChannelIsOffered() throws Exception {
        // The dispatcher reads answer on each POST, so changing it here changes the next response:
        // 401 and then 403 each bring up their own access dialog, told apart by title.
        answer = 401;
        assertEquals("/keypress/Up", press(R.id.roku_remote_up));
        StandInTv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Disabled network access", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer = 403;
        assertEquals("/keypress/Up", press(R.id.roku_remote_up));
        StandInTv.waitFor(() -> "Limited network access".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        answer = 404;
        // With 404 the launch of 58621 fails, the app launches app 11 with ContentID=58621 (always
        // answered 200) and shows the install snackbar.
        press(R.id.roku_remote_sign);
        ((GridView) activity.findViewById(R.id.channellistGridview)).performItemClick(null, 1, 1);
        assertEquals("/launch/58621", next());
        assertEquals("/launch/11?ContentID=58621", next());
        assertEquals(activity.getString(R.string.channel_please_install_msg), snackbar());
    }
}
