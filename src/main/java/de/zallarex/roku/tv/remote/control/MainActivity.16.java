package de.zallarex.roku.tv.remote.control;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.VizioService;
import com.connectsdk.service.WebOSTVService;
import de.zallarex.roku.tv.remote.control.androidtv.remote.Remotemessage;

import base.BaseActivity;
import listeners.ActivityCallback;

import java.io.BufferedReader;
import java.net.Socket;
import app.remote.callbacks.DeviceIconAdapter;
import app.remote.callbacks.SilentResponseListenerAlt;
import app.remote.callbacks.CommandResponseListener;
import callbacks.NetcastFastForwardResponseListener;
import callbacks.VizioFastForwardResponseListener;
import callbacks.NetcastOkResponseListener;
import callbacks.VizioOkResponseListener;
import callbacks.WebOsUpResponseListener;
import callbacks.NetcastUpResponseListener;
import callbacks.VizioUpResponseListener;
import app.remote.callbacks.PowerOffDialogRunnable;
import callbacks.WebOsPowerOffResponseListener;
import app.remote.callbacks.QuietResponseListener;
import app.remote.callbacks.IdleResponseListener;
import app.remote.callbacks.PassiveResponseListener;
import app.remote.callbacks.BlankResponseListener;
import callbacks.WebOsAppListRunnable;
import callbacks.NetcastAppListRunnable;
import app.remote.callbacks.EmptyResponseListener;
import app.remote.callbacks.VoidResponseListener;
import app.remote.callbacks.InertResponseListener;
import app.remote.callbacks.StubResponseListener;
import app.remote.callbacks.PlaceholderResponseListener;
import app.remote.callbacks.MutedResponseListener;
import app.remote.callbacks.MainActivityResponseListener;
import app.remote.callbacks.NetcastPlayRunnable;
import app.remote.callbacks.SilentResponseListener;
import callbacks.WebOsRewindListener;
import callbacks.RewindDelayRunnable;
import callbacks.WebOsRewindResponseListener;
import callbacks.NetcastRewindResponseListener;
import callbacks.VizioRewindResponseListener;
import callbacks.WebOsFastForwardResponseListener;
import callbacks.WebOsOkResponseListener;
import callbacks.WebOsBackResponseListener;
import callbacks.NetcastBackResponseListener;
import callbacks.VizioBackResponseListener;
import callbacks.WebOsHomeResponseListener;
import callbacks.NetcastHomeResponseListener;
import callbacks.VizioHomeResponseListener;
import callbacks.VizioRightResponseListener;

/**
 * Main remote screen. Many fields are public and some are static, so the connection state
 * (deviceIp, connectedDevice, modelYear, isPro, clientTokenValid) is shared by every instance and
 * by the listeners that receive this activity.
 */
@SuppressLint("JavascriptInterface")
public class MainActivity extends BaseActivity implements ActivityCallback {
    public static String deviceIp;
    public static String deviceModel;
    public static String appId;
    public static ConnectableDevice connectedDevice;
    /**
     * Compared against 2015 for Samsung only: newer models get the app list and KEY_POWER, older
     * ones get the source key and the power dialog.
     */
    public static int modelYear;
    /**
     * Starts as FALSE and is unboxed in the Rewind and Forward checks, where it limits those keys
     * to Pro users.
     */
    public static Boolean isPro = Boolean.FALSE;
    /**
     * Must be true before any Fire TV request is sent from sendKey. Otherwise the token-expired
     * dialog is shown.
     */
    public static boolean clientTokenValid = false;
    public Animation fadeAnimation;
    public ImageView iconImage;
    /**
     * Set to 8080 together with requestPath and authBody right before each Fire TV scan thread
     * starts.
     */
    public int serverPort;
    public RelativeLayout rootLayout;
    public ImageView logoImage;
    public ImageView awIcon;
    public String requestPath;
    public Button connectButton;
    public ImageView awIconCenter;
    public String authBody;
    public RelativeLayout controlsLayout;
    public GridView appGrid;
    public DeviceIconAdapter deviceIconAdapter;
    public SearchManager searchManager;
    public RecyclerView appList;
    public ImageView muteButton;
    public RelativeLayout mainLayout;
    public ImageView backButton;
    public ImageView homeButton;
    public ImageView backIcon;
    public ImageView homeIcon;
    public Socket socket;
    public ImageView arrowUpIcon;
    public RelativeLayout adLayout;
    public View rootView;
    public View contentView;
    public ProgressBar progressBar;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public boolean discoveryRunning;
    public ProgressDialog progressDialog;
    public BufferedReader socketReader;
    public ScrollView scrollView;
    public TextView emptyText;
    public EditText textInput;
    public RelativeLayout adBannerWrapper;
    public RelativeLayout adBannerInnerWrapper;
    public RelativeLayout dpadLayout;
    public String lockedTvType;
    public TextView hintText;
    public LinearLayout buttonRow;
    /**
     * Raised by the counted keys in sendKey. Once it reaches 10, the TV type is saved if none is
     * stored yet and the review prompt is shown.
     */
    public int keyPressCount = 0;
    public boolean busy = false;
    public String modelNumber = "";
    public boolean isPendingAction = false;
    /**
     * Holds only the latest Fire TV scan thread. The key-down thread is joined before this field
     * is replaced by the key-up thread.
     */
    public Thread connectThread = null;
    public boolean fireTvChannelPending;
    public boolean bodyEmpty;
    public boolean isFireTv;
    /**
     * -1 means no port is known. Samsung keys then skip sendCommand and fall back to
     * sendRemoteKey, except Channel, which shows the unavailable message instead.
     */
    public int socketPort;

