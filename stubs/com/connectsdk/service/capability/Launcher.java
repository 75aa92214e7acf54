// Small replacement for the Connect SDK library (com.connectsdk), written for this project from the
// app's own calls; not the real library.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

public interface Launcher {
    /**
     * Gets the LaunchSession of a launch. The app's listeners take it either as Object or as
     * LaunchSession; the services answer through onSuccess(Object), which hands it on.
     */
    interface AppLaunchListener extends ResponseListener<Object> {
        @Override
        default void onSuccess(Object object) {
            onSuccess((LaunchSession) object);
        }

        default void onSuccess(LaunchSession session) {
        }
    }

    /** Gets a List of AppInfo. */
    interface AppListListener extends ResponseListener<Object> {
    }
}
