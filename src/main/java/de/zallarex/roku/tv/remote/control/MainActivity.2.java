package de.zallarex.roku.tv.remote.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.VizioService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import h2.j_2;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import u4.g0_2;
import u4.w;

@SuppressLint("JavascriptInterface")
public class MainActivity extends e.f_2 implements j_2 {
    public static boolean amazonBuild;
    public static String deviceModel;
    public static String connectedServiceNames;
    public static Context appContext;
    /**
     * Static reference to the activity, used as the context for every dialog and toast below. It
     * outlives any single window.
     */
    public static MainActivity anm;
    public static int sdkVersion;
    public static ConnectableDevice connectedDevice;
    /**
     * Starts as FALSE, so the referrer checks below unbox a non-null value unless something
     * assigns null.
     */
    public static Boolean isPro = Boolean.FALSE;
    public static String connectedDeviceName = "unknown";
    public RelativeLayout contentLayout;
    public RelativeLayout rootLayout;
    public ImageView iconImage;
    public ImageView inputIcon;
    public TextView contentTextView;
    public String clientToken;
    public g0_2 samsungSocket;
    public RelativeLayout bannerLayout;
    public View rootView;
    public View contentView;
    public ProgressBar progressBar;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public boolean connected;
    public ProgressDialog progressDialog;
    public BufferedReader reader;
    public String connectedDeviceUuid;
    public String lastCommand;
    public ListView deviceList;
    public AlertDialog alertDialog;
    public TextView emptyText;
    public g0_2 commandSender;
    public RelativeLayout adBannerInnerWrapper;
    public FirebaseAnalytics firebaseAnalytics;
    public int keyPressCount = 0;
    public boolean isScanning = false;
    public boolean active = false;
    public String modelName = "";
    public String modelNumber = "";
    public String brandLabel = "";
    public boolean discoveryRunning = false;
    public boolean isSwitching = false;
    public String fireIp = "0.0.0.0";
    public w jsonMediaType;
    public boolean connecting;
    public boolean fireTvChannelPending;
    public boolean isSocketConnected;
    public boolean isMirroring;
    public boolean isFireTv;
    public HashSet<String> firetvTokens;
    public int iconSizePx;
    public String appHost;
    public boolean disconnected;
    public int connectTimeoutMs;
    public boolean isSocketReady;
    public Matcher imageMatcher;
    public Pattern imagePattern;
    public boolean canRequestApps;
    public boolean isAuthenticated;
    public long lastSeenMillis;
    public String samsungAppName;
    public String samsungTvAppName;
    public Thread discoveryThread;
    public String lastAddress;
    public int socketPort;
    public String remotePort;
    public Map<String, byte[]> handshakeData;
    public Map<String, byte[]> thumbnailCache;
    public boolean cloudPinMode;
    public String pairingId;
    public AdapterView.OnItemClickListener itemClickListener;
    public ConnectableDeviceListener deviceListener;
    public DiscoveryManagerListener discoveryListener;

