package app.remote.callbacks;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.connectsdk.discovery.DiscoveryManager;

import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;

/**
 * The device list's "no device" state, the counterpart of DeviceListHeightUpdater: without a
 * connected TV the header loses its "Connected to" line, and when discovery has found nothing the
 * list keeps room for its three fixed rows only.
 */
public class ShowDisconnectedTask implements Runnable {
    public final MainActivity activity;

    public ShowDisconnectedTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (MainActivity.connectedDevice == null) {
                activity.deviceListHeaderText.setText(activity.getResources().getString(R.string.header_title));
            }
            DiscoveryManager discoveryManager = MainActivity.discoveryManager;
            if (discoveryManager == null || discoveryManager.getAllDevices().isEmpty()) {
                int itemHeightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65.0F,
                        activity.getResources().getDisplayMetrics());
                ViewGroup.LayoutParams params = activity.deviceList.getLayoutParams();
                params.height = itemHeightInPixels * 3;
                activity.deviceList.setLayoutParams(params);
                activity.deviceList.requestLayout();
            }
        } catch (WindowManager.BadTokenException e) {
        }
    }
}
