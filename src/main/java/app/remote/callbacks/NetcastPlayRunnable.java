/*
 * Runnable that sends a play command through the Netcast capability of
 * MainActivity.connectedDevice and ignores the reply. The device is read from the static field
 * when run executes, so a device with that capability must be connected at that moment.
 */
package app.remote.callbacks;

import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import de.zallarex.roku.tv.remote.control.MainActivity;

public class NetcastPlayRunnable implements Runnable {
    public NetcastPlayRunnable(final MainActivity mainActivity) {
    }

    @Override
    public void run() {
        final ResponseListener<Object> responseListener = new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
            }
            @Override
            public void onSuccess(Object sessionObj) {
            }
        };
        MainActivity.connectedDevice.getCapability(NetcastTVService.class).play(responseListener);
    }
}
