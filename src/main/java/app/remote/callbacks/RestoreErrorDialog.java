/*
 * Shows a dialog saying a purchase restore failed, with the detail text placed in the message. It
 * offers two ways out: the negative button opens the system Settings screen and the neutral button
 * starts a feedback mail through the activity. Canceling does nothing further.
 */
package app.remote.callbacks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;

public class RestoreErrorDialog implements Runnable {

    final public MainActivity activity;
    /**
     * Text placed into the message resource by String.format when the dialog is built.
     */
    final public String detail;

    public RestoreErrorDialog(MainActivity activity, String detail) {
        this.activity = activity;
        this.detail = detail;
    }

    @Override
    public void run()
    {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);

            builder.setCancelable(true);
            builder.setTitle(MainActivity.appContext.getString(R.string.upgrade_popup_restore_error_title));
            builder.setMessage(String.format(MainActivity.appContext.getString(R.string.upgrade_popup_restore_error_msg), detail));

            // Neither button handler dismisses explicitly; a button press closes the dialog by
            // itself.
            builder.setNegativeButton(MainActivity.appContext.getString(R.string.upgrade_popup_purchase_error_btn_settings),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent settingsIntent = new Intent();
                            // ACTION_SETTINGS opens the device's main settings screen, started
                            // from the stored activity.
                            settingsIntent.setAction(Settings.ACTION_SETTINGS);
                            activity.startActivity(settingsIntent);
                        }
                    });
            builder.setNeutralButton(MainActivity.appContext.getString(R.string.upgrade_popup_purchase_error_btn_support),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.sendFeedbackMail("Restore Failed");
                        }
                    });

            builder.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (WindowManager.BadTokenException e)
        {
            // A failure to attach the dialog window is logged instead of being rethrown.
            Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
        }
    }
}
