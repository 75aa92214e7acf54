package de.zallarex.roku.tv.remote.control;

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
import h2.j_2;
import h2.y;

import java.io.BufferedReader;
import java.net.Socket;
import billing.BillingManager;
import callbacks.BillingUnavailableTask;
import callbacks.PurchaseErrorTask;
import util.AppEnvironment;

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
// public class FireTvConnectTask implements Runnable
@SuppressLint({"JavascriptInterface"})
public class MainActivity extends e.f_2 implements j_2
{

  // Dialogs and toasts in this class are built on this static reference rather than on `this`, so
  // it must point at the live activity before any of them is shown.
  public static MainActivity instance;
  public static Context appContext;
  public static BillingManager billingManager;
  public static int sdkVersion;
  public static boolean discoveryEnabled;
  public static ConnectableDevice connectedDevice;
  public static TextView statusText;
  public static String connectedDeviceName = "unknown";
  public static String sessionToken = "";
  public Socket socket;
  public BufferedReader socketReader;
  public int socketPort;
  public boolean analyticsEnabled;
  public FirebaseAnalytics analytics;
  public FirebaseCrashlytics crashlytics;
  public boolean active = false;
  public boolean connecting2 = false;
  public boolean customChannelEnabled = false;
  public String requestPath;
  public String authBody;
  public String brandLabel = "";
  public boolean isFireTv;
  public boolean fireTvChannelPending;
  public boolean bodyEmpty;
  public String apiKey = "";
  public int serverPort;
  public Thread connectThread = null;
  public ProgressDialog loadingDialog;
  public SharedPreferences prefs;
  public SharedPreferences.Editor prefsEditor;
  public boolean isPendingAction;
  public static boolean adsShown;
  public ListView deviceList;
  public Animation fadeAnimation;
  public ProgressBar progressBar;
  public TextView titleText;
  public TextView priceText;
  public ImageView backIcon;
  public ImageView backIcon3;
  public ImageView arrowDownIcon;
  public ImageView homeIcon;
  public ImageView homeButton2;
  public ImageView backButton;
  public ImageView homeButton;
  public ImageView toolbarIcon;
  public ImageView statusIcon;
  public EditText textInput;
  public View rootView;
  public View contentView;
  public RelativeLayout contentLayout;
  public RelativeLayout bannerLayout;
  public RelativeLayout dpadLayout;
  public RelativeLayout mainLayout;
  public RelativeLayout adLayout;
  public RelativeLayout adBannerWrapper;
  public RelativeLayout controlsLayout;
  public RelativeLayout connectedBanner;
  public RelativeLayout rootLayout;
  public ProgressDialog progressDialog;
  public boolean isConnectionLocked = false;
  public int keyPressCount = 0;
  public boolean busy = false;
  public int connectAttempts = 0;
  public boolean connecting = false;
  public boolean paused = false;
  public boolean discoveryRunning = false;
  public TextView emptyText;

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
            y.a.d("This device does not support Google Play Services. User has to take action.");
          else {
            api.getErrorDialog(this, code, 9000).show();
            y.a.d("This device does not support Google Play Services.");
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
        if (Build.VERSION.SDK_INT >= 23 && a0.a_2.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
          DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (Build.VERSION.SDK_INT >= 23) {
                z.a_2.a(MainActivity.this, new String[]{Manifest.permission.CAMERA}, 9002);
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
    AppEnvironment.context = appContext;
    // When the store is available, a ready billing client queries SKU details only until it has
    // them; otherwise the connection is started. When the store is unavailable, the notice runs
    // only while isConnectionLocked is false.
    if (AppEnvironment.store.isAvailable()) {
      if (billingManager.isReady()) {
        if (!billingManager.hasSkuDetails()) {
          billingManager.querySkuDetails();
        }
      } else {
        billingManager.startConnection();
      }
    } else if (isConnectionLocked == false) {
      runOnUiThread(new BillingUnavailableTask(this));
    }
    // The analytics instance is only created when the preference already exists. On the very first
    // resume only the default is written, so analytics stays null and logPurchaseError skips
    // logging.
    if (prefs.contains("analyticsEnabled")) {
      analyticsEnabled = prefs.getBoolean("analyticsEnabled", true);
      analytics = FirebaseAnalytics.getInstance(appContext);
      analytics.setAnalyticsCollectionEnabled(analyticsEnabled);
    } else {
      prefsEditor.putBoolean("analyticsEnabled", true);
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
    q();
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
      if (discoveryEnabled == false) {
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
        if (connectedBanner.getVisibility() == View.VISIBLE) {
          connectedBanner.setVisibility(View.GONE);
          hideKeyboard(instance, connectedBanner);
        }
      }
    } else {
      if (statusText.getVisibility() == View.VISIBLE) {
        statusText.setVisibility(View.GONE);
        hideKeyboard(instance, statusText);
      }
      if (connectedBanner.getVisibility() == View.VISIBLE) {
        connectedBanner.setVisibility(View.GONE);
        hideKeyboard(instance, connectedBanner);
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
      AppEnvironment.context = appContext;
      String release = Build.VERSION.RELEASE;
      bundle.putString("android_os", "Android SDK: " + Build.VERSION.SDK_INT + " (" + release + ")");
      // The error text is cut to at most 99 characters, within Firebase Analytics' 100-character
      // parameter value limit. A 150-character message keeps characters 0 to 98. A null message is
      // logged as a fixed placeholder.
      bundle.putString("error_type", errorMsg != null ? errorMsg.substring(0, Math.min(errorMsg.length(), 99)) : "errorMsg is null");
      analytics.a.zzx("purchase_error", bundle);
    }
    showMessage(errorMsg);
  }

  // Same logging as logPurchaseError, but the message is posted through runOnUiThread, so this can
  // be called from a background thread.
  public void logPurchaseErrorOnUiThread(String errorMsg) {
    if (analytics != null) {
      Bundle bundle = new Bundle();
      bundle.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
      AppEnvironment.context = appContext;
      String release = Build.VERSION.RELEASE;
      bundle.putString("android_os", "Android SDK: " + Build.VERSION.SDK_INT + " (" + release + ")");
      bundle.putString("error_type", errorMsg != null ? errorMsg.substring(0, Math.min(errorMsg.length(), 99)) : "errorMsg is null");
      analytics.a.zzx("purchase_error", bundle);
    }
    runOnUiThread(new PurchaseErrorTask(this, errorMsg));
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
    if (AppEnvironment.canOpenShop(appContext) && AppEnvironment.isShopBlocked() == false) {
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
                if (billingManager != null && billingManager.skuDetails != null && billingManager.skuDetails.size() > 0) {
                  final String tempPriceWithPrefixAndPostfix = billingManager.skuDetails.get(0).b.optString("price");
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
                  " \"friendlyName\":\" " + connectedDeviceName + "\"\n" +
                  "}";
              fireTvChannelPending = true;
              isFireTv = true;
              bodyEmpty = false;
              connectThread = new Thread(new FireTvConnectTask());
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

  // isPro is a boxed Boolean that is unboxed in each `if (isPro)`, so it must never be set to
  // null.
  public static Boolean isPro = Boolean.FALSE;
  public static boolean clientTokenValid = false;
  public static boolean amazonBuild;

  // Built on the UI thread so it can be called from any thread. The action opens the upgrade
  // dialog with false, and the text may wrap to 5 lines.
  public final void showUpgradePrompt() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Snackbar snackbar = Snackbar.make(rootView,
            getResources().getString(R.string.snackbar_please_upgrade_to_unlock), Snackbar.LENGTH_LONG);
        snackbar.e = 8000;
        snackbar.setAction(getResources().getString(R.string.snackbar_please_upgrade_to_unlock_btn), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showUpgradeDialog(false);
          }
        });
        View snackbarView = snackbar.c;
        snackbarView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(5);
        snackbar.n();
      }
    });
  }

}
