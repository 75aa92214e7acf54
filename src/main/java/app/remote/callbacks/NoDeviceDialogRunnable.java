/*
 * Shows a cancelable "no device found" alert for the settings screen. Its OK button only dismisses
 * the alert. The other button shuts down the shared discovery manager, clears
 * MainActivity.discoveryManager and closes the settings screen. A BadTokenException from building
 * or showing the alert, which occurs when its window is no longer valid, is swallowed, so the
 * runnable ends quietly.
 */
package app.remote.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.connectsdk.discovery.DiscoveryManager;

import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;
import de.zallarex.roku.tv.remote.control.SettingsActivity;

import java.util.Objects;

public class NoDeviceDialogRunnable implements Runnable {
    public final SettingsActivity settingsActivity;

    public NoDeviceDialogRunnable(final SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void run() {
        try {
            /* Input dialog */
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.activeInstance);
            builder.setTitle(settingsActivity.getResources().getString(R.string.cast_no_device_found_title));
            builder.setMessage(settingsActivity.getResources().getString(R.string.cast_no_device_found_msg))
                    .setCancelable(true)
                    .setPositiveButton(settingsActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            /* Do nothing */
                        }
                    }).setNegativeButton(settingsActivity.getResources().getString(R.string.cast_lgconnect_connection_error_exit_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            final Activity activity = settingsActivity;
                            Objects.requireNonNull(activity);
                            /* Stop discovery manager */
                            final DiscoveryManager discoveryManager = MainActivity.discoveryManager;
                            // The manager is stopped before it is destroyed, and the static field
                            // is nulled afterwards so later code sees no manager. If the field is
                            // already null, the button only closes the screen.
                            if (discoveryManager != null) {
                                discoveryManager.stop();
                                DiscoveryManager.destroy();
                                MainActivity.discoveryManager = null;
                            }
                            activity.finish();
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