    /**
     * Sends one remote key, named by a string such as "OK" or "Home", to the connected TV. It
     * picks the protocol from the device type and shows a dialog when no device is connected, the
     * Fire TV token has expired, Pro is required, or the device has no matching action.
     */
    public void sendKey(String key) {
        // The static deviceIp is reloaded from preferences on every key press. A value assigned
        // elsewhere is replaced by the stored one before the guard checks it.
        deviceIp = prefs.getString("rokuIp", "");

        // Every key needs a stored IP and a live connection. An empty "rokuIp" preference or a
        // dropped device shows the no-device dialog, and nothing is sent or counted.
        if (deviceIp == null || deviceIp.length() <= 0 || connectedDevice == null || !connectedDevice.isConnected()) {
            showNoDeviceDialog();
            return;
        }
        // Keys are matched by exact, case-sensitive name. Within each key, the device checks run
        // in a fixed order and the first match wins, so a device that passes more than one test is
        // handled by the earlier branch (Roku first, Vizio last).
        switch (key) {
            case "Back":
                // Only some keys count towards the review threshold: Back, Return, Rewind,
                // Forward, OK, Star, Home, Power and the supported Channel paths. The count rises
                // before the device branch, so presses that only show the upgrade or unavailable
                // prompt still count.
                keyPressCount++;
                if (MainActivity.isRokuDevice(connectedDevice)) {
                    // Roku keys go through launchAppOnTv with the key name and the action
                    // "keypress".
                    launchAppOnTv("Back", "keypress");
                } else if (MainActivity.isAmazonDevice(connectedDevice)) {
                    // Every Fire TV key needs a valid client token. Without one, the token-expired
                    // dialog is shown and no request is made.
                    if (clientTokenValid) {
                        // Both flags are set before sendRequest, so the request starts with them
                        // in place. bodyEmpty is true because these single actions send no body.
                        fireTvChannelPending = true;
                        bodyEmpty = true;
                        sendRequest("/v1/FireTV?action=back");
                    } else {
                        showTokenExpiredDialog();
                    }
                } else if (MainActivity.isSamsungDevice(connectedDevice)) {
                    // Samsung keys choose a transport in a fixed order: an open socket goes
                    // through sendRemoteKey, a known socketPort (not -1) goes through sendCommand,
                    // and otherwise sendRemoteKey is used anyway.
                    if (socket != null) {
                        sendRemoteKey("KEY_RETURN");
                    } else if (socketPort != -1) {
                        sendCommand("KEY_RETURN");
                    } else {
                        sendRemoteKey("KEY_RETURN");
                    }
                } else if (MainActivity.isWebOsTv(connectedDevice)) {
                    connectedDevice.getCapability(WebOSTVService.class)
                            .back(new WebOsBackResponseListener(MainActivity.this));
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    connectedDevice.getCapability(NetcastTVService.class)
                            .back(new NetcastBackResponseListener(MainActivity.this));
                } else if (MainActivity.isPort6466Device(connectedDevice)) {
                    sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_BACK);
                } else if (MainActivity.isVizioDevice(connectedDevice)) {
                    connectedDevice.getCapability(VizioService.class)
                            .back(new VizioBackResponseListener(MainActivity.this));
                } else {
                    showFeatureUnavailable();
                }

                // After enough key presses, remember the TV type and ask for a review
                if (keyPressCount >= 10) {
                    if (prefs.getString("lockedTvType", "").equals("")) {
                        saveLockedTvType();
                    }
                    showReviewPrompt();
                }
                return;
            case "Return":
                keyPressCount++;
                if (MainActivity.isRokuDevice(connectedDevice)) {
                    // On Roku, Return is sent as the "InstantReplay" key. Fire TV uses
                    // "startatbeginning", Samsung uses KEY_QUICK_REPLAY, and Vizio uses
                    // previous().
                    launchAppOnTv("InstantReplay", "keypress");
                } else if (MainActivity.isAmazonDevice(connectedDevice)) {
                    if (clientTokenValid) {
                        fireTvChannelPending = true;
                        bodyEmpty = true;
                        sendRequest("/v1/FireTV?action=startatbeginning");
                    } else {
                        showTokenExpiredDialog();
                    }
                } else if (MainActivity.isSamsungDevice(connectedDevice)) {
                    if (socket != null) {
                        sendRemoteKey("KEY_QUICK_REPLAY");
                    } else if (socketPort != -1) {
                        sendCommand("KEY_QUICK_REPLAY");
                    } else {
                        sendRemoteKey("KEY_QUICK_REPLAY");
                    }
                } else if (MainActivity.isWebOsTv(connectedDevice)) {
                    connectedDevice.getCapability(WebOSTVService.class)
                            .rewind(new WebOsRewindListener(MainActivity.this));
                    // After the rewind, RewindDelayRunnable runs 2000 ms later. new Handler() with
                    // no argument binds to the calling thread's Looper, so this branch must run on
                    // a thread that has one, such as the UI thread.
                    new Handler().postDelayed(new RewindDelayRunnable(MainActivity.this), 2000L);
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    connectedDevice.getCapability(NetcastTVService.class)
                            .rewind(new MainActivityResponseListener(MainActivity.this));
                    // Netcast Return follows the same pattern: rewind now, then
                    // NetcastPlayRunnable after 2000 ms on the calling thread's Looper.
                    new Handler().postDelayed(new NetcastPlayRunnable(MainActivity.this), 2000L);
                } else if (MainActivity.isPort6466Device(connectedDevice)) {
                    sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_MEDIA_SKIP_BACKWARD);
                } else if (MainActivity.isVizioDevice(connectedDevice)) {
                    connectedDevice.getCapability(VizioService.class)
                            .previous(new SilentResponseListener(MainActivity.this));
                } else {
                    showFeatureUnavailable();
                }

