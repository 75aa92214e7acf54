package de.zallarex.roku.tv.remote.control;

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
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzgh;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.android.billingclient.api.Purchase;
import app.remote.callbacks.PurchasePendingDialog;
import billing.BillingManager;
import h2.g_2;
import h2.j_2;
import h2.n_2;
import h2.o;
import h2.v_2;
import h2.w;
import h2.y;

import java.io.BufferedReader;
import java.net.Socket;
import java.util.List;
import java.util.Objects;

@SuppressLint("JavascriptInterface")
public class MainActivity extends e.f_2 implements j_2
{
    public static Boolean isPro = Boolean.FALSE;
    public static String adUnitId = "";
    public static boolean clientTokenValid = false;
    public static String clientToken = "";
    public int keyPressCount = 0;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public static BillingManager billingManager;
    public FirebaseAnalytics analytics;
    public FirebaseCrashlytics crashlytics;
    public static Context appContext;
    public boolean isPendingAction;
    public View rootView;
    public View contentView;
    public EditText textInput;
    public ImageView logoImage;
    public ImageView iconImage;
    public TextView titleView;
    public ImageView backButton;
    public ImageView crossButton;
    public ImageView homeButton2;
    public ImageView homeButton;
    public ImageView arrowDownIcon;
    public ScrollView scrollView;
    public DevicePickerListView devicePicker;
    public ListView deviceList;
    public TextView emptyText;
    public RelativeLayout connectedBanner;
    public RelativeLayout rootLayout;
    public boolean isAdBannerShown = false;
    public AdView adView;
    public RelativeLayout adBannerWrapper;
    public RelativeLayout adBannerInnerWrapper;
    public ProgressDialog progressDialog;
    public InterstitialAd interstitialAd;
    public AdRequest.Builder adRequestBuilder;
    public AdRequest adRequest;
    public static ConnectableDevice connectedDevice;
    public boolean busy = false;
    public String apiKey = "";
    public String lockedTvType;
    public Socket socket;
    public int socketPort;
    public BufferedReader socketReader;

