// Small replacement for the Connect SDK library (com.connectsdk), written for this project from the
// app's own calls; not the real library.
package com.connectsdk.service.sessions;

/** What a TV answered to an app launch: the app and, where the TV gives one, its session. */
public class LaunchSession {
    public final String appId;
    public final String sessionId;

    public LaunchSession(String appId, String sessionId) {
        this.appId = appId;
        this.sessionId = sessionId;
    }
}
