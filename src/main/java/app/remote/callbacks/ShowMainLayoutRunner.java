/*
 * Holds the activity and, when run, calls its showMainLayout, turning that call into a Runnable
 * task.
 */
package app.remote.callbacks;

import de.zallarex.roku.tv.remote.control.MainActivity;

public class ShowMainLayoutRunner implements Runnable {

    final public MainActivity activity;

    public ShowMainLayoutRunner(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {activity.showMainLayout();}
}
