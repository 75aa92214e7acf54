package de.zallarex.roku.tv.remote.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.remote.callbacks.DeviceIconAdapter;
import app.remote.callbacks.IconLoader;
import app.remote.callbacks.ShowErrorTask;
import app.remote.callbacks.ShowFireTvTask;
import app.remote.callbacks.ShowTvTask;
import billing.BillingManager;
import com.android.billingclient.api.SkuDetails;
import com.connectsdk.core.AppInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.VizioService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.play.core.review.ReviewInfo;
import de.zallarex.roku.tv.remote.control.androidtv.remote.Remotemessage;
import h2.j_2;
import helpers.DeviceNameMatcher;
import u4.g0_2;
import u4.x_2;
import u4.z_2;

import java.io.BufferedReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("JavascriptInterface")
public class MainActivity extends e.f_2 implements j_2 {
    public static String tvHost;
    public static List<String> appIds;
    public static List<String> appNames;
    public static List<Bitmap> appIcons;
    public static List<String> appImages;
    public static BillingManager billingManager;
    public static Context appContext;
    public static MainActivity instance;
    public static ConnectableDevice connectedDevice;
    public static Boolean isPro = Boolean.FALSE;
    public static boolean clientTokenValid = false;
    public static String digitKeyThree = "";
    public x_2 httpClient;
    public ImageView castIcon;
    public Animation fadeAnimation;
    public ImageView homeButton;
    public int serverPort;
    public ImageView iconImage;
    public ImageView backIcon;
    public String requestPath;
    public ImageView dpadRightIcon;
    public String authBody;
    public RelativeLayout mainLayout;
    public ImageView arrowDownIcon;
    public ImageView arrowLeftIcon;
    public DeviceIconAdapter appAdapter;
    public ImageView arrowRightIcon;
    public ImageView hdmiIcon;
    public ImageView muteButton;
    public ImageView inputIcon;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView backButton;
    public String clientToken;
    public ImageView powerButton;
    public ImageView okButton;
    public ImageView volumeUpButton;
    public g0_2 samsungSocket;
    public ImageView volumeDownButton;
    public Socket socket;
    public ImageView channelUpButton;
    public ReviewInfo reviewInfo;
    public RelativeLayout rootLayout;
    public View headerDivider;
    public View overlayView;
    public ProgressBar progressBar;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public boolean discoveryRunning;
    public ProgressDialog progressDialog;
    public BufferedReader socketReader;
    public AlertDialog activeDialog;
    public TextView emptyText;
    public g0_2 commandSender;
    public EditText inputField;
    public RelativeLayout adBannerWrapper;
    public TextView adChannelListText;
    public TextView hintText;
    /**
     * Counts Pro presses of the volume and mute keys. At 10 or more, the review prompt is shown.
     */
    public int keyPressCount = 0;
    public int connectAttempts = 0;
    public boolean requestAndroidReview = false;
    public boolean connecting = false;
    public boolean customChannelEnabled = false;
    public String brandLabel = "";
    public boolean isOrientationBusy = false;
    public boolean muteState = false;
    public Thread connectThread = null;
    public boolean fireTvChannelPending;
    public boolean bodyEmpty;
    public boolean isMirroring;
    public boolean isFireTv;
    /**
     * Read by connectFireTv, which expects each entry in the form friendlyName:token.
     */
    public HashSet<String> firetvTokens;
    public String appHost;
    public boolean isSocketReady;
    public String lastAddress;
    /**
     * A value of -1 makes Samsung keys use sendRemoteKey when no socket is open.
     */
    public int socketPort;
    public ConnectableDeviceListener deviceListener;

