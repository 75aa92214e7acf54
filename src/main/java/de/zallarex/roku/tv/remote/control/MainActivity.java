package de.zallarex.roku.tv.remote.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.animation.Animation;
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

import androidx.recyclerview.widget.RecyclerView;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DevicePickerListView;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.zallarex.roku.tv.remote.control.androidtv.AndroidRemoteTv;
import h2.j_2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import u4.a0_2;
import u4.g0_2;
import u4.w;
import u4.x_2;

/**
 * Turns off the Android lint check for JavaScript interfaces across the whole class.
 */
@SuppressLint("JavascriptInterface")
public class MainActivity extends e.f_2
        implements j_2
{
	/**
	 * Every static field is shared by all instances and outlives a single activity, so a recreated
	 * activity still sees the values the previous one left in the same process.
	 */
	public static boolean adsShown;
	public static ByteArrayOutputStream responseBuffer;
	public static String appStoreId;
	public static String currentChannel;
	public static String appId;
	public static boolean amazonBuild;
	public static String amazonModelId;
	public static List<String> appNames;
	public static List<String> appImages;
	public static List<Bitmap> appIcons;
	public static List<String> appIds;
	public static List<Boolean> appFlags;
	public static v3.c_2 billingManager;
	public static Context appContext;
	public static MainActivity instance;
	public static int sdkVersion;
	public static boolean extraKeysVisible;
	public static DiscoveryManager discoveryManager;
	public static ConnectableDevice connectedDevice;
	public static TextView statusText;
	public static RelativeLayout adLayout;
	public static ImageView appShortcut1View;
	public static ImageView appShortcut3View;
	public static ImageView amazonLogo;
	public static boolean discovering;
	public static String appIdKey1;
	public static String appIdKey3;
	public static String fourthMatchValue;
	public static String fifthMatchValue;
	public static String amazonImageUrl;
	public static String amazonName;
	public static int modelYear;
	/**
	 * Kept boxed and set to FALSE here, so unboxing it is safe until something assigns null, which
	 * would make an unboxing read throw.
	 */
	public static Boolean isPro = Boolean.FALSE;
	/**
	 * Reads as "unknown" until a device name is stored.
	 */
	public static String connectedDeviceName = "unknown";
	/**
	 * The ad unit ids start empty, not null, so string calls on them never throw before they are
	 * set.
	 */
	public static String admobInterstitialId = "";
	public static String adUnitId = "";
	public static boolean clientTokenValid = false;
	public static String currentInput = "";
	/**
	 * These static sets are created eagerly and never start as null; adding a duplicate string
	 * leaves them unchanged. HashSet has no locking of its own.
	 */
	public static HashSet<String> knownIps = new HashSet<>();
	public static HashSet<String> dlnaServiceEntries = new HashSet<>();
	public static HashSet<String> installedApps = new HashSet<>();
	public static HashSet<String> amazonShortcutIds = new HashSet<>();
	public static HashSet<String> amazonShortcutImages = new HashSet<>();
	public static HashSet<String> defaultYoutubeIds = new HashSet<>();
	public static HashSet<String> defaultNetflixIds = new HashSet<>();
	public static HashSet<String> defaultAmazonIds = new HashSet<>();
	public static HashSet<String> blockedIps = new HashSet<>();
	/**
	 * The digit-key values start empty and stay so until assigned.
	 */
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

	public x_2 httpClient;
	public ImageView iconImage;
	public RelativeLayout rootLayout;
	public Animation fadeAnimation;
	public RelativeLayout headerLayout;
	public ImageView powerButton;
	public int iconSizePx;
	public RelativeLayout remoteLayout;
	public ImageView homeButton;
	public String deviceName;
	public RelativeLayout footerLayout;
	public ImageView backButton;
	public String deviceModel;
	public Button connectButton;
	public ImageView upButton;
	public String deviceSerial;
	public ImageView downButton;
	public RelativeLayout appsLayout;
	public ImageView leftButton;
	public a0_2 requestBody;
	public GridView appsGrid;
	public ImageView rightButton;
	public s3.d appAdapter;
	public ImageView okButton;
	public SearchManager searchManager;
	public ImageView volumeUpButton;
	public RecyclerView recyclerView;
	public ImageView volumeDownButton;
	public ImageView muteButton;
	public RelativeLayout searchLayout;
	public ImageView playPauseButton;
	public AlertDialog.Builder pinDialogBuilder;
	public ImageView searchIcon;
	public ImageView rewindButton;
	public String pairingCode;
	public TextView titleText;
	public ImageView fastForwardButton;
	public ImageView closeIcon;
	public ImageView replayButton;
	public TextView subtitleText;
	public ImageView optionsButton;
	public String clientId;
	public ImageView keyboardButton;
	public boolean muted;
	public OrientationListener orientationListener;
	public ImageView searchButton;
	public ImageView channelUpButton;
	public g0_2 webSocket;
	public ImageView channelDownButton;
	public Socket socket;
	public ReviewManager reviewManager;
	public ImageView inputButton;
	public DataOutputStream socketOutput;
	public ReviewInfo reviewInfo;
	public ImageView settingsButton;
	public ImageView castButton;
	public ImageView appsButton;
	public ImageView backIcon;
	public RelativeLayout touchpadLayout;
	public String topTitle;
	public RelativeLayout overlayLayout;
	public ImageView touchpadButton;
	public View dividerView;
	public ImageView numpadButton;
	public View shadowView;
	public ProgressBar progressBar;
	public SharedPreferences preferences;
	public ImageView headphonesButton;
	public SharedPreferences.Editor preferencesEditor;
	public ImageView sleepButton;
	public boolean isFireTv;
	public ImageView menuButton;
	public ProgressDialog progressDialog;
	public ImageView infoButton;
	public BufferedReader socketReader;
	public ImageView guideButton;
	public ScrollView mainScrollView;
	public String deviceAddress;
	public DevicePickerListView devicePickerList;
	public String clientToken;
	public ListView deviceListView;
	public AlertDialog alertDialog;
	public TextView emptyListText;
	public j2.h controller;
	public AdRequest.Builder adRequestBuilder;
	public byte[] payloadBytes;
	public AdRequest adRequest;
	public InterstitialAd interstitialAd;
	public g0_2 pairingSocket;
	public ProgressDialog loadingDialog;
	public EditText searchInput;
	public AdView adView;
	public x_2 pairingClient;
	public RelativeLayout keyboardLayout;
	public HostFragment hostFragment;
	public RelativeLayout numpadLayout;
	public RelativeLayout mediaLayout;
	public boolean isMirroring;
	public FirebaseAnalytics firebaseAnalytics;
	public TextView deviceNameText;
	public String commandPayload;
	public FirebaseCrashlytics crashlytics;
	public TextView connectionText;
	public LinearLayout shortcutBar;
	public AlertDialog pinDialog;
	/**
	 * Explicit defaults here match what Java would give anyway; the counters start at zero and the
	 * flags start cleared.
	 */
	public boolean discoveryRunning = false;
	public int connectAttempts = 0;
	public boolean customChannelEnabled = false;
	public int lastTouchArea = 0;
	public boolean isAuthenticated = false;
	public boolean keyboardVisible = false;
	public boolean reviewRequested = false;
	public boolean touchpadVisible = false;
	public String brandLabel = "";
	public String queryKey = "";
	public boolean discoveryEnabled = false;
	public String modelName = "";
	public boolean cloudPinMode = false;
	public String modelNumber = "";
	public boolean appsLoaded = false;
	public boolean adsLoaded = false;
	public String currentAppId = "";
	public boolean bodyEmpty = false;
	public boolean interstitialShown = false;
	/**
	 * The handler and its worker thread start as null and must both be set before any work is
	 * posted.
	 */
	public Handler handler = null;
	public HandlerThread workerThread = null;
	public AndroidRemoteTv remoteTv = null;
	public Thread connectThread = null;
	/**
	 * Starts as the unspecified IPv4 address, which names no reachable host.
	 */
	public String fireIp = "0.0.0.0";
	public w requestTarget;
	/**
	 * Left to Java defaults, so these flags start false and the ports start at zero.
	 */
	public boolean connected;
	public boolean paired;
	public boolean pairingStarted;
	public boolean scanning;
	public boolean reconnecting;
	/**
	 * Unlike the static sets, this one starts as null and must be created before any add or
	 * lookup.
	 */
	public HashSet<String> firetvTokens;
	public int socketPort;
	public String lastAddress;
	public boolean listening;
	public int serverPort;
	public boolean keepAlive;
	/**
	 * A Matcher keeps its match state between calls, so it may not be shared across threads
	 * without outside locking.
	 */
	public Matcher matcher;
	public Pattern pattern;
	public boolean appListRequested;
	public boolean appListLoaded;
	/**
	 * Zero until first set, so it reads as the epoch rather than a real last-seen time.
	 */
	public long lastSeenMillis;
	public String appHost;
	public String requestPath;
	public Thread discoveryThread;
	public String appListJson;
	public int fireSuccess;
	public String lastResponse;
	/**
	 * Both caches start as null, not empty, until a map is assigned.
	 */
	public Map<String, byte[]> thumbnailCache;
	public Map<String, byte[]> iconCache;
	public boolean thumbnailsLoaded;
	public String selectedApp;
	public AdapterView.OnItemClickListener deviceClickListener;
	public ConnectableDeviceListener deviceListener;
	public DiscoveryManagerListener discoveryListener;
}
