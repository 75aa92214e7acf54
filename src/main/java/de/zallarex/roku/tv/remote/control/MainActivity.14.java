package de.zallarex.roku.tv.remote.control;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.DevicePicker;
import com.connectsdk.device.DevicePickerListView;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import de.zallarex.roku.tv.remote.control.barcodereader.BarcodeCaptureActivity;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import app.remote.callbacks.AcceptAllHostnameVerifier2;
import app.remote.callbacks.CameraPermissionDialogRunnable;
import app.remote.callbacks.CastNotInstalledDialogRunnable;
import app.remote.callbacks.DeviceIconAdapter;
import app.remote.callbacks.HttpCallbackCancelOnFailure;
import app.remote.callbacks.HttpCallbackCancelOnFailureAlt;
import app.remote.callbacks.TrustAllCertificates;
import app.remote.callbacks.UiInitRunnable;
import billing.BillingCallbacks;
import billing.BillingManager;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.WebSocket;
import org.json.JSONObject;
import store.ActivityCallback;
import store.PurchaseQueryParams;
import store.TvInfoCallback;
import util.Platform;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements ActivityCallback {
    public static boolean isFirstRun;
    public static List<String> appIds;
    public static List<String> appNames;
    public static BillingManager billingManager;
    public static Context appContext;
    public static MainActivity instance;
    public static int sdkVersion;
    public static boolean isTablet;
    public static DiscoveryManager discoveryManager;
    public static ConnectableDevice connectedDevice;
    public static TextView searchBarText;
    public static RelativeLayout colorKeysLayout;
    public static ImageView appShortcut1View;
    public static ImageView appShortcut2View;
    public static ImageView appShortcut3View;
    public static int modelYear;
    public static Boolean isPro = Boolean.FALSE;
    public static String admobInterstitialId = "";
    public static String adUnitId = "";
    public static boolean clientTokenValid = false;
    public static HashSet<String> youtubeShortcutIds = new HashSet<>();
    public static HashSet<String> youtubeShortcutImages = new HashSet<>();
    public static HashSet<String> netflixShortcutIds = new HashSet<>();
    public static HashSet<String> netflixShortcutImages = new HashSet<>();
    public static HashSet<String> amazonShortcutIds = new HashSet<>();
    public static HashSet<String> amazonShortcutImages = new HashSet<>();
    public static HashSet<String> defaultYoutubeIds = new HashSet<>();
    public static HashSet<String> defaultNetflixIds = new HashSet<>();
    public static HashSet<String> defaultAmazonIds = new HashSet<>();
    public static String digitKeyThree = "";
    public static String digitKeySix = "";
    public static String digitKeySeven = "";
    public static String digitKeyFour = "";
    public static String digitKeyOne = "";
    public static String digitKeyZero = "";
    public static String digitKeyTwo = "";
    public static String digitKeyEight = "";
    public static String digitKeyNine = "";
    public static String digitKeyFive = "";
    public OkHttpClient httpClient;
    public ImageView upgradeButton;
    public RelativeLayout introWrapperLayout;
    public Animation pulseAnimation;
    public RelativeLayout introPage1;
    public ImageView upgradeDummyButton;
    public int serverPort;
    public RelativeLayout introPage2;
    public ImageView castButton;
    public RelativeLayout introPage3;
    public ImageView mirrorButton;
    public String requestPath;
    public Button introPage2Button;
    public ImageView signButton;
    public String requestBody;
    public ImageView powerButton;
    public RelativeLayout channelListLayout;
    public ImageView backButton;
    public GridView channelGrid;
    public ImageView homeButton;
    public DeviceIconAdapter channelAdapter;
    public ImageView leftButton;
    public SearchManager searchManager;
    public ImageView rightButton;
    public RecyclerView productList;
    public ImageView upButton;
    public RelativeLayout shopScreen;
    public ImageView downButton;
    public ImageView purchaseDoneButton;
    public ImageView okButton;
    public TextView purchasePriceText;
    public ImageView returnButton;
    public ImageView resetButton;
    public ImageView crossButton;
    public TextView resetText;
    public ImageView okImage;
    public ImageView starButton;
    public String clientToken;
    public ImageView rewindButton;
    public boolean keyPressSent;
    public OrientationListener orientationListener;
    public ImageView playButton;
    public ImageView forwardButton;
    public WebSocket samsungSocket;
    public ImageView muteButton;
    public ImageView volumeDownButton;
    public ImageView volumeUpButton;
    public ImageView searchButton;
    public ImageView keyboardButton;
    public ImageView menuButton;
    public RelativeLayout remoteInputLayout;
    public RelativeLayout navigationBarBackground;
    public ImageView channelUpButton;
    public View snackbarPositionBottom;
    public ImageView channelDownButton;
    public View snackbarPositionTop;
    public ProgressBar progressBar;
    public SharedPreferences prefs;
    public ImageView colorWheelButton;
    public SharedPreferences.Editor prefsEditor;
    public ImageView colorRedButton;
    public boolean isBusy;
    public ImageView colorGreenButton;
    public ProgressDialog progressDialog;
    public ImageView colorYellowButton;
    public ImageView colorBlueButton;
    public ScrollView toolbarScrollView;
    public String statusText;
    public DevicePickerListView devicePickerListView;
    public String statusDetail;
    public ListView deviceList;
    public TextView deviceListHeaderText;
    public RequestQueue requestQueue;
    public AdRequest.Builder adRequestBuilder;
    public AdRequest adRequest;
    public EditText remoteInputEditText;
    public RelativeLayout remoteViewWrapper;
    public RelativeLayout adBannerWrapper;
    public RelativeLayout adBannerWrapperInner;
    public FirebaseAnalytics analytics;
    public TextView adBannerChannelListText;
    public String lockedTvType;
    public FirebaseCrashlytics crashlytics;
    public TextView powerText;
    public LinearLayout footerQrButton;
    public boolean initDone = false;
    public boolean connectionActive = false;
    public boolean isTvDevice = false;
    public boolean reconnectPending = false;
    public boolean pairingActive = false;
    public String deviceType = "";
    public String digitSequence = "";
    public boolean adBannerShown = false;
    public Thread connectThread = null;
    public boolean fireTvChannelPending;
    public boolean awaitResponse;
    public boolean fireTvRequest;
    public HashSet<String> storedFireTvTokens;
    public String appStoreId;
    public AdapterView.OnItemClickListener deviceItemClickListener;
    public DiscoveryManagerListener discoveryListener;

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appContext = getApplicationContext();
        instance = this;

        navigationBarBackground = findViewById(R.id.backgroundForSoftwareNavigationButtonsBottom);

        Display display = ((WindowManager) instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        int iRealHeight = realMetrics.heightPixels;
        int iRealWidth = realMetrics.widthPixels;

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int heightOfVenue = metrics.heightPixels;
        int widthOfVenue = metrics.widthPixels;
        int iWidthDiff = iRealWidth - widthOfVenue;
        int iHeightDiff = iRealHeight - heightOfVenue;
        float density = metrics.density;

        int rightInset = 0;
        if (iWidthDiff > 0) {
            rightInset = (int) Math.ceil(iWidthDiff / density);
        }

        // Size of the software navigation bar in dp, taken from the width when the height shows none
        int iWidthDiff2 = rightInset;
        if (iHeightDiff > 0) {
            iWidthDiff2 = (int) Math.ceil(iHeightDiff / density);
        }

        boolean b5 = iWidthDiff2 == 42;

        boolean b6 = !b5;

        if (b6) {
            navigationBarBackground.setVisibility(View.VISIBLE);
        } else {
            navigationBarBackground.setVisibility(View.GONE);
        }

        OkHttpClient okHttpClient;
        try {
            //Create a trust manager that does not validate certificate chains
            TrustManager[] trustAllCerts = new TrustManager[]{ new TrustAllCertificates() };

            //Install the all-trusting trust manager
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            //Create an ssl socket factory with our all-trusting manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);

            httpClientBuilder.hostnameVerifier(new AcceptAllHostnameVerifier2());
            okHttpClient = httpClientBuilder.build();

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        httpClient = okHttpClient;

        searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchManager.setOnCancelListener(new SearchManager.OnCancelListener() {
            @Override
            public void onCancel() {

            }
        });
        searchManager.setOnDismissListener(new SearchManager.OnDismissListener() {
            @Override
            public void onDismiss() {
                searchBarText.setVisibility(View.GONE);
            }
        });
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        snackbarPositionBottom = findViewById(R.id.snackbarPositionBottom);

        snackbarPositionTop = findViewById(R.id.snackbarPositionTop);

        productList = findViewById(R.id.products);

        requestQueue = Volley.newRequestQueue(appContext);

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        prefsEditor = prefs.edit();

        crashlytics = FirebaseCrashlytics.getInstance();

        orientationListener = new OrientationListener(this);


        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        storedFireTvTokens = new HashSet<>(prefs.getStringSet("firetvTokens", new HashSet<String>()));
        clientToken = "";
        youtubeShortcutIds = new HashSet<>(prefs.getStringSet("youtubeShortcutId", new HashSet<String>()));
        youtubeShortcutImages = new HashSet<>(prefs.getStringSet("youtubeShortcutImage", new HashSet<String>()));
        netflixShortcutIds = new HashSet<>(prefs.getStringSet("netflixShortcutId", new HashSet<String>()));
        netflixShortcutImages = new HashSet<>(prefs.getStringSet("netflixShortcutImage", new HashSet<String>()));
        amazonShortcutIds = new HashSet<>(prefs.getStringSet("amazonShortcutId", new HashSet<String>()));
        amazonShortcutImages = new HashSet<>(prefs.getStringSet("amazonShortcutImage", new HashSet<String>()));

        defaultYoutubeIds.add("Roku:837");
        defaultYoutubeIds.add("FireTv:/v1/FireTV/app/com.amazon.firetv.youtube");
        defaultYoutubeIds.add("SamsungTizen:111299001912");
        defaultYoutubeIds.add("SamsungNew:111299001912");
        defaultYoutubeIds.add("LGWebOS:youtube.leanback.v4");
        defaultYoutubeIds.add("ChromecastNew:com.google.android.youtube.tv");

        defaultAmazonIds.add("Roku:13");
        defaultAmazonIds.add("FireTv:/v1/FireTV/app/com.amazon.firebat");
        defaultAmazonIds.add("SamsungTizen:3201512006785");
        defaultAmazonIds.add("SamsungNew:3201910019365");
        defaultAmazonIds.add("LGWebOS:amazon");
        defaultAmazonIds.add("ChromecastNew:com.amazon.amazonvideo.livingroom");

        defaultNetflixIds.add("Roku:12");
        defaultNetflixIds.add("FireTv:/v1/FireTV/app/com.netflix.ninja");
        defaultNetflixIds.add("SamsungTizen:11101200001");
        defaultNetflixIds.add("SamsungNew:3201907018807");
        defaultNetflixIds.add("LGWebOS:netflix");
        defaultNetflixIds.add("ChromecastNew:com.netflix.ninja");

        if (youtubeShortcutIds.isEmpty()) {
            youtubeShortcutIds = (HashSet<String>) defaultYoutubeIds.clone();
        }

        if (amazonShortcutIds.isEmpty()) {
            amazonShortcutIds = (HashSet<String>) defaultAmazonIds.clone();
        }

        if (netflixShortcutIds.isEmpty()) {
            netflixShortcutIds = (HashSet<String>) defaultNetflixIds.clone();
        }


        digitKeyThree = String.valueOf(3);
        digitKeySix = String.valueOf(6);
        digitKeySeven = String.valueOf(7);
        digitKeyFour = String.valueOf(4);
        digitKeyOne = String.valueOf(1);
        String.valueOf(7.0);
        digitKeyZero = String.valueOf(0);
        digitKeyTwo = String.valueOf(2);
        digitKeyEight = String.valueOf(8);
        digitKeyNine = String.valueOf(9);
        digitKeyFive = String.valueOf(5);


        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Looking for devices");
        progressDialog.setIndeterminate(true);


        lockedTvType = prefs.getString("lockedTvType", "");
        lockedTvType.equals("");

        introWrapperLayout = findViewById(R.id.introWrapperOuterLayout);
        introPage1 = findViewById(R.id.introPage1WrapperLayout);
        Button introPage1Button = findViewById(R.id.introPage1Button1);
        introPage1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introPage1.setVisibility(View.GONE);

                if (isPro) {
                    introPage3.setVisibility(View.VISIBLE);
                } else {
                    introPage2.setVisibility(View.VISIBLE);
                }

            }
        });

        introPage2 = findViewById(R.id.introPage2WrapperLayout);
        introPage2Button = findViewById(R.id.introPage2Button1);
        introPage2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpgradeDialog(false);
            }
        });
        Button introPage2SkipButton = findViewById(R.id.introPage2Button2);
        introPage2SkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introPage2.setVisibility(View.GONE);
                introPage3.setVisibility(View.VISIBLE);
            }
        });

        introPage3 = findViewById(R.id.introPage3WrapperLayout);
        Button introPage3Button = findViewById(R.id.introPage3Button1);
        introPage3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introWrapperLayout.setVisibility(View.GONE);
                SharedPreferences.Editor editor = prefsEditor;
                if (editor != null) {
                    editor.putBoolean("showIntroDone", true);
                    prefsEditor.commit();
                }

                if (!isTablet) {
                    instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }

            }
        });


        remoteViewWrapper = findViewById(R.id.remoteViewWrapper);
        adBannerWrapper = findViewById(R.id.adBannerWrapper);
        adBannerWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isPro) {
                    adBannerWrapper.setVisibility(View.VISIBLE);
                    if (!adBannerShown) {
                        adBannerShown = true;
                    }
                }

                adBannerWrapper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        adBannerWrapperInner = findViewById(R.id.adBannerWrapperInner);
        adBannerWrapperInner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashActivity splashActivity = SplashActivity.instance;
                if (splashActivity != null) {
                    splashActivity.adShowing = true;
                }
                SplashActivity.adFailed = true;
                showShopWhenReady();
            }
        });

        billingManager = new BillingManager(this);
        isPro = prefs.getBoolean("iapPurchasedPremium", false);

        admobInterstitialId = getResources().getString(R.string.admob_interstitial_id);
        adUnitId = getResources().getString(R.string.admob_banner_id);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                adRequestBuilder = new AdRequest.Builder();
                if (Platform.isNonPersonalizedAds()) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }
                adRequest = adRequestBuilder.build();
                loadBannerAd();
            }
        });

        crossButton = findViewById(R.id.roku_remote_cross);
        okImage = findViewById(R.id.roku_remote_ok);

        initMenuLists();

        isTvDevice = Platform.isTvDevice(appContext);


        sdkVersion = Build.VERSION.SDK_INT;
        isTablet = getResources().getBoolean(R.bool.isTablet);
        isFirstRun = prefs.getBoolean("l", true);


        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        DiscoveryManager.init(getApplicationContext());

        // discovery manager
        discoveryManager = DiscoveryManager.getInstance();
        discoveryManager.setPairingLevel(DiscoveryManager.PairingLevel.ON);
        discoveryManager.addListener(discoveryListener);

        new DevicePicker(this);
        discoveryManager.start();

        devicePickerListView = new DevicePickerListView(instance);

        // Device list
        deviceList = findViewById(R.id.deviceList);

        LayoutInflater inflater = getLayoutInflater();

        ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.activity_main_list_footer_scan, deviceList, false);
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.activity_main_list_header_scan, deviceList, false);


        deviceListHeaderText = header.findViewById(R.id.header_text);
        deviceList.addHeaderView(header);


        deviceList.addFooterView(footer, null, true);
        deviceList.setAdapter(devicePickerListView.getAdapter());
        deviceList.setOnItemClickListener(deviceItemClickListener);

        deviceList.setRecyclerListener(new ListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View v) {
                if (v.hasFocus()) {
                    v.clearFocus();
                    if (v instanceof EditText) {
                        InputMethodManager m = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        m.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        });

        remoteInputLayout = findViewById(R.id.remoteInput);
        powerText = findViewById(R.id.power_text);

        LinearLayout footerOnOff = findViewById(R.id.footer_onoff_button);
        footerOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("Power");

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            deviceList.setVisibility(View.GONE);
                        } catch (WindowManager.BadTokenException e) {
                            // Do Nothing
                        }
                    }
                });
            }
        });

        footerQrButton = findViewById(R.id.footer_qrcode_button);
        if (Platform.isTvDevice(appContext) && !Platform.isLicensed()) {
            footerQrButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                deviceList.setVisibility(View.GONE);

                                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                                builder.setTitle(R.string.connect_via_qr_title);
                                builder.setMessage(R.string.connect_via_qr_msg);
                                builder.setPositiveButton("Scan", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        int permission = ContextCompat.checkSelfPermission(MainActivity.instance, Manifest.permission.CAMERA);

                                        if (permission != PackageManager.PERMISSION_GRANTED) {
                                            MainActivity.this.runOnUiThread(new CameraPermissionDialogRunnable(MainActivity.this));
                                        } else if (Platform.isTvDevice(MainActivity.appContext)) {
                                            Intent bcrIntent = new Intent(MainActivity.appContext, BarcodeCaptureActivity.class);
                                            bcrIntent.putExtra("AutoFocus", true);
                                            bcrIntent.putExtra("UseFlash", false);

                                            MainActivity.this.startActivityForResult(bcrIntent, 9001);
                                        }
                                    }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.setNeutralButton("More Information", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri webpage = Uri.parse("https://castpage.example");
                                        try {

                                            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                            startActivity(intent);

                                        } catch (ActivityNotFoundException e) {

                                            try {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                                                builder.setTitle(getResources().getString(R.string.no_browser_installed_title))
                                                        .setMessage(getResources().getString(R.string.no_browser_installed_msg))
                                                        .setCancelable(true)
                                                        .setPositiveButton(getResources().getString(R.string.ok),
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        // Close the dialog
                                                                    }
                                                                });
                                                builder.create().show();
                                            } catch (WindowManager.BadTokenException i) {
                                                // Do Nothing
                                            }

                                        }
                                    }
                                });
                                builder.show();
                            } catch (WindowManager.BadTokenException e) {
                                // Do Nothing
                            }
                        }
                    });
                }
            });
        } else {
            // Hide button
            footerQrButton.setVisibility(View.GONE);
        }
        //Layout
        LinearLayout rokuRemoteLayout = findViewById(R.id.rokuRemoteLayout);

        searchBarText = (TextView) findViewById(R.id.searchBarText);
        progressBar = findViewById(R.id.progressBar);

        toolbarScrollView = findViewById(R.id.toolbarWrapperScrollView);
        toolbarScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            searchBarText.setVisibility(View.GONE);
                            deviceList.setVisibility(View.GONE);
                            colorKeysLayout.setVisibility(View.GONE);

                            hideKeyboard(instance, toolbarScrollView);
                        } catch (WindowManager.BadTokenException o) {
                            // Do Nothing
                        }
                    }
                });
                return false;
            }
        });

        channelListLayout = findViewById(R.id.channelList);


        channelGrid = (GridView) findViewById(R.id.channellistGridview);

        ImageView btnClose = findViewById(R.id.remoteInputCloseButton);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remoteInputLayout.getVisibility() == View.VISIBLE) {
                    remoteInputLayout.setVisibility(View.GONE);
                    hideKeyboard(instance, remoteInputLayout);
                }
            }
        });

        remoteInputEditText = findViewById(R.id.remoteInputEditText);
        remoteInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (connectedDevice == null) {
                        openCastBrowser();

                        if (searchBarText.getVisibility() == View.VISIBLE) {
                            searchBarText.setVisibility(View.GONE);

                            hideKeyboard(instance, searchBarText);
                        }
                        if (remoteInputLayout.getVisibility() == View.VISIBLE) {
                            remoteInputLayout.setVisibility(View.GONE);

                            hideKeyboard(instance, remoteInputLayout);
                        }
                    } else if (isRokuDevice(connectedDevice)) {
                        if (start + count - 1 > -1) {
                            keyPressSent = false;
                            try {
                                if (before > count || (before >= count && start != 0)) {
                                    launchAppOnTv("Backspace", "keypress");
                                } else if (!s.subSequence(s.length() - 1, s.length()).toString().trim().isEmpty() && count > before) {
                                    if (!keyPressSent) {
                                        launchAppOnTv("Lit_" + s.charAt(s.length() - 1), "keypress");
                                        keyPressSent = true;
                                    }
                                } else if (s.subSequence(s.length() - 1, s.length()).toString().trim().isEmpty()) {
                                    launchAppOnTv("Lit_%20", "keypress");
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (isAmazonDevice(connectedDevice)) {
                        if (start + count - 1 > -1) {
                            keyPressSent = false;
                            try {
                                if (before > count || (before >= count && start != 0)) {
                                    fireTvChannelPending = true;
                                    awaitResponse = true;
                                    sendRequest("/v1/FireTV?action=backspace");
                                } else if (!s.subSequence(s.length() - 1, s.length()).toString().trim().isEmpty() && count > before) {
                                    if (!keyPressSent) {
                                        serverPort = 8080;
                                        requestPath = "/v1/FireTV/text";
                                        requestBody = "{\n \"text\":" + JSONObject.quote(String.valueOf(s.charAt(s.length() - 1))) + "\n}";
                                        fireTvChannelPending = true;
                                        fireTvRequest = true;
                                        awaitResponse = false;
                                        connectThread = new Thread(new FireTvConnectTask());
                                        connectThread.start();
                                        keyPressSent = true;
                                    }
                                } else if (s.subSequence(s.length() - 1, s.length()).toString().trim().isEmpty()) {
                                    serverPort = 8080;
                                    requestPath = "/v1/FireTV/text";
                                    requestBody = "{\n \"text\":\" \"\n}";
                                    fireTvChannelPending = true;
                                    fireTvRequest = true;
                                    awaitResponse = false;
                                    connectThread = new Thread(new FireTvConnectTask());
                                    connectThread.start();
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (isSamsungDevice(connectedDevice)) {
                        WebSocket socket = samsungSocket;
                        if (socket != null && start + count - 1 > -1) {
                            try {
                                socket.send(String.format("{\"method\": \"ms.remote.control\", \"params\": {\"Cmd\": \"%s\", \"DataOfCmd\": \"base64\", \"TypeOfRemote\": \"SendInputString\"}}", base64Encode(String.valueOf(s.charAt(s.length() - 1)))));
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (NullPointerException n) {
                    String crMessage = "Nullpointer exception when using keyboard feature. Error: " + n;
                    crashlytics.log(crMessage);
                    crashlytics.recordException(n);
                }
            }
        });
        remoteInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (remoteInputLayout.getVisibility() == View.VISIBLE) {
                        remoteInputLayout.setVisibility(View.GONE);
                    }
                } else {
                    switch (actionId & 0xff) {
                        case EditorInfo.IME_ACTION_DONE:
                            if (remoteInputLayout.getVisibility() == View.VISIBLE) {
                                remoteInputLayout.setVisibility(View.GONE);
                            }
                            break;

                        case EditorInfo.IME_ACTION_GO:
                            if (remoteInputLayout.getVisibility() == View.VISIBLE) {
                                remoteInputLayout.setVisibility(View.GONE);
                            }
                            break;

                        case EditorInfo.IME_ACTION_SEND:
                            if (remoteInputLayout.getVisibility() == View.VISIBLE) {
                                remoteInputLayout.setVisibility(View.GONE);
                            }
                            break;

                        case EditorInfo.IME_ACTION_NEXT:
                            if (remoteInputLayout.getVisibility() == View.VISIBLE) {
                                remoteInputLayout.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
                return true;
            }
        });


        // Darkens a remote button while it is pressed
        View.OnTouchListener myTouchListener = new View.OnTouchListener() {
            Rect lastTouchArea;

            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageView) view).setColorFilter(Color.argb(50, 0, 0, 0));
                    lastTouchArea = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ImageView) view).setColorFilter(Color.argb(0, 0, 0, 0));
                        }
                    }, 500);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageView) view).setColorFilter(Color.argb(0, 0, 0, 0));
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (lastTouchArea.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {

                    } else {
                        ((ImageView) view).setColorFilter(Color.argb(0, 0, 0, 0));
                    }
                }
                return false;
            }
        };

        signButton = findViewById(R.id.roku_remote_sign);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("Channel");
            }
        });
        signButton.setOnTouchListener(myTouchListener);

        //Power button
        powerButton = findViewById(R.id.roku_remote_power);
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisconnected(MainActivity.this);
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (deviceList.getVisibility() == View.VISIBLE) {
                                deviceList.setVisibility(View.GONE);
                            } else {
                                deviceList.setVisibility(View.VISIBLE);
                            }
                        } catch (WindowManager.BadTokenException e) {

                            // Do Nothing
                        }
                    }
                });
            }
        });
        powerButton.setOnTouchListener(myTouchListener);

        //Menu button
        menuButton = findViewById(R.id.roku_remote_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(instance, menuButton);
                menu.getMenuInflater().inflate(R.menu.main, menu.getMenu());
                if (!Platform.isTvDevice(appContext) || Platform.isLicensed()) {
                    Menu items = menu.getMenu();
                    if (items != null && items.findItem(R.id.shop_menu_item) != null) {
                        menu.getMenu().findItem(R.id.shop_menu_item).setVisible(false);
                    }
                }
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.shop_menu_item) {
                            SplashActivity.adFailed = true;
                            showShopWhenReady();
                            return true;
                        }
                        return false;
                    }
                });
                menu.show();
            }
        });
        menuButton.setOnTouchListener(myTouchListener);

        //Back button
        backButton = findViewById(R.id.roku_remote_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("Back");
            }
        });
        backButton.setOnTouchListener(myTouchListener);

        // Upgrade button
        upgradeButton = findViewById(R.id.roku_remote_upgrade);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashActivity splashActivity = SplashActivity.instance;
                if (splashActivity != null) {
                    splashActivity.adShowing = true;
                }

                SplashActivity.adFailed = true;

                showShopWhenReady();
            }
        });
        upgradeButton.setOnTouchListener(myTouchListener);

        pulseAnimation = AnimationUtils.loadAnimation(appContext, R.anim.pulse);


        runOnUiThread(new UiInitRunnable(this));

        upgradeDummyButton = findViewById(R.id.roku_remote_upgrade_dummy);

        //Home button
        homeButton = findViewById(R.id.roku_remote_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("Home");
            }
        });
        homeButton.setOnTouchListener(myTouchListener);

        // D-pad button: Left
        leftButton = findViewById(R.id.roku_remote_left);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendKey("Left");
            }
        });
        leftButton.setOnTouchListener(myTouchListener);

        // D-pad button: Right
        rightButton = findViewById(R.id.roku_remote_right);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendKey("Right");
            }
        });
        rightButton.setOnTouchListener(myTouchListener);

        // D-pad button: Up
        upButton = findViewById(R.id.roku_remote_up);
        upButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendKey("Up");
            }
        });
        upButton.setOnTouchListener(myTouchListener);

        // D-pad button: Down
        downButton = findViewById(R.id.roku_remote_down);
        downButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendKey("Down");
            }
        });
        downButton.setOnTouchListener(myTouchListener);

        // D-pad button: Ok
        okButton = findViewById(R.id.roku_remote_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendKey("OK");
            }
        });
        okButton.setOnTouchListener(myTouchListener);

        // Upgrade text in the channel list banner
        adBannerChannelListText = findViewById(R.id.adBannerChannellistTextView);
        adBannerChannelListText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUpgradeDialog(false);
            }
        });


        // Return button
        returnButton = findViewById(R.id.roku_remote_return);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("Return");
            }
        });
        returnButton.setOnTouchListener(myTouchListener);

        // Star button
        starButton = findViewById(R.id.roku_remote_star);
        starButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("Star");
            }
        });
        starButton.setOnTouchListener(myTouchListener);

        // Rewind button
        rewindButton = findViewById(R.id.roku_remote_backward);
        rewindButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendKey("Rewind");
            }
        });
        rewindButton.setOnTouchListener(myTouchListener);

        // Forward button
        forwardButton = findViewById(R.id.roku_remote_forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendKey("Forward");
            }
        });
        forwardButton.setOnTouchListener(myTouchListener);


        // Play button
        playButton = findViewById(R.id.roku_remote_play);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendKey("Play");
            }
        });
        playButton.setOnTouchListener(myTouchListener);

        muteButton = findViewById(R.id.roku_remote_mute);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("Mute");
            }
        });
        muteButton.setOnTouchListener(myTouchListener);

        volumeDownButton = findViewById(R.id.roku_remote_lower_volume);
        volumeDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendKey("LowerVol");
            }
        });
        volumeDownButton.setOnTouchListener(myTouchListener);

        volumeUpButton = findViewById(R.id.roku_remote_raise_volume);
        volumeUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendKey("RaiseVol");
            }
        });
        volumeUpButton.setOnTouchListener(myTouchListener);

        searchButton = findViewById(R.id.roku_remote_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("Search");
            }
        });
        searchButton.setOnTouchListener(myTouchListener);

        keyboardButton = findViewById(R.id.roku_remote_keyboard);
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("Keyboard");
            }
        });
        keyboardButton.setOnTouchListener(myTouchListener);

        castButton = findViewById(R.id.roku_remote_cast);
        castButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("Cast");
            }
        });
        castButton.setOnTouchListener(myTouchListener);

        mirrorButton = findViewById(R.id.roku_remote_mirror);
        mirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("Mirror");
            }
        });
        mirrorButton.setOnTouchListener(myTouchListener);

        channelUpButton = findViewById(R.id.roku_remote_channel_up);
        channelUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("ChannelUp");
            }
        });
        channelUpButton.setOnTouchListener(myTouchListener);

        channelDownButton = findViewById(R.id.roku_remote_channel_down);
        channelDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("ChannelDown");
            }
        });
        channelDownButton.setOnTouchListener(myTouchListener);


        colorKeysLayout = findViewById(R.id.rokuRemoteColorWheel);
        colorKeysLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorKeysLayout.setVisibility(View.GONE);
            }
        });

        colorWheelButton = findViewById(R.id.roku_remote_color_buttons);

        colorWheelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("ColorWheel");
            }
        });
        colorWheelButton.setOnTouchListener(myTouchListener);

        colorBlueButton = findViewById(R.id.roku_remote_color_blue);
        colorBlueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("ColorBlue");
            }

        });
        colorBlueButton.setOnTouchListener(myTouchListener);

        colorRedButton = findViewById(R.id.roku_remote_color_red);
        colorRedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("ColorRed");
            }

        });
        colorRedButton.setOnTouchListener(myTouchListener);

        colorGreenButton = findViewById(R.id.roku_remote_color_green);
        colorGreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("ColorGreen");
            }

        });
        colorGreenButton.setOnTouchListener(myTouchListener);

        colorYellowButton = findViewById(R.id.roku_remote_color_yellow);
        colorYellowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("ColorYellow");
            }

        });
        colorYellowButton.setOnTouchListener(myTouchListener);

        // App shortcut 1
        appShortcut1View = findViewById(R.id.roku_remote_app_shortcut1);
        appShortcut1View.setClipToOutline(true);
        appShortcut1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey("AppShortCut1");
            }

        });

        appShortcut1View.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                    builder.setTitle(getResources().getString(R.string.popup_appshortcut_longclick_title))
                            .setMessage(getResources().getString(R.string.popup_appshortcut_longclick_msg))
                            .setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.popup_appshortcut_longclick_btn),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent mainIntent = new Intent(MainActivity.this, SettingsActivity.class);
                                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(mainIntent);
                                        }
                                    });
                    builder.create().show();
                } catch (WindowManager.BadTokenException i) {
                    Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
                }
                return true;
            }
        });
        appShortcut1View.setOnTouchListener(myTouchListener);

        // App shortcut 2
        appShortcut2View = findViewById(R.id.roku_remote_app_shortcut2);
        appShortcut2View.setClipToOutline(true);
        appShortcut2View.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendKey("AppShortCut2");
            }
        });

        appShortcut2View.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                    builder.setTitle(getResources().getString(R.string.popup_appshortcut_longclick_title))
                            .setMessage(getResources().getString(R.string.popup_appshortcut_longclick_msg))
                            .setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.popup_appshortcut_longclick_btn),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent mainIntent = new Intent(MainActivity.this, SettingsActivity.class);
                                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(mainIntent);
                                        }
                                    });
                    builder.create().show();
                } catch (WindowManager.BadTokenException i) {
                    Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
                }
                return true;
            }
        });
        appShortcut2View.setOnTouchListener(myTouchListener);

        // App shortcut 3
        appShortcut3View = findViewById(R.id.roku_remote_app_shortcut3);
        appShortcut3View.setClipToOutline(true);
        appShortcut3View.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendKey("AppShortCut3");
            }
        });
        appShortcut3View.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                    builder.setTitle(getResources().getString(R.string.popup_appshortcut_longclick_title))
                            .setMessage(getResources().getString(R.string.popup_appshortcut_longclick_msg))
                            .setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.popup_appshortcut_longclick_btn),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent mainIntent = new Intent(MainActivity.this, SettingsActivity.class);
                                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(mainIntent);
                                        }
                                    });
                    builder.create().show();
                } catch (WindowManager.BadTokenException i) {
                    Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
                }
                return true;
            }
        });
        appShortcut3View.setOnTouchListener(myTouchListener);

        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                if (appIds.get(position) == "back") {
                    channelListLayout.setVisibility(View.GONE);
                    remoteViewWrapper.setVisibility(View.VISIBLE);
                } else {
                    if (isRokuDevice(connectedDevice)) {
                        if (isPro) {
                            launchAppOnTv(appIds.get(position), "launch");
                        } else {
                            if (appIds.get(position) == "58621" || appIds.get(position) == "274144") {
                                launchAppOnTv(appIds.get(position), "launch");
                            } else {
                                showUpgradePrompt();
                            }
                        }
                    } else if (isAmazonDevice(connectedDevice)) {
                        if (!TextUtils.isEmpty(clientToken) && clientTokenValid) {
                            serverPort = 8080;
                            if (appIds.get(position) == "58621") {
                                requestPath = "/v1/FireTV/app/de.zallarex.castbrowserfiretv";
                            } else if (appIds.get(position) == "274144") {
                                requestPath = "/v1/FireTV/app/de.zallarex.screen.mirror";
                            } else {
                                if (isPro) {
                                    requestPath = "/v1/FireTV/app/" + appIds.get(position);
                                } else {
                                    showUpgradePrompt();
                                }
                            }
                            fireTvRequest = true;
                            awaitResponse = true;
                            fireTvChannelPending = true;
                            connectThread = new Thread(new FireTvConnectTask());
                            connectThread.start();
                        }
                    } else if (isSamsungDevice(connectedDevice)) {
                        int year = modelYear;
                        if (year > 2013 && year < 2020) {
                            if (samsungSocket == null) {
                                if (analytics != null) {

                                    Bundle bundle = new Bundle();

                                    bundle.putString("device", !TextUtils.isEmpty(connectedDevice.getModelName()) ? (deviceType + "channel_error: " + connectedDevice.getModelName()).substring(0, Math.min((deviceType + "channel_error: " + connectedDevice.getModelName()).length(), 99)) : (deviceType + "?"));

                                    bundle.putString("device_type", deviceType);
                                    analytics.logEvent("remote_error", bundle);
                                }
                            } else {
                                if (appIds.get(position) == "58621") {
                                    samsungSocket.send("{\"method\":\"ms.channel.emit\",\"params\":{\"event\": \"ed.apps.launch\", \"to\":\"host\", \"data\": {\"appId\": \"3201503001543\",\"action_type\": \"DEEP_LINK\"}}}");
                                } else if (appIds.get(position) == "274144") {
                                    samsungSocket.send("{\"method\":\"ms.channel.emit\",\"params\":{\"event\": \"ed.apps.launch\", \"to\":\"host\", \"data\": {\"appId\": \"org.tizen.browser\",\"action_type\":\"NATIVE_LAUNCH\",\"metaTag\":\"https:\\/\\/castpage.example\\/receiver\"}}}");
                                    try {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                                        builder.setTitle(getResources().getString(R.string.channel_screenmirroring_selected_title))
                                                .setMessage(getResources().getString(R.string.channel_screenmirroring_selected_msg))
                                                .setCancelable(true)
                                                .setPositiveButton(getResources().getString(R.string.ok),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                // Close the dialog
                                                            }
                                                        }).setNegativeButton(getResources().getString(R.string.channel_screenmirroring_selected_btn_learn_more), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        Uri webpage = Uri.parse(MainActivity.appContext.getString(R.string.channel_screenmirroring_selected_btn_learn_more_url));
                                                        try {

                                                            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                                            startActivity(intent);

                                                        } catch (ActivityNotFoundException e) {

                                                            try {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                                                                builder.setTitle(getResources().getString(R.string.no_browser_installed_title))
                                                                        .setMessage(getResources().getString(R.string.no_browser_installed_msg))
                                                                        .setCancelable(true)
                                                                        .setPositiveButton(getResources().getString(R.string.ok),
                                                                                new DialogInterface.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                                        // Close the dialog
                                                                                    }
                                                                                });
                                                                builder.create().show();
                                                            } catch (WindowManager.BadTokenException i) {
                                                                Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
                                                            }

                                                        }
                                                    }
                                                });
                                        builder.create().show();
                                    } catch (WindowManager.BadTokenException i) {
                                        Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
                                    }
                                } else {
                                    if (isPro) {
                                        samsungSocket.send(String.format("{\"method\":\"ms.channel.emit\",\"params\":{\"event\": \"ed.apps.launch\", \"to\":\"host\", \"data\": {\"appId\": \"%s\",\"action_type\": \"DEEP_LINK\"}}}", appIds.get(position)));
                                    } else {
                                        showUpgradePrompt();
                                    }
                                }
                            }
                        } else if (year > 2019) {
                            if (appIds.get(position) == "58621") {
                                requestPath = "/api/v2/applications/3201503001543";
                            } else {
                                if (appIds.get(position) == "274144") {

                                    String mirroringPlatformEntry = connectedDevice.getIpAddress();

                                    MediaType jsonType = MediaType.parse("Content-Type: application/json; charset=utf-8");

                                    Request.Builder requestBuilder = new Request.Builder();

                                    requestBuilder.url("http://" + mirroringPlatformEntry + ":8001/api/v2/applications/3201907018784");

                                    requestBuilder.post(RequestBody.create(jsonType, ""));

                                    Request request = requestBuilder.build();
                                    Request.Builder builder2 = new Request.Builder();

                                    builder2.url("http://" + mirroringPlatformEntry + ":8001/api/v2/applications/3202010022079");

                                    builder2.post(RequestBody.create(jsonType, ""));

                                    Request request2 = builder2.build();
                                    Request.Builder builder3 = new Request.Builder();

                                    builder3.url("http://" + mirroringPlatformEntry + ":8001/api/v2/applications/org.tizen.browser");

                                    builder3.post(RequestBody.create(jsonType, ""));

                                    Request request3 = builder3.build();
                                    Call call1 = httpClient.newCall(request);
                                    TvInfoCallback callback1 = new TvInfoCallback(MainActivity.this);
                                    call1.enqueue(callback1);

                                    Call callDevice = httpClient.newCall(request2);
                                    HttpCallbackCancelOnFailure callback = new HttpCallbackCancelOnFailure(MainActivity.this);
                                    callDevice.enqueue(callback);

                                    Call finalCall = httpClient.newCall(request3);
                                    HttpCallbackCancelOnFailureAlt callbackFinal = new HttpCallbackCancelOnFailureAlt(MainActivity.this);
                                    finalCall.enqueue(callbackFinal);

                                    try {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                                        builder.setTitle(getResources().getString(R.string.channel_screenmirroring_selected_title))
                                                .setMessage(getResources().getString(R.string.channel_screenmirroring_selected_msg))
                                                .setCancelable(true)
                                                .setPositiveButton(getResources().getString(R.string.ok),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                // Close the dialog
                                                            }
                                                        }).setNegativeButton(getResources().getString(R.string.channel_screenmirroring_selected_btn_learn_more), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        Uri webpage = Uri.parse(MainActivity.appContext.getString(R.string.channel_screenmirroring_selected_btn_learn_more_url));
                                                        try {

                                                            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                                            startActivity(intent);

                                                        } catch (ActivityNotFoundException e) {

                                                            try {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                                                                builder.setTitle(getResources().getString(R.string.no_browser_installed_title))
                                                                        .setMessage(getResources().getString(R.string.no_browser_installed_msg))
                                                                        .setCancelable(true)
                                                                        .setPositiveButton(getResources().getString(R.string.ok),
                                                                                new DialogInterface.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                                        // Close the dialog
                                                                                    }
                                                                                });
                                                                builder.create().show();
                                                            } catch (WindowManager.BadTokenException i) {
                                                                Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
                                                            }

                                                        }
                                                    }
                                                });
                                        builder.create().show();
                                    } catch (WindowManager.BadTokenException i) {
                                        Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
                                    }
                                    return;
                                }
                                if (isPro) {
                                    requestPath = "/api/v2/applications/" + appIds.get(position);
                                } else {
                                    showUpgradePrompt();
                                }
                            }
                            requestBody = null;
                            serverPort = 8001;
                            awaitResponse = true;
                            fireTvChannelPending = true;
                            fireTvRequest = false;
                            connectThread = new Thread(new FireTvConnectTask());
                            connectThread.start();
                        }
                    } else if (isWebOsTv(connectedDevice)) {

                        if (appIds.get(position) == "274144") {
                            if (connectedDevice != null) {
                                connectedDevice.getCapability(WebOSTVService.class).launchBrowser("https://castpage.example/receiver?h=1", new Launcher.AppLaunchListener() {
                                    @Override
                                    public void onSuccess(LaunchSession object) {

                                    }

                                    @Override
                                    public void onError(ServiceCommandError error) {
                                    }
                                });
                            } else {
                                showConnected(MainActivity.this);
                            }
                        } else if (appIds.get(position) == "58621") {
                            if (connectedDevice != null) {
                                connectedDevice.getCapability(WebOSTVService.class).launchApp("de.2kit.castbrowserlg", new Launcher.AppLaunchListener() {
                                    @Override
                                    public void onSuccess(final LaunchSession object) {
                                        // Do Nothing
                                    }

                                    @Override
                                    public void onError(ServiceCommandError error) {

                                        MainActivity.this.runOnUiThread(new CastNotInstalledDialogRunnable(MainActivity.this));


                                        if (connectedDevice != null) {
                                            connectedDevice.getCapability(WebOSTVService.class).launchAppStore("de.2kit.castbrowserlg", new Launcher.AppLaunchListener() {
                                                @Override
                                                public void onSuccess(final LaunchSession object) {
                                                    // Do Nothing
                                                }

                                                @Override
                                                public void onError(ServiceCommandError error) {

                                                    if (connectedDevice != null) {
                                                        connectedDevice.getCapability(WebOSTVService.class).launchAppStoreFixed(new Launcher.AppLaunchListener() {
                                                            @Override
                                                            public void onSuccess(final LaunchSession object) {
                                                                // Do Nothing
                                                            }

                                                            @Override
                                                            public void onError(ServiceCommandError error) {
                                                            }
                                                        });
                                                    } else {
                                                        showConnected(MainActivity.this);
                                                    }

                                                }
                                            });
                                        } else {
                                            showConnected(MainActivity.this);
                                        }


                                    }
                                });
                            } else {
                                showConnected(MainActivity.this);
                            }
                        } else {
                            if (connectedDevice != null) {
                                if (isPro) {
                                    connectedDevice.getCapability(WebOSTVService.class).launchApp(appIds.get(position), new Launcher.AppLaunchListener() {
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
                            } else {
                                showConnected(MainActivity.this);
                            }
                        }
                    } else if (isNetcastTv(connectedDevice)) {
                        if (appIds.get(position) == "274144") {
                            if (connectedDevice != null) {
                                connectedDevice.getCapability(NetcastTVService.class).launchBrowser("https://castpage.example/receiver?h=1", new Launcher.AppLaunchListener() {
                                    @Override
                                    public void onSuccess(LaunchSession object) {

                                    }

                                    @Override
                                    public void onError(ServiceCommandError error) {
                                    }
                                });
                            } else {
                                showConnected(MainActivity.this);
                            }
                        } else if (appIds.get(position) == "58621") {
                            if (connectedDevice != null) {
                                connectedDevice.getCapability(NetcastTVService.class).launchAppStore(appStoreId, new Launcher.AppLaunchListener() {
                                    @Override
                                    public void onSuccess(final LaunchSession object) {
                                        // Do Nothing
                                    }

                                    @Override
                                    public void onError(ServiceCommandError error) {
                                        MainActivity.this.runOnUiThread(new CastNotInstalledDialogRunnable(MainActivity.this));
                                    }
                                });
                            } else {
                                showConnected(MainActivity.this);
                            }
                        } else {
                            if (isPro) {
                                if (appNames.get(position).contains("Netflix")) {
                                    if (connectedDevice != null) {
                                        connectedDevice.getCapability(NetcastTVService.class).launchNetflix("", new Launcher.AppLaunchListener() {
                                            @Override
                                            public void onSuccess(LaunchSession object) {
                                            }

                                            @Override
                                            public void onError(ServiceCommandError error) {
                                            }
                                        });
                                    } else {
                                        showConnected(MainActivity.this);
                                    }
                                } else if (appNames.get(position).contains("YouTube")) {
                                    if (connectedDevice != null) {
                                        connectedDevice.getCapability(NetcastTVService.class).launchYouTube("", new Launcher.AppLaunchListener() {
                                            @Override
                                            public void onSuccess(LaunchSession object) {
                                            }

                                            @Override
                                            public void onError(ServiceCommandError error) {
                                            }
                                        });
                                    } else {

                                        showConnected(MainActivity.this);
                                    }
                                }
                            } else {
                                showUpgradePrompt();
                            }
                        }
                    } else if (MainActivity.isPort6466Device(connectedDevice)) {
                        if (isPro) {
                            sendMarketLink(appIds.get(position));
                        } else {
                            if (appIds.get(position) == "de.zallarex.castbrowsernexusplayer" || appIds.get(position) == "de.zallarex.screen.mirroring.app") {
                                sendMarketLink(appIds.get(position));
                            } else {
                                showUpgradePrompt();
                            }
                        }
                    }
                }
            }
        });

        channelAdapter = new DeviceIconAdapter(appContext);
        channelGrid.setAdapter(channelAdapter);

        shopScreen = findViewById(R.id.shop_screen);
        shopScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpgradeDialog(false);
            }
        });

        if (SplashActivity.adFailed) {
            remoteViewWrapper.setVisibility(View.GONE);
            shopScreen.setVisibility(View.VISIBLE);
        }

        // Purchase button
        ImageView purchaseButton = findViewById(R.id.purchase_button);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpgradeDialog(false);
            }

        });


        purchaseDoneButton = findViewById(R.id.purchase_done);
        purchaseDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopScreen.setVisibility(View.GONE);
                remoteViewWrapper.setVisibility(View.VISIBLE);

                SplashActivity.adFailed = false;

                Context splashContext = SplashActivity.appContext;
                SplashActivity splashActivity = SplashActivity.instance;
                if (splashActivity != null) {
                    splashActivity.adShowing = false;
                }

                if (isPro && channelListLayout.getVisibility() == View.VISIBLE) {
                    fetchInstalledApps();
                }
            }

        });

        // Restore purchases button
        Button purchaseRestoreButton = findViewById(R.id.purchase_restore);
        purchaseRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpgradeDialog(true);
            }
        });


        purchasePriceText = findViewById(R.id.purchase_price_text);

        resetButton = findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager manager = billingManager;
                if (manager.isReady()) {
                    if (manager.billingClient != null) {
                        PurchaseQueryParams.Builder queryBuilder = new PurchaseQueryParams.Builder();
                        queryBuilder.productType = "inapp";
                        manager.billingClient.c(new PurchaseQueryParams(queryBuilder), new BillingCallbacks(manager, 1));
                    } else {
                        manager.activity.logPurchaseError("Consume - billingClient not initialized");
                    }
                } else {
                    manager.activity.logPurchaseError("Consume - " + ((manager.statusMessage == null || manager.statusMessage.length() == 0) ? "Setup not finished yet" : manager.statusMessage));

                    manager.startConnection();
                }

            }
        });

        resetText = findViewById(R.id.reset_text);

        resetButton.setVisibility(View.GONE);
        resetText.setVisibility(View.GONE);


        int dpi = getResources().getDisplayMetrics().densityDpi;

        switch (dpi) {
            case DisplayMetrics.DENSITY_HIGH:

                RelativeLayout.LayoutParams tl = new RelativeLayout.LayoutParams(upButton.getLayoutParams());
                tl.setMargins(0, dpToPx(100, appContext), 0, dpToPx(50, appContext));
                tl.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                tl.addRule(RelativeLayout.ALIGN_TOP, crossButton.getId());
                upButton.setLayoutParams(tl);

                RelativeLayout.LayoutParams br = new RelativeLayout.LayoutParams(downButton.getLayoutParams());
                br.setMargins(0, dpToPx(50, appContext), 0, dpToPx(100, appContext));
                br.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                br.addRule(RelativeLayout.ALIGN_BOTTOM, crossButton.getId());
                downButton.setLayoutParams(br);

                RelativeLayout.LayoutParams bl = new RelativeLayout.LayoutParams(leftButton.getLayoutParams());
                bl.setMargins(dpToPx(35, appContext), 0, dpToPx(35, appContext), 0);
                bl.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                leftButton.setLayoutParams(bl);

                RelativeLayout.LayoutParams tr = new RelativeLayout.LayoutParams(rightButton.getLayoutParams());
                tr.setMargins(dpToPx(35, appContext), dpToPx(35, appContext), dpToPx(35, appContext), dpToPx(35, appContext));
                tr.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                tr.addRule(RelativeLayout.ALIGN_RIGHT, crossButton.getId());
                tr.setMarginStart(dpToPx(35, appContext));
                tr.setMarginEnd(dpToPx(35, appContext));
                rightButton.setLayoutParams(tr);
                break;

            case DisplayMetrics.DENSITY_MEDIUM:

                purchasePriceText.setTextSize(dpToPx(35, appContext));
                purchasePriceText.setPadding(0, dpToPx(12, appContext), 0, 0);

                resetText.setTextSize(dpToPx(35, appContext));
                resetText.setPadding(0, dpToPx(12, appContext), 0, 0);

                break;

            default:
        }

        if (SplashActivity.adFailed) {

            SplashActivity splashActivity = SplashActivity.instance;
            if (splashActivity != null) {
                splashActivity.adShowing = true;
            }
            SplashActivity.adFailed = true;
            showShopWhenReady();
        }

        if (savedInstanceState != null) {
            savedInstanceState.isEmpty();
        }
        getIntent();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        digitSequence = digitKeyZero + digitKeyNine + digitKeyEight + digitKeySeven + digitKeySix + digitKeyFive + digitKeyFour + digitKeyThree + digitKeyTwo + digitKeyOne;
    }
}
