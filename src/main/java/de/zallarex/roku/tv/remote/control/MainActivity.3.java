package de.zallarex.roku.tv.remote.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.config.ServiceDescription;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.zallarex.roku.tv.remote.control.androidtv.AndroidRemoteTv;
import de.zallarex.roku.tv.remote.control.androidtv.remote.Remotemessage;
import h2.j_2;

import java.io.BufferedReader;
import java.io.File;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;

import app.remote.callbacks.DeviceListHeightUpdater;
import app.remote.callbacks.PairingKeyErrorDialog;
import callbacks.SendRemoteKeyRunnable;
import app.remote.callbacks.ShowErrorTask;
import network.NetworkStatus;
import u4.g0_2;
import u4.x_2;
import u4.z_2;

/**
 * Static fields are shared by every instance and outlive the activity. The static helpers below
 * read connectedDevice, deviceIp and currentInput from them.
 */
@SuppressLint("JavascriptInterface")
public class MainActivity extends e.f_2 implements j_2 {
    public x_2 httpClient;
    public boolean active = false;
    public boolean connecting2 = false;
    public OrientationChangeListener orientationListener;
    public RelativeLayout bottomBar;
    public View rootView;
    public View contentView;
    public static Context appContext;
    public static String appIdKey1;
    public static String appIdKey3;
    public static boolean amazonBuild = false;
    public static String fourthMatchValue;
    public static String fifthMatchValue;
    public static Boolean isPro = false;
    public static String currentInput = "";
    public RelativeLayout rootLayout;
    public LinearLayout buttonRow;

    public AlertDialog alertDialog;
    public ProgressDialog progressDialog;
    public boolean isPendingAction;
    public String modelName = "";
    public String modelNumber = "";
    public static String deviceIp;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public AndroidRemoteTv remoteTv = null;
    public AlertDialog errorDialog;
    public static boolean extraKeysVisible = false;
    public static ConnectableDevice connectedDevice;
    public FirebaseAnalytics analytics;
    public FirebaseCrashlytics crashlytics;

    /**
     * Each set holds "key:value" strings that parseDeviceSets matches against currentInput.
     */
    public static HashSet<String> blockedIps = new HashSet<String>();
    public static HashSet<String> knownIps = new HashSet<String>();
    public static HashSet<String> dlnaServiceEntries = new HashSet<String>();
    public static HashSet<String> installedApps = new HashSet<String>();
    public static HashSet<String> amazonShortcutIds = new HashSet<String>();
    public static HashSet<String> amazonShortcutImages = new HashSet<String>();
    public static HashSet<String> defaultYoutubeIds = new HashSet<String>();
    public static String amazonModelId;
    public static String amazonImageUrl;
    public ImageView inputIcon;
    public ImageView connectButton2;
    public ImageView homeButton;
    public ImageView castIcon;
    public ImageView arrowUpIcon;
    public Handler handler = null;
    public HandlerThread workerThread = null;
    public Animation fadeAnimation;
    public g0_2 samsungSocket;
    public Socket socket;
    public BufferedReader socketReader;
    public RelativeLayout bannerLayout;
    public boolean isSocketReady = false;
    public TextView titleText;
    public TextView statusText;
    public ReviewManager reviewManager;
    public String pairingCode;
    public String clientId;
    public String lastAddress;
    public ConnectableDeviceListener deviceListener;

