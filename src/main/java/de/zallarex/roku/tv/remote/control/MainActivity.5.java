package de.zallarex.roku.tv.remote.control;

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
import h2.ActivityCallback;

import java.io.BufferedReader;
import java.net.Socket;
import java.util.HashSet;

/**
 * Channel key dispatch and theme switching for the connected TV. The connection, device and
 * shortcut state are static, so every instance of this activity shares them.
 */
@SuppressLint("JavascriptInterface")
public class MainActivity extends e.f_2 implements ActivityCallback {
    public static boolean extraKeysVisible;
    public static Context appContext;
    public static ConnectableDevice connectedDevice;
    public static ImageView appShortcut1View;
    public static ImageView amazonLogo;
    public static ImageView appShortcut3View;
    public static String appIdKey1;
    public static String appIdKey3;
    public static String amazonModelId;
    public static String fourthMatchValue;
    public static String fifthMatchValue;
    public static String amazonImageUrl;
    /**
     * This is a boxed Boolean and is unboxed by every "if (isPro)" here, so assigning null would
     * throw NullPointerException on the next channel press or theme change.
     */
    public static Boolean isPro = Boolean.FALSE;
    public static boolean clientTokenValid = false;
    public static HashSet<String> stringSet = new HashSet<>();
    public Animation fadeAnimation;
    public ImageView backButton;
    public ImageView backIcon;
    public ImageView connectButton;
    public ImageView inputIcon;
    public ImageView hdmiIcon;
    public RelativeLayout mainLayout;
    public ImageView inputIcon2;
    public GridView appGrid;
    public ImageView iconImage;
    public ImageView arrowLeftIcon;
    public ImageView arrowRightIcon;
    public ImageView arrowUpIcon;
    public ImageView arrowDownIcon;
    public ImageView extraIcon;
    public ImageView crossButton;
    public ImageView okButtonImage;
    public TextView titleText;
    public ImageView backIcon3;
    public ImageView dpadRightIcon;
    public ImageView dpadOkIcon;
    public ImageView muteButton;
    public ImageView muteIcon;
    public Socket socket;
    public ImageView backImage;
    public ImageView homeButton;
    public ImageView channelDownIcon2;
    public ImageView castIcon;
    public RelativeLayout rootLayout;
    public ImageView channelUpButton;
    public View rootView;
    public ImageView channelDownButton;
    public View contentView;
    public SharedPreferences prefs;
    public ImageView bottomPanelIcon;
    public boolean isPendingAction;
    public ProgressDialog progressDialog;
    public BufferedReader socketReader;
    public TextView titleTextView;
    public EditText textInput;
    public RelativeLayout overlayLayout;
    public TextView hintText;
    /**
     * Counts channel up/down presses on this instance, including presses that end in an upgrade
     * prompt or an unavailable-feature message.
     */
    public int keyPressCount = 0;
    public boolean statusFlag = false;
    public boolean fireTvChannelPending;
    public boolean bodyEmpty;
    public int iconSizePx;
    /**
     * The Samsung branches treat -1 as "no port known" and then fall back to sendRemoteKey.
     */
    public int socketPort;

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
                    titleTextView.setText(getResources().getString(R.string.header_title));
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
                        restoreColorView(channelDownIcon2);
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
                        grayscaleView(channelDownIcon2);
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
                    grayscaleView(channelDownIcon2);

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
                            int ignored = s3.d.c;
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager
                                    .load("https://m.media-amazon.com/images/I/31RgIXJdI5L.png").b())
                                    .i(R.drawable.tv_cast)).p(new f4.a_2(iconSizePx, 0), true)).into(appShortcut1View);
                        } else if (appIdKey1.equals("274144")) {
                            RequestManager requestManager = Glide.with(appContext);
                            int ignored = s3.d.c;
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager
                                    .load("https://m.media-amazon.com/images/I/41RG-lZGCyL.png").b())
                                    .i(R.drawable.screen_mirroring_app)).p(new f4.a_2(iconSizePx, 0), true)).into(appShortcut1View);
                        } else {
                            ((RequestBuilder) ((RequestBuilder) Glide.with(appContext).load(fourthMatchValue).b())
                                    .p(new f4.a_2(iconSizePx, 0), true)).into(appShortcut1View);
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
                            int ignored = s3.d.c;
                            ((RequestBuilder) ((RequestBuilder) requestManager
                                    .load("https://m.media-amazon.com/images/I/31RgIXJdI5L.png").b())
                                    .p(new f4.a_2(iconSizePx, 0), true)).into(amazonLogo);
                        } else if (amazonModelId.equals("274144")) {
                            RequestManager requestManager = Glide.with(appContext);
                            int ignored = s3.d.c;
                            ((RequestBuilder) ((RequestBuilder) requestManager
                                    .load("https://m.media-amazon.com/images/I/41RG-lZGCyL.png").b())
                                    .p(new f4.a_2(iconSizePx, 0), true)).into(amazonLogo);
                        } else {
                            ((RequestBuilder) ((RequestBuilder) Glide.with(appContext).load(amazonImageUrl).b())
                                    .p(new f4.a_2(iconSizePx, 0), true)).into(amazonLogo);
                        }
                    }
                    // Applied whether or not a new image was requested.
                    amazonLogo.setClipToOutline(true);
                    if (fifthMatchValue != null) {
                        // appIdKey3 must be non-null whenever fifthMatchValue is set.
                        if (appIdKey3.equals("58621")) {
                            RequestManager requestManager = Glide.with(appContext);
                            int ignored = s3.d.c;
                            ((RequestBuilder) ((RequestBuilder) requestManager
                                    .load("https://m.media-amazon.com/images/I/31RgIXJdI5L.png").b())
                                    .p(new f4.a_2(iconSizePx, 0), true)).into(appShortcut3View);
                        } else if (appIdKey3.equals("274144")) {
                            RequestManager requestManager = Glide.with(appContext);
                            int ignored = s3.d.c;
                            ((RequestBuilder) ((RequestBuilder) requestManager
                                    .load("https://m.media-amazon.com/images/I/41RG-lZGCyL.png").b())
                                    .p(new f4.a_2(iconSizePx, 0), true)).into(appShortcut3View);
                        } else {
                            ((RequestBuilder) ((RequestBuilder) Glide.with(appContext).load(fifthMatchValue).b())
                                    .p(new f4.a_2(iconSizePx, 0), true)).into(appShortcut3View);
                        }
                    }
                    // Applied whether or not a new image was requested.
                    appShortcut3View.setClipToOutline(true);
                } catch (WindowManager.BadTokenException e) {
                }
            }
        });
    }

}
