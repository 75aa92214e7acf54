package de.zallarex.roku.tv.remote.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.service.DIALService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.RokuService;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.zzd;
import com.google.android.play.core.review.zzi;
import com.google.common.io.BaseEncoding;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import h2.j_2;
import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import app.remote.callbacks.AndroidTvConnector;
import app.remote.callbacks.DelayedRunnable;
import app.remote.callbacks.DeviceIconAdapter;
import app.remote.callbacks.IconLoader;
import app.remote.callbacks.OkClickListener;
import app.remote.callbacks.ShowFireTvTask;
import app.remote.callbacks.ShowTvTask;
import u4.g0_2;
import u4.x_2;
import u4.z_2;
import w3.StoreHelper;

@SuppressLint("JavascriptInterface")
public class MainActivity extends e.f_2 implements j_2 {

    public static String deviceIp;
    public static String deviceModel;
    public static String appId;
    public static boolean extraKeysVisible;
    public static List<String> appIds;
    public static List<String> appNames;
    public static List<String> appImages;
    public static List<Boolean> appFlags;
    public static Context appContext;
    public static MainActivity mainActivity;
    public static ConnectableDevice connectedDevice;
    public static int modelYear;
    public static Boolean isPro = Boolean.FALSE;
    public static String connectedDeviceName = "unknown";
    public static String currentInput = "";
    public x_2 httpClient;
    public RelativeLayout headerLayout;
    public RelativeLayout remoteLayout;
    public ImageView homeIcon;
    public String body;
    public ImageView powerButton;
    public ImageView volumeUpButton;
    public GridView appGrid;
    public ImageView volumeDownButton;
    public DeviceIconAdapter appAdapter;
    public ImageView channelUpButton;
    public ImageView channelDownButton;
    public ImageView backButton;
    public ImageView settingsButton;
    public ImageView searchButton;
    public ImageView rateButton;
    public ImageView helpButton;
    public TextView deviceNameText;
    public String clientToken;
    public ImageView keyboardButton;
    public g0_2 samsungSocket;
    public ImageView muteButton;
    public ReviewManager manager;
    public ImageView dPadRightIcon;
    public ReviewInfo reviewInfo;
    public ImageView dPadOkIcon;
    public RelativeLayout bannerLayout;
    public View rootView;
    public View mainContent;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public boolean isSearching;
    public ProgressDialog dlg;
    public BufferedReader in;
    public String currentDeviceUuid;
    public String lastCommand;
    public AlertDialog connectDialog;
    public byte[] megaBytes;
    public g0_2 commandSender;
    public RelativeLayout connectLayout;
    public FirebaseAnalytics firebaseAnalytics;
    public String lockedTvType;
    public FirebaseCrashlytics _crashlytics;
    public TextView helpHeaderText;
    public int connectAttempts = 0;
    public boolean isOrientationBusy = false;
    public String modelName = "";
    public String modelNumber = "";
    public String brandLabel = "";
    public String rokuData = "";
    public String queryKey = "";
    public boolean isSwitching = false;
    public String fireIp = "0.0.0.0";
    public boolean isFireTvChannelPin;
    public boolean isMirroring;
    public HashSet<String> firetvTokens;
    public String appHost;
    public boolean isSocketReady;
    public boolean canRequestApps;
    public Thread discoveryThread;
    public String myIP;
    public int socketPort;
    public boolean cloudPinMode;
    public ConnectableDeviceListener deviceListener;


    /**
     * Runs on the UI thread. A BadTokenException, thrown when the activity window is gone, is
     * ignored and no prompt appears.
     */
    public final void showReviewPrompt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Falls back to the activity when the application context is null.
                    Context appContext1 = getApplicationContext();

                    if (appContext1 == null) {
                        appContext1 = MainActivity.this;
                    }

                    manager = new zzd(new zzi(appContext1));
                    Task<ReviewInfo> request = manager.requestReviewFlow();

