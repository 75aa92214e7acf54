/*
 * Wraps activity.showMainLayout in a Runnable, so that call can be passed to anything that takes
 * one.
 */
package app.remote.callbacks;

import de.zallarex.roku.tv.remote.control.MainActivity;

public class ShowMainLayoutInvoker implements Runnable {

    final public MainActivity activity;

    public ShowMainLayoutInvoker(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {activity.showMainLayout();}
}
