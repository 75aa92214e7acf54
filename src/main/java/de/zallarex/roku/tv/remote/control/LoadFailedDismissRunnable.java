/*
 * Posted to the UI thread by InterstitialLoadCallback.onAdFailedToLoad; dismisses the activity's
 * loading dialog when one exists.
 */
package de.zallarex.roku.tv.remote.control;

public class LoadFailedDismissRunnable implements Runnable {
    public final InterstitialLoadCallback outer;

    public LoadFailedDismissRunnable(InterstitialLoadCallback outer) {
        this.outer = outer;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (outer.outer.activity.loadingDialog != null) {
            outer.outer.activity.loadingDialog.dismiss();
        }
    }
}
