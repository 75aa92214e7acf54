package app.remote.callbacks;

import de.zallarex.roku.tv.remote.control.MainActivity;

/** Starts the pulse animation, loaded just before, on the upgrade button. */
public class UpgradePulseRunnable implements Runnable {
    public final MainActivity activity;

    public UpgradePulseRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.upgradeButton.startAnimation(activity.pulseAnimation);
    }
}