                    // We can get the ReviewInfo object
                    request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                        @Override
                        public void onComplete(Task<ReviewInfo> task) {
                            // Only a successful request launches the flow; on failure nothing is
                            // shown. launchReviewFlow is given the activity itself.
                            if (task.isSuccessful()) {
                                reviewInfo = task.getResult();
                                try {
                                    Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
                                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            // The flow has finished; the result is not used.
                                        }
                                    });
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    // A NullPointerException while launching is logged to
                                    // Crashlytics instead of ending the app.
                                    _crashlytics.a.d("QrScannerLandingPage: something went wrong with the review");
                                    _crashlytics.a.e(e);
                                }
                            }
                        }
                    });
                } catch (WindowManager.BadTokenException e) {
                }
            }
        });
    }


    /**
     * Posts to the UI thread so this can be called from background threads.
     */
    public final void showMessage(String msg) {
        runOnUiThread(new MainActivity$ShowMessageRunnable(this, msg));
    }


    /**
     * Deep links are parsed here.
     */
    @SuppressWarnings("deprecation")
    public void handleDeepLink(String str, Uri uat) {
        // queryKey is read first because it decides below whether the link is accepted, and it is
        // the fallback for the model and device names.
        queryKey = uat.getQueryParameter("key");
        //load from back link or qrcode
        if (uat.getPath().equals("/download9")) {
            // "/download9" carries the address in "rokuIP" and "/download12" in "fireIP", which
            // also goes into fireIp. Any other path leaves deviceIp as it was, but it is still
            // saved.
            deviceIp = uat.getQueryParameter("rokuIP");
        } else if (uat.getPath().equals("/download12")) {
            deviceIp = fireIp = uat.getQueryParameter("fireIP");
        }
        prefsEditor.putString("rokuIp", deviceIp);
        prefsEditor.commit();

        connectedDeviceName = "";
        modelName = "";
        modelNumber = "";

        String receivedModel = uat.getQueryParameter("m");
        String receivedDeviceName = uat.getQueryParameter("n");

        // The two-argument Html.fromHtml exists from API 24 (N), so older versions use the
        // one-argument form. Both turn HTML in the model and name into plain text; an empty
        // parameter falls back to queryKey.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!TextUtils.isEmpty(receivedModel)) {
                modelName = Html.fromHtml(receivedModel, Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                modelName = queryKey;
            }

            if (!TextUtils.isEmpty(receivedDeviceName)) {
                connectedDeviceName = Html.fromHtml(receivedDeviceName, Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                connectedDeviceName = queryKey;
            }
        } else {
            if (!TextUtils.isEmpty(receivedModel)) {
                modelName = Html.fromHtml(receivedModel).toString();
            } else {
                modelName = queryKey;
            }

            if (!TextUtils.isEmpty(receivedDeviceName)) {
                connectedDeviceName = Html.fromHtml(receivedDeviceName).toString();
            } else {
                connectedDeviceName = queryKey;
            }
        }

        ConnectableDevice tvDevice;


        // Only a key of exactly six characters is accepted. Anything else shows an error snackbar
        // for 8 s (1000 * 8 ms) and leaves the app lists untouched, but the address from the link
        // has already been saved under "rokuIp" above.
        if (!TextUtils.isEmpty(queryKey) && queryKey.length() == 6) {
            isSwitching = true;
            appIds = new ArrayList();
            appIds.add("back");
            appIds.add("58621");
            appIds.add("274144");
            appNames = new ArrayList();
            appNames.add("back");
            appNames.add("Video & TV Cast");
            appNames.add("Screen Mirroring");
            appFlags = new ArrayList<Boolean>();
            appImages = new ArrayList<String>();


            tvDevice = new ConnectableDevice();
            if (uat.getPath().equals("/download9")) {
                tvDevice.setIpAddress(deviceIp);
                tvDevice.setLastKnownIPAddress(deviceIp);
                tvDevice.setFriendlyName(connectedDeviceName);
                tvDevice.setModelName(modelName);
                tvDevice.setModelNumber(modelNumber);

                // The "/download9" device gets a service with ID "Roku" on port 8060 at the link's
                // address. connectedDevice is assigned before connect().
                ServiceDescription serviceDescription = new ServiceDescription(null, "roku:ecp:", deviceIp);
                serviceDescription.setPort(8060);
                serviceDescription.setServiceID("Roku");
                ServiceConfig serviceConfig = new ServiceConfig(serviceDescription);
                DeviceService ds = new RokuService(serviceDescription, serviceConfig);
                tvDevice.addService(ds);

                appId = ds.getServiceName();
                deviceModel = modelName;
                int port = serviceDescription.getPort();

                connectedDevice = tvDevice;
                tvDevice.connect();
                new AppListTask().execute();
                updateViews();
            } else if (uat.getPath().equals("/download12")) {
                tvDevice.setIpAddress(fireIp);
                tvDevice.setLastKnownIPAddress(fireIp);
                tvDevice.setFriendlyName(connectedDeviceName);
                tvDevice.setModelName(modelName);
                tvDevice.setModelNumber(modelNumber);

                // The "/download12" device gets a DIAL service on port 60000 at the link's
                // address.
                ServiceDescription serviceDescription = new ServiceDescription(null, "", deviceIp);
                serviceDescription.setPort(60000);
                serviceDescription.setServiceID("DIAL");
                ServiceConfig serviceConfig = new ServiceConfig(serviceDescription);
                DeviceService ds = new DIALService(serviceDescription, serviceConfig);
                tvDevice.addService(ds);

                appId = ds.getServiceName();
                deviceModel = modelName;

                int port = serviceDescription.getPort();
                connectedDevice = tvDevice;
                tvDevice.connect();
                connectFireTv();
                extraKeysVisible = true;
                if (deviceModel == null) {
                    deviceModel = connectedDevice.getModelName();
                }
                fetchInstalledApps();
                brandLabel = "FireTV: ";

                applyFireTheme();
            }

        } else {

            runOnUiThread(() -> {
                Snackbar snackbar = Snackbar
                        .make(rootView, getResources().getString(R.string.snackbar_qr_scan_error_wrong_key_msg), Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.WHITE);
                snackbar.setDuration(1000 * 8);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                textView.setMaxLines(5);
                snackbar.show();
            });
        }

    }


    public final void showQrSuccessSnackbar() {
        String qrScanSuccessSnackMsg3 = getResources().getString(R.string.snackbar_qr_success);
        String qrScanSuccessSnackMsg2 = qrScanSuccessSnackMsg3;

        // The pro text is used for pro users, and also when the scanner app is installed and
        // enabled; a disabled install counts as not installed.
        if (isPro) {
            qrScanSuccessSnackMsg2 = getResources().getString(R.string.snackbar_qr_success_pro);
        } else {
            boolean installed = false;
            try {
                ApplicationInfo info = StoreHelper.currentContext.getPackageManager().getApplicationInfo("de.zallarex.document.qrcode.scanner", 0);
                installed = info.enabled;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }

            if (installed) {
                qrScanSuccessSnackMsg2 = getResources().getString(R.string.snackbar_qr_success_pro);
            }
        }

        // Formatted with the device name, then the IP, and shown for 8 s (1000 * 8 ms).
        Snackbar snackbar = Snackbar
                .make(rootView, String.format(qrScanSuccessSnackMsg2, connectedDeviceName, deviceIp), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.setDuration(1000 * 8);


        if (!isPro) {
            boolean installed = false;
            try {
                ApplicationInfo info = StoreHelper.currentContext.getPackageManager().getApplicationInfo("de.zallarex.document.qrcode.scanner", 0);
                installed = info.enabled;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }

            // The store button is offered only to non-pro users without the scanner app.
            if (!installed) {
                snackbar.setAction(getResources().getString(R.string.snackbar_qr_success_btn), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StoreHelper.currentContext = appContext;
                        Uri storeAdUri = null;
                        Uri storeAdBackupUri = null;
                        String referrer = "";

                        // The store target depends on the build: the isAmazonBuild scheme, else
                        // the Play Store with a referrer tag when it is available, else the
                        // fallback page.
                        if (StoreHelper.isAmazonBuild()) {
                            storeAdUri = Uri.parse("amzn://apps/android?p=" + "de.zallarex.document.qrcode.scanner");
                            storeAdBackupUri = storeAdUri;
                        } else if (StoreHelper.isPlayStoreAvailable(appContext)) {
                            referrer = "&referrer=utm_source%3D" + "2k-remote-f";
                            if (MainActivity.isPro) {
                                referrer = "&referrer=utm_source%3D" + "2kremote-p";
                            }
                            storeAdUri = Uri.parse("market://details?id=" + "de.zallarex.document.qrcode.scanner" + referrer);
                            storeAdBackupUri = Uri.parse("http://play.google.com/store/apps/details?id=" + "de.zallarex.document.qrcode.scanner" + referrer);
                        } else {
                            storeAdUri = Uri.parse("https://appgallery.huawei.com/#/app/YOUR_APPGALLERY_APP_ID");
                            storeAdBackupUri = storeAdUri;
                        }

                        Intent gotoAppIntent = new Intent(Intent.ACTION_VIEW, storeAdUri);
                        gotoAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        // Tried in order: the primary URI, then the backup URI, then a dialog
                        // saying no browser is installed.
                        try {
                            MainActivity.this.startActivity(gotoAppIntent);
                        } catch (ActivityNotFoundException e1) {
                            try {
                                Intent gotoAppIntent2 = new Intent(Intent.ACTION_VIEW, storeAdBackupUri);
                                MainActivity.this.startActivity(gotoAppIntent2);
                            } catch (ActivityNotFoundException e2) {
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                                    builder.setTitle(getResources().getString(R.string.no_browser_installed_title))
                                            .setMessage(getResources().getString(R.string.no_browser_installed_msg))
                                            .setCancelable(true)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                    builder.create().show();
                                } catch (WindowManager.BadTokenException e) {
                                    Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
                                }
                            }
                        }
                    }
                });

            }
        }

        View sbView = snackbar.getView();

        sbView.setBackgroundColor(getResources().getColor(R.color.colorRemoteBlue));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(6);
        snackbar.show();

    }


    /**
     * Connect Services
     */

    public final void connectSelectedDevice() {

        // Nothing happens when no device is selected.
        if (connectedDevice != null) {
            // isPro skips the lock and an empty lockedTvType means no lock; otherwise the device
            // must match the locked type. A "Chromecast" lock accepts only port-6466 devices that
            // are not Android TVs, so an Android TV never passes it.
            if (isPro || (lockedTvType.equals("")
                    || (lockedTvType.equals("Samsung TV") && isSamsungDevice(connectedDevice))
                    || (lockedTvType.equals("Fire TV") && isAmazonDevice(connectedDevice))
                    || (lockedTvType.equals("Roku") && isRokuDevice(connectedDevice))
                    || (lockedTvType.equals("LG TV") && (isWebOsTv(connectedDevice) || isNetcastTv(connectedDevice)))
                    || (lockedTvType.equals("Android TV") && isAndroidTv(connectedDevice))
                    || (lockedTvType.equals("Chromecast") && (!isAndroidTv(connectedDevice) && isPort6466Device(connectedDevice)))
                    || (lockedTvType.equals("Vizio TV") && isVizioDevice(connectedDevice))
            )
            ) {
                appAdapter = new DeviceIconAdapter(appContext);
                appGrid.setAdapter(appAdapter);

                // Added before connectedDevice.connect() further down, so the listener is in place
                // for that connection.
                connectedDevice.addListener(deviceListener); // Listener is important !!
                deviceModel = connectedDevice.getModelName();
                appId = connectedDevice.getConnectedServiceNames();
                clientToken = "";
                DeviceService df = connectedDevice.getServiceByName("DIAL");
                if (df != null) {
                    ServiceDescription sd = df.getServiceDescription();
                    int port = sd.getPort();
                }
                if (fireIp != null && fireIp.length() > 0 && !fireIp.equals("0.0.0.0")) {
                    prefsEditor.putString("rokuIp", fireIp);
                    deviceIp = fireIp;
                } else {
                    fireIp = deviceIp = connectedDevice.getIpAddress();
                    prefsEditor.putString("rokuIp", connectedDevice.getIpAddress());
                }
                connectedDeviceName = connectedDevice.getFriendlyName();
                prefsEditor.commit();


                // Each socket left from an earlier device gets d(1000, "Goodbye") and
                // isSocketReady is cleared before the new device connects.
                if (samsungSocket != null) {
                    samsungSocket.d(1000, "Goodbye");
                    isSocketReady = false;
                }

                if (commandSender != null) {
                    commandSender.d(1000, "Goodbye");
                    isSocketReady = false;
                }

                // The default theme is set first; the isAmazonDevice branch replaces it with
                // applyFireTheme.
                applyDefaultTheme();

                connectedDevice.connect();


                // Every connect starts from the same three fixed entries, with appIds and appNames
                // index-aligned; appFlags and appImages start empty.
                appIds = new ArrayList();
                appIds.add("back");
                appIds.add("58621");
                appIds.add("274144");
                appNames = new ArrayList();
                appNames.add("back");
                appNames.add("Video & TV Cast");
                appNames.add("Screen Mirroring");
                appFlags = new ArrayList<Boolean>();
                appImages = new ArrayList<String>();


                // Kept when none of the device checks below matches.
                brandLabel = "? : ";

                // The device checks run in this order and only the first match applies.
                if (isAmazonDevice(connectedDevice)) {

                    connectFireTv();
                    if (deviceModel == null) {
                        deviceModel = connectedDevice.getModelName();
                    }

                    fetchInstalledApps();
                    brandLabel = "FireTV: ";
                    currentInput = "FireTv";

                    parseDeviceSets();

                    applyFireTheme();

                } else if (isSamsungDevice(connectedDevice)) {
                    isMirroring = true;


                    // The three empty image entries keep appImages as long as appIds and appNames,
                    // which were just reset to three fixed entries; the four lists are read by the
                    // same index.
                    appImages.add("");
                    appImages.add("");
                    appImages.add("");


                    if (connectedDevice != null) {

                        // Models before 2014 get a grayed home icon.
                        if (modelYear < 2014) {
                            grayscaleView(homeIcon);
                        }

                        if (canRequestApps) {
                            if (!firetvTokens.isEmpty()) {
                                Iterator itr = firetvTokens.iterator();
                                String data;
                                while (itr.hasNext()) {
                                    data = (String) itr.next();
                                    if (connectedDevice != null && data.contains(connectedDevice.getFriendlyName())) {
                                        // Stored entries have the form "name:token". The first
                                        // entry whose text contains the friendly name is used, and
                                        // HashSet order is not fixed. An entry without a colon
                                        // leaves clientToken empty, so a new token request follows
                                        // below.
                                        String[] wam = data.split(":");
                                        if (wam.length > 1) {
                                            clientToken = wam[1];
                                        } else {
                                            clientToken = "";
                                        }
                                        break;
                                    }
                                }
                            }

                            // With no stored token, a wss connection to port 8002 is opened with
                            // appHost passed through base64Encode as the name. A 10 s snackbar
                            // (1000 * 10 ms) then asks the user to allow the connection on the TV.
                            if (TextUtils.isEmpty(clientToken)) {
                                String url = "wss://" + deviceIp + ":8002/api/v2/channels/samsung.remote.control?name=" + base64Encode(appHost);
                                z_2.a_2 requestBuilder = new z_2.a_2();
                                requestBuilder.f(url);
                                z_2 request = requestBuilder.b();
                                SamsungWebSocketListener listener = new SamsungWebSocketListener();
                                samsungSocket = httpClient.c(request, listener);

                                Snackbar snackbar = Snackbar
                                        .make(rootView, String.format(getResources()
                                                .getString(R.string.snackbar_samsung_tv_allow_connection_token_msg), connectedDevice.getFriendlyName()), Snackbar.LENGTH_LONG);
                                snackbar.setActionTextColor(Color.WHITE);
                                snackbar.setDuration(1000 * 10);
                                snackbar.setAction(getResources().getString(R.string.ok), new OkClickListener(this));
                                View sbView = snackbar.getView();
                                sbView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);
                                textView.setMaxLines(6);
                                snackbar.show();

                            } else {
                                connectSamsungTv(clientToken);
                            }

                        } else {
                            // Only model years 2014 and 2015 use PIN pairing; other years without
                            // canRequestApps go through SocketConnectRunnable.
                            if (modelYear == 2014 || modelYear == 2015) {
                                // Pairing state is reset so values from an earlier device do not
                                // carry into this attempt; socketPort -1 means no port is known.
                                isSocketReady = false;
                                currentDeviceUuid = "";
                                lastCommand = "";
                                myIP = "";
                                socketPort = -1;

                                if (!firetvTokens.isEmpty()) {
                                    Iterator itr = firetvTokens.iterator();
                                    String pin;
                                    while (itr.hasNext()) {
                                        pin = (String) itr.next();

                                        if (connectedDevice != null && pin.contains(connectedDevice.getFriendlyName())) {
                                            // For these model years an entry has the form
                                            // "name:pin:port". For example, "Den:abcd:55000" gives
                                            // pinCode "ABCD" after upper-casing, before decoding
                                            // into megaBytes, and socketPort 55000.
                                            String[] wam = pin.split(":");
                                            if (wam.length > 1) {
                                                String pinCode = wam[1];
                                                BaseEncoding hf = BaseEncoding.a;
                                                megaBytes = hf.a(pinCode.toUpperCase());
                                                String numberAsStr = wam[2];
                                                socketPort = Integer.parseInt(numberAsStr);
                                            } else {
                                                megaBytes = null;
                                                socketPort = -1;
                                            }
                                            break;
                                        }
                                    }
                                }


                                // A missing pin or port means no stored pairing for this device,
                                // so pairing starts again. cloudPinMode picks the CloudPINPage
                                // request with body "pin4"; otherwise step 0 of the pairing URL is
                                // used with this device's id.
                                if (megaBytes == null || socketPort == -1) {
                                    if (cloudPinMode) {
                                        lastCommand = "http://" + deviceIp + ":8080/ws/apps/CloudPINPage";
                                        body = "pin4";
                                        isFireTvChannelPin = true;
                                    } else {
                                        lastCommand = "http://" + deviceIp + ":8080/ws/pairing?step=0&app_id=12345&device_id=" + connectedDevice.getId();
                                        isFireTvChannelPin = false;
                                    }

                                    discoveryThread = new Thread(new PairingTask());
                                    discoveryThread.start();
                                }

                            } else {
                                discoveryThread = new Thread(new SocketConnectRunnable());
                                discoveryThread.start();
                            }
                        }


                        // Handler() binds to the calling thread's Looper; DelayedRunnable runs
                        // there 5000 ms (5 s) after the connection work above is started.
                        Handler handler = new Handler();
                        handler.postDelayed(new DelayedRunnable(this), 5000);
                    }
                    fetchInstalledApps();

                    brandLabel = "SamsungTV: ";
                    // Model years 2014 to 2019 give "SamsungTizen" and 2020 onward give
                    // "SamsungNew". For earlier years currentInput is not changed and
                    // parseDeviceSets is not called.
                    if (modelYear > 2013 && modelYear < 2020) {
                        //2014 to 2019
                        currentInput = "SamsungTizen";
                        parseDeviceSets();
                    } else if (modelYear > 2019) {
                        currentInput = "SamsungNew";
                        parseDeviceSets();
                    }

                    runOnUiThread(new IconLoader(this));


                } else if (isRokuDevice(connectedDevice)) {
                    brandLabel = "Roku: ";
                    new DeviceInfoTask().execute();
                    fetchInstalledApps();
                    currentInput = "Roku";
                    parseDeviceSets();

                    updateViews();

                } else if (isWebOsTv(connectedDevice)) {
                    isMirroring = true;
                    fetchInstalledApps();
                    brandLabel = "LGwebOS: ";
                    currentInput = "LGWebOS";

                    parseDeviceSets();

                    refreshImages();

                } else if (isNetcastTv(connectedDevice)) {
                    isMirroring = true;

                    brandLabel = "LGnetcast: ";
                    refreshImages();

                } else if (isAndroidTv(connectedDevice)) {
                    isMirroring = true;
                    brandLabel = "AndroidTV: ";

                    Thread t = new Thread(new AndroidTvConnector(this));
                    t.start();

                    fetchInstalledApps();
                    currentInput = "ChromecastNew";

                    parseDeviceSets();

                    runOnUiThread(new ShowTvTask(this));

                } else if (isPort6466Device(connectedDevice)) {
                    brandLabel = "Chromecast: ";

                } else if (isVizioDevice(connectedDevice)) {
                    isMirroring = true;
                    runOnUiThread(new ShowFireTvTask(this));
                    brandLabel = "VizioTV: ";

                }

                // Without mirroring the three buttons are always grayed; with mirroring they show
                // in color only for pro users.
                if (!isMirroring) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                grayscaleView(muteButton);
                                grayscaleView(dPadRightIcon);
                                grayscaleView(dPadOkIcon);
                            } catch (WindowManager.BadTokenException e) {
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isPro) {
                                    restoreColorView(muteButton);
                                    restoreColorView(dPadRightIcon);
                                    restoreColorView(dPadOkIcon);
                                } else {
                                    grayscaleView(muteButton);
                                    grayscaleView(dPadRightIcon);
                                    grayscaleView(dPadOkIcon);
                                }
                            } catch (WindowManager.BadTokenException e) {
                            }
                        }
                    });
                }


            } else {
                // On a lock mismatch the shop is flagged for SplashActivity, and marked pending on
                // a live instance. A 5 s snackbar then names the locked type.
                if (SplashActivity.instance != null) {
                    SplashActivity.instance.shopPending = true;
                }
                SplashActivity.showShop = true;
                showShopWhenReady();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            Snackbar snackbar = Snackbar
                                    .make(rootView, String.format(getResources().getString(R.string.snackbar_app_locked_to_other_tvtype), lockedTvType), Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.WHITE);
                            snackbar.setDuration(1000 * 5);
                            snackbar.setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });

                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            textView.setMaxLines(6);
                            snackbar.show();

                        } catch (WindowManager.BadTokenException e) {

                        }
                    }
                });
            }
        }
    }
}
