/*
 * Shows a cancelable dialog explaining the camera request, and asks the system for the camera
 * permission only when the user taps OK. Cancel, back or an outside tap just closes the dialog and
 * requests nothing. Run it on the UI thread, since it builds a dialog.
 */
package app.remote.callbacks;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;

public class CameraPermissionDialogRunnable implements Runnable {
    /**
     * The activity argument is not stored; the dialog attaches to the static MainActivity.instance
     * and reads its texts through MainActivity.appContext.
     */
    public CameraPermissionDialogRunnable(MainActivity act) { }

    @Override
    public void run() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
            builder.setCancelable(true);
            builder.setTitle(MainActivity.appContext.getString(R.string.permission_camera_request_title));
            builder.setMessage(MainActivity.appContext.getString(R.string.permission_camera_request_msg));
            builder.setPositiveButton(MainActivity.appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int i) {
                    // The request code 9002 comes back in the activity's permission-result
                    // callback, letting that callback tell this request apart from others.
                    ActivityCompat.requestPermissions(MainActivity.instance, new String[]{Manifest.permission.CAMERA}, 9002);
                }
            });
            builder.setNegativeButton(MainActivity.appContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int i) { }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) { }
            });
            // show() throws BadTokenException once the activity's window is gone; catching it ends
            // the runnable quietly with no dialog.
            builder.create().show();
        } catch (WindowManager.BadTokenException e) { }
    }
}