    @Override
    public void g(g_2 billingResult, List<Purchase> list) {
        busy = true;
        String errorMsg = "";
        int billingResponseCode = billingResult.a;

        // response code 0: OK
        if (billingResponseCode == 0 && list != null) {
            Purchase purchase = list.get(0);
            if (purchase == null) return;

            purchase.c();
            String sku = (String) purchase.c().get(0);
            if (sku == null || !sku.equals(appContext.getString(R.string.upgrade_sku))) return;

            // purchase state 1: purchased
            if (purchase.a() == 1) {

                // Acknowledge the purchase if it is not acknowledged yet
                if (!(purchase.c.optBoolean("acknowledged", true))) {
                    BillingManager manager = billingManager;
                    String purchaseToken = purchase.b();
                    Objects.requireNonNull(manager);

                    h2.a_2 params = new h2.a_2();
                    params.a = purchaseToken;
                    android.support.v4.media.a_2 billingClient = manager.billingClient;
                    com.google.firebase.b_2 acknowledgeListener = com.google.firebase.b_2.g;
                    h2.d _clientImpl = (h2.d) billingClient;
                    if (!_clientImpl.a()) {
                        w eventManager = _clientImpl.f;
                        g_2 resultCode = h2.x_2.l;
                        zzgh eventLogger = v_2.b(2, 3, resultCode);
                        y eventManager2 = (y) eventManager;
                        eventManager2.a(eventLogger);
                        acknowledgeListener.b(resultCode);
                    } else if (TextUtils.isEmpty(params.a)) {
                        zzb.zzk("BillingClient", "Please provide a valid purchase token.");
                        w eventManager = _clientImpl.f;
                        g_2 resultCode = h2.x_2.i;
                        zzgh eventLogger = v_2.b(26, 3, resultCode);
                        y eventManager2 = (y) eventManager;
                        eventManager2.a(eventLogger);
                        acknowledgeListener.b(resultCode);
                    } else if (!_clientImpl.l) {
                        w eventManager = _clientImpl.f;
                        g_2 resultCode = h2.x_2.b;
                        zzgh eventLogger = v_2.b(27, 3, resultCode);
                        y eventManager2 = (y) eventManager;
                        eventManager2.a(eventLogger);
                        acknowledgeListener.b(resultCode);
                    } else if (_clientImpl.h(new o(_clientImpl, params, acknowledgeListener, 3), 30000L, new n_2(_clientImpl, acknowledgeListener, 2), _clientImpl.d()) == null) {
                        g_2 resultCode = _clientImpl.f();
                        w eventManager = _clientImpl.f;
                        zzgh eventLogger = v_2.b(25, 3, resultCode);
                        y eventManager3 = (y) eventManager;
                        eventManager3.a(eventLogger);
                        acknowledgeListener.b(resultCode);
                    }
                }

                applyPremiumUnlock();
                showPurchased();

                // SNACKBAR: Purchase completed, thanks!
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try  {
                            Snackbar snackbar = null;
                            snackbar = Snackbar.j(rootView, getResources().getString(R.string.upgrade_snackbar_purchased), 0);
                            snackbar.l(Color.WHITE);
                            snackbar.e = 5000;
                            snackbar.m(new Snackbar.Callback() {
                                @Override
                                public void a(Snackbar snackbar, int event) { }
                                @Override
                                public void b(Snackbar snackbar) { }
                            });
                            snackbar.k(getResources().getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    homeButton.callOnClick();
                                }
                            });
                            View view = snackbar.c;
                            view.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                            TextView textView = (TextView)view.findViewById(R.id.snackbar_text );
                            textView.setTextColor(Color.WHITE);
                            textView.setMaxLines(3);
                            snackbar.n();
                        } catch (WindowManager.BadTokenException exception){}
                    }
                });

            } else {
                if (purchase.a() == 2) {
                    // ALERT DIALOG: Purchase payment is pending
                    errorMsg = getResources().getString(R.string.upgrade_purchase_state_pending);
                    runOnUiThread(new PurchasePendingDialog(this));
                } else if (purchase.a() == 0) {
                    // SNACKBAR: Purchase state is unspecified
                    errorMsg = getResources().getString(R.string.upgrade_purchase_state_unspecified);
                    showMessage(errorMsg);
                }
                if (this.analytics != null) {
                    Bundle errorBundle  = new Bundle();
                    errorBundle.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
                    util.DeviceInfo.context = appContext;
                    errorBundle.putString("android_os", "Android SDK: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")");
                    errorBundle.putString("error_type", "onPurchasesUpdated: " + errorMsg);
                    this.analytics.a.zzx("purchase_error", errorBundle);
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
                        snackbar = Snackbar.j(rootView, getResources().getString(R.string.upgrade_snackbar_restored), 0);
                        snackbar.l(Color.WHITE);
                        snackbar.e = 5000;
                        snackbar.m(new Snackbar.Callback() {
                            @Override
                            public void a(Snackbar snackbar, int event) { }
                            @Override
                            public void b(Snackbar snackbar) { }
                        });
                        snackbar.k(getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                homeButton.callOnClick();
                            }
                        });
                        View view = snackbar.c;
                        view.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                        TextView textView = (TextView)view.findViewById(R.id.snackbar_text );
                        textView.setTextColor(Color.WHITE);
                        textView.setMaxLines(3);
                        snackbar.n();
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
                        snackbar = Snackbar.j(rootView, getResources().getString(R.string.upgrade_snackbar_purchase_canceled), 0);
                        snackbar.l(Color.WHITE);
                        snackbar.e = 5000;
                        snackbar.m(new Snackbar.Callback() {
                            @Override
                            public void a(Snackbar snackbar, int event) { }
                            @Override
                            public void b(Snackbar snackbar) { }
                        });
                        snackbar.k(getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) { }
                        });
                        View view = snackbar.c;
                        view.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                        TextView textView = (TextView)view.findViewById(R.id.snackbar_text );
                        textView.setTextColor(Color.WHITE);
                        textView.setMaxLines(3);
                        snackbar.n();
                    } catch (WindowManager.BadTokenException exception){}
                }
            });
        } else {
            // SNACKBAR: Purchase error
            errorMsg = "onPurchasesUpdated: Code " + billingResponseCode + (!TextUtils.isEmpty(billingResult.b) ? (" (" + billingResult.b + ")") : "");
            if (this.analytics != null) {
                Bundle errorBundle  = new Bundle();
                errorBundle.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
                util.DeviceInfo.context = appContext;
                errorBundle.putString("android_os", "Android SDK: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")");
                errorBundle.putString("error_type",
                        (errorMsg != null ? errorMsg.substring(0, Math.min(errorMsg.length(), 99)) : "errorMsg is null")
                );
                this.analytics.a.zzx("purchase_error", errorBundle);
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
                            connectedBanner.setVisibility(View.VISIBLE);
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
        if (!isAdBannerShown)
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
                        adBannerInnerWrapper.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        adBannerInnerWrapper.setVisibility(View.VISIBLE);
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
            runOnUiThread(new InterstitialAdLoader(this));
        }
        else
        {
            interstitialAd = null;
            crashlytics.a.d("MAINACTIVITY: loadAd(): admobAdRequest is null");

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
}
