package de.zallarex.roku.tv.remote.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.VizioService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import de.zallarex.roku.tv.remote.control.androidtv.remote.Remotemessage;
import callback.ActivityCallback;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import app.remote.callbacks.OrientationRefreshRunnable;
import app.remote.callbacks.NotifyAdapterRunnableA;
import app.remote.callbacks.NotifyAdapterRunnableB;
import app.remote.callbacks.NoOpRunnable;
import app.remote.callbacks.DeviceIconAdapter;
import websocket.WebSocketClient;
import websocket.WebSocketResponse;
import base.BaseActivity;
import socketimpl.WebSocketImpl;
import payload.WebSocketPayload;
import checks.Checks;

@SuppressLint("JavascriptInterface")
public class MainActivity extends BaseActivity implements ActivityCallback {

    // For pro mode upgrade
    public static Boolean isPro = Boolean.FALSE;

    public ReviewInfo reviewInfo;

    // Crashlytics
    public FirebaseCrashlytics crashlytics;

    public static boolean debugMode;

    public View rootView;
    public View contentView;
    public RelativeLayout adBannerWrapper;
    public LinearLayout buttonRow;
    public ImageView inputIcon;
    public ImageView appIcon;
    public ImageView arrowDownIcon;
    public ImageView backImage;
    public TextView titleText;
    public TextView hintText;
    public static TextView statusText;
    public TextView emptyText;
    public TextView adChannelListText;
    public RelativeLayout rootLayout;
    public ImageView backButton;
    public ImageView homeButton;
    public Animation _animation;
    public BufferedReader _inputReader;

    /** SharedPreferences to load saved preferences */
    public SharedPreferences _prefs;

    /**
     * {@link android.content.SharedPreferences.Editor} instance to persist
     * settings
     */
    public SharedPreferences.Editor _prefsEditor;

    public ProgressDialog _progressDialog;

    /** alert dialog instance */
    public AlertDialog _alertDialog;


    /** value to keep track of device orientation changes */
    public boolean _isOrientationBusy = false;

    /** whether the device is currently held in portrait orientation */
    public boolean _isPortrait = false;


    public int keyPressCount = 0;

    // for ConnectSDK devices
    public static ConnectableDevice _connectedDevice;
    public boolean _connecting;
    public ListView _deviceList;
    public DeviceIconAdapter _appAdapter;
    public String _modelName = "";
    public static int _modelYear;

    /**
     * These four lists are paired by index: entry n of each describes the same app. They are
     * static, so every MainActivity instance shares them.
     */
    public static List<String> _appIds;
    public static List<String> _appNames;
    public static List<String> _appImages;
    public static List<Boolean> _appFlags;



    //for Samsung TVs
    public HashSet<String> _firetvTokens;
    /**
     * This is empty until j() parses a token; a non-empty value stops further token parsing there.
     */
    public String _clientToken;
    public WebSocketClient _samsungSocket;
    public Socket socket;
    public DataOutputStream _dataOutputStream;
    public int _legacyMode;
    public String _active_appID;
    public Matcher _imageMatcher;
    public Pattern _imagePattern;

    public boolean canRequestApps;

    public String _appListJson;

    /** Inner class for the Samsung WebSocket callbacks */
    public final class SamsungWebSocketListener extends androidx.fragment.app.h {

        @Override
        public void k(WebSocketClient webSocket, WebSocketResponse response) {
            // The parameter is checked before the cast, and both texts are sent as soon as the
            // socket opens.
            Checks.checkParam(webSocket, "webSocket");
            WebSocketImpl impl = (WebSocketImpl) webSocket;

            impl.send("Hello!");
            impl.send("Connection established!");
        }

        @Override
        public void i(WebSocketClient webSocket, WebSocketPayload payload) {
        }

