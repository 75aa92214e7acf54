/*
 * Receives the interstitial load result for one InterstitialAdTask. On failure it clears the
 * activity's ad and dismisses the loading dialog on the UI thread. It then logs the error's
 * domain, code and message, sets SplashActivity.adFailed and asks the activity to show the shop.
 * On success it dismisses the dialog, stores the ad, attaches InterstitialFullScreenCallback and
 * shows the ad at once.
 */
package de.zallarex.roku.tv.remote.control;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final InterstitialAdTask outer;

    public InterstitialLoadCallback(InterstitialAdTask outer) {
        this.outer = outer;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        MainActivity activity = outer.activity;
        activity.interstitialAd = null;
        activity.runOnUiThread(new LoadFailedDismissRunnable(this));
        // For example, domain d, code 3 and message m give "domain: d, code: 3, message: m".
        String format = String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
        outer.activity.crashlytics.log("MAINACTIVITY: Interstitial. onAdFailedToLoad() with error: " + format);
        SplashActivity.adFailed = true;
        outer.activity.showShopWhenReady();
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        outer.activity.runOnUiThread(new DismissProgressRunnable(this));
        outer.activity.interstitialAd = interstitialAd;
        // The callback is attached before show, so the showed, dismissed and failed events all
        // reach it.
        interstitialAd.setFullScreenContentCallback(new InterstitialFullScreenCallback(this));
        MainActivity activity = outer.activity;
        if (activity.interstitialAd != null) {
            activity.interstitialAd.show(activity);
        }
    }
}