    // Base64-encodes the text, length-prefixes it and puts it behind the length-prefixed clientId token
    public static byte[] encodeMessage(MainActivity activity, String pairingCode) {
        String token = activity.clientId;

        byte[] messagePayloadBytes = pairingCode.getBytes();

        byte[] base64EncodedMessage = Base64.encode(messagePayloadBytes, Base64.DEFAULT);

        // Each length prefix is a single byte, so a value above 255 wraps. Base64.DEFAULT appends
        // a newline, and that newline is counted: "1234" encodes to "MTIzNA==" plus a newline, 9
        // bytes, giving {0, 0, 0, 9, 0}.
        byte[] messageLengthBytes = {0x00, 0x00, 0x00, (byte) base64EncodedMessage.length, 0x00};

        byte[] messageBytes = concatBytes(messageLengthBytes, base64EncodedMessage);

        byte[] tokenBytes = token.getBytes();

        // This prefix holds the character count of token, while tokenBytes holds its encoded
        // bytes; the two agree only when every character encodes to one byte.
        byte[] tokenLengthBytes = {0x00, (byte) token.length(), 0x00};

        int messageSize = messageBytes.length;

        // messageSize covers the 5 prefix bytes plus the Base64 text, so for "1234" it is 5 + 9 =
        // 14, and this prefix is {14, 0}.
        byte[] messageLengthSizeBytes = {(byte) messageSize, 0x00};

        // Layout: token length, token, message size, then the message with its own length prefix.
        // The order matters to whoever parses the bytes.
        byte[] finalMessageBytes = concatBytes(tokenLengthBytes, tokenBytes, messageLengthSizeBytes, messageBytes);


        return finalMessageBytes;
    }
    /**
     * Copies byteArray1 first, then each further array in argument order. With no further arrays,
     * a copy of byteArray1 is returned.
     */
    public static byte[] concatBytes(byte[] byteArray1, byte[]... byteArrays) {
        int totalLength = byteArray1.length;
        for (byte[] byteArray : byteArrays) {
            totalLength += byteArray.length;
        }

        byte[] result = Arrays.copyOf(byteArray1, totalLength);

        int offset = byteArray1.length;
        for (byte[] byteArray : byteArrays) {
            System.arraycopy(byteArray, 0, result, offset, byteArray.length);
            offset += byteArray.length;
        }

        return result;
    }

