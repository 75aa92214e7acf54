package de.zallarex.roku.tv.remote.control;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.connectsdk.device.ConnectableDevice;
import com.google.android.material.snackbar.Snackbar;
import h2.ActivityCallback;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

@SuppressLint({"JavascriptInterface"})
public class MainActivity extends AppCompatActivity implements ActivityCallback {
    public static boolean amazonBuild;
    public static String deviceIp;
    public static ConnectableDevice connectedDevice;
    public TextView adChannelListText;
    public Socket socket;
    public DataOutputStream socketOutput;
    public View rootView;
    public TextView statusText;
    public boolean disconnected;
    public int connectTimeoutMs;
    public boolean isSocketReady;

    // Connects to the TV, sends the handshake and reads replies until the TV accepts or refuses.
    // The connect and reads block, so this must run off the main thread.
    public class SocketConnectRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Close any earlier socket first so a reconnect does not leave the old connection
                // open.
                Socket socket = MainActivity.this.socket;
                if (socket != null) {
                    socket.close();
                }
                MainActivity.this.socket = new Socket();
                // The second argument of InetSocketAddress is the port, here taken from
                // connectTimeoutMs; the 5000 is the connect timeout in milliseconds.
                MainActivity.this.socket.connect(new InetSocketAddress(MainActivity.deviceIp, MainActivity.this.connectTimeoutMs), 5000);
                if (MainActivity.this.socket != null) {
                    MainActivity.this.socketOutput = new DataOutputStream(MainActivity.this.socket.getOutputStream());
                    DataInputStream dataInputStream = new DataInputStream(MainActivity.this.socket.getInputStream());
                    MainActivity.this.socketOutput.write(MainActivity.buildHandshakePayload(MainActivity.this));
                    // Cleared before the delayed check so a refusal from an earlier attempt does
                    // not suppress the prompt.
                    MainActivity.this.disconnected = false;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The reply loop may set either flag within the 500 ms, so the prompt
                            // appears only while the TV has given neither answer.
                            if (MainActivity.this.isSocketReady || MainActivity.this.disconnected) {
                                return;
                            }
                            if (MainActivity.connectedDevice == null) {
                                MainActivity.showConnected(MainActivity.this);
                            } else {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the activity's window is gone, BadTokenException is
                                        // caught and no prompt is shown.
                                        try {
                                            MainActivity mainActivity = MainActivity.this;
                                            Snackbar snackbar = Snackbar.j(mainActivity.rootView, String.format(mainActivity.getResources().getString(R.string.snackbar_samsung_tv_allow_connection_token_msg), MainActivity.connectedDevice.getFriendlyName()), 0);
                                            snackbar.l(-1);
                                            snackbar.e = 10000;
                                            snackbar.k(mainActivity.getResources().getString(R.string.ok), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // The action only dismisses the snackbar.
                                                }
                                            });
                                            View snackbarView = snackbar.c;
                                            snackbarView.setBackgroundColor(mainActivity.getResources().getColor(R.color.colorAccentDark));
                                            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                                            textView.setTextColor(-1);
                                            textView.setMaxLines(6);
                                            snackbar.n();
                                        } catch (WindowManager.BadTokenException e6) {
                                        }
                                    }
                                });
                            }
                        }
                    }, 500L);
                    // Read the TV's replies to the handshake.
                    while (true) {
                        // This blocks until a byte arrives. End of stream throws EOFException,
                        // which the IOException handler turns into a disconnect.
                        byte readByte = dataInputStream.readByte();
                        // readByte returns a signed byte, so -1 here is the byte 0xFF, not end of
                        // stream.
                        if (readByte == -1) {
                            return;
                        }
                        // A 100 is followed by three bytes: 0,1,0 marks the socket ready and 0,0,0
                        // disconnects. Any other triple is ignored and reading goes on.
                        if (readByte == 100) {
                            byte readByte2 = dataInputStream.readByte();
                            byte readByte3 = dataInputStream.readByte();
                            byte readByte4 = dataInputStream.readByte();
                            if (readByte2 == 0 && readByte3 == 1 && readByte4 == 0) {
                                MainActivity.this.isSocketReady = true;
                                return;
                            } else if (readByte2 == 0 && readByte3 == 0 && readByte4 == 0) {
                                MainActivity.this.disconnectSocket();
                                MainActivity.this.disconnected = true;
                                return;
                            }
                        } else if (readByte == 101) {
                            // After a 101, only a 0 ends the connection; any other value keeps the
                            // loop reading.
                            if (dataInputStream.readByte() == 0) {
                                MainActivity.this.disconnectSocket();
                                MainActivity.this.disconnected = true;
                                return;
                            }
                        }
                    }
                }
                // Reached only when socket is null after connecting.
                MainActivity.this.disconnectSocket();
            } catch (UnknownHostException e6) {
                boolean isAmazon = MainActivity.amazonBuild;
                MainActivity.this.disconnectSocket();
            } catch (IOException e7) {
                boolean isAmazon = MainActivity.amazonBuild;
                MainActivity.this.disconnectSocket();
            }
        }
    }

}
