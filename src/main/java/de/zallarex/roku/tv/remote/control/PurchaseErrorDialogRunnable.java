/*
 * Shows a cancelable alert that a purchase failed, with errorDetail placed into its message. The
 * negative button opens system settings through OpenSettingsClickListener. The neutral button
 * sends a feedback email through ContactSupportClickListener. Both listeners read this runnable's
 * activity and errorDetail.
 */
package de.zallarex.roku.tv.remote.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

public class PurchaseErrorDialogRunnable implements Runnable {
    public final MainActivity activity;
    public final String errorDetail;

    public PurchaseErrorDialogRunnable(MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.errorDetail = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            // The builder uses the static MainActivity.instance rather than the activity field,
            // and the texts come from the static appContext.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
            builder.setCancelable(true);
            builder.setTitle(MainActivity.appContext.getString(R.string.upgrade_popup_purchase_error_title));
            // errorDetail fills the placeholder in the format string; if the string has none,
            // String.format ignores the extra argument.
            builder.setMessage(String.format(MainActivity.appContext.getString(R.string.upgrade_popup_purchase_error_msg), errorDetail));
            builder.setNegativeButton(MainActivity.appContext.getString(R.string.upgrade_popup_purchase_error_btn_settings), new OpenSettingsClickListener(this));
            builder.setNeutralButton(MainActivity.appContext.getString(R.string.upgrade_popup_purchase_error_btn_support), new ContactSupportClickListener(this));
            // Cancelling by back or outside touch just closes the dialog.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override // android.content.DialogInterface.OnCancelListener
                public void onCancel(DialogInterface dialogInterface) {
                }
            });
            builder.create().show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
        }
    }
}