    // Convert density-independent pixels to pixels
    public static int dpToPx(int dp,Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        // densityDpi / 160 is integer division, so the scale is a whole number: 480 dpi gives 3,
        // and 420 dpi gives 2 rather than 2.625.
        float scale = densityDpi / 160;
        return (int) (dp * scale);
    }
// For each set, stores the part after ':' of the first entry that contains the current input
public static void parseDeviceSets() {
    // Entries are "key:value" strings. Nothing changes while connectedDevice is null. For each
    // set, the loop stops at the first entry containing currentInput.
    if (blockedIps.isEmpty() == false) {
        for (String i : blockedIps) {
            if(connectedDevice != null){
                // An empty currentInput is contained in every entry. HashSet iteration order is
                // unspecified, so when several entries match, which one wins is not fixed.
                if (i.contains(currentInput)) {
                    // Only the text between the first and second ':' is kept; anything after a
                    // second ':' is dropped.
                    String[] splittedIp = i.split(":");
                    if (splittedIp.length > 1) {
                        appIdKey1 = splittedIp[1];
                    }
                    break;
                }
            }
        }
    }

    if (dlnaServiceEntries.isEmpty() == false) {
        for (String i : dlnaServiceEntries) {
            if(connectedDevice != null){
                if (i.contains(currentInput)) {
                    String[] splittedIp = i.split(":");
                    if (splittedIp.length > 1) {
                        appIdKey3 = splittedIp[1];
                    }
                    break;
                }
            }
        }
    }
    if (amazonShortcutIds.isEmpty() == false) {
        for (String i : amazonShortcutIds) {
            if(connectedDevice != null){
                if (i.contains(currentInput)) {
                    String[] splittedIp = i.split(":");
                    if (splittedIp.length > 1) {
                        amazonModelId = splittedIp[1];
                    }
                    break;
                }
            }
        }
    }
    // Unlike the three sets above, a matching entry without ':' clears the value to null in this
    // set and the two below.
    if (knownIps.isEmpty() == false) {
        for (String i : knownIps) {
            if(connectedDevice != null){
                if (i.contains(currentInput)) {
                    String[] splittedIp = i.split(":");
                    if (splittedIp.length > 1) {
                        fourthMatchValue = splittedIp[1];
                    } else
                        fourthMatchValue = null;
                    break;
                }
            }
        }
    }
    if (amazonShortcutImages.isEmpty() == false) {
        for (String i : amazonShortcutImages) {
            if(connectedDevice != null){
                if (i.contains(currentInput)) {
                    String[] splittedIp = i.split(":");
                    if (splittedIp.length > 1) {
                        amazonImageUrl = splittedIp[1];
                    } else
                        amazonImageUrl = null;
                    break;
                }
            }
        }
    }
    if (installedApps.isEmpty() == false) {
        for (String i : installedApps) {
            if(connectedDevice != null){
                if (i.contains(currentInput)) {
                    String[] splittedIp = i.split(":");
                    if (splittedIp.length > 1) {
                        fifthMatchValue = splittedIp[1];
                    } else
                        fifthMatchValue = null;
                    break;
                }
            }
        }
    }
}
    public static /** Hides keyboard and clears focus on view **/
    void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        // Nothing is hidden unless the input method is currently accepting text.
        if (inputMethodManager.isAcceptingText()) {
            try {
                View focusedView = activity.getCurrentFocus();
                // getCurrentFocus can return null. The resulting NullPointerException, like a bad
                // token, falls back to the passed view.
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            } catch (WindowManager.BadTokenException | NullPointerException bt) {
                try {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    view.clearFocus();
                } catch (WindowManager.BadTokenException | NullPointerException bb) {
                    // Ignore
                }
            }
        }
    }

    // helper methods
    public static boolean isAmazonDevice(ConnectableDevice device) {
        if (device != null) {
            DeviceService dial = device.getServiceByName("DIAL");

            int serviceDialPort = 0;
            String dialServiceManufacturer = "";
            if (dial != null) {
                ServiceDescription sc = dial.getServiceDescription();
                if (sc != null) {
                    serviceDialPort = sc.getPort();
                    dialServiceManufacturer = sc.getManufacturer();

                    // This method has a side effect on extraKeysVisible whenever a DIAL
                    // description exists: the flag is false for a non-TV device whose manufacturer
                    // is null or "amazon", and true otherwise.
                    if (!sc.isTV() && (sc.getManufacturer() == null || sc.getManufacturer().toLowerCase().equals("amazon"))) {
                        extraKeysVisible = false;
                    } else {
                        extraKeysVisible = true;
                    }
                }
            }
            // Model numbers starting with "AEO" are rejected before any other check, except
            // "AEOHY", which goes on to the tests below.
            if (device.getModelNumber() != null && device.getModelNumber().startsWith("AEO") && !device.getModelNumber().equals("AEOHY")) {
                return false;
            }
            // The rename runs before the name tests below, and every later reader of getModelName
            // sees the new name.
            if (device.getModelNumber() != null) {
                if (device.getModelName().equals("AFTBTX4")) {
                    device.setModelName("Redmi 4K Ultra - Fire TV (2023)");
                } else if (device.getModelName().equals("AFTSHN02")) {
                    device.setModelName("TCL FHD - Fire TV (2023)");
                } else if (device.getModelName().equals("AFTMD001")) {
                    device.setModelName("TCL S4/Q6 4K - Fire TV (2023)");
                }
            }
            // The port is compared as text, so any port whose digits contain "60000" matches. A
            // device qualifies if any one of these conditions holds.
            return ((serviceDialPort + "").contains("60000") || (dialServiceManufacturer != null && dialServiceManufacturer.toLowerCase().contains("amazon"))
                    || (device.getModelName() != null && device.getModelName().toLowerCase().contains("ok."))
                    || (device.getModelNumber() != null && device.getModelNumber().toLowerCase().startsWith("aft")) || (device.getFriendlyName() != null && device.getFriendlyName().toLowerCase().equals("amazondevice"))) ? true : false;
        }
        return false;
    }

    public static boolean isNetcastTv(ConnectableDevice device) {
        return device != null && device.getServiceByName("Netcast TV") != null;
    }

    public static boolean isWebOsTv(ConnectableDevice device) {
        return device != null && device.getServiceByName("webOS TV") != null;
    }

    public static boolean isPort6466Device(ConnectableDevice device) {
        //DIAL service 1st then Chromecast
        if (device != null) {
            // Chromecast is consulted only when there is no DIAL service; a DIAL service on
            // another port yields false.
            DeviceService connectService = device.getServiceByName("DIAL") != null ? device.getServiceByName("DIAL") : device.getServiceByName("Chromecast");
            if (connectService != null) {
                ServiceDescription sc = connectService.getServiceDescription();
                if (sc != null && sc.getPort() == 6466) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isAndroidTv(ConnectableDevice device) {
        //DIAL service 1st then Chromecast
        if (device != null) {
            DeviceService connectService = device.getServiceByName("DIAL") != null ? device.getServiceByName("DIAL") : device.getServiceByName("Chromecast");
            if (connectService != null) {
                ServiceDescription sc = connectService.getServiceDescription();
                if (sc != null && (sc.getPort() == 8008 || sc.getPort() == 8009
                        || (sc.getManufacturer() != null && sc.getManufacturer().toLowerCase().contains("google"))
                        || (sc.getManufacturer() != null && sc.getManufacturer().toLowerCase().contains("xiaomi"))
                        || (device.getModelName() != null && device.getModelName().toLowerCase().contains("android tv")) || (device.getFriendlyName() != null && device.getFriendlyName().toLowerCase().contains("android tv"))
                        || (sc.getServiceID() != null && sc.getServiceID().toLowerCase().contains("chromecast")))) {
                    // Vizio manufacturers are excluded even when port, name or service ID match.
                    return (sc.getManufacturer() == null || !sc.getManufacturer().toLowerCase().contains("vizio")) ? true : false; //exclude Vizio devices
                }
            }
        }
        return false;
    }

    public static boolean isRokuDevice(ConnectableDevice device) {
        if (device != null) {
            DeviceService dial = device.getServiceByName("DIAL");
            if (dial != null) {
                ServiceDescription sc = dial.getServiceDescription();
                // When a DIAL service exists it alone decides, and the Roku service is not
                // checked.
                return ((sc.getPort() + "").contains("8060")) ? true : false;
            }
            DeviceService roku = device.getServiceByName("Roku");
            if (roku != null) {
                ServiceDescription sc = roku.getServiceDescription();
                return ((sc.getPort() + "").contains("8060")) ? true : false;
            }
        }
        return false;
    }
    public static boolean isSamsungDevice(ConnectableDevice device) {
        if (device != null) {
            DeviceService dial = device.getServiceByName("DIAL");
            // DLNA is used only when there is no DIAL service.
            if (dial == null)
                dial = device.getServiceByName("DLNA");
            if (dial != null) {
                ServiceDescription sc = dial.getServiceDescription();
                if (sc != null) {
                    String serviceDialPort = sc.getPort() + "";
                    String dialServiceManufacturer = sc.getManufacturer();
                    return (serviceDialPort.contains("7678") || (dialServiceManufacturer != null && (dialServiceManufacturer.toLowerCase().contains("samsung") || dialServiceManufacturer.toLowerCase().contains("tizen")))
                            || (device.getModelName() != null && (device.getModelName().toLowerCase().contains("samsung") || device.getModelName().toLowerCase().contains("tizen")))
                            || (device.getModelNumber() != null && (device.getModelNumber().toLowerCase().contains("samsung") || device.getModelNumber().toLowerCase().contains("tizen"))));
                }
            }
        }
        return false;
    }
    public static boolean isVizioDevice(ConnectableDevice device) {
        return device != null && device.getServiceByName("Vizio") != null;
    }

    public static void showDisconnected(MainActivity activity) {
        activity.runOnUiThread(new ShowErrorTask(activity));
    }
    public static void showConnected(MainActivity activity) {
        activity.runOnUiThread(new DeviceListHeightUpdater(activity));
    }
    public static void sendFeedbackEmail(MainActivity activity, String ErrorMsg) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        PackageInfo pInfo = null;
        boolean hasLog = false;

        try {
            // If the lookup fails, pInfo stays null and the subject shows "?" instead of the
            // version.
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            File lastLogFile = new File(activity.getFilesDir(), "de.zallarex.roku.tv.remote.control.log");
            Uri attachment = a0.b_2.a(activity.getApplicationContext(), "de.zallarex.roku.tv.remote.control.provider", lastLogFile);

            // The log is attached only when the file is non-empty and a URI was obtained. Any
            // exception drops the attachment and the "crash report" line.
            if (lastLogFile.length() > 0 && attachment != null) {
                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, attachment);
                hasLog = true;
            } else
                hasLog = false;
        } catch (Exception e) {
            hasLog = false;
        }
        String mailSubject = activity.getResources().getString(R.string.feedback_mail_subject);
        if (NetworkStatus.isAmazon() || NetworkStatus.isKindle())
        {
            mailSubject = activity.getResources().getString(R.string.feedback_mail_subject_amazon);
        }
        NetworkStatus.context = appContext;
        NetworkStatus networkStatus = NetworkStatus.instance;
        networkStatus.refresh();
        // The subject is the base text, then " PRO " or " ", then "x" for builds other than
        // Amazon, then versionName.versionCode.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailSubject + (isPro ? " PRO " : " ") + (amazonBuild ? "" : "x") + (pInfo == null ? "?" : (pInfo.versionName + "." + pInfo.versionCode)));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getResources().getString(R.string.feedback_mail_address)});
        String androidDeviceInfo = android.os.Build.MANUFACTURER + " / " + android.os.Build.MODEL;
        NetworkStatus.context = appContext;
        String androidDeviceInfoPart1 = activity.getResources().getString(R.string.feedback_mail_android_device_text) + "\n" + androidDeviceInfo + "\n" + networkStatus.ipAddress() + "\n" + networkStatus.gateway() + "\n";
        NetworkStatus.context = appContext;
        androidDeviceInfoPart1 += "Wi-Fi: " + ((networkStatus.wifiConnected) ? "Yes" : "No") + ", LAN: " + ((networkStatus.lanConnected) ? "Yes" : "No");
        NetworkStatus.context = appContext;
        androidDeviceInfoPart1 += ", Mobile: " + ((networkStatus.mobileConnected) ? "Yes" : "No");
        String email = androidDeviceInfoPart1 + "\n\n" + activity.getResources().getString(R.string.feedback_mail_store_text)
                + "\n" + activity.getResources().getString(R.string.feedback_mail_store_googleplay)
                + "\n\n" + activity.getResources().getString(R.string.feedback_mail_receiver_model) + "\n";
        // When name and number are equal, the model is written once; otherwise it is written as
        // "name (number)".
        if (activity.modelName != null && activity.modelName.equals(activity.modelNumber)) {
            email += activity.modelName;
        } else {
            email += activity.modelName + " (" + activity.modelNumber + ")";
        }
        email += "\n\n" + (!TextUtils.isEmpty(ErrorMsg) ? "Error Message: " + ErrorMsg + "\n\n" : "") + (hasLog ? "Attached is my last crash report:" : "");

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, email);
        activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(R.string.feedback_mail_chooser)));
    }