        @Override
        public void f(WebSocketClient webSocket, Throwable throwable, WebSocketResponse response) {
            // If we are connected to a tv, show an error
            if (_connectedDevice != null) {
                // The name is read before posting, so the runnable does not depend on the static
                // _connectedDevice, which may have changed by the time it runs.
                final String currentDevice = _connectedDevice.getFriendlyName();
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Snackbar snackbar = Snackbar.j(rootView,
                                    String.format(getResources().getString(R.string.snackbar_samsung_tv_websocket_failure), currentDevice),
                                    Snackbar.LENGTH_LONG);
                            snackbar.l(-1);
                            snackbar.e = 10000;
                            snackbar.k(getResources().getString(R.string.ok), new View.OnClickListener() {
                                // do nothing
                                public void onClick(View v) {
                                }
                            });
                            View innerView = snackbar.c;
                            innerView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                            TextView tv = innerView.findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            // The message includes the device name and can run past the snackbar's
                            // default line limit.
                            tv.setMaxLines(6);
                            snackbar.n();
                        } catch (Exception ignored) {

                        }
                    }
                });
            }
        }

        @Override
        public void j(WebSocketClient webSocketClient, String textMessage) {
            textMessage.contains("missing method field from message");

            if (textMessage.contains("ms.channel.unauthorized")) {

                if (_connectedDevice != null) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {

                            Snackbar snackbar = Snackbar.j(rootView, String.format(getResources().getString(R.string.snackbar_samsung_tv_allow_connection_denied_msg), _connectedDevice.getFriendlyName()), Snackbar.LENGTH_LONG);
                            snackbar.l(-1);
                            snackbar.e = 10000;
                            View innerView = snackbar.c;
                            innerView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                            TextView tv = innerView.findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            tv.setMaxLines(5);
                            snackbar.n();
                        }
                    });

                    // The listener is removed before disconnecting so the disconnect is not
                    // reported back through _deviceListener.
                    _connectedDevice.removeListener(_deviceListener);
                    _connectedDevice.disconnect();
                    applyDefaultTheme();
                }

                // Returning here skips the readiness and token handling below, so a refused
                // connection never stores a token.
                return;
            }

            // The socket counts as ready on a connect message that carries no token, or on the
            // companion handshake message.
            if ((textMessage.contains("ms.channel.connect") && !textMessage.contains("token")) || textMessage.contains("1::/com.samsung.companion")) {
                _isSocketReady = true;
            }

            // A token in data means the connection was just allowed, and a confirmation is shown.
            // A missing data object or clients array throws inside the try block and is ignored.
            if (textMessage.contains("ms.channel.connect") && _connectedDevice != null) {
                JSONObject message = null;
                try {
                    message = new JSONObject(textMessage);
                    JSONObject data = message.optJSONObject("data");
                    if (!TextUtils.isEmpty(data.optString("token"))) {
                        Snackbar snackbar = Snackbar.j(rootView, String.format(getResources().getString(R.string.snackbar_samsung_tv_allow_connection_confirmed_msg), _connectedDevice.getFriendlyName()), Snackbar.LENGTH_LONG);
                        snackbar.l(-1);
                        snackbar.e = 10000;
                        snackbar.k(getResources().getString(R.string.ok), new View.OnClickListener() {
                            // do nothing
                            public void onClick(View v) {
                            }
                        });
                        View innerView = snackbar.c;
                        innerView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                        TextView tv = innerView.findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.WHITE);
                        tv.setMaxLines(6);
                        snackbar.n();
                    } else {
                        JSONArray clientsArray = data.optJSONArray("clients");
                        TextUtils.isEmpty(clientsArray.optJSONObject(0).getJSONObject("attributes").optString("token"));
                    }
                } catch (Exception ignored) {

                }
            }

            // Parsing runs only while _clientToken is empty, so once a token is stored, later
            // messages containing "token" do not reconnect or rewrite the preferences.
            if (textMessage.contains("token") && TextUtils.isEmpty(_clientToken) && _connectedDevice != null) {
                String[] itokenSplitArray = textMessage.split(",");
                for (int i = 0; i < itokenSplitArray.length; i++) {
                    if (itokenSplitArray[i].contains("token")) {
                        String[] itokenSplitArray2 = itokenSplitArray[i].split(":");
                        _clientToken = itokenSplitArray2[1];
                        // The token segment is expected to look like "token":"abc"} after
                        // splitting on commas; the part after the first colon is "abc"}, and
                        // substring(1, length - 2) drops the leading quote and the closing quote
                        // and brace. Example: "abc"} has length 6, and substring(1, 4) gives abc.
                        _clientToken = _clientToken.substring(1, _clientToken.length() - 2);

                        // Now that we have the token, connect with it
                        connectSamsungTv(_clientToken);

                        // replace a token stored earlier for this device
                        if (!_firetvTokens.isEmpty()) {
                            for (String token : _firetvTokens) {
                                if (_connectedDevice != null) {
                                    if (token.contains(_connectedDevice.getFriendlyName())) {
                                        _firetvTokens.remove(token);
                                        // The break is required because removing from a HashSet
                                        // and then continuing the for-each loop would throw
                                        // ConcurrentModificationException. Only the first stored
                                        // entry containing the friendly name is replaced.
                                        break;
                                    }
                                }
                            }
                        }
                        // Entries are stored as friendlyName:token, which is why the loop above
                        // matches stored entries by friendly name.
                        _firetvTokens.add(_connectedDevice.getFriendlyName() + ":" + _clientToken);

                        _prefsEditor.putStringSet("firetvTokens", _firetvTokens);
                        _prefsEditor.commit();
                    }
                }
            }

            if (textMessage.contains("ed.installedApp.get")) {
                _active_appID = textMessage;
            }
            if (textMessage.contains("imageBase64")) {
                // Only the first capture group of _imagePattern is kept, and duplicates are
                // skipped, so each image is appended once in arrival order.
                _imageMatcher = _imagePattern.matcher(textMessage);
                while (_imageMatcher.find()) {
                    if (_imageMatcher.groupCount() != 0 && !_appImages.contains(_imageMatcher.group(1))) {
                        _imageMatcher.group(1);
                        boolean debug = debugMode;
                        _appImages.add(_imageMatcher.group(1));
                    }
                }

            }
        }

        @Override
        public void e(WebSocketClient webSocketClient, int code, String reason) {
            // Any close resets readiness, whatever the code or reason.
            _isSocketReady = false;
        }

    }

    /** Tracks whether the device is held in portrait or landscape orientation */
    public class ScreenOrientationListener extends OrientationEventListener {

        public ScreenOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            MainActivity activity = MainActivity.this;
            // The busy flag lets only one switch be pending at a time. It is cleared either at
            // once when the orientation did not change, or after the 1000 ms delay once
            // _isPortrait has been flipped and the layout refresh has been posted.
            if (!activity._isOrientationBusy) {
                activity._isOrientationBusy = true;
                // landscape range
                if (orientation < 315 && orientation > 45 && (orientation < 135 || orientation > 225)) {
                    if (activity._isPortrait) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity activity = MainActivity.this;
                                activity._isPortrait = false;
                                activity.runOnUiThread(new OrientationRefreshRunnable(activity));
                                MainActivity.this._isOrientationBusy = false;
                            }
                        }, 1000L);
                    } else {
                        activity._isOrientationBusy = false;
                    }
                } else if (activity._isPortrait) {
                    activity._isOrientationBusy = false;
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity activity = MainActivity.this;
                            activity._isPortrait = true;
                            activity.runOnUiThread(new OrientationRefreshRunnable(activity));
                            MainActivity.this._isOrientationBusy = false;
                        }
                    }, 1000L);
                }
            }
        }
    }

    /** update and flag on websocket ready */
    public boolean _isSocketReady;

    public ConnectableDeviceListener _deviceListener;


    /**
     * Teardown the Samsung WebSocket and Close the Output Stream, if there is one
     */
    public final void disconnectSocket() {
        // The flag is cleared first so code that checks _isSocketReady stops using the connection
        // before the streams are closed.
        _isSocketReady = false;
        try {
            // The stream is closed before the socket, and both fields are set to null so later
            // null checks see no connection.
            if (_dataOutputStream != null) {
                _dataOutputStream.close();
                _dataOutputStream = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The disconnect notice is shown only while a device is still set as connected.
        if ((_connectedDevice != null)) {
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Snackbar snackbar = Snackbar.j(rootView, String.format(getResources().getString(R.string.snackbar_samsung_tv_legacy_disconnected), _connectedDevice.getFriendlyName()), Snackbar.LENGTH_LONG);
                        snackbar.l(-1);
                        snackbar.e = 10000;
                        snackbar.k(getResources().getString(R.string.ok), new View.OnClickListener() {
                            // do nothing
                            public void onClick(View v) {
                            }
                        });
                        View innerView = snackbar.c;
                        innerView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                        TextView tv = innerView.findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.WHITE);
                        tv.setMaxLines(6);
                        snackbar.n();
                    } catch (Exception ignored) {

                    }
                }
            });
        }
    }

    /** Loads the list of applications installed on the currently connected device */
    public void showInstalledApps() {
        if (isRokuDevice(_connectedDevice)) {
            // load the app list in the background
            new AppListTask().execute();

        } else if (isAmazonDevice(_connectedDevice)) {
            // Ids, names, images and install flags are each read in a separate regex pass over the
            // same JSON text and paired by position afterwards. The lazy (.*?) stops at the next
            // quote, and DOTALL lets the match span line breaks.
            final Pattern _appidMatcher = Pattern.compile("appId\":\"(.*?)\"", Pattern.DOTALL);
            final Pattern _appnameMatcher = Pattern.compile(",\"name\":\"(.*?)\"", Pattern.DOTALL);
            final Pattern _appimageMatcher = Pattern.compile(",\"iconArtSmallUri\":\"(.*?)\"", Pattern.DOTALL);

            // whether the app is currently installed
            final Pattern _appInstalledMatcher = Pattern.compile(",\"isInstalled\":(.*?)\\}", Pattern.DOTALL);

            // Only the image and flag lists are recreated here, with three leading entries.
            // _appIds and _appNames keep their earlier contents.
            _appImages = new ArrayList<>();
            _appFlags = new ArrayList<>();

            // Put placeholder items into the lists
            _appImages.add("");
            _appImages.add("31RgIXJdI5L");
            _appImages.add("41RG-lZGCyL");

            // Flag the placeholder items as installed
            _appFlags.add(true);
            _appFlags.add(true);
            _appFlags.add(true);

            Matcher matcherId = null;
            Matcher matcherName = null;
            Matcher matcherImage = null;
            Matcher matcherInstalled = null;

            if (_appListJson != null) {
                matcherId = _appidMatcher.matcher(_appListJson);
                matcherName = _appnameMatcher.matcher(_appListJson);
                matcherImage = _appimageMatcher.matcher(_appListJson);
                matcherInstalled = _appInstalledMatcher.matcher(_appListJson);
            }

            if (_appListJson != null) {
                try {
                    // parse whole channel list
                    while (matcherId.find()) {
                        if (matcherId.groupCount() != 0) {
                            // apps that should not be listed
                            if (!matcherId.group(1).equals("de.zallarex.castbrowserfiretv") && !matcherId.group(1).equals("de.zallarex.screen.mirror") && !matcherId.group(1).equals("58621") && !matcherId.group(1).equals("dev")) {
                                if (!_appIds.contains(matcherId.group(1)))
                                    _appIds.add(matcherId.group(1));
                            }
                        }
                    }

                    while (matcherName.find()) {
                        if (matcherName.groupCount() != 0) {
                            if (!matcherName.group(1).equals("TV Cast") && !matcherName.group(1).equals("Screen Mirroring") && !matcherName.group(1).contains("TV Cast for Fire TV")) {
                                if (!_appNames.contains(matcherName.group(1))) {
                                    _appNames.add(matcherName.group(1));
                                }
                            }
                        }
                    }

                    while (matcherImage.find()) {
                        // URLs containing the two placeholder ids are skipped so those images
                        // appear only once, at the head of the list, and the order of the rest is
                        // kept.
                        if (matcherImage.groupCount() != 0 && !matcherImage.group(1).contains("31RgIXJdI5L") && !matcherImage.group(1).contains("41RG-lZGCyL") && !_appImages.contains(matcherImage.group(1))) {
                            _appImages.add(matcherImage.group(1));
                        }
                    }

                    while (matcherInstalled.find()) {
                        if (matcherInstalled.groupCount() != 0) {
                            // Flags are capped at the number of ids, so _appFlags never grows
                            // longer than _appIds.
                            if (_appFlags.size() < _appIds.size()) {
                                _appFlags.add(Boolean.valueOf(matcherInstalled.group(1)));
                            }
                        }
                    }

                    if (_appAdapter != null) {
                        runOnUiThread(new NotifyAdapterRunnableA(this));
                    }
                } catch (ArrayIndexOutOfBoundsException ie) {
                    crashlytics.a.d("IndexOutOfBoundsException when populating channel list. Error: " + ie);
                    crashlytics.a.d("matcherId count: " + matcherId.groupCount() + ". matcherId value: " + matcherId.group(0));
                    crashlytics.a.d("matcherName count: " + matcherName.groupCount() + ". matcherName value: " + matcherName.group(0));
                    crashlytics.a.d("matcherImage count: " + matcherImage.groupCount() + ". matcherImage value: " + matcherImage.group(0));
                    crashlytics.a.d("matcherInstalled count: " + matcherInstalled.groupCount() + ". matcherInstalled value: " + matcherInstalled.group(0));
                    crashlytics.a.e(ie);
                }
            }

        } else if (isSamsungDevice(_connectedDevice)) {
            // This matches model years 2014 through 2019.
            if (2013 < _modelYear && _modelYear < 2020) {

                if (canRequestApps) {
                    // request the installed apps via the WebSocket
                    String message = "{\"method\":\"ms.channel.emit\",\"params\":{\"event\": \"ed.installedApp.get\", \"to\":\"host\"}}";
                    // The reply arrives through j(), which stores the whole message in
                    // _active_appID. The parsing below reads whatever reply has been stored there
                    // so far.
                    _samsungSocket.send(message);

                    final Pattern _appidMatcher = Pattern.compile("appId\":\"(.*?)\"", Pattern.DOTALL);
                    final Pattern _appnameMatcher = Pattern.compile(",\"name\":\"(.*?)\"", Pattern.DOTALL);
                    final Pattern _appimageMatcher = Pattern.compile(",\"icon\":\"(.*?)\"", Pattern.DOTALL);
                    Matcher _matcherId = null;
                    Matcher _matcherName = null;
                    Matcher _matcherImage = null;

                    // populate appIds, appNames, appImages instance variables
                    if (_active_appID != null) {
                        _matcherId = _appidMatcher.matcher(_active_appID);
                        _matcherName = _appnameMatcher.matcher(_active_appID);
                        _matcherImage = _appimageMatcher.matcher(_active_appID);
                    }
                    try {
                        if (_active_appID != null) {
                            // HARDCODED apps that should not be listed
                            while (_matcherId.find()) {
                                if (_matcherId.groupCount() != 0 && !_matcherId.group(1).equals("3201503001543") && !_appIds.contains(_matcherId.group(1))) {
                                    _appIds.add(_matcherId.group(1));
                                }
                            }

                            while (_matcherName.find()) {
                                if (_matcherName.groupCount() != 0 && !_matcherName.group(1).equals("TV Cast") && !_appNames.contains(_matcherName.group(1))) {
                                    _appNames.add(_matcherName.group(1));
                                }
                            }

                            // request each app icon
                            while (_matcherImage.find()) {
                                // Each icon path is requested separately over the socket. The
                                // images that come back are collected in j() from the messages
                                // containing imageBase64.
                                if (_matcherImage.groupCount() != 0 && !_matcherImage.group(1).contains("3201503001543") && !_appImages.contains(_matcherImage.group(1))) {
                                    String imgurl = _matcherImage.group(1);
                                    message = String.format("{\"method\":\"ms.channel.emit\",\"params\":{\"event\": \"ed.apps.icon\", \"to\":\"host\", \"data\": {\"iconPath\": \"%s\"}}}", imgurl);
                                    _samsungSocket.send(message);
                                }
                            }

                            if (_appAdapter != null) {
                                runOnUiThread(new NotifyAdapterRunnableB(this));
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException ie) {
                        crashlytics.a.d("IndexOutOfBoundsException when populating channel list. Error: " + ie);
                        crashlytics.a.d("matcherId count: " + _matcherId.groupCount() + ". matcherId value: " + _matcherId.group(0));
                        crashlytics.a.d("matcherName count: " + _matcherName.groupCount() + ". matcherName value: " + _matcherName.group(0));
                        crashlytics.a.d("matcherImage count: " + _matcherImage.groupCount() + ". matcherImage value: " + _matcherImage.group(0));
                        crashlytics.a.e(ie);
                    }
                }

                new Handler().postDelayed(new NoOpRunnable(this), 10000);
                // wait up to five seconds until an image arrived for every app
                long itime = new Date().getTime();
                while (_appIds.size() != _appImages.size()) {
                    if (new Date().getTime() > itime + 5000) {
                        break;
                    }
                }

            } else if (2014 <= _modelYear && 2019 < _modelYear) {
                // This branch fills the lists through populateChannelLists instead of the socket
                // request.
                populateChannelLists();
            }

        } else if (isWebOsTv(_connectedDevice)) {
            loadAppLists();
        } else if (isNetcastTv(_connectedDevice)) {
            loadAppLists();
        } else if (isPort6466Device(_connectedDevice)) {
            // populate all arrays
            populateChannelLists();
        }
    }

    /**
     * Show user interactive functions to search for apps and TV channels depending on device user is connected to.
     */
    public void onSearchClicked() {
        // Every press is counted, including presses that only lead to the upgrade prompt.
        keyPressCount++;  
        if (isRokuDevice(_connectedDevice)) {
            if (isPro) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!isPro) showInterstitialAd();
                        try {
                            statusText.setVisibility(View.VISIBLE);
                            // BadTokenException is swallowed for the case where the window is no
                            // longer attached when the search UI opens.
                            onSearchRequested();
                        } catch (WindowManager.BadTokenException ignored) {

                        }
                    }
                });
            } else {
                showUpgradePrompt();
            }

        } else if (isAmazonDevice(_connectedDevice)) {
            if (isPro) {
                showFeatureUnavailable();
            } else {
                showUpgradePrompt();
            }
        } else if (isSamsungDevice(_connectedDevice)) {
            if (isPro) {
                // An open raw socket always uses sendRemoteKey. Without one, a _legacyMode other
                // than -1 routes the key through sendCommand.
                if (socket != null) {
                    sendRemoteKey("KEY_CH_LIST");
                } else if (_legacyMode != -1) {
                    sendCommand("KEY_CH_LIST");
                } else {
                    sendRemoteKey("KEY_CH_LIST");
                }
            } else {
                showUpgradePrompt();
            }

        } else if (isWebOsTv(_connectedDevice)) {
            if (isPro) {
                _connectedDevice.getCapability(WebOSTVService.class).launchAppStoreFixed(new Launcher.AppLaunchListener() {
                    @Override
                    public void onSuccess(LaunchSession object) {
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            } else {
                showUpgradePrompt();
            }

        } else if (isNetcastTv(_connectedDevice)) {
            if (isPro) {
                _connectedDevice.getCapability(NetcastTVService.class).launchAppStore(null, new Launcher.AppLaunchListener() {
                    @Override
                    public void onSuccess(LaunchSession object) {
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            } else {
                showUpgradePrompt();
            }

        } else if (isPort6466Device(_connectedDevice)) {
            if (isPro) {
                sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_SEARCH);
            } else {
                showUpgradePrompt();
            }
        } else if (isVizioDevice(_connectedDevice)) {
            if (isPro) {
                ResponseListener<Object> responseListener = new ResponseListener<Object>() {
                    public void onSuccess(Object object) {
                    }

                    public void onError(ServiceCommandError error) {
                    }
                };
                _connectedDevice.getCapability(VizioService.class).search(responseListener);
            } else {
                showUpgradePrompt();
            }

        } else {
            showFeatureUnavailable();
        }

        // After ten key presses trigger the review prompt
        if (keyPressCount >= 10) {
            // save the locked TV type if none is saved yet
            if(_prefs.getString("lockedTvType","").equals("")) {
                saveLockedTvType();
            }
            showReviewPrompt();
        }
    }

}
