/*
 * Shows a confirmation dialog naming the connected device, and on confirm sends a power-off key
 * over whichever channel the activity has available. Nothing happens when no device is connected.
 * Run it on the UI thread.
 */
package app.remote.callbacks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;

public class PowerOffDialogRunnable implements Runnable {
    public final MainActivity activity;
    public PowerOffDialogRunnable(MainActivity act) { activity = act; }

    @Override
    public void run() {
        // Checked when the runnable runs, since the message needs the device's friendly name; a
        // null device means no dialog at all.
        if (MainActivity.connectedDevice != null) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
                // The message string is a format pattern whose placeholder receives the device's
                // friendly name through String.format.
                builder.setTitle(activity.getResources().getString(R.string.popup_samsung_tv_power_off_title))
                        .setMessage(String.format(activity.getResources().getString(R.string.popup_samsung_tv_power_off_msg), MainActivity.connectedDevice.getFriendlyName()))
                        .setCancelable(true)
                        .setPositiveButton(activity.getResources().getString(R.string.popup_samsung_tv_power_off_btn),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int i) {
                                        // The channel is chosen at click time: a non-null socket
                                        // uses sendRemoteKey, otherwise a socketPort other than -1
                                        // uses sendCommand, and with neither
                                        // showFeatureUnavailable is called.
                                        if (activity.socket != null) {
                                            activity.sendRemoteKey("KEY_POWEROFF");
                                        } else if (activity.socketPort != -1) {
                                            activity.sendCommand("KEY_POWEROFF");
                                        } else {
                                            activity.showFeatureUnavailable();
                                        }
                                    }
                                }
                        )
                        .setNegativeButton(activity.getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int i) { }
                                });
                builder.create().show();
            } catch (WindowManager.BadTokenException e) { }
        }
    }
}
