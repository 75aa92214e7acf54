package app.remote.callbacks;

import de.zallarex.roku.tv.remote.control.MainActivity;

/**
 * Posted 5 s after the Samsung connection work starts. Like the other delayed posts of the
 * connect routine (NoOpRunnable), it only marks the delay and does nothing when it runs.
 */
public class DelayedRunnable implements Runnable {
    public DelayedRunnable(MainActivity activity) {
    }

    @Override
    public void run() {
    }
}
