package de.zallarex.roku.tv.remote.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import h2.j_2;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import app.remote.callbacks.NotReadyNoticeRunnable;
import app.remote.callbacks.ChannelLaunchResponseCallback;
import app.remote.callbacks.DeviceIconAdapter;

import u4.a0_2;
import u4.a0_2$a_2$a;
import u4.b0_2;
import u4.g0_2;
import u4.w;
import u4.x_2;
import u4.z_2;

@SuppressLint("JavascriptInterface")
public class MainActivity extends e.f_2 implements j_2 {

    public static Context appContext;
    public static MainActivity instance = null;

    public int serverPort; // Port for HTTP communications
    public int socketPort;
    public String lastCommand;
    public String apiKey = "";

    public String requestPath;
    public String authBody;
    public a0_2 requestBody;

    public x_2 httpClient;
    public byte[] imageBytes;

    public ImageView homeIcon;
    public ImageView backIcon;
    public ImageView backButton;
    public ImageView arrowDownIcon;
    public ImageView castIcon;

    public ProgressDialog progressDialog;

    public ProgressBar progressBar;
    public Button connectButton;
    public TextView  statusText;
    public View contentView;
    public RelativeLayout contentLayout;
    public RelativeLayout dpadLayout;
    public RelativeLayout rootLayout;
    public RelativeLayout adLayout;
    public RelativeLayout bannerLayout;
    public static ConnectableDevice connectedDevice;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public FirebaseCrashlytics crashlytics;
    public DeviceIconAdapter appAdapter;
    public static DiscoveryManager discoveryManager;
    public boolean bodyEmpty;
    public boolean fireTvChannelPending;
    public static boolean adsShown;

    public int keyPressCount=0;

    public g0_2 samsungSocket;
    public boolean isFireTv;
    public w commandQueue;
    /**
     * Static, so the token state is shared across instances of this activity.
     */
    public static boolean clientTokenValid = false;
    public static int modelYear;
    public String clientToken;

    public static String appIdKey1;
    public static String appIdKey3;

    public static String deviceIp;

    /**
     * Placeholder host until connectDevice sets it from discovery.
     */
    public String fireIp = "0.0.0.0";

    public static Boolean isPro = false;

    public Handler handler = null;
    public HandlerThread workerThread = null;

    public Thread connectThread = null;

    public static String amazonModelId;

    public boolean isPendingAction;

    public boolean isConnectionLocked = false;

    public boolean isSwitching = false;

    public j2.h adListener;
    public static String connectedDeviceName = "unknown";

    public View rootView;

    public RelativeLayout adBannerWrapper;

