package app.remote.callbacks;

import de.zallarex.roku.tv.remote.control.MainActivity;

/** Starts the pulse animation, loaded just before, on the upgrade button. */
public class UiInitRunnable implements Runnable {
    public final MainActivity activity;

    public UiInitRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.upgradeButton.startAnimation(activity.pulseAnimation);
    }
}