                // Nothing in this method resets keyPressCount. Once it reaches 10, every later
                // counted press calls showReviewPrompt again. The TV type is saved only while the
                // stored "lockedTvType" is still "".
                if (keyPressCount >= 10) {
                    if (prefs.getString("lockedTvType", "").equals("")) {
                        saveLockedTvType();
                    }
                    showReviewPrompt();
                }
                return;
            // These keys have their own handlers. They skip the counting and review logic below,
            // and only pass the connection check above.
            case "ChannelDown":
                sendChannelDown();
                return;
            case "ChannelUp":
                sendChannelUp();
                return;
            case "ColorYellow":
                sendYellowKey();
                return;
            case "ColorGreen":
                sendGreenKey();
                return;
            case "ColorRed":
                sendRedKey();
                return;
            case "ColorBlue":
                sendBlueKey();
                return;
            case "LowerVol":
                volumeDownKey();
                return;
            case "RaiseVol":
                volumeUpKey();
                return;
            case "Mute":
                toggleMute();
                return;
            case "Search":
                onSearchClicked();
                return;
            case "Keyboard":
                showKeyboard();
                return;
            case "ColorWheel":
                sendColorKey();
                return;
            case "Cast":
                openCastBrowser();
                return;
            case "AppShortCut1":
                launchForKey("1");
                return;
            case "AppShortCut2":
                launchForKey("2");
                return;
            case "AppShortCut3":
                launchForKey("3");
                return;
            case "Play":
                onPlayPausePressed();
                return;
            case "Mirror":
                launchMirroringApp();
                return;
            case "Rewind":
                keyPressCount++;
                if (MainActivity.isRokuDevice(connectedDevice)) {
                    // Rewind and Forward are limited to Pro on every device type. Other users get
                    // the upgrade prompt, but the press still counts towards the review threshold.
                    if (isPro) {
                        launchAppOnTv("Rev", "keypress");
                    } else {
                        showUpgradePrompt();
                    }
                } else if (MainActivity.isAmazonDevice(connectedDevice)) {
                    if (isPro) {
                        if (clientTokenValid) {
                            // Fire TV scan: send key down, wait for it, then send key up
                            serverPort = 8080;
                            requestPath = "/v1/media?action=scan";
                            // The scan body moves back at speed 1 for up to 10 seconds. Only the
                            // keyActionType differs from the key-up body below. bodyEmpty is false
                            // here because this request carries a JSON body, unlike the single
                            // Fire TV actions that go through sendRequest.
                            authBody = "{\n \"speed\":1,\"keyAction\":{\n\"keyActionType\":\"keyDown\"\n},\"durationInSeconds\":10,\"direction\":\"back\"\n}";
                            fireTvChannelPending = true;
                            isFireTv = true;
                            bodyEmpty = false;
                            // The key-down scan runs on its own thread, and join() makes this
                            // thread wait until it ends. Only then are serverPort, requestPath,
                            // authBody and the flags overwritten with the key-up values, so the
                            // two requests never overlap and the key-up cannot go out before the
                            // key-down.
                            connectThread = new Thread(new FireTvConnectTask());
                            connectThread.start();
                            try {
                                connectThread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The key-up request sets every field again, even the ones that match
                            // the key-down values, so it does not depend on what the first task
                            // left behind. This second thread is started but not joined, so
                            // sendKey returns while it may still be running.
                            serverPort = 8080;
                            requestPath = "/v1/media?action=scan";
                            authBody = "{\n \"speed\":1,\"keyAction\":{\n\"keyActionType\":\"keyUp\"\n},\"durationInSeconds\":10,\"direction\":\"back\"\n}";
                            fireTvChannelPending = true;
                            isFireTv = true;
                            bodyEmpty = false;
                            connectThread = new Thread(new FireTvConnectTask());
                            connectThread.start();


                        } else {
                            showTokenExpiredDialog();
                        }
                    } else {
                        showUpgradePrompt();
                    }
                } else if (MainActivity.isSamsungDevice(connectedDevice)) {
                    if (isPro) {
                        if (MainActivity.this.socket != null) {
                            MainActivity.this.sendRemoteKey("KEY_REWIND");
                        } else if (socketPort != -1) {
                            sendCommand("KEY_REWIND");
                        } else {
                            MainActivity.this.sendRemoteKey("KEY_REWIND");
                        }
                    } else {
                        showUpgradePrompt();
                    }
                } else if (MainActivity.isWebOsTv(connectedDevice)) {
                    if (isPro) {
                        connectedDevice.getCapability(WebOSTVService.class)
                                .rewind(new WebOsRewindResponseListener(MainActivity.this));
                    } else {
                        showUpgradePrompt();
                    }
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    if (isPro) {
                        connectedDevice.getCapability(NetcastTVService.class)
                                .rewind(new NetcastRewindResponseListener(MainActivity.this));
                    } else {
                        showUpgradePrompt();
                    }
                } else if (MainActivity.isPort6466Device(connectedDevice)) {
                    if (isPro) {
                        sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_MEDIA_REWIND);
                    } else {
                        showUpgradePrompt();
                    }
                } else if (MainActivity.isVizioDevice(connectedDevice)) {
                    if (isPro) {
                        connectedDevice.getCapability(VizioService.class)
                                .rewind(new VizioRewindResponseListener(MainActivity.this));
                    } else {
                        showUpgradePrompt();
                    }
                } else {
                    showFeatureUnavailable();
                }

