package de.zallarex.roku.tv.remote.control;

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
import callbacks.ActivityCallback;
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

/**
 * Main remote screen. The static fields are shared state that the key handlers read. Each key
 * handler checks device families in a fixed order, and the first check that matches wins.
 */
@SuppressLint("JavascriptInterface")
public class MainActivity extends e.f_2 implements ActivityCallback {
    public static boolean amazonBuild;
    public static String deviceIp;
    public static boolean extraKeysVisible;
    public static Context appContext;
    public static MainActivity instance;
    public static ConnectableDevice connectedDevice;
    public static RelativeLayout colorKeysLayout;
    public static ImageView appShortcut1View;
    public static ImageView amazonLogo;
    public static ImageView appShortcut3View;
    public static String appIdKey1;
    public static String appIdKey3;
    public static String amazonModelId;
    /**
     * This is a boxed Boolean that is auto-unboxed in several places, so it must never be set to
     * null or those reads throw.
     */
    public static Boolean isPro = Boolean.FALSE;
    public static boolean clientTokenValid = false;
    public static HashSet<String> dlnaServiceEntries = new HashSet<>();
    public Animation fadeAnimation;
    public ImageView homeButton;
    public ImageView backButton;
    public ImageView logoImage;
    public ImageView guideIcon;
    public ImageView homeIcon;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public RecyclerView appList;
    public ImageView upIcon;
    public ImageView downIcon;
    public RelativeLayout rootLayout;
    public ImageView backIcon;
    public ImageView busyIndicator;
    public ImageView crossButton;
    public ImageView okButtonImage;
    public TextView titleView;
    public ImageView backIcon3;
    public ImageView homeButton2;
    public ImageView backImage;
    public ImageView channelDownIcon;
    public ImageView muteButton;
    public Socket socket;
    public ImageView dpadRightIcon;
    public ImageView dpadOkIcon;
    public ImageView muteIcon;
    public ImageView castIcon2;
    public RelativeLayout adLayout;
    public ImageView channelUpButton;
    public View contentView;
    public ImageView channelDownButton;
    public View rootView;
    public SharedPreferences prefs;
    public ImageView bottomPanelIcon;
    public boolean connecting;
    public ProgressDialog progressDialog;
    public EditText textInput;
    public RelativeLayout adBannerWrapper;
    public TextView hintText;
    public boolean busyFlag = false;
    public boolean isPendingAction = false;
    public String modelName = "";
    public String modelNumber = "";
    public boolean fireTvChannelPending;
    public boolean bodyEmpty;
    public int iconSizePx;
    /**
     * -1 means no port is known. The key handlers prefer an open socket over this port.
     */
    public int socketPort;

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
                    upIcon.setImageBitmap(fadingImage);
                    fadingImage = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.arrow_down_roku);
                    downIcon.setImageBitmap(fadingImage);
                    fadingImage = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.arrow_left_roku);
                    leftIcon.setImageBitmap(fadingImage);
                    fadingImage = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.arrow_right_roku);
                    rightIcon.setImageBitmap(fadingImage);
                    fadingImage = BitmapFactory.decodeResource(appContext.getResources(), 2131165374);
                    backIcon3.setImageBitmap(fadingImage);
                    fadingImage = BitmapFactory.decodeResource(appContext.getResources(), 2131165579);
                    castIcon2.setImageBitmap(fadingImage);
                    hintText.setText(R.string.power_button_title);

                    // Pro users get the colored versions of these keys and everyone else gets the
                    // grayed versions. Both lists must name the same views, or a key keeps its
                    // previous look after the pro state changes.
                    if (isPro) {
                        restoreColorView(muteIcon);
                        restoreColorView(castIcon2);
                        restoreColorView(bottomPanelIcon);
                        restoreColorView(channelUpButton);
                        restoreColorView(channelDownButton);
                        restoreColorView(homeButton2);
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
                        grayscaleView(castIcon2);
                        grayscaleView(bottomPanelIcon);
                        grayscaleView(channelUpButton);
                        grayscaleView(channelDownButton);
                        grayscaleView(homeButton2);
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
                            com.bumptech.glide.f_2 httpGlideUrl = (com.bumptech.glide.f_2) com.bumptech.glide.b_2.d(appContext).j("http://" + deviceIp + ":8060/query/icon/" + appIdKey1).b();
                            ((com.bumptech.glide.f_2) httpGlideUrl.p(new f4.a_2(iconSizePx, 0), true)).w(appShortcut1View);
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
                            com.bumptech.glide.f_2 httpGlideUrl = (com.bumptech.glide.f_2) com.bumptech.glide.b_2.d(appContext).j("http://" + deviceIp + ":8060/query/icon/" + amazonModelId).b();
                            ((com.bumptech.glide.f_2) httpGlideUrl.p(new f4.a_2(iconSizePx, 0), true)).w(amazonLogo);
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
                            com.bumptech.glide.f_2 httpGlideUrl = (com.bumptech.glide.f_2) com.bumptech.glide.b_2.d(appContext).j("http://" + deviceIp + ":8060/query/icon/" + appIdKey3).b();
                            ((com.bumptech.glide.f_2) httpGlideUrl.p(new f4.a_2(iconSizePx, 0), true)).w(appShortcut3View);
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

}
