/*
 * Runnable that resizes the activity's device list so it holds one 65 dp row per device found by
 * the shared discovery manager, plus three extra rows. It does nothing while the manager is null,
 * has no device collection or has found no devices.
 */
package app.remote.callbacks;

import android.util.TypedValue;
import android.view.ViewGroup;

import com.connectsdk.discovery.DiscoveryManager;

import de.zallarex.roku.tv.remote.control.MainActivity;

public class DeviceListHeightUpdater implements Runnable {
    public final MainActivity activity;

    public DeviceListHeightUpdater(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final DiscoveryManager discoveryManager = MainActivity.discoveryManager;
        if (discoveryManager != null && discoveryManager.getAllDevices() != null && !MainActivity.discoveryManager.getAllDevices().isEmpty()) {
            float itemHeightInDp = 65.0F;
            final int itemHeightInPixels = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    itemHeightInDp,
                    activity.getResources().getDisplayMetrics()
            );
            final ViewGroup.LayoutParams params = activity.deviceList.getLayoutParams();
            // Example: 4 devices at density 2.0 give 130 px rows, so the height is 4 × 130 + 3 ×
            // 130 = 910 px.
            params.height = MainActivity.discoveryManager.getAllDevices().size() * itemHeightInPixels + (itemHeightInPixels * 3);
            activity.deviceList.setLayoutParams(params);
            activity.deviceList.requestLayout();
        }
    }
}
