/*
 * Shows a cancelable "not connected" alert on the active settings screen. Its only button sends
 * the user back to connecting: it clicks the main screen's connectButton2 and closes settings. A
 * BadTokenException raised while showing the alert is swallowed.
 */
package app.remote.callbacks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;
import de.zallarex.roku.tv.remote.control.SettingsActivity;

public class NotConnectedDialogRunnable implements Runnable {
    public final SettingsActivity settingsActivity;

    public NotConnectedDialogRunnable(final SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void run() {
        try {
            /* Input dialog */
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.activeInstance);
            builder.setTitle(settingsActivity.getResources().getString(R.string.cast_not_connected_title))
                    .setMessage(settingsActivity.getResources().getString(R.string.cast_not_connected_msg))
                    .setCancelable(true).setPositiveButton(settingsActivity.getResources().getString(R.string.cast_not_connected_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            /* Forward to main activity */
                            if (MainActivity.instance != null) {
                                MainActivity.instance.connectButton2.callOnClick();
                                settingsActivity.finish();
                            }
                        }
                    });

            /* Display */
            AlertDialog alert = builder.create();
            alert.show();

        } catch (WindowManager.BadTokenException ignored) {
            /* Silent rejection */
        }
    }
}
