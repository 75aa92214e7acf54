package de.zallarex.roku.tv.remote.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.io.BaseEncoding;
import crypto.PairingCrypto;
import h2.j_2;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import u4.a0_2;
import u4.b0_2;
import u4.w;
import u4.x_2;
import u4.z_2;

// Main activity of the app. Handles pairing with and connection to TVs.
@SuppressLint("JavascriptInterface")
public class MainActivity extends e.f_2 implements j_2 {

    // --- Static fields ---
    // Reference to the current MainActivity instance for static access
    public static MainActivity instance;
    // Application context for use in static and async contexts
    public static Context appContext;
    // Currently connected ConnectableDevice (if any)
    public static ConnectableDevice connectedDevice;
    // IP address of the TV the pairing requests go to
    public static String deviceIp;

    // --- Connection/Pairing Fields ---
    // Thread running the current pairing request
    public Thread discoveryThread;
    // Builder for PIN entry dialog during pairing
    public AlertDialog.Builder pinDialogBuilder;
    // Editor for the shared preferences that hold the pairing tokens
    public SharedPreferences.Editor prefsEditor;
    // Stored pairing tokens (name:key:session id)
    public HashSet<String> firetvTokens;

    // --- Views ---
    public TextView titleView;
    // Button whose click starts a new connection attempt
    public ImageView connectButton2;
    public ImageView iconImage;
    public ImageView secondaryIcon;
    // View the snackbars are anchored to
    public View rootView;

    // --- State Flags ---
    // True if the next request sends authBody as its body
    public boolean fireTvChannelPending = false;
    // True if the next request is a DELETE
    public boolean isScanning = false;
    // True if the cloud PIN page has to be closed after pairing
    public boolean cloudPinMode = false;
    // Connection state flag, cleared when pairing is refused
    public boolean isSocketReady = false;

    // --- Networking and Security ---
    // HTTP client for the pairing requests
    public x_2 httpClient;
    // URL of the next pairing request
    public String lastCommand;
    // Request id returned in pairing step 1
    public String lastAddress;
    // Authentication body for Samsung TV pairing
    public String authBody;
    // Session id returned in pairing step 2
    public int socketPort;
    // Request body built from authBody
    public a0_2 requestBody;
    // Media type of the request body
    public w commandQueue;
    // Keys from the server hello generation
    public Map<String, byte[]> handshakeData;
    // Keys derived from the client hello
    public Map<String, byte[]> thumbnailCache;
    // Session key (ctx) after pairing
    public byte[] imageBytes;
    // PIN entered by the user
    public String currentDeviceUuid;

    // --- Device Listener ---
    // Listener registered on the connected device
    public ConnectableDeviceListener deviceListener;

    // --- Inner Classes ---

