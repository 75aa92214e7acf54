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
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import java.io.BufferedReader;
import java.io.File;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import app.remote.callbacks.DeviceListHeightUpdater;
import app.remote.callbacks.PairingKeyErrorDialog;
import app.remote.callbacks.ShowDisconnectedTask;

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
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import app.remote.callbacks.NotReadyNoticeRunnable;
import app.remote.callbacks.ChannelLaunchResponseCallback;
import app.remote.callbacks.DeviceIconAdapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.VizioService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import de.zallarex.roku.tv.remote.control.androidtv.remote.Remotemessage;
import java.io.BufferedReader;
import java.net.Socket;
import java.util.HashSet;

import app.remote.callbacks.DeviceIconAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import de.zallarex.roku.tv.remote.control.androidtv.remote.Remotemessage;
import java.net.Socket;
import java.util.HashSet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import de.zallarex.roku.tv.remote.control.androidtv.remote.Remotemessage;
import java.io.File;
import java.net.Socket;
import java.util.HashSet;
import sysinfo.SystemInfo;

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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.common.io.BaseEncoding;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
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
import app.remote.callbacks.ShowVizioTask;
import app.remote.callbacks.ShowTvTask;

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
import app.remote.callbacks.ShowDisconnectedTask;
import app.remote.callbacks.ShowVizioTask;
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
import helpers.DeviceNameMatcher;
import java.io.BufferedReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.config.ServiceDescription;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import util.ServiceDescriptionMatcher;
import helpers.DeviceNameMatcher;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.DevicePickerListView;
import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.VizioService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.android.billingclient.api.Purchase;
import app.remote.callbacks.PurchasePendingDialog;
import billing.BillingManager;
import java.io.BufferedReader;
import java.net.Socket;
import java.util.List;
import java.util.Objects;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import com.connectsdk.device.ConnectableDevice;
import java.util.ArrayList;
import java.util.List;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import app.remote.callbacks.HideKeyboardRunnable;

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
import app.remote.callbacks.UpgradePulseRunnable;
import billing.BillingCallbacks;
import billing.BillingManager;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.WebSocket;
import org.json.JSONObject;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.VizioService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import de.zallarex.roku.tv.remote.control.androidtv.remote.Remotemessage;
import de.zallarex.roku.tv.remote.control.barcodereader.BarcodeCaptureActivity;
import java.io.BufferedReader;
import java.net.Socket;
import billing.BillingManager;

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
import java.io.BufferedReader;
import java.net.Socket;
import app.remote.callbacks.DeviceIconAdapter;
import app.remote.callbacks.SilentResponseListenerAlt;
import app.remote.callbacks.CommandResponseListener;
import app.remote.callbacks.PowerOffDialogRunnable;
import app.remote.callbacks.QuietResponseListener;
import app.remote.callbacks.IdleResponseListener;
import app.remote.callbacks.PassiveResponseListener;
import app.remote.callbacks.BlankResponseListener;
import app.remote.callbacks.EmptyResponseListener;
import app.remote.callbacks.VoidResponseListener;
import app.remote.callbacks.InertResponseListener;
import app.remote.callbacks.StubResponseListener;
import app.remote.callbacks.PlaceholderResponseListener;
import app.remote.callbacks.MutedResponseListener;
import app.remote.callbacks.MainActivityResponseListener;
import app.remote.callbacks.NetcastPlayRunnable;
import app.remote.callbacks.SilentResponseListener;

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

import app.remote.callbacks.DeviceIconAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.RokuService;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.connectsdk.device.ConnectableDevice;
import java.io.IOException;
import java.util.HashSet;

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
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.connectsdk.device.ConnectableDevice;
import com.google.android.material.snackbar.Snackbar;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import app.remote.callbacks.SendRemoteKeyRunnable;
import util.AppUtils;
import app.remote.callbacks.ShowMainLayoutInvoker;
import app.remote.callbacks.ShowMainLayoutRunner;
import app.remote.callbacks.RewindDelayRunnable;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import androidx.core.app.ActivityCompat;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.play.core.review.ReviewManagerFactory;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.WebSocketListener;
import okio.ByteString;

// Main activity of the app. Handles pairing with and connection to TVs.
/**
 * Turns off the Android lint check for JavaScript interfaces across the whole class.
 */
@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity
        implements PurchasesUpdatedListener
{
	/**
	 * Every static field is shared by all instances and outlives a single activity, so a recreated
	 * activity still sees the values the previous one left in the same process.
	 */
	public static boolean adsShown;
    /**
     * Both tasks share this buffer. Each task sets it to null before its own query and closes it
     * afterwards.
     */
	public static ByteArrayOutputStream responseBuffer;
	public static String appStoreId;
	public static String currentChannel;
	public static String appId;
	/**
	 * Static state is shared across the whole process and outlives any single activity instance.
	 * instance is used as the dialog context and appContext is used for resources.
	 */
	public static boolean amazonBuild;
	public static String amazonModelId;
    /**
     * Filled in parallel with appIds and appIcons, and read by the same index.
     */
	public static List<String> appNames;
	public static List<String> appImages;
	public static List<Bitmap> appIcons;
    //lists to store the channels' & apps' data
    /**
     * These four lists are paired by index: entry n of each describes the same app. They are
     * static, so every MainActivity instance shares them.
     */
	public static List<String> appIds;
	public static List<Boolean> appFlags;
    /**
     * Static, so it must be assigned before any static helper here that loads resources through
     * it.
     */
    /**
     * Used for string lookups inside dialog builders and click listeners.
     */
    // Application context for use in static and async contexts
	public static Context appContext;
    /**
     * Static reference to the activity, used as the context for every dialog and toast below. It
     * outlives any single window.
     */
    /**
     * Used as the dialog context throughout this class.
     */
  // Dialogs and toasts in this class are built on this static reference rather than on `this`, so
  // it must point at the live activity before any of them is shown.
    // --- Static fields ---
    // Reference to the current MainActivity instance for static access
	public static MainActivity instance;
	public static int sdkVersion;
	public static boolean extraKeysVisible;
	public static DiscoveryManager discoveryManager;
    // for ConnectSDK devices
    // Currently connected ConnectableDevice (if any)
	public static ConnectableDevice connectedDevice;
	public static TextView statusText;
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
    /**
     * Compared against 2015 for Samsung only: newer models get the app list and KEY_POWER, older
     * ones get the source key and the power dialog.
     */
	public static int modelYear;
	/**
	 * Kept boxed and set to FALSE here, so unboxing it is safe until something assigns null, which
	 * would make an unboxing read throw.
	 */
    /**
     * Starts as FALSE, so the referrer checks below unbox a non-null value unless something
     * assigns null.
     */
    /**
     * This is a boxed Boolean and is unboxed by every "if (isPro)" here, so assigning null would
     * throw NullPointerException on the next channel press or theme change.
     */
    /**
     * This is a boxed Boolean that is auto-unboxed in several places, so it must never be set to
     * null or those reads throw.
     */
    /**
     * Must stay non-null, because the if(isPro) checks below unbox it.
     */
  // isPro is a boxed Boolean that is unboxed in each `if (isPro)`, so it must never be set to
  // null.
    /**
     * Starts as FALSE and is unboxed in the Rewind and Forward checks, where it limits those keys
     * to Pro users.
     */
    // For pro mode upgrade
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
    /**
     * Static, so the token state is shared across instances of this activity.
     */
    /**
     * Must be true before any Fire TV request is sent from sendKey. Otherwise the token-expired
     * dialog is shown.
     */
	public static boolean clientTokenValid = false;
	public static String currentInput = "";
	public static HashSet<String> amazonShortcutIds = new HashSet<>();
	public static HashSet<String> amazonShortcutImages = new HashSet<>();
	public static HashSet<String> defaultYoutubeIds = new HashSet<>();
	public static HashSet<String> defaultNetflixIds = new HashSet<>();
	public static HashSet<String> defaultAmazonIds = new HashSet<>();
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
	public Button connectButton;
	public ImageView upButton;
	public String deviceSerial;
	public ImageView downButton;
	public RelativeLayout appsLayout;
	public ImageView leftButton;
    // Request body built from authBody
	public RequestBody requestBody;
	public GridView appsGrid;
	public ImageView rightButton;
	public ImageView okButton;
	public SearchManager searchManager;
	public ImageView volumeUpButton;
	public RecyclerView recyclerView;
	public ImageView volumeDownButton;
	public ImageView muteButton;
	public RelativeLayout searchLayout;
	public ImageView playPauseButton;
    // Builder for PIN entry dialog during pairing
	public AlertDialog.Builder pinDialogBuilder;
	public ImageView searchIcon;
	public ImageView rewindButton;
	public TextView titleText;
	public ImageView fastForwardButton;
	public ImageView closeIcon;
	public ImageView replayButton;
	public TextView subtitleText;
	public ImageView optionsButton;
	public ImageView keyboardButton;
	public boolean muted;
	public ScreenOrientationListener orientationListener;
	public ImageView searchButton;
	public ImageView channelUpButton;
	public ImageView channelDownButton;
	public Socket socket;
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
    /**
     * This is empty until j() parses a token; a non-empty value stops further token parsing there.
     */
	public String clientToken;
	public ListView deviceListView;
	public AlertDialog alertDialog;
	public TextView emptyListText;
	public AdRequest.Builder adRequestBuilder;
	public byte[] payloadBytes;
	public AdRequest adRequest;
	public InterstitialAd interstitialAd;
	public ProgressDialog loadingDialog;
	public EditText searchInput;
	public AdView adView;
	public OkHttpClient tvClient;
	public RelativeLayout keyboardLayout;
	public SamsungWebSocketListener samsungSocketListener;
	public RelativeLayout numpadLayout;
	public RelativeLayout mediaLayout;
	public boolean isMirroring;
	public TextView deviceNameText;
    // Crashlytics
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
	public volatile boolean isAuthenticated = false;
	public boolean keyboardVisible = false;
	public boolean reviewRequested = false;
	public boolean touchpadVisible = false;
	public String brandLabel = "";
	public String queryKey = "";
	public String modelName = "";
    // True if the cloud PIN page has to be closed after pairing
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
    /**
     * Holds only the latest Fire TV scan thread. The key-down thread is joined before this field
     * is replaced by the key-up thread.
     */
	public Thread connectThread = null;
	/**
	 * Starts as the unspecified IPv4 address, which names no reachable host.
	 */
    /**
     * Placeholder host until connectDevice sets it from discovery.
     */
	public String fireIp = "0.0.0.0";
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
    /**
     * Read by connectFireTv, which expects each entry in the form friendlyName:token.
     */
    //for Samsung TVs
    // Stored pairing tokens (name:key:session id)
	public HashSet<String> firetvTokens;
    /**
     * The Samsung branches treat -1 as "no port known" and then fall back to sendRemoteKey.
     */
	/**
	 * -1 marks the port as unset. The Samsung branch of sendBlueKey tests for this value.
	 */
    /**
     * -1 means no port is known. The key handlers prefer an open socket over this port.
     */
    /**
     * A value of -1 makes Samsung keys use sendRemoteKey when no socket is open.
     */
    /**
     * -1 means no port is known. Samsung keys then skip sendCommand and fall back to
     * sendRemoteKey, except Channel, which shows the unavailable message instead.
     */
    // Session id returned in pairing step 2
	public int socketPort;
    // Request id returned in pairing step 1
	public String lastAddress;
	public boolean listening;
    /**
     * Set to 8080 together with requestPath and authBody right before each Fire TV scan thread
     * starts.
     */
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
    // --- Connection/Pairing Fields ---
    // Thread running the current pairing request
	public Thread discoveryThread;
	public int fireSuccess;
	public String lastResponse;
	/**
	 * Both caches start as null, not empty, until a map is assigned.
	 */
    // Keys derived from the client hello
	public Map<String, byte[]> clientHelloKeys;
	public Map<String, byte[]> iconCache;
	public boolean thumbnailsLoaded;
	public String selectedApp;
	public AdapterView.OnItemClickListener deviceClickListener;
    // --- Device Listener ---
    // Listener registered on the connected device
	public ConnectableDeviceListener deviceListener;
	public DiscoveryManagerListener discoveryListener;
    public static String deviceModel;
    public static String connectedServiceNames;
    public RelativeLayout contentLayout;
    public ImageView inputIcon;
    public TextView contentTextView;
    public RelativeLayout bannerLayout;
    // View the snackbars are anchored to
    public View rootView;
    public View contentView;
    /** SharedPreferences to load saved preferences */
    public SharedPreferences prefs;
    /**
     * {@link android.content.SharedPreferences.Editor} instance to persist
     * settings
     */
    // Editor for the shared preferences that hold the pairing tokens
    public SharedPreferences.Editor prefsEditor;
    public BufferedReader reader;
    // URL of the next pairing request
    public String lastCommand;
    public ListView deviceList;
    public WebSocket commandSender;
    /**
     * Counts channel up/down presses on this instance, including presses that end in an upgrade
     * prompt or an unavailable-feature message.
     */
    /**
     * Counts Pro presses of the volume and mute keys. At 10 or more, the review prompt is shown.
     */
    /**
     * Raised by the counted keys in sendKey. Once it reaches 10, the TV type is saved if none is
     * stored yet and the review prompt is shown.
     */
    public int keyPressCount = 0;
    // True if the next request is a DELETE
    public boolean sendDelete = false;
    public boolean active = false;
    public boolean isSwitching = false;
    // Media type of the request body
    public MediaType jsonMediaType;
    public boolean connecting;
    // --- State Flags ---
    // True if the next request sends authBody as its body
    public boolean fireTvChannelPending;
    public boolean isSocketConnected;
    public boolean disconnected;
    public int connectTimeoutMs;
    /** update and flag on websocket ready */
    // Connection state flag, cleared when pairing is refused
    public boolean isSocketReady;
    public Pattern imagePattern;
    public boolean canRequestApps;
    public String samsungAppName;
    public String samsungTvAppName;
    public String remotePort;
    // Keys from the server hello generation
    public Map<String, byte[]> handshakeData;
    public String pairingId;
    public boolean connecting2 = false;
    public RelativeLayout bottomBar;
    public LinearLayout buttonRow;
    public boolean isPendingAction;
    // IP address of the TV the pairing requests go to
    public static String deviceIp;
    public AlertDialog errorDialog;
    public FirebaseAnalytics analytics;
    // Button whose click starts a new connection attempt
    public ImageView connectButton2;
    public ImageView castIcon;
    public ImageView arrowUpIcon;
    public String apiKey = "";
    // Authentication body for Samsung TV pairing
    public String authBody;
    // Session key (ctx) after pairing
    public byte[] sessionKey;

    public ImageView arrowDownIcon;
    public RelativeLayout dpadLayout;
    public RelativeLayout adLayout;
    public DeviceIconAdapter appAdapter;

    public boolean isConnectionLocked = false;

    public RelativeLayout adBannerWrapper;
    public static HashSet<String> stringSet = new HashSet<>();
    public ImageView hdmiIcon;
    public RelativeLayout mainLayout;
    public ImageView inputIcon2;
    public ImageView arrowLeftIcon;
    public ImageView arrowRightIcon;
    public ImageView extraIcon;
    public ImageView crossButton;
    public ImageView okButtonImage;
    public ImageView backIcon3;
    public ImageView dpadRightIcon;
    public ImageView dpadOkIcon;
    public ImageView muteIcon;
    public ImageView backImage;
    public ImageView bottomPanelIcon;
    public EditText textInput;
    public TextView hintText;
    public boolean statusFlag = false;
	public ImageView powerIcon;
	public ImageView channelDownIcon;
	public ImageView channelUpButton2;
	public View videoView;
    public static RelativeLayout colorKeysLayout;
    public ImageView logoImage;
    public ImageView guideIcon;
    public RecyclerView appList;
    public ImageView busyIndicator;
    // --- Views ---
    public TextView titleView;
    public boolean busyFlag = false;
    public ImageView rateButton;
    public ImageView helpButton;
    public ReviewManager manager;
    public View mainContent;
    public boolean isSearching;
    public ProgressDialog dlg;
    public BufferedReader in;
    // PIN entered by the user
    public String currentDeviceUuid;
    public AlertDialog connectDialog;
    public RelativeLayout connectLayout;
    public String lockedTvType;
    public TextView helpHeaderText;
    public boolean isOrientationBusy = false;
    public String rokuData = "";
    public static BillingManager billingManager;
    public View headerDivider;
    public View overlayView;
    public AlertDialog activeDialog;
    public EditText inputField;
    public boolean requestAndroidReview = false;
    public boolean muteState = false;
    public ScrollView scrollView;
    public DevicePickerListView devicePicker;
    public boolean busy = false;
    public View primaryView;
    public View secondaryView;
    public String primaryText = "";
    public String secondaryText = "";
    public RelativeLayout controlsLayout;
    public RelativeLayout mainActionOverlayPanel;
    public ImageView navIcon;
    public static boolean isFirstRun;
    public static boolean isTablet;
    /**
     * Each set holds "key:value" strings that parseDeviceSets matches against currentInput.
     */
    public static HashSet<String> youtubeShortcutIds = new HashSet<>();
	/**
	 * These static sets are created eagerly and never start as null; adding a duplicate string
	 * leaves them unchanged. HashSet has no locking of its own.
	 */
    public static HashSet<String> youtubeShortcutImages = new HashSet<>();
    public static HashSet<String> netflixShortcutIds = new HashSet<>();
    public static HashSet<String> netflixShortcutImages = new HashSet<>();
    // --- Networking and Security ---
    // HTTP client for the pairing requests
    public OkHttpClient httpClient;
    public ImageView upgradeButton;
    public Animation pulseAnimation;
    public RelativeLayout introPage1;
    public ImageView upgradeDummyButton;
    public RelativeLayout introPage2;
    public RelativeLayout introPage3;
    public ImageView mirrorButton;
    public Button introPage2Button;
    public ImageView signButton;
    public GridView channelGrid;
    public DeviceIconAdapter channelAdapter;
    public RecyclerView productList;
    public ImageView returnButton;
    public ImageView resetButton;
    public TextView resetText;
    public ImageView starButton;
    public boolean keyPressSent;
    public ImageView playButton;
    public ImageView forwardButton;
    public WebSocket samsungSocket;
    public RelativeLayout remoteInputLayout;
    public RelativeLayout navigationBarBackground;
    public ImageView colorWheelButton;
    public ImageView colorRedButton;
    public boolean isBusy;
    public ImageView colorGreenButton;
    public ImageView colorYellowButton;
    public ImageView colorBlueButton;
    public ScrollView toolbarScrollView;
    public DevicePickerListView devicePickerListView;
    public String statusDetail;
    public TextView deviceListHeaderText;
    public RequestQueue requestQueue;
    public RelativeLayout adBannerWrapperInner;
    public TextView adBannerChannelListText;
    public LinearLayout footerQrButton;
    public boolean initDone = false;
    public boolean connectionActive = false;
    public boolean isTvDevice = false;
    public boolean reconnectPending = false;
    public boolean pairingActive = false;
    public String deviceType = "";
    public String digitSequence = "";
    public boolean adBannerShown = false;
    public AdapterView.OnItemClickListener deviceItemClickListener;
  public static String sessionToken = "";
  public boolean analyticsEnabled;
  public TextView priceText;
  public ImageView toolbarIcon;
  public ImageView statusIcon;
  public boolean paused = false;
    public ImageView awIcon;
    public ImageView awIconCenter;
    public DeviceIconAdapter deviceIconAdapter;

    public static boolean debugMode;
    public ImageView appIcon;
    public Animation _animation;
    public BufferedReader _inputReader;

    public ProgressDialog _progressDialog;

    /** alert dialog instance */
    public AlertDialog _alertDialog;


    /** value to keep track of device orientation changes */
    public boolean _isOrientationBusy = false;

    /** whether the device is currently held in portrait orientation */
    public boolean _isPortrait = false;
    public boolean _connecting;
    public ListView _deviceList;
    public String _active_appID;
    public Matcher _imageMatcher;

    public String _appListJson;
    public ImageView secondaryIcon;

    public MainActivity() {
        jsonMediaType = MediaType.get("application/json; charset=utf-8");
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
        _imageMatcher = null;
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
        clientHelloKeys = null;
        cloudPinMode = true;
        new ArrayList<>();
        pairingId = "0000000000334696";

        // Handles a tap in the device list. It labels the device by brand, refuses or redirects
        // unsupported devices, toggles off the connected one, and otherwise switches to the tapped
        // device.
        deviceItemClickListener = new AdapterView.OnItemClickListener() {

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
                                if (serviceDescription.getFriendlyName().toLowerCase().contains("samsung")
                                        || serviceDescription.getManufacturer() != null && serviceDescription.getManufacturer().toLowerCase().contains("samsung")
                                        || connectableDevice.getModelName() != null && connectableDevice.getModelName().toLowerCase().contains("samsung")
                                        || connectableDevice.getModelNumber() != null && connectableDevice.getModelNumber().toLowerCase().contains("samsung")) {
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
                                    if (serviceDescription.getFriendlyName().toLowerCase().contains("lg electronics")
                                            || serviceDescription.getManufacturer() != null && serviceDescription.getManufacturer().toLowerCase().contains("lg electronics")
                                            || connectableDevice.getModelName() != null && connectableDevice.getModelName().toLowerCase().contains("lg electronics")
                                            || connectableDevice.getModelNumber() != null && connectableDevice.getModelNumber().toLowerCase().contains("lg electronics")) {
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
                                                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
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
                                        if (serviceDescription.getFriendlyName().toLowerCase().contains("sony")
                                                || serviceDescription.getManufacturer() != null && serviceDescription.getManufacturer().toLowerCase().contains("sony")
                                                || connectableDevice.getModelName() != null && connectableDevice.getModelName().toLowerCase().contains("sony")
                                                || connectableDevice.getModelNumber() != null && connectableDevice.getModelNumber().toLowerCase().contains("sony")) {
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
                                            if (serviceDescription2.getFriendlyName().toLowerCase().contains("vidaa") || serviceDescription2.getFriendlyName().toLowerCase().contains("hisense")
                                                    || serviceDescription2.getManufacturer() != null && (serviceDescription2.getManufacturer().toLowerCase().contains("vidaa") || serviceDescription2.getManufacturer().toLowerCase().contains("hisense"))
                                                    || connectableDevice.getModelName() != null && (connectableDevice.getModelName().toLowerCase().contains("vidaa") || connectableDevice.getModelName().toLowerCase().contains("hisense"))
                                                    || connectableDevice.getModelNumber() != null && (connectableDevice.getModelNumber().toLowerCase().contains("vidaa") || connectableDevice.getModelNumber().toLowerCase().contains("hisense"))) {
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
                                                if (serviceDescription3.getFriendlyName().toLowerCase().contains("amazon")
                                                        || serviceDescription3.getManufacturer() != null && serviceDescription3.getManufacturer().toLowerCase().contains("amazon")
                                                        || connectableDevice.getModelName() != null && connectableDevice.getModelName().toLowerCase().contains("amazon")
                                                        || connectableDevice.getModelNumber() != null && connectableDevice.getModelNumber().toLowerCase().contains("amazon")) {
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
                        if (analytics != null) {
                            Bundle params = new Bundle();
                            // Trims the label plus model name to at most 99 characters. A
                            // 6-character label with a 120-character model name is sent as 99
                            // characters. An empty or null model name sends the label followed by
                            // "?".
                            params.putString("device", !TextUtils.isEmpty(connectableDevice.getModelName()) ? (brandLabel + connectableDevice.getModelName()).substring(0, (Math.min((brandLabel + connectableDevice.getModelName()).length(), 99))) : (brandLabel + "?"));
                            params.putString("device_type", brandLabel);
                            analytics.logEvent("remote_not_supported", params);
                        }

                        if (isChromecast(connectableDevice)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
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
                                            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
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
                                            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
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
                                        Toast.makeText(instance, "Disconnected from " + connectedDevice.getFriendlyName(), Toast.LENGTH_SHORT).show();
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
                        connectSelected();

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
                                final Snackbar snackBar = Snackbar.make(rootView, errorMsg, Snackbar.LENGTH_LONG);
                                snackBar.setActionTextColor(Color.WHITE);
                                snackBar.setDuration(10000);
                                snackBar.setAction(getResources().getString(R.string.ok),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        });

                                View sbView = snackBar.getView();
                                sbView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                                // The text view is looked up by its library id so its color and
                                // line limit can be set.
                                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);

                                // Allows up to six lines so longer messages with the device name
                                // are not cut short.
                                textView.setMaxLines(6);
                                snackBar.show();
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

                refreshOptionsMenu();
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
                    samsungSocket.close(1000, "Goodbye");
                    isSocketReady = false;
                }
                if (commandSender != null) {
                    commandSender.close(1000, "Goodbye");
                    isSocketReady = false;
                }
                // Cleared unconditionally, so it ends false even when neither socket field is set.
                isSocketReady = false;
                currentDeviceUuid = "";
                lastCommand = "";
                lastAddress = "";
                // -1 is the "no port" value, matching the constructor's initial value.
                socketPort = -1;
                isMirroring = false;
                clientToken = "";
                refreshOptionsMenu();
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

                    deviceListHeaderText.setText(getResources().getString(R.string.header_title) + "\n(Connected to '" + connectedDeviceName + "')");

                    if (device.isConnected()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(instance, "Connection to " + connectedDevice.getFriendlyName() + " established", Toast.LENGTH_SHORT).show();
                                } catch (WindowManager.BadTokenException e) {
                                }
                            }
                        });
                        if (analytics != null) {
                            Bundle params = new Bundle();
                            // Same 99-character trim as the "remote_not_supported" event, here on
                            // the "remote_used_by" event. brandLabel is whatever the last list
                            // click set, not something derived from this device.
                            params.putString("device", !TextUtils.isEmpty(connectedDevice.getModelName()) ? (brandLabel + connectedDevice.getModelName()).substring(0, (Math.min((brandLabel + connectedDevice.getModelName()).length(), 99))) : (brandLabel + "?"));
                            params.putString("device_type", brandLabel);
                            analytics.logEvent("remote_used_by", (params));
                        }
                    }

                    // The app list is fetched only for the device type this check accepts, and the
                    // check tests connectedDevice.
                    if (isRokuDevice(connectedDevice)) {
                        new AppListTask().execute(new String[0]);
                    }

                    refreshOptionsMenu();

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
                                    final Snackbar snackBar = Snackbar.make(rootView, errorMsg, Snackbar.LENGTH_LONG);
                                    snackBar.setActionTextColor(Color.WHITE);
                                    snackBar.setDuration(10000);
                                    snackBar.setAction(getResources().getString(R.string.ok),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            });

                                    View sbView = snackBar.getView();
                                    sbView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                    textView.setTextColor(Color.WHITE);

                                    textView.setMaxLines(6);
                                    snackBar.show();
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
                                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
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
                            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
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
                                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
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
                            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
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

        // Keeps the device list in step with discovery. A failed discovery only calls refreshOptionsMenu().
        discoveryListener = new DiscoveryManagerListener() {
            @Override
            public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
                refreshOptionsMenu();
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
                refreshOptionsMenu();
            }

            @Override
            public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {

            }
        };
    }

    /**
     * Static fields are shared by every instance and outlive the activity. The static helpers below
     * read connectedDevice, deviceIp and currentInput from them.
     */

    // Base64-encodes the text, length-prefixes it and puts it behind the length-prefixed clientId token
    public static byte[] encodeMessage(MainActivity activity, String pairingCode) {
        String token = activity.samsungTvAppName;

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
        // 160 dpi is the baseline: 480 dpi gives a scale of 3, and 240 dpi gives 1.5.
        float scale = densityDpi / 160f;
        return (int) (dp * scale);
    }