                if (keyPressCount >= 10) {
                    if (prefs.getString("lockedTvType", "").equals("")) {
                        saveLockedTvType();
                    }
                    showReviewPrompt();
                }
                return;
            case "Forward":
                keyPressCount++;
                if (MainActivity.isRokuDevice(connectedDevice)) {
                    if (isPro){
                        launchAppOnTv("Fwd", "keypress");
                    }
                    else showUpgradePrompt();
                } else if (MainActivity.isAmazonDevice(connectedDevice)) {
                    if (isPro) {
                        if (clientTokenValid) {
                            // Fire TV scan: send key down, wait for it, then send key up
                            serverPort = 8080;
                            requestPath = "/v1/media?action=scan";
                            authBody = "{ \"speed\":1,\"keyAction\":{\"keyActionType\":\"keyDown\"},\"durationInSeconds\":10,\"direction\":\"forward\"}";
                            fireTvChannelPending = true;
                            isFireTv = true;
                            bodyEmpty = false;
                            // Same key-down, join, then key-up order as Rewind, with direction
                            // "forward". The join ensures the second request's fields are set only
                            // after the first thread has finished.
                            connectThread = new Thread(new FireTvConnectTask());
                            connectThread.start();
                            try {
                                connectThread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            serverPort = 8080;
                            requestPath = "/v1/media?action=scan";
                            authBody = "{ \"speed\":1,\"keyAction\":{\"keyActionType\":\"keyUp\"},\"durationInSeconds\":10,\"direction\":\"forward\"}";
                            fireTvChannelPending = true;
                            isFireTv = true;
                            bodyEmpty = false;
                            connectThread = new Thread(new FireTvConnectTask());
                            connectThread.start();


                        } else {
                            showTokenExpiredDialog();
                        }
                    } else {
                        showUpgradePrompt();
                    }
                } else if (MainActivity.isSamsungDevice(connectedDevice)) {
                    if (isPro) {
                        if (MainActivity.this.socket != null) {
                            MainActivity.this.sendRemoteKey("KEY_FF");
                        } else if (socketPort != -1) {
                            sendCommand("KEY_FF");
                        } else {
                            MainActivity.this.sendRemoteKey("KEY_FF");
                        }
                    } else {
                        showUpgradePrompt();
                    }
                } else if (MainActivity.isWebOsTv(connectedDevice)) {
                    if (isPro) {
                        connectedDevice.getCapability(WebOSTVService.class)
                                .fastForward(new WebOsFastForwardResponseListener(MainActivity.this));
                    } else {
                        showUpgradePrompt();
                    }
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    if (isPro) {
                        connectedDevice.getCapability(NetcastTVService.class)
                                .fastForward(new NetcastFastForwardResponseListener(MainActivity.this));
                    } else {
                        showUpgradePrompt();
                    }
                } else if (MainActivity.isPort6466Device(connectedDevice)) {
                    if (isPro) {
                        sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_MEDIA_FAST_FORWARD);
                    } else {
                        showUpgradePrompt();
                    }
                } else if (MainActivity.isVizioDevice(connectedDevice)) {
                    if (isPro) {
                        connectedDevice.getCapability(VizioService.class)
                                .fastForward(new VizioFastForwardResponseListener(MainActivity.this));
                    } else {
                        showUpgradePrompt();
                    }
                } else {
                    showFeatureUnavailable();
                }