    // Task for handling the pairing process with Samsung TV in a background thread
    public class PairingTask implements Runnable {
        /**
         * Sends one request built from lastCommand and the two one-shot flags. The callback then
         * picks the next pairing step by looking at lastCommand, so every step must set
         * lastCommand before it starts a new task.
         */
        @Override
        public void run() {
            // Build the HTTP request for lastCommand
            z_2.a_2 builder = new z_2.a_2();
            z_2 request;

            builder.f(lastCommand);

            // If a pairing request body is needed, add it
            if (fireTvChannelPending) {
                // The body is rebuilt from authBody on every use. The flag is then cleared, so the
                // following request goes without a body unless a step sets the flag again.
                requestBody = a0_2.c(authBody, commandQueue);
                builder.e(requestBody);
                fireTvChannelPending = false;
            }

            // Send a DELETE instead
            if (isScanning) {
                // Like fireTvChannelPending, this is a one-shot flag. In this task it is set only
                // when the cloud PIN page is closed.
                builder.d("DELETE", v4.c_2.d_3);
                isScanning = false;
            }

            // Execute the request and handle the response
            request = builder.b();
            u4.d call = httpClient.b(request);
            u4.e_2 response = new u4.e_2() {
                // This is called for every HTTP status. Only 403 is treated as a refusal; any
                // other code goes on to the step chosen by lastCommand.
                @Override
                public void i(u4.d call, b0_2 response) throws IOException {
                    // 403: pairing refused, reset state and disconnect
                    if (response.d_3 == 403) {
                        if (response.g != null)
                            response.g.close();
                        // Reset connection state
                        isSocketReady = false;
                        // Clearing the PIN, the URL and the request id, and setting the session id
                        // to -1, means a new attempt starts with no leftover pairing state.
                        currentDeviceUuid = "";
                        lastCommand = "";
                        lastAddress = "";
                        socketPort = -1;
                        if (connectedDevice != null) {
                            // Show error in Snackbar and reset UI
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any failure while building the snackbar is swallowed so that
                                    // the disconnect below still runs.
                                    try {
                                        Snackbar snack = Snackbar.make(rootView,
                                                String.format(getResources().getString(
                                                        R.string.snackbar_samsung_tv_j_h_disconnected),
                                                        connectedDevice.getFriendlyName()),
                                                Snackbar.LENGTH_LONG);
                                        snack.l(Color.WHITE);
                                        snack.e = 10 * 1000;
                                        snack.setAction(getResources().getString(
                                                R.string.snackbar_samsung_tv_j_h_pairing_pin_error_try_again_btn),
                                                new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // A retry goes through the normal connect button
                                                // handler.
                                                connectButton2.callOnClick(); // Retry connection
                                            }
                                        });

                                        View view = snack.c;
                                        view.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                                        TextView tv = (TextView) view
                                                .findViewById(R.id.snackbar_text);
                                        tv.setTextColor(Color.WHITE);
                                        tv.setMaxLines(6);
                                        snack.n();

                                    } catch (Exception ignore) {
                                    }
                                    // This is checked again because another callback may have
                                    // cleared the device between posting this runnable and running
                                    // it.
                                    if (connectedDevice != null) {
                                        connectedDevice.removeListener(deviceListener);
                                        connectedDevice.disconnect();
                                        connectedDevice = null;
                                        applyDefaultTheme();
                                    }
                                }
                            });
                        }
                        // The body was already closed above, so this return skips the common close
                        // at the end.
                        return;
                    } else if (lastCommand.endsWith("CloudPINPage")) {
                        // Show PIN entry dialog for cloud pairing
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    pinDialogBuilder = new AlertDialog.Builder(instance);
                                    pinDialogBuilder.setTitle(R.string.enter_pin_samsung_tv_j_h_title);
                                    pinDialogBuilder.setMessage(R.string.enter_pin_samsung_tv_j_h_msg);

                                    final EditText input = new EditText(MainActivity.this);
                                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    input.setFocusable(true);

                                    final InputMethodManager imm = (InputMethodManager) getSystemService(
                                            INPUT_METHOD_SERVICE);
                                    // Focus and the keyboard are requested after a delay, so the
                                    // dialog window exists when they are asked for.
                                    input.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            input.requestFocus();
                                            imm.showSoftInput(input, 0);
                                        }
                                    }, 500);

                                    LinearLayout container = new LinearLayout(appContext);
                                    container.setOrientation(LinearLayout.VERTICAL);
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // setMargins takes raw pixels, so this gap is not scaled for
                                    // screen density.
                                    lp.setMargins(60, 60, 60, 60);
                                    input.setSingleLine(true);
                                    input.setMaxLines(1);
                                    input.setLines(1);

                                    container.addView(input, lp);
                                    pinDialogBuilder.setView(container);
                                    pinDialogBuilder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                                    .hideSoftInputFromWindow(input.getWindowToken(), 0);
                                            currentDeviceUuid = input.getText().toString();
                                            // The PIN must be exactly four characters. If it is
                                            // empty or any other length, the error snackbar is
                                            // shown and the device is disconnected.
                                            if (TextUtils.isEmpty(currentDeviceUuid) || currentDeviceUuid.length() != 4) {
                                                MainActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            Snackbar snack = Snackbar.make(rootView,
                                                                    getResources().getString(
                                                                            R.string.snackbar_samsung_tv_j_h_pairing_pin_error_msg),
                                                                    Snackbar.LENGTH_LONG);
                                                            snack.l(Color.WHITE);
                                                            snack.e = 5 * 1000;
                                                            snack.setAction(getResources().getString(
                                                                    R.string.snackbar_samsung_tv_j_h_pairing_pin_error_try_again_btn),
                                                                    new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            connectButton2.callOnClick();
                                                                        }
                                                                    });

                                                            View view = snack.c;
                                                            view.setBackgroundColor(
                                                                    getResources().getColor(R.color.colorAccentDark));
                                                            TextView tv = (TextView) view.findViewById(
                                                                    R.id.snackbar_text);
                                                            tv.setTextColor(Color.WHITE);
                                                            tv.setMaxLines(6);
                                                            snack.n();

                                                        } catch (Exception ignore) {
                                                        }
                                                        if (connectedDevice != null) {
                                                            connectedDevice.removeListener(deviceListener);
                                                            connectedDevice.disconnect();
                                                            connectedDevice = null;
                                                            applyDefaultTheme();
                                                        }
                                                    }
                                                });

                                            } else if (currentDeviceUuid != null && connectedDevice != null) {
                                                fireTvChannelPending = false;
                                                // The cloud path goes back to step 0 with type=1 and
                                                // no body. That response is handled by the type=1
                                                // branch, which builds the server hello from the PIN
                                                // stored just above.
                                                lastCommand = "http://" + deviceIp
                                                        + ":8080/ws/pairing?step=0&app_id=12345" + "&device_id="
                                                        + connectedDevice.getId() + "&type=1";
                                                // The new task reads the fields assigned just above,
                                                // so they must be set before start(). The caller
                                                // then waits until run() has returned.
                                                discoveryThread = new Thread(new PairingTask());
                                                discoveryThread.start();
                                                try {
                                                    discoveryThread.join();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                    pinDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                                    .hideSoftInputFromWindow(input.getWindowToken(), 0);
                                            // cancel() triggers the OnCancelListener below, so
                                            // pressing Cancel also disconnects the device.
                                            dialog.cancel();
                                        }
                                    });
                                    // This runs both for the Cancel button and for a back press.
                                    // Either one drops the device and restores the default theme.
                                    pinDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface arg0) {
                                            if (connectedDevice != null) {
                                                connectedDevice.removeListener(deviceListener);
                                                connectedDevice.disconnect();
                                                connectedDevice = null;
                                                applyDefaultTheme();
                                            }
                                        }
                                    });

                                    // The show() call is wrapped in a BadTokenException catch, so
                                    // a dialog that can no longer be attached to a window is
                                    // dropped instead of crashing the callback.
                                    pinDialogBuilder.show();

                                } catch (WindowManager.BadTokenException e) {
                                }

                            }
                        });
                    } else if (lastCommand.contains("step=0") && lastCommand.contains("type=1")) {
                        // Pairing step 0 with type=1: initiate Samsung TV pairing handshake
                        MainActivity.this.fireTvChannelPending = true;
                        // This branch must stay ahead of the plain step=0 test below, because a
                        // step=0&type=1 URL also contains "step=0" and would otherwise be handled
                        // as a plain PIN request.
                        lastCommand = "http://" + deviceIp + ":8080/ws/pairing?step=1&app_id=12345"
                                + "&device_id=" + connectedDevice.getId();

                        // Generate the server hello from the entered PIN
                        try {
                            handshakeData = PairingCrypto.createServerHello("654321", currentDeviceUuid);
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();
                        }

                        // Build authentication JSON body for Samsung TV
                        authBody = "{\"auth_Data\":{\"auth_type\":\"SPC\",\"GeneratorServerHello\":\""
                                + BaseEncoding.a.encode(handshakeData.get("serverHello")).toUpperCase() + "\"}}";

                        discoveryThread = new Thread(new PairingTask());
                        discoveryThread.start();
                        try {
                            discoveryThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (lastCommand.contains("step=0")) {
                        // Pairing step 0: show PIN dialog for Samsung TV
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    pinDialogBuilder = new AlertDialog.Builder(instance);
                                    pinDialogBuilder.setTitle(R.string.enter_pin_samsung_tv_j_h_title);
                                    pinDialogBuilder.setMessage(R.string.enter_pin_samsung_tv_j_h_msg);

                                    final EditText input = new EditText(MainActivity.this);
                                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    input.setFocusable(true);

                                    final InputMethodManager imm = (InputMethodManager) getSystemService(
                                            INPUT_METHOD_SERVICE);
                                    // Focus and the keyboard are requested after a delay, so the
                                    // dialog window exists when they are asked for.
                                    input.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            input.requestFocus();
                                            imm.showSoftInput(input, 0);
                                        }
                                    }, 500);

                                    LinearLayout container = new LinearLayout(appContext);
                                    container.setOrientation(LinearLayout.VERTICAL);
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    lp.setMargins(60, 60, 60, 60);
                                    input.setSingleLine(true);
                                    input.setMaxLines(1);
                                    input.setLines(1);

                                    container.addView(input, lp);
                                    pinDialogBuilder.setView(container);
                                    pinDialogBuilder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                                    .hideSoftInputFromWindow(input.getWindowToken(), 0);
                                            currentDeviceUuid = input.getText().toString();
                                            // The same four-character rule applies as in the cloud
                                            // PIN dialog.
                                            if (TextUtils.isEmpty(currentDeviceUuid) || currentDeviceUuid.length() != 4) {
                                                MainActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            Snackbar snack = Snackbar.make(rootView,
                                                                    getResources().getString(
                                                                            R.string.snackbar_samsung_tv_j_h_pairing_pin_error_msg),
                                                                    Snackbar.LENGTH_LONG);
                                                            snack.l(Color.WHITE);
                                                            snack.e = 5 * 1000;
                                                            snack.setAction(getResources().getString(
                                                                    R.string.snackbar_samsung_tv_j_h_pairing_pin_error_try_again_btn),
                                                                    new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            connectButton2.callOnClick();
                                                                        }
                                                                    });

                                                            View view = snack.c;
                                                            view.setBackgroundColor(
                                                                    getResources().getColor(R.color.colorAccentDark));
                                                            TextView tv = (TextView) view.findViewById(
                                                                    R.id.snackbar_text);
                                                            tv.setTextColor(Color.WHITE);
                                                            tv.setMaxLines(6);
                                                            snack.n();

                                                        } catch (Exception ignore) {
                                                        }
                                                        if (connectedDevice != null) {
                                                            connectedDevice.removeListener(deviceListener);
                                                            connectedDevice.disconnect();
                                                            connectedDevice = null;
                                                            applyDefaultTheme();
                                                        }
                                                    }
                                                });

                                            } else if (currentDeviceUuid != null && connectedDevice != null) {
                                                // The plain path skips the type=1 round trip and
                                                // goes straight to step 1, sending the server hello
                                                // in the body.
                                                fireTvChannelPending = true;
                                                lastCommand = "http://" + deviceIp
                                                        + ":8080/ws/pairing?step=1&app_id=12345" + "&device_id="
                                                        + connectedDevice.getId();
                                                try {
                                                    // The same fixed string is passed here as in the
                                                    // type=1 branch and in parseClientHello.
                                                    handshakeData = PairingCrypto.createServerHello("654321",
                                                            currentDeviceUuid);
                                                } catch (GeneralSecurityException e) {
                                                    e.printStackTrace();
                                                }
                                                // The encoded server hello is upper-cased before it
                                                // is placed in the body.
                                                authBody = "{\"auth_Data\":{\"auth_type\":\"SPC\""
                                                        + ",\"GeneratorServerHello\":\""
                                                        + BaseEncoding.a.encode(handshakeData.get("serverHello")).toUpperCase()
                                                        + "\"}}";

                                                discoveryThread = new Thread(new PairingTask());
                                                discoveryThread.start();
                                                try {
                                                    discoveryThread.join();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                    pinDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                                    .hideSoftInputFromWindow(input.getWindowToken(), 0);
                                            dialog.cancel();
                                        }
                                    });
                                    pinDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface arg0) {
                                            if (connectedDevice != null) {
                                                connectedDevice.removeListener(deviceListener);
                                                connectedDevice.disconnect();
                                                connectedDevice = null;
                                                applyDefaultTheme();
                                            }
                                        }
                                    });

                                    pinDialogBuilder.show();
                                } catch (WindowManager.BadTokenException e) {
                                }
                            }
                        });
                    } else if (lastCommand.contains("step=1")) {
                        // Pairing step 1: read request id and client hello, answer with the server ack
                        String result = response.g.g()
                                .replace("\\", "");
                        response.close();
                        // Backslashes were stripped above, so an escaped pair like
                        // \"request_id\":\"12\" now reads "request_id":"12" and these patterns can
                        // match it. The lazy group stops at the first closing quote, and DOTALL
                        // lets it match across line breaks.
                        String requestIdGroup = "request_id\":\"(.*?)\"";
                        String generatorClientHelloGroup = "GeneratorClientHello\":\"(.*?)\"";
                        Pattern aWebSocketPattern = Pattern.compile(requestIdGroup, Pattern.DOTALL);
                        Pattern generatorClientHelloPattern = Pattern.compile(generatorClientHelloGroup, Pattern.DOTALL);

                        Matcher eventMatcher = null;
                        Matcher userMatcher = null;
                        if (result != null) {
                            eventMatcher = aWebSocketPattern.matcher(result);
                            userMatcher = generatorClientHelloPattern.matcher(result);
                        }
                        String userData = "";
                        if (result != null) {
                            // If a key occurs more than once, the last match wins. With no match,
                            // lastAddress keeps whatever value it held before, and userData stays
                            // empty.
                            while (eventMatcher.find()) {
                                if (eventMatcher.groupCount() != 0) {
                                    lastAddress = eventMatcher.group(1);
                                }
                            }
                            while (userMatcher.find()) {
                                if (eventMatcher.groupCount() != 0) {
                                    userData = userMatcher.group(1);
                                }
                            }
                        }
                        // The request id is sent back in the step 2 body as a number, so it must
                        // be decimal digits that fit in an int. For example, "12" becomes 12.
                        int serverHello = Integer.parseInt(lastAddress);

                        try {
                            // The hash and AES_key come from the server hello built in this same
                            // pairing run. SKPrime from the result is used twice: it signs the ack
                            // here, and it checks ClientAckMsg in step 2.
                            thumbnailCache = PairingCrypto.parseClientHello(userData,
                                    handshakeData.get("hash"), handshakeData.get("AES_key"),
                                    "654321");
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();
                        }
                        String clientAckMsg = null;
                        try {
                            clientAckMsg = PairingCrypto.createServerAck(thumbnailCache.get("SKPrime"));
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();
                        }

                        // If the device is still connected, proceed to pairing step 2
                        if (connectedDevice != null) {
                            // The step 2 body carries the request id from step 1 and the server
                            // ack built from SKPrime.
                            lastCommand = "http://" + deviceIp + ":8080/ws/pairing?step=2"
                                    + "&app_id=12345" + "&device_id=" + connectedDevice.getId();
                            authBody = "{\"auth_Data\":{\"auth_type\":\"SPC\",\"request_id\":\""
                                    + serverHello
                                    + "\",\"ServerAckMsg\":\""
                                    + clientAckMsg
                                    + "\"}}";
                            // The flag is set after authBody so that the next task sends this
                            // body.
                            fireTvChannelPending = true;
                            discoveryThread = new Thread(new PairingTask());
                            discoveryThread.start();
                            try {
                                discoveryThread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // No device connected any more
                            showConnected(MainActivity.this);
                            // No step 2 request is sent, so pairing ends here.
                            return;
                        }
                    } else if (lastCommand.contains("step=2")) {
                        // Pairing step 2: finalize pairing, establish session
                        String result = response.g.g()
                                .replace("\\", "");

                        Pattern clientAckMsgPattern = Pattern.compile("ClientAckMsg\":\"(.*?)\"", Pattern.DOTALL);
                        Pattern sessionIdPattern = Pattern.compile("session_id\":\"(.*?)\"", Pattern.DOTALL);

                        Matcher clientAckMatcher = null;
                        Matcher sessionMatcher = null;
                        Map<String, String> map = new HashMap<String, String>();
                        if (result != null) {
                            clientAckMatcher = clientAckMsgPattern.matcher(result);
                            sessionMatcher = sessionIdPattern.matcher(result);
                            while (clientAckMatcher.find()) {
                                if (clientAckMatcher.groupCount() != 0) {
                                    map.put("ClientAckMsg", clientAckMatcher.group(1));
                                }
                            }
                            while (sessionMatcher.find()) {
                                if (sessionMatcher.groupCount() != 0) {
                                    map.put("session_id", sessionMatcher.group(1));
                                }
                            }
                        }
                        // A missing or empty ClientAckMsg stops pairing. The body is closed and no
                        // token is written.
                        String value = map.get("ClientAckMsg");
                        if (TextUtils.isEmpty(value)) {
                            if (response.g != null) {
                                response.g.close();
                            }
                            return;
                        } else {
                            try {
                                // This uses the SKPrime from step 1, so thumbnailCache must not be
                                // replaced between the two steps. On failure the body is closed
                                // and nothing is stored.
                                PairingCrypto.verifyClientAck(value, thumbnailCache.get("SKPrime"));
                            } catch (GeneralSecurityException e) {
                                e.printStackTrace();
                                if (response.g != null) {
                                    response.g.close();
                                }
                                return;
                            }
                        }

                        // session_id gets the same rule as the request id: decimal digits that fit
                        // in an int.
                        socketPort = Integer.parseInt(map.get("session_id"));
                        // Close the cloud PIN page on the TV
                        if (cloudPinMode) {
                            StringBuilder urlCommand = new StringBuilder();
                            urlCommand.append("http://");
                            urlCommand.append(deviceIp);
                            urlCommand.append(":8080/ws/apps/CloudPINPage/run");
                            lastCommand = urlCommand.toString();

                            // The page is closed with a DELETE and no body. Its response comes
                            // back with lastCommand ending in "/run", which matches none of the
                            // branches above, so only the common close at the end runs and the
                            // chain stops there.
                            fireTvChannelPending = false;
                            isScanning = true;
                            discoveryThread = new Thread(new PairingTask());
                            discoveryThread.start();
                            try {
                                discoveryThread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Keep the session key
                        imageBytes = thumbnailCache.get("ctx");

                        // Store the session key and session id for this device
                        firetvTokens
                                .add(connectedDevice.getFriendlyName()
                                        + ":" + BaseEncoding.a.encode(imageBytes)
                                        + ":" + socketPort);
                        // Each entry reads name:key:session, for example "Living Room:<encoded
                        // ctx>:3". A HashSet ignores an identical entry. commit() writes
                        // synchronously, and that happens here on the callback thread.
                        prefsEditor.putStringSet("firetvTokens", firetvTokens);
                        prefsEditor.commit();

                        if (imageBytes != null) {
                            // Show pairing success Snackbar
                            Snackbar snack = Snackbar.make(rootView,
                                    String.format(getResources().getString(
                                            R.string.snackbar_samsung_tv_j_h_pairing_confirmed_msg),
                                            connectedDevice.getFriendlyName()),
                                    Snackbar.LENGTH_LONG);
                            snack.l(Color.WHITE);
                            snack.e = 10 * 1000;
                            snack.setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // do nothing here
                                }
                            });

                            View view = snack.c;
                            view.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                            TextView tv = (TextView) view
                                    .findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            tv.setMaxLines(6);
                            snack.n();
                            showReviewPrompt();
                        }
                    }

                    // This is the common close for every branch that did not return early.
                    if (response.g != null) {
                        response.g.close();
                    }

                }

                @Override
                public void k(u4.d call, IOException e) {
                    if (connectedDevice != null) {
                        // The message is formatted here, before connectedDevice is cleared further
                        // down. The runnable runs later on the UI thread and by then could no
                        // longer read the device name.
                        final String msg = String.format(
                                MainActivity.this.getResources().getString(R.string.snackbar_samsung_tv_j_h_not_reachable),
                                connectedDevice.getFriendlyName());
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Snackbar snack = Snackbar.make(rootView, msg,
                                            Snackbar.LENGTH_LONG);
                                    snack.l(Color.WHITE);
                                    snack.e = 10 * 1000;
                                    snack.setAction(MainActivity.this.getResources().getString(R.string.ok),
                                            new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // do nothing here
                                        }
                                    });

                                    View view = snack.c;
                                    view.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.colorAccentDark));
                                    TextView tv = (TextView) view
                                            .findViewById(R.id.snackbar_text);
                                    tv.setTextColor(Color.WHITE);
                                    tv.setMaxLines(6);
                                    snack.n();
                                } catch (Exception ignore) {
                                }
                            }
                        });
                        // This runs on the callback thread right away, so it usually happens
                        // before the snackbar runnable above.
                        connectedDevice.removeListener(deviceListener);
                        connectedDevice.disconnect();
                        connectedDevice = null;
                        applyDefaultTheme();
                    } else {
                        showConnected(MainActivity.this);
                    }
                }
            };

            ((y4.e_2) call).r(response);
        }
    }

    // End PairingTask

}
