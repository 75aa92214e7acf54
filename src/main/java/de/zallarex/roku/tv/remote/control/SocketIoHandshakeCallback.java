/*
 * Carries on a Samsung TV pairing once an earlier HTTP call answers: it runs a socket.io handshake
 * on port 8000 to get a session id, opens a websocket to the TV's remote port with that id, joins
 * the companion namespace and sends the PIN encrypted with the given key. The OkHttp client, the
 * websocket listener and the resulting sender are stored on the activity and reused by later
 * calls. If the earlier call fails, a snackbar posted to the UI thread tells the user the TV
 * cannot be reached.
 */
package de.zallarex.roku.tv.remote.control;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Objects;

import crypto.SessionCipher;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SocketIoHandshakeCallback implements Callback {
    public final MainActivity activity;
    public final long timestamp;
    /**
     * Key bytes and length are handed to SessionCipher in onResponse, which encrypts pinCode with
     * them.
     */
    public final byte[] keyBytes;
    public final int keyLength;
    public final String pinCode;

    public SocketIoHandshakeCallback(MainActivity activity, long timestamp, byte[] keyBytes, int keyLength, String pinCode) {
        this.activity = activity;
        this.timestamp = timestamp;
        this.keyBytes = keyBytes;
        this.keyLength = keyLength;
        this.pinCode = pinCode;
    }

    /**
     * The incoming response is never read; its arrival only starts the handshake, and the blocking
     * execute below runs on the OkHttp callback thread.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        StringBuilder handshakeUrlBuilder = new StringBuilder("http://");
        // The handshake always uses the fixed port 8000, while the websocket below uses
        // activity.remotePort.
        handshakeUrlBuilder.append(MainActivity.deviceIp).append(":8000/socket.io/1/?t=").append(timestamp);

        MainActivity activity = this.activity;
        // Built once and kept on the activity, so later handshakes share it; HTTP/1.1 is the
        // protocol the websocket upgrade runs over.
        if (activity.tvClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.protocols(Arrays.asList(Protocol.HTTP_1_1));
            activity.tvClient = builder.build();
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(handshakeUrlBuilder.toString());
        Request httpRequest = requestBuilder.build();

        // Run the handshake request synchronously
        Response handshakeResponse = activity.tvClient.newCall(httpRequest).execute();

        // string() reads the whole body; body() hands back the same object again, which is closed
        // once its text is taken.
        String handshakeBody = handshakeResponse.body().string();
        ResponseBody responseBody = handshakeResponse.body();
        if (responseBody != null) {
            responseBody.close();
        }
        // The session id is the first field of the handshake reply
        String sessionId = handshakeBody.split(":")[0];

        StringBuilder wsRequestBuilder = new StringBuilder("ws://");
        wsRequestBuilder.append(MainActivity.deviceIp).append(":");
        wsRequestBuilder.append(activity.remotePort);
        wsRequestBuilder.append("/socket.io/1/websocket/");
        wsRequestBuilder.append(sessionId);
        String finalUrl = wsRequestBuilder.toString();

        Request.Builder webSocketRequestBuilder = new Request.Builder();
        webSocketRequestBuilder.url(finalUrl);
        Request webSocketRequest = webSocketRequestBuilder.build();

        SessionCipher pinCommand = new SessionCipher(keyBytes, keyLength);

        // A single inner-class listener is created and then reused for every new websocket, giving
        // it access to the activity's state.
        if (activity.samsungSocketListener == null) {
            activity.samsungSocketListener = activity.new SamsungWebSocketListener();
        }

        // newWebSocket returns before the upgrade completes; OkHttp queues the sends below and
        // writes them in order once the socket opens.
        activity.commandSender = activity.tvClient.newWebSocket(webSocketRequest, activity.samsungSocketListener);
        // The namespace connect goes out before the encrypted PIN, and OkHttp keeps that order on
        // the wire.
        String socketIoHandshake = "1::/com.samsung.companion";
        activity.commandSender.send(socketIoHandshake);

        String pinData = "";
        try {
            pinData = pinCommand.encrypt(pinCode);
        } catch (GeneralSecurityException secEx) {
            secEx.printStackTrace();
        }
        activity.commandSender.send(pinData);
    }

    /**
     * Nothing is shown unless a device is recorded as connected, because its friendly name fills
     * the message format; Snackbar work must run on the UI thread.
     */
    @Override
    public void onFailure(Call call, IOException exception) {
        call.cancel();
        if (MainActivity.connectedDevice != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int messageRes = R.string.snackbar_samsung_tv_j_h_not_reachable;
                    String name = MainActivity.connectedDevice.getFriendlyName();

                    MainActivity activity = SocketIoHandshakeCallback.this.activity;
                    Snackbar snackbar = Snackbar.make(activity.rootView,
                            String.format(activity.getResources().getString(messageRes), name),
                            Snackbar.LENGTH_LONG);

                    final int textColor = Color.WHITE;
                    snackbar.setActionTextColor(textColor);
                    // Replaces the LENGTH_LONG set above, keeping the message visible for 10
                    // seconds.
                    snackbar.setDuration(10000);

                    // The listener does nothing; the action only adds an OK button, and tapping it
                    // dismisses the snackbar.
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    };

                    snackbar.setAction(SocketIoHandshakeCallback.this.activity.getResources().getString(R.string.ok), listener);

                    View view = snackbar.getView();
                    view.setBackgroundColor(SocketIoHandshakeCallback.this.activity.getResources().getColor(R.color.colorAccentDark));

                    TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
                    textView.setTextColor(textColor);
                    // Allows up to six lines so long messages and device names are not cut short.
                    textView.setMaxLines(6);

                    snackbar.show();
                }
            });
        }
    }
}
