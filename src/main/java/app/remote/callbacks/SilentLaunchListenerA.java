/*
 * Connect SDK response listener that drops both outcomes: success values and ServiceCommandError
 * are ignored, so the caller gets no feedback.
 */
package app.remote.callbacks;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import de.zallarex.roku.tv.remote.control.MainActivity;

public class SilentLaunchListenerA implements ResponseListener<Object> {
    public SilentLaunchListenerA(MainActivity act) { }
    @Override public void onSuccess(Object o) { }
    @Override public void onError(ServiceCommandError error) { }
}
