/*
 * Runs one interstitial cycle for MainActivity by putting a spinner in its loadingDialog field,
 * scheduling a timeout and then requesting the ad. The timeout runnables, InterstitialLoadCallback
 * and InterstitialFullScreenCallback each dismiss that same dialog, so it closes on whichever
 * event happens.
 */
package de.zallarex.roku.tv.remote.control;

import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/** Shows a loading dialog and loads an interstitial ad. */
public class InterstitialAdTask implements Runnable {
    public final MainActivity activity;

    public InterstitialAdTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The dialog is built on the static application-level context; if its window cannot be
            // attached, the BadTokenException is only logged, and the field still holds the
            // unshown dialog.
            activity.loadingDialog = new ProgressDialog(MainActivity.appContext);
            activity.loadingDialog.setIndeterminate(true);
            activity.loadingDialog.setMessage(activity.getResources().getString(R.string.ad_loading_popup_msg));
            // The dialog cannot be cancelled, so it stays up until code
            // dismisses it.
            activity.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.loadingDialog.setCancelable(false);
            activity.loadingDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
        }
        // new Handler() binds to the calling thread's looper, so run needs a thread with one;
        // 15000 ms (15 s) later DialogTimeoutRunnable hops to the UI thread to dismiss the dialog.
        new Handler().postDelayed(new DialogTimeoutRunnable(this), 15000);
        // The ad is requested even when the dialog failed to show.
        InterstitialAd.load(MainActivity.appContext, MainActivity.admobInterstitialId, activity.adRequest, new InterstitialLoadCallback(this));
    }
}