    /**
     * Commands are dropped silently unless a device is connected, socketPort is not -1 and
     * imageBytes is set.
     */
    public void sendCommand(final String command){

        if(connectedDevice != null && socketPort != -1 && imageBytes != null){

            // The worker thread is created once on first use and then reused. Runnables posted to
            // its single looper run one at a time, in the order they were posted.
            if (workerThread == null) {
                workerThread = new HandlerThread("TVHandlerThread");
                workerThread.start();
                Looper looper = workerThread.getLooper();
                handler = new Handler(looper);
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Failures are only printed. The command is not retried.
                    try {
                        MainActivity.sendHttpPost(MainActivity.this, socketPort, imageBytes, command);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Pro users only. Key "1" uses appIdKey1, key "2" uses amazonModelId and key "3" uses
     * appIdKey3 on every device branch. Any other key does nothing. Without pro, the upgrade
     * prompt is shown instead.
     */
    public final void launchForKey(String key){
        if(isPro){
            switch (key){
                case "1":
                    if(isRokuDevice(connectedDevice)){
                        launchAppOnTv(appIdKey1, "launch");
                    } else if(isAmazonDevice(connectedDevice)) {
                        // These flags are written before the thread starts, so the new thread sees
                        // them. Writes made before Thread.start() are visible to the started
                        // thread.
                        requestPath = appIdKey1;
                        isFireTv = true;
                        bodyEmpty = true;
                        fireTvChannelPending = true;
                        connectThread = new Thread(new FireTvRequestTask());
                        connectThread.start();
                    } else if(isSamsungDevice(connectedDevice)) {
                        // Model years 2014 to 2019 launch over the open socket. From 2020 on, an
                        // HTTP request to port 8001 is used. For 2013 and earlier nothing is sent.
                        if(2013 < modelYear && modelYear < 2020) {
                            // The id is inserted verbatim into the appId field of the JSON
                            // message.
                            final String tvCommand =
                                    String.format("{\"method\":\"ms.channel.emit\"," +
                                            "\"params\":{\"event\": \"ed.apps.launch\"," +
                                            " \"to\":\"host\", " +
                                            "\"data\": {\"appId\": \"%s\"," +
                                            "\"action_type\": \"DEEP_LINK\"}}}", MainActivity.appIdKey1);
                            samsungSocket.a(tvCommand);

                        } else if(2019 < modelYear) {
                            // The path is /api/v2/applications/<id>. authBody is cleared and
                            // bodyEmpty is set so nothing is sent as the body.
                            requestPath = "/api/v2/applications/" + MainActivity.appIdKey1;
                            authBody = null;
                            serverPort = 8001;
                            bodyEmpty = true;
                            fireTvChannelPending = true;
                            // False here, unlike the isAmazonDevice branch, which sets it true.
                            isFireTv = false;
                            connectThread = new Thread(new FireTvRequestTask());
                            connectThread.start();
                        }
                    } else if(isWebOsTv(connectedDevice)) {
                        if(connectedDevice != null){
                            Launcher.AppLaunchListener cb = new Launcher.AppLaunchListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    LaunchSession ls = (LaunchSession) o;
                                }

                                @Override
                                public void onError(ServiceCommandError error) {
                                }

                            };
                            // Only connectedDevice is null-checked. The capability lookup result
                            // is used directly.
                            WebOSTVService webOSTVService = ((WebOSTVService) connectedDevice.getCapability(WebOSTVService.class));

                            webOSTVService.launchApp(MainActivity.appIdKey1, cb);
                            // When the id contains "youtube", a second launch with the fixed id
                            // below is sent as well. Both requests go out, and neither result is
                            // used.
                            if (MainActivity.appIdKey1.contains("youtube")) {
                                connectedDevice.getCapability(WebOSTVService.class)
                                        .launchApp("youtube.leanback.v4-pjtr", new Launcher.AppLaunchListener() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                LaunchSession ls = (LaunchSession) o;
                                            }

                                            @Override
                                            public void onError(ServiceCommandError error) {
                                            }

                                        });
                            }
                        }
                    } else if(isNetcastTv(connectedDevice)) {
                        if(connectedDevice != null){
                            NetcastTVService tvService = (NetcastTVService) connectedDevice.getCapability(NetcastTVService.class);
                            // On this branch, key "1" ignores appIdKey1 and always calls
                            // launchYouTube with an empty id.
                            tvService.launchYouTube("", new Launcher.AppLaunchListener() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            LaunchSession ls = (LaunchSession) o;
                                        }

                                        @Override
                                        public void onError(ServiceCommandError error) {
                                        }

                                    }
                            );
                        }
                    } else if(isPort6466Device(connectedDevice)) {
                        this.sendMarketLink(MainActivity.appIdKey1);
                    }
                    break;
                case "2":
                    if(isRokuDevice(connectedDevice)){
                        launchAppOnTv(amazonModelId, "launch");
                    } else if(isAmazonDevice(connectedDevice)) {
                        requestPath = amazonModelId;
                        isFireTv = true;
                        bodyEmpty = true;
                        fireTvChannelPending = true;
                        connectThread = new Thread(new FireTvRequestTask());
                        connectThread.start();
                    } else if(isSamsungDevice(connectedDevice)) {
                        if(2013 < modelYear && modelYear < 2020) {
                            final String tvCommand =
                                    String.format("{\"method\":\"ms.channel.emit\"," +
                                            "\"params\":{\"event\": \"ed.apps.launch\"," +
                                            " \"to\":\"host\", " +
                                            "\"data\": {\"appId\": \"%s\"," +
                                            "\"action_type\": \"DEEP_LINK\"}}}", MainActivity.amazonModelId);
                            samsungSocket.a(tvCommand);

                        } else if(2019 < modelYear) {
                            requestPath = "/api/v2/applications/" + MainActivity.amazonModelId;
                            authBody = null;
                            serverPort = 8001;
                            bodyEmpty = true;
                            fireTvChannelPending = true;
                            isFireTv = false;
                            connectThread = new Thread(new FireTvRequestTask());
                            connectThread.start();
                        }
                    } else if(isWebOsTv(connectedDevice)) {
                        if(connectedDevice != null){
                            Launcher.AppLaunchListener cb = new Launcher.AppLaunchListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    LaunchSession ls = (LaunchSession) o;
                                }

                                @Override
                                public void onError(ServiceCommandError error) {
                                }

                            };
                            WebOSTVService webOSTVService = ((WebOSTVService) connectedDevice.getCapability(WebOSTVService.class));
                            webOSTVService.launchApp(MainActivity.amazonModelId, cb);
                        }
                    } else if(isNetcastTv(connectedDevice)) {
                        // Key "2" has no launch on this device type.
                        showFeatureUnavailable();
                    } else if(isPort6466Device(connectedDevice)) {
                        this.sendMarketLink(MainActivity.amazonModelId);
                    }
                    break;
                case "3":
                    if(isRokuDevice(connectedDevice)){
                        launchAppOnTv(appIdKey3, "launch");
                    } else if(isAmazonDevice(connectedDevice)) {
                        requestPath = appIdKey3;
                        isFireTv = true;
                        bodyEmpty = true;
                        fireTvChannelPending = true;
                        connectThread = new Thread(new FireTvRequestTask());
                        connectThread.start();
                    } else if(isSamsungDevice(connectedDevice)) {
                        if(2013 < modelYear && modelYear < 2020) {
                            final String tvCommand =
                                    String.format("{\"method\":\"ms.channel.emit\"," +
                                            "\"params\":{\"event\": \"ed.apps.launch\"," +
                                            " \"to\":\"host\", " +
                                            "\"data\": {\"appId\": \"%s\"," +
                                            "\"action_type\": \"DEEP_LINK\"}}}", MainActivity.appIdKey3);
                            samsungSocket.a(tvCommand);

                        } else if(2019 < modelYear) {
                            requestPath = "/api/v2/applications/" + MainActivity.appIdKey3;
                            authBody = null;
                            serverPort = 8001;
                            bodyEmpty = true;
                            fireTvChannelPending = true;
                            isFireTv = false;
                            connectThread = new Thread(new FireTvRequestTask());
                            connectThread.start();
                        }
                    } else if(isWebOsTv(connectedDevice)) {
                        if(connectedDevice != null){
                            Launcher.AppLaunchListener cb = new Launcher.AppLaunchListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    LaunchSession ls = (LaunchSession) o;
                                }

                                @Override
                                public void onError(ServiceCommandError error) {
                                }

                            };
                            WebOSTVService webOSTVService = ((WebOSTVService) connectedDevice.getCapability(WebOSTVService.class));
                            webOSTVService.launchApp(MainActivity.appIdKey3, cb);
                        }
                    } else if(isNetcastTv(connectedDevice)) {
                        if(connectedDevice != null){
                            NetcastTVService tvService = (NetcastTVService) connectedDevice.getCapability(
                                    NetcastTVService.class);
                            // On this branch, key "3" ignores appIdKey3 and always calls
                            // launchNetflix with an empty id.
                            tvService.launchNetflix("", new Launcher.AppLaunchListener() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            LaunchSession ls = (LaunchSession) o;
                                        }

                                        @Override
                                        public void onError(ServiceCommandError error) {
                                        }

                                    }
                            );
                        }
                    } else if(isPort6466Device(connectedDevice)) {
                        this.sendMarketLink(MainActivity.appIdKey3);
                    }
                    break;

                default:
            }
        } else {
            this.showUpgradePrompt();
        }
    }

    /**
     * Sends an HTTPS request to fireIp:serverPort plus the given path and handles the answer
     * asynchronously. Only a 403 whose message contains "Request unauthorized" gets any handling.
     */
    public final void sendRequest(String path){
        requestPath = path;

        String requestUrl = "https://" + this.fireIp + ":" + serverPort + this.requestPath;
        z_2.a_2 builder = new z_2.a_2();
        try {
            // The API key, client token and body are attached only when the token is marked valid
            // and a channel request is pending.
            if (clientTokenValid && MainActivity.this.fireTvChannelPending){
                if(!bodyEmpty) {
                    this.requestBody = a0_2.c(this.authBody, commandQueue);
                    builder.f(requestUrl);
                    builder.a("x-api-key", apiKey);
                    builder.a("x-client-token", clientToken);
                    builder.e(requestBody);
                } else {
                    // A zero-length body, for requests that carry no payload.
                    this.requestBody = a0_2.e(null, new byte[0]);
                    builder.f(requestUrl);
                    builder.a("x-api-key", apiKey);
                    builder.a("x-client-token", clientToken);
                    builder.e(requestBody);
                }
            }

            z_2 request = builder.b();

            u4.d call = httpClient.b(request);

            u4.e_2 callback = new u4.e_2() {
                @Override
                public void i(u4.d call, b0_2 response) throws IOException {

                    // The body is read in full before it is closed. Reading after close would
                    // fail.
                    String resString = response.g.g();
                    response.g.close();

                    // Starts as an empty array, so the length check below fails unless the split
                    // actually ran.
                    String[] separated = new String[0];

                    if (resString != ""){
                        separated = resString.split(":");
                    }

                    // The 403 check expects a body like {"message":"Request unauthorized"}.
                    // Splitting on ":" gives a second part of "Request unauthorized"} (23
                    // characters), and substring(1, 21) strips the leading quote and the trailing
                    // quote and brace, leaving Request unauthorized.
                    if(response.d_3 == 403 &&
                            separated.length > 1
                            && !separated[1].isEmpty() &&
                            separated[1].substring(1, separated[1].length()-2).contains("Request unauthorized")){
                        // Cleared so later sendRequest calls skip the token header block until a
                        // new token marks it valid again.
                        clientTokenValid = false;
                        MainActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // The dialog is built on the static instance, and show()
                                    // throws BadTokenException once that activity's window is
                                    // gone. That exception is swallowed below.
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(instance);
                                    dialogBuilder.setTitle(R.string.client_token_expired_title);
                                    dialogBuilder.setMessage(
                                            String.format(getResources().getString(R.string.client_token_expired_msg),
                                                    connectedDeviceName));
                                    dialogBuilder
                                            .setPositiveButton(R.string.client_token_expired_btn,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                            // Re-pairing goes to port 8080 and the pin display
                                                            // path with a JSON body, so bodyEmpty is set false
                                                            // to send authBody instead of an empty body.
                                                            serverPort = 8080;
                                                            requestPath = "/v1/FireTV/pin/display";
                                                            MainActivity.this.authBody = "{\n" +
                                                                    " \"friendlyName\":\" " + connectedDeviceName + "\"\n" +
                                                                    "}";
                                                            MainActivity.this.fireTvChannelPending = true;
                                                            MainActivity.this.isFireTv = true;
                                                            MainActivity.this.bodyEmpty = false;
                                                            // The fields above are written before start(), so
                                                            // the new thread is guaranteed to see them.
                                                            connectThread = new Thread(new FireTvRequestTask());
                                                            connectThread.start();
                                                        }
                                                    }
                                            );
                                    dialogBuilder
                                            .setNegativeButton("Cancel",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    }
                                            );
                                    AlertDialog alertDialog = dialogBuilder.create();

                                    alertDialog.show();
                                } catch (WindowManager.BadTokenException e){
                                    // Activity is down
                                }
                            }
                        });
                    }
                }

                @Override
                public void k(u4.d call, IOException e) {
                    // A transport failure only cancels the call. There is no retry and nothing is
                    // shown to the user.
                    call.cancel();
                }
            };

            ((y4.e_2)call).r(callback);

        } catch(IllegalArgumentException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Opens the companion app for the connected device type, trying the pro package first and then
     * the free one. If neither is installed, it opens the store page of the pro package. The
     * referrer there differs for pro and free users.
     */
    public void openCastBrowser(){
        Intent intent = null;
        // The default package, used as-is by the isPort6466Device and isAndroidTv branch.
        String packageName = "de.zallarex.castbrowser.pro";
        String referrer;

        if(isRokuDevice(connectedDevice)){
            intent = getPackageManager().getLaunchIntentForPackage("de.zallarex.video.tv.cast.browser.roku.pro");
            intent = intent != null ? intent : getPackageManager().getLaunchIntentForPackage("de.zallarex.video.tv.cast.browser.roku");

            // %3D is the URL-encoded "=", so the store receives utm_source=... inside the referrer
            // value.
            referrer = isPro ? "&referrer=utm_source%3D2k-rem-p-vtc-r-p" : "&referrer=utm_source%3D2k-rem-f-vtc-r-p";
            packageName = "de.zallarex.video.tv.cast.browser.roku.pro";

        } else if(isAmazonDevice(connectedDevice)){
            intent = getPackageManager().getLaunchIntentForPackage("de.zallarex.video.tv.cast.browser.firetv.pro");
            intent = intent != null ? intent : getPackageManager().getLaunchIntentForPackage("de.zallarex.video.tv.cast.browser.firetv");

            referrer = isPro ? "&referrer=utm_source%3D2k-rem-p-vtc-f-p" : "&referrer=utm_source%3D2k-rem-f-vtc-f-p";
            packageName = "de.zallarex.video.tv.cast.browser.firetv.pro";

        } else if(isSamsungDevice(connectedDevice)){
            intent = getPackageManager().getLaunchIntentForPackage("de.zallarex.video.tv.cast.browser.samsung.pro");
            intent = intent != null ? intent : getPackageManager().getLaunchIntentForPackage("de.zallarex.video.tv.cast.browser.samsung");

            referrer = isPro ? "&referrer=utm_source%3D2k-rem-p-vtc-sa-p" : "&referrer=utm_source%3D2k-rem-f-vtc-sa-p";
            packageName = "de.zallarex.video.tv.cast.browser.samsung.pro";

        } else if(isWebOsTv(connectedDevice) || isNetcastTv(connectedDevice)){
            intent = getPackageManager().getLaunchIntentForPackage("de.zallarex.video.tv.cast.browser.lg.pro");
            intent = intent != null ? intent : getPackageManager().getLaunchIntentForPackage("de.zallarex.video.tv.cast.browser.lg");

            referrer = isPro ? "&referrer=utm_source%3D2k-rem-p-vtc-l-p" : "&referrer=utm_source%3D2k-rem-f-vtc-l-p";
            packageName = "de.zallarex.video.tv.cast.browser.lg.pro";

        } else if(isPort6466Device(connectedDevice) || isAndroidTv(connectedDevice)) {
            intent = getPackageManager().getLaunchIntentForPackage("de.zallarex.castbrowser.pro");
            intent = intent != null ? intent : getPackageManager().getLaunchIntentForPackage("de.zallarex.castbrowser");

            referrer = isPro ? "&referrer=utm_source%3D2k-rem-p-vtc-c-p" : "&referrer=utm_source%3D2k-rem-f-vtc-c-p";
        } else {
            intent = getPackageManager().getLaunchIntentForPackage("de.zallarex.video.tv.cast.browser.dlna.pro");
            intent = intent != null ? intent : getPackageManager().getLaunchIntentForPackage("de.zallarex.video.tv.cast.browser.dlna");

            referrer = isPro ? "&referrer=utm_source%3D2k-rem-p-vtc-d-p" : "&referrer=utm_source%3D2k-rem-f-vtc-d-p";
            packageName = "de.zallarex.video.tv.cast.browser.dlna.pro";
        }

        if(intent != null) {
            this.startActivity(intent);
        } else {
            // app not installed: open its store page
            String iUrl = "market://details?id=" + packageName + referrer;
            Uri  iURI = Uri.parse(iUrl);
            intent = new Intent(Intent.ACTION_VIEW, iURI);

            // NO_HISTORY keeps the store activity out of the back stack. NEW_DOCUMENT with
            // MULTIPLE_TASK opens it in a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            try{
                this.startActivity(intent);
            } catch (ActivityNotFoundException anfe){
                // Fallback for when no app handles the market: scheme. It opens the store's web
                // page with the same package and referrer.
                iURI = Uri.parse("http://play.google.com/store/apps/details?id=" + packageName + referrer);
                this.startActivity(new Intent(Intent.ACTION_VIEW, iURI));
            }
        }
    }

    /**
     * Runs only when w3.a_2.g.g() is true. Otherwise the not-ready notice is posted, unless
     * isConnectionLocked is set.
     */
    public void launchAppOnTv(String appId, String type){
        w3.a_2.h = appContext;

        if(w3.a_2.g.g()) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            if (deviceIp != null && deviceIp.length() > 0 && connectedDevice != null && connectedDevice.isConnected()) {

                deviceIp = connectedDevice.getIpAddress();
                String launchUrl = "http://" + deviceIp + ":8060/" + type + "/" + appId;
                z_2.a_2 builder = new z_2.a_2();
                // A zero-length body is attached to the request.
                byte[] byteBody = new byte[0];
                v4.c_2.b(byteBody.length, 0, 0);
                this.requestBody = new a0_2$a_2$a(byteBody, null, 0, 0);
                builder.f(launchUrl);
                builder.e(this.requestBody);

                z_2 request = builder.b();

                u4.d call = httpClient.b(request);

                // The response is handled by ChannelLaunchResponseCallback.
                ChannelLaunchResponseCallback callback = new ChannelLaunchResponseCallback(this);

                ((y4.e_2) call).r(callback);
            } else {
                showNoDeviceDialog();
            }
            ((k2.c_2) this.adListener.d).i("null");
            return;
        }
        if(!MainActivity.this.isConnectionLocked) {
            runOnUiThread(new NotReadyNoticeRunnable(this));
        }
    }

    /**
     * Picks a discovered device and connects it. If adsShown is false, it calls q() and hides the
     * progress UI without connecting. It also returns early while switching or when a device is
     * already connected.
     */
    public final void connectDevice(final ConnectableDevice device) {
        if(!adsShown) {
            q();
            try{
                progressBar.setVisibility(View.GONE);
                progressDialog.dismiss();
            } catch(WindowManager.BadTokenException e){

            }
            return;
        }
        // At most one device is connected at a time. A second call while switching or while
        // connected does nothing.
        if(this.isSwitching || connectedDevice != null){
            return;
        }
        String savedRokuIp = this.prefs.getString("rokuIp", "");

        // A device passed in is accepted only if its IP matches the saved "rokuIp" and it is
        // supported. With no saved IP, nothing is connected on this path.
        if(device != null) {
           if(!TextUtils.isEmpty(savedRokuIp)){

               if(device.getIpAddress().equals(savedRokuIp)){
                   if(connectedDevice == null && isDeviceSupported(device)){
                       connectedDevice = device;
                       connectSelected();
                   }
               }
           }

        } else {
            if(discoveryManager != null && discoveryManager.getCompatibleDevices() != null &&
                    discoveryManager.getCompatibleDevices().size() > 0) {

                Iterator<ConnectableDevice> iterator =
                        discoveryManager.getCompatibleDevices().values().iterator();
                // With no saved IP, only the first compatible device from the map's iterator is
                // tried, not the rest.
                if (TextUtils.isEmpty(savedRokuIp)) {

                    ConnectableDevice device1 = iterator.next();
                    if(device1 != null && isDeviceSupported(device1)){
                        String fireIp = "";
                        com.connectsdk.service.DeviceService dialService =
                                device1.getServiceByName("DIAL");

                        if(dialService != null) {
                            ServiceDescription serviceDescription =
                                    dialService.getServiceDescription();
                            if(serviceDescription != null) {
                                if(device1.getModelName() != null &&
                                        device1.getModelName().contains("Fire")){
                                    fireIp =
                                            serviceDescription.getApplicationURL();
                                    // keep only the host between "http://" and ":8009"
                                    if(fireIp.indexOf(":8009") != -1) {
                                        fireIp = fireIp.substring(7, fireIp.indexOf(":8009"));
                                    }
                                }
                            }
                        }

                        // If the extracted host differs from the device IP, it becomes fireIp.
                        // This includes the empty string when there is no DIAL service or the
                        // model name lacks "Fire". Only an exact match falls back to the device
                        // IP.
                        if(!device1.getIpAddress().equals(fireIp)) {
                            this.fireIp = fireIp;
                        } else {
                            this.fireIp = device1.getIpAddress();
                        }
                        // connectSelected runs after the static field is assigned, so it sees the
                        // chosen device.
                        if(connectedDevice == null) {
                            connectedDevice = device1;
                            connectSelected();
                        }
                    }
                } else {
                    try {
                        // With a saved IP, every compatible device is scanned. Each match whose
                        // connection is not yet taken is used.
                        while (iterator.hasNext()) {
                            ConnectableDevice device1 = iterator.next();
                            if (device1 != null && device1.getIpAddress().equals(savedRokuIp)) {
                                if(isDeviceSupported(device1)){
                                    String applicationUrl;
                                    com.connectsdk.service.DeviceService dialService =
                                            device1.getServiceByName("DIAL");
                                    ServiceDescription serviceDescription;
                                    if(dialService != null &&
                                            (serviceDescription = dialService.getServiceDescription()) != null &&
                                            (device1.getModelName() != null &&
                                                    device1.getModelName().contains("Fire"))){
                                        applicationUrl = serviceDescription.getApplicationURL();
                                        if(applicationUrl.indexOf(":8009") != -1) {
                                            applicationUrl = applicationUrl.substring(7, applicationUrl.indexOf(":8009"));
                                        }
                                    } else {
                                        applicationUrl = "";
                                    }

                                    if(!device1.getIpAddress().equals(applicationUrl)){
                                        this.fireIp = applicationUrl;
                                    } else {
                                        this.fireIp = device1.getIpAddress();
                                    }
                                    if(connectedDevice == null) {
                                        connectedDevice = device1;
                                        connectSelected();
                                    }
                                }
                            }
                        }
                    } catch(NullPointerException npe){

                    }
                }
                // The progress UI is hidden once the scan finishes, whether or not a device was
                // connected. BadTokenException means the window is already gone.
                try{
                    progressBar.setVisibility(View.GONE);
                    progressDialog.dismiss();
                } catch(WindowManager.BadTokenException e){

                }
            } else {
                try{
                    progressBar.setVisibility(View.GONE);
                    progressDialog.dismiss();
                } catch(WindowManager.BadTokenException e){

                }
            }
        }
    }

    /**
     * Acts only while the banner is visible. It removes the click listener so the button stops
     * reacting, and resets SplashActivity.adFailed.
     */
    public final void showPurchased(){
        if((this.bannerLayout.getVisibility() == View.VISIBLE)){
            this.connectButton.setText("Purchased");
            this.connectButton.setOnClickListener(null);
            this.adLayout.setVisibility(View.GONE);
            SplashActivity.adFailed = false;
        }
    }
}
