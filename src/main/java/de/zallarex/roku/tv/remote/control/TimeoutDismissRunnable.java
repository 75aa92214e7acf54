/*
 * Runs on the UI thread after DialogTimeoutRunnable's 15-second delay and dismisses the activity's
 * loading dialog when one exists.
 */
package de.zallarex.roku.tv.remote.control;

public class TimeoutDismissRunnable implements Runnable {
    public final DialogTimeoutRunnable outer;

    public TimeoutDismissRunnable(DialogTimeoutRunnable outer) {
        this.outer = outer;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.outer.outer.activity.loadingDialog != null) {
            this.outer.outer.activity.loadingDialog.dismiss();
        }
    }
}
