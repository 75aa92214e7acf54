package app.remote.callbacks;

import java.io.IOException;

import de.zallarex.roku.tv.remote.control.MainActivity;

/**
 * Writes one key to the legacy TV socket opened by SocketConnectRunnable, framed by encodeMessage
 * behind the clientId token. The write blocks, so this runs on its own thread. A failed write
 * drops the connection.
 */
public class SendRemoteKeyRunnable implements Runnable {
    public final MainActivity activity;
    public final String key;
    public SendRemoteKeyRunnable(MainActivity act, String key) { activity = act; this.key = key; }

    @Override
    public void run() {
        try {
            activity.socketOutput.write(MainActivity.encodeMessage(activity, key));
        } catch (IOException e) {
            activity.disconnectSocket();
        }
    }
}
