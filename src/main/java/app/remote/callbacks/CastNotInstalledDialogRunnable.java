/*
 * Shows a cancelable dialog with the tv_cast_not_installed title and message and a single OK
 * button that only closes it; run it on the UI thread.
 */
package app.remote.callbacks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;

public class CastNotInstalledDialogRunnable implements Runnable {
    public final MainActivity activity;
    public CastNotInstalledDialogRunnable(MainActivity act) { activity = act; }

    @Override
    public void run() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
            builder.setTitle(activity.getResources().getString(R.string.tv_cast_not_installed_title))
                    .setMessage(activity.getResources().getString(R.string.tv_cast_not_installed_msg))
                    .setCancelable(true)
                    .setPositiveButton(activity.getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int i) { }
                            });
            // A BadTokenException from show(), raised when the activity window is no longer valid,
            // is swallowed so nothing appears.
            builder.create().show();
        } catch (WindowManager.BadTokenException e) { }
    }
}
