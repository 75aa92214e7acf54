/*
 * Shows a cancelable dialog saying a purchase is still pending; the OK button and cancel both just
 * close it, and nothing else changes. The constructor ignores its activity argument, so everything
 * is read from MainActivity's static instance and appContext.
 */
package app.remote.callbacks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;

public class PurchasePendingDialog implements Runnable {

    @SuppressWarnings("unused")
    public PurchasePendingDialog(MainActivity activity) {}

    @Override
    public void run()
    {
        try
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
            builder.setCancelable(true);
            builder.setTitle(MainActivity.appContext.getString(R.string.upgrade_popup_purchase_pending_title));
            builder.setMessage(MainActivity.appContext.getString(R.string.upgrade_popup_purchase_pending_msg));

            builder.setPositiveButton(MainActivity.appContext.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {}
                    });

            builder.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {}
                    });

            final AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (WindowManager.BadTokenException e)
        {
            // If the window token is invalid, the failure is only logged and no dialog appears.
            Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
        }
    }
}
