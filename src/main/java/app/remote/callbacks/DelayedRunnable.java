package app.remote.callbacks;

import de.zallarex.roku.tv.remote.control.MainActivity;

/**
 * Posted 5 s after the Samsung connection work starts. Like the other delayed posts of the
 * connect routine, it is a NoOpRunnable: it only marks the delay and does nothing when it runs.
 */
public class DelayedRunnable extends NoOpRunnable {
    public DelayedRunnable(MainActivity activity) {
        super(activity);
    }
}
