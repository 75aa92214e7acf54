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

import u4.b0_2;
import u4.d0_2;
import u4.n_2;
import u4.x_2;
import u4.y;
import u4.z_2;

public class SocketIoHandshakeCallback implements u4.e_2 {
    public final MainActivity activity;
    public final long timestamp;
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

    @Override
    public void i(u4.d call, b0_2 response) throws IOException {
        StringBuilder handshakeUrlBuilder = new StringBuilder("http://");
        handshakeUrlBuilder.append(MainActivity.deviceIp).append(":8000/socket.io/1/?t=").append(timestamp);

        MainActivity activity = this.activity;
        // The client is created once, limited to HTTP/1.1, and reused later for the WebSocket
        // connection.
        if (activity.tvClient == null) {
            x_2.a_2 builder = new x_2.a_2();
            builder.b(Arrays.asList(y.HTTP_1_1));
            activity.tvClient = new x_2(builder);
        }
        z_2.a_2 requestBuilder = new z_2.a_2();
        requestBuilder.f(handshakeUrlBuilder.toString());
        z_2 httpRequest = requestBuilder.b();

        // Run the handshake request synchronously
        y4.e_2 handshakeCall = (y4.e_2) activity.tvClient.b(httpRequest);
        // A call may run only once; a second execution throws instead of sending again.
        if (!handshakeCall.d_3.compareAndSet(false, true)) {
            throw new IllegalStateException("Already Executed");
        }
        handshakeCall.c.i();
        handshakeCall.e = c5.h.a.g("response.body().close()");
        Objects.requireNonNull(handshakeCall.b);
        b0_2 handshakeResponse;
        // The call is registered with the dispatcher while it runs. The finally block removes it
        // even when execution throws.
        try {
            n_2 dispatcher = handshakeCall.t.a;
            synchronized (dispatcher) {
                dispatcher.d_3.add(handshakeCall);
            }
            handshakeResponse = handshakeCall.e();
        } finally {
            n_2 dispatcher = handshakeCall.t.a;
            Objects.requireNonNull(dispatcher);
            dispatcher.a(dispatcher.d_3, handshakeCall);
        }

        // The whole body is read into a string before it is closed; closing first would lose the
        // reply.
        String handshakeBody = handshakeResponse.g.g();
        d0_2 responseBody = handshakeResponse.g;
        if (responseBody != null) {
            responseBody.close();
        }
        // The session id is the first field of the handshake reply
        String sessionId = handshakeBody.split(":")[0];

        StringBuilder wsRequestBuilder = new StringBuilder("ws://");
        wsRequestBuilder.append(MainActivity.deviceIp).append(":");
        wsRequestBuilder.append(activity.commandPayload);
        wsRequestBuilder.append("/socket.io/1/websocket/");
        wsRequestBuilder.append(sessionId);
        String finalUrl = wsRequestBuilder.toString();

        z_2.a_2 webSocketRequestBuilder = new z_2.a_2();
        webSocketRequestBuilder.f(finalUrl);
        z_2 webSocketRequest = webSocketRequestBuilder.b();

        SessionCipher pinCommand = new SessionCipher(keyBytes, keyLength);

        // One listener is created and kept for all later sockets.
        if (activity.pageFragment == null) {
            activity.pageFragment = activity.new TvSocketListener(null);
        }

        activity.commandSender = activity.tvClient.c(webSocketRequest, activity.pageFragment);
        // Socket.IO connect packet for the endpoint. It is queued before the PIN so the endpoint
        // is joined first.
        String socketIoHandshake = "1::/com.samsung.companion";
        activity.commandSender.a(socketIoHandshake);

        // If encryption throws, the trace is printed and an empty string is still sent.
        String pinData = "";
        try {
            pinData = pinCommand.encrypt(pinCode);
        } catch (GeneralSecurityException secEx) {
            secEx.printStackTrace();
        }
        activity.commandSender.a(pinData);
    }

    @Override
    public void k(u4.d call, IOException exception) {
        // Cancels the call, then shows an unreachable message only while a device is connected.
        call.cancel();
        if (MainActivity.connectedDevice != null) {
            // Snackbar and view changes must happen on the Android main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int messageRes = R.string.snackbar_samsung_tv_j_h_not_reachable;
                    String name = MainActivity.connectedDevice.getFriendlyName();

                    MainActivity activity = SocketIoHandshakeCallback.this.activity;
                    Snackbar snackbar = Snackbar.make(activity.rootView,
                            String.format(activity.getResources().getString(messageRes), name),
                            0);

                    final int textColor = Color.WHITE;
                    snackbar.l(textColor);
                    snackbar.e = 10000;

                    // Tapping the action only dismisses the snackbar.
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    };

                    snackbar.setAction(SocketIoHandshakeCallback.this.activity.getResources().getString(R.string.ok), listener);

                    View view = snackbar.c;
                    view.setBackgroundColor(SocketIoHandshakeCallback.this.activity.getResources().getColor(R.color.colorAccentDark));

                    TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
                    textView.setTextColor(textColor);
                    // Allows up to six lines so a long device name is not cut off.
                    textView.setMaxLines(6);

                    snackbar.n();
                }
            });
        }
    }
}
