package de.zallarex.roku.tv.remote.control;

/** Dismisses the ad loading dialog on the UI thread. */
public class DialogTimeoutRunnable implements Runnable {
    public final InterstitialAdTask outer;

    public DialogTimeoutRunnable(InterstitialAdTask outer) {
        this.outer = outer;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Fires 15 s after the ad request starts, even if the ad has already loaded.
        outer.activity.runOnUiThread(new TimeoutDismissRunnable(this));
    }
}
