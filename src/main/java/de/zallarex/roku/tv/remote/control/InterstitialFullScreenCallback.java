/*
 * Handles the full-screen events of an interstitial shown by InterstitialLoadCallback, reaching
 * MainActivity through loadCallback.outer.activity. On dismissal it drops the activity's ad, hides
 * the ad layout and clears SplashActivity's adShowing flag. For users who should see ads and are
 * not premium, it also shows an upgrade snackbar. Half a second later it refocuses the remote's
 * text field. On show, and on failure to show, it dismisses the loading dialog on the UI thread. A
 * failure also sets SplashActivity.adFailed and asks the activity to show the shop.
 */
package de.zallarex.roku.tv.remote.control;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.material.snackbar.Snackbar;

public class InterstitialFullScreenCallback extends FullScreenContentCallback {

  public final InterstitialLoadCallback loadCallback;

  public InterstitialFullScreenCallback(InterstitialLoadCallback loadCallback) {
    this.loadCallback = loadCallback;
  }

  @Override
  public void onAdDismissedFullScreenContent() {
    MainActivity activity = loadCallback.outer.activity;
    // Dropping the reference after dismissal means the activity no longer holds this spent ad.
    activity.interstitialAd = null;
    activity.adLayout.setVisibility(View.GONE);

    // SplashActivity.instance is static and is set only in SplashActivity.onCreate, so it is null
    // if that screen was never created.
    SplashActivity instance = SplashActivity.instance;
    if (instance != null) {
      instance.adShowing = false;
    }
    loadCallback.outer.activity.crashlytics.log("MAINACTIVITY: Interstitial ad was dismissed");

    // Both conditions must hold: ads enabled for this context and no premium status.
    if (util.AppUtils.shouldShowAds(MainActivity.appContext) && !util.AppUtils.isPremium()) {

      loadCallback.outer.activity.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              try {
                // Snackbar to remind to upgrade
                Snackbar snackbar = Snackbar.make(loadCallback.outer.activity.contentView, loadCallback.outer.activity.getResources()
                    .getString(R.string.ad_closed_snackbar_msg), Snackbar.LENGTH_LONG);
                // Overrides LENGTH_LONG with a fixed 8 * 1000 = 8000 ms display time.
                snackbar.setDuration(8 * 1000);
                // The action button opens the upgrade dialog, passing false.
                snackbar.setAction(loadCallback.outer.activity.getResources().getString(R.string.snackbar_please_upgrade_to_unlock_btn), new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    loadCallback.outer.activity.showUpgradeDialog(false);
                  }
                });

                View snackbarView = snackbar.getView();
                // snackbar_text is the text view inside the material Snackbar layout; recoloring
                // it and allowing up to five lines keeps the longer message readable on the accent
                // background.
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                snackbarView.setBackgroundColor(loadCallback.outer.activity.getResources().getColor(R.color.colorAccentDark));
                textView.setTextColor(Color.WHITE);
                textView.setMaxLines(5);

                snackbar.show();
              } catch (WindowManager.BadTokenException ignored) {
              }
            }
          });
    }

    // The Handler is created on the thread that delivers this callback. 500 ms after dismissal,
    // the text field is cleared and focused and the keyboard is shown, but only while
    // the remote's text input (remoteInputLayout) is visible.
    final Handler handlerFocus = new Handler();
    handlerFocus.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            try {
              if (loadCallback.outer.activity.remoteInputLayout.getVisibility() == View.VISIBLE) {
                // Old text is cleared and the hint reset before focusing, so the field starts
                // empty for new input.
                loadCallback.outer.activity.textInput.getText().clear();
                loadCallback.outer.activity.textInput.setHint(loadCallback.outer.activity.getResources().getString(R.string.keyboard_hint));
                loadCallback.outer.activity.textInput.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) loadCallback.outer.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard as a soft request; the system may decline
                // it.
                inputMethodManager.showSoftInput(loadCallback.outer.activity.textInput, InputMethodManager.SHOW_IMPLICIT);
              }
            } catch (WindowManager.BadTokenException ignored) {
            }
          }
        },
        500);
  }

  @Override
  public void onAdFailedToShowFullScreenContent(AdError adError) {
    // Dismissal goes through runOnUiThread because the dialog belongs to the UI thread.
    loadCallback.outer.activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            // Hide the app progress dialog.
            if (loadCallback.outer.activity.loadingDialog != null) {
              loadCallback.outer.activity.loadingDialog.dismiss();
            }
          }
        });

    loadCallback.outer.activity.interstitialAd = null;

    // The flag is set before showShopWhenReady is called, the same order as the load-failure path
    // in InterstitialLoadCallback.
    SplashActivity.adFailed = true;
    loadCallback.outer.activity.showShopWhenReady();

    loadCallback.outer.activity.crashlytics.log("MAINACTIVITY: onAdFailedToShowFullScreenContent: " + adError.getMessage());
  }

  @Override
  public void onAdShowedFullScreenContent() {

    // Once the ad covers the screen, the spinner behind it is no longer needed.
    loadCallback.outer.activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            // Hide the app progress dialog.
            if (loadCallback.outer.activity.loadingDialog != null) {
              loadCallback.outer.activity.loadingDialog.dismiss();
            }
          }
        });

    loadCallback.outer.activity.crashlytics.log("MAINACTIVITY: Interstitial. The ad was shown");
  }
}