public static void reconnect(MainActivity activity){
    activity.initMenuLists();
}
    public static void grayscaleView(ImageView imageView) {
            // Convert the ImageView to grayscale
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0f); // Reduce saturation to give a faded look
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            imageView.setColorFilter(filter);
            // Set opacity to 50%
            imageView.setImageAlpha(128);
    }

    public static void restoreColorView(ImageView imageView) {
            // Restore the original color of the ImageView
            imageView.setColorFilter(null);
            // Resets both the filter and the alpha set by grayscaleView; 255 is fully opaque,
            // while 128 there is about half.
            imageView.setImageAlpha(255);

    }
    // Sends a request to port 8080 of the TV and hands the result to TvRequestCallback
    public static void sendHttpPost(final MainActivity activity,int pinlen,byte[] encodedMessage,String fourthtext) {
        // The start time is taken before the request is issued, so TvRequestCallback can measure
        // elapsed time from it.
        final long start = System.currentTimeMillis();
        z_2.a_2 requestBuilder = new z_2.a_2();
        // Reads the static deviceIp, which must be set before this call.
        requestBuilder.f("http://"+deviceIp+":8080");
        z_2 request = requestBuilder.b();
        u4.d call = activity.httpClient.b(request);
        TvRequestCallback callback = new TvRequestCallback(activity, start, encodedMessage, pinlen, fourthtext);
        ((y4.e_2) call).r(callback);
    }
    // Length-prefixed, Base64-encoded IP address, device name and app label behind the pairingCode token
    public static byte[] buildHandshakeMessage(MainActivity activity) {
        byte[] cdx = Base64.encode((deviceIp).getBytes(), Base64.DEFAULT);
        byte[] mc = Base64.encode((Build.MANUFACTURER +" / " + Build.MODEL).getBytes(), Base64.DEFAULT);
        byte[] appString = Base64.encode("*TV Remote App*".getBytes(), Base64.DEFAULT);
        // The message starts with the byte 100. Each Base64 field follows its own {length, 0}
        // prefix, and each length includes the newline that Base64.DEFAULT appends. Every length
        // must fit in one byte.
        byte[] msgBytes = concatBytes(new byte[]{100, 0, (byte) cdx.length, 0}, cdx, new byte[]{(byte) mc.length, 0}, mc, new byte[]{(byte) appString.length, 0}, appString);
        // The outer frame matches encodeMessage: pairingCode length, pairingCode bytes, then the
        // size of msgBytes followed by msgBytes.
        return concatBytes(new byte[]{0, (byte) activity.pairingCode.length(), 0}, activity.pairingCode.getBytes(), new byte[]{(byte) msgBytes.length, 0}, msgBytes);
    }

    public final void sendMarketLink(final String appId) {
        if(remoteTv != null) {
            // The worker thread is created lazily and shared with sendKeyCode. All commands run in
            // posting order on one looper.
            if (workerThread == null) {
                workerThread = new HandlerThread("TVHandlerThread");
                workerThread.start();
                Looper looper = workerThread.getLooper();
                handler = new Handler(looper);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        remoteTv.sendAppLink("market://details?id=" + appId);
                        // This Handler is created on the worker thread, so it binds to that
                        // looper. The center press one second later is queued behind any commands
                        // already posted. If sendAppLink throws, the press is skipped.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_DPAD_CENTER);
                            }
                        }, 1000);
                    } catch (Exception ignore) {
                    }
                }
            });
        }
    }
    public final void sendKeyCode(final Remotemessage.RemoteKeyCode keyCode) {
        if(remoteTv != null) {
        if (workerThread == null) {
            workerThread = new HandlerThread("TVHandlerThread");
            workerThread.start();
            Looper looper = workerThread.getLooper();
            handler = new Handler(looper);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    remoteTv.sendCommand(keyCode, Remotemessage.RemoteDirection.SHORT);
                } catch (Exception e) {
                    Log.d("AndroidRemoteApp", "ckr Android TV sendCommand failed: " + e);
                }
            }
        });
        }
    }

    public final void sendRemoteKey(String ChannelData){
        // When ready, samsungSocket takes precedence. The plain socket is used only when
        // samsungSocket is null, and if both are null the key is dropped.
        if (isSocketReady) {
            if(samsungSocket != null)
                samsungSocket.a("{\"params\": {\"Cmd\": \"Click\", \"Option\": \"false\", \"TypeOfRemote\": \"SendRemoteKey\", \"DataOfCmd\": \"" + ChannelData + "\"}, \"method\": \"ms.remote.control\"}");
            else{
            if(socket != null) {
                // Writing to the plain socket runs on a new thread, off the UI thread.
                Thread thread = new Thread(new SendRemoteKeyRunnable(this,ChannelData));
                thread.start();
            }
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Snackbar snk;
                    // connectedDevice must be non-null here, because its friendly name is read.
                    snk = Snackbar.j(rootView, String.format(getResources().getString(
                            R.string.snackbar_samsung_tv_allow_connection_pairing_unfinished_msg), MainActivity.connectedDevice.getFriendlyName()), Snackbar.LENGTH_LONG);
                    snk.l(Color.WHITE);
                    snk.e = 10000;
                    View snkView = snk.c;
                    snkView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark)); // set Snackbar background
                    TextView textView = snkView.findViewById(R.id.snackbar_text); // change Snackbar text color
                    textView.setTextColor(Color.WHITE);
                    textView.setMaxLines(5);
                    snk.n();

                }
            });
        }
    }

    public static void submitPairingCode(MainActivity mainActivity, String pairingKey) {
        if (mainActivity.remoteTv != null) {
            // A key must be exactly 6 characters; anything else ends the pairing session and tears
            // down the connection.
            if (TextUtils.isEmpty(pairingKey) || pairingKey.length() != 6) {
                mainActivity.remoteTv.stopPairingSession();
                mainActivity.runOnUiThread(new PairingKeyErrorDialog(mainActivity));
                if (connectedDevice != null) {
                    // The listener is removed before disconnect so it is not notified of this
                    // disconnect. connectedDevice is then nulled, so the static helpers see no
                    // device.
                    connectedDevice.removeListener(mainActivity.deviceListener);
                    connectedDevice.disconnect();
                    connectedDevice = null;
                    mainActivity.applyDefaultTheme();
                }
            } else {
                try {
                    mainActivity.remoteTv.sendSecret(pairingKey);
                } catch (Exception ex) {
                    mainActivity.remoteTv.stopPairingSession();
                    mainActivity.runOnUiThread(new PairingKeyErrorDialog(mainActivity));
                    if (connectedDevice != null) {
                        connectedDevice.removeListener(mainActivity.deviceListener);
                        connectedDevice.disconnect();
                        connectedDevice = null;
                        mainActivity.applyDefaultTheme();
                    }
                }
            }
        } else {
            if (connectedDevice != null) {
                connectedDevice.removeListener(mainActivity.deviceListener);
                connectedDevice.disconnect();
                connectedDevice = null;
                mainActivity.applyDefaultTheme();
            }
        }
        // The error dialog is dismissed on every path, whether pairing succeeded or not.
        if (mainActivity.errorDialog != null)
            mainActivity.errorDialog.dismiss();
    }
}
