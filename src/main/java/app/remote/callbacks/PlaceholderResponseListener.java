/*
 * Empty Connect SDK ResponseListener: successes and errors are ignored. The constructor takes a
 * MainActivity but keeps no reference to it, and its unused warning is suppressed.
 */
package app.remote.callbacks;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import de.zallarex.roku.tv.remote.control.MainActivity;

public class PlaceholderResponseListener implements ResponseListener<Object> {

    @SuppressWarnings("unused")
    public PlaceholderResponseListener(MainActivity activity) {}

    @Override
	public void onSuccess(Object object) {}

    @Override
	public void onError(ServiceCommandError error) {}
}
