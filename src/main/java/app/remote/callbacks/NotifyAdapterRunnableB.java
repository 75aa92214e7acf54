/*
 * Notifies appAdapter that its whole data set changed so the list redraws; post it to the UI
 * thread.
 */
package app.remote.callbacks;

import de.zallarex.roku.tv.remote.control.MainActivity;

public class NotifyAdapterRunnableB implements Runnable {
    public final MainActivity activity;
    public NotifyAdapterRunnableB(MainActivity act) { activity = act; }

    @Override
    public void run() {
        activity.appAdapter.notifyDataSetChanged();
    }
}
