package de.zallarex.roku.tv.remote.control;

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
import callbacks.ActivityCallback;
import com.connectsdk.device.ConnectableDevice;
import compat.BaseActivity;
import java.util.ArrayList;
import java.util.List;
import util.DeviceNameMatcher;

@SuppressLint("JavascriptInterface")
public class MainActivity extends BaseActivity implements ActivityCallback {

    /**
     * Static, so it must be assigned before any static helper here that loads resources through
     * it.
     */
    public static Context appContext;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Must stay non-null, because the if(isPro) checks below unbox it.
     */
    public static Boolean isPro = Boolean.FALSE;

    public static ConnectableDevice connectedDevice;

    //lists to store the channels' & apps' data
    public static List<String> appIds;
    /**
     * Filled in parallel with appIds and appIcons, and read by the same index.
     */
    public static List<String> appNames;
    public static List<Bitmap> appIcons;

    public static int modelYear;

    public RelativeLayout mainLayout;
    public View primaryView;
    public View secondaryView;
    public boolean statusFlag;
    public ProgressDialog progressDialog;
    public String primaryText = "";
    public String secondaryText = "";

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
        } else if(isFireTvDevice(connectedDevice)) {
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
            if(isPort6466Device(connectedDevice) || isChromecastDevice(connectedDevice)) {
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

}
