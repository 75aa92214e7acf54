/*
 * Serves as a ConnectSDK ResponseListener for commands whose outcome needs no handling: the
 * constructor keeps nothing, and onSuccess and onError leave all state unchanged.
 */
package app.remote.callbacks;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import de.zallarex.roku.tv.remote.control.MainActivity;

public class CommandResponseListener implements ResponseListener<Object>
{

    public CommandResponseListener(MainActivity activity)
    {
    }

    @Override
    public void onError(ServiceCommandError error) {
    }

    @Override
    public void onSuccess(Object object) {
    }
}
