package app.remote.callbacks;

import de.zallarex.roku.tv.remote.control.MainActivity;

/** Lays the screen out again after ScreenOrientationListener flipped _isPortrait. */
public class OrientationRefreshRunnable implements Runnable {
    public final MainActivity activity;

    public OrientationRefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getWindow().getDecorView().requestLayout();
    }
}
