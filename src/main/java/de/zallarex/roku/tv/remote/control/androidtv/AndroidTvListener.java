/*
 * Callbacks a caller implements to hear of connection, pairing, secret-request, session and error
 * events.
 */
package de.zallarex.roku.tv.remote.control.androidtv;

public interface AndroidTvListener {

    void onConnected();

    void onPaired();

    void onError(String error);

    void onDisconnect();

    void onSecretRequested();

    void onConnectingToRemote();

    void onSessionCreated();

}