                if (keyPressCount >= 10) {
                    if (prefs.getString("lockedTvType", "").equals("")) {
                        saveLockedTvType();
                    }
                    showReviewPrompt();
                }
                return;
            case "OK":
                keyPressCount++;
                if (MainActivity.isRokuDevice(connectedDevice)) {
                    launchAppOnTv("Select", "keypress");
                } else if (MainActivity.isAmazonDevice(connectedDevice)) {
                    if (clientTokenValid) {
                        fireTvChannelPending = true;
                        bodyEmpty = true;
                        sendRequest("/v1/FireTV?action=select");
                    } else {
                        showTokenExpiredDialog();
                    }
                } else if (MainActivity.isSamsungDevice(connectedDevice)) {
                    if (socket != null) {
                        sendRemoteKey("KEY_ENTER");
                    } else if (socketPort != -1) {
                        sendCommand("KEY_ENTER");
                    } else {
                        sendRemoteKey("KEY_ENTER");
                    }
                } else if (MainActivity.isWebOsTv(connectedDevice)) {
                    connectedDevice.getCapability(WebOSTVService.class)
                            .ok(new WebOsOkResponseListener(MainActivity.this));
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    connectedDevice.getCapability(NetcastTVService.class)
                            .ok(new NetcastOkResponseListener(MainActivity.this));
                } else if (MainActivity.isPort6466Device(connectedDevice)) {
                    sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_DPAD_CENTER);
                } else if (MainActivity.isVizioDevice(connectedDevice)) {
                    connectedDevice.getCapability(VizioService.class)
                            .ok(new VizioOkResponseListener(MainActivity.this));
                } else {
                    showFeatureUnavailable();
                }

                if (keyPressCount >= 10) {
                    if (prefs.getString("lockedTvType", "").equals("")) {
                        saveLockedTvType();
                    }
                    showReviewPrompt();
                }
                return;
            // The four D-pad directions do not change keyPressCount, so arrow navigation never
            // triggers the review prompt or saves the TV type.
            case "Up":
                if (MainActivity.isRokuDevice(connectedDevice)) {
                    launchAppOnTv("Up", "keypress");
                } else if (MainActivity.isAmazonDevice(connectedDevice)) {
                    if (clientTokenValid) {
                        fireTvChannelPending = true;
                        bodyEmpty = true;
                        sendRequest("/v1/FireTV?action=dpad_up");
                    } else {
                        showTokenExpiredDialog();
                    }
                } else if (MainActivity.isSamsungDevice(connectedDevice)) {
                    if (socket != null) {
                        sendRemoteKey("KEY_UP");
                    } else if (socketPort != -1) {
                        sendCommand("KEY_UP");
                    } else {
                        MainActivity.this.sendRemoteKey("KEY_UP");
                    }
                } else if (MainActivity.isWebOsTv(connectedDevice)) {
                    connectedDevice.getCapability(WebOSTVService.class)
                            .up(new WebOsUpResponseListener(MainActivity.this));
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    connectedDevice.getCapability(NetcastTVService.class)
                            .up(new NetcastUpResponseListener(MainActivity.this));
                } else if (MainActivity.isPort6466Device(connectedDevice)) {
                    sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_DPAD_UP);
                } else if (MainActivity.isVizioDevice(connectedDevice)) {
                    connectedDevice.getCapability(VizioService.class)
                            .up(new VizioUpResponseListener(MainActivity.this));
                } else {
                    showFeatureUnavailable();
                }
                return;
            case "Down":
                if (MainActivity.isRokuDevice(connectedDevice)) {
                    launchAppOnTv("Down", "keypress");
                } else if (MainActivity.isAmazonDevice(connectedDevice)) {
                    if (clientTokenValid) {
                        fireTvChannelPending = true;
                        bodyEmpty = true;
                        sendRequest("/v1/FireTV?action=dpad_down");
                    } else {
                        showTokenExpiredDialog();
                    }
                } else if (MainActivity.isSamsungDevice(connectedDevice)) {
                    if (socket != null) {
                        sendRemoteKey("KEY_DOWN");
                    } else if (socketPort != -1) {
                        sendCommand("KEY_DOWN");
                    } else {
                        MainActivity.this.sendRemoteKey("KEY_DOWN");
                    }
                } else if (MainActivity.isWebOsTv(connectedDevice)) {
                    connectedDevice.getCapability(WebOSTVService.class)
                            .down(new MutedResponseListener(MainActivity.this));
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    connectedDevice.getCapability(NetcastTVService.class)
                            .down(new PassiveResponseListener(MainActivity.this));
                } else if (MainActivity.isPort6466Device(connectedDevice)) {
                    sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_DPAD_DOWN);
                } else if (MainActivity.isVizioDevice(connectedDevice)) {
                    connectedDevice.getCapability(VizioService.class)
                            .down(new BlankResponseListener(MainActivity.this));
                } else {
                    showFeatureUnavailable();
                }
                return;
            case "Left":
                if (MainActivity.isRokuDevice(connectedDevice)) {
                    launchAppOnTv("Left", "keypress");
                } else if (MainActivity.isAmazonDevice(connectedDevice)) {
                    if (clientTokenValid) {
                        fireTvChannelPending = true;
                        bodyEmpty = true;
                        sendRequest("/v1/FireTV?action=dpad_left");
                    } else {
                        showTokenExpiredDialog();
                    }
                } else if (MainActivity.isSamsungDevice(connectedDevice)) {
                    if (socket != null) {
                        sendRemoteKey("KEY_LEFT");
                    } else if (socketPort != -1) {
                        sendCommand("KEY_LEFT");
                    } else {
                        MainActivity.this.sendRemoteKey("KEY_LEFT");
                    }
                } else if (MainActivity.isWebOsTv(connectedDevice)) {
                    connectedDevice.getCapability(WebOSTVService.class)
                            .left(new EmptyResponseListener(MainActivity.this));
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    connectedDevice.getCapability(NetcastTVService.class)
                            .left(new VoidResponseListener(MainActivity.this));
                } else if (MainActivity.isPort6466Device(connectedDevice)) {
                    sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_DPAD_LEFT);
                } else if (MainActivity.isVizioDevice(connectedDevice)) {
                    connectedDevice.getCapability(VizioService.class)
                            .left(new InertResponseListener(MainActivity.this));
                } else {
                    showFeatureUnavailable();

                }
                return;
            case "Star":
                keyPressCount++;
                if (MainActivity.isRokuDevice(connectedDevice)) {
                    // Star is sent as Info on Roku, menu on Fire TV, KEY_GUIDE on Samsung, info()
                    // on webOS and Vizio, and KEYCODE_ALL_APPS on isPort6466Device devices.
                    launchAppOnTv("Info", "keypress");
                } else if (MainActivity.isAmazonDevice(connectedDevice)) {
                    if (clientTokenValid) {
                        fireTvChannelPending = true;
                        bodyEmpty = true;
                        sendRequest("/v1/FireTV?action=menu");
                    } else {
                        showTokenExpiredDialog();
                    }
                } else if (MainActivity.isSamsungDevice(connectedDevice)) {
                    if (socket != null) {
                        sendRemoteKey("KEY_GUIDE");
                    } else if (socketPort != -1) {
                        sendCommand("KEY_GUIDE");
                    } else {
                        MainActivity.this.sendRemoteKey("KEY_GUIDE");
                    }
                } else if (MainActivity.isWebOsTv(connectedDevice)) {
                    connectedDevice.getCapability(WebOSTVService.class)
                            .info(new SilentResponseListenerAlt(MainActivity.this));
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    // Netcast has no Star mapping, so it shows the unavailable message but still
                    // counts the press.
                    showFeatureUnavailable();
                } else if (MainActivity.isPort6466Device(connectedDevice)) {
                    sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_ALL_APPS);
                } else if (MainActivity.isVizioDevice(connectedDevice)) {
                    connectedDevice.getCapability(VizioService.class)
                            .info(new CommandResponseListener(MainActivity.this));
                } else {
                    showFeatureUnavailable();
                }

                if (keyPressCount >= 10) {
                    if (MainActivity.this.prefs.getString("lockedTvType", "").equals("")) {
                        saveLockedTvType();
                    }
                    showReviewPrompt();
                }
                return;
            case "Home":
                keyPressCount++;
                if (MainActivity.isRokuDevice(connectedDevice)) {
                    launchAppOnTv("Home", "keypress");
                } else if (MainActivity.isAmazonDevice(connectedDevice)) {
                    if (clientTokenValid) {
                        fireTvChannelPending = true;
                        bodyEmpty = true;
                        sendRequest("/v1/FireTV?action=home");
                    } else {
                        showTokenExpiredDialog();
                    }
                } else if (MainActivity.isSamsungDevice(connectedDevice)) {

                    // Home is the one Samsung key whose key name changes with the transport:
                    // KEY_SOURCE over an open socket, KEY_CONTENTS when only socketPort is known,
                    // and KEY_HOME otherwise.
                    if (MainActivity.this.socket != null) {
                        MainActivity.this.sendRemoteKey("KEY_SOURCE");
                    } else if (MainActivity.this.socketPort != -1) {
                        MainActivity.this.sendCommand("KEY_CONTENTS");
                    } else {
                        MainActivity.this.sendRemoteKey("KEY_HOME");
                    }
                } else if (MainActivity.isWebOsTv(connectedDevice)) {
                    connectedDevice.getCapability(WebOSTVService.class)
                            .home(new WebOsHomeResponseListener(MainActivity.this));
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    connectedDevice.getCapability(NetcastTVService.class)
                            .home(new NetcastHomeResponseListener(MainActivity.this));
                } else if (MainActivity.isPort6466Device(connectedDevice)) {
                    sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_HOME);
                } else if (MainActivity.isVizioDevice(connectedDevice)) {
                    connectedDevice.getCapability(VizioService.class)
                            .home(new VizioHomeResponseListener(MainActivity.this));
                } else {
                    showFeatureUnavailable();
                }

                if (keyPressCount >= 10) {
                    if (MainActivity.this.prefs.getString("lockedTvType", "").equals("")) {
                        saveLockedTvType();
                    }
                    showReviewPrompt();
                }
                return;
            case "Right":
                if (MainActivity.isRokuDevice(connectedDevice)) {
                    launchAppOnTv("Right", "keypress");
                } else if (MainActivity.isAmazonDevice(connectedDevice)) {
                    if (clientTokenValid) {
                        fireTvChannelPending = true;
                        bodyEmpty = true;
                        sendRequest("/v1/FireTV?action=dpad_right");
                    } else {
                        showTokenExpiredDialog();
                    }
                } else if (MainActivity.isSamsungDevice(connectedDevice)) {
                    if (MainActivity.this.socket != null) {
                        sendRemoteKey("KEY_RIGHT");
                    } else if (socketPort != -1) {
                        sendCommand("KEY_RIGHT");
                    } else {
                        MainActivity.this.sendRemoteKey("KEY_RIGHT");
                    }
                } else if (MainActivity.isWebOsTv(connectedDevice)) {
                    connectedDevice.getCapability(WebOSTVService.class)
                            .right(new StubResponseListener(MainActivity.this));
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    connectedDevice.getCapability(NetcastTVService.class)
                            .right(new PlaceholderResponseListener(MainActivity.this));
                } else if (MainActivity.isPort6466Device(connectedDevice)) {
                    sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_DPAD_RIGHT);
                } else if (MainActivity.isVizioDevice(connectedDevice)) {
                    connectedDevice.getCapability(VizioService.class)
                            .right(new VizioRightResponseListener(MainActivity.this));
                } else {
                    showFeatureUnavailable();
                }
                return;
            case "Channel":
                // Channel needs deviceModel and appId as well as a connection. If either is null,
                // the no-device dialog is shown, even when the IP check above passed.
                if (deviceModel != null && appId != null) {
                    if (MainActivity.isRokuDevice(connectedDevice)) {
                        keyPressCount++;

                        fetchInstalledApps();
                        showMainLayout();
                    } else if (MainActivity.isAmazonDevice(connectedDevice)) {
                        showFeatureUnavailable();
                    } else if (MainActivity.isSamsungDevice(connectedDevice)) {
                        // Samsung models newer than 2015 (modelYear 2016 and up) get the app list.
                        // Older ones fall back to the KEY_SOURCE key, and only count the press if
                        // a socket or port is available.
                        if (modelYear > 2015) {
                            keyPressCount++;
                            fetchInstalledApps();
                            showMainLayout();
                        } else if (MainActivity.this.socket != null) {
                            keyPressCount++;
                            sendRemoteKey("KEY_SOURCE");
                        } else if (MainActivity.this.socketPort != -1) {
                            keyPressCount++;
                            sendCommand("KEY_SOURCE");
                        } else {
                            showFeatureUnavailable();
                        }
                    } else if (MainActivity.isWebOsTv(connectedDevice)) {
                        // For webOS, the app list is requested now and WebOsAppListRunnable is
                        // posted 2000 ms later. The progress bar is made visible first, so it
                        // shows during that wait.
                        keyPressCount++;
                        fetchInstalledApps();
                        progressBar.setVisibility(View.VISIBLE);
                        progressDialog = new ProgressDialog(MainActivity.this);
                        progressDialog.setMessage("Loading app list");
                        progressDialog.setIndeterminate(true);
                        new Handler().postDelayed(new WebOsAppListRunnable(MainActivity.this), 2000L);
                    } else if (MainActivity.isNetcastTv(connectedDevice)) {
                        keyPressCount++;
                        fetchInstalledApps();
                        progressBar.setVisibility(View.VISIBLE);
                        progressDialog = new ProgressDialog(MainActivity.this);
                        progressDialog.setMessage("Loading app list");
                        progressDialog.setIndeterminate(true);
                        // Netcast uses the same 2000 ms delay, with NetcastAppListRunnable.
                        new Handler().postDelayed(new NetcastAppListRunnable(MainActivity.this), 2000L);
                    } else if (MainActivity.isPort6466Device(connectedDevice)) {
                        keyPressCount++;
                        fetchInstalledApps();
                        showMainLayout();
                    } else if (MainActivity.isVizioDevice(connectedDevice)) {
                        // Vizio counts the Channel press even though it only shows the unavailable
                        // message. Amazon and unknown devices do not count it.
                        keyPressCount++;
                        showFeatureUnavailable();
                    } else {
                        showFeatureUnavailable();
                    }

                    // Unlike most other keys, Channel and Power also write the lockedTvType field
                    // to preferences themselves and commit it synchronously after
                    // saveLockedTvType.
                    if (keyPressCount >= 10) {
                        if (MainActivity.this.prefs.getString("lockedTvType", "").equals("")) {
                            saveLockedTvType();
                            MainActivity.this.prefsEditor.putString("lockedTvType", MainActivity.this.lockedTvType);
                            MainActivity.this.prefsEditor.commit();
                        }
                        showReviewPrompt();
                    }
                    return;
                }
                showNoDeviceDialog();
                return;
            case "Power":
                keyPressCount++;
                if (MainActivity.isRokuDevice(connectedDevice)) {
                    launchAppOnTv("Power", "keypress");
                } else if (MainActivity.isAmazonDevice(connectedDevice)) {
                    if (clientTokenValid) {
                        fireTvChannelPending = true;
                        bodyEmpty = true;
                        sendRequest("/v1/FireTV?action=sleep");
                    } else {
                        showTokenExpiredDialog();
                    }
                } else if (MainActivity.isSamsungDevice(connectedDevice)) {
                    // Only Samsung models newer than 2015 get KEY_POWER. Older ones get a dialog,
                    // posted through runOnUiThread so it is shown on the UI thread.
                    if (modelYear > 2015) {
                        sendRemoteKey("KEY_POWER");
                    } else {
                        runOnUiThread(new PowerOffDialogRunnable(MainActivity.this));
                    }
                } else if (MainActivity.isWebOsTv(connectedDevice)) {
                    connectedDevice.getCapability(WebOSTVService.class)
                            .powerOff(new WebOsPowerOffResponseListener(MainActivity.this));
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    connectedDevice.getCapability(NetcastTVService.class)
                            .powerOff(new QuietResponseListener(MainActivity.this));
                } else if (MainActivity.isPort6466Device(connectedDevice)) {
                    sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_POWER);
                } else if (MainActivity.isVizioDevice(connectedDevice)) {
                    connectedDevice.getCapability(VizioService.class)
                            .powerOff(new IdleResponseListener(MainActivity.this));
                } else {
                    showFeatureUnavailable();
                }

                // Same save-and-commit as Channel. It runs only on the first time past the
                // threshold, while the stored type is still "".
                if (keyPressCount >= 10) {
                    if (MainActivity.this.prefs.getString("lockedTvType", "").equals("")) {
                        saveLockedTvType();
                        MainActivity.this.prefsEditor.putString("lockedTvType", MainActivity.this.lockedTvType);
                        MainActivity.this.prefsEditor.commit();
                    }
                    showReviewPrompt();
                }
                return;
            // Unknown key names are ignored without any message.
            default:
                return;
        }
    }


}
