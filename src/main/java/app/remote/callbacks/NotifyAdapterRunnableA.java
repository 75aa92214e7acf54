/*
 * Tells the activity's appAdapter that its data changed, so its bound views refresh; call it on
 * the UI thread.
 */
package app.remote.callbacks;

import de.zallarex.roku.tv.remote.control.MainActivity;

public class NotifyAdapterRunnableA implements Runnable {
    public final MainActivity activity;
    public NotifyAdapterRunnableA(MainActivity act) { activity = act; }

    @Override
    public void run() {
        activity.appAdapter.notifyDataSetChanged();
    }
}
