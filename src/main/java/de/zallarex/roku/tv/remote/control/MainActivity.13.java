package de.zallarex.roku.tv.remote.control;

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
import listeners.ActivityCallback;
import network.WebSocketFactory;
import app.remote.callbacks.HideKeyboardRunnable;
import util.StringBuilders;

/**
 * Main screen of the remote. It handles the search and QR scan results and layered back
 * navigation. Several views and the activity itself are held in static fields so other classes can
 * reach them.
 */
@SuppressLint("JavascriptInterface")
public class MainActivity extends e.f_2 implements ActivityCallback
{
    public static TextView statusText;
    public static RelativeLayout colorKeysLayout;

    /**
     * Used as the dialog context throughout this class.
     */
    public static MainActivity instance;
    /**
     * Used for string lookups inside dialog builders and click listeners.
     */
    public static Context appContext;

    public ListView deviceList;

    public RelativeLayout mainLayout;
    public RelativeLayout controlsLayout;
    public RelativeLayout connectedBanner;
    public RelativeLayout adLayout;
    public RelativeLayout bannerLayout;
    public RelativeLayout mainActionOverlayPanel;

    public boolean active = false;

    public View rootView;

    public String fireIp = "0.0.0.0";

    public WebSocketFactory httpClient;

    public ImageView logoImage;
    public ImageView homeIcon;
    public ImageView backIcon;
    public ImageView navIcon;

    public TextView titleText;

    public FirebaseAnalytics analytics;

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
                                                Uri uri = Uri.parse(StringBuilders.newBuilder("market://details?id=")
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
                                                    Uri uri2 = Uri.parse(StringBuilders.newBuilder("http://play.google.com/store/apps/details?id=")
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
                                    View snackbarView = snack.c;
                                    snack.l(Color.WHITE);
                                    snack.e = 8000;
                                    snackbarView.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                                    TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                                    textView.setTextColor(Color.WHITE);
                                    textView.setMaxLines(5);
                                    snack.n();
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

                                analytics.a.zzx("connection_error_qr", errorInfo);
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
                                                    Uri uri = Uri.parse(StringBuilders.newBuilder("market://details?id=")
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
                                                        Uri uri2 = Uri.parse(StringBuilders.newBuilder("http://play.google.com/store/apps/details?id=")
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
                connectedBanner.getVisibility() != View.VISIBLE &&
                adLayout.getVisibility() != View.VISIBLE &&
                mainLayout.getVisibility() != View.VISIBLE &&
                deviceList.getVisibility() != View.VISIBLE &&
                colorKeysLayout.getVisibility() != View.VISIBLE) {
            f.b();
        }

        // While bannerLayout is visible, back calls f.b() and returns without closing any layer
        // below. If the first check also matched, f.b() runs twice in one press.
        if(bannerLayout.getVisibility() == View.VISIBLE) {
            f.b();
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

                    if (connectedBanner.getVisibility() == View.VISIBLE) {
                        connectedBanner.setVisibility(View.GONE);
                        hideKeyboard(MainActivity.instance, connectedBanner);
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
}