    // Starts the upgrade purchase, or tells the user that the upgrade is already owned.
    public final void showUpgradeDialog(final boolean forceAll) {
        // The confirmation is posted to the UI thread so this method can be called from any
        // thread.
        if (isPro) {
            // You have IAP - tell the user
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(instance);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.upgrade_purchased_title));
                        alertDialogBuilder.setMessage(getResources().getString(R.string.upgrade_purchased_msg))
                                .setCancelable(true)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // No action
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } catch (WindowManager.BadTokenException e) {

                    }

                }

            });
        } else {
            // Decide which payment provider per store
            boolean goGoogle = true;
            // When forceAll is set and this check passes, either an installed Huawei store or an
            // installed Amazon store leads to the store dialog. The Amazon lookup runs only if
            // Huawei was not found.
            if (forceAll && w3.a_2.f(appContext)) {
                try {
                    appContext.getPackageManager().getPackageInfo("com.huawei.appmarket", 0);
                    goGoogle = false;
                } catch (PackageManager.NameNotFoundException e) {}

                // Check for Amazon ..
                if (goGoogle) {
                    try {
                        appContext.getPackageManager().getPackageInfo("com.amazon.venezia", 0);
                        goGoogle = false;
                    } catch (PackageManager.NameNotFoundException e) {}
                }

            } else if (forceAll) {
                // Here the store selection is only offered when both stores are installed
                boolean hasHuaweiStore = false;
                try {
                    appContext.getPackageManager().getPackageInfo("com.huawei.appmarket", 0);
                    hasHuaweiStore = true;
                } catch (PackageManager.NameNotFoundException e) {}

                boolean hasAmazonStore = false;
                // Without the Huawei store the Amazon lookup is skipped, because this branch needs
                // both.
                if (hasHuaweiStore) {
                    try {
                        appContext.getPackageManager().getPackageInfo("com.amazon.venezia", 0);
                        hasAmazonStore = true;
                    } catch (PackageManager.NameNotFoundException e) {}
                }

                if (hasHuaweiStore && hasAmazonStore) {
                    goGoogle = false;
                }
            }

            // The dialog offers only the Google purchase and Cancel, and both exits return, so the
            // direct purchase branches never run after it.
            if (forceAll && (!goGoogle)) {
                // Show dialog for store selection
                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(instance);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.upgrade_stores_title));
                    alertDialogBuilder.setCancelable(true);

                    alertDialogBuilder.setMessage(getResources().getString(R.string.upgrade_stores_msg_google));
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.upgrade_store_select_btn_google), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            billingManager.startGooglePurchase();
                        }
                    });
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialogBuilder.create().show();
                    return;
                } catch (WindowManager.BadTokenException e) {

                    // show() throws BadTokenException when the activity window is no longer valid,
                    // for example after the activity finished. The purchase is then dropped with
                    // only a log line.
                    Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
                    return;
                }
            } else if (forceAll) {
                // Direct buy via Google IAP
                billingManager.startGooglePurchase();
            } else {
                // Direct buy via Google IAP
                BillingManager manager = billingManager;
                // Direct purchase needs finished setup, a billing client and loaded SKU details.
                // Each missing piece logs an error and restarts its step instead of buying, so the
                // user has to tap again once that step completes.
                if (manager.isSetupFinished()) {
                    if (manager.billingClient != null) {
                        if (manager.hasSkuDetails()) {
                            h2.f_2.a_2 paramsBuilder = new h2.f_2.a_2();
                            // Only the first SKU in the list is bought.
                            SkuDetails details = (SkuDetails) manager.getSkuDetails().get(0);
                            ArrayList<SkuDetails> skuList = new ArrayList<>();
                            skuList.add(details);
                            paramsBuilder.a = skuList;
                            h2.f_2 flowParams = paramsBuilder.a();
                            android.support.v4.media.a_2 client = manager.billingClient;
                            client.b(manager.activity, flowParams);
                        } else if (manager.skuDetailsList == null) {
                            manager.activity.logPurchaseError("Purchase - List not initialized");
                            manager.querySkuDetails();
                        } else if (manager.getSkuDetails().isEmpty()) {
                            manager.activity.logPurchaseError("Purchase - List empty");
                            manager.querySkuDetails();
                        }
                    } else {
                        manager.activity.logPurchaseError("Purchase - Setup - Billing not initialized");
                        manager.startSetup();
                    }
                } else {
                    MainActivity activity = manager.activity;
                    String setupError = manager.setupError;
                    // When setupError is null or empty, a fixed text is logged instead.
                    activity.logPurchaseError("Purchase - "
                            + ((setupError == null || setupError.length() == 0) ? "Setup not finished yet" : manager.setupError));
                    manager.startSetup();
                }
            }

        }

    }

    /**
     * Runs two Fire TV requests in turn and blocks the caller on each with join, so a call from
     * the UI thread freezes the screen until both threads end.
     */
    public final void connectFireTv() {
        // Request fields are set before start(), which makes them visible to the task thread.
        // Changing them while a request thread runs would race with it.
        authBody = null;
        serverPort = 8009;
        requestPath = "/apps/FireTVRemote";

        bodyEmpty = true;

        fireTvChannelPending = false;
        isFireTv = false;
        // The first request goes to the app endpoint on port 8009 with no body.
        connectThread = new Thread(new FireTvRequestTask());
        connectThread.start();

        try {
            connectThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Look up a stored token for the connected Fire TV
        if (!firetvTokens.isEmpty() ) {

            // Entries are read as name:token, and the first entry whose text contains the friendly
            // name wins, so matching is by substring, not equality.
            for (String entry : firetvTokens) {
                if( (connectedDevice != null) && (entry.contains(connectedDevice.getFriendlyName())) ) {
                    // Only the text between the first and second colon becomes the token. An entry
                    // without a colon clears the token, which leads to the PIN request below.
                    String[] credData = entry.split(":");
                    if (credData.length > 1) {
                        clientToken = credData[1];
                        clientTokenValid = true;
                    } else {
                        clientToken = "";
                    }
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(clientToken) ) {

            // With no token, the TV on port 8080 is asked to show a PIN, naming this remote by the
            // device's friendly name. The name falls back to a fixed text when no device is
            // connected, giving a body such as {"friendlyName":"Living Room"}.
            serverPort = 8080;
            requestPath = "/v1/FireTV/pin/display";
            authBody = "{\n" + " \"friendlyName\":\"" + ((connectedDevice != null) ? connectedDevice.getFriendlyName() : "Unknown Fire TV") + "\"\n}";
            fireTvChannelPending = true;
            isFireTv = true;

            bodyEmpty = false;

            connectThread = new Thread(new FireTvRequestTask());
            connectThread.start();
        } else {
            // a valid token exists
            serverPort = 8080;
            // clientTokenValid is set here as well, so a token left over from an earlier call also
            // counts as valid.
            requestPath = "/v1/FireTV";
            fireTvChannelPending = false;
            isFireTv = true;
            clientTokenValid = true;
            bodyEmpty = false;

            connectThread = new Thread(new FireTvRequestTask());
            connectThread.start();
        }

        try {
            // The method returns only after the PIN or token request thread has ended.
            connectThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 3000);
    }

    /**
     * Stores the premium flag, switches the UI for the connected device type and hides ads.
     */
    public final void applyPremiumUnlock() {
        prefsEditor.putBoolean("iapPurchasedPremium", true);
        // commit() writes synchronously, so the flag is on disk before any UI change below.
        prefsEditor.commit();

        isPro = Boolean.TRUE;

        // Types are tested in this order and only the first match acts. A device that matches none
        // gets only the common UI changes below.
        if (isAmazonDevice(connectedDevice))
            applyFireTheme();
        else if (isSamsungDevice(connectedDevice)) {
            runOnUiThread(new IconLoader(this));
        } else if (isRokuDevice(connectedDevice))
            updateViews();
        else if (isWebOsTv(connectedDevice))
            refreshImages();
        else if (isNetcastTv(connectedDevice))
            refreshImages();
        else if (isPort6466Device(connectedDevice))
            runOnUiThread(new ShowTvTask(this));
        else if (isAndroidTv(connectedDevice)) {
            brandLabel = "Chromecast: ";
        } else if (isVizioDevice(connectedDevice))
            runOnUiThread(new ShowFireTvTask(this));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adBannerWrapper.setVisibility(View.GONE);
                adChannelListText.setVisibility(View.GONE);
                castIcon.clearAnimation();
                castIcon.setVisibility(View.GONE);
                homeButton.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.shop_purchased));

                if(appAdapter != null) {
                    appAdapter.notifyDataSetChanged();
                }
                // The app list is reloaded only while the main layout is showing.
                if (mainLayout.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                    fetchInstalledApps();
                    showMainLayout();

                }

            }
        });
    }

    /**
     * Opens the Samsung remote channel over wss on port 8002. The app name is sent Base64 encoded
     * and the token exactly as passed in.
     */
    public final void connectSamsungTv(String token) {

        z_2.a_2 samsungRequest = new z_2.a_2();
        samsungRequest.f("wss://" + tvHost + ":8002/api/v2/channels/samsung.remote.control?name=" + base64Encode(appHost) + "&token=" + token);

        z_2 wsRequest = samsungRequest.b();
        SamsungWebSocketListener wsListener = new SamsungWebSocketListener(null);

        samsungSocket = this.httpClient.c(wsRequest, wsListener);

        // The flag is set as soon as the socket object exists, before any open callback from the
        // listener.
        isSocketReady = true;

        showReviewPrompt();
        // The installed-app list is requested right after connecting, and the reply is handled by
        // SamsungWebSocketListener.
        samsungSocket.a("{\"method\":\"ms.channel.emit\",\"params\":{\"event\": \"ed.installedApp.get\", \"to\":\"host\"}}");

    }

    /**
     * Base64.DEFAULT breaks lines every 76 characters and ends with a newline, e.g. "ab" becomes
     * "YWI=\n". A null input throws, and if UTF-8 were unsupported the result would be empty.
     */
    public final String base64Encode(String stringToEncode) {
        byte[] bytes = new byte[0];
        try {
            bytes = stringToEncode.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Volume down for the connected device type. It needs mirroring and Pro, otherwise the
     * matching prompt is shown. Every Pro press adds to keyPressCount.
     */
    public void volumeDownKey() {
        if (isMirroring) {

            if (isPro) {

                keyPressCount = keyPressCount + 1;

                if (isRokuDevice(connectedDevice)) {

                    launchAppOnTv("VolumeDown", "keypress");

                } else if (isAmazonDevice(connectedDevice)) {

                    // Fire TV commands need the token confirmed by connectFireTv. Without it, the
                    // expired-token dialog is shown and nothing is sent.
                    if (clientTokenValid) {
                        fireTvChannelPending = true;
                        bodyEmpty = true;
                        sendRequest("/v1/FireTV?action=volume_down");
                    } else { showTokenExpiredDialog(); }

                } else if (isSamsungDevice(connectedDevice)) {

                    // An open socket takes priority. A socketPort of -1 means no command port,
                    // which also falls back to sendRemoteKey.
                    if (socket != null) {

                        sendRemoteKey("KEY_VOLDOWN");

                    } else if (socketPort != -1) {

                        sendCommand("KEY_VOLDOWN");
                    } else {

                        sendRemoteKey("KEY_VOLDOWN");
                    }

                } else if (isWebOsTv(connectedDevice)) {

                    connectedDevice.getCapability(WebOSTVService.class).volumeDown(new ResponseListener<Object>() {
                        @Override
                        public void onSuccess(Object object) {

                        }

                        @Override
                        public void onError(ServiceCommandError error) {

                        }
                    });


                } else if (isNetcastTv(connectedDevice)) {

                    connectedDevice.getCapability(NetcastTVService.class).volumeDown(new ResponseListener<Object>() {
                        @Override
                        public void onSuccess(Object object) {

                        }

                        @Override
                        public void onError(ServiceCommandError error) {

                        }
                    });

                } else if (isPort6466Device(connectedDevice)) {
                    sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_VOLUME_DOWN);

                } else if(isVizioDevice(connectedDevice)) {

                    connectedDevice.getCapability(VizioService.class).volumeDown(new ResponseListener<Object>() {
                        @Override
                        public void onSuccess(Object object) {

                        }

                        @Override
                        public void onError(ServiceCommandError error) {

                        }
                    });
                }

            } else {

                showUpgradePrompt();
            }

        } else {
            showFeatureUnavailable();
        }

        // This check runs even when the press was refused. Nothing here resets the counter, so
        // once it reaches 10 every later press shows the review prompt again. lockedTvType is
        // saved only while it is still empty.
        if (keyPressCount >= 10) {
            if (prefs.getString("lockedTvType", "").equals("")) {
                saveLockedTvType();
            }

            showReviewPrompt();

        }
    }

    public void disconnectDevice() {
        if (connectedDevice != null) {
            // The listener is removed before disconnect, so this activity receives no callbacks
            // from the teardown.
            connectedDevice.removeListener(deviceListener);
            connectedDevice.disconnect();
            // The token and theme are reset only when a device was connected.
            connectedDevice = null;
            clientToken = "";
            applyDefaultTheme();
        }

        // check if we are connected
        if (samsungSocket != null) {
            // Close code 1000 is the WebSocket normal-closure code.
            samsungSocket.d(1000, "Goodbye");
            isSocketReady = false;
        }

        // check if we are connected
        if (commandSender != null) {
            // Both sockets may be open at once, and closing either one clears isSocketReady.
            commandSender.d(1000, "Goodbye");
            isSocketReady = false;
        }

        if (socket != null) {
            disconnectSocket();
        }
    }

    /**
     * Mute toggle with the same gating, per-type dispatch and press counting as volumeDownKey.
     */
    public void toggleMute() {
        if (isMirroring) {

            if (isPro) {

                keyPressCount = keyPressCount + 1;

                if (isRokuDevice(connectedDevice)) {

                    launchAppOnTv("VolumeMute", "keypress");

                } else if (isAmazonDevice(connectedDevice)) {

                    if (clientTokenValid) {
                        fireTvChannelPending = true;
                        bodyEmpty = true;
                        sendRequest("/v1/FireTV?action=mute");
                    } else { showTokenExpiredDialog(); }

                } else if (isSamsungDevice(connectedDevice)) {

                    if (socket != null) {

                        sendRemoteKey("KEY_MUTE");

                    } else if (socketPort != -1) {

                        sendCommand("KEY_MUTE");
                    } else {

                        sendRemoteKey("KEY_MUTE");
                    }

                } else if (isWebOsTv(connectedDevice)) {

                    connectedDevice.getCapability(WebOSTVService.class).getMute(new VolumeControl.MuteListener() {

                        @Override
                        public void onError(ServiceCommandError error) {

                        }

                        @Override
                        public void onSuccess(Object object) {

                            Boolean tempMute = (Boolean) object;
                            if (tempMute) {
                                muteState = true;
                            } else {
                                muteState = false;
                            }
                        }
                    });

                    // This choice reads the stored muteState, which the getMute callback updates
                    // only when its reply arrives, so a press toggles from the last state
                    // received.
                    if (muteState) {
                        connectedDevice.getCapability(WebOSTVService.class).setMute(false, new ResponseListener<Object>() {
                            @Override
                            public void onSuccess(Object object) {


                            }

                            @Override
                            public void onError(ServiceCommandError error) {

                            }
                        });
                    } else {
                        connectedDevice.getCapability(WebOSTVService.class).setMute(true, new ResponseListener<Object>() {
                            @Override
                            public void onSuccess(Object object) {


                            }

                            @Override
                            public void onError(ServiceCommandError error) {

                            }
                        });
                    }

                } else if (isNetcastTv(connectedDevice)) {

                    connectedDevice.getCapability(NetcastTVService.class).getMute(new VolumeControl.MuteListener() {
                        @Override
                        public void onSuccess(Object object) {
                            Boolean tempMute = (Boolean) object;
                            if (tempMute) {
                                muteState = true;
                            } else {
                                muteState = false;
                            }
                        }

                        @Override
                        public void onError(ServiceCommandError error) {

                        }
                    });

                    // As with webOS, the choice uses the muteState stored by the last getMute
                    // reply.
                    if (muteState) {

                        connectedDevice.getCapability(NetcastTVService.class).setMute(false, new ResponseListener<Object>() {
                            @Override
                            public void onSuccess(Object object) {

                            }

                            @Override
                            public void onError(ServiceCommandError error) {

                            }
                        });
                    } else {

                        connectedDevice.getCapability(NetcastTVService.class).setMute(true, new ResponseListener<Object>() {
                            @Override
                            public void onSuccess(Object object) {

                            }

                            @Override
                            public void onError(ServiceCommandError error) {

                            }
                        });

                    }
                } else if (isPort6466Device(connectedDevice)) {
                    sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_MUTE);

                } else if (isVizioDevice(connectedDevice)) {

                    connectedDevice.getCapability(VizioService.class).volumeMute(new ResponseListener<Object>() {
                        @Override
                        public void onSuccess(Object object) {

                        }

                        @Override
                        public void onError(ServiceCommandError error) {

                        }
                    });
                }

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
    }

    /**
     * Volume up with the same gating, per-type dispatch and press counting as volumeDownKey.
     */
    public void volumeUpKey() {
        if (isMirroring) {


            if (isPro) {

                keyPressCount = keyPressCount + 1;

                if (isRokuDevice(connectedDevice)) {

                    launchAppOnTv("VolumeUp", "keypress");

                } else if (isAmazonDevice(connectedDevice)) {

                    if (clientTokenValid) {
                        fireTvChannelPending = true;
                        bodyEmpty = true;
                        sendRequest("/v1/FireTV?action=volume_up");
                    } else { showTokenExpiredDialog(); }

                } else if (isSamsungDevice(connectedDevice)) {

                    if (socket != null) {

                        sendRemoteKey("KEY_VOLUP");

                    } else if (socketPort != -1) {

                        sendCommand("KEY_VOLUP");
                    } else {

                        sendRemoteKey("KEY_VOLUP");
                    }

                } else if (isWebOsTv(connectedDevice)) {

                    connectedDevice.getCapability(WebOSTVService.class).volumeUp(new ResponseListener<Object>() {
                        @Override
                        public void onSuccess(Object object) {

                        }

                        @Override
                        public void onError(ServiceCommandError error) {

                        }
                    });


                } else if (isNetcastTv(connectedDevice)) {

                    connectedDevice.getCapability(NetcastTVService.class).volumeUp(new ResponseListener<Object>() {
                        @Override
                        public void onSuccess(Object object) {

                        }

                        @Override
                        public void onError(ServiceCommandError error) {

                        }
                    });

                } else if (isPort6466Device(connectedDevice)) {
                    sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_VOLUME_UP);

                } else if (isVizioDevice(connectedDevice)) {

                    connectedDevice.getCapability(VizioService.class).volumeUp(new ResponseListener<Object>() {
                        @Override
                        public void onSuccess(Object object) {

                        }

                        @Override
                        public void onError(ServiceCommandError error) {

                        }
                    });
                }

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
    }


    public void loadAppLists(){
        // A one-element array lets the anonymous listener below add to the list from its callback.
        final List<AppInfo>[] appList = new List[]{new ArrayList<AppInfo>()};

        // The three lists are parallel. Indices 0 to 2 hold the fixed entries, and appImages gets
        // empty placeholders there so that its indices line up.
        appImages = new ArrayList<>();

        appImages.add("");
        appImages.add("");
        appImages.add("");

        appIds = new ArrayList<>();
        appIds.add("back");
        appIds.add("58621");
        appIds.add("274144");

        appNames = new ArrayList<>();
        appNames.add("back");
        appNames.add("Video & TV Cast");
        appNames.add("Screen Mirroring");

        if (connectedDevice != null) {

            if (isWebOsTv(connectedDevice)) {

                // get the list of installed apps


                connectedDevice.getCapability(WebOSTVService.class).getAppList(new Launcher.AppListListener() {
                    @Override
                    public void onSuccess(Object object) {

                        List<AppInfo> tempList = (List<AppInfo>) object;

                        // Pulls every largeIcon value out of the raw JSON. Removing backslashes
                        // turns escaped "\/" into "/".
                        Pattern p = Pattern.compile(",\"largeIcon\":\"(.*?)\"", Pattern.DOTALL);


                        if (tempList != null) {

                            appList[0].addAll(tempList);

                            if (appList[0] != null) {
                                for (int i = 0; i < appList[0].size(); ++i) {
                                    // IDs and images from this app's own package are skipped,
                                    // while names are filtered by "TV Cast" instead.
                                    if (!appIds.contains(appList[0].get(i)) && !appList[0].get(i).getId().contains("de.2kit.castbrowserlg")) {
                                        appIds.add(appList[0].get(i).getId());
                                    }

                                    if (!appNames.contains(appList[0].get(i)) && !appList[0].get(i).getName().contains("TV Cast")) {
                                        appNames.add(appList[0].get(i).getName());
                                    }

                                    Matcher m = p.matcher(appList[0].get(i).getRawData().toString()); // get a matcher object

                                    while (m.find()) {
                                        if (!(m.groupCount() == 0)) {

                                            if(!m.group(1).contains("de.2kit.castbrowserlg"))
                                            {
                                                if (!appImages.contains(m.group(1)) && !appList[0].get(i).getId().contains("de.2kit.castbrowserlg")) {
                                                    appImages.add(m.group(1).replace("\\", ""));

                                                }
                                            }

                                        }
                                    }
                                }

                            }
                        }

                    }

                    @Override
                    public void onError(ServiceCommandError error) {

                    }
                });

                if(appAdapter!= null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            appAdapter.notifyDataSetChanged();

                        }
                    });
                }
            } else if (isNetcastTv(connectedDevice)) {

                // Netcast gets a fixed Netflix and YouTube pair, with bundled icons appended to
                // appIcons in the same order as the IDs and names.
                appIds.add("netflix");
                appNames.add("Netflix");
                DeviceNameMatcher.addDrawableBitmap(appContext, R.drawable.channel_static_netflix, appIcons);

                appIds.add("youtube_leanback_v4");
                appNames.add("YouTube");
                DeviceNameMatcher.addDrawableBitmap(appContext, R.drawable.channel_static_youtube, appIcons);

                if(appAdapter!= null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            appAdapter.notifyDataSetChanged();

                        }
                    });
                }
            }

        } else {
            // Without a device, an error task runs on the UI thread and the lists keep only the
            // three fixed entries.
            runOnUiThread(new ShowErrorTask(this));

        }


    }

}
