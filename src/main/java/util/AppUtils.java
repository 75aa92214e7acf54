package util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

/**
 * The app's environment: the stores on the device, the premium purchase, TV mode and the licence.
 * The callers set context before they ask.
 */
public class AppUtils {
    public static Context context;
    /** Answers whether a store app is on the device (the Play Store or the Amazon Appstore). */
    public static final AppUtils store = new AppUtils();

    public boolean isAvailable() {
        return isInstalled(context, "com.android.vending") || isInstalled(context, "com.amazon.venezia");
    }

    public static boolean isPlayStoreAvailable(Context ctx) {
        return isInstalled(ctx, "com.android.vending");
    }

    /** The app was installed by the Amazon Appstore. */
    public static boolean isAmazonBuild() {
        return context != null && "com.amazon.venezia".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    /** The shop can be offered: its purchase goes through the Play Store. */
    public static boolean isReady(Context ctx) {
        return isPlayStoreAvailable(ctx);
    }

    /** The shop is held back in Amazon builds, which do not buy through the Play Store. */
    public static boolean isPaused() {
        return isAmazonBuild();
    }

    /** Ads are shown unless the premium upgrade was bought. */
    public static boolean shouldShowAds(Context ctx) {
        return !PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("iapPurchasedPremium", false);
    }

    public static boolean isPremium() {
        return context != null && !shouldShowAds(context);
    }

    /** The app has no consent setting, so the ad request is left as it is. */
    public static boolean useNonPersonalizedAds() {
        return false;
    }

    public static boolean isTvDevice(Context ctx) {
        UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                || ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /** Stands in for a licence server, which always refuses. */
    public static boolean isLicensed() {
        return false;
    }

    private static boolean isInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