// For each set, stores the part after ':' of the first entry that contains the current input
public static void parseDeviceSets() {
    // Entries are "key:value" strings. Nothing changes while connectedDevice is null. For each
    // set, the loop stops at the first entry containing currentInput.
    if (youtubeShortcutIds.isEmpty() == false) {
        for (String i : youtubeShortcutIds) {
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

    if (netflixShortcutIds.isEmpty() == false) {
        for (String i : netflixShortcutIds) {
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
    if (youtubeShortcutImages.isEmpty() == false) {
        for (String i : youtubeShortcutImages) {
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
    if (netflixShortcutImages.isEmpty() == false) {
        for (String i : netflixShortcutImages) {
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
            if (device.getModelName() != null) {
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
        activity.runOnUiThread(new ShowDisconnectedTask(activity));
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
            Uri attachment = FileProvider.getUriForFile(activity.getApplicationContext(), "de.zallarex.roku.tv.remote.control.provider", lastLogFile);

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
        if (SystemInfo.isAmazonFireTv() || SystemInfo.isAmazonKindle())
        {
            mailSubject = activity.getResources().getString(R.string.feedback_mail_subject_amazon);
        }
        SystemInfo.context = appContext;
        SystemInfo networkStatus = SystemInfo.instance;
        networkStatus.refresh();
        // The subject is the base text, then " PRO " or " ", then "x" for builds other than
        // Amazon, then versionName.versionCode.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailSubject + (isPro ? " PRO " : " ") + (amazonBuild ? "" : "x") + (pInfo == null ? "?" : (pInfo.versionName + "." + pInfo.versionCode)));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getResources().getString(R.string.feedback_mail_address)});
        String androidDeviceInfo = android.os.Build.MANUFACTURER + " / " + android.os.Build.MODEL;
        SystemInfo.context = appContext;
        String androidDeviceInfoPart1 = activity.getResources().getString(R.string.feedback_mail_android_device_text) + "\n" + androidDeviceInfo + "\n" + networkStatus.ipAddress() + "\n" + networkStatus.gateway() + "\n";
        SystemInfo.context = appContext;
        androidDeviceInfoPart1 += "Wi-Fi: " + ((networkStatus.wifi) ? "Yes" : "No") + ", LAN: " + ((networkStatus.lan) ? "Yes" : "No");
        SystemInfo.context = appContext;
        androidDeviceInfoPart1 += ", Mobile: " + ((networkStatus.mobile) ? "Yes" : "No");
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
    // Sends a request to port 8080 of the TV and hands the result to SocketIoHandshakeCallback
    public static void sendEncryptedCommand(final MainActivity activity,int sessionId,byte[] sessionKey,String command) throws InterruptedException, ExecutionException, GeneralSecurityException, IOException {
        // The start time is taken before the request is issued; SocketIoHandshakeCallback sends it
        // as the t= parameter of the Socket.IO handshake URL.
        final long start = System.currentTimeMillis();
        Request.Builder requestBuilder = new Request.Builder();
        // Reads the static deviceIp, which must be set before this call.
        requestBuilder.url("http://"+deviceIp+":8080");
        Request request = requestBuilder.build();
        Call call = activity.httpClient.newCall(request);
        SocketIoHandshakeCallback callback = new SocketIoHandshakeCallback(activity, start, sessionKey, sessionId, command);
        call.enqueue(callback);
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
        return concatBytes(new byte[]{0, (byte) activity.samsungAppName.length(), 0}, activity.samsungAppName.getBytes(), new byte[]{(byte) msgBytes.length, 0}, msgBytes);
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
                samsungSocket.send("{\"params\": {\"Cmd\": \"Click\", \"Option\": \"false\", \"TypeOfRemote\": \"SendRemoteKey\", \"DataOfCmd\": \"" + ChannelData + "\"}, \"method\": \"ms.remote.control\"}");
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
                    snk = Snackbar.make(rootView, String.format(getResources().getString(
                            R.string.snackbar_samsung_tv_allow_connection_pairing_unfinished_msg), MainActivity.connectedDevice.getFriendlyName()), Snackbar.LENGTH_LONG);
                    snk.setActionTextColor(Color.WHITE);
                    snk.setDuration(10000);
                    View snkView = snk.getView();
                    snkView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark)); // set Snackbar background
                    TextView textView = snkView.findViewById(R.id.snackbar_text); // change Snackbar text color
                    textView.setTextColor(Color.WHITE);
                    textView.setMaxLines(5);
                    snk.show();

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

    /**
     * Commands are dropped silently unless a device is connected, socketPort is not -1 and
     * sessionKey is set.
     */
    public void sendCommand(final String command){

        if(connectedDevice != null && socketPort != -1 && sessionKey != null){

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
                        MainActivity.sendEncryptedCommand(MainActivity.this, socketPort, sessionKey, command);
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
                            samsungSocket.send(tvCommand);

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
                            samsungSocket.send(tvCommand);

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
                            samsungSocket.send(tvCommand);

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
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(requestUrl);
            // The API key, client token and body are attached only when the token is marked valid
            // and a channel request is pending.
            if (clientTokenValid && MainActivity.this.fireTvChannelPending){
                if(!bodyEmpty) {
                    this.requestBody = RequestBody.create(this.authBody, jsonMediaType);
                    builder.addHeader("x-api-key", apiKey);
                    builder.addHeader("x-client-token", clientToken);
                    builder.post(requestBody);
                } else {
                    // A zero-length body, for requests that carry no payload.
                    this.requestBody = RequestBody.create(null, new byte[0]);
                    builder.addHeader("x-api-key", apiKey);
                    builder.addHeader("x-client-token", clientToken);
                    builder.post(requestBody);
                }
            }

            Request request = builder.build();

            Call call = httpClient.newCall(request);

            Callback callback = new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The body is read in full before it is closed. Reading after close would
                    // fail.
                    String resString = response.body().string();
                    response.body().close();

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
                    if(response.code() == 403 &&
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
                                                                    " \"friendlyName\":\"" + connectedDeviceName + "\"\n" +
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
                public void onFailure(Call call, IOException e) {
                    // A transport failure only cancels the call. There is no retry and nothing is
                    // shown to the user.
                    call.cancel();
                }
            };

            call.enqueue(callback);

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
     * Runs only when AppUtils.store.isAvailable() is true. Otherwise the not-ready notice is posted, unless
     * isConnectionLocked is set.
     */
    public void launchAppOnTv(String appId, String type){
        AppUtils.context = appContext;

        if(AppUtils.store.isAvailable()) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            if (deviceIp != null && deviceIp.length() > 0 && connectedDevice != null && connectedDevice.isConnected()) {

                deviceIp = connectedDevice.getIpAddress();
                String launchUrl = "http://" + deviceIp + ":8060/" + type + "/" + appId;
                Request.Builder builder = new Request.Builder();
                // A zero-length body is attached to the request.
                byte[] byteBody = new byte[0];
                this.requestBody = RequestBody.create(byteBody, null, 0, 0);
                builder.url(launchUrl);
                builder.post(this.requestBody);

                Request request = builder.build();

                Call call = httpClient.newCall(request);

                // The response is handled by ChannelLaunchResponseCallback.
                ChannelLaunchResponseCallback callback = new ChannelLaunchResponseCallback(this);

                call.enqueue(callback);
            } else {
                showNoDeviceDialog();
            }
            this.requestQueue.getCache().remove("null");
            return;
        }
        if(!MainActivity.this.isConnectionLocked) {
            runOnUiThread(new NotReadyNoticeRunnable(this));
        }
    }

    /**
     * Picks a discovered device and connects it. If adsShown is false, it calls refreshOptionsMenu() and hides the
     * progress UI without connecting. It also returns early while switching or when a device is
     * already connected.
     */
    public final void connectDevice(final ConnectableDevice device) {
        if(!adsShown) {
            refreshOptionsMenu();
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

    /**
     * Channel key dispatch and theme switching for the connected TV. The connection, device and
     * shortcut state are static, so every instance of this activity shares them.
     */

    /**
     * Sends channel-down to whichever device type matches first, in the order Roku, Fire TV,
     * Samsung, webOS, Netcast, port 6466, Vizio. Any other device gets showFeatureUnavailable.
     * Every branch except the last requires Pro.
     */
    public void sendChannelDown() {
        // Handle down navigation (decrement channel)
        // Check device type via static helper methods
        keyPressCount++;
        if (isRokuDevice(connectedDevice)) {
            if (isPro) {
                launchAppOnTv("ChannelDown", "keypress");
            } else {
                showUpgradePrompt();
            }
        } else if (isAmazonDevice(connectedDevice)) { // Fire TV
            if (isPro) {
                if (clientTokenValid) {
                    // Both flags are raised before the request goes out. Without a valid client
                    // token, nothing is sent and the flags stay as they were.
                    fireTvChannelPending = true;
                    bodyEmpty = true;
                    sendRequest("/v1/FireTV?action=channel_down");
                } else {
                    showTokenExpiredDialog();
                }
            } else {
                showUpgradePrompt();
            }
        } else if (isSamsungDevice(connectedDevice)) { // Samsung TV
            if (isPro) {
                // With an open socket, the key goes through sendRemoteKey. With no socket but a
                // known port, it goes through sendCommand. With neither, it falls back to
                // sendRemoteKey.
                if (socket != null)
                    sendRemoteKey("KEY_CHDOWN");
                else {
                    if (socketPort != -1) {
                        sendCommand("KEY_CHDOWN");
                    } else {
                        sendRemoteKey("KEY_CHDOWN");
                    }
                }
            } else {
                showUpgradePrompt();
            }
        } else if (isWebOsTv(connectedDevice)) { // LG webOS
            if (isPro) {
                // Both callbacks are empty, so success and failure look the same to the user.
                connectedDevice.getCapability(WebOSTVService.class).channelDown(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            } else {
                showUpgradePrompt();
            }
        } else if (isNetcastTv(connectedDevice)) { // LG Netcast (Legacy)
            if (isPro) {
                connectedDevice.getCapability(NetcastTVService.class).channelDown(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            } else {
                showUpgradePrompt();
            }
        } else if (isPort6466Device(connectedDevice)) { // Android TV Remote Protocol
            if (isPro) {
                sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_CHANNEL_DOWN);
            } else {
                showUpgradePrompt();
            }
        } else if (isVizioDevice(connectedDevice)) { // Vizio TV
            if (isPro) {
                connectedDevice.getCapability(VizioService.class).channelDown(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            } else {
                showUpgradePrompt();
            }
        } else {
            showFeatureUnavailable();
        }


        // keyPressCount is not reset here, so from the tenth press on every press calls
        // showReviewPrompt again. prefs must already be assigned, or this throws.
        if (keyPressCount >= 10) {
            // getString returns the "" default when the key is absent, so the TV type is saved
            // only when nothing has been stored yet.
            if (prefs.getString("lockedTvType", "").equals("")) {
                saveLockedTvType();
            }
            showReviewPrompt();
        }
    }

    /**
     * Resets the remote to the neutral look and runs on the UI thread because it changes views.
     * The Pro state picks either color or grayscale for the same fourteen views.
     */
    public final void applyDefaultTheme() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    deviceListHeaderText.setText(getResources().getString(R.string.header_title));
                    crossButton.setImageBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.kreuz_default));
                    okButtonImage.setImageBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ok_button_default));
                    arrowUpIcon.setImageBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.arrow_up_default));
                    arrowDownIcon.setImageBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.arrow_down_default));
                    arrowLeftIcon.setImageBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.arrow_left_default));
                    arrowRightIcon.setImageBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.arrow_right_default));
                    backIcon3.setImageBitmap(BitmapFactory.decodeResource(appContext.getResources(), 2131165374));
                    castIcon.setImageBitmap(BitmapFactory.decodeResource(appContext.getResources(), 2131165579));
                    hintText.setText(R.string.power_button_title);

                    restoreColorView(inputIcon);
                    // These three shortcuts always get their static drawables here, whatever
                    // artwork was loaded into them before.
                    appShortcut1View.setImageDrawable(getResources().getDrawable(R.drawable.channel_static_youtube));
                    amazonLogo.setImageDrawable(getResources().getDrawable(R.drawable.channel_static_amazon_video));
                    appShortcut3View.setImageDrawable(getResources().getDrawable(R.drawable.channel_static_netflix));

                    // Clearing these makes a later applyFireTheme skip its image loads and leave
                    // the shortcuts as set here, until new values are stored.
                    fourthMatchValue = null;
                    amazonImageUrl = null;
                    fifthMatchValue = null;

                    if (isPro) {
                        restoreColorView(channelDownIcon);
                        restoreColorView(castIcon);
                        restoreColorView(bottomPanelIcon);
                        restoreColorView(channelUpButton);
                        restoreColorView(channelDownButton);
                        restoreColorView(dpadRightIcon);
                        restoreColorView(dpadOkIcon);
                        restoreColorView(muteButton);
                        restoreColorView(muteIcon);
                        restoreColorView(backImage);
                        restoreColorView(homeButton);
                        restoreColorView(appShortcut1View);
                        restoreColorView(amazonLogo);
                        restoreColorView(appShortcut3View);
                    } else {
                        grayscaleView(channelDownIcon);
                        grayscaleView(castIcon);
                        grayscaleView(bottomPanelIcon);
                        grayscaleView(channelUpButton);
                        grayscaleView(channelDownButton);
                        grayscaleView(dpadRightIcon);
                        grayscaleView(dpadOkIcon);
                        grayscaleView(muteButton);
                        grayscaleView(muteIcon);
                        grayscaleView(backImage);
                        grayscaleView(homeButton);
                        grayscaleView(appShortcut1View);
                        grayscaleView(amazonLogo);
                        grayscaleView(appShortcut3View);
                    }

                    // The default theme always shows the channel buttons. The Fire theme shows
                    // them only when extraKeysVisible is true.
                    channelUpButton.setVisibility(View.VISIBLE);
                    channelDownButton.setVisibility(View.VISIBLE);
                    bottomPanelIcon.setVisibility(View.VISIBLE);

                    initMenuLists();
                } catch (WindowManager.BadTokenException e) {
                }
            }
        });
    }

    /**
     * Mirror of sendChannelDown with the up key on each device type. The same Pro checks, press
     * counting and review threshold apply.
     */
    public void sendChannelUp() {

        // Handle up navigation (increment channel)
        // Check device type via static helper methods
        keyPressCount++;
        if (isRokuDevice(connectedDevice)) {
            if (isPro) {
                launchAppOnTv("ChannelUp", "keypress");
            } else {
                showUpgradePrompt();
            }
        } else if (isAmazonDevice(connectedDevice)) { // Fire TV
            if (isPro) {
                if (clientTokenValid) {
                    // Both flags are raised before the request goes out, as in sendChannelDown.
                    fireTvChannelPending = true;
                    bodyEmpty = true;
                    sendRequest("/v1/FireTV?action=channel_up");
                } else {
                    showTokenExpiredDialog();
                }
            } else {
                showUpgradePrompt();
            }
        } else if (isSamsungDevice(connectedDevice)) { // Samsung TV
            if (isPro) {
                // The socket, then port, then fallback order matches sendChannelDown.
                if (socket != null)
                    sendRemoteKey("KEY_CHUP");
                else {
                    if (socketPort != -1) {
                        sendCommand("KEY_CHUP");
                    } else {
                        sendRemoteKey("KEY_CHUP");
                    }
                }
            } else {
                showUpgradePrompt();
            }
        } else if (isWebOsTv(connectedDevice)) { // LG webOS
            if (isPro) {
                connectedDevice.getCapability(WebOSTVService.class).channelUp(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            } else {
                showUpgradePrompt();
            }
        } else if (isNetcastTv(connectedDevice)) { // LG Netcast (Legacy)
            if (isPro) {
                connectedDevice.getCapability(NetcastTVService.class).channelUp(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            } else {
                showUpgradePrompt();
            }
        } else if (isPort6466Device(connectedDevice)) { // Android TV Remote Protocol
            if (isPro) {
                sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_CHANNEL_UP);
            } else {
                showUpgradePrompt();
            }
        } else if (isVizioDevice(connectedDevice)) { // Vizio TV
            if (isPro) {
                connectedDevice.getCapability(VizioService.class).channelUp(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            } else {
                showUpgradePrompt();
            }
        } else {
            showFeatureUnavailable();
        }

        // As in sendChannelDown, every press from the tenth on calls showReviewPrompt, and the TV
        // type is saved only once.
        if (keyPressCount >= 10) {
            if (prefs.getString("lockedTvType", "").equals("")) {
                saveLockedTvType();
            }
            showReviewPrompt();
        }
    }

    /**
     * Applies the Fire theme on the UI thread, then loads the three shortcut images from the
     * stored values. A BadTokenException aborts the rest of the update silently.
     */
    public final void applyFireTheme() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    crossButton.setImageBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.kreuz_fire));
                    okButtonImage.setImageBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ok_button_fire));
                    arrowUpIcon.setImageBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.arrow_up_default));
                    arrowDownIcon.setImageBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.arrow_down_default));
                    arrowLeftIcon.setImageBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.arrow_left_default));
                    arrowRightIcon.setImageBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.arrow_right_default));
                    backIcon3.setImageBitmap(BitmapFactory.decodeResource(appContext.getResources(), 2131165371));
                    castIcon.setImageBitmap(BitmapFactory.decodeResource(appContext.getResources(), 2131165579));
                    hintText.setText(R.string.power_button_title);

                    // Unlike the default theme, this icon is grayscale here even for Pro users.
                    grayscaleView(channelDownIcon);

                    if (isPro) {
                        restoreColorView(castIcon);
                        restoreColorView(bottomPanelIcon);
                        restoreColorView(channelUpButton);
                        restoreColorView(channelDownButton);
                        restoreColorView(dpadRightIcon);
                        restoreColorView(dpadOkIcon);
                        restoreColorView(muteButton);
                        restoreColorView(muteIcon);
                        restoreColorView(backImage);
                        restoreColorView(homeButton);
                        restoreColorView(appShortcut1View);
                        restoreColorView(amazonLogo);
                        restoreColorView(appShortcut3View);
                    } else {
                        grayscaleView(castIcon);
                        grayscaleView(bottomPanelIcon);
                        grayscaleView(channelUpButton);
                        grayscaleView(channelDownButton);
                        grayscaleView(dpadRightIcon);
                        grayscaleView(dpadOkIcon);
                        grayscaleView(muteButton);
                        grayscaleView(muteIcon);
                        grayscaleView(backImage);
                        grayscaleView(homeButton);
                        grayscaleView(appShortcut1View);
                        grayscaleView(amazonLogo);
                        grayscaleView(appShortcut3View);
                    }

                    // The channel buttons and bottom panel follow extraKeysVisible, so a theme
                    // change keeps whatever the user last chose.
                    if (!extraKeysVisible) {
                        channelUpButton.setVisibility(View.GONE);
                        channelDownButton.setVisibility(View.GONE);
                        bottomPanelIcon.setVisibility(View.GONE);
                    } else {
                        channelUpButton.setVisibility(View.VISIBLE);
                        channelDownButton.setVisibility(View.VISIBLE);
                        bottomPanelIcon.setVisibility(View.VISIBLE);
                    }

                    // Menu lists are set up before the shortcut images, so a NullPointerException
                    // in the image code below does not prevent it.
                    initMenuLists();

                    // Shortcut icons: two known app ids use fixed artwork, others their stored image URL
                    if (fourthMatchValue != null) {
                        // appIdKey1 must be non-null whenever fourthMatchValue is set. Otherwise
                        // this throws a NullPointerException, which the BadTokenException handler
                        // does not catch.
                        if (appIdKey1.equals("58621")) {
                            RequestManager requestManager = Glide.with(appContext);
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager
                                    .load("https://m.media-amazon.com/images/I/31RgIXJdI5L.png").centerCrop())
                                    .placeholder(R.drawable.tv_cast)).transform(new RoundedCornersTransformation(iconSizePx, 0))).into(appShortcut1View);
                        } else if (appIdKey1.equals("274144")) {
                            RequestManager requestManager = Glide.with(appContext);
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager
                                    .load("https://m.media-amazon.com/images/I/41RG-lZGCyL.png").centerCrop())
                                    .placeholder(R.drawable.screen_mirroring_app)).transform(new RoundedCornersTransformation(iconSizePx, 0))).into(appShortcut1View);
                        } else {
                            ((RequestBuilder) ((RequestBuilder) Glide.with(appContext).load(fourthMatchValue).centerCrop())
                                    .transform(new RoundedCornersTransformation(iconSizePx, 0))).into(appShortcut1View);
                        }
                    }
                    // Clipping is turned on even when no image was loaded, so the static drawable
                    // is clipped too.
                    appShortcut1View.setClipToOutline(true);
                    if (amazonImageUrl != null) {
                        // amazonModelId must be non-null whenever amazonImageUrl is set, for the
                        // same reason as appIdKey1.
                        if (amazonModelId.equals("58621")) {
                            RequestManager requestManager = Glide.with(appContext);
                            ((RequestBuilder) ((RequestBuilder) requestManager
                                    .load("https://m.media-amazon.com/images/I/31RgIXJdI5L.png").centerCrop())
                                    .transform(new RoundedCornersTransformation(iconSizePx, 0))).into(amazonLogo);
                        } else if (amazonModelId.equals("274144")) {
                            RequestManager requestManager = Glide.with(appContext);
                            ((RequestBuilder) ((RequestBuilder) requestManager
                                    .load("https://m.media-amazon.com/images/I/41RG-lZGCyL.png").centerCrop())
                                    .transform(new RoundedCornersTransformation(iconSizePx, 0))).into(amazonLogo);
                        } else {
                            ((RequestBuilder) ((RequestBuilder) Glide.with(appContext).load(amazonImageUrl).centerCrop())
                                    .transform(new RoundedCornersTransformation(iconSizePx, 0))).into(amazonLogo);
                        }
                    }
                    // Applied whether or not a new image was requested.
                    amazonLogo.setClipToOutline(true);
                    if (fifthMatchValue != null) {
                        // appIdKey3 must be non-null whenever fifthMatchValue is set.
                        if (appIdKey3.equals("58621")) {
                            RequestManager requestManager = Glide.with(appContext);
                            ((RequestBuilder) ((RequestBuilder) requestManager
                                    .load("https://m.media-amazon.com/images/I/31RgIXJdI5L.png").centerCrop())
                                    .transform(new RoundedCornersTransformation(iconSizePx, 0))).into(appShortcut3View);
                        } else if (appIdKey3.equals("274144")) {
                            RequestManager requestManager = Glide.with(appContext);
                            ((RequestBuilder) ((RequestBuilder) requestManager
                                    .load("https://m.media-amazon.com/images/I/41RG-lZGCyL.png").centerCrop())
                                    .transform(new RoundedCornersTransformation(iconSizePx, 0))).into(appShortcut3View);
                        } else {
                            ((RequestBuilder) ((RequestBuilder) Glide.with(appContext).load(fifthMatchValue).centerCrop())
                                    .transform(new RoundedCornersTransformation(iconSizePx, 0))).into(appShortcut3View);
                        }
                    }
                    // Applied whether or not a new image was requested.
                    appShortcut3View.setClipToOutline(true);
                } catch (WindowManager.BadTokenException e) {
                }
            }
        });
    }

	/**
	 * Shows one of two dialogs: "no device found" only when discovery is running and has found no
	 * compatible device, otherwise "not connected". A null discoveryManager also gives "not
	 * connected".
	 */
	public final void showNoDeviceDialog() {
		if (discoveryManager != null
				&& discoveryManager.getCompatibleDevices().size() == 0) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						AlertDialog.Builder alertDialogBuilder =
								new AlertDialog.Builder(instance);
						alertDialogBuilder.setTitle(
								getResources()
									   .getString(R.string.cast_no_device_found_title));

						alertDialogBuilder.setMessage(
								getResources()
										.getString(R.string.cast_no_device_found_msg))
										  .setCancelable(true)
										  .setPositiveButton(
													 getResources().getString(
															 R.string.ok),
													 new DialogInterface.OnClickListener() {

														 @Override
														 public void onClick(DialogInterface dialog,
																			 int id) {}
													 }
										  )
										  .setNegativeButton(
													 getResources()
															 .getString(
																	 R.string.cast_lgconnect_connection_error_exit_btn),
													 new DialogInterface.OnClickListener() {
														 @Override
														 public void onClick(DialogInterface dialog,
																			 int id) {
															 // Stop and release discovery before leaving
															 DiscoveryManager manager = MainActivity.discoveryManager;
															 if (manager != null) {
																 manager.stop();
																 DiscoveryManager.destroy();
																 // Cleared so that later checks treat discovery as
																 // not started.
																 MainActivity.discoveryManager = null;
																 MainActivity.this.onDiscoveryDestroyed();
															 }
															 MainActivity.this.finish();
														 }
													 }
										  );
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} catch (WindowManager.BadTokenException ignored) {}
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(instance);
						alertDialogBuilder.setTitle(
								getResources().getString(R.string.cast_not_connected_title))
										  .setMessage(
													 getResources().getString(
															 R.string.cast_not_connected_msg))
										  .setCancelable(true)
										  .setPositiveButton(
													 getResources().getString(
															 R.string.cast_not_connected_btn),
													 new DialogInterface.OnClickListener() {

														 @Override
														 public void onClick(DialogInterface dialog,
																			 int id) {
															 // Reuses the connect button's click handler, so this
															 // dialog starts the same connection flow as tapping
															 // that button.
															 connectButton2.callOnClick();
														 }
													 }
										  );
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} catch (WindowManager.BadTokenException ignored) {}
				}
			});
		}
	}

	/**
	 * Resets the remote's images on the UI thread. Non-pro users see the listed buttons in
	 * grayscale and pro users see them in color. The app shortcut icons are then rebuilt from the
	 * static shortcut fields.
	 */
	public final void refreshImages() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					MainActivity.this.crossButton.setImageBitmap(
							BitmapFactory.decodeResource(appContext.getResources(),
														 R.drawable.kreuz_lg));
					MainActivity.this.okButtonImage.setImageBitmap(
							BitmapFactory.decodeResource(appContext.getResources(),
														 R.drawable.ok_button_lg));
					MainActivity.this.arrowUpIcon.setImageBitmap(
							BitmapFactory.decodeResource(appContext.getResources(),
														 R.drawable.arrow_up_default));
					MainActivity.this.arrowDownIcon.setImageBitmap(
							BitmapFactory.decodeResource(appContext.getResources(),
														 R.drawable.arrow_down_default));
					MainActivity.this.arrowLeftIcon.setImageBitmap(
							BitmapFactory.decodeResource(appContext.getResources(),
														 R.drawable.arrow_left_default));
					MainActivity.this.arrowRightIcon.setImageBitmap(
							BitmapFactory.decodeResource(appContext.getResources(),
														 R.drawable.arrow_right_default));
					MainActivity.this.backIcon3.setImageBitmap(
							BitmapFactory.decodeResource(appContext.getResources(),
														 2131165371));

					MainActivity.this.castIcon.setImageBitmap(
							BitmapFactory.decodeResource(appContext.getResources(),
														 2131165593));

					MainActivity.this.hintText.setText(R.string.power_off_title);
					// The same fourteen views appear in both branches. A view added to one list
					// must also be added to the other, or it keeps whatever tint it had before.
					if (isPro) {
						restoreColorView(MainActivity.this.channelUpButton2);
						restoreColorView(MainActivity.this.castIcon);
						restoreColorView(MainActivity.this.bottomPanelIcon);
						restoreColorView(MainActivity.this.channelUpButton);
						restoreColorView(MainActivity.this.channelDownButton);
						restoreColorView(MainActivity.this.homeButton);
						restoreColorView(MainActivity.this.backImage);
						restoreColorView(MainActivity.this.channelDownIcon);
						restoreColorView(MainActivity.this.muteButton);
						restoreColorView(MainActivity.this.dpadRightIcon);
						restoreColorView(MainActivity.this.dpadOkIcon);
						restoreColorView(appShortcut1View);
						restoreColorView(amazonLogo);
						restoreColorView(appShortcut3View);
					} else {
						grayscaleView(MainActivity.this.channelUpButton2);
						grayscaleView(MainActivity.this.castIcon);
						grayscaleView(MainActivity.this.bottomPanelIcon);
						grayscaleView(MainActivity.this.channelUpButton);
						grayscaleView(MainActivity.this.channelDownButton);
						grayscaleView(MainActivity.this.homeButton);
						grayscaleView(MainActivity.this.backImage);
						grayscaleView(MainActivity.this.channelDownIcon);
						grayscaleView(MainActivity.this.muteButton);
						grayscaleView(MainActivity.this.dpadRightIcon);
						grayscaleView(MainActivity.this.dpadOkIcon);
						grayscaleView(appShortcut1View);
						grayscaleView(amazonLogo);
						grayscaleView(appShortcut3View);
					}
					MainActivity.this.initMenuLists();
					// appIdKey1 is dereferenced whenever fourthMatchValue is set, so it must be
					// non-null at that point. The same pairing holds for amazonModelId with
					// amazonImageUrl and for appIdKey3 with fifthMatchValue.
					if (fourthMatchValue != null) {
						// The two listed ids use bundled drawables. Any other id loads the image
						// from the URL through Glide.
						if (appIdKey1.equals("58621")) {
							Bitmap bitmapOne = BitmapFactory.decodeResource(
									appContext.getResources(), R.drawable.tv_cast);
							Bitmap output = Bitmap.createBitmap(
									bitmapOne.getWidth(), bitmapOne.getHeight(),
									bitmapOne.getConfig());
							Canvas canvas = new Canvas(output);
							final Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setShader(
									new BitmapShader(bitmapOne, Shader.TileMode.CLAMP,
													 Shader.TileMode.CLAMP));
							RectF rectF = new RectF(
									0.0F, 0.0F, bitmapOne.getWidth(),
									bitmapOne.getHeight());
							// The corner radius is 100 px in the bitmap's own pixels, not dp. On a
							// 512x512 bitmap each corner curve spans about a fifth of a side, and
							// the same radius rounds smaller bitmaps more.
							canvas.drawRoundRect(rectF, 100.0F, 100.0F, paint);
							appShortcut1View.setImageBitmap(output);
						} else if (appIdKey1.equals("274144")) {
							Bitmap bitmap = BitmapFactory.decodeResource(
									appContext.getResources(), R.drawable.screen_mirroring_app);
							Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
																bitmap.getHeight(),
																bitmap.getConfig());
							Canvas canvas = new Canvas(output);
							final Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
															 Shader.TileMode.CLAMP));
							RectF rectF = new RectF(0.0F, 0.0F, bitmap.getWidth(),
													bitmap.getHeight());
							canvas.drawRoundRect(rectF, 100.0F, 100.0F, paint);
							appShortcut1View.setImageBitmap(output);
						} else {
							RequestBuilder request = (RequestBuilder) Glide.with(appContext)
									.load(fourthMatchValue)
									.centerCrop();
							((RequestBuilder) request.transform(
									new RoundedCornersTransformation(MainActivity.this.iconSizePx, 0)))
									.into(appShortcut1View);
						}
					}
					if (amazonImageUrl != null) {
						// Netcast devices never get this icon loaded, and the view is hidden at
						// the end of this method.
						if (!isNetcastTv(connectedDevice)) {
							if (amazonModelId.equals("58621")) {
								Bitmap bitmapTwo = BitmapFactory.decodeResource(
										appContext.getResources(), R.drawable.tv_cast);
								Bitmap outputTwo = Bitmap.createBitmap(
										bitmapTwo.getWidth(), bitmapTwo.getHeight(),
										bitmapTwo.getConfig());
								Canvas canvasTwo = new Canvas(outputTwo);
								final Paint paintTwo = new Paint();
								paintTwo.setAntiAlias(true);
								paintTwo.setShader(
										new BitmapShader(bitmapTwo, Shader.TileMode.CLAMP,
														 Shader.TileMode.CLAMP));
								RectF rectFTwo = new RectF(
										0.0F, 0.0F, bitmapTwo.getWidth(),
										bitmapTwo.getHeight());
								canvasTwo.drawRoundRect(rectFTwo, 100.0F, 100.0F, paintTwo);
								amazonLogo.setImageBitmap(outputTwo);
							} else if (amazonModelId.equals("274144")) {
								Bitmap bitmap = BitmapFactory.decodeResource(
										appContext.getResources(), R.drawable.screen_mirroring_app);
								Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
																	bitmap.getHeight(),
																	bitmap.getConfig());
								Canvas canvas = new Canvas(output);
								final Paint paint = new Paint();
								paint.setAntiAlias(true);
								paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
																 Shader.TileMode.CLAMP));
								RectF rectF = new RectF(0.0F, 0.0F, bitmap.getWidth(),
														bitmap.getHeight());
								canvas.drawRoundRect(rectF, 100.0F, 100.0F, paint);
								amazonLogo.setImageBitmap(output);
							} else {
								RequestBuilder request = (RequestBuilder) Glide.with(appContext)
										.load(amazonImageUrl)
										.centerCrop();
								((RequestBuilder) request.transform(
										new RoundedCornersTransformation(MainActivity.this.iconSizePx, 0)))
										.into(amazonLogo);
							}
						}
					}
					if (fifthMatchValue != null) {
						if (appIdKey3.equals("58621")) {
							Bitmap bitmap = BitmapFactory.decodeResource(
									appContext.getResources(), R.drawable.tv_cast);
							Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
																bitmap.getHeight(),
																bitmap.getConfig());
							Canvas canvas = new Canvas(output);
							final Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
															 Shader.TileMode.CLAMP));
							RectF rectF = new RectF(0.0F, 0.0F, bitmap.getWidth(),
													bitmap.getHeight());
							canvas.drawRoundRect(rectF, 100.0F, 100.0F, paint);
							appShortcut3View.setImageBitmap(output);
						} else if (appIdKey3.equals("274144")) {
							Bitmap bitmapOne = BitmapFactory.decodeResource(
									appContext.getResources(), R.drawable.screen_mirroring_app);
							Bitmap output = Bitmap.createBitmap(
									bitmapOne.getWidth(), bitmapOne.getHeight(),
									bitmapOne.getConfig());
							Canvas canvas = new Canvas(output);
							final Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setShader(
									new BitmapShader(bitmapOne, Shader.TileMode.CLAMP,
													 Shader.TileMode.CLAMP));
							RectF rectF = new RectF(
									0.0F, 0.0F, bitmapOne.getWidth(),
									bitmapOne.getHeight());
							canvas.drawRoundRect(rectF, 100.0F, 100.0F, paint);
							appShortcut3View.setImageBitmap(output);
						} else {
							RequestBuilder request = (RequestBuilder) Glide.with(appContext)
									.load(fifthMatchValue)
									.centerCrop();
							((RequestBuilder) request.transform(
									new RoundedCornersTransformation(MainActivity.this.iconSizePx, 0)))
									.into(appShortcut3View);
						}
					}
					// Runs after all loads so the view stays hidden on Netcast no matter what was
					// assigned above.
					if (isNetcastTv(connectedDevice)) {
						amazonLogo.setVisibility(View.GONE);
					}
				} catch (WindowManager.BadTokenException ignored) {}
			}
		});
	}

	/**
	 * Sends the blue color key using the first device type that matches, in this order. A device
	 * that matches none of them gets the "feature unavailable" message.
	 */
	public void sendBlueKey() {
		if (isSamsungDevice(connectedDevice)) {
			// Samsung keeps three paths. An open socket sends through sendRemoteKey. With no
			// socket, a port other than -1 sends through sendCommand. With neither, it falls back
			// to sendRemoteKey.
			if (socket != null) {
				sendRemoteKey("KEY_CYAN");
			} else if (socketPort != -1) {
				sendCommand("KEY_CYAN");
			} else {
				sendRemoteKey("KEY_CYAN");
			}
		} else if (isPort6466Device(connectedDevice)) {
			sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_PROG_BLUE);
		} else if (isWebOsTv(connectedDevice)) {
			// Both results are ignored, so a failed key press on webOS or Netcast gives the user
			// no feedback.
			connectedDevice.getCapability(WebOSTVService.class).blue(new ResponseListener<Object>() {
				@Override
				public void onSuccess(Object response) {}

				@Override
				public void onError(ServiceCommandError error) {}
			});
		} else if (isNetcastTv(connectedDevice)) {
			connectedDevice.getCapability(NetcastTVService.class)
						   .blue(new ResponseListener<Object>() {
							   @Override
							   public void onSuccess(Object response) {}

							   @Override
							   public void onError(ServiceCommandError error) {}
						   });
		} else if (isAmazonDevice(connectedDevice)) {
			// Fire TV requests need a valid client token. Without one, nothing is sent and the
			// token-expired dialog is shown instead.
			if (clientTokenValid) {
				// Both flags are set before the request is issued, so they already hold when it
				// goes out.
				fireTvChannelPending = true;
				bodyEmpty = true;
				sendRequest("/v1/FireTV?action=prog_blue");
			} else {
				showTokenExpiredDialog();
			}
		} else if (isRokuDevice(connectedDevice)) {
			// Roku receives the key name with the "keypress" action.
			launchAppOnTv("Prog_Blue", "keypress");
		} else {
			showFeatureUnavailable();
		}
	}

    /**
     * Main remote screen. The static fields are shared state that the key handlers read. Each key
     * handler checks device families in a fixed order, and the first check that matches wins.
     */

    public final void updateViews() {
        // Everything here touches views, so the work is posted to the UI thread and the method can
        // be called from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // Only BadTokenException is swallowed, which silently ends the update when the
                // window is gone. Any other exception propagates out of the runnable, and views
                // after the failing step stay unchanged.
                try {
                    Bitmap fadingImage = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.kreuz_roku);
                    crossButton.setImageBitmap(fadingImage);
                    fadingImage = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ok_button_roku);
                    okButtonImage.setImageBitmap(fadingImage);
                    fadingImage = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.arrow_up_roku);
                    arrowUpIcon.setImageBitmap(fadingImage);
                    fadingImage = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.arrow_down_roku);
                    arrowDownIcon.setImageBitmap(fadingImage);
                    fadingImage = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.arrow_left_roku);
                    arrowLeftIcon.setImageBitmap(fadingImage);
                    fadingImage = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.arrow_right_roku);
                    arrowRightIcon.setImageBitmap(fadingImage);
                    fadingImage = BitmapFactory.decodeResource(appContext.getResources(), 2131165374);
                    backIcon3.setImageBitmap(fadingImage);
                    fadingImage = BitmapFactory.decodeResource(appContext.getResources(), 2131165579);
                    castIcon.setImageBitmap(fadingImage);
                    hintText.setText(R.string.power_button_title);

                    // Pro users get the colored versions of these keys and everyone else gets the
                    // grayed versions. Both lists must name the same views, or a key keeps its
                    // previous look after the pro state changes.
                    if (isPro) {
                        restoreColorView(muteIcon);
                        restoreColorView(castIcon);
                        restoreColorView(bottomPanelIcon);
                        restoreColorView(channelUpButton);
                        restoreColorView(channelDownButton);
                        restoreColorView(homeButton);
                        restoreColorView(backImage);
                        restoreColorView(channelDownIcon);
                        restoreColorView(muteButton);
                        restoreColorView(dpadRightIcon);
                        restoreColorView(dpadOkIcon);
                        restoreColorView(appShortcut1View);
                        restoreColorView(amazonLogo);
                        restoreColorView(appShortcut3View);
                    } else {
                        grayscaleView(muteIcon);
                        grayscaleView(castIcon);
                        grayscaleView(bottomPanelIcon);
                        grayscaleView(channelUpButton);
                        grayscaleView(channelDownButton);
                        grayscaleView(homeButton);
                        grayscaleView(backImage);
                        grayscaleView(channelDownIcon);
                        grayscaleView(muteButton);
                        grayscaleView(dpadRightIcon);
                        grayscaleView(dpadOkIcon);
                        grayscaleView(appShortcut1View);
                        grayscaleView(amazonLogo);
                        grayscaleView(appShortcut3View);
                    }
                    // Only these three views follow extraKeysVisible.
                    if (extraKeysVisible == false) {
                        channelUpButton.setVisibility(View.GONE);
                        channelDownButton.setVisibility(View.GONE);
                        bottomPanelIcon.setVisibility(View.GONE);
                    } else {
                        channelUpButton.setVisibility(View.VISIBLE);
                        channelDownButton.setVisibility(View.VISIBLE);
                        bottomPanelIcon.setVisibility(View.VISIBLE);
                    }
                    initMenuLists();

                    // A null id leaves this slot untouched, so it keeps whatever image it showed
                    // before.
                    if (appIdKey1 != null) {
                        // The ids "58621" and "274144" are drawn from bundled drawables, and any
                        // other id is fetched from the device. This mapping is repeated for all
                        // three shortcut slots, so a change has to be made in each block.
                        if (appIdKey1.equals("58621")) {
                            Bitmap largeIcon = BitmapFactory.decodeResource(appContext.getResources(),
                                    R.drawable.tv_cast);
                            Bitmap circleBitmap = Bitmap.createBitmap(largeIcon.getWidth(),
                                    largeIcon.getHeight(), largeIcon.getConfig());
                            BitmapShader shader = new BitmapShader(largeIcon, Shader.TileMode.CLAMP,
                                    Shader.TileMode.CLAMP);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setShader(shader);
                            Canvas c = new Canvas(circleBitmap);
                            // The corner radius is a fixed 100 px and is not scaled to the icon,
                            // so the shape depends on the bitmap size. A 200x200 icon becomes a
                            // full circle, a 300x200 icon becomes a pill, and a 600x600 icon
                            // becomes only a rounded square.
                            c.drawRoundRect(new RectF(0, 0, largeIcon.getWidth(), largeIcon.getHeight()), 100, 100, paint);
                            appShortcut1View.setImageBitmap(circleBitmap);
                        } else if (appIdKey1.equals("274144")) {
                            Bitmap largeIcon = BitmapFactory.decodeResource(appContext.getResources(),
                                    R.drawable.screen_mirroring_roku);
                            Bitmap circleBitmap = Bitmap.createBitmap(largeIcon.getWidth(),
                                    largeIcon.getHeight(), largeIcon.getConfig());
                            BitmapShader shader = new BitmapShader(largeIcon, Shader.TileMode.CLAMP,
                                    Shader.TileMode.CLAMP);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setShader(shader);
                            Canvas c = new Canvas(circleBitmap);
                            c.drawRoundRect(new RectF(0, 0, largeIcon.getWidth(), largeIcon.getHeight()), 100, 100, paint);
                            appShortcut1View.setImageBitmap(circleBitmap);
                        } else {
                            // The icon is requested from the device itself on port 8060, under
                            // /query/icon/ followed by the id. It loads only while deviceIp points
                            // at a reachable device.
                            RequestBuilder httpGlideUrl = (RequestBuilder) Glide.with(appContext).load("http://" + deviceIp + ":8060/query/icon/" + appIdKey1).centerCrop();
                            ((RequestBuilder) httpGlideUrl.transform(new RoundedCornersTransformation(iconSizePx, 0))).into(appShortcut1View);
                        }
                    }
                    if (amazonModelId != null) {
                        if (amazonModelId.equals("58621")) {
                            Bitmap largeIcon = BitmapFactory.decodeResource(appContext.getResources(),
                                    R.drawable.tv_cast);
                            Bitmap circleBitmap = Bitmap.createBitmap(largeIcon.getWidth(),
                                    largeIcon.getHeight(), largeIcon.getConfig());
                            BitmapShader shader = new BitmapShader(largeIcon, Shader.TileMode.CLAMP,
                                    Shader.TileMode.CLAMP);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setShader(shader);
                            Canvas c = new Canvas(circleBitmap);
                            c.drawRoundRect(new RectF(0, 0, largeIcon.getWidth(), largeIcon.getHeight()), 100, 100, paint);
                            amazonLogo.setImageBitmap(circleBitmap);
                        } else if (amazonModelId.equals("274144")) {
                            Bitmap largeIcon = BitmapFactory.decodeResource(appContext.getResources(),
                                    R.drawable.screen_mirroring_roku);
                            Bitmap circleBitmap = Bitmap.createBitmap(largeIcon.getWidth(),
                                    largeIcon.getHeight(), largeIcon.getConfig());
                            BitmapShader shader = new BitmapShader(largeIcon, Shader.TileMode.CLAMP,
                                    Shader.TileMode.CLAMP);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setShader(shader);
                            Canvas c = new Canvas(circleBitmap);
                            c.drawRoundRect(new RectF(0, 0, largeIcon.getWidth(), largeIcon.getHeight()), 100, 100, paint);
                            amazonLogo.setImageBitmap(circleBitmap);
                        } else {
                            RequestBuilder httpGlideUrl = (RequestBuilder) Glide.with(appContext).load("http://" + deviceIp + ":8060/query/icon/" + amazonModelId).centerCrop();
                            ((RequestBuilder) httpGlideUrl.transform(new RoundedCornersTransformation(iconSizePx, 0))).into(amazonLogo);
                        }
                    }
                    if (appIdKey3 != null) {
                        if (appIdKey3.equals("58621")) {
                            Bitmap largeIcon = BitmapFactory.decodeResource(appContext.getResources(),
                                    R.drawable.tv_cast);
                            Bitmap circleBitmap = Bitmap.createBitmap(largeIcon.getWidth(),
                                    largeIcon.getHeight(), largeIcon.getConfig());
                            BitmapShader shader = new BitmapShader(largeIcon, Shader.TileMode.CLAMP,
                                    Shader.TileMode.CLAMP);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setShader(shader);
                            Canvas c = new Canvas(circleBitmap);
                            c.drawRoundRect(new RectF(0, 0, largeIcon.getWidth(), largeIcon.getHeight()), 100, 100, paint);
                            appShortcut3View.setImageBitmap(circleBitmap);
                        } else if (appIdKey3.equals("274144")) {
                            Bitmap largeIcon = BitmapFactory.decodeResource(appContext.getResources(),
                                    R.drawable.screen_mirroring_roku);
                            Bitmap circleBitmap = Bitmap.createBitmap(largeIcon.getWidth(),
                                    largeIcon.getHeight(), largeIcon.getConfig());
                            BitmapShader shader = new BitmapShader(largeIcon, Shader.TileMode.CLAMP,
                                    Shader.TileMode.CLAMP);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setShader(shader);
                            Canvas c = new Canvas(circleBitmap);
                            c.drawRoundRect(new RectF(0, 0, largeIcon.getWidth(), largeIcon.getHeight()), 100, 100, paint);
                            appShortcut3View.setImageBitmap(circleBitmap);
                        } else {
                            RequestBuilder httpGlideUrl = (RequestBuilder) Glide.with(appContext).load("http://" + deviceIp + ":8060/query/icon/" + appIdKey3).centerCrop();
                            ((RequestBuilder) httpGlideUrl.transform(new RoundedCornersTransformation(iconSizePx, 0))).into(appShortcut3View);
                        }
                    }
                } catch (WindowManager.BadTokenException e) {
                }
            }
        });
    }

    // G R E E N
    public void sendGreenKey() {
        // The order of these checks matters. A device that passes more than one check is handled
        // by the earliest matching branch.
        if (isKeyCommandTv(connectedDevice)) {

            // For key-command TVs an open socket takes precedence. A known port (anything but -1)
            // is used only when there is no socket, and with neither the key still goes through
            // sendRemoteKey.
            if (socket != null) {
                sendRemoteKey("KEY_GREEN");
            } else if (socketPort != -1) {
                sendCommand("KEY_GREEN");
            } else {
                sendRemoteKey("KEY_GREEN");
            }
        } else if (isPort6466Device(connectedDevice)) {
            sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_PROG_GREEN);
        } else if (isWebOsTv(connectedDevice)) {
            ((WebOSTVService) connectedDevice.getCapability(WebOSTVService.class)).green(new ResponseListener<Object>() {
                public void onError(ServiceCommandError serviceCommandError) {
                }

                public void onSuccess(Object obj) {
                }
            });
        } else if (isNetcastTv(connectedDevice)) {
            ((NetcastTVService) connectedDevice.getCapability(NetcastTVService.class)).green(new ResponseListener<Object>() {
                public void onError(ServiceCommandError serviceCommandError) {
                }

                public void onSuccess(Object obj) {
                }
            });
        } else if (isAmazonDevice(connectedDevice)) {
            // Fire TV keys require a valid client token. Without one, only the expired-token
            // dialog appears and no request is sent.
            if (clientTokenValid) {
                // Both flags are set before sendRequest is called, so they are already in place
                // when the request is issued.
                fireTvChannelPending = true;
                bodyEmpty = true;
                sendRequest("/v1/FireTV?action=prog_green");
            } else {
                showTokenExpiredDialog();
            }
        } else if (isRokuDevice(connectedDevice)) {
            // Roku color keys go out as a keypress, with the key name as the first argument.
            launchAppOnTv("Prog_Green", "keypress");
        } else {
            // Reached when none of the device checks match.
            showFeatureUnavailable();
        }
    }

    //R E D
    public void sendRedKey() {
        // Same routing and branch order as sendGreenKey, with the red key names.
        if (isKeyCommandTv(connectedDevice)) {
            if (socket != null) {
                sendRemoteKey("KEY_RED");
            } else if (socketPort != -1) {
                sendCommand("KEY_RED");
            } else {
                sendRemoteKey("KEY_RED");
            }
        } else if (isPort6466Device(connectedDevice)) {
            sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_PROG_RED);
        } else if (isWebOsTv(connectedDevice)) {
            ((WebOSTVService) connectedDevice.getCapability(WebOSTVService.class)).red(new ResponseListener<Object>() {
                public void onError(ServiceCommandError serviceCommandError) {
                }

                public void onSuccess(Object obj) {
                }
            });
        } else if (isNetcastTv(connectedDevice)) {
            ((NetcastTVService) connectedDevice.getCapability(NetcastTVService.class)).red(new ResponseListener<Object>() {
                public void onError(ServiceCommandError serviceCommandError) {
                }

                public void onSuccess(Object obj) {
                }
            });
        } else if (isAmazonDevice(connectedDevice)) {
            if (clientTokenValid) {
                fireTvChannelPending = true;
                bodyEmpty = true;
                sendRequest("/v1/FireTV?action=prog_red");
            } else {
                showTokenExpiredDialog();
            }
        } else if (isRokuDevice(connectedDevice)) {
            launchAppOnTv("Prog_Red", "keypress");
        } else {
            showFeatureUnavailable();
        }
    }

    /**
     * Show message if device can not handle the action
     */
    public final void showFeatureUnavailable() {
        // Posted to the UI thread so that handlers running on any thread can call it. The dialog
        // is tied to the static instance, and if that window is gone the BadTokenException is
        // dropped and no message appears.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(instance);
                    alert.setTitle(getResources().getString(R.string.feature_not_available_title))
                            .setMessage(getResources().getString(R.string.feature_not_supported_msg))
                            .setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                // The only button just dismisses the dialog, and the dialog can
                                // also be cancelled.
                                public void onClick(DialogInterface dialog, int id) {
                                    // dismiss
                                }
                            });
                    alert.create().show();
                } catch (WindowManager.BadTokenException e) {
                }
            }
        });
    }

    // Y E L L O W
    public void sendYellowKey() {
        // Same routing and branch order as sendGreenKey, with the yellow key names.
        if (isKeyCommandTv(connectedDevice)) {
            if (socket != null) {
                sendRemoteKey("KEY_YELLOW");
            } else if (socketPort != -1) {
                sendCommand("KEY_YELLOW");
            } else {
                sendRemoteKey("KEY_YELLOW");
            }
        } else if (isPort6466Device(connectedDevice)) {
            sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_PROG_YELLOW);
        } else if (isWebOsTv(connectedDevice)) {
            ((WebOSTVService) connectedDevice.getCapability(WebOSTVService.class)).yellow(new ResponseListener<Object>() {
                public void onError(ServiceCommandError serviceCommandError) {
                }

                public void onSuccess(Object obj) {
                }
            });
        } else if (isNetcastTv(connectedDevice)) {
            ((NetcastTVService) connectedDevice.getCapability(NetcastTVService.class)).yellow(new ResponseListener<Object>() {
                public void onError(ServiceCommandError serviceCommandError) {
                }

                public void onSuccess(Object obj) {
                }
            });
        } else if (isAmazonDevice(connectedDevice)) {
            if (clientTokenValid) {
                fireTvChannelPending = true;
                bodyEmpty = true;
                sendRequest("/v1/FireTV?action=prog_yellow");
            } else {
                showTokenExpiredDialog();
            }
        } else if (isRokuDevice(connectedDevice)) {
            launchAppOnTv("Prog_Yellow", "keypress");
        } else {
            showFeatureUnavailable();
        }
    }

    /**
     * Send feedback mail, with the crash log attached if there is one
     */
    public void sendFeedbackMail(String pActionString) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        PackageInfo packageInfo = null;
        String receiver = "";
        try {
            // If the lookup fails, packageInfo stays null and the subject shows "?" in place of
            // the version.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        boolean attached = false;
        // The log is attached only if the file is non-empty and a URI was produced. Any failure,
        // including getUriForFile throwing because the file is outside the provider's paths,
        // leaves attached false, and the mail is still sent without the log.
        try {
            /* Attach crash report */
            File crashLog = new File(getFilesDir(), "de.zallarex.roku.tv.remote.control.log");
            // The authority must match the FileProvider this app declares, otherwise getUriForFile
            // throws and nothing is attached.
            Uri logUri = FileProvider.getUriForFile(getApplicationContext(), "de.zallarex.roku.tv.remote.control.provider", crashLog);
            if (crashLog.length() > 0 && logUri != null) {
                i.putExtra(Intent.EXTRA_STREAM, logUri);
                attached = true;
            }
        } catch (Exception e) {
        }
        // Both the model name and the model number are needed. If either is empty, the mail
        // carries a sample model line for the user to replace.
        if (!TextUtils.isEmpty(modelName) && !TextUtils.isEmpty(modelNumber)) {
            receiver = modelName + " (" + modelNumber + ")";
        } else {
            receiver = "[for example Roku Express 3930 or TCL TV 50S425]";
        }
        String subjectText = getResources().getString(R.string.feedback_mail_subject);
        // This depends on the hardware the app is running on, not on amazonBuild.
        if (SystemInfo.isAmazonFireTv() || SystemInfo.isAmazonKindle()) {
            subjectText = getResources().getString(R.string.feedback_mail_subject_amazon);
        }
        SystemInfo.context = appContext;
        SystemInfo systemInfo = SystemInfo.instance;
        systemInfo.refresh();
        // Example subject: with isPro true, amazonBuild false, versionName "2.1", versionCode 45
        // and action "Crash", the subject text is followed by " PRO x2.1.45 - Crash". A non-pro
        // Amazon build gives " 2.1.45 - Crash" after the subject text.
        i.putExtra(Intent.EXTRA_SUBJECT, subjectText + (MainActivity.isPro ? " PRO " : " ") + (amazonBuild ? "" : "x") + (packageInfo == null ? "?" : packageInfo.versionName + "." + packageInfo.versionCode) + " - " + pActionString);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.feedback_mail_address)});
        String deviceInfo = android.os.Build.MANUFACTURER + " / " + Build.MODEL;
        SystemInfo.context = appContext;
        String networkInfo = systemInfo.getNetworkInfo();
        SystemInfo.context = appContext;
        String displayInfo = systemInfo.getDisplayInfo();
        SystemInfo.context = appContext;
        SystemInfo.context = appContext;
        SystemInfo.context = appContext;
        String networkCaps = "Wi-Fi: " + (systemInfo.wifi ? "Yes" : "No")
                + ", LAN: " + (systemInfo.lan ? "Yes" : "No")
                + ", Mobile: " + (systemInfo.mobile ? "Yes" : "No");
        // The crash report sentence is added only when the log was actually attached.
        i.putExtra(Intent.EXTRA_TEXT, "" +
                getResources().getString(R.string.feedback_mail_android_device_text) + "\n" +
                deviceInfo + "\n" +
                networkInfo + "\n" +
                displayInfo + "\n" +
                networkCaps + "\n\n" +
                getResources().getString(R.string.feedback_mail_store_text) + "\n" +
                getResources().getString(R.string.feedback_mail_store_googleplay) + "\n\n" +
                getResources().getString(R.string.feedback_mail_receiver_model) + "\n" +
                receiver + "\n\n" +
                (attached ? "Attached is my last crash report:" : ""));
        // Sent through a chooser so the user picks which app sends the mail.
        startActivity(Intent.createChooser(i, getResources().getString(R.string.feedback_mail_chooser)));
    }

    /**
     * Color key: sends KEY_COLOR or toggles the color keys panel
     */
    public void sendColorKey() {
        // For key-command TVs KEY_COLOR is sent to the TV. The exception is when only a port is
        // known (no socket, port not -1): then the on-screen color panel is toggled instead, as
        // for every other supported family.
        if (isKeyCommandTv(connectedDevice)) {
            // Non-pro users get the upgrade prompt for every supported family. Unsupported devices
            // get the unavailable dialog whatever isPro is.
            if (isPro) {
                if (socket != null) {
                    sendRemoteKey("KEY_COLOR");
                } else if (socketPort != -1) {
                    // colorKeysLayout is static and must be set before this runs. A panel that is
                    // INVISIBLE counts as not visible and is shown.
                    if (colorKeysLayout.getVisibility() != View.VISIBLE) {
                        colorKeysLayout.setVisibility(View.VISIBLE);
                    } else {
                        colorKeysLayout.setVisibility(View.GONE);
                    }
                } else {
                    sendRemoteKey("KEY_COLOR");
                }
            } else {
                showUpgradePrompt();
            }
        } else if (isPort6466Device(connectedDevice) || isWebOsTv(connectedDevice) || isNetcastTv(connectedDevice) || isRokuDevice(connectedDevice) || isAmazonDevice(connectedDevice)) {
            if (isPro) {
                if (colorKeysLayout.getVisibility() != View.VISIBLE) {
                    colorKeysLayout.setVisibility(View.VISIBLE);
                } else {
                    colorKeysLayout.setVisibility(View.GONE);
                }
            } else {
                showUpgradePrompt();
            }
        } else {
            showFeatureUnavailable();
        }
    }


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

                    manager = ReviewManagerFactory.create(appContext1);
                    Task<ReviewInfo> request = manager.requestReviewFlow();

                    // We can get the ReviewInfo object
                    request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                        @Override
                        public void onComplete(Task<ReviewInfo> task) {
                            // Only a successful request launches the flow; on failure the rate dialog is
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
                                    crashlytics.log("QrScannerLandingPage: something went wrong with the review");
                                    crashlytics.recordException(e);
                                }
                            }
                        }
                    });
                    // Without Play's review flow (no Play Store) the app's own rate dialog is shown,
                    // once per resume, until the user chose "Rate" (ratingRemindLater false).
                    request.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if (isPendingAction) {
                                isPendingAction = false;
                                runOnUiThread(new FeedbackDialogRunnable(MainActivity.this));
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
        runOnUiThread(new ShowMessageRunnable(this, msg));
    }

    /** Shows msg in a snackbar; showMessage posts it to the UI thread. */
    public static class ShowMessageRunnable implements Runnable {
        public final MainActivity activity;
        public final String msg;

        public ShowMessageRunnable(MainActivity activity, String msg) {
            this.activity = activity;
            this.msg = msg;
        }

        @Override
        public void run() {
            try {
                Snackbar snackbar = Snackbar.make(activity.rootView, msg, Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(activity.getResources().getColor(R.color.colorAccentDark));
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                textView.setMaxLines(4);
                snackbar.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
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
        // handleDeepLink refused a key that is not six characters long and connected nothing: its
        // error snackbar stays on the screen.
        if (TextUtils.isEmpty(queryKey) || queryKey.length() != 6) {
            return;
        }
        String qrScanSuccessSnackMsg3 = getResources().getString(R.string.snackbar_qr_success);
        String qrScanSuccessSnackMsg2 = qrScanSuccessSnackMsg3;

        // The pro text is used for pro users, and also when the scanner app is installed and
        // enabled; a disabled install counts as not installed.
        if (isPro) {
            qrScanSuccessSnackMsg2 = getResources().getString(R.string.snackbar_qr_success_pro);
        } else {
            boolean installed = false;
            try {
                ApplicationInfo info = AppUtils.context.getPackageManager().getApplicationInfo("de.zallarex.document.qrcode.scanner", 0);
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
                ApplicationInfo info = AppUtils.context.getPackageManager().getApplicationInfo("de.zallarex.document.qrcode.scanner", 0);
                installed = info.enabled;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }

            // The store button is offered only to non-pro users without the scanner app.
            if (!installed) {
                snackbar.setAction(getResources().getString(R.string.snackbar_qr_success_btn), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.context = appContext;
                        Uri storeAdUri = null;
                        Uri storeAdBackupUri = null;
                        String referrer = "";

                        // The store target depends on the build: the isAmazonBuild scheme, else
                        // the Play Store with a referrer tag when it is available, else the
                        // fallback page.
                        if (AppUtils.isAmazonBuild()) {
                            storeAdUri = Uri.parse("amzn://apps/android?p=" + "de.zallarex.document.qrcode.scanner");
                            storeAdBackupUri = storeAdUri;
                        } else if (AppUtils.isPlayStoreAvailable(appContext)) {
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
                                    AlertDialog.Builder builder = new AlertDialog.Builder(instance);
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

    public final void connectSelected() {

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
                channelGrid.setAdapter(appAdapter);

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
                    samsungSocket.close(1000, "Goodbye");
                    isSocketReady = false;
                }

                if (commandSender != null) {
                    commandSender.close(1000, "Goodbye");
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
                            grayscaleView(homeButton);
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
                                Request.Builder requestBuilder = new Request.Builder();
                                requestBuilder.url(url);
                                Request request = requestBuilder.build();
                                SamsungWebSocketListener listener = new SamsungWebSocketListener();
                                samsungSocket = httpClient.newWebSocket(request, listener);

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
                                lastAddress = "";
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
                                            if (wam.length > 2) {
                                                String pinCode = wam[1];
                                                BaseEncoding hf = BaseEncoding.base16();
                                                sessionKey = hf.decode(pinCode.toUpperCase());
                                                String numberAsStr = wam[2];
                                                socketPort = Integer.parseInt(numberAsStr);
                                            } else {
                                                sessionKey = null;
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
                                if (sessionKey == null || socketPort == -1) {
                                    if (cloudPinMode) {
                                        lastCommand = "http://" + deviceIp + ":8080/ws/apps/CloudPINPage";
                                        authBody = "pin4";
                                        fireTvChannelPending = true;
                                    } else {
                                        lastCommand = "http://" + deviceIp + ":8080/ws/pairing?step=0&app_id=12345&device_id=" + connectedDevice.getId();
                                        fireTvChannelPending = false;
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
                    // Its keys go through sendKeyCode, which needs the remoteTv the connector makes.
                    new Thread(new AndroidTvConnector(this)).start();

                } else if (isVizioDevice(connectedDevice)) {
                    isMirroring = true;
                    runOnUiThread(new ShowVizioTask(this));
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
                                grayscaleView(dpadRightIcon);
                                grayscaleView(dpadOkIcon);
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
                                    restoreColorView(dpadRightIcon);
                                    restoreColorView(dpadOkIcon);
                                } else {
                                    grayscaleView(muteButton);
                                    grayscaleView(dpadRightIcon);
                                    grayscaleView(dpadOkIcon);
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
            if (forceAll && AppUtils.isPlayStoreAvailable(appContext)) {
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
                // Restore via Google IAP: the owned purchases are queried (BillingCallbacks mode 2)
                billingManager.restorePurchases();
            } else {
                // Direct buy via Google IAP
                BillingManager manager = billingManager;
                // Direct purchase needs finished setup, a billing client and loaded SKU details.
                // Each missing piece logs an error and restarts its step instead of buying, so the
                // user has to tap again once that step completes.
                if (manager.isSetupFinished()) {
                    if (manager.billingClient != null) {
                        if (manager.hasSkuDetails()) {
                            // Only the first SKU in the list is bought.
                            SkuDetails details = (SkuDetails) manager.getSkuDetails().get(0);
                            ArrayList<SkuDetails> skuList = new ArrayList<>();
                            skuList.add(details);
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
                            manager.billingClient.launchBillingFlow(manager.activity, flowParams);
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
            runOnUiThread(new ShowVizioTask(this));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adBannerWrapper.setVisibility(View.GONE);
                adBannerChannelListText.setVisibility(View.GONE);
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

        Request.Builder samsungRequest = new Request.Builder();
        samsungRequest.url("wss://" + deviceIp + ":8002/api/v2/channels/samsung.remote.control?name=" + base64Encode(appHost) + "&token=" + token);

        Request wsRequest = samsungRequest.build();
        SamsungWebSocketListener wsListener = new SamsungWebSocketListener();

        samsungSocket = this.httpClient.newWebSocket(wsRequest, wsListener);

        // The flag is set as soon as the socket object exists, before any open callback from the
        // listener.
        isSocketReady = true;

        showReviewPrompt();
        // The installed-app list is requested right after connecting, and the reply is handled by
        // SamsungWebSocketListener.
        samsungSocket.send("{\"method\":\"ms.channel.emit\",\"params\":{\"event\": \"ed.installedApp.get\", \"to\":\"host\"}}");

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
            samsungSocket.close(1000, "Goodbye");
            isSocketReady = false;
        }

        // check if we are connected
        if (commandSender != null) {
            // Both sockets may be open at once, and closing either one clears isSocketReady.
            commandSender.close(1000, "Goodbye");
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
                DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_netflix, appIcons);

                appIds.add("youtube_leanback_v4");
                appNames.add("YouTube");
                DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_youtube, appIcons);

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
            // Without a device, the disconnected task runs on the UI thread and the lists keep only the
            // three fixed entries.
            runOnUiThread(new ShowDisconnectedTask(this));

        }


    }

    /**
     * Builds the fixed menu as five parallel lists that must stay index-aligned, three entries
     * each, with index 0 as the "back" entry. appContext must be set first, or getResources()
     * throws a NullPointerException.
     */
    public final void initMenuLists() {
        appIcons = new ArrayList<>();
        appIcons.add(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.back_arrow_dark));
        // Alignment with the other lists relies on this helper appending exactly one bitmap, for
        // the "TV Cast" slot.
        DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.tv_cast, appIcons);
        appIcons.add(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.screen_mirroring_roku));

        appIds = new ArrayList<>();
        appIds.add("back");
        appIds.add("58621");
        appIds.add("274144");

        appNames = new ArrayList<>();
        appNames.add("back");
        appNames.add("TV Cast");
        appNames.add("Screen Mirroring");

        appFlags = new ArrayList<>();
        appFlags.add(Boolean.TRUE);
        appFlags.add(Boolean.TRUE);
        appFlags.add(Boolean.TRUE);

        appImages = new ArrayList<>();
        appImages.add("");
        appImages.add("");
        appImages.add("");
    }

    /**
     * Decides whether the discovered device is offered for connection. Branches are tested in
     * order and the first match wins. A null device returns false, and a Samsung device may block
     * the caller for up to about 5 seconds.
     */
    public final boolean isDeviceSupported(final ConnectableDevice device) {

        // Reset on every check, whatever the outcome.
        isMirroring = false;

        if (device != null) {
            DeviceService netcastService = device.getServiceByName("DIAL");

            if (netcastService != null) {
                ServiceDescription description = netcastService.getServiceDescription();
                int port = description.getPort();
                String type = description.getManufacturer();
            } else if (device.toString().contains("port")) {
                try {
                    String devicePort = device.toString().substring((device.toString().indexOf("port")));
                    if (devicePort != null) {
                        String port = devicePort.substring(6, devicePort.indexOf(","));
                    }
                } catch (IndexOutOfBoundsException e) {
                    crashlytics.log("IndexOutofBounds isDeviceSupported devicePort");
                    crashlytics.recordException(e);
                }
            }
        }

        if (device != null) {
            // Checked first, so a device exposing a "Roku" service is accepted even if it would
            // also match a later branch.
            if (device.getServiceByName("Roku") != null) {

                return true;

            } else if (isAmazonDevice(device)) {

                return true;

            } else if (isWebOsTv(device)) {
                // webOS TVs are accepted only on Android 7.0 (API 24) or newer.
                return sdkVersion >= Build.VERSION_CODES.N;

            } else if (isNetcastTv(device)) {
                return true;

            } else if (isSamsungDevice(device)) {
                // Stays empty when the model name is null, so the token loop is skipped and the
                // year stays at the 2022 default.
                String[] modelNumber = new String[0];
                // Static and overwritten on every Samsung check, so the last checked device's year
                // is what other code sees.
                modelYear = 2022;
                // Like the year, the Tizen answer is the last checked device's: false until it answers.
                canRequestApps = false;
                if (device.getModelName() != null) {
                    modelNumber = device.getModelName().split(" ");
                }
                String model = "";

                // Keeps the last space-separated token that contains both a digit and an uppercase
                // letter, skipping any token containing "allshare".
                for (int i = 0; i < modelNumber.length; i++) {
                    if (modelNumber[i].matches(".*[0-9].*") && modelNumber[i].matches(".*[A-Z].*") && !modelNumber[i].toLowerCase().contains("allshare")) {
                        model = modelNumber[i];
                    }
                }

                // The model year is encoded as a letter at a position that depends on the model code's length
                if (model.equals("")) {
                    modelYear = 2022;
                } else {
                    // A "BD-" prefix is dropped before the length tests, so "BD-" plus eleven
                    // characters is read with the 11-character rule.
                    if (model.toLowerCase().startsWith("bd-")) {
                        model = model.substring(3);
                    }

                    // Example: "UE40H6400AK" has 11 characters, and charAt(4) is 'H', giving 2014.
                    if (model.length() == 11) {
                        switch (Character.toString(model.charAt(4))) {
                            case "K":
                                modelYear = 2016;
                                break;
                            case "J":
                                modelYear = 2015;
                                break;
                            case "H":
                                modelYear = 2014;
                                break;
                            case "F":
                                modelYear = 2013;
                                break;
                            case "E":
                                modelYear = 2012;
                                break;
                            case "D":
                                modelYear = 2011;
                                break;
                            case "C":
                                modelYear = 2010;
                                break;
                            case "B":
                                modelYear = 2009;
                                break;
                            case "A":
                                modelYear = 2008;
                                break;
                            default:
                                modelYear = 2022;
                                break;
                        }
                    } else if (model.length() == 13) {
                        // A 13-character code not starting with Q or G leaves the year at 2022.
                        // Example: "QE55Q6NAATXXU" has 'N' at index 6, giving 2018.
                        if (Character.toString(model.charAt(0)).equals("Q") || Character.toString(model.charAt(0)).equals("G")) {
                            switch (Character.toString(model.charAt(6))) {
                                case "N":
                                    modelYear = 2018;
                                    break;
                                case "M":
                                    modelYear = 2017;
                                    break;
                                case "R":
                                    modelYear = 2019;
                                    break;
                                case "T":
                                    modelYear = 2020;
                                    break;
                                case "A":
                                    modelYear = 2021;
                                    break;
                                case "B":
                                    modelYear = 2022;
                                    break;
                                case "C":
                                    modelYear = 2023;
                                    break;
                                default:
                                    modelYear = 2022;
                                    break;
                            }
                        }
                    } else if (model.length() == 14) {
                        // Tested before the Q rule, so a 14-character code with U in its first two
                        // characters always uses index 4, even if it also contains Q there.
                        if (Character.toString(model.charAt(0)).equals("U") || Character.toString(model.charAt(1)).equals("U")) {
                            switch (Character.toString(model.charAt(4))) {
                                case "N":
                                    modelYear = 2018;
                                    break;
                                case "M":
                                    modelYear = 2017;
                                    break;
                                case "R":
                                    modelYear = 2019;
                                    break;
                                case "T":
                                    modelYear = 2020;
                                    break;
                                case "A":
                                    modelYear = 2021;
                                    break;
                                case "B":
                                    modelYear = 2022;
                                    break;
                                case "C":
                                    modelYear = 2023;
                                    break;
                                default:
                                    modelYear = 2022;
                                    break;
                            }
                        } else if (Character.toString(model.charAt(0)).equals("Q") || Character.toString(model.charAt(1)).equals("Q")) {
                            // A 14-character code with neither U nor Q in its first two characters
                            // leaves the year at 2022.
                            switch (Character.toString(model.charAt(7))) {
                                case "N":
                                    modelYear = 2018;
                                    break;
                                case "M":
                                    modelYear = 2017;
                                    break;
                                case "R":
                                    modelYear = 2019;
                                    break;
                                case "T":
                                    modelYear = 2020;
                                    break;
                                case "A":
                                    modelYear = 2021;
                                    break;
                                case "B":
                                    modelYear = 2022;
                                    break;
                                case "C":
                                    modelYear = 2023;
                                    break;
                                default:
                                    modelYear = 2022;
                                    break;
                            }
                        }
                    } else if (model.length() > 5) {
                        // Covers lengths 6 to 10 and 12, using index 4 and the older A to K letter
                        // table.
                        switch (Character.toString(model.charAt(4))) {
                            case "K":
                                modelYear = 2016;
                                break;
                            case "J":
                                modelYear = 2015;
                                break;
                            case "H":
                                modelYear = 2014;
                                break;
                            case "F":
                                modelYear = 2013;
                                break;
                            case "E":
                                modelYear = 2012;
                                break;
                            case "D":
                                modelYear = 2011;
                                break;
                            case "C":
                                modelYear = 2010;
                                break;
                            case "B":
                                modelYear = 2009;
                                break;
                            case "A":
                                modelYear = 2008;
                                break;
                            default:
                                modelYear = 2022;
                                break;
                        }
                    } else if (model.length() == 5) {
                        // Example: "H6400" gives 2014. Codes shorter than five characters match no
                        // branch and stay at 2022.
                        switch (Character.toString(model.charAt(0))) {
                            case "K":
                                modelYear = 2016;
                                break;
                            case "J":
                                modelYear = 2015;
                                break;
                            case "H":
                                modelYear = 2014;
                                break;
                            case "F":
                                modelYear = 2013;
                                break;
                            case "E":
                                modelYear = 2012;
                                break;
                            case "D":
                                modelYear = 2011;
                                break;
                            case "M":
                                modelYear = 2017;
                                break;
                            case "N":
                                modelYear = 2018;
                                break;
                            case "R":
                                modelYear = 2019;
                                break;
                            case "T":
                                modelYear = 2020;
                                break;
                            case "A":
                                modelYear = 2021;
                                break;
                            case "B":
                                modelYear = 2022;
                                break;
                            case "C":
                                modelYear = 2023;
                                break;
                            default:
                                modelYear = 2022;
                                break;
                        }
                    }

                    // Only 2014 and 2015 models are accepted without asking the TV. Every other
                    // year, including the 2022 default, goes on to the network check.
                    if (modelYear == 2014 || modelYear == 2015) {

                        return true;
                    }
                }

                // Ask the TV's REST API whether it runs Tizen, waiting up to 5 seconds for the answer
                isAuthenticated = true;

                Date date = new Date();
                // Start time for the 5000 ms timeout in the wait loop below.
                lastSeenMillis = date.getTime();

                final StringBuilder url = ServiceDescriptionMatcher.newStringBuilder("http://").append(device.getIpAddress()).append(":8001/api/v2/");
                Request.Builder builder = new Request.Builder();
                builder.url(url.toString());
                Request request = builder.build();
                // From here on, isAuthenticated serves as a "request pending" flag: it was set
                // true just above and is cleared by either callback.
                Call call = httpClient.newCall(request);
                Callback response = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Clearing both flags ends the wait loop.
                        canRequestApps = false;
                        isAuthenticated = false;
                        call.cancel();

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String apps;
                        // The body text decides the result. Only text containing "tizen" in any
                        // case sets canRequestApps.
                        apps = response.body().string().toString();

                        // An empty body counts the same as a non-Tizen one.
                        if (!TextUtils.isEmpty(apps)) {
                            if (apps.toLowerCase().contains("tizen")) {
                                canRequestApps = true;
                            } else canRequestApps = false;

                        } else canRequestApps = false;

                        // Cleared last, after canRequestApps is written, so the wait loop reads
                        // the final value once it sees this flag change.
                        isAuthenticated = false;
                    }
                };

                call.enqueue(response);
                // Spins on the calling thread without sleeping, re-reading the flags that the
                // callbacks write. If 5000 ms pass while the request is still pending, it clears
                // the flag and returns false.
                while (true) {
                    if (isAuthenticated)
                        if (canRequestApps) {
                            return true;
                        } else {
                            date = new Date();
                            if (date.getTime() > lastSeenMillis + 5000) {
                                isAuthenticated = false;
                                return false;
                            }
                        }
                    else return true;
                }

            } else if (isPort6466Device(device)) {
                return true;

            } else {

                // Reached only when none of the earlier device checks matched. Apart from Vizio,
                // every path below returns false.
                if (isVizioDevice(device))
                    return true;
                else {
                    // Falls back to the DLNA service when no DIAL service is exposed. With neither
                    // service, the device is rejected.
                    DeviceService service = device.getServiceByName("DIAL");
                    if (service == null) {
                        service = device.getServiceByName("DLNA");
                    }
                    if (service != null) {
                        ServiceDescription description = service.getServiceDescription();

                        if (description != null) {
                            if (ServiceDescriptionMatcher.descriptionContains(description, "xbox") || (description.getManufacturer() != null && ServiceDescriptionMatcher.manufacturerContains(description, "xbox")) ||
                                    (device.getModelName() != null && DeviceNameMatcher.modelNameContains(device, "xbox")) ||
                                    (device.getModelNumber() != null && device.getModelNumber().toLowerCase().contains("xbox"))) {

                                return false;
                            } else return false;
                        } else return false;
                    } else return false;
                }
            }
        } else return false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        busy = true;
        String errorMsg = "";
        int billingResponseCode = billingResult.getResponseCode();

        // response code 0: OK
        if (billingResponseCode == 0 && list != null) {
            Purchase purchase = list.get(0);
            if (purchase == null) return;

            purchase.getSkus();
            String sku = (String) purchase.getSkus().get(0);
            if (sku == null || !sku.equals(appContext.getString(R.string.upgrade_sku))) return;

            // purchase state 1: purchased
            if (purchase.getPurchaseState() == 1) {

                // Acknowledge the purchase if it is not acknowledged yet
                if (!(purchase.isAcknowledged())) {
                    BillingManager manager = billingManager;
                    String purchaseToken = purchase.getPurchaseToken();
                    Objects.requireNonNull(manager);

                    manager.billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(), acknowledgeResult -> { });
                }

                applyPremiumUnlock();
                showPurchased();

                // SNACKBAR: Purchase completed, thanks!
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try  {
                            Snackbar snackbar = null;
                            snackbar = Snackbar.make(rootView, getResources().getString(R.string.upgrade_snackbar_purchased), 0);
                            snackbar.setActionTextColor(Color.WHITE);
                            snackbar.setDuration(5000);
                            snackbar.addCallback(new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar snackbar, int event) { }
                                @Override
                                public void onShown(Snackbar snackbar) { }
                            });
                            snackbar.setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    homeButton.callOnClick();
                                }
                            });
                            View view = snackbar.getView();
                            view.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                            TextView textView = (TextView)view.findViewById(R.id.snackbar_text );
                            textView.setTextColor(Color.WHITE);
                            textView.setMaxLines(3);
                            snackbar.show();
                        } catch (WindowManager.BadTokenException exception){}
                    }
                });

            } else {
                if (purchase.getPurchaseState() == 2) {
                    // ALERT DIALOG: Purchase payment is pending
                    errorMsg = getResources().getString(R.string.upgrade_purchase_state_pending);
                    runOnUiThread(new PurchasePendingDialog(this));
                } else if (purchase.getPurchaseState() == 0) {
                    // SNACKBAR: Purchase state is unspecified
                    errorMsg = getResources().getString(R.string.upgrade_purchase_state_unspecified);
                    showMessage(errorMsg);
                }
                if (this.analytics != null) {
                    Bundle errorBundle  = new Bundle();
                    errorBundle.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
                    AppUtils.context = appContext;
                    errorBundle.putString("android_os", "Android SDK: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")");
                    errorBundle.putString("error_type", "onPurchasesUpdated: " + errorMsg);
                    this.analytics.logEvent("purchase_error", errorBundle);
                }
            }
        } else if (billingResponseCode == 7) {
            // Item already owned: restore purchase
            applyPremiumUnlock();
            showPurchased();

            // SNACKBAR: Purchase restored
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try  {
                        Snackbar snackbar = null;
                        snackbar = Snackbar.make(rootView, getResources().getString(R.string.upgrade_snackbar_restored), 0);
                        snackbar.setActionTextColor(Color.WHITE);
                        snackbar.setDuration(5000);
                        snackbar.addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) { }
                            @Override
                            public void onShown(Snackbar snackbar) { }
                        });
                        snackbar.setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                homeButton.callOnClick();
                            }
                        });
                        View view = snackbar.getView();
                        view.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                        TextView textView = (TextView)view.findViewById(R.id.snackbar_text );
                        textView.setTextColor(Color.WHITE);
                        textView.setMaxLines(3);
                        snackbar.show();
                    } catch (WindowManager.BadTokenException exception){}
                }
            });
        } else if (billingResponseCode == 1) {
            // SNACKBAR: Purchase canceled by the user
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try  {
                        Snackbar snackbar = null;
                        snackbar = Snackbar.make(rootView, getResources().getString(R.string.upgrade_snackbar_purchase_canceled), 0);
                        snackbar.setActionTextColor(Color.WHITE);
                        snackbar.setDuration(5000);
                        snackbar.addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) { }
                            @Override
                            public void onShown(Snackbar snackbar) { }
                        });
                        snackbar.setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) { }
                        });
                        View view = snackbar.getView();
                        view.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                        TextView textView = (TextView)view.findViewById(R.id.snackbar_text );
                        textView.setTextColor(Color.WHITE);
                        textView.setMaxLines(3);
                        snackbar.show();
                    } catch (WindowManager.BadTokenException exception){}
                }
            });
        } else {
            // SNACKBAR: Purchase error
            errorMsg = "onPurchasesUpdated: Code " + billingResponseCode + (!TextUtils.isEmpty(billingResult.getDebugMessage()) ? (" (" + billingResult.getDebugMessage() + ")") : "");
            if (this.analytics != null) {
                Bundle errorBundle  = new Bundle();
                errorBundle.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
                AppUtils.context = appContext;
                errorBundle.putString("android_os", "Android SDK: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")");
                errorBundle.putString("error_type",
                        (errorMsg != null ? errorMsg.substring(0, Math.min(errorMsg.length(), 99)) : "errorMsg is null")
                );
                this.analytics.logEvent("purchase_error", errorBundle);
            }
            showMessage("Purchase - Billing Code " + billingResponseCode);
        }
    }

    public void sendKeyForDevice() {
        if (isRokuDevice(connectedDevice) || (isAmazonDevice(connectedDevice) && clientTokenValid)) {
            keyPressCount++;

            if (isPro) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPro) {
                            showInterstitialAd();
                        }
                        // *** Soft Keyboard input ***
                        // Show input frame and open keyboard for Roku and Fire TV
                        try  {
                            remoteInputLayout.setVisibility(View.VISIBLE);
                            textInput.setVisibility(View.VISIBLE);
                            Editable txt = textInput.getText();
                            txt.clear();
                            textInput.setHint(getResources().getString(R.string.keyboard_hint));
                            textInput.requestFocus();
                        } catch (WindowManager.BadTokenException exception){}
                    }
                });
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
            } else {
                showUpgradePrompt();
            }
        } else if (isAmazonDevice(connectedDevice) && !clientTokenValid) {
            showFeatureUnavailable();
        } else if (isSamsungDevice(connectedDevice)) {
            keyPressCount++;
            if (isPro) {
                if (socket != null){
                    // *** Samsung KEY MENU ***
                    sendRemoteKey("KEY_MENU");
                } else if (socketPort != -1) {
                    sendCommand("KEY_MENU");
                } else {
                    sendRemoteKey("KEY_MENU");
                }
            } else {
                showUpgradePrompt();
            }
        } else if (isWebOsTv(connectedDevice)) {
            keyPressCount++;
            if (isPro) {
                // *** LG webOS KEY SETTINGS ***
                connectedDevice.getCapability(WebOSTVService.class).settings(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            } else {
                showUpgradePrompt();
            }
        } else if (isNetcastTv(connectedDevice)) {
            keyPressCount++;
            if (isPro) {
                // *** LG Netcast KEY SETTINGS ***
                connectedDevice.getCapability(NetcastTVService.class).settings(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            } else {
                showUpgradePrompt();
            }
        } else if (isAndroidTv(connectedDevice)) {
            showFeatureUnavailable();
        } else if (isVizioDevice(connectedDevice)) {
            keyPressCount++;
            if (isPro) {
                // *** Vizio KEY SETTINGS ***
                connectedDevice.getCapability(VizioService.class).settings(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            } else {
                showUpgradePrompt();
            }
        } else {
            // *** Not supported ***
            showFeatureUnavailable();
        }

        // Review interaction handling
        if (keyPressCount >= 10) { // the num of keyCodes the user needs to send before asked for a rating
            String currentValue = prefs.getString("lockedTvType", "");
            if (currentValue.equals("")) {
                saveLockedTvType();
            }
            showReviewPrompt();
        }
    }

    public void loadBannerAd() {
        if (!adBannerShown)
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            }, 1000);
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adBannerWrapper.removeView(adView);
                adView = new AdView(appContext);
                adView.setAdUnitId(adUnitId);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adBannerWrapperInner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        adBannerWrapperInner.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadBannerAd();
                            }
                        }, 30000);
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that covers the screen.
                    }

                    @Override
                    public void onAdClicked() {
                        // Code to be executed when the user clicks on an ad.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code executed when the user is about to return to the app // after tapping on an ad.
                    }

                    @Override
                    public void onAdImpression() {
                        // Code to be executed when an impression is recorded for an ad.
                    }
                });

                // *** Adaptive banner size from the container width ***
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                float density  = outMetrics.density;
                float adWidthPixels = adBannerWrapper.getWidth();
                if (adWidthPixels == 0) {
                    adWidthPixels = outMetrics.widthPixels;
                }

                int adWidth = (int) (adWidthPixels / density);

                AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(MainActivity.this, adWidth);
                int adHeight = adSize.getHeightInPixels(appContext);

                ViewGroup.LayoutParams wrapperLayoutParams = adBannerWrapper.getLayoutParams();
                wrapperLayoutParams.height = adHeight;

                adView.setAdSize(adSize);
                adRequest = adRequestBuilder.build();
                adView.loadAd(adRequest);

                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rl.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                adView.setLayoutParams(rl);
                adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                // *** Add the AdView in the banner container. ***
                adBannerWrapper.addView(adView);
            }
        });
    }

    public void showInterstitialAd() {
        if (adRequest != null)
        {
            runOnUiThread(new InterstitialAdTask(this));
        }
        else
        {
            interstitialAd = null;
            crashlytics.log("MAINACTIVITY: loadAd(): admobAdRequest is null");

            SplashActivity.skipInterstitial = true;
            showShopWhenReady();
        }
    }


    // Save the locked TV Type
    public final void saveLockedTvType() {
        if (connectedDevice != null) {
            if (isNetcastTv(connectedDevice) || isWebOsTv(connectedDevice)) {
                lockedTvType = "LG TV";
            } else if (isAmazonDevice(connectedDevice)) {
                lockedTvType = "Fire TV";
            } else if (isSamsungDevice(connectedDevice)) {
                lockedTvType = "Samsung TV";
            } else if (isRokuDevice(connectedDevice)) {
                lockedTvType = "Roku";
            } else if (isAndroidTv(connectedDevice)) {
                lockedTvType = "Android TV";
            } else if (isPort6466Device(connectedDevice)) {
                lockedTvType = "Chromecast";
            } else if (isVizioDevice(connectedDevice)) {
                lockedTvType = "Vizio TV";
            }
        }

        prefsEditor.putString("lockedTvType", lockedTvType);
        prefsEditor.commit();
    }

    /**
     * Rebuilds appIds, appNames and appIcons as new lists on every call, so anything still holding
     * the old lists keeps the old contents. Entries at the same index describe one tile. The first
     * entries are the fixed topends, followed by a static app list only for Samsung devices newer
     * than 2019 or port 6466 devices. appContext must be set before this runs because every icon
     * is loaded through it.
     */
    public final void populateChannelLists() {
        appIds = new ArrayList<>();
        appNames = new ArrayList<>();
        appIcons = new ArrayList<>();

        //custom topends
        appIds.add("back");
        // Only "back" gets an id here; each branch below adds the ids for TV Cast and Screen
        // Mirroring itself.
        appNames.add("back");

        appNames.add("TV Cast");
        appNames.add("Screen Mirroring");

        //custom topend icons
        DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.back_arrow_dark, appIcons);

        DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.tv_cast, appIcons);
        DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.screen_mirroring_app, appIcons);

        if(MainActivity.isSamsungDevice(connectedDevice)) {

            // the static app list is only offered for models newer than 2019
            if(modelYear > 2019) {

                // These two ids fill the TV Cast and Screen Mirroring slots, so that YouTube's id
                // lands at index 3 next to its name.
                appIds.add("3201503001543");
                appIds.add("3201503001543");
                appNames.add("YouTube");
                appIds.add("111299001912");
                DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_youtube, appIcons);

                appNames.add("YouTube Kids");
                appIds.add("3201611010983");
                DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_youtube_kids, appIcons);

                appNames.add("Netflix");
                appIds.add("3201907018807");
                DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_netflix, appIcons);

                appNames.add("Disney+");
                appIds.add("3201901017640");
                DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_disney, appIcons);

                appNames.add("Browser");
                appIds.add("3202010022079");
                DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_browser, appIcons);

                appNames.add("Gallery");
                appIds.add("3201710015037");
                DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_gallery, appIcons);

                appNames.add("Apple TV");
                appIds.add("3201807016597");
                DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_apple_tv, appIcons);

                appNames.add("Plex");
                appIds.add("3201512006963");
                DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_plex, appIcons);

                appNames.add("Amazon Video");
                appIds.add("3201910019365");
                DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_amazon_video, appIcons);

                appNames.add("Amazon Music");
                appIds.add("3201710014874");
                DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_amazon_music, appIcons);

                appNames.add("Kidoodle TV");
                appIds.add("3201910019457");
                DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_kidoodle_tv, appIcons);

                appNames.add("Apple Music");
                appIds.add("3201908019041");
                DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_apple_music, appIcons);

                appNames.add("Spotify");
                appIds.add("3201606009684");
                DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_spotify, appIcons);

                appNames.add("TikTok");
                appIds.add("3202008021577");
                DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_tiktok, appIcons);
            }
        } else
        if(MainActivity.isPort6466Device(connectedDevice)) {
            //custom topends
            appIds.add("de.zallarex.castbrowsernexusplayer");
            // These two ids pair with the TV Cast and Screen Mirroring names at indexes 1 and 2,
            // keeping the later ids aligned with their names.
            appIds.add("de.zallarex.screen.mirroring.app");

            appNames.add("YouTube");
            appIds.add("com.google.android.youtube.tv");
            DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_youtube, appIcons);

            appNames.add("YouTube Music");
            appIds.add("com.google.android.youtube.tvmusic");
            DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_youtube_music, appIcons);

            appNames.add("YouTube Kids");
            appIds.add("com.google.android.youtube.tvkids");
            DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_youtube_kids, appIcons);

            appNames.add("Netflix");
            appIds.add("com.netflix.ninja");
            DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_netflix, appIcons);

            appNames.add("Disney+");
            appIds.add("com.disney.disneyplus");
            DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_disney, appIcons);

            appNames.add("Spotify");
            appIds.add("com.spotify.tv.android");
            DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_spotify, appIcons);

            appNames.add("Amazon Video");
            appIds.add("com.amazon.amazonvideo.livingroom");
            DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_amazon_video, appIcons);

            appNames.add("Amazon Music");
            appIds.add("com.amazon.music.tv");
            DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_amazon_music, appIcons);

            appNames.add("Apple TV");
            appIds.add("com.apple.atve.androidtv.appletv");
            DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_apple_tv, appIcons);

            appNames.add("Google Live Channels");
            appIds.add("com.google.android.tv");
            DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_google_live_channels, appIcons);

            appNames.add("Google Play Movies");
            appIds.add("com.google.android.videos");
            DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_google_play_movies, appIcons);

            appNames.add("TuneIn Radio");
            appIds.add("tunein.player");
            DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_tunein_radio, appIcons);

            appNames.add("Soundcloud");
            appIds.add("com.soundcloud.android");
            DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_soundcloud, appIcons);

            appNames.add("TikTok");
            appIds.add("com.tiktok.tv");
            DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_tiktok, appIcons);

            appNames.add("Ted");
            appIds.add("com.ted.android.tv");
            DeviceNameMatcher.loadBitmapInto(appContext, R.drawable.channel_static_ted, appIcons);
        }



    }

    // launches the matching screen mirroring app (pro first, then free), else opens its store page
    public void openScreenMirroringApp() {
        boolean rokuDevice = isRokuDevice(connectedDevice);
        // The default value is the pro referrer for the basic app. Only the Samsung and basic
        // branches swap it for the free one, while the other branches replace it entirely. %3D is
        // the URL-encoded "=", so the value stays inside the single referrer parameter of the
        // store link.
        String referrer = "&referrer=utm_source%3D2k-rem-p-mir-b-p";
        // The Samsung branch and the basic-app branches never reassign this, so their store
        // fallback uses this package.
        String packageName = "de.zallarex.screen.mirroring.app.pro";
        Intent proLaunchIntent;
        Intent freeLaunchIntent;
        // Order matters: a device matching several checks takes the first branch, so Roku wins
        // over Fire TV, and Fire TV over Samsung.
        if(rokuDevice) {
            proLaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.screen.mirroring.app.roku.pro");
            freeLaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.screen.mirroring.app.roku");
            if(isPro) {
                referrer = "&referrer=utm_source%3D2k-rem-p-mir-r-p";
            } else {
                referrer = "&referrer=utm_source%3D2k-rem-f-mir-r-p";
            }
            packageName = "de.zallarex.screen.mirroring.app.roku.pro";
        } else if(isAmazonDevice(connectedDevice)) {
            proLaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.screen.mirroring.app.firetv.pro");
            freeLaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.screen.mirroring.app.firetv");
            if(isPro) {
                referrer = "&referrer=utm_source%3D2k-rem-p-mir-f-p";
            } else {
                referrer = "&referrer=utm_source%3D2k-rem-f-mir-f-p";
            }
            packageName = "de.zallarex.screen.mirroring.app.firetv.pro";
        } else if(isSamsungDevice(connectedDevice)) {
            proLaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.screen.mirroring.app.pro");
            freeLaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.screen.mirroring.app");
            if(!isPro) {
                referrer = "&referrer=utm_source%3D2k-rem-f-mir-b-p";
            }
        } else if(!isStandardMirroringDevice(connectedDevice) && !isBasicMirroringDevice(connectedDevice)) {
            if(isPort6466Device(connectedDevice) || isChromecast(connectedDevice)) {
                proLaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.screen.mirroring.app.chromecast.pro");
                freeLaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.screen.mirroring.app.chromecast");
                if(isPro) {
                    referrer = "&referrer=utm_source%3D2k-rem-p-mir-c-p";
                } else {
                    referrer = "&referrer=utm_source%3D2k-rem-f-mir-c-p";
                }
                packageName = "de.zallarex.screen.mirroring.app.chromecast.pro";
            } else {
                proLaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.screen.mirroring.app.pro");
                freeLaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.screen.mirroring.app");
                if(!isPro) {
                    referrer = "&referrer=utm_source%3D2k-rem-f-mir-b-p";
                }
            }
        } else {
            proLaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.screen.mirroring.app.pro");
            freeLaunchIntent = getPackageManager().getLaunchIntentForPackage("de.zallarex.screen.mirroring.app");
            if(!isPro) {
                referrer = "&referrer=utm_source%3D2k-rem-f-mir-b-p";
            }
        }
        // The installed pro app is preferred even if the free app is installed too.
        if(proLaunchIntent != null) {
            startActivity(proLaunchIntent);
        } else if(freeLaunchIntent != null) {
            startActivity(freeLaunchIntent);
        } else {
            // The store page always targets the pro package, even for free users.
            Uri marketUri = Uri.parse("market://details?id=" + packageName + referrer);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            // NO_HISTORY keeps the store page out of this app's back stack, and MULTIPLE_TASK with
            // NEW_DOCUMENT open it as a separate task.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(marketIntent);
            } catch(ActivityNotFoundException e) {
                // Reached when no installed app handles the market: scheme. The same package and
                // referrer are then opened in the web store.
                Uri webUri = Uri.parse("http://play.google.com/store/apps/details?id=" + packageName + referrer);
                startActivity(new Intent(Intent.ACTION_VIEW, webUri));
            }
        }
    }

    /**
     * Main screen of the remote. It handles the search and QR scan results and layered back
     * navigation. Several views and the activity itself are held in static fields so other classes can
     * reach them.
     */

    /**
     * Handles results of the voice or text search (request code 3) and the QR scan (request code
     * 9001). Only RESULT_OK results are handled here; any other result skips straight to the super
     * call and still hides statusText.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data)
    {
        if (resultCode == RESULT_OK) {
            // 3: voice / text search result
            if(requestCode == 3){
                String query = data.getStringExtra("Searchquery");
                launchAppOnTv("browse?keyword="+query, "search");
                runOnUiThread(new HideKeyboardRunnable(this));
            }
            // 9001: QR code scan result
            else if(requestCode == 9001 && resultCode == RESULT_OK && data != null)
            {
                // getDataString may be null; the isEmpty check below covers that case before the
                // string is used.
                String mQrContentUriString = data.getDataString();
                Uri mQrDataUri = null;
                // If Uri.parse throws, mQrDataUri stays null and the scan is treated as a wrong QR
                // code.
                try
                {
                    mQrDataUri = Uri.parse(mQrContentUriString);
                } catch (Exception e)
                {}

                // A scan is accepted only if it is non-empty, parsed, and starts with one of the
                // three accepted https prefixes. The prefix test is an exact, case-sensitive
                // string match.
                if (TextUtils.isEmpty(mQrContentUriString)
                        || mQrDataUri == null
                        || (!mQrContentUriString.startsWith("https://tvee.app")
                        && !mQrContentUriString.startsWith("https://screen-mirroring.app")
                        && !mQrContentUriString.startsWith("https://screenmirroring.app")))
                {
                    // The dialog is shown on the UI thread. BadTokenException is swallowed so a
                    // dialog raised after the window is gone does not crash the activity.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            try {
                                // The static instance is the dialog context, so it must point at a
                                // live MainActivity when this runs.
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
                                builder
                                        .setCancelable(true)
                                        .setTitle(appContext.getString(R.string.alert_qr_scan_error_wrong_qr_title))
                                        .setMessage(appContext.getString(R.string.alert_qr_scan_error_wrong_qr_msg))
                                        .setPositiveButton(appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        })


                                        .setNeutralButton(appContext.getString(R.string.alert_qr_scan_error_wrong_qr_btn_learn_more), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // The learn-more link comes from resources. If no
                                                // app can open it, a no-browser dialog is shown
                                                // instead.
                                                Uri uri = Uri.parse(appContext.getString(R.string.alert_qr_scan_error_wrong_qr_btn_learn_more_url));
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                try {
                                                    MainActivity.this.startActivity(intent);
                                                }
                                                catch (ActivityNotFoundException e) {
                                                    try {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
                                                        builder.setTitle(getResources().getString(R.string.no_browser_installed_title)).setMessage(getResources().getString(R.string.no_browser_installed_msg)).setCancelable(true).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                            }
                                                        });
                                                        AlertDialog alert1 = builder.create();
                                                        alert1.show();
                                                    } catch (WindowManager.BadTokenException e1) {
                                                    }
                                                }
                                            }
                                        })


                                        .setNegativeButton(appContext.getString(R.string.alert_qr_scan_error_wrong_qr_btn_update), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The store is tried first through the market
                                                // scheme, then through the http store page, and
                                                // finally the no-browser dialog is shown. Each step
                                                // runs only when the one before throws
                                                // ActivityNotFoundException.
                                                Uri uri = Uri.parse(ServiceDescriptionMatcher.newStringBuilder("market://details?id=")
                                                        .append(appContext.getPackageName()).toString());
                                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                                                // NO_HISTORY, NEW_DOCUMENT and MULTIPLE_TASK open
                                                // the store in its own task and keep it off the
                                                // history, so returning lands back here.
                                                goToMarket.addFlags(
                                                        Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                                                try {
                                                    startActivity(goToMarket);
                                                }

                                                catch (ActivityNotFoundException e)
                                                {
                                                    Uri uri2 = Uri.parse(ServiceDescriptionMatcher.newStringBuilder("http://play.google.com/store/apps/details?id=")
                                                                            .append(appContext.getPackageName()).toString());

                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, uri2));
                                                    }
                                                    catch (ActivityNotFoundException e2)
                                                    {
                                                        try{
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
                                                            builder.setTitle(getResources().getString(R.string.no_browser_installed_title)).setMessage(getResources().getString(R.string.no_browser_installed_msg)).setCancelable(true).setPositiveButton(getResources().getString(R.string.ok),
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                        }
                                                                    });
                                                            AlertDialog alert = builder.create();
                                                            alert.show();
                                                        }
                                                        catch(WindowManager.BadTokenException e1)
                                                        {
                                                        }
                                                    }
                                                }
                                            }
                                        })


                                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                                        {
                                            public void onCancel(DialogInterface dialog)
                                            {
                                            }
                                        });
                                AlertDialog alert11 = builder.create();
                                alert11.show();
                            }
                            catch(WindowManager.BadTokenException e1){
                            }
                        }
                    });
                }
                else
                {
                    // Paths are matched exactly. Only "/download9" and "/download12" are handled,
                    // and every other path on an accepted prefix gets the wrong-QR dialog.
                    if(mQrDataUri.getPath().equals("/download9")) {
                        String fireIPFromStream;
                        fireIPFromStream = mQrDataUri.getQuery();

                        // A download9 code with no query leads to a snackbar about the receiver
                        // version, not a connection attempt.
                        if (fireIPFromStream == null || fireIPFromStream.length() <= 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // setup material snackbar
                                    Snackbar snack = Snackbar.make(rootView, getResources().getString(R.string.snackbar_qr_scan_error_wrong_receiver_version), Snackbar.LENGTH_LONG);
                                    View snackbarView = snack.getView();
                                    snack.setActionTextColor(Color.WHITE);
                                    snack.setDuration(8000);
                                    snackbarView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                                    TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                                    textView.setTextColor(Color.WHITE);
                                    textView.setMaxLines(5);
                                    snack.show();
                                }
                            });
                        }
                        else if (!fireIPFromStream.equals("0.0.0.0")
                                    && !fireIPFromStream.equals("0.0.0.1"))
                        {
                            // The download9 branch leaves fireIp unchanged and hands the whole Uri
                            // to handleDeepLink.
                            handleDeepLink(null, mQrDataUri);
                            showQrSuccessSnackbar();
                        } else {
                            // ip == 0.0.0.0, 0.0.0.1
                            final String ip = fireIPFromStream;

                            final String errorText;
                            if(ip.equals("0.0.0.0"))
                                errorText = "(QR Code Error: Invalid IP 0.0.0.0)";
                            else
                                errorText = "(QR Code Error: Invalid IP 0.0.0.1)";

                            // Analytics may be null. In that case the error is still shown to the
                            // user, just not logged as "connection_error_qr".
                            if (analytics != null) {
                                Bundle errorInfo = new Bundle();
                                // Device is logged as manufacturer and model, for example "Acme /
                                // X1".
                                errorInfo.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);

                                errorInfo.putString("error_type", errorText);

                                analytics.logEvent("connection_error_qr", errorInfo);
                            }

                            // This dialog is not posted through runOnUiThread. onActivityResult
                            // already runs on the main thread.
                            try{
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);

                                builder.setTitle(getResources().getString(R.string.alert_qr_scan_error_wrong_ip_title))
                                        .setMessage(getResources().getString(R.string.alert_qr_scan_error_wrong_ip_msg) + "\n\n" + errorText)
                                        .setCancelable(true)
                                        .setPositiveButton(getResources().getString(R.string.alert_qr_scan_error_wrong_ip_btn), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The feedback email gets errorText, so the report
                                                // names which rejected IP was scanned.
                                                sendFeedbackEmail(MainActivity.this, errorText);
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });

                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                            catch(WindowManager.BadTokenException e)
                            {
                            }
                        }
                    }
                    else if(mQrDataUri.getPath().equals("/download12")) {
                        fireIp = mQrDataUri.getQueryParameter("fireIP");
                        handleDeepLink(null, mQrDataUri);
                        showQrSuccessSnackbar();
                    }
                    else // first path segment, !download9, !download12
                    {
                        // Same wrong-QR dialog as for a rejected scan, used when the host prefix
                        // matches but the path is neither download9 nor download12.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
                                    builder
                                            .setCancelable(true)
                                            .setTitle(appContext.getString(R.string.alert_qr_scan_error_wrong_qr_title))
                                            .setMessage(appContext.getString(R.string.alert_qr_scan_error_wrong_qr_msg))
                                            .setPositiveButton(appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            })


                                            .setNeutralButton(appContext.getString(R.string.alert_qr_scan_error_wrong_qr_btn_learn_more), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    Uri uri = Uri.parse(appContext.getString(R.string.alert_qr_scan_error_wrong_qr_btn_learn_more_url));
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                    try {
                                                        MainActivity.this.startActivity(intent);
                                                    }
                                                    catch (ActivityNotFoundException e) {
                                                        try {
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
                                                            builder.setTitle(getResources().getString(R.string.no_browser_installed_title)).setMessage(getResources().getString(R.string.no_browser_installed_msg)).setCancelable(true).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                }
                                                            });
                                                            AlertDialog alert1 = builder.create();
                                                            alert1.show();
                                                        } catch (WindowManager.BadTokenException e1) {
                                                        }
                                                    }
                                                }
                                            })


                                            .setNegativeButton(appContext.getString(R.string.alert_qr_scan_error_wrong_qr_btn_update), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Uri uri = Uri.parse(ServiceDescriptionMatcher.newStringBuilder("market://details?id=")
                                                            .append(appContext.getPackageName()).toString());
                                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                                                    goToMarket.addFlags(
                                                            Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                                                    try {
                                                        startActivity(goToMarket);
                                                    }

                                                    catch (ActivityNotFoundException e)
                                                    {
                                                        Uri uri2 = Uri.parse(ServiceDescriptionMatcher.newStringBuilder("http://play.google.com/store/apps/details?id=")
                                                                .append(appContext.getPackageName()).toString());

                                                        try {
                                                            startActivity(new Intent(Intent.ACTION_VIEW, uri2));
                                                        }
                                                        catch (ActivityNotFoundException e2)
                                                        {
                                                            try{
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
                                                                builder.setTitle(getResources().getString(R.string.no_browser_installed_title)).setMessage(getResources().getString(R.string.no_browser_installed_msg)).setCancelable(true).setPositiveButton(getResources().getString(R.string.ok),
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int id) {
                                                                            }
                                                                        });
                                                                AlertDialog alert = builder.create();
                                                                alert.show();
                                                            }
                                                            catch(WindowManager.BadTokenException e1)
                                                            {
                                                            }
                                                        }
                                                    }
                                                }
                                            })


                                            .setOnCancelListener(new DialogInterface.OnCancelListener()
                                            {
                                                public void onCancel(DialogInterface dialog)
                                                {
                                                }
                                            });
                                    AlertDialog alert11 = builder.create();
                                    alert11.show();
                                }
                                catch(WindowManager.BadTokenException e1){
                                }
                            }
                        });
                    }
                }
            }
        }

        // Runs after every result, handled or not, and hides statusText each time. That means the
        // static statusText must already be set.
        super.onActivityResult(requestCode, resultCode, data);
        statusText.setVisibility(View.GONE);
    }
    
    /**
     * Back closes whichever overlay layers are visible instead of leaving the screen directly.
     */
    @Override
    public void onBackPressed()
    {
        // f.b() is called when none of these six views is visible.
        if (statusText.getVisibility() != View.VISIBLE &&
                remoteInputLayout.getVisibility() != View.VISIBLE &&
                adLayout.getVisibility() != View.VISIBLE &&
                mainLayout.getVisibility() != View.VISIBLE &&
                deviceList.getVisibility() != View.VISIBLE &&
                colorKeysLayout.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }

        // While bannerLayout is visible, back calls f.b() and returns without closing any layer
        // below. If the first check also matched, f.b() runs twice in one press.
        if(bannerLayout.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
            return;
        }

        // The checks are independent ifs rather than else-ifs, so one press can close several
        // visible layers at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (statusText.getVisibility() == View.VISIBLE) {
                        statusText.setVisibility(View.GONE);
                        hideKeyboard(MainActivity.instance, statusText);
                    }

                    if (remoteInputLayout.getVisibility() == View.VISIBLE) {
                        remoteInputLayout.setVisibility(View.GONE);
                        hideKeyboard(MainActivity.instance, remoteInputLayout);
                    }

                    if (adLayout.getVisibility() == View.VISIBLE) {
                        // Runs the logo's click listener before the splash ad flags are reset.
                        logoImage.callOnClick();
                        // The static flag is reset even when no SplashActivity instance exists.
                        // The instance field is touched only when it is non-null.
                        SplashActivity.adFailed = false;
                        SplashActivity splashActivity = SplashActivity.instance;
                        if (splashActivity != null) {
                            splashActivity.adShowing = false;
                        }
                        // Closing the ad, like closing mainLayout below, brings the controls back
                        // into view.
                        controlsLayout.setVisibility(View.VISIBLE);
                    }

                    if (mainLayout.getVisibility() == View.VISIBLE) {
                        mainLayout.setVisibility(View.GONE);
                        controlsLayout.setVisibility(View.VISIBLE);
                    }

                    if (deviceList.getVisibility() == View.VISIBLE) {
                        deviceList.setVisibility(View.GONE);
                    }

                    if(colorKeysLayout.getVisibility() == View.VISIBLE)
                        colorKeysLayout.setVisibility(View.GONE);

                }
                catch(WindowManager.BadTokenException e1){
                }
            }
        });
    }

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
                statusText.setVisibility(View.GONE);
            }
        });
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        rootView = findViewById(R.id.snackbarPositionBottom);

        contentView = findViewById(R.id.snackbarPositionTop);

        productList = findViewById(R.id.products);

        requestQueue = Volley.newRequestQueue(appContext);

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        prefsEditor = prefs.edit();

        crashlytics = FirebaseCrashlytics.getInstance();

        orientationListener = new ScreenOrientationListener(this);


        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        firetvTokens = new HashSet<>(prefs.getStringSet("firetvTokens", new HashSet<String>()));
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

        bannerLayout = findViewById(R.id.introWrapperOuterLayout);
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
        // the intro's upgrade button, which showPurchased marks "Purchased"
        connectButton = introPage2Button;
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
                bannerLayout.setVisibility(View.GONE);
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


        controlsLayout = findViewById(R.id.remoteViewWrapper);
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
                if (AppUtils.useNonPersonalizedAds()) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }
                adRequest = adRequestBuilder.build();
                loadBannerAd();
            }
        });

        crossButton = findViewById(R.id.roku_remote_cross);
        okButtonImage = findViewById(R.id.roku_remote_ok);

        initMenuLists();

        isTvDevice = AppUtils.isTvDevice(appContext);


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
        hintText = findViewById(R.id.power_text);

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
        if (AppUtils.isReady(appContext) && !AppUtils.isLicensed()) {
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
                                        } else if (AppUtils.isReady(MainActivity.appContext)) {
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

        statusText = (TextView) findViewById(R.id.searchBarText);
        progressBar = findViewById(R.id.progressBar);

        toolbarScrollView = findViewById(R.id.toolbarWrapperScrollView);
        toolbarScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            statusText.setVisibility(View.GONE);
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

        mainLayout = findViewById(R.id.channelList);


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

        textInput = findViewById(R.id.remoteInputEditText);
        textInput.addTextChangedListener(new TextWatcher() {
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

                        if (statusText.getVisibility() == View.VISIBLE) {
                            statusText.setVisibility(View.GONE);

                            hideKeyboard(instance, statusText);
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
                                    bodyEmpty = true;
                                    sendRequest("/v1/FireTV?action=backspace");
                                } else if (!s.subSequence(s.length() - 1, s.length()).toString().trim().isEmpty() && count > before) {
                                    if (!keyPressSent) {
                                        serverPort = 8080;
                                        requestPath = "/v1/FireTV/text";
                                        authBody = "{\n \"text\":" + JSONObject.quote(String.valueOf(s.charAt(s.length() - 1))) + "\n}";
                                        fireTvChannelPending = true;
                                        isFireTv = true;
                                        bodyEmpty = false;
                                        connectThread = new Thread(new FireTvRequestTask());
                                        connectThread.start();
                                        keyPressSent = true;
                                    }
                                } else if (s.subSequence(s.length() - 1, s.length()).toString().trim().isEmpty()) {
                                    serverPort = 8080;
                                    requestPath = "/v1/FireTV/text";
                                    authBody = "{\n \"text\":\" \"\n}";
                                    fireTvChannelPending = true;
                                    isFireTv = true;
                                    bodyEmpty = false;
                                    connectThread = new Thread(new FireTvRequestTask());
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
        textInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (remoteInputLayout.getVisibility() == View.VISIBLE) {
                        remoteInputLayout.setVisibility(View.GONE);
                    }
                } else {
                    switch (actionId & EditorInfo.IME_MASK_ACTION) {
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
        // The connect button that the "not connected" dialogs and the retries click: it opens the device list.
        connectButton2 = powerButton;

        //Menu button
        menuButton = findViewById(R.id.roku_remote_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(instance, menuButton);
                menu.getMenuInflater().inflate(R.menu.main, menu.getMenu());
                if (!AppUtils.isReady(appContext) || AppUtils.isLicensed()) {
                    Menu items = menu.getMenu();
                    if (items != null && items.findItem(R.id.shop_menu_item) != null) {
                        menu.getMenu().findItem(R.id.shop_menu_item).setVisible(false);
                    }
                }
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.shop_menu_item) {
                            // As the upgrade button: the shop opens at once, not after the splash ad.
                            SplashActivity menuSplash = SplashActivity.instance;
                            if (menuSplash != null) {
                                menuSplash.adShowing = true;
                            }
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


        runOnUiThread(new UpgradePulseRunnable(this));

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
        amazonLogo = findViewById(R.id.roku_remote_app_shortcut2);
        amazonLogo.setClipToOutline(true);
        amazonLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendKey("AppShortCut2");
            }
        });

        amazonLogo.setOnLongClickListener(new View.OnLongClickListener() {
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
        amazonLogo.setOnTouchListener(myTouchListener);

        // App shortcut 3
        appShortcut3View = findViewById(R.id.roku_remote_app_shortcut3);
        // The theme methods recolour the keys under these names; they are the keys bound above.
        // castIcon is the pulsing upgrade key that the unlock hides; inputIcon works free; the
        // volume check recolours the two volume keys with mute; Fire TV greys search even for
        // Pro; the colour keys show, like channel up/down, only on TVs.
        arrowUpIcon = upButton;
        arrowDownIcon = downButton;
        arrowLeftIcon = leftButton;
        arrowRightIcon = rightButton;
        backIcon3 = backButton;
        castIcon = upgradeButton;
        inputIcon = mirrorButton;
        bottomPanelIcon = colorWheelButton;
        muteIcon = channelUpButton2 = keyboardButton;
        channelDownIcon = searchButton;
        dpadOkIcon = volumeUpButton;
        backImage = rewindButton;
        dpadRightIcon = volumeDownButton;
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
                    mainLayout.setVisibility(View.GONE);
                    controlsLayout.setVisibility(View.VISIBLE);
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
                                    return;
                                }
                            }
                            isFireTv = true;
                            bodyEmpty = true;
                            fireTvChannelPending = true;
                            connectThread = new Thread(new FireTvRequestTask());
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
                                    HttpCallbackCancelOnFailure callback1 = new HttpCallbackCancelOnFailure(MainActivity.this);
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
                                    return;
                                }
                            }
                            authBody = null;
                            serverPort = 8001;
                            bodyEmpty = true;
                            fireTvChannelPending = true;
                            isFireTv = false;
                            connectThread = new Thread(new FireTvRequestTask());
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

        adLayout = findViewById(R.id.shop_screen);
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpgradeDialog(false);
            }
        });

        if (SplashActivity.adFailed) {
            controlsLayout.setVisibility(View.GONE);
            adLayout.setVisibility(View.VISIBLE);
        }

        // Purchase button
        ImageView purchaseButton = findViewById(R.id.purchase_button);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpgradeDialog(false);
            }

        });


        logoImage = findViewById(R.id.purchase_done);
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adLayout.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.VISIBLE);

                SplashActivity.adFailed = false;

                Context splashContext = SplashActivity.appContext;
                SplashActivity splashActivity = SplashActivity.instance;
                if (splashActivity != null) {
                    splashActivity.adShowing = false;
                }

                if (isPro && mainLayout.getVisibility() == View.VISIBLE) {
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


        titleText = findViewById(R.id.purchase_price_text);

        resetButton = findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager manager = billingManager;
                if (manager.isReady()) {
                    if (manager.billingClient != null) {
                        manager.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new BillingCallbacks(manager, 1));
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

                titleText.setTextSize(dpToPx(35, appContext));
                titleText.setPadding(0, dpToPx(12, appContext), 0, 0);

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

    // Members used here but declared in other parts of this class:
    // public static void hideKeyboard(Activity activity, View view)
    // public static boolean isAmazonDevice(ConnectableDevice device)
    // public static boolean isNetcastTv(ConnectableDevice device)
    // public static boolean isWebOsTv(ConnectableDevice device)
    // public static boolean isPort6466Device(ConnectableDevice device)
    // public static boolean isRokuDevice(ConnectableDevice device)
    // public static boolean isSamsungDevice(ConnectableDevice device)
    // public static boolean isVizioDevice(ConnectableDevice device)
    // public final void sendKeyCode(Remotemessage.RemoteKeyCode keyCode)
    // public final void sendRemoteKey(String key)
    // public final void sendCommand(String command)
    // public final void connectDevice(ConnectableDevice device)
    // public final void sendRequest(String path)
    // public void launchAppOnTv(String appId, String action)
    // public final void showFeatureUnavailable()
    // public final void showReviewPrompt()
    // public final void showMessage(String message)
    // public final void showUpgradeDialog(boolean show)
    // public final void applyPremiumUnlock()
    // public void disconnectDevice()
    // public void showInterstitialAd()
    // public final void saveLockedTvType()
// public class FireTvRequestTask implements Runnable

  public void onLoadProductsClicked(View view)
  {
    billingManager.querySkuDetails();
  }

  @Override
  public boolean onKeyUp(int code, KeyEvent event) {
    // Releasing the delete key sends a "Backspace" keypress to the TV. Returning true consumes the
    // event so super never sees it.
    if (code == KeyEvent.KEYCODE_DEL) {
      launchAppOnTv("Backspace", "keypress");
      return true;
    }
    return super.onKeyUp(code, event);
  }

  @Override
  public void onRequestPermissionsResult(int reqCode, String[] perms, int[] grantResults) {
    // 9002 is the camera permission request code. The denial dialog asks again with the same code,
    // so a retry also lands here.
    if (reqCode == 9002) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int code = api.isGooglePlayServicesAvailable(this);
        boolean ok = true;
        // The barcode scanner starts (request code 9001) only when Play Services reports SUCCESS.
        // A non-resolvable error shows the Play Services error dialog with request code 9000.
        if (code != ConnectionResult.SUCCESS) {
          if (api.isUserResolvableError(code))
            crashlytics.log("This device does not support Google Play Services. User has to take action.");
          else {
            api.getErrorDialog(this, code, 9000).show();
            crashlytics.log("This device does not support Google Play Services.");
          }
          ok = false;
        }
        if (ok)
          startActivityForResult(intent, 9001);
        // This toast is shown even when the scanner was not started because Play Services is
        // unavailable.
        Toast.makeText(getApplicationContext(), "Permission Granted", Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
        // Runtime permissions exist only from API 23. The permission is checked again so the
        // explanation dialog appears only while the camera is still denied.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
          DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, 9002);
              }
            }
          };
          new AlertDialog.Builder(instance)
              .setMessage("Connecting via QR Code will not work without the camera permission.")
              .setPositiveButton("OK", listener)
              .setNegativeButton("Cancel", null)
              .create().show();
        }
      }
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    // Make the started Activity obtain the Intent
    setIntent(intent);
    // Call the super class onNewIntent() to receive the incoming Intent
    super.onNewIntent(intent);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The press counter is reloaded from "ratingCounter" on every start and written back only in
    // onDestroy. Presses made before a process ends without onDestroy are lost.
    keyPressCount = prefs.getInt("ratingCounter", 0);
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onPause() {
    super.onPause();
    active = false;
  }

  @Override
  public void onRestart() {
    super.onRestart();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The review prompt on a device becoming ready is shown only while the screen is in front.
    active = true;
    sdkVersion = Build.VERSION.SDK_INT;
    boolean installed = false;
    try {
      // Looks for an installed package named this package plus ".pro". NameNotFoundException
      // leaves installed false.
      appContext.getPackageManager().getApplicationInfo(appContext.getPackageName() + ".pro", 0);
      installed = true;
    } catch (PackageManager.NameNotFoundException e) {
    }
    // connecting2 stops repeated resumes from stacking the dialog. It is set only after show()
    // succeeds, so a BadTokenException lets the next resume try again. Both buttons and cancel
    // clear it.
    if (installed && !connecting2) {
      try {
        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        builder.setTitle(getResources().getString(R.string.pro_app_detect_title))
            .setMessage(getResources().getString(R.string.pro_app_detect_msg))
            .setCancelable(true)
            .setPositiveButton(getResources().getString(R.string.pro_app_detect_btn), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                connecting2 = false;
                Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName() + ".pro");
                startActivity(intent);
                finish();
              }
            })
            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                connecting2 = false;
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                connecting2 = false;
              }
            });

        AlertDialog alert = builder.create();
        alert.show();
        connecting2 = true;
      } catch (WindowManager.BadTokenException e) {
        Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
      }
    }
    if (isPro) {
      applyPremiumUnlock();
    }
    AppUtils.context = appContext;
    // When the store is available, a ready billing client queries SKU details only until it has
    // them; otherwise the connection is started. When the store is unavailable, the notice runs
    // only while isConnectionLocked is false.
    if (AppUtils.store.isAvailable()) {
      if (billingManager.isReady()) {
        if (!billingManager.hasSkuDetails()) {
          billingManager.querySkuDetails();
        }
      } else {
        billingManager.startConnection();
      }
    } else if (isConnectionLocked == false) {
      runOnUiThread(new NotReadyNoticeRunnable(this));
    }
    // The analytics instance is only created when the preference already exists. On the very first
    // resume only the default is written, so analytics stays null and logPurchaseError skips
    // logging.
    if (prefs.contains("diagnosticsEnabled")) {
      analyticsEnabled = prefs.getBoolean("diagnosticsEnabled", true);
      analytics = FirebaseAnalytics.getInstance(appContext);
      analytics.setAnalyticsCollectionEnabled(analyticsEnabled);
    } else {
      prefsEditor.putBoolean("diagnosticsEnabled", true);
      prefsEditor.commit();
    }
    if (connectedDevice != null && connectedDevice.isConnected()) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          try {
            Toast.makeText(instance, "You are connected to " + connectedDevice.getFriendlyName(), Toast.LENGTH_SHORT).show();
          } catch (WindowManager.BadTokenException e) {

          }
        }
      });
    }
    refreshOptionsMenu();
    // Writes the default once; isPendingAction below reads the stored value.
    if (!prefs.contains("ratingRemindLater")) {
      prefsEditor.putBoolean("ratingRemindLater", true);
      prefsEditor.commit();
    }
    if (prefs.getBoolean("firstAppStart", true)) {
      prefsEditor.putBoolean("firstAppStart", false);
      prefsEditor.commit();
    }
    // Until the intro is done, the screen is locked to portrait unless discoveryEnabled is set,
    // and the banner is shown.
    if (!prefs.getBoolean("showIntroDone", false)) {
      if (isTablet == false) {
        instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      bannerLayout.setVisibility(View.VISIBLE);
    }
    isPendingAction = prefs.getBoolean("ratingRemindLater", true);
    // adsShown holds the "autoconnectEnabled" preference (default true). When it is set, resume
    // calls connectDevice(null) unless busy.
    adsShown = prefs.getBoolean("autoconnectEnabled", true);
    // With no device, or a device that is not connected, the status text and connected banner are
    // hidden, and the keyboard is hidden for each view that was visible.
    if (connectedDevice != null) {
      if (!connectedDevice.isConnected()) {
        if (statusText.getVisibility() == View.VISIBLE) {
          statusText.setVisibility(View.GONE);
          hideKeyboard(instance, statusText);
        }
        if (remoteInputLayout.getVisibility() == View.VISIBLE) {
          remoteInputLayout.setVisibility(View.GONE);
          hideKeyboard(instance, remoteInputLayout);
        }
      }
    } else {
      if (statusText.getVisibility() == View.VISIBLE) {
        statusText.setVisibility(View.GONE);
        hideKeyboard(instance, statusText);
      }
      if (remoteInputLayout.getVisibility() == View.VISIBLE) {
        remoteInputLayout.setVisibility(View.GONE);
        hideKeyboard(instance, remoteInputLayout);
      }
    }
    // busy suppresses auto-connect for exactly one resume, because it is cleared again at the end
    // of this method.
    if (adsShown && busy == false) {
      connectDevice(null);
      try {
        progressDialog.dismiss();
      } catch (WindowManager.BadTokenException e) {
      }
    }
    busy = false;
  }

  public void logPurchaseError(String errorMsg) {
    if (analytics != null) {
      Bundle bundle = new Bundle();
      bundle.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
      AppUtils.context = appContext;
      String release = Build.VERSION.RELEASE;
      bundle.putString("android_os", "Android SDK: " + Build.VERSION.SDK_INT + " (" + release + ")");
      // The error text is cut to at most 99 characters, within Firebase Analytics' 100-character
      // parameter value limit. A 150-character message keeps characters 0 to 98. A null message is
      // logged as a fixed placeholder.
      bundle.putString("error_type", errorMsg != null ? errorMsg.substring(0, Math.min(errorMsg.length(), 99)) : "errorMsg is null");
      analytics.logEvent("purchase_error", bundle);
    }
    showMessage(errorMsg);
  }

  // Same logging as logPurchaseError, but the message is posted through runOnUiThread, so this can
  // be called from a background thread.
  public void logPurchaseErrorOnUiThread(String errorMsg) {
    if (analytics != null) {
      Bundle bundle = new Bundle();
      bundle.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
      AppUtils.context = appContext;
      String release = Build.VERSION.RELEASE;
      bundle.putString("android_os", "Android SDK: " + Build.VERSION.SDK_INT + " (" + release + ")");
      bundle.putString("error_type", errorMsg != null ? errorMsg.substring(0, Math.min(errorMsg.length(), 99)) : "errorMsg is null");
      analytics.logEvent("purchase_error", bundle);
    }
    runOnUiThread(new PurchaseErrorDialogRunnable(this, errorMsg));
  }

  public void showMainLayout() {
    progressDialog.dismiss();
    progressBar.setVisibility(View.GONE);
    if (!isPro) {
      showInterstitialAd();
    }
    // Only the layout switch is posted to the UI thread. The dismiss, progress bar and
    // interstitial run on the calling thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          controlsLayout.setVisibility(View.GONE);
          mainLayout.setVisibility(View.VISIBLE);
        } catch (WindowManager.BadTokenException e) {

        }
      }
    });
  }

  // Waits for the splash ad before showing the shop. Each call raises connectAttempts. While fewer
  // than 3 calls have been made, it retries after 3000 ms, but only if adLayout is still visible.
  // After that it forces adShowing and shows the shop. From a count of 0, that is up to three
  // 3-second waits, about 9 s. Nothing here resets the counter, so later calls skip the wait.
  public void showShopWhenReady() {
    if (AppUtils.isReady(appContext) && AppUtils.isPaused() == false) {
      if (SplashActivity.instance != null) {
        if (SplashActivity.instance.adShowing == true) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (isPro) {
                titleText.setText(getResources().getString(R.string.shop_purchased));
              } else {
                final String dummyPriceWithPrefixAndPostfix = getResources().getString(R.string.upgrade_price_dummy);
                titleText.setText(dummyPriceWithPrefixAndPostfix);
                // The price of the first SKU replaces the placeholder only once SKU details have
                // loaded.
                if (billingManager != null && billingManager.skuDetailsList != null && billingManager.skuDetailsList.size() > 0) {
                  final String tempPriceWithPrefixAndPostfix = billingManager.skuDetailsList.get(0).getPrice();
                  final String realPriceWithPostfix = new StringBuilder()
                      .append(tempPriceWithPrefixAndPostfix)
                      .append(getResources().getString(R.string.upgrade_price_empty))
                      .toString();
                  titleText.setText(realPriceWithPostfix);
                }
              }
              adLayout.setVisibility(RelativeLayout.VISIBLE);
              SplashActivity.adFailed = true;
            }
          });
        } else {
          titleText.setText("Loading...");
          if (connectAttempts < 3) {
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                if (adLayout.getVisibility() == RelativeLayout.VISIBLE) {
                  showShopWhenReady();
                }
              }
            }, 3000);
          } else {
            if (SplashActivity.instance != null) {
              SplashActivity.instance.adShowing = true;
            }
            showShopWhenReady();
          }
        }
      } else {
        // With no live SplashActivity, one is started instead; the attempt is still counted.
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
      }
      connectAttempts++;
    }
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
    String action = intent.getAction();
    // Search intents have FLAG_ACTIVITY_NEW_TASK cleared and the request code forced to 3. With
    // that flag Android would deliver a cancelled result at once instead of the real one.
    if (Intent.ACTION_SEARCH.equals(action)) {
      intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
      requestCode = 3;
    }
    super.startActivityForResult(intent, requestCode, options);
  }

  @Override
  public void onDestroy() {
    // Disconnects first, then persists the press counter before the superclass tears the activity
    // down.
    disconnectDevice();
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    prefsEditor.putInt("ratingCounter", keyPressCount);
    prefsEditor.commit();
    // The command thread and the orientation listener end with this screen.
    if (workerThread != null) {
      workerThread.quitSafely();
    }
    orientationListener.disable();
    super.onDestroy();
  }

  public void showTokenExpiredDialog() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          AlertDialog.Builder builder = new AlertDialog.Builder(instance);
          builder.setTitle(R.string.client_token_expired_title);
          builder.setMessage(String.format(getResources().getString(R.string.client_token_expired_msg), connectedDeviceName));
          builder.setPositiveButton(R.string.client_token_expired_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();
              // All fields FireTvConnectTask uses are set before start(), so the new thread sees
              // them.
              serverPort = 8080;
              requestPath = "/v1/FireTV/pin/display";
              authBody = "{\n" +
                  " \"friendlyName\":\"" + connectedDeviceName + "\"\n" +
                  "}";
              fireTvChannelPending = true;
              isFireTv = true;
              bodyEmpty = false;
              connectThread = new Thread(new FireTvRequestTask());
              connectThread.start();
            }
          });
          builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();
            }
          });
          builder.show();
        } catch (WindowManager.BadTokenException e) {

        }
      }
    });
  }

  // The first matching device check wins, so the order of these branches matters. Every press
  // counts toward the review prompt, including upgrade prompts and unsupported devices.
  public void onPlayPausePressed() {
    keyPressCount++;
    if (isRokuDevice(connectedDevice)) {
      if (isPro) {
        launchAppOnTv("Play", "keypress");
      } else {
        showUpgradePrompt();
      }
    } else if (isAmazonDevice(connectedDevice)) {
      if (isPro) {
        // On Fire TV, play is sent only while the client token is valid; otherwise the user is
        // offered a new PIN pairing.
        if (clientTokenValid == true) {
          fireTvChannelPending = true;
          bodyEmpty = true;
          sendRequest("/v1/media?action=play");
        } else {
          showTokenExpiredDialog();
        }
      } else {
        showUpgradePrompt();
      }
    } else if (isSamsungDevice(connectedDevice)) {
      if (isPro) {
        // An open socket sends KEY_PLAY_BACK. Without one, a port other than -1 toggles between
        // KEY_PAUSE and KEY_PLAY; otherwise KEY_PLAY_BACK is sent.
        if (socket != null) {
          sendRemoteKey("KEY_PLAY_BACK");
        } else if (socketPort != -1) {
          if (!paused) {
            paused = true;
            sendCommand("KEY_PAUSE");
          } else {
            paused = false;
            sendCommand("KEY_PLAY");
          }
        } else {
          sendRemoteKey("KEY_PLAY_BACK");
        }
      } else {
        showUpgradePrompt();
      }
    } else if (isWebOsTv(connectedDevice)) {
      if (isPro) {
        // paused is tracked locally, is shared by all device types, and flips when the command is
        // sent. The error callbacks only log.
        if (!paused) {
          paused = true;
          connectedDevice.getCapability(WebOSTVService.class).pause(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
              Log.e("AndroidRemoteApp", "ckr onError pause: " + error);
            }

            @Override
            public void onSuccess(Object object) {
            }
          });
        } else {
          paused = false;
          connectedDevice.getCapability(WebOSTVService.class).play(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
              Log.e("AndroidRemoteApp", "ckr onError play: " + error);
            }

            @Override
            public void onSuccess(Object object) {
            }
          });
        }
      } else {
        showUpgradePrompt();
      }
    } else if (isNetcastTv(connectedDevice)) {
      if (isPro) {
        if (!paused) {
          paused = true;
          connectedDevice.getCapability(NetcastTVService.class).pause(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
              Log.e("AndroidRemoteApp", "ckr onError: " + error);
            }

            @Override
            public void onSuccess(Object object) {
            }
          });
        } else {
          paused = false;
          connectedDevice.getCapability(NetcastTVService.class).play(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
              Log.e("AndroidRemoteApp", "ckr onError: " + error);
            }

            @Override
            public void onSuccess(Object object) {
            }
          });
        }
      } else {
        showUpgradePrompt();
      }
    } else if (isPort6466Device(connectedDevice)) {
      if (isPro) {
        sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_MEDIA_PLAY_PAUSE);
      } else {
        showUpgradePrompt();
      }
    } else if (isVizioDevice(connectedDevice)) {
      if (isPro) {
        // Vizio always receives play, and its result is ignored.
        connectedDevice.getCapability(VizioService.class).play(new ResponseListener<Object>() {
          @Override
          public void onError(ServiceCommandError error) {
          }

          @Override
          public void onSuccess(Object object) {
          }
        });
      } else {
        showUpgradePrompt();
      }
    } else {
      showFeatureUnavailable();
    }
    // From the tenth counted press on, every press shows the review prompt. A counter restored as
    // 9 reaches this on the next press. The TV type is saved only while none is stored.
    if (keyPressCount >= 10) {
      if (prefs.getString("lockedTvType", "").equals("")) {
        saveLockedTvType();
      }
      showReviewPrompt();
    }
  }

  // Built on the UI thread so it can be called from any thread. The action opens the upgrade
  // dialog with false, and the text may wrap to 5 lines.
  public final void showUpgradePrompt() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Snackbar snackbar = Snackbar.make(rootView,
            getResources().getString(R.string.snackbar_please_upgrade_to_unlock), Snackbar.LENGTH_LONG);
        snackbar.setDuration(8000);
        snackbar.setAction(getResources().getString(R.string.snackbar_please_upgrade_to_unlock_btn), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showUpgradeDialog(false);
          }
        });
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(5);
        snackbar.show();
      }
    });
  }

    /**
     * Main remote screen. Many fields are public and some are static, so the connection state
     * (deviceIp, connectedDevice, modelYear, isPro, clientTokenValid) is shared by every instance and
     * by the listeners that receive this activity.
     */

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
                            .back(new SilentResponseListener(MainActivity.this));
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    connectedDevice.getCapability(NetcastTVService.class)
                            .back(new SilentResponseListener(MainActivity.this));
                } else if (MainActivity.isPort6466Device(connectedDevice)) {
                    sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_BACK);
                } else if (MainActivity.isVizioDevice(connectedDevice)) {
                    connectedDevice.getCapability(VizioService.class)
                            .back(new SilentResponseListener(MainActivity.this));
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
                            .rewind(new SilentResponseListener(MainActivity.this));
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
                sendKeyForDevice();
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
                openScreenMirroringApp();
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
                            connectThread = new Thread(new FireTvRequestTask());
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
                            connectThread = new Thread(new FireTvRequestTask());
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
                                .rewind(new SilentResponseListener(MainActivity.this));
                    } else {
                        showUpgradePrompt();
                    }
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    if (isPro) {
                        connectedDevice.getCapability(NetcastTVService.class)
                                .rewind(new SilentResponseListener(MainActivity.this));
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
                                .rewind(new SilentResponseListener(MainActivity.this));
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
                            connectThread = new Thread(new FireTvRequestTask());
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
                            connectThread = new Thread(new FireTvRequestTask());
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
                                .fastForward(new SilentResponseListener(MainActivity.this));
                    } else {
                        showUpgradePrompt();
                    }
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    if (isPro) {
                        connectedDevice.getCapability(NetcastTVService.class)
                                .fastForward(new SilentResponseListener(MainActivity.this));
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
                                .fastForward(new SilentResponseListener(MainActivity.this));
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
                            .ok(new SilentResponseListener(MainActivity.this));
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    connectedDevice.getCapability(NetcastTVService.class)
                            .ok(new SilentResponseListener(MainActivity.this));
                } else if (MainActivity.isPort6466Device(connectedDevice)) {
                    sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_DPAD_CENTER);
                } else if (MainActivity.isVizioDevice(connectedDevice)) {
                    connectedDevice.getCapability(VizioService.class)
                            .ok(new SilentResponseListener(MainActivity.this));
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
                            .up(new SilentResponseListener(MainActivity.this));
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    connectedDevice.getCapability(NetcastTVService.class)
                            .up(new SilentResponseListener(MainActivity.this));
                } else if (MainActivity.isPort6466Device(connectedDevice)) {
                    sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_DPAD_UP);
                } else if (MainActivity.isVizioDevice(connectedDevice)) {
                    connectedDevice.getCapability(VizioService.class)
                            .up(new SilentResponseListener(MainActivity.this));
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
                            .home(new SilentResponseListener(MainActivity.this));
                } else if (MainActivity.isNetcastTv(connectedDevice)) {
                    connectedDevice.getCapability(NetcastTVService.class)
                            .home(new SilentResponseListener(MainActivity.this));
                } else if (MainActivity.isPort6466Device(connectedDevice)) {
                    sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_HOME);
                } else if (MainActivity.isVizioDevice(connectedDevice)) {
                    connectedDevice.getCapability(VizioService.class)
                            .home(new SilentResponseListener(MainActivity.this));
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
                            .right(new SilentResponseListener(MainActivity.this));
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
                        fetchInstalledApps();
                        showMainLayout();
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
                        new Handler().postDelayed(new ShowMainLayoutInvoker(MainActivity.this), 2000L);
                    } else if (MainActivity.isNetcastTv(connectedDevice)) {
                        keyPressCount++;
                        fetchInstalledApps();
                        progressBar.setVisibility(View.VISIBLE);
                        progressDialog = new ProgressDialog(MainActivity.this);
                        progressDialog.setMessage("Loading app list");
                        progressDialog.setIndeterminate(true);
                        // Netcast uses the same 2000 ms delay, with NetcastAppListRunnable.
                        new Handler().postDelayed(new ShowMainLayoutRunner(MainActivity.this), 2000L);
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
                            .powerOff(new SilentResponseListener(MainActivity.this));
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

    /** Inner class for the Samsung WebSocket callbacks */
    public final class SamsungWebSocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // The parameter is checked before the cast, and both texts are sent as soon as the
            // socket opens.
            WebSocket impl = webSocket;

            impl.send("Hello!");
            impl.send("Connection established!");
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString payload) {
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
            // If we are connected to a tv, show an error
            if (connectedDevice != null) {
                // The name is read before posting, so the runnable does not depend on the static
                // _connectedDevice, which may have changed by the time it runs.
                final String currentDevice = connectedDevice.getFriendlyName();
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Snackbar snackbar = Snackbar.make(rootView,
                                    String.format(getResources().getString(R.string.snackbar_samsung_tv_websocket_failure), currentDevice),
                                    Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.WHITE);
                            snackbar.setDuration(10000);
                            snackbar.setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                                // do nothing
                                public void onClick(View v) {
                                }
                            });
                            View innerView = snackbar.getView();
                            innerView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                            TextView tv = innerView.findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            // The message includes the device name and can run past the snackbar's
                            // default line limit.
                            tv.setMaxLines(6);
                            snackbar.show();
                        } catch (Exception ignored) {

                        }
                    }
                });
            }
        }

        @Override
        public void onMessage(WebSocket webSocketClient, String textMessage) {
            textMessage.contains("missing method field from message");

            if (textMessage.contains("ms.channel.unauthorized")) {

                if (connectedDevice != null) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {

                            Snackbar snackbar = Snackbar.make(rootView, String.format(getResources().getString(R.string.snackbar_samsung_tv_allow_connection_denied_msg), connectedDevice.getFriendlyName()), Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.WHITE);
                            snackbar.setDuration(10000);
                            View innerView = snackbar.getView();
                            innerView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                            TextView tv = innerView.findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            tv.setMaxLines(5);
                            snackbar.show();
                        }
                    });

                    // The listener is removed before disconnecting so the disconnect is not
                    // reported back through _deviceListener.
                    connectedDevice.removeListener(deviceListener);
                    connectedDevice.disconnect();
                    applyDefaultTheme();
                }

                // Returning here skips the readiness and token handling below, so a refused
                // connection never stores a token.
                return;
            }

            // The socket counts as ready on a connect message that carries no token, or on the
            // companion handshake message.
            if ((textMessage.contains("ms.channel.connect") && !textMessage.contains("token")) || textMessage.contains("1::/com.samsung.companion")) {
                isSocketReady = true;
            }

            // A token in data means the connection was just allowed, and a confirmation is shown.
            // A missing data object or clients array throws inside the try block and is ignored.
            if (textMessage.contains("ms.channel.connect") && connectedDevice != null) {
                JSONObject message = null;
                try {
                    message = new JSONObject(textMessage);
                    JSONObject data = message.optJSONObject("data");
                    if (!TextUtils.isEmpty(data.optString("token"))) {
                        Snackbar snackbar = Snackbar.make(rootView, String.format(getResources().getString(R.string.snackbar_samsung_tv_allow_connection_confirmed_msg), connectedDevice.getFriendlyName()), Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.WHITE);
                        snackbar.setDuration(10000);
                        snackbar.setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                            // do nothing
                            public void onClick(View v) {
                            }
                        });
                        View innerView = snackbar.getView();
                        innerView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                        TextView tv = innerView.findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.WHITE);
                        tv.setMaxLines(6);
                        snackbar.show();
                    } else {
                        JSONArray clientsArray = data.optJSONArray("clients");
                        TextUtils.isEmpty(clientsArray.optJSONObject(0).getJSONObject("attributes").optString("token"));
                    }
                } catch (Exception ignored) {

                }
            }

            // Parsing runs only while _clientToken is empty, so once a token is stored, later
            // messages containing "token" do not reconnect or rewrite the preferences.
            if (textMessage.contains("token") && TextUtils.isEmpty(clientToken) && connectedDevice != null) {
                String[] itokenSplitArray = textMessage.split(",");
                for (int i = 0; i < itokenSplitArray.length; i++) {
                    if (itokenSplitArray[i].contains("token")) {
                        String[] itokenSplitArray2 = itokenSplitArray[i].split(":");
                        clientToken = itokenSplitArray2[1];
                        // The token segment is expected to look like "token":"abc"} after
                        // splitting on commas; the part after the first colon is "abc"}, and
                        // substring(1, length - 2) drops the leading quote and the closing quote
                        // and brace. Example: "abc"} has length 6, and substring(1, 4) gives abc.
                        clientToken = clientToken.substring(1, clientToken.length() - 2);

                        // Now that we have the token, connect with it
                        connectSamsungTv(clientToken);

                        // replace a token stored earlier for this device
                        if (!firetvTokens.isEmpty()) {
                            for (String token : firetvTokens) {
                                if (connectedDevice != null) {
                                    if (token.startsWith(connectedDevice.getFriendlyName() + ":")) {
                                        firetvTokens.remove(token);
                                        // The break is required because removing from a HashSet
                                        // and then continuing the for-each loop would throw
                                        // ConcurrentModificationException. Only the first stored
                                        // entry for the friendly name is replaced.
                                        break;
                                    }
                                }
                            }
                        }
                        // Entries are stored as friendlyName:token, which is why the loop above
                        // matches stored entries by friendly name.
                        firetvTokens.add(connectedDevice.getFriendlyName() + ":" + clientToken);

                        prefsEditor.putStringSet("firetvTokens", firetvTokens);
                        prefsEditor.commit();
                    }
                }
            }

            if (textMessage.contains("ed.installedApp.get")) {
                _active_appID = textMessage;
            }
            if (textMessage.contains("imageBase64")) {
                // Only the first capture group of _imagePattern is kept, and duplicates are
                // skipped, so each image is appended once in arrival order.
                _imageMatcher = imagePattern.matcher(textMessage);
                while (_imageMatcher.find()) {
                    if (_imageMatcher.groupCount() != 0 && !appImages.contains(_imageMatcher.group(1))) {
                        _imageMatcher.group(1);
                        boolean debug = debugMode;
                        appImages.add(_imageMatcher.group(1));
                    }
                }

            }
        }

        @Override
        public void onClosed(WebSocket webSocketClient, int code, String reason) {
            // Any close resets readiness, whatever the code or reason.
            isSocketReady = false;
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


    /**
     * Teardown the Samsung WebSocket and Close the Output Stream, if there is one
     */
    public final void disconnectSocket() {
        // The flag is cleared first so code that checks _isSocketReady stops using the connection
        // before the streams are closed.
        isSocketReady = false;
        try {
            // The stream is closed before the socket, and both fields are set to null so later
            // null checks see no connection.
            if (socketOutput != null) {
                socketOutput.close();
                socketOutput = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The disconnect notice is shown only while a device is still set as connected.
        if ((connectedDevice != null)) {
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Snackbar snackbar = Snackbar.make(rootView, String.format(getResources().getString(R.string.snackbar_samsung_tv_legacy_disconnected), connectedDevice.getFriendlyName()), Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.WHITE);
                        snackbar.setDuration(10000);
                        snackbar.setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                            // do nothing
                            public void onClick(View v) {
                            }
                        });
                        View innerView = snackbar.getView();
                        innerView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                        TextView tv = innerView.findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.WHITE);
                        tv.setMaxLines(6);
                        snackbar.show();
                    } catch (Exception ignored) {

                    }
                }
            });
        }
    }

    /** Loads the list of applications installed on the currently connected device */
    public void fetchInstalledApps() {
        if (isRokuDevice(connectedDevice)) {
            // load the app list in the background
            new AppListTask().execute();

        } else if (isAmazonDevice(connectedDevice)) {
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
            appImages = new ArrayList<>();
            appFlags = new ArrayList<>();

            // Put placeholder items into the lists
            appImages.add("");
            appImages.add("31RgIXJdI5L");
            appImages.add("41RG-lZGCyL");

            // Flag the placeholder items as installed
            appFlags.add(true);
            appFlags.add(true);
            appFlags.add(true);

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
                                if (!appIds.contains(matcherId.group(1)))
                                    appIds.add(matcherId.group(1));
                            }
                        }
                    }

                    while (matcherName.find()) {
                        if (matcherName.groupCount() != 0) {
                            if (!matcherName.group(1).equals("TV Cast") && !matcherName.group(1).equals("Screen Mirroring") && !matcherName.group(1).contains("TV Cast for Fire TV")) {
                                if (!appNames.contains(matcherName.group(1))) {
                                    appNames.add(matcherName.group(1));
                                }
                            }
                        }
                    }

                    while (matcherImage.find()) {
                        // URLs containing the two placeholder ids are skipped so those images
                        // appear only once, at the head of the list, and the order of the rest is
                        // kept.
                        if (matcherImage.groupCount() != 0 && !matcherImage.group(1).contains("31RgIXJdI5L") && !matcherImage.group(1).contains("41RG-lZGCyL") && !appImages.contains(matcherImage.group(1))) {
                            appImages.add(matcherImage.group(1));
                        }
                    }

                    while (matcherInstalled.find()) {
                        if (matcherInstalled.groupCount() != 0) {
                            // Flags are capped at the number of ids, so _appFlags never grows
                            // longer than _appIds.
                            if (appFlags.size() < appIds.size()) {
                                appFlags.add(Boolean.valueOf(matcherInstalled.group(1)));
                            }
                        }
                    }

                    if (appAdapter != null) {
                        runOnUiThread(new NotifyAdapterRunnableA(this));
                    }
                } catch (ArrayIndexOutOfBoundsException ie) {
                    crashlytics.log("IndexOutOfBoundsException when populating channel list. Error: " + ie);
                    crashlytics.log("matcherId count: " + matcherId.groupCount() + ". matcherId value: " + matcherId.group(0));
                    crashlytics.log("matcherName count: " + matcherName.groupCount() + ". matcherName value: " + matcherName.group(0));
                    crashlytics.log("matcherImage count: " + matcherImage.groupCount() + ". matcherImage value: " + matcherImage.group(0));
                    crashlytics.log("matcherInstalled count: " + matcherInstalled.groupCount() + ". matcherInstalled value: " + matcherInstalled.group(0));
                    crashlytics.recordException(ie);
                }
            }

        } else if (isSamsungDevice(connectedDevice)) {
            // This matches model years 2014 through 2019.
            if (2013 < modelYear && modelYear < 2020) {

                if (canRequestApps) {
                    // request the installed apps via the WebSocket
                    String message = "{\"method\":\"ms.channel.emit\",\"params\":{\"event\": \"ed.installedApp.get\", \"to\":\"host\"}}";
                    // The reply arrives through j(), which stores the whole message in
                    // _active_appID. The parsing below reads whatever reply has been stored there
                    // so far.
                    samsungSocket.send(message);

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
                                if (_matcherId.groupCount() != 0 && !_matcherId.group(1).equals("3201503001543") && !appIds.contains(_matcherId.group(1))) {
                                    appIds.add(_matcherId.group(1));
                                }
                            }

                            while (_matcherName.find()) {
                                if (_matcherName.groupCount() != 0 && !_matcherName.group(1).equals("TV Cast") && !appNames.contains(_matcherName.group(1))) {
                                    appNames.add(_matcherName.group(1));
                                }
                            }

                            // request each app icon
                            while (_matcherImage.find()) {
                                // Each icon path is requested separately over the socket. The
                                // images that come back are collected in j() from the messages
                                // containing imageBase64.
                                if (_matcherImage.groupCount() != 0 && !_matcherImage.group(1).contains("3201503001543") && !appImages.contains(_matcherImage.group(1))) {
                                    String imgurl = _matcherImage.group(1);
                                    message = String.format("{\"method\":\"ms.channel.emit\",\"params\":{\"event\": \"ed.apps.icon\", \"to\":\"host\", \"data\": {\"iconPath\": \"%s\"}}}", imgurl);
                                    samsungSocket.send(message);
                                }
                            }

                            if (appAdapter != null) {
                                runOnUiThread(new NotifyAdapterRunnableB(this));
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException ie) {
                        crashlytics.log("IndexOutOfBoundsException when populating channel list. Error: " + ie);
                        crashlytics.log("matcherId count: " + _matcherId.groupCount() + ". matcherId value: " + _matcherId.group(0));
                        crashlytics.log("matcherName count: " + _matcherName.groupCount() + ". matcherName value: " + _matcherName.group(0));
                        crashlytics.log("matcherImage count: " + _matcherImage.groupCount() + ". matcherImage value: " + _matcherImage.group(0));
                        crashlytics.recordException(ie);
                    }
                }

                new Handler().postDelayed(new NoOpRunnable(this), 10000);
                // wait up to five seconds until an image arrived for every app
                long itime = new Date().getTime();
                while (appIds.size() != appImages.size()) {
                    if (new Date().getTime() > itime + 5000) {
                        break;
                    }
                }

            } else if (2014 <= modelYear && 2019 < modelYear) {
                // This branch fills the lists through populateChannelLists instead of the socket
                // request.
                populateChannelLists();
            }

        } else if (isWebOsTv(connectedDevice)) {
            loadAppLists();
        } else if (isNetcastTv(connectedDevice)) {
            loadAppLists();
        } else if (isPort6466Device(connectedDevice)) {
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
        if (isRokuDevice(connectedDevice)) {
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

        } else if (isAmazonDevice(connectedDevice)) {
            if (isPro) {
                showFeatureUnavailable();
            } else {
                showUpgradePrompt();
            }
        } else if (isSamsungDevice(connectedDevice)) {
            if (isPro) {
                // An open raw socket always uses sendRemoteKey. Without one, a _legacyMode other
                // than -1 routes the key through sendCommand.
                if (socket != null) {
                    sendRemoteKey("KEY_CH_LIST");
                } else if (socketPort != -1) {
                    sendCommand("KEY_CH_LIST");
                } else {
                    sendRemoteKey("KEY_CH_LIST");
                }
            } else {
                showUpgradePrompt();
            }

        } else if (isWebOsTv(connectedDevice)) {
            if (isPro) {
                connectedDevice.getCapability(WebOSTVService.class).launchAppStoreFixed(new Launcher.AppLaunchListener() {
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

        } else if (isNetcastTv(connectedDevice)) {
            if (isPro) {
                connectedDevice.getCapability(NetcastTVService.class).launchAppStore(null, new Launcher.AppLaunchListener() {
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

        } else if (isPort6466Device(connectedDevice)) {
            if (isPro) {
                sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_SEARCH);
            } else {
                showUpgradePrompt();
            }
        } else if (isVizioDevice(connectedDevice)) {
            if (isPro) {
                ResponseListener<Object> responseListener = new ResponseListener<Object>() {
                    public void onSuccess(Object object) {
                    }

                    public void onError(ServiceCommandError error) {
                    }
                };
                connectedDevice.getCapability(VizioService.class).search(responseListener);
            } else {
                showUpgradePrompt();
            }

        } else {
            showFeatureUnavailable();
        }

        // After ten key presses trigger the review prompt
        if (keyPressCount >= 10) {
            // save the locked TV type if none is saved yet
            if(prefs.getString("lockedTvType","").equals("")) {
                saveLockedTvType();
            }
            showReviewPrompt();
        }
    }

    /**
     * Queries the device-info endpoint to set the TV-related flags, then pushes the custom-channel
     * flag and refreshes the views.
     */
    public class DeviceInfoTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... urls) {
            // Preferences are re-read on every run, so a changed address takes effect on the next
            // execution.
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            deviceIp = prefs.getString("rokuIp", "");

            // Without a connected device or a stored address, the task returns without a dialog or
            // a view update.
            if (connectedDevice != null && deviceIp != null && deviceIp.length() > 0) {
                String url = "http://" + deviceIp + ":8060/query/device-info";

                deviceModel = connectedDevice.getModelName();

                appId = connectedDevice.getConnectedServiceNames();

                DeviceService dialService = connectedDevice.getServiceByName("DIAL");

                if (dialService != null) {
                    dialService.getServiceDescription().getPort();
                }

                if (deviceModel != null && appId != null) {

                    // If this check fails, the HTTP query is skipped, but the custom-channel push
                    // below still runs.
                    if (isRokuDevice(connectedDevice)) {
                      				responseBuffer = null;
				InputStream inputStream = null;

				try {

					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					// Each timeout is 3000 ms. The read timeout applies to each blocking read, not
					// to the whole body.
					conn.setReadTimeout(3000);
					conn.setConnectTimeout(3000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);

					// Starts the query
					conn.connect();
					// The status is not checked directly. For error statuses getInputStream
					// throws, and the outer catch handles it.
					conn.getResponseCode();
					inputStream = conn.getInputStream();

					try {
						responseBuffer = new ByteArrayOutputStream();

						int nRead;
						byte[] data = new byte[1024];
						while ((nRead = inputStream.read(data)) != -1) {
							responseBuffer.write(data, 0, nRead);
						}

						String input = responseBuffer.toString("UTF-8");

						// Both flags become true only for this exact substring. Any other body,
						// including an empty one, sets them false. If the request fails, they keep
						// their previous values.
						if (input != null && input.contains("<is-tv>true")){
							extraKeysVisible = true;
							isMirroring = true;
						} else {
							extraKeysVisible = false;
							isMirroring = false;
							}

					} catch (ProtocolException e) {
						e.printStackTrace();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (responseBuffer != null) {
						try {
							responseBuffer.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}

                    RokuService rokuService = null;
                    if (connectedDevice != null){
                        rokuService = (RokuService) connectedDevice.getServiceByName("Roku");
                    }

                    if (rokuService != null) {
                        // Pushes the current flag value, which AppListTask may have set to true on
                        // an earlier run.
                        rokuService.setRokuCustomChannel(customChannelEnabled);
                    }

                    // This is called on the background worker thread, not on the UI thread.
                    updateViews();
                    return null;
                } else {
                    // This is reached when the model name or the service names are null.
                    showNoDeviceDialog();
                    return null;
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            return;
        }
    }

    /**
     * Fetches the installed app list, appends new ids and names to the shared lists, and sets
     * customChannelEnabled when id 58621 is present.
     */
    public class AppListTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... urls) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            deviceIp = prefs.getString("rokuIp", "");

            if (connectedDevice != null && deviceIp != null && deviceIp.length() > 0) {
                String url = "http://" + deviceIp + ":8060/query/apps";

                deviceModel = connectedDevice.getModelName();

                appId = connectedDevice.getConnectedServiceNames();

                DeviceService dialService = connectedDevice.getServiceByName("DIAL");

                if (dialService != null) {
                    dialService.getServiceDescription().getPort();
                }

                if (deviceModel != null && appId != null) {

                    if (isRokuDevice(connectedDevice)) {
                                        responseBuffer = null;
				InputStream inputStream = null;

				try {

					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					conn.setReadTimeout(3000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.setConnectTimeout(3000);

					// Starts the query
					conn.connect();
					conn.getResponseCode();
					inputStream = conn.getInputStream();

					try {
						responseBuffer = new ByteArrayOutputStream();

						int nRead;
						byte[] data = new byte[1024];
						while ((nRead = inputStream.read(data)) != -1) {
							responseBuffer.write(data, 0, nRead);
						}

						socketReader = new BufferedReader ( new InputStreamReader ( conn.getInputStream() ) );
						StringBuffer sb = new StringBuffer();
						String line = "";

						while ( (line = socketReader.readLine())!= null )
							sb.append(line);

						socketReader.close();
						// Holds the full raw text of the app list response, which the regex passes
						// below scan.
						currentChannel = responseBuffer.toString("UTF-8");

						// Non-greedy captures with DOTALL. For <app id="12" type="appl"
						// version="1.0">Foo</app> the id pattern yields "12" and the name pattern
						// yields "Foo".
						Pattern idPattern = Pattern.compile("id=\"(.*?)\"",Pattern.DOTALL);
						Pattern namePattern = Pattern.compile("\">(.*?)</app>",Pattern.DOTALL);

						Matcher idRegexMatcher = currentChannel != null ? idPattern.matcher(currentChannel) : null;
						Matcher nameRegexMatcher = currentChannel != null ? namePattern.matcher(currentChannel) : null;

						if (currentChannel != null) {
							while (idRegexMatcher.find()){
								// appIds and appNames must already be non-null when this task
								// runs, because they are not created here. The listed ids are
								// dropped, and duplicates are skipped.
								if (!idRegexMatcher.group(1).equals("274144") &&
										!idRegexMatcher.group(1).equals("574368") &&
										!idRegexMatcher.group(1).equals("58621") &&
										!idRegexMatcher.group(1).equals("dev") &&
										!appIds.contains(idRegexMatcher.group(1))) {
									appIds.add(idRegexMatcher.group(1));
								}
							}

							while (nameRegexMatcher.find()){
								if (!nameRegexMatcher.group(1).equals("TV Cast") &&
										!nameRegexMatcher.group(1).equals("Screen Mirroring") &&
										!appNames.contains(nameRegexMatcher.group(1))) {
									appNames.add(nameRegexMatcher.group(1));
								}
							}

							if (appAdapter != null) {
								// The adapter is notified on the UI thread because this code runs
								// on a worker thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										appAdapter.notifyDataSetChanged();
									}
								});
							}
						}

					// This task only ever sets the flag to true. It is not cleared here when the
					// id is absent from a later response.
					if (currentChannel.contains("id=\"58621\"")){
						customChannelEnabled = true;
					}

					} catch (ProtocolException e) {
						e.printStackTrace();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (responseBuffer != null) {
						try {
							responseBuffer.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}

                    RokuService rokuService = null;
                    if (connectedDevice != null){
                        rokuService = (RokuService) connectedDevice.getServiceByName("Roku");
                    }

                    if (rokuService != null) {
                        rokuService.setRokuCustomChannel(customChannelEnabled);
                    }

                    return null;
                } else {
                    showNoDeviceDialog();
                    return null;
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            return;
        }
    }

	/**
	 * Builds one request from the activity's current fields, sends it, and handles the reply. A
	 * reply may start the next task in the chain.
	 */
	public class FireTvRequestTask implements Runnable {
		public String url;

		@Override
		public void run() {
			// building a full URL
			if (!isFireTv) {
				url = "http://" + fireIp + ":" + serverPort + requestPath;

			} else if (isFireTv) {
				url = "https://" + fireIp + ":" + serverPort + requestPath;

			}
			Request.Builder requestBuilder = new Request.Builder();
			try {

				// The branch is chosen by bodyEmpty, fireTvChannelPending and clientTokenValid,
				// which are read from the activity when this task runs, not when it was created.
				// Callers must set all three before starting the thread. Any combination not
				// matched here falls to the last branch, which sends an empty body with
				// "Connection: close".
				if (bodyEmpty && !fireTvChannelPending && !clientTokenValid) {
					requestBody = RequestBody.create(null, new byte[0]);
					requestBuilder.url(url);
					requestBuilder.post(requestBody);

				} else if (!clientTokenValid && fireTvChannelPending
						&& !bodyEmpty) {
					requestBody = RequestBody.create(authBody,
							jsonMediaType);
					requestBuilder.url(url);
					requestBuilder.addHeader("x-api-key", apiKey);
					requestBuilder.post(requestBody);

				} else if (clientTokenValid && !fireTvChannelPending) {
					requestBuilder.url(url);
					requestBuilder.addHeader("x-api-key", apiKey);
					requestBuilder.addHeader("x-client-token", clientToken);

				} else if (clientTokenValid && fireTvChannelPending
						&& !bodyEmpty) {
					requestBody = RequestBody.create(authBody,
							jsonMediaType);
					requestBuilder.url(url);
					requestBuilder.addHeader("x-api-key", apiKey);
					requestBuilder.addHeader("x-client-token", clientToken);
					requestBuilder.post(requestBody);

				} else if (clientTokenValid && fireTvChannelPending
						&& bodyEmpty) {
					requestBody = RequestBody.create(null, new byte[0]);
					requestBuilder.url(url);
					requestBuilder.addHeader("x-api-key", "0987654321");
					requestBuilder.addHeader("x-client-token", clientToken);
					requestBuilder.post(requestBody);

				} else {
					requestBody = RequestBody.create(null, new byte[0]);
					requestBuilder.addHeader("Connection", "close");
					requestBuilder.url(url);
					requestBuilder.post(requestBody);
				}

				Request request = requestBuilder.build();
				Call httpCall;

				httpCall = httpClient.newCall(request);

				Callback reply = new Callback() {

					private String[] parts;
					private int code;
					private String bodyText;
					private String requestUrl;

					@Override
					public void onFailure(Call call, IOException e) {
						call.cancel();
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						// The body is read once and closed here. The text, URL and status code are
						// copied into fields so the UI Runnable can use them after the response is
						// closed.
						bodyText = response.body().string();
						requestUrl = response.request().url().toString();
						response.body().close();
						// The body is split on every ':', but only parts[0] and parts[1] are read.
						// With fewer than two parts, the volume and 403 checks are skipped.
						parts = bodyText != "" ? bodyText.split(":")
								: new String[] {};
						code = response.code();

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (requestUrl.endsWith("/v1/FireTV/apps"))
									_appListJson = bodyText;
								if (parts.length > 1 && !parts[1].isEmpty()) {

									// parts[0] loses its first two and last character, so
									// "{\"isVolumeControlsSupported\"" becomes the bare key.
									// parts[1] loses its last character, so "true}" becomes
									// "true".
									if (parts[0].substring(2, parts[0].length() - 1)
											.equals("isVolumeControlsSupported")) {

										if (parts[1]
												.substring(0,
														parts[1].length() - 1)
												.equals("false")) {
											isMirroring = false;
										} else if (parts[1]
												.substring(0,
														parts[1].length() - 1)
												.equals("true")) {
											isMirroring = true;

											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													// BadTokenException is thrown when the activity
													// window is gone. The icon restore is then skipped.
													try {
														restoreColorView(muteButton);
														restoreColorView(dpadRightIcon);
														restoreColorView(dpadOkIcon);

													} catch (WindowManager.BadTokenException e) {
													}

												}
											});
										}
									}

								}
								if (code == 200
										&& requestUrl
												.contains("/v1/FireTV/pin/display")) {
									// dialog for the pin which is displayed on the TV
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											try{

											pinDialogBuilder = new AlertDialog.Builder(
													MainActivity.instance);
											pinDialogBuilder
													.setTitle(R.string.enter_pin_firetv_title);
											pinDialogBuilder
													.setMessage(R.string.enter_pin_firetv_msg);

											final EditText text = new EditText(
													MainActivity.this);
											text.setInputType(InputType.TYPE_CLASS_NUMBER);
											text.setFocusable(true);

											final InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
											// Focus and the soft keyboard are requested 500 ms
											// later, after show() below has attached the dialog
											// window.
											text.postDelayed(new Runnable() {

												@Override
												public void run() {
													text.requestFocus();
													systemService
															.showSoftInput(
																	text,
																	0);

												}
											}, 500);

											LinearLayout layout = new LinearLayout(
													appContext);
											layout.setOrientation(LinearLayout.VERTICAL);
											LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.MATCH_PARENT,
													LinearLayout.LayoutParams.WRAP_CONTENT);
											lp.setMargins(60, 60, 60, 60);
											text.setSingleLine(true);
											text.setMaxLines(1);
											text.setLines(1);

											layout.addView(text, lp);
											pinDialogBuilder.setView(layout);

											pinDialogBuilder.setPositiveButton(
													"Submit",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															deviceAddress = text
																	.getText()
																	.toString();
															InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
															imm.hideSoftInputFromWindow(
																	text.getWindowToken(),
																	0);

															// deviceAddress holds the typed PIN here. An empty
															// entry is still sent. PIN "1234" gives the body
															// {"pin":"1234"}.
															if (deviceAddress != null) {
																serverPort = 8080;
																requestPath = "/v1/FireTV/pin/verify";
																authBody = "{\n \"pin\":\""
																		+ deviceAddress
																		+ "\"\n}";
																fireTvChannelPending = true;
																isFireTv = true;
																connectThread = new Thread(
																		new FireTvRequestTask());
																connectThread
																		.start();

															}

															dialog.cancel();
														}
													});
											pinDialogBuilder.setNegativeButton(
													"Cancel",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
															imm.hideSoftInputFromWindow(
																	text.getWindowToken(),
																	0);
															dialog.cancel();
														}
													});

											pinDialogBuilder.show();
											}
											catch (WindowManager.BadTokenException e) {
											}

										}
									});
								} else if (response.isSuccessful()
										&& requestUrl
												.contains("/v1/FireTV/pin/verify")) {
									// login with the pin
									clientToken = parts[1].substring(1,
											parts[1].length() - 2);
									// clientToken is parts[1] without its first character and its
									// last two. For example, "\"abc\"}" (length 6) gives
									// substring(1, 4) = "abc".
									if (!firetvTokens.isEmpty()) {
										// delete the old token stored for this device name
										for (String token : firetvTokens) {
											if (connectedDevice != null
													&& token.startsWith(connectedDevice
															.getFriendlyName() + ":")) {
												firetvTokens.remove(token);
												break;
											}
										}

									}
									// Without a connected device the token is kept only in
									// clientToken. Nothing is stored and no follow-up request is
									// started.
									if (connectedDevice != null) {
										// store the new token per device name
										firetvTokens.add(connectedDevice
												.getFriendlyName()
												+ ":" + clientToken);
										prefsEditor.putStringSet("firetvTokens",
												firetvTokens);
										prefsEditor.commit();
										showReviewPrompt();
										// This chains a request to /v1/FireTV with pending cleared
										// and a valid token, so it goes out with both headers and
										// no body. A 200 there triggers the apps request below.
										serverPort = 8080;
										requestPath = "/v1/FireTV";
										authBody = null;
										fireTvChannelPending = false;
										clientTokenValid = true;
										isFireTv = true;
										requestBody = RequestBody.create(
												null, new byte[0]);
										connectThread = new Thread(
												new FireTvRequestTask());
										connectThread.start();
									}

								} else if (code == 403) { // check for client
									// token validation
									if (parts.length > 1
											&& !parts[1].isEmpty()
											&& parts[1].substring(1,
													parts[1].length() - 2)
													.contains(
															"Request unauthorized")) {
										// Clearing the flag makes later tasks leave out
										// x-client-token until a new PIN is verified.
										clientTokenValid = false;
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												try { 
													// Dialog for an invalid
													// client token (403)
													AlertDialog.Builder alert = new AlertDialog.Builder(
															MainActivity.instance);
													alert.setTitle(R.string.client_token_expired_title);
													alert.setMessage(String.format(
															getResources()
																	.getString(
																			R.string.client_token_expired_msg),
															connectedDeviceName));
													alert.setPositiveButton(
															R.string.client_token_expired_btn,
															new DialogInterface.OnClickListener() {

																
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.cancel();

																	serverPort = 8080;
																	requestPath = "/v1/FireTV/pin/display";
																	authBody = "{\n \"friendlyName\":\""
																			+ connectedDeviceName
																			+ "\"\n}";
																	fireTvChannelPending = true;
																	isFireTv = true;
																	// bodyEmpty must be false so that, with pending set
																	// and no valid token, the task sends authBody with
																	// x-api-key.
																	bodyEmpty = false;
																	connectThread = new Thread(
																			new FireTvRequestTask());
																	connectThread
																			.start();

																}

															});
												
													alert.setNegativeButton(
															"Cancel",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.cancel();
																}
															});

													alert.show();
												} catch (WindowManager.BadTokenException e) {
												}

												
											}
										});
									}
								} else if (code == 404
										&& (bodyText.toLowerCase().contains(
												"not found") || bodyText
												.toLowerCase().contains(
														"not found error."))
										&& requestUrl
												.contains("8001/api/v2/applications/")) {// channel
									// not
									// installed
									try {
										// This is only for 404s whose body contains "not found" on
										// a URL containing "8001/api/v2/applications/". OK just
										// closes the dialog.
										AlertDialog.Builder builder = new AlertDialog.Builder(
												MainActivity.instance);
										builder.setTitle(
												getResources()
														.getString(
																R.string.channel_not_installed_title))
												.setMessage(
														getResources()
																.getString(
																		R.string.channel_not_installed_msg))
												.setCancelable(true)
												.setPositiveButton(
														getResources()
																.getString(
																		R.string.ok),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {

															}
														});

										AlertDialog alert = builder.create();
										alert.show();
									} catch (WindowManager.BadTokenException e) {
										Log.e("AndroidRemoteApp",
												"Fail to display Dialog (BadTokenException)");
									}

								}

							}
						});

						// This runs on the HTTP callback thread, not the UI thread, so it can race
						// with the Runnable posted above. The flags set here select the
						// bodyEmpty/pending/token branch of the task. The response is stored in
						// appListJson.
						if (code == 200 && requestUrl.endsWith("/v1/FireTV")) {
							// connected with a valid client token: request the installed apps

							if (!TextUtils.isEmpty(clientToken)
									&& clientTokenValid) {

								serverPort = 8080;
								requestPath = "/v1/FireTV/apps";
								clientTokenValid = true;
								isFireTv = true;
								bodyEmpty = true;
								fireTvChannelPending = true;
								clientTokenValid = true;
								connectThread = new Thread(
										new FireTvRequestTask());

								connectThread.start();

							}
							
								try {
									// This blocks the callback thread until the new task's run()
									// returns.
									connectThread.join();

								} catch (InterruptedException e) {

									e.printStackTrace();
								}
						}

					}
				};
				// The reply is awaited on this task's thread, so a caller's join() waits for it.
				try {
					reply.onResponse(httpCall, httpCall.execute());
				} catch (IOException e) {
					reply.onFailure(httpCall, e);
				}
			} catch (IllegalArgumentException ex) {
				// A malformed URL from fireIp, serverPort or requestPath ends the task here
				// without sending anything.
				ex.printStackTrace();
			}

		}

	}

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
            Request.Builder builder = new Request.Builder();
            Request request;

            builder.url(lastCommand);

            // If a pairing request body is needed, add it
            if (fireTvChannelPending) {
                // The body is rebuilt from authBody on every use. The flag is then cleared, so the
                // following request goes without a body unless a step sets the flag again.
                requestBody = RequestBody.create(authBody, jsonMediaType);
                builder.post(requestBody);
                fireTvChannelPending = false;
            }

            // Send a DELETE instead
            if (sendDelete) {
                // Like fireTvChannelPending, this is a one-shot flag. In this task it is set only
                // when the cloud PIN page is closed.
                builder.delete();
                sendDelete = false;
            }

            // Execute the request and handle the response
            request = builder.build();
            Call call = httpClient.newCall(request);
            Callback response = new Callback() {
                // This is called for every HTTP status. A 403, or any error status at step 1, is
                // treated as a refusal; any other code goes on to the step chosen by lastCommand.
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // 403: pairing refused, reset state and disconnect
                    if (response.code() == 403 || (lastCommand.contains("step=1") && !response.isSuccessful())) {
                        if (response.body() != null)
                            response.body().close();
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
                                        snack.setActionTextColor(Color.WHITE);
                                        snack.setDuration(10 * 1000);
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

                                        View view = snack.getView();
                                        view.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                                        TextView tv = (TextView) view
                                                .findViewById(R.id.snackbar_text);
                                        tv.setTextColor(Color.WHITE);
                                        tv.setMaxLines(6);
                                        snack.show();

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
                                                            snack.setActionTextColor(Color.WHITE);
                                                            snack.setDuration(5 * 1000);
                                                            snack.setAction(getResources().getString(
                                                                    R.string.snackbar_samsung_tv_j_h_pairing_pin_error_try_again_btn),
                                                                    new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            connectButton2.callOnClick();
                                                                        }
                                                                    });

                                                            View view = snack.getView();
                                                            view.setBackgroundColor(
                                                                    getResources().getColor(R.color.colorAccentDark));
                                                            TextView tv = (TextView) view.findViewById(
                                                                    R.id.snackbar_text);
                                                            tv.setTextColor(Color.WHITE);
                                                            tv.setMaxLines(6);
                                                            snack.show();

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
                                + BaseEncoding.base16().encode(handshakeData.get("serverHello")).toUpperCase() + "\"}}";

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
                                                            snack.setActionTextColor(Color.WHITE);
                                                            snack.setDuration(5 * 1000);
                                                            snack.setAction(getResources().getString(
                                                                    R.string.snackbar_samsung_tv_j_h_pairing_pin_error_try_again_btn),
                                                                    new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            connectButton2.callOnClick();
                                                                        }
                                                                    });

                                                            View view = snack.getView();
                                                            view.setBackgroundColor(
                                                                    getResources().getColor(R.color.colorAccentDark));
                                                            TextView tv = (TextView) view.findViewById(
                                                                    R.id.snackbar_text);
                                                            tv.setTextColor(Color.WHITE);
                                                            tv.setMaxLines(6);
                                                            snack.show();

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
                                                        + BaseEncoding.base16().encode(handshakeData.get("serverHello")).toUpperCase()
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
                        String result = response.body().string()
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
                            clientHelloKeys = PairingCrypto.parseClientHello(userData,
                                    handshakeData.get("hash"), handshakeData.get("AES_key"),
                                    "654321");
                        } catch (GeneralSecurityException e) {
                            // A client hello that does not verify stops pairing, as a client ack
                            // that does not verify does in step 2.
                            e.printStackTrace();
                            return;
                        }
                        String clientAckMsg = null;
                        try {
                            clientAckMsg = PairingCrypto.createServerAck(clientHelloKeys.get("SKPrime"));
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
                        String result = response.body().string()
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
                            if (response.body() != null) {
                                response.body().close();
                            }
                            return;
                        } else {
                            try {
                                // This uses the SKPrime from step 1, so clientHelloKeys must not be
                                // replaced between the two steps. On failure the body is closed
                                // and nothing is stored.
                                PairingCrypto.verifyClientAck(value, clientHelloKeys.get("SKPrime"));
                            } catch (GeneralSecurityException e) {
                                e.printStackTrace();
                                if (response.body() != null) {
                                    response.body().close();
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
                            sendDelete = true;
                            discoveryThread = new Thread(new PairingTask());
                            discoveryThread.start();
                            try {
                                discoveryThread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Keep the session key
                        sessionKey = clientHelloKeys.get("ctx");

                        // Store the session key and session id for this device
                        firetvTokens
                                .add(connectedDevice.getFriendlyName()
                                        + ":" + BaseEncoding.base16().encode(sessionKey)
                                        + ":" + socketPort);
                        // Each entry reads name:key:session, for example "Living Room:<encoded
                        // ctx>:3". A HashSet ignores an identical entry. commit() writes
                        // synchronously, and that happens here on the callback thread.
                        prefsEditor.putStringSet("firetvTokens", firetvTokens);
                        prefsEditor.commit();

                        if (sessionKey != null) {
                            // Show pairing success Snackbar
                            Snackbar snack = Snackbar.make(rootView,
                                    String.format(getResources().getString(
                                            R.string.snackbar_samsung_tv_j_h_pairing_confirmed_msg),
                                            connectedDevice.getFriendlyName()),
                                    Snackbar.LENGTH_LONG);
                            snack.setActionTextColor(Color.WHITE);
                            snack.setDuration(10 * 1000);
                            snack.setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // do nothing here
                                }
                            });

                            View view = snack.getView();
                            view.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                            TextView tv = (TextView) view
                                    .findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            tv.setMaxLines(6);
                            snack.show();
                            showReviewPrompt();
                        }
                    }

                    // This is the common close for every branch that did not return early.
                    if (response.body() != null) {
                        response.body().close();
                    }

                }

                @Override
                public void onFailure(Call call, IOException e) {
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
                                    snack.setActionTextColor(Color.WHITE);
                                    snack.setDuration(10 * 1000);
                                    snack.setAction(MainActivity.this.getResources().getString(R.string.ok),
                                            new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // do nothing here
                                        }
                                    });

                                    View view = snack.getView();
                                    view.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.colorAccentDark));
                                    TextView tv = (TextView) view
                                            .findViewById(R.id.snackbar_text);
                                    tv.setTextColor(Color.WHITE);
                                    tv.setMaxLines(6);
                                    snack.show();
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

            call.enqueue(response);
        }
    }

    // End PairingTask


    // Connects to the TV, sends the handshake and reads replies until the TV accepts or refuses.
    // The connect and reads block, so this must run off the main thread.
    public class SocketConnectRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Close any earlier socket first so a reconnect does not leave the old connection
                // open.
                Socket socket = MainActivity.this.socket;
                if (socket != null) {
                    socket.close();
                }
                MainActivity.this.socket = new Socket();
                // The second argument of InetSocketAddress is the port, here taken from
                // connectTimeoutMs; the 5000 is the connect timeout in milliseconds.
                MainActivity.this.socket.connect(new InetSocketAddress(MainActivity.deviceIp, MainActivity.this.connectTimeoutMs), 5000);
                if (MainActivity.this.socket != null) {
                    MainActivity.this.socketOutput = new DataOutputStream(MainActivity.this.socket.getOutputStream());
                    DataInputStream dataInputStream = new DataInputStream(MainActivity.this.socket.getInputStream());
                    MainActivity.this.socketOutput.write(MainActivity.buildHandshakeMessage(MainActivity.this));
                    // Cleared before the delayed check so a refusal from an earlier attempt does
                    // not suppress the prompt.
                    MainActivity.this.disconnected = false;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The reply loop may set either flag within the 500 ms, so the prompt
                            // appears only while the TV has given neither answer.
                            if (MainActivity.this.isSocketReady || MainActivity.this.disconnected) {
                                return;
                            }
                            if (MainActivity.connectedDevice == null) {
                                MainActivity.showConnected(MainActivity.this);
                            } else {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the activity's window is gone, BadTokenException is
                                        // caught and no prompt is shown.
                                        try {
                                            MainActivity mainActivity = MainActivity.this;
                                            Snackbar snackbar = Snackbar.make(mainActivity.rootView, String.format(mainActivity.getResources().getString(R.string.snackbar_samsung_tv_allow_connection_token_msg), MainActivity.connectedDevice.getFriendlyName()), Snackbar.LENGTH_LONG);
                                            snackbar.setActionTextColor(Color.WHITE);
                                            snackbar.setDuration(10000);
                                            snackbar.setAction(mainActivity.getResources().getString(R.string.ok), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // The action only dismisses the snackbar.
                                                }
                                            });
                                            View snackbarView = snackbar.getView();
                                            snackbarView.setBackgroundColor(mainActivity.getResources().getColor(R.color.colorAccentDark));
                                            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                                            textView.setTextColor(Color.WHITE);
                                            textView.setMaxLines(6);
                                            snackbar.show();
                                        } catch (WindowManager.BadTokenException e6) {
                                        }
                                    }
                                });
                            }
                        }
                    }, 500L);
                    // Read the TV's replies to the handshake.
                    while (true) {
                        // This blocks until a byte arrives. End of stream throws EOFException,
                        // which the IOException handler turns into a disconnect.
                        byte readByte = dataInputStream.readByte();
                        // readByte returns a signed byte, so -1 here is the byte 0xFF, not end of
                        // stream.
                        if (readByte == -1) {
                            return;
                        }
                        // A 100 is followed by three bytes: 0,1,0 marks the socket ready and 0,0,0
                        // disconnects. Any other triple is ignored and reading goes on.
                        if (readByte == 100) {
                            byte readByte2 = dataInputStream.readByte();
                            byte readByte3 = dataInputStream.readByte();
                            byte readByte4 = dataInputStream.readByte();
                            if (readByte2 == 0 && readByte3 == 1 && readByte4 == 0) {
                                MainActivity.this.isSocketReady = true;
                                return;
                            } else if (readByte2 == 0 && readByte3 == 0 && readByte4 == 0) {
                                MainActivity.this.disconnectSocket();
                                MainActivity.this.disconnected = true;
                                return;
                            }
                        } else if (readByte == 101) {
                            // After a 101, only a 0 ends the connection; any other value keeps the
                            // loop reading.
                            if (dataInputStream.readByte() == 0) {
                                MainActivity.this.disconnectSocket();
                                MainActivity.this.disconnected = true;
                                return;
                            }
                        }
                    }
                }
                // Reached only when socket is null after connecting.
                MainActivity.this.disconnectSocket();
            } catch (UnknownHostException e6) {
                boolean isAmazon = MainActivity.amazonBuild;
                MainActivity.this.disconnectSocket();
            } catch (IOException e7) {
                boolean isAmazon = MainActivity.amazonBuild;
                MainActivity.this.disconnectSocket();
            }
        }
    }

    public void refreshOptionsMenu() {
        supportInvalidateOptionsMenu();
    }

    public static void updateDeviceList(MainActivity activity) {
        showConnected(activity);
    }

    public void onDiscoveryDestroyed() {
        // The caller has already stopped and released discovery and finishes the activity next.
    }

    public static boolean isChromecast(ConnectableDevice device) {
        return device != null && device.getServiceByName("Chromecast") != null;
    }

    // LG devices take the plain mirroring app even when they announce port 6466 or Chromecast.
    public static boolean isStandardMirroringDevice(ConnectableDevice device) {
        return isWebOsTv(device);
    }

    public static boolean isBasicMirroringDevice(ConnectableDevice device) {
        return isNetcastTv(device);
    }

    // The colour and key commands go out as Samsung KEY_* codes.
    public static boolean isKeyCommandTv(ConnectableDevice device) {
        return isSamsungDevice(device);
    }

    // Device checks SettingsActivity makes before it offers app shortcuts and loads their icons.
    public static boolean isRoku(ConnectableDevice device) {
        return isRokuDevice(device);
    }

    public static boolean isFireTv(ConnectableDevice device) {
        return isAmazonDevice(device);
    }

    // webOS app icons are image URLs that load after the app list arrives.
    public static boolean hasRemoteAppIcons(ConnectableDevice device) {
        return isWebOsTv(device);
    }

    // Samsung icons are base64 images up to 2019 and drawables after that.
    public static boolean hasYearDependentIcons(ConnectableDevice device) {
        return isSamsungDevice(device);
    }

    // Port 6466 devices get the static app list with drawable icons.
    public static boolean hasStaticAppIcons(ConnectableDevice device) {
        return isPort6466Device(device);
    }

    // Other Android TVs cannot be controlled, so they get no shortcuts.
    public static boolean restrictsAppShortcuts(ConnectableDevice device) {
        return isAndroidTv(device);
    }

    public static boolean lacksAppShortcuts(ConnectableDevice device) {
        return isVizioDevice(device);
    }

    // Netcast has a fixed Netflix/YouTube list instead of the TV's app list.
    public static boolean lacksAppList(ConnectableDevice device) {
        return isNetcastTv(device);
    }
}
