/*
 * Connect SDK response listener that discards both errors and results; the activity passed in is
 * ignored and not stored.
 */
package app.remote.callbacks;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import de.zallarex.roku.tv.remote.control.MainActivity;

public class SilentResponseListener implements ResponseListener<Object> {
    public SilentResponseListener(final MainActivity activity) {
    }
    @Override
    public void onError(ServiceCommandError error) {
    }
    @Override
    public void onSuccess(Object sessionObj) {
    }

};
