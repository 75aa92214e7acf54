package app.remote.callbacks;

import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;

/** The notice shown instead of an action that needs an app store when the device has none. */
public class NotReadyNoticeRunnable implements Runnable {
    public final MainActivity activity;

    public NotReadyNoticeRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new MainActivity.ShowMessageRunnable(activity, activity.getResources().getString(R.string.store_not_available_msg)).run();
    }
}
