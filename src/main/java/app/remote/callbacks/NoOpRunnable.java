/*
 * Runnable whose run() does nothing; the activity argument is ignored.
 */
package app.remote.callbacks;

import de.zallarex.roku.tv.remote.control.MainActivity;

public class NoOpRunnable implements Runnable {
    public NoOpRunnable(MainActivity act) { }
    @Override public void run() { }
}