    public MainActivity() {
        jsonMediaType = w.e.b("application/json; charset=utf-8");
        connecting = false;
        fireTvChannelPending = false;
        isSocketConnected = false;
        isMirroring = false;
        isFireTv = true;
        firetvTokens = new HashSet<>();
        iconSizePx = 30;
        appHost = "tv-remote.example";
        disconnected = false;
        // 55000 ms is 55 seconds.
        connectTimeoutMs = 55000;
        isSocketReady = false;
        imageMatcher = null;
        // The capture is non-greedy and DOTALL lets it span line breaks, so
        // `,"imageBase64":"AAA","x":1` yields AAA: the text up to the next double quote.
        imagePattern = Pattern.compile(",\"imageBase64\":\"(.*?)\"", Pattern.DOTALL);
        canRequestApps = false;
        isAuthenticated = false;
        lastSeenMillis = 0L;
        samsungAppName = "iphone..iapp.samsung";
        samsungTvAppName = "iphone.UE32C6500.iapp.samsung";
        discoveryThread = null;
        lastAddress = "";
        // -1 marks "no socket port known yet". The disconnect handler resets it to this value.
        socketPort = -1;
        remotePort = "8000";
        handshakeData = null;
        thumbnailCache = null;
        cloudPinMode = true;
        new ArrayList<>();
        pairingId = "0000000000334696";

        // Handles a tap in the device list. It labels the device by brand, refuses or redirects
        // unsupported devices, toggles off the connected one, and otherwise switches to the tapped
        // device.
        itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ConnectableDevice connectableDevice = (ConnectableDevice) parent.getItemAtPosition(position);
                if (connectableDevice != null) {

                    // Reset before classifying, so a label from an earlier pick never carries
                    // over. The checks run in a fixed order and the first match wins. Reordering
                    // them changes the label for devices whose description matches more than one
                    // brand string.
                    brandLabel = "";
                    if (isSamsungDevice(connectableDevice)) {
                        brandLabel = "SamsungTV: ";
                    } else {
                        boolean samsungModel = false;
                        // Reads the description from DIAL and falls back to DLNA when the device
                        // has no DIAL service. If neither exists the brand check is skipped and
                        // the flag stays false.
                        DeviceService dialService = connectableDevice.getServiceByName("DIAL");
                        if (dialService == null) {
                            dialService = connectableDevice.getServiceByName("DLNA");
                        }
                        if (dialService != null) {
                            ServiceDescription serviceDescription = dialService.getServiceDescription();

                            if (serviceDescription != null) {
                                if (a1.e_2.G(serviceDescription, "samsung")
                                        || serviceDescription.getManufacturer() != null && a1.e_2.E(serviceDescription, "samsung")
                                        || connectableDevice.getModelName() != null && n5.a_2.z(connectableDevice, "samsung")
                                        || connectableDevice.getModelNumber() != null && n5.a_2.B(connectableDevice, "samsung")) {
                                    samsungModel = true;
                                }
                            }
                        }

                        if (samsungModel) {
                            brandLabel = "Samsung: ";
                        } else {
                            dialService = connectableDevice.getServiceByName("DIAL");
                            if (dialService == null) {
                                dialService = connectableDevice.getServiceByName("DLNA");
                            }
                            if (dialService != null) {
                                ServiceDescription serviceDescription = dialService.getServiceDescription();

                                if (serviceDescription != null) {
                                    if (a1.e_2.G(serviceDescription, "lg electronics")
                                            || serviceDescription.getManufacturer() != null && a1.e_2.E(serviceDescription, "lg electronics")
                                            || connectableDevice.getModelName() != null && n5.a_2.z(connectableDevice, "lg electronics")
                                            || connectableDevice.getModelNumber() != null && n5.a_2.B(connectableDevice, "lg electronics")) {
                                        // Reaching this block means the first brand check failed,
                                        // so the flag is false here. Setting it true now stands
                                        // for this second brand match, which the branch below
                                        // labels "LG: ".
                                        samsungModel = true;
                                    }
                                }
                            }
                            if (samsungModel) {
                                brandLabel = "LG: ";
                            } else if (isWebOsTv(connectableDevice)) {
                                // webOS devices connect only on API level 24 or higher. Older
                                // systems get an explanatory dialog and nothing else.
                                if (sdkVersion >= 24) {
                                    brandLabel = "LGwebOS: ";
                                } else {
                                    // Android version too old for webOS TVs: show a message instead of connecting
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Showing a dialog after the activity window is gone
                                            // throws BadTokenException. It is swallowed and
                                            // nothing is shown.
                                            try {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(anm);
                                                builder.setTitle(getResources().getString(R.string.connect_not_supported_android_version_title))
                                                        .setMessage(String.format(getResources().getString(R.string.connect_not_supported_android_version_msg), connectableDevice.getFriendlyName()))
                                                        .setCancelable(true)
                                                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                            }
                                                        });
                                                AlertDialog alert = builder.create();
                                                alert.show();

                                            } catch (WindowManager.BadTokenException e) {
                                            }
                                        }
                                    });
                                    // The early return also skips hiding the device list at the
                                    // end, so the list stays visible behind the dialog.
                                    return;
                                }
                            } else if (isNetcastTv(connectableDevice)) {
                                brandLabel = "LGnetcast: ";
                            } else if (isAndroidTv(connectableDevice)) {
                                brandLabel = "AndroidTV: ";
                            } else if (isChromecast(connectableDevice)) {
                                brandLabel = "Chromecast: ";

                            } else {
                                boolean sonyModel = false;

                                DeviceService dlnaService = connectableDevice.getServiceByName("DIAL");
                                if (dlnaService == null) {
                                    dlnaService = connectableDevice.getServiceByName("DLNA");
                                }
                                if (dlnaService != null) {
                                    ServiceDescription serviceDescription = dlnaService.getServiceDescription();

                                    if (serviceDescription != null) {
                                        if (a1.e_2.G(serviceDescription, "sony")
                                                || serviceDescription.getManufacturer() != null && a1.e_2.E(serviceDescription, "sony")
                                                || connectableDevice.getModelName() != null && n5.a_2.z(connectableDevice, "sony")
                                                || connectableDevice.getModelNumber() != null && n5.a_2.B(connectableDevice, "sony")) {
                                            sonyModel = true;
                                        }
                                    }
                                }
                                if (sonyModel) {
                                    brandLabel = "Sony: ";
                                } else {
                                    boolean vidaaModel = false;
                                    // This check looks only at DIAL, with no DLNA fallback. It
                                    // also accepts either of two strings in each field.
                                    DeviceService dialService2 = connectableDevice.getServiceByName("DIAL");
                                    if (dialService2 != null) {
                                        ServiceDescription serviceDescription2 = dialService2.getServiceDescription();
                                        if (serviceDescription2 != null) {
                                            if (a1.e_2.G(serviceDescription2, "vidaa") || a1.e_2.G(serviceDescription2, "hisense")
                                                    || serviceDescription2.getManufacturer() != null && (a1.e_2.E(serviceDescription2, "vidaa") || a1.e_2.E(serviceDescription2, "hisense"))
                                                    || connectableDevice.getModelName() != null && (n5.a_2.z(connectableDevice, "vidaa") || n5.a_2.z(connectableDevice, "hisense"))
                                                    || connectableDevice.getModelNumber() != null && (n5.a_2.B(connectableDevice, "vidaa") || n5.a_2.B(connectableDevice, "hisense"))) {
                                                vidaaModel = true;
                                            }
                                        }
                                    }
                                    if (vidaaModel) {
                                        brandLabel = "VidaaTV: ";
                                    } else if (isVizioDevice(connectableDevice)) {
                                        brandLabel = "Vizio: ";

                                    } else {
                                        boolean amazonModel = false;
                                        DeviceService dialService3 = connectableDevice.getServiceByName("DIAL");
                                        if (dialService3 == null) {
                                            dialService3 = connectableDevice.getServiceByName("DLNA");
                                        }
                                        if (dialService3 != null) {
                                            ServiceDescription serviceDescription3 = dialService3.getServiceDescription();

                                            if (serviceDescription3 != null) {
                                                if (a1.e_2.G(serviceDescription3, "amazon")
                                                        || serviceDescription3.getManufacturer() != null && a1.e_2.E(serviceDescription3, "amazon")
                                                        || connectableDevice.getModelName() != null && n5.a_2.z(connectableDevice, "amazon")
                                                        || connectableDevice.getModelNumber() != null && n5.a_2.B(connectableDevice, "amazon")) {
                                                    amazonModel = true;
                                                }
                                            }
                                        }
                                        if (amazonModel) {
                                            brandLabel = "Amazon: ";
                                        } else {
                                            if (connectableDevice.getServiceByName("DLNA") != null) {
                                                brandLabel = "DLNA: ";
                                            } else {
                                                brandLabel = "? : ";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Unsupported devices never reach the connect code. They are logged to
                    // analytics, then get one of three dialogs: one for the cast-only type, one
                    // for any device with a DLNA service, and a generic one for everything else.
                    if (!isDeviceSupported(connectableDevice)) {
                        if (firebaseAnalytics != null) {
                            Bundle params = new Bundle();
                            // Trims the label plus model name to at most 99 characters. A
                            // 6-character label with a 120-character model name is sent as 99
                            // characters. An empty or null model name sends the label followed by
                            // "?".
                            params.putString("device", !TextUtils.isEmpty(connectableDevice.getModelName()) ? (brandLabel + connectableDevice.getModelName()).substring(0, (Math.min((brandLabel + connectableDevice.getModelName()).length(), 99))) : (brandLabel + "?"));
                            params.putString("device_type", brandLabel);
                            firebaseAnalytics.a.zzx("remote_not_supported", params);
                        }

                        if (isChromecast(connectableDevice)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(anm);
                                        builder.setTitle(getResources().getString(R.string.connect_chromecast_old_title))
                                                .setMessage(getResources().getString(R.string.connect_chromecast_old_msg))
                                                .setCancelable(true)
                                                .setPositiveButton(getResources().getString(R.string.connect_chromecast_old_btn_tv_cast), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // Order is paid package, then free package, then the
                                                        // store listing of the paid package. The referrer
                                                        // tag differs between pro and free users.
                                                        Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.castbrowser.pro");
                                                        if (LaunchIntent != null) {
                                                            startActivity(LaunchIntent);
                                                        } else {
                                                            LaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.castbrowser");
                                                            if (LaunchIntent != null) {
                                                                startActivity(LaunchIntent);
                                                            } else {
                                                                String refferal = "";
                                                                if (isPro) {
                                                                    refferal = "&referrer=utm_source%3D2k-rem-p-c-vtc-c-p";
                                                                } else {
                                                                    refferal = "&referrer=utm_source%3D2k-rem-f-c-vtc-c-p";
                                                                }
                                                                // The market scheme is tried first. If no app
                                                                // handles it, ActivityNotFoundException falls
                                                                // through to the web store page with the same
                                                                // referrer.
                                                                Uri uri = Uri.parse("market://details?id=de.zallarex.castbrowser.pro" + refferal);
                                                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                                                // NO_HISTORY keeps the store out of this app's back
                                                                // stack. NEW_DOCUMENT with MULTIPLE_TASK opens it in
                                                                // its own task.
                                                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                                try {
                                                                    startActivity(goToMarket);
                                                                } catch (ActivityNotFoundException e) {
                                                                    uri = Uri.parse("http://play.google.com/store/apps/details?id=de.zallarex.castbrowser.pro" + refferal);
                                                                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                                                }
                                                            }
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(getResources().getString(R.string.connect_chromecast_old_btn_mirroring), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // Same launch order as the cast button: paid, free,
                                                        // then store.
                                                        Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.screen.mirroring.app.chromecast.pro");
                                                        if (LaunchIntent != null) {
                                                            startActivity(LaunchIntent);
                                                        } else {
                                                            LaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.screen.mirroring.app.chromecast");
                                                            if (LaunchIntent != null) {
                                                                startActivity(LaunchIntent);
                                                            } else {
                                                                String refferal = "";
                                                                if (isPro) {
                                                                    refferal = "&referrer=utm_source%3D2k-rem-p-c-mir-c-p";
                                                                } else {
                                                                    refferal = "&referrer=utm_source%3D2k-rem-f-c-mir-c-p";
                                                                }
                                                                Uri uri = Uri.parse("market://details?id=de.zallarex.screen.mirroring.app.chromecast.pro" + refferal);
                                                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                                try {
                                                                    startActivity(goToMarket);
                                                                } catch (ActivityNotFoundException e) {
                                                                    uri = Uri.parse("http://play.google.com/store/apps/details?id=de.zallarex.screen.mirroring.app.chromecast.pro" + refferal);
                                                                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                                                }
                                                            }
                                                        }
                                                    }
                                                })
                                                .setNeutralButton(getResources().getString(R.string.connect_chromecast_old_btn_home), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // This button goes straight from the installed app
                                                        // to the store listing, with no free-package
                                                        // fallback and no referrer.
                                                        Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.chromecast.app");
                                                        if (LaunchIntent != null) {
                                                            startActivity(LaunchIntent);
                                                        } else {
                                                            // not installed -> redirect to the store
                                                            Uri uri = Uri.parse("market://details?id=com.google.android.apps.chromecast.app");
                                                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                            try {
                                                                startActivity(goToMarket);
                                                            } catch (ActivityNotFoundException e) {
                                                                uri = Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.apps.chromecast.app");
                                                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                                            }
                                                        }
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.show();

                                    } catch (WindowManager.BadTokenException e) {
                                    }
                                }
                            });
                        } else {
                            DeviceService dlnaService = connectableDevice.getServiceByName("DLNA");
                            if (dlnaService != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(anm);
                                            builder.setTitle(getResources().getString(R.string.connect_dlna_title))
                                                    .setMessage(getResources().getString(R.string.connect_dlna_msg))
                                                    .setCancelable(true)
                                                    .setPositiveButton(getResources().getString(R.string.connect_dlna_btn_tv_cast), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            // Same launch order and store fallback as the cast
                                                            // dialog. It is shown for unsupported devices that
                                                            // offer a DLNA service.
                                                            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.video.tv.cast.browser.dlna.pro");
                                                            if (LaunchIntent != null) {
                                                                startActivity(LaunchIntent);
                                                            } else {
                                                                LaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.video.tv.cast.browser.dlna");
                                                                if (LaunchIntent != null) {
                                                                    startActivity(LaunchIntent);
                                                                } else {
                                                                    String refferal = "";
                                                                    if (isPro) {
                                                                        refferal = "&referrer=utm_source%3D2k-rem-p-d-vtc-b-p";
                                                                    } else {
                                                                        refferal = "&referrer=utm_source%3D2k-rem-f-d-vtc-d-p";
                                                                    }
                                                                    Uri uri = Uri.parse("market://details?id=de.zallarex.video.tv.cast.browser.dlna.pro" + refferal);
                                                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                                    try {
                                                                        startActivity(goToMarket);
                                                                    } catch (ActivityNotFoundException e) {
                                                                        uri = Uri.parse("http://play.google.com/store/apps/details?id=de.zallarex.video.tv.cast.browser.dlna.pro" + refferal);
                                                                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    })
                                                    .setNegativeButton(getResources().getString(R.string.connect_dlna_btn_mirroring), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.screen.mirroring.app.pro");
                                                            if (LaunchIntent != null) {
                                                                startActivity(LaunchIntent);
                                                            } else {
                                                                LaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.screen.mirroring.app");
                                                                if (LaunchIntent != null) {
                                                                    startActivity(LaunchIntent);
                                                                } else {
                                                                    String refferal = "";
                                                                    if (isPro) {
                                                                        refferal = "&referrer=utm_source%3D2k-rem-p-d-mir-b-p";
                                                                    } else {
                                                                        refferal = "&referrer=utm_source%3D2k-rem-f-d-mir-b-p";
                                                                    }
                                                                    Uri uri = Uri.parse("market://details?id=de.zallarex.screen.mirroring.app.pro" + refferal);
                                                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                                    try {
                                                                        startActivity(goToMarket);
                                                                    } catch (ActivityNotFoundException e) {
                                                                        uri = Uri.parse("http://play.google.com/store/apps/details?id=de.zallarex.screen.mirroring.app.pro" + refferal);
                                                                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                            AlertDialog alert = builder.create();
                                            alert.show();

                                        } catch (WindowManager.BadTokenException e) {
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(anm);
                                            // The message shows the friendly name with the model
                                            // name, or "Model unknown" when it is empty. The model
                                            // number is appended only when present, as "Name
                                            // (Model - Number)".
                                            builder.setTitle(getResources().getString(R.string.connect_not_supported_title))
                                                    .setMessage(String.format(getResources().getString(R.string.connect_not_supported_msg), connectableDevice.getFriendlyName() + " (" + (TextUtils.isEmpty(connectableDevice.getModelName()) ? "Model unknown" : connectableDevice.getModelName()) + (TextUtils.isEmpty(connectableDevice.getModelNumber()) ? "" : " - " + connectableDevice.getModelNumber()) + ")"))
                                                    .setCancelable(true)
                                                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                        }
                                                    });
                                            AlertDialog alert = builder.create();
                                            alert.show();

                                        } catch (WindowManager.BadTokenException e) {
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // disconnect from existing device
                        if (connectedDevice != null && connectedDevice.isConnected() && connectableDevice.equals(connectedDevice)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(anm, "Disconnected from " + connectedDevice.getFriendlyName(), Toast.LENGTH_SHORT).show();
                                    } catch (WindowManager.BadTokenException e) {
                                    }
                                }
                            });
                            disconnectDevice();
                            return;
                        }

                        // Removing the listener before disconnect means the previous device's
                        // teardown callbacks do not reach this listener while a new device is
                        // being set up.
                        if (connectedDevice != null && connectedDevice.isConnected()) {
                            // another device was connected
                            connectedDevice.removeListener(deviceListener);

                            connectedDevice.disconnect();
                        }

                        // try to connect to the given device
                        connectedDevice = (ConnectableDevice) parent.getItemAtPosition(position);
                        if (connectedDevice != null) {
                            modelName = connectedDevice.getModelName();
                            connectedDeviceName = connectedDevice.getFriendlyName();
                            modelNumber = connectedDevice.getModelNumber();
                        }
                        // Cleared before connecting, so switching state never carries into the new
                        // connection.
                        isSwitching = false;

                        boolean tmpAmazon = amazonBuild;
                        // Fire TV: take the host from the DIAL application URL
                        String ip = "";
                        DeviceService dlnaService = connectedDevice.getServiceByName("DIAL");
                        if (dlnaService != null) {
                            ServiceDescription serviceDescription;
                            // The host is taken from the DIAL application URL only when the model
                            // name contains "Fire". The match is case-sensitive.
                            if ((serviceDescription = dlnaService.getServiceDescription()) != null && connectedDevice.getModelName() != null && connectedDevice.getModelName().contains("Fire")) {
                                ip = serviceDescription.getApplicationURL();
                                if (ip.indexOf(":8009") != -1) {
                                    ip = ip.substring(7, ip.indexOf(":8009"));
                                }
                            }
                        }
                        // When the device address differs from the parsed host, fireIp takes the
                        // parsed host. For a device that is not a "Fire" model that host is "", so
                        // fireIp becomes "". It takes the device address only when the two match,
                        // or when the address is null, which makes fireIp null.
                        if (connectedDevice.getIpAddress() != null && !connectedDevice.getIpAddress().equals(ip)) {
                            fireIp = ip;
                        } else {
                            fireIp = connectedDevice.getIpAddress();
                        }
                        connectSelectedDevice();

                    }

                }
                // Runs for a null item and for every path except the two early returns, so the
                // list is hidden even after an "unsupported" dialog.
                deviceList.setVisibility(View.GONE);
                boolean tmpFire = amazonBuild;
            }
        };

        // Receives connection events from the connected device. It handles pairing prompts,
        // failures and teardown, and persists the device address once ready.
        deviceListener = new ConnectableDeviceListener() {

            @Override
            public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
                // Only errors whose text contains "failed to pair" show the instruction snackbar.
                // All failures, including those, still run the teardown below.
                if (error != null && error.toString().toLowerCase().contains("failed to pair") && device != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Starts with the webOS message, and a later matching check overrides
                            // it. A device that passes both later checks gets the Vizio text.
                            String errorMsg = String.format(getResources().getString(R.string.snackbar_lg_webos_tv_allow_connection_failed_msg), device.getFriendlyName());
                            if (isNetcastTv(device)) {
                                errorMsg = String.format(getResources().getString(R.string.snackbar_lg_netcast_tv_allow_connection_failed_msg), device.getFriendlyName());
                            }
                            if (isVizioDevice(device)) {
                                errorMsg = String.format(getResources().getString(R.string.snackbar_vizio_tv_allow_connection_failed_msg), device.getFriendlyName());
                            }
                            try {
                                final Snackbar snackBar = Snackbar.j(rootView, errorMsg, 0);
                                snackBar.l(Color.WHITE);
                                snackBar.e = 10000;
                                snackBar.k(getResources().getString(R.string.ok),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        });

                                View sbView = snackBar.c;
                                sbView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                                // The text view is looked up by its library id so its color and
                                // line limit can be set.
                                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);

                                // Allows up to six lines so longer messages with the device name
                                // are not cut short.
                                textView.setMaxLines(6);
                                snackBar.n();
                            } catch (WindowManager.BadTokenException e) {
                            }
                        }
                    });
                }

                // Listener removal comes before disconnect so this listener gets no callbacks from
                // its own teardown. connectedDevice is nulled afterward so later taps treat
                // nothing as connected.
                if (connectedDevice != null) {
                    connectedDevice.removeListener(deviceListener);

                    connectedDevice.disconnect();

                    connectedDevice = null;
                    clientToken = "";
                    applyDefaultTheme();

                }

                q();
                // Clears the stored address so a failed device is not reused as the saved target.
                prefsEditor.putString("rokuIp", "");
                prefsEditor.commit();
            }

            @Override
            public void onDeviceDisconnected(ConnectableDevice device) {
                // Reference comparison: only the exact object held in connectedDevice clears it.
                // Every socket and session field below is reset regardless of which device
                // disconnected.
                if (device == connectedDevice) {
                    applyDefaultTheme();
                    connectedDevice = null;
                }
                if (samsungSocket != null) {
                    samsungSocket.d(1000, "Goodbye");
                    isSocketReady = false;
                }
                if (commandSender != null) {
                    commandSender.d(1000, "Goodbye");
                    isSocketReady = false;
                }
                // Cleared unconditionally, so it ends false even when neither socket field is set.
                isSocketReady = false;
                connectedDeviceUuid = "";
                lastCommand = "";
                lastAddress = "";
                // -1 is the "no port" value, matching the constructor's initial value.
                socketPort = -1;
                isMirroring = false;
                clientToken = "";
                q();
            }

            @Override
            public void onDeviceReady(ConnectableDevice device) {
                if (device != null) {
                    // The review prompt appears only while active is true. webOS, Netcast and
                    // Vizio devices also need their service reported as connected, since a pairing
                    // prompt may still be pending when the device reports ready.
                    if (active) {
                        if (isRokuDevice(device)) {
                            sendKey("Star");
                            (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (discoveryRunning) {
                                        showReviewPrompt();
                                    }
                                }
                            }, 2000);
                        } else if (!isSamsungDevice(device) && !isAmazonDevice(device) && !isAndroidTv(device)) {
                            if (isWebOsTv(device)) {
                                WebOSTVService webOSTVService = (WebOSTVService) device.getCapability(WebOSTVService.class);
                                if (webOSTVService.isConnected()) {
                                    showReviewPrompt();
                                }
                            } else {
                                if (isNetcastTv(device)) {
                                    NetcastTVService netcastTVService = (NetcastTVService) device.getCapability(NetcastTVService.class);
                                    if (netcastTVService.isConnected()) {
                                        showReviewPrompt();
                                    }
                                } else if (isVizioDevice(device)) {
                                    VizioService vizioService = (VizioService) device.getCapability(VizioService.class);
                                    if (vizioService.isConnected()) {
                                        showReviewPrompt();
                                    }
                                } else {
                                    showReviewPrompt();
                                }
                            }

                        }
                    }
                    // An existing connectedDevice is kept. device only fills the slot when it is
                    // empty, so the checks below that use connectedDevice may look at a different
                    // device than the one that became ready.
                    if (connectedDevice == null) {
                        connectedDevice = device;
                    }
                    modelName = device.getModelName();
                    connectedDeviceName = device.getFriendlyName();
                    modelNumber = device.getModelNumber();

                    emptyText.setText(getResources().getString(R.string.header_title) + "\n(Connected to '" + connectedDeviceName + "')");

                    if (device.isConnected()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(anm, "Connection to " + connectedDevice.getFriendlyName() + " established", Toast.LENGTH_SHORT).show();
                                } catch (WindowManager.BadTokenException e) {
                                }
                            }
                        });
                        if (firebaseAnalytics != null) {
                            Bundle params = new Bundle();
                            // Same 99-character trim as the "remote_not_supported" event, here on
                            // the "remote_used_by" event. brandLabel is whatever the last list
                            // click set, not something derived from this device.
                            params.putString("device", !TextUtils.isEmpty(connectedDevice.getModelName()) ? (brandLabel + connectedDevice.getModelName()).substring(0, (Math.min((brandLabel + connectedDevice.getModelName()).length(), 99))) : (brandLabel + "?"));
                            params.putString("device_type", brandLabel);
                            firebaseAnalytics.a.zzx("remote_used_by", (params));
                        }
                    }

                    // The app list is fetched only for the device type this check accepts, and the
                    // check tests connectedDevice.
                    if (isRokuDevice(connectedDevice)) {
                        new AppListTask().execute(new String[0]);
                    }

                    q();

                    // Fire TV: take the host from the DIAL application URL
                    ServiceDescription serviceDescription;
                    String ip = "";
                    DeviceService dialService = connectedDevice.getServiceByName("DIAL");
                    if (dialService != null && (serviceDescription = dialService.getServiceDescription()) != null && connectedDevice.getModelName() != null && connectedDevice.getModelName().contains("Fire")) {
                        ip = serviceDescription.getApplicationURL();
                        if (ip.indexOf(":8009") != -1) {
                            ip = ip.substring(7, ip.indexOf(":8009"));
                        }
                    }

                    deviceModel = device.getModelName();
                    // Defaults a null model name so the contains("Fire") check below never runs on
                    // null.
                    if (deviceModel == null) {
                        deviceModel = "Unknown Model";
                    }
                    connectedServiceNames = connectedDevice.getConnectedServiceNames();
                    // Only "Fire" models store the DIAL-derived host. Other devices keep whatever
                    // fireIp was set to at click time.
                    if (deviceModel.contains("Fire")) {
                        if (!connectedDevice.getIpAddress().equals(ip)) {
                            fireIp = ip;
                        } else {
                            fireIp = connectedDevice.getIpAddress();
                        }
                        // commit() writes synchronously, so the value is on disk before the
                        // overwrite below.
                        prefsEditor.putString("rokuIp", fireIp);
                        prefsEditor.commit();
                    }

                    // This runs after the "Fire" block. Whenever fireIp is non-empty, it writes
                    // the device address under "rokuIp" and replaces the value stored just above.
                    // fireIp can still hold the value set in the click handler.
                    if (fireIp != null && fireIp.length() > 0) {
                        prefsEditor.putString("rokuIp", connectedDevice.getIpAddress());
                        prefsEditor.commit();
                    }

                    if (dialService != null) {
                        ServiceDescription serviceDescription3 = dialService.getServiceDescription();
                        int port = serviceDescription3.getPort();
                        boolean tmpAmazon = amazonBuild;
                    }
                }
            }

            @Override
            public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
                if (device != null) {
                    if (isWebOsTv(device)) {
                        // show instructions about the "Allow" pairing message
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String errorMsg = String.format(getResources().getString(R.string.snackbar_lg_webos_tv_allow_connection_token_msg), device.getFriendlyName());
                                    final Snackbar snackBar = Snackbar.j(rootView, errorMsg, 0);
                                    snackBar.l(Color.WHITE);
                                    snackBar.e = 10000;
                                    snackBar.k(getResources().getString(R.string.ok),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            });

                                    View sbView = snackBar.c;
                                    sbView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                    textView.setTextColor(Color.WHITE);

                                    textView.setMaxLines(6);
                                    snackBar.n();
                                } catch (WindowManager.BadTokenException e) {
                                }
                            }
                        });
                    } else if (isNetcastTv(device)) {
                        try {
                            final EditText input = new EditText(appContext);
                            input.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                            final LinearLayout ll = new LinearLayout(appContext);
                            ll.setOrientation(LinearLayout.VERTICAL);
                            LinearLayout.LayoutParams lp_edit = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Margins are in pixels, so the field's inset varies with screen
                            // density.
                            lp_edit.setMargins(50, 20, 50, 40);
                            input.setHint(appContext.getString(R.string.popup_lg_tv_netcast_pairing_msg_hint));
                            input.setHintTextColor(Color.LTGRAY);
                            input.setSingleLine(true);
                            input.setMaxLines(1);
                            input.setLines(1);
                            input.setTextSize(16.0F);
                            input.setTextColor(Color.WHITE);
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            // Restricts typed characters to the ten digits. The AllCaps filter and
                            // toUpperCase() leave digits unchanged.
                            input.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
                            input.setFocusable(true);
                            final InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The 500 ms delay lets alertDialog.show() below attach the field to a
                            // window before focus is requested and the keyboard is shown.
                            input.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    input.requestFocus();
                                    inputMgr.showSoftInput(input, 0);
                                }
                            }, 500);
                            ll.addView(input, lp_edit);

                            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // If triggered by an enter key, this is the event; otherwise, this is null.
                                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                        ((NetcastTVService) device.getCapability(NetcastTVService.class)).sendPairingKey(input.getText().toString().toUpperCase());
                                        return true;
                                    }
                                    // Masks off the flag bits so only the action value is compared
                                    // against the IME_ACTION constants.
                                    switch (actionId & EditorInfo.IME_MASK_ACTION) {
                                        case EditorInfo.IME_ACTION_GO:
                                            if (device != null) {
                                                NetcastTVService service = (NetcastTVService) device.getCapability(NetcastTVService.class);
                                                if (service != null) {
                                                    service.sendPairingKey(input.getText().toString().toUpperCase());
                                                }
                                            }
                                            if (alertDialog != null) {
                                                alertDialog.dismiss();
                                            }
                                            return true;
                                        case EditorInfo.IME_ACTION_SEND:
                                            if (device != null) {
                                                NetcastTVService service = (NetcastTVService) device.getCapability(NetcastTVService.class);
                                                if (service != null) {
                                                    service.sendPairingKey(input.getText().toString().toUpperCase());
                                                }
                                            }
                                            if (alertDialog != null) {
                                                alertDialog.dismiss();
                                            }
                                            return true;
                                        case EditorInfo.IME_ACTION_NEXT:
                                            if (device != null) {
                                                NetcastTVService service = (NetcastTVService) device.getCapability(NetcastTVService.class);
                                                if (service != null) {
                                                    service.sendPairingKey(input.getText().toString().toUpperCase());
                                                }
                                            }
                                            if (alertDialog != null) {
                                                alertDialog.dismiss();
                                            }
                                            return true;
                                        case EditorInfo.IME_ACTION_DONE:
                                            if (device != null) {
                                                NetcastTVService service = (NetcastTVService) device.getCapability(NetcastTVService.class);
                                                if (service != null) {
                                                    service.sendPairingKey(input.getText().toString().toUpperCase());
                                                }
                                            }
                                            if (alertDialog != null) {
                                                alertDialog.dismiss();
                                            }
                                            return true;
                                    }
                                    // Any other action is also reported as handled, so the IME
                                    // gets no default handling from this field.
                                    return true;
                                }
                            });

                            //show pin code dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(anm);
                            builder.setCancelable(true);
                            builder.setView(ll);
                            builder.setTitle(appContext.getString(R.string.popup_lg_tv_netcast_pairing_title));
                            builder.setMessage(appContext.getString(R.string.popup_lg_tv_netcast_pairing_msg));
                            builder.setPositiveButton(appContext.getString(R.string.popup_lg_tv_netcast_pairing_btn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (device != null) {
                                        NetcastTVService service = (NetcastTVService) device.getCapability(NetcastTVService.class);
                                        if (service != null) {
                                            service.sendPairingKey(input.getText().toString().toUpperCase());
                                        }
                                    }
                                }
                            });
                            // Cancelling with back or an outside tap cancels pairing on the
                            // service. The positive button sends the key and does not trigger this
                            // listener.
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    if (device != null) {
                                        NetcastTVService service = (NetcastTVService) device.getCapability(NetcastTVService.class);
                                        if (service != null) {
                                            service.cancelPairing();
                                        }
                                    }
                                }
                            });
                            // Kept in a field so the editor-action handler above can dismiss it. A
                            // later pairing dialog replaces the reference.
                            alertDialog = builder.create();
                            alertDialog.show();

                        } catch (WindowManager.BadTokenException e) {
                            Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
                        }
                    } else if (isVizioDevice(device)) {
                        try {
                            final EditText input = new EditText(appContext);
                            input.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                            final LinearLayout ll = new LinearLayout(appContext);
                            ll.setOrientation(LinearLayout.VERTICAL);
                            LinearLayout.LayoutParams lp_edit = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp_edit.setMargins(50, 20, 50, 40);
                            input.setHint(appContext.getString(R.string.popup_lg_tv_netcast_pairing_msg_hint));
                            input.setHintTextColor(Color.LTGRAY);
                            input.setSingleLine(true);
                            input.setMaxLines(1);
                            input.setLines(1);
                            input.setTextSize(16.0F);
                            input.setTextColor(Color.WHITE);
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            input.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
                            input.setFocusable(true);
                            final InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            input.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    input.requestFocus();
                                    inputMgr.showSoftInput(input, 0);
                                }
                            }, 500);
                            ll.addView(input, lp_edit);

                            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // If triggered by an enter key, this is the event; otherwise, this is null.
                                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                        ((VizioService) device.getCapability(VizioService.class)).sendPairingKey(input.getText().toString().toUpperCase());
                                        return true;
                                    }
                                    switch (actionId & EditorInfo.IME_MASK_ACTION) {
                                        case EditorInfo.IME_ACTION_GO:
                                            if (device != null) {
                                                VizioService service = (VizioService) device.getCapability(VizioService.class);
                                                if (service != null) {
                                                    service.sendPairingKey(input.getText().toString().toUpperCase());
                                                }
                                            }
                                            if (alertDialog != null) {
                                                alertDialog.dismiss();
                                            }
                                            return true;
                                        case EditorInfo.IME_ACTION_SEND:
                                            if (device != null) {
                                                VizioService service = (VizioService) device.getCapability(VizioService.class);
                                                if (service != null) {
                                                    service.sendPairingKey(input.getText().toString().toUpperCase());
                                                }
                                            }
                                            if (alertDialog != null) {
                                                alertDialog.dismiss();
                                            }
                                            return true;
                                        case EditorInfo.IME_ACTION_NEXT:
                                            if (device != null) {
                                                VizioService service = (VizioService) device.getCapability(VizioService.class);
                                                if (service != null) {
                                                    service.sendPairingKey(input.getText().toString().toUpperCase());
                                                }
                                            }
                                            if (alertDialog != null) {
                                                alertDialog.dismiss();
                                            }
                                            return true;
                                        case EditorInfo.IME_ACTION_DONE:
                                            if (device != null) {
                                                VizioService service = (VizioService) device.getCapability(VizioService.class);
                                                if (service != null) {
                                                    service.sendPairingKey(input.getText().toString().toUpperCase());
                                                }
                                            }
                                            if (alertDialog != null) {
                                                alertDialog.dismiss();
                                            }
                                            return true;
                                    }
                                    return true;
                                }
                            });

                            //show pin code dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(anm);
                            // Uses the same title, message, hint and button strings as the Netcast
                            // pairing dialog. Input rules and actions are the same, except that
                            // the calls go to VizioService.
                            builder.setCancelable(true);
                            builder.setView(ll);
                            builder.setTitle(appContext.getString(R.string.popup_lg_tv_netcast_pairing_title));
                            builder.setMessage(appContext.getString(R.string.popup_lg_tv_netcast_pairing_msg));
                            builder.setPositiveButton(appContext.getString(R.string.popup_lg_tv_netcast_pairing_btn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (device != null) {
                                        VizioService service = (VizioService) device.getCapability(VizioService.class);
                                        if (service != null) {
                                            service.sendPairingKey(input.getText().toString().toUpperCase());
                                        }
                                    }
                                }
                            });
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    if (device != null) {
                                        VizioService service = (VizioService) device.getCapability(VizioService.class);
                                        if (service != null) {
                                            service.cancelPairing();
                                        }
                                    }
                                }
                            });
                            alertDialog = builder.create();
                            alertDialog.show();

                        } catch (WindowManager.BadTokenException e) {
                            Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
                        }
                    }

                }
            }

            @Override
            public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
            }

        };

        // Keeps the device list in step with discovery. A failed discovery only calls q().
        discoveryListener = new DiscoveryManagerListener() {
            @Override
            public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
                q();
                // Each discovered device is passed to connectDevice before the list refresh below.
                connectDevice(device);
                // Dismissing after the window is gone throws BadTokenException, which is ignored.
                // The list is still refreshed.
                try {
                    progressBar.setVisibility(View.GONE);
                    progressDialog.dismiss();
                } catch (WindowManager.BadTokenException e) {
                }
                updateDeviceList(MainActivity.this);
            }

            @Override
            public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
                // Removal only refreshes the list. Connection state is left to the device
                // listener.
                updateDeviceList(MainActivity.this);
            }

            @Override
            public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
                q();
            }

            @Override
            public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {

            }
        };
    }
}
