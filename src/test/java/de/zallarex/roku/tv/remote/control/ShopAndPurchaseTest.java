/*
 * Robolectric tests that drive MainActivity's shop overlay, purchase button, restore button and
 * onPurchasesUpdated, then check the snackbars, alert dialogs, the static MainActivity.isPro and
 * the "iapPurchasedPremium" preference. Each test starts the app through SplashActivity with
 * start, taps views with click (which also runs the main looper), and reads the newest snackbar by
 * walking the decor view tree. BillingClient.setTestPurchase chooses what the next purchase or
 * restore returns, so it must be called before the click it affects. Statics that outlive a test
 * are put back in tearDown, and snackbars are made to show without animation in setUp.
 */
package de.zallarex.roku.tv.remote.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The shop, the purchase flow, its results, restore and the Pro unlock. */
@RunWith(RobolectricTestRunner.class)
public class ShopAndPurchaseTest {

    /**
     * Without animation a snackbar replaces the one on screen at once, so latestSnackbar sees the
     * newest text rather than one still queued.
     */
    @Before
    public void setUp() {
        StandInTv.snackbarsWithoutAnimation();
    }

    /**
     * isPro, the test purchase and the splash statics live in static fields shared by every test
     * in the JVM, so they are reset after each test.
     */
    @After
    public void tearDown() {
        StandInTv.resetApp();
    }

