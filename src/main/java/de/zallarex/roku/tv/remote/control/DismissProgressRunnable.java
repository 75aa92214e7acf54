/*
 * Posted to the UI thread by InterstitialLoadCallback.onAdLoaded; dismisses the activity's loading
 * dialog when one has been created.
 */
package de.zallarex.roku.tv.remote.control;

public class DismissProgressRunnable implements Runnable {
    public final InterstitialLoadCallback loadCallback;

    public DismissProgressRunnable(InterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (loadCallback.outer.activity.loadingDialog != null) {
            loadCallback.outer.activity.loadingDialog.dismiss();
        }
    }
}
