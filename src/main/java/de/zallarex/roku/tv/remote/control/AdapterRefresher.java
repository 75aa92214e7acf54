/*
 * Runnable that makes the app adapter of the static MainActivity.instance re-read its data and
 * redraw its list.
 */
package de.zallarex.roku.tv.remote.control;

public class AdapterRefresher implements Runnable {

    public final MainActivity.AppListTask task;

    public AdapterRefresher(MainActivity.AppListTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MainActivity.instance.appAdapter.notifyDataSetChanged();
    }
}