    /** A phone with the Play Store: the launcher starts Splash, which hands on to MainActivity. */
    static MainActivity start(boolean playStore) {
        // With a package of this name installed, the package manager reports the store as present;
        // start(false) skips it, and the last test shows billing is then never set up.
        if (playStore) {
            PackageInfo store = new PackageInfo();
            store.packageName = "com.android.vending";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        }
        // MainActivity is built from the intent Splash actually started, so it receives whatever
        // Splash puts in that intent.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Runs work posted during creation, such as billing callbacks and the shop overlay, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Handlers posted by the click run here, so assertions see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the snackbars on the screen. */
    static List<String> snackbars(View view) {
        List<String> texts = new ArrayList<>();
        // A view with the snackbar text id is collected; any other group is searched child by
        // child, so texts come out in depth-first view-tree order.
        if (view.getId() == R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(snackbars(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Returns the first view of the type in depth-first pre-order, including the view itself, or
     * null when there is none.
     */
    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a leaf view skips the loop and falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String latestSnackbar(MainActivity activity) {
        List<String> texts = snackbars(activity.getWindow().getDecorView());
        // The last text in tree order is taken as the newest; null means no snackbar is shown.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    static Purchase purchase(String sku, int state, boolean acknowledged) throws Exception {
        // Example: purchase("x", 0, false) parses
        // {"productId":"x","purchaseToken":"token-1","purchaseState":0,"acknowledged":false};
        // every purchase made here shares the token "token-1".
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-1\",\"purchaseState\":" + state
                + ",\"acknowledged\":" + acknowledged + "}", "signature");
    }

    static String sku() {
        // Read from resources so the tests follow whatever SKU the app is built with.
        return RuntimeEnvironment.getApplication().getString(R.string.upgrade_sku);
    }

    static SharedPreferences prefs() {
        // The default preferences are where the assertions below find the "iapPurchasedPremium"
        // flag.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void theShopShowsTheSkuPriceAndTheUnpaidStandInCancelsThePurchase() {
        MainActivity activity = start(true);
        // A free user's start opens the shop overlay over the remote.
        assertEquals(View.VISIBLE, activity.adLayout.getVisibility());
        // The overlay is closed first so the test can reopen it from the menu.
        click(activity, R.id.purchase_done);
        assertEquals(View.GONE, activity.adLayout.getVisibility());

        // On a phone with the Play Store the menu offers the shop.
        click(activity, R.id.roku_remote_menu);
        // The popup menu is added as its own window; the most recently added window view is taken
        // as the menu.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView menu = (ListView) find(windows.get(windows.size() - 1), ListView.class);
        // With the store installed the menu has exactly one entry, the shop.
        assertEquals(1, menu.getAdapter().getCount());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.adLayout.getVisibility());
        // The overlay title carries the SKU's price text while Pro is not bought.
        assertEquals("$2.99 (one-time purchase)", activity.titleText.getText().toString());

        // No test purchase is set, so the purchase flow ends as canceled and nothing is stored.
        click(activity, R.id.purchase_button);
        assertEquals("Purchase canceled.", latestSnackbar(activity));
        assertFalse(MainActivity.isPro);
        assertFalse(prefs().getBoolean("iapPurchasedPremium", false));
    }

    @Test
    public void aBoughtPurchaseIsAcknowledgedAndUnlocksPro() throws Exception {
        // Set before start, yet the banner is still shown after start, so launching alone does not
        // turn Pro on with this unacknowledged purchase.
        BillingClient.setTestPurchase(purchase(sku(), 0, false));
        MainActivity activity = start(true);
        assertEquals(View.VISIBLE, activity.adBannerWrapper.getVisibility());

        click(activity, R.id.purchase_button);
        // A second idle runs work posted by callbacks that ran during the first one.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Thank you! Pro is unlocked.", latestSnackbar(activity));
        assertTrue(MainActivity.isPro);
        assertTrue(prefs().getBoolean("iapPurchasedPremium", false));
        assertEquals(View.GONE, activity.adBannerWrapper.getVisibility());
        assertEquals("Pro is unlocked", activity.titleText.getText().toString());
        // Play (here its stand-in) now holds the purchase as acknowledged.
        List<Purchase> owned = new ArrayList<>();
        // A newly built client sees the acknowledgement made through the app's own client, so the
        // owned purchase is held at class level.
        BillingClient.newBuilder(activity).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, list) -> owned.addAll(list));
        shadowOf(Looper.getMainLooper()).idle();
        // get(0) throws if the query returned nothing, which fails the test as well.
        assertTrue(owned.get(0).isAcknowledged());

        // The upgrade dialog now only says that Pro is bought.
        click(activity, R.id.purchase_button);
        // Once Pro is on, the purchase button shows a dialog titled "Pro version" instead of
        // starting a purchase.
        assertEquals("Pro version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void purchaseResultsArePendingOwnedForeignOrErrors() throws Exception {
        MainActivity activity = start(true);

        // A purchase with state 4 brings up the "Payment pending" dialog and leaves Pro off.
        BillingClient.setTestPurchase(purchase(sku(), 4, false));
        click(activity, R.id.purchase_button);
        assertEquals("Payment pending", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(MainActivity.isPro);

        // Another product's purchase unlocks nothing.
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase("other_product", 0, true)));
        // The product id differs from the SKU, so even an acknowledged purchase changes nothing.
        assertFalse(MainActivity.isPro);

        // An error result with a null list is shown as a snackbar that carries the response code.
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).build(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // 6 is the numeric value of BillingResponseCode.ERROR.
        assertEquals("Purchase - Billing Code 6", latestSnackbar(activity));
        assertFalse(MainActivity.isPro);

        // Play answers "already owned" for a purchase made earlier: it is restored.
        BillingClient.setTestPurchase(purchase(sku(), 0, true));
        // An acknowledged purchase of the SKU from the flow is reported as restored and unlocks
        // Pro.
        click(activity, R.id.purchase_button);
        assertEquals("Purchase restored. Pro is unlocked.", latestSnackbar(activity));
        assertTrue(MainActivity.isPro);
    }

    @Test
    public void restoreQueriesTheOwnedPurchases() throws Exception {
        MainActivity activity = start(true);

        // With no test purchase set, the owned-purchase query finds nothing.
        click(activity, R.id.purchase_restore);
        assertEquals("No purchase was found to restore.", latestSnackbar(activity));

        BillingClient.setTestPurchase(purchase(sku(), 0, false));
        // An owned but unacknowledged purchase is not unlocked on restore; the user is asked to
        // retry later.
        click(activity, R.id.purchase_restore);
        assertEquals("Your purchase is not confirmed yet. Please try again later.", latestSnackbar(activity));
        assertFalse(MainActivity.isPro);

        BillingClient.setTestPurchase(purchase(sku(), 0, true));
        // Acknowledged, the same purchase turns Pro on and stores the preference flag.
        click(activity, R.id.purchase_restore);
        assertEquals("Purchase restored. Pro is unlocked.", latestSnackbar(activity));
        assertTrue(MainActivity.isPro);
        assertTrue(prefs().getBoolean("iapPurchasedPremium", false));
    }

    @Test
    public void restoreWithoutBillingShowsThePurchaseErrorDialogWhoseSupportButtonWritesTheMail() throws Exception {
        // Without a store app billing is never set up.
        MainActivity activity = start(false);
        // FileProvider keeps the files directory of the first test that used it; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it has to be made accessible and is read with a
        // null receiver.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The log file written here is the one the support mail attaches, through the content URI
        // checked at the end.
        Files.write(new File(activity.getFilesDir(), "de.zallarex.roku.tv.remote.control.log").toPath(),
                "crash".getBytes(StandardCharsets.UTF_8));

        // Billing never connected, so restore fails with a setup message shown in the purchase
        // error dialog.
        click(activity, R.id.purchase_restore);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Purchase failed", shadowOf(dialog).getTitle().toString());
        assertEquals("The purchase could not be completed: Restore - Setup not finished yet", message(dialog));

        // The neutral button is the dialog's support action.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity is a chooser; the send intent it offers is carried in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Error Message: Restore - Setup not finished yet"));
        // The provider maps the file in the files directory to its "logs" path under the provider
        // authority.
        assertEquals("content://de.zallarex.roku.tv.remote.control.provider/logs/de.zallarex.roku.tv.remote.control.log",
                mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
