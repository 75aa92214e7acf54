/*
 * Shows a dialog saying the pairing key was wrong; its OK button puts back the device captured at
 * construction and calls activity.connectSelected to try again. Canceling the dialog restores
 * nothing.
 */
package app.remote.callbacks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.connectsdk.device.ConnectableDevice;

import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;

public class PairingKeyErrorDialog implements Runnable {

    final public MainActivity activity;
    // Made before submitPairingCode drops the device, so the retry can connect it again.
    final ConnectableDevice device = MainActivity.connectedDevice;

    public PairingKeyErrorDialog(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A BadTokenException from a window that is gone is swallowed, and no retry is offered.
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
            builder.setTitle(activity.getResources().getString(R.string.popup_android_tv_pairing_title));
            builder.setMessage(activity.getResources().getString(R.string.popup_android_tv_pairing_key_error))
                    .setCancelable(true)
                    .setPositiveButton(activity.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The captured device is written back to the static field
                                    // before connectSelected runs, since the field may have been
                                    // cleared in the meantime.
                                    MainActivity.connectedDevice = device;
                                    activity.connectSelected();
                                }
                            }
                    );
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }
}
