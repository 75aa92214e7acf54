/*
 * Launch screen that decides where the app goes. In television UI mode onCreate does nothing, and
 * each onResume opens TvActivity without animation. Devices that report the checked TV system
 * feature in another UI mode get an unsupported dialog that sends the task to the back. Otherwise
 * onCreate stores showAd, handles the first-start flag and starts MainActivity, through
 * navigateToMain when premium was not purchased. Static fields such as instance and adFailed are
 * shared with MainActivity and the ad callbacks.
 */
package de.zallarex.roku.tv.remote.control;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and used as the context for the unsupported dialog.
     */
    public static Context appContext;
    /**
     * Set here when ads should show, and also by the interstitial callbacks when an ad fails.
     */
    public static boolean adFailed = false;
    public static int currentUiMode = -1;
    /**
     * Read by InterstitialFullScreenCallback to clear adShowing after an ad is dismissed.
     */
    public static SplashActivity instance;
    public boolean adShowing = false;
    // Set by MainActivity when the shop is to be shown or the interstitial skipped.
    public static boolean showShop = false;
    public static boolean skipInterstitial = false;
    public boolean shopPending = false;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Kept so a second request while the dialog is up does not open another one.
     */
    public AlertDialog unsupportedDialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        appContext = this;
        instance = this;
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // Television mode is left to onResume, which runs after onCreate.
        if (uiModeManager.getCurrentModeType()==Configuration.UI_MODE_TYPE_TELEVISION ) {
            // TV devices are redirected in onResume
        } else if (appContext.getPackageManager().hasSystemFeature("com.google.android.tv")) {
            showTvUnsupportedDialog();
        } else {
            this.prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            this.prefsEditor = this.prefs.edit();
            // A missing key reads as true, so the first run counts as a first start.
            boolean firstAppStart = this.prefs.getBoolean("firstAppStart", true);
            // showAd is written as true and committed on every non-TV start.
            this.prefsEditor.putBoolean("showAd", true);
            this.prefsEditor.commit();
            // On a first start only non-premium users are sent on from here; in both cases
            // firstAppStart is then stored as false.
            if (firstAppStart) {
                if (!this.prefs.getBoolean("iapPurchasedPremium", false)) {
                    navigateToMain();
                }
                this.prefsEditor.putBoolean("firstAppStart", false);
                this.prefsEditor.commit();
            } else if (!this.prefs.getBoolean("iapPurchasedPremium", false)) {
                navigateToMain();
            } else {
                // Premium users on later starts bypass navigateToMain.
                startActivity(new Intent(this, MainActivity.class));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("LOG_TAG", "SPLASHACTIVITY: onDestroy()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("LOG_TAG", "SPLASHACTIVITY: onResume()");
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // The check runs on every resume, so each return to this screen in television mode opens
        // TvActivity again.
        if (uiModeManager.getCurrentModeType()== Configuration.UI_MODE_TYPE_TELEVISION) {
            // go to TvActivity
            Intent intent = new Intent(this, TvActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (appContext.getPackageManager().hasSystemFeature("com.google.android.tv")) {
            showTvUnsupportedDialog();
        }
    }

    public void navigateToMain() {
        // Both paths start MainActivity. The only difference is adFailed: with ads to show and no
        // premium, it is set true first. For example, shouldShowAds true and isPremium false sets
        // adFailed and then starts MainActivity.
        if (!util.AppUtils.shouldShowAds(appContext) || util.AppUtils.isPremium()) {
            startActivity(new Intent(this, MainActivity.class));
            return;
        }
        adFailed = true;
        startActivity(new Intent(this, MainActivity.class));
    }

    public final void showTvUnsupportedDialog() {
        try {
            // onCreate and the onResume after it both ask for the dialog: it is shown once.
            if (unsupportedDialog != null && unsupportedDialog.isShowing()) {
                return;
            }
            // appContext is this activity, which gives the dialog a window token.
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setTitle(getResources().getString(R.string.tv_unsupported_title)).setCancelable(true).setMessage(getResources().getString(R.string.tv_unsupported_msg)).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialogInterface, int i) {
                    // OK sends the whole task to the background without finishing it.
                    moveTaskToBack(true);
                }
            });
            AlertDialog create = builder.create();
            unsupportedDialog = create;
            // Cancelling by back or outside touch also sends the task to the background.
            create.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override // android.content.DialogInterface.OnCancelListener
                public void onCancel(DialogInterface dialogInterface) {
                    moveTaskToBack(true);
                }
            });
            create.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("RokuRemoteApp", "Fail to display Dialog (BadTokenException)");
        }
    }
}
