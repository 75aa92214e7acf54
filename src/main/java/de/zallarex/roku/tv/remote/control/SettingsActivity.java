/*
 * Shows the settings screen: two persisted toggles and three shortcut image slots (left, middle,
 * right) that let a pro user pick an app for each slot on the connected device. The first toggle
 * stores diagnosticsEnabled and feeds Firebase analytics collection. The second stores
 * autoconnectEnabled and mirrors it into MainActivity.adsShown. Tapping a slot records its tag in
 * selectedPosition, checks the connection and MainActivity's capability helpers, and swaps the
 * settings wrapper for a grid picker. Picking a grid item writes the app id and image value into
 * static MainActivity fields and "currentInput:value" string sets, commits them to shared
 * preferences, and calls updateShortcutImage, which draws the icon on this screen and on
 * MainActivity and returns to the settings view. An inner Glide module replaces Glide's URL loader
 * with an OkHttp client built around CheckingTrustManager and PassThroughInterceptor.
 */
package de.zallarex.roku.tv.remote.control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.connectsdk.discovery.DiscoveryManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import app.remote.callbacks.DeviceIconAdapter;
import app.remote.callbacks.PassThroughInterceptor;
import app.remote.callbacks.NoDeviceDialogRunnable;
import app.remote.callbacks.NotConnectedDialogRunnable;
import app.remote.callbacks.SettingsDialogClickListener;
import app.remote.callbacks.CheckingTrustManager;
import app.remote.callbacks.UpgradeSnackbarRunnable;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import okhttp3.OkHttpClient;

/**
 * Activity that owns the views and per-screen state, while most shortcut data it reads and writes
 * lives in static MainActivity fields, so a change made here shows on the main screen without
 * passing a result back.
 */
public class SettingsActivity extends AppCompatActivity
{
    /**
     * Static handle set to the newest instance in onCreate, so other classes can reach this
     * screen.
     */
    public static SettingsActivity activeInstance;
    /**
     * Application context used for Glide requests, resource decoding and Firebase, so those calls
     * are not tied to this activity object.
     */
    public Context appContext;
    /**
     * Corner radius in pixels for RoundedCornersTransformation on every Glide-loaded slot icon;
     * the locally drawn bitmaps use a fixed radius of 100 instead.
     */
    public int imageRadius = 30;
    /**
     * Left slot on this screen; every locally drawn left image is also set on
     * MainActivity.appShortcut1View.
     */
    public ImageView leftShortcutImage;
    /**
     * Holds the normal settings content; it and shortcutButtons are always flipped as a pair by
     * onBackPressed, showShortcutPicker and updateShortcutImage.
     */
    public LinearLayout settingsWrapper;
    /**
     * Container of the picker grid; its visibility is how onBackPressed knows whether the picker
     * is open.
     */
    public RelativeLayout shortcutButtons;
    /**
     * Label and table of the shortcut section, hidden in onCreate for devices that fail the
     * shortcut capability test.
     */
    public TextView shortcutsLabel;
    public TableLayout shortcutsTable;
    /**
     * Middle slot; its locally drawn images are mirrored into MainActivity.amazonLogo.
     */
    public ImageView middleShortcutImage;
    /**
     * Right slot; its locally drawn images are mirrored into MainActivity.appShortcut3View.
     */
    public ImageView rightShortcutImage;
    /**
     * Adapter behind shortcutGrid; the grid's click handler reads MainActivity.appIds, appNames
     * and appImages at the clicked position.
     */
    public DeviceIconAdapter gridAdapter;
    public GridView shortcutGrid;
    /**
     * Slot being edited: "left", "middle" or "right" from the image tag, or
     * "shortcut_position_missing" when a tag is absent, which matches none of the grid handler's
     * branches and the default case of updateShortcutImage. It must be non-null when
     * updateShortcutImage runs, since a switch on a null String throws NullPointerException.
     */
    public String selectedPosition;
    public SharedPreferences prefs;
    /**
     * A single editor taken in onCreate and reused by every listener; each change is followed by
     * commit(), which writes synchronously on the calling thread.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Both toggles persist through prefsEditor; the autoconnect one also drives the static
     * MainActivity.adsShown.
     */
    public ToggleButton analyticsToggle, autoconnectToggle;
    /**
     * Made visible when a pro user opens the picker and hidden again in showShortcutPicker.
     */
    public ProgressBar progressBar;
    /**
     * Indeterminate dialog that showShortcutPicker dismisses before showing the grid.
     */
    public ProgressDialog loadingDialog;
    /**
     * View handed to Snackbar.make, so every snackbar on this screen is placed relative to this
     * anchor.
     */
    public View snackbarAnchor;

    /**
     * Back first closes the picker when it is open and restores the settings view; only when the
     * picker is not visible does the default back handling finish the activity.
     */
    @Override
    public void onBackPressed()
    {
        if (shortcutButtons.getVisibility() != View.VISIBLE)
        {
            super.onBackPressed();
        }
        else
        {
            shortcutButtons.setVisibility(View.GONE);
            settingsWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the screen in a fixed order: toolbar, preferences, Glide loader, section visibility,
     * toggles, slot listeners, reset button, picker grid, then restoring saved slot images. The
     * restore step must come after the image views and settingsWrapper and shortcutButtons are
     * bound, because updateShortcutImage writes into all of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Add materials design action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Any Throwable from setting up the support action bar is caught so the screen still
        // opens, with an alert shown instead of the toolbar actions.
        try
        {
            setSupportActionBar(toolbar);
            // Hides the title and app icon and shows only the up arrow, which
            // onOptionsItemSelected handles as android.R.id.home.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Throwable e)
        {
            // Throwable catch for appcompat
            try
            {
                // If the window token is no longer valid, show() throws BadTokenException, which
                // the inner catch swallows so the error path itself cannot crash the activity.
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(getResources().getString(R.string.actionbar_error_appcompat_title));
                alertDialog.setMessage(getResources().getString(R.string.actionbar_error_appcompat_msg));
                // The OK button is handled by SettingsDialogClickListener, which receives this
                // activity.
                alertDialog.setButton(getResources().getString(R.string.ok), new SettingsDialogClickListener(this));
                alertDialog.show();
            }
            catch (WindowManager.BadTokenException exception)
            {

            }
        }

        // Get instance of app context
        appContext = getApplicationContext();

        // Get shared preferences
        activeInstance = this;
        // Default shared preferences; the keys used in this class are diagnosticsEnabled,
        // autoconnectEnabled and the six youtube, amazon and netflix shortcut id and image sets.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        prefsEditor = prefs.edit();

        // Register OkHttp loader checking certificates with Glide
        Glide glide = Glide.get(this);
        // Runs on every onCreate; registry.replace installs a fresh OkHttp-backed loader each
        // time, and a failure while building the client is rethrown as RuntimeException out of
        // onCreate.
        new OkHttpGlideModule().registerComponents(this, glide, glide.getRegistry());

        // Snackbar anchor
        snackbarAnchor = findViewById(R.id.snackbarPositionBottomSettings);

        // Get settings layout
        LinearLayout settingsLayout = (LinearLayout) findViewById(R.id.rokuremoteSettingsLayout);

        // Bind components
        this.shortcutsLabel = (TextView)findViewById(R.id.customiseAppShortcutsTv);
        this.shortcutsTable = (TableLayout)findViewById(R.id.customiseAppShortcutsTable);

        // Get app shortcut layout
        LinearLayout appShortcutTableRow = (LinearLayout) findViewById(R.id.customiseAppShortcutLayout);

        // Hide customised app shortcuts from settings for devices without app shortcut support
        if (MainActivity.lacksAppShortcuts(MainActivity.connectedDevice) || MainActivity.lacksAppList(MainActivity.connectedDevice) || (!MainActivity.hasStaticAppIcons(MainActivity.connectedDevice) && MainActivity.restrictsAppShortcuts(MainActivity.connectedDevice)))
        {
            // The section is hidden when the connected device lacks app shortcuts or an app list,
            // or restricts shortcuts while lacking static icons; the same test in the slot click
            // handler shows a snackbar instead of the picker.
            this.shortcutsLabel.setVisibility(View.GONE);
            this.shortcutsTable.setVisibility(View.GONE);
        }
        else
        {
            // Both views are set visible explicitly, so the layout's default visibility does not
            // decide the result.
            this.shortcutsLabel.setVisibility(View.VISIBLE);
            this.shortcutsTable.setVisibility(View.VISIBLE);
        }

        // Get progress bar
        this.progressBar = (ProgressBar)this.findViewById(R.id.progressBarSettings);

        // Create loading dialog
        this.loadingDialog = new ProgressDialog(this);
        // The dialog shows a spinner with no progress value, since setIndeterminate(true) follows.
        loadingDialog.setMessage("Loading app list");
        loadingDialog.setIndeterminate(true);

        // Get diagnostics toggle button
        analyticsToggle = (ToggleButton) findViewById(R.id.analyticsToggleBtn);

        // Get diagnostics detail from shared prefs
        boolean diagnosticsEnabled = prefs.getBoolean("diagnosticsEnabled", true);

        // Toggle diagnostics
        analyticsToggle.setChecked(diagnosticsEnabled);

        // Set listener for analytics toggle button
        analyticsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            // Every change writes the flag and applies it to Firebase analytics collection at
            // once, so the stored value and the live setting match; a missing key read earlier as
            // true, so diagnostics start on.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    prefsEditor.putBoolean("diagnosticsEnabled", true);
                    // Collection is switched through the application context, so the setting
                    // outlives this activity.
                    FirebaseAnalytics.getInstance(appContext).setAnalyticsCollectionEnabled(true);
                }
                else
                {
                    prefsEditor.putBoolean("diagnosticsEnabled", false);
                    FirebaseAnalytics.getInstance(appContext).setAnalyticsCollectionEnabled(false);
                }
                // commit() stores the flag before the listener returns.
                prefsEditor.commit();
            }
        });

        // Get autoconnect toggle button
        autoconnectToggle = (ToggleButton) findViewById(R.id.autoconnectToggleBtn);

        // Toggle autoconnect detail from shared prefs
        autoconnectToggle.setChecked(MainActivity.adsShown);

        // Set listener for autoconnect toggle button
        autoconnectToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            // Stores autoconnectEnabled and mirrors it into MainActivity.adsShown; the initial
            // checked state came from adsShown rather than from a prefs read, so the toggle shows
            // the in-memory flag.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    prefsEditor.putBoolean("autoconnectEnabled", true);
                    MainActivity.adsShown = true;
                }
                else
                {
                    prefsEditor.putBoolean("autoconnectEnabled", false);
                    MainActivity.adsShown = false;
                }
                // Same synchronous commit as the diagnostics toggle.
                prefsEditor.commit();
            }
        });

        // Set listener for shortcut selection
        View.OnClickListener ocl = new View.OnClickListener()
        {
            // Shared by all three slot images; the clicked view's tag tells which slot is being
            // edited, and selectedPosition is set before any connection check so it is updated
            // even when the picker does not open.
            @Override
            public void onClick(View v)
            {
                // Get shortcut position
                if (v.getTag() != null)
                    selectedPosition = v.getTag().toString();
                else
                    selectedPosition = "shortcut_position_missing";

                // Check if a device is connected
                if (MainActivity.deviceIp == null || MainActivity.deviceIp.length() <= 0 || MainActivity.connectedDevice == null || !MainActivity.connectedDevice.isConnected())
                {
                    // Open no device or not connected alert dialog
                    DiscoveryManager manager = MainActivity.discoveryManager;
                    // A non-null discovery manager with no compatible devices gets the no-device
                    // dialog; every other case, including a null manager, gets the not-connected
                    // dialog.
                    if (manager != null && manager.getCompatibleDevices().size() == 0)
                    {
                        runOnUiThread(new NoDeviceDialogRunnable(SettingsActivity.this));
                    }
                    else
                    {
                        runOnUiThread(new NotConnectedDialogRunnable(SettingsActivity.this));
                    }
                    // Without a live connection nothing further runs, so no app list is fetched
                    // and the picker stays closed.
                    return;
                }

                if (MainActivity.instance != null)
                {
                    // Asks MainActivity to refresh its installed app list before the picker opens;
                    // skipped when MainActivity.instance is null.
                    MainActivity.instance.fetchInstalledApps();
                }

                // isFireTv devices never reach the picker from here; they only get the snackbar.
                if (MainActivity.isFireTv(MainActivity.connectedDevice))
                {
                    // Show Snackbar regarding custom apps
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // make takes LENGTH_LONG but setDuration(8000) replaces it, so the bar
                            // stays 8 seconds; white text and up to five lines keep the full
                            // message readable on the dark accent background.
                            Snackbar snack = Snackbar.make(snackbarAnchor, getResources().getString(R.string.snackbar_no_custom_channellist), Snackbar.LENGTH_LONG);
                            snack.setDuration(8000);
                            View view = snack.getView();
                            view.setBackgroundColor(SettingsActivity.this.getResources().getColor(R.color.colorAccentDark));
                            TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            tv.setMaxLines(5);
                            snack.show();
                        }
                    });
                }
                else if (MainActivity.lacksAppShortcuts(MainActivity.connectedDevice) || MainActivity.lacksAppList(MainActivity.connectedDevice) || (!MainActivity.hasStaticAppIcons(MainActivity.connectedDevice) && MainActivity.restrictsAppShortcuts(MainActivity.connectedDevice)))
                {
                    // Show Snackbar regarding custom apps
                    runOnUiThread(new Runnable() {
                        // Same snackbar as the isFireTv branch, for devices that fail the
                        // capability test onCreate uses to hide the shortcut section.
                        @Override
                        public void run()
                        {
                            Snackbar snack = Snackbar.make(snackbarAnchor, getResources().getString(R.string.snackbar_no_custom_channellist), Snackbar.LENGTH_LONG);
                            snack.setDuration(8000);
                            View view = snack.getView();
                            view.setBackgroundColor(SettingsActivity.this.getResources().getColor(R.color.colorAccentDark));
                            TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            tv.setMaxLines(5);
                            snack.show();
                        }
                    });
                }
                else
                {
                    // Open shortcut picker
                    if (MainActivity.isPro)
                    {
                        // The progress bar stays visible until showShortcutPicker hides it.
                        progressBar.setVisibility(View.VISIBLE);

                        if (MainActivity.hasRemoteAppIcons(MainActivity.connectedDevice))
                        {
                            // For hasRemoteAppIcons devices the picker opens 2000 ms later; the
                            // Handler is created in onClick on the UI thread, so the delayed call
                            // also runs there.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showShortcutPicker();
                                }
                            }, 2000);
                        }
                        else
                        {
                            // Other devices open the picker at once on the current UI thread.
                            showShortcutPicker();
                        }
                    }
                    else
                    {
                        // Shortcut picker requires the in-app upgrade
                        runOnUiThread(new UpgradeSnackbarRunnable(SettingsActivity.this));
                    }
                }
            }
        };

        // Add shortcut selection click listener
        leftShortcutImage = (ImageView)findViewById(R.id.customiseAppShortcut1);
        // Ids customiseAppShortcut1, 2 and 3 map to the left, middle and right slots in that
        // order.
        middleShortcutImage = (ImageView)findViewById(R.id.customiseAppShortcut2);
        rightShortcutImage = (ImageView)findViewById(R.id.customiseAppShortcut3);

        // Set appropriate tags
        leftShortcutImage.setTag("left");
        // The tags are what onClick copies into selectedPosition, and the grid handler matches
        // them with contains, so changing a tag string breaks the slot mapping.
        leftShortcutImage.setOnClickListener(ocl);

        middleShortcutImage.setTag("middle");
        middleShortcutImage.setOnClickListener(ocl);

        rightShortcutImage.setTag("right");
        rightShortcutImage.setOnClickListener(ocl);

        // Add reset button
        TextView restoreDefaultShortcuts = findViewById(R.id.restoreDefaultShortcuts);
        // Restores the three default shortcuts; available only to pro users, others get the
        // upgrade snackbar.
        restoreDefaultShortcuts.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (MainActivity.isPro)
                {
                    // Reset shortcut values to default
                    MainActivity.youtubeShortcutIds = (HashSet<String>) MainActivity.defaultYoutubeIds.clone();
                    // clone gives MainActivity new sets, so later additions and removals on the
                    // shortcut sets leave the default sets unchanged.
                    MainActivity.amazonShortcutIds = (HashSet<String>) MainActivity.defaultAmazonIds.clone();
                    MainActivity.netflixShortcutIds = (HashSet<String>) MainActivity.defaultNetflixIds.clone();

                    // Image sets are emptied rather than copied from defaults, because the default
                    // drawables are set directly on the views below.
                    MainActivity.youtubeShortcutImages = new HashSet<>();
                    MainActivity.netflixShortcutImages = new HashSet<>();
                    MainActivity.amazonShortcutImages = new HashSet<>();

                    // Store latest values in prefs
                    prefsEditor.putStringSet("youtubeShortcutId", MainActivity.youtubeShortcutIds);
                    // All six keys are written and committed together so the stored state matches
                    // the reset in-memory sets.
                    prefsEditor.putStringSet("youtubeShortcutImage", MainActivity.youtubeShortcutImages);
                    prefsEditor.putStringSet("amazonShortcutId", MainActivity.amazonShortcutIds);
                    prefsEditor.putStringSet("amazonShortcutImage", MainActivity.amazonShortcutImages);
                    prefsEditor.putStringSet("netflixShortcutId", MainActivity.netflixShortcutIds);
                    prefsEditor.putStringSet("netflixShortcutImage", MainActivity.netflixShortcutImages);
                    prefsEditor.commit();

                    // Reset selected images
                    MainActivity.amazonImageUrl = null;
                    // With amazonImageUrl, fourthMatchValue and fifthMatchValue null, the restore
                    // step in onCreate skips all three non-isRoku slots next time.
                    MainActivity.fourthMatchValue = null;
                    MainActivity.fifthMatchValue = null;

                    // Update current channelId/AppId
                    MainActivity.parseDeviceSets();

                    // Update image views
                    leftShortcutImage.setImageDrawable(getResources().getDrawable(R.drawable.channel_static_youtube));
                    // Outline clipping is switched on each time a drawable is swapped, on this
                    // screen and on MainActivity.
                    leftShortcutImage.setClipToOutline(true);
                    middleShortcutImage.setImageDrawable(getResources().getDrawable(R.drawable.channel_static_amazon_video));
                    middleShortcutImage.setClipToOutline(true);
                    rightShortcutImage.setImageDrawable(getResources().getDrawable(R.drawable.channel_static_netflix));
                    rightShortcutImage.setClipToOutline(true);
                    // These MainActivity views are static fields and must already be set, since
                    // they are dereferenced directly; updating them here changes the main screen
                    // without reloading it.
                    MainActivity.appShortcut1View.setImageDrawable(getResources().getDrawable(R.drawable.channel_static_youtube));
                    MainActivity.appShortcut1View.setClipToOutline(true);
                    MainActivity.amazonLogo.setImageDrawable(getResources().getDrawable(R.drawable.channel_static_amazon_video));
                    MainActivity.amazonLogo.setClipToOutline(true);
                    MainActivity.appShortcut3View.setImageDrawable(getResources().getDrawable(R.drawable.channel_static_netflix));
                    MainActivity.appShortcut3View.setClipToOutline(true);
                }
                else
                {
                    runOnUiThread(new UpgradeSnackbarRunnable(SettingsActivity.this));
                }
            }
        });

        // Bind fields for shortcut picker
        settingsWrapper = (LinearLayout)findViewById(R.id.settingsViewWrapper);
        // Bound here, after the listeners above, but before the restore step, which calls
        // updateShortcutImage and therefore toggles these two views.
        shortcutButtons = (RelativeLayout)findViewById(R.id.customShortcutButtons);
        shortcutGrid = (GridView) findViewById(R.id.customShortcutGridview);

        // Add select listener for shortcut picker
        shortcutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // Applies a picked grid item to the slot in selectedPosition; position indexes
            // MainActivity.appIds, appNames and appImages, which must all hold that index.
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Check if 'back' button was pressed
                if (MainActivity.appIds.get(position) == "back")
                {
                    // A grid entry whose app id is "back" closes the picker without touching any
                    // slot or preference.
                    shortcutButtons.setVisibility(View.GONE);
                    settingsWrapper.setVisibility(View.VISIBLE);
                }
                else if (selectedPosition.contains("left"))
                {
                    // Serialize selected image and icon from appropriate lists
                    MainActivity.appIdKey1 = MainActivity.appIds.get(position);

                    // isRoku devices keep only the app id, because their icon is later fetched
                    // from the device by id; no image value is computed for them.
                    if (!MainActivity.isRoku(MainActivity.connectedDevice))
                    {
                        // The image value becomes a drawable name when the device has static
                        // icons, or year-dependent icons with a model year after 2019, which
                        // matches the updateShortcutImage branches that look a drawable up by
                        // name; otherwise the raw appImages entry is kept.
                        if (MainActivity.hasStaticAppIcons(MainActivity.connectedDevice) || (MainActivity.hasYearDependentIcons(MainActivity.connectedDevice) && 2019 < MainActivity.modelYear))
                        {
                            // Build static app icon name
                            MainActivity.fourthMatchValue = MainActivity.appNames.get(position).toLowerCase().replaceAll(" ", "_").replaceAll("\\+", "");
                            // Example: an app name "Foo Bar+" becomes "foo bar+", then "foo_bar+",
                            // then "foo_bar" (every literal plus removed by the regex), then
                            // "channel_static_foo_bar".
                            MainActivity.fourthMatchValue = "channel_static_" + MainActivity.fourthMatchValue;
                        }
                        else
                        {
                            // updateShortcutImage uses this entry as a URL for Glide or, for
                            // year-dependent models from 2014 to 2019, as Base64 image data.
                            MainActivity.fourthMatchValue = MainActivity.appImages.get(position);
                        }
                    }

                    // Update stored app shortcuts
                    if (!MainActivity.youtubeShortcutIds.isEmpty())
                    {
                        // Entries are only replaced when the set already holds some; an empty set
                        // stays empty and nothing is committed, though the static fields above are
                        // already changed and the image is still redrawn.
                        Iterator<String> it = MainActivity.youtubeShortcutIds.iterator();

                        while (it.hasNext())
                        {
                            String channelProfile = it.next();
                            // Removes each entry whose text contains currentInput anywhere, e.g.
                            // with currentInput "abc" the entry "abc:12" goes; with no
                            // connectedDevice nothing is removed, yet the new entry is still
                            // added.
                            if (MainActivity.connectedDevice != null && channelProfile.contains(MainActivity.currentInput)) it.remove();
                        }

                        // Add new channelId for current device
                        MainActivity.youtubeShortcutIds.add(MainActivity.currentInput + ":" + MainActivity.appIdKey1);

                        // Image entries are kept only for non-isRoku devices, in the same
                        // "currentInput:value" form, e.g. "abc:channel_static_foo_bar".
                        if (!MainActivity.isRoku(MainActivity.connectedDevice))
                        {
                            it = MainActivity.youtubeShortcutImages.iterator();

                            while (it.hasNext())
                            {
                                String imageProfile = it.next();
                                if (MainActivity.connectedDevice != null && imageProfile.contains(MainActivity.currentInput)) it.remove();
                            }

                            MainActivity.youtubeShortcutImages.add(MainActivity.currentInput + ":" + MainActivity.fourthMatchValue);
                        }

                        prefsEditor.putStringSet("youtubeShortcutId", MainActivity.youtubeShortcutIds);
                        prefsEditor.putStringSet("youtubeShortcutImage", MainActivity.youtubeShortcutImages);
                        // Both keys are committed before updateShortcutImage redraws the slot and
                        // closes the picker.
                        prefsEditor.commit();
                    }

                    // Update Image view
                    updateShortcutImage();
                }
                else if (selectedPosition.contains("middle"))
                {
                    // Serialize selected image and icon from appropriate lists
                    MainActivity.amazonModelId = MainActivity.appIds.get(position);

                    // Middle slot follows the left slot's rules, using amazonModelId for the id,
                    // amazonImageUrl for the image value and the amazon shortcut sets.
                    if (!MainActivity.isRoku(MainActivity.connectedDevice))
                    {
                        if (MainActivity.hasStaticAppIcons(MainActivity.connectedDevice) || (MainActivity.hasYearDependentIcons(MainActivity.connectedDevice) && 2019 < MainActivity.modelYear))
                        {
                            // Build static app icon name
                            MainActivity.amazonImageUrl = MainActivity.appNames.get(position).toLowerCase().replaceAll(" ", "_").replaceAll("\\+", "");
                            MainActivity.amazonImageUrl = "channel_static_" + MainActivity.amazonImageUrl;
                        }
                        else
                        {
                            MainActivity.amazonImageUrl = MainActivity.appImages.get(position);
                        }
                    }

                    // Update stored app shortcuts
                    if (!MainActivity.amazonShortcutIds.isEmpty())
                    {
                        Iterator<String> it = MainActivity.amazonShortcutIds.iterator();

                        while (it.hasNext())
                        {
                            String channelProfile = it.next();
                            // Same per-device replacement as the left slot: any entry containing
                            // currentInput is dropped, then one new entry is added below.
                            if (MainActivity.connectedDevice != null && channelProfile.contains(MainActivity.currentInput)) it.remove();
                        }

                        // Add new channelId for current device
                        MainActivity.amazonShortcutIds.add(MainActivity.currentInput + ":" + MainActivity.amazonModelId);

                        if (!MainActivity.isRoku(MainActivity.connectedDevice))
                        {
                            it = MainActivity.amazonShortcutImages.iterator();

                            while (it.hasNext())
                            {
                                String imageProfile = it.next();
                                if (MainActivity.connectedDevice != null && imageProfile.contains(MainActivity.currentInput)) it.remove();
                            }

                            // Kept in step with amazonShortcutIds, so each device has at most one
                            // id entry and one image entry for this slot when matching by
                            // currentInput works.
                            MainActivity.amazonShortcutImages.add(MainActivity.currentInput + ":" + MainActivity.amazonImageUrl);
                        }

                        prefsEditor.putStringSet("amazonShortcutId", MainActivity.amazonShortcutIds);
                        prefsEditor.putStringSet("amazonShortcutImage", MainActivity.amazonShortcutImages);
                        prefsEditor.commit();
                    }

                    // Update Image view
                    updateShortcutImage();
                }
                else if (selectedPosition.contains("right"))
                {
                    // Serialize selected image and icon from appropriate lists
                    MainActivity.appIdKey3 = MainActivity.appIds.get(position);

                    // Right slot follows the same rules with appIdKey3, fifthMatchValue and the
                    // netflix shortcut sets.
                    if (!MainActivity.isRoku(MainActivity.connectedDevice))
                    {
                        if (MainActivity.hasStaticAppIcons(MainActivity.connectedDevice) || (MainActivity.hasYearDependentIcons(MainActivity.connectedDevice) && 2019 < MainActivity.modelYear))
                        {
                            // Build static app icon name
                            MainActivity.fifthMatchValue = MainActivity.appNames.get(position).toLowerCase().replaceAll(" ", "_").replaceAll("\\+", "");
                            MainActivity.fifthMatchValue = "channel_static_" + MainActivity.fifthMatchValue;
                        }
                        else
                        {
                            MainActivity.fifthMatchValue = MainActivity.appImages.get(position);
                        }
                    }

                    // Update stored app shortcuts
                    if (!MainActivity.netflixShortcutIds.isEmpty())
                    {
                        Iterator<String> it = MainActivity.netflixShortcutIds.iterator();

                        while (it.hasNext())
                        {
                            String channelProfile = it.next();
                            // Removal works as for the other slots, matching currentInput anywhere
                            // in the entry text.
                            if (MainActivity.connectedDevice != null && channelProfile.contains(MainActivity.currentInput)) it.remove();
                        }

                        // Add new channelId for current device
                        MainActivity.netflixShortcutIds.add(MainActivity.currentInput + ":" + MainActivity.appIdKey3);

                        if (!MainActivity.isRoku(MainActivity.connectedDevice))
                        {
                            it = MainActivity.netflixShortcutImages.iterator();

                            while (it.hasNext())
                            {
                                String imageProfile = it.next();
                                if (MainActivity.connectedDevice != null && imageProfile.contains(MainActivity.currentInput)) it.remove();
                            }

                            // The new image value is stored under the same currentInput prefix as
                            // the id entry above.
                            MainActivity.netflixShortcutImages.add(MainActivity.currentInput + ":" + MainActivity.fifthMatchValue);
                        }

                        prefsEditor.putStringSet("netflixShortcutId", MainActivity.netflixShortcutIds);
                        prefsEditor.putStringSet("netflixShortcutImage", MainActivity.netflixShortcutImages);
                        prefsEditor.commit();
                    }

                    // Update Image view
                    updateShortcutImage();
                }
            }
        });

        // Set shortcut images
        if (MainActivity.deviceIp != null && MainActivity.deviceIp.length() > 0 && MainActivity.connectedDevice != null && MainActivity.connectedDevice.isConnected())
        {
            // Redraws each slot that has a saved choice; selectedPosition is set before every call
            // because updateShortcutImage switches on it, and it is left holding the last slot
            // restored.
            if (!MainActivity.isRoku(MainActivity.connectedDevice))
            {
                // For non-isRoku devices a slot is redrawn when its image value is non-null.
                if (MainActivity.fourthMatchValue != null)
                {
                    selectedPosition = "left";
                    updateShortcutImage();
                }
            }
            else if (MainActivity.isRoku(MainActivity.connectedDevice))
            {
                // For isRoku devices a slot is redrawn only when its id is set and differs from
                // the fixed value compared here; otherwise the layout's own image stays.
                if (MainActivity.appIdKey1 != null && !MainActivity.appIdKey1.equals("837"))
                {
                    selectedPosition = "left";
                    updateShortcutImage();
                }
            }

            if (!MainActivity.isRoku(MainActivity.connectedDevice))
            {
                if (MainActivity.amazonImageUrl != null)
                {
                    selectedPosition = "middle";
                    updateShortcutImage();
                }
            }
            else if (MainActivity.isRoku(MainActivity.connectedDevice))
            {
                // Middle slot uses its own fixed value for the same skip rule.
                if (MainActivity.amazonModelId != null && !MainActivity.amazonModelId.equals("13"))
                {
                    selectedPosition = "middle";
                    updateShortcutImage();
                }
            }

            if (!MainActivity.isRoku(MainActivity.connectedDevice))
            {
                if (MainActivity.fifthMatchValue != null)
                {
                    selectedPosition = "right";
                    updateShortcutImage();
                }
            }
            else if (MainActivity.isRoku(MainActivity.connectedDevice))
            {
                // Right slot likewise, with its own fixed value.
                if (MainActivity.appIdKey3 != null && !MainActivity.appIdKey3.equals("12"))
                {
                    selectedPosition = "right";
                    updateShortcutImage();
                }
            }
        }

        // Create custom adapter for grid view
        gridAdapter = new DeviceIconAdapter(this);
        // The adapter is attached after the restore step, so it is not yet in place while the
        // saved slot images are redrawn.
        shortcutGrid.setAdapter(gridAdapter);

        if (gridAdapter != null)
        {
            // runOnUiThread runs the refresh at once here because onCreate is already on the UI
            // thread.
            runOnUiThread(new Runnable() {
                public void run()
                {
                    SettingsActivity.this.gridAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The lifecycle overrides from here to onResume only call the superclass and add no work.
     */
    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow enabled in onCreate lands here.
            case android.R.id.home:
                Intent backIntent = new Intent(this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and finishes the activities
                // above it, including this one, instead of stacking a new copy.
                backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(backIntent);
                return true;
            default:
                // Any other menu item falls through to the default handling and its result.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Draws the icon for the slot named by selectedPosition into this screen's view and, on the
     * locally drawn paths, into the matching MainActivity view, then closes the picker. Glide
     * paths only target this screen's view. It needs selectedPosition non-null and the slot's id
     * field non-null, since both are dereferenced.
     */
    public final void updateShortcutImage()
    {
        // The left image's current height is used as the maximum height for whichever slot is
        // drawn, on both screens.
        int baseHeight = leftShortcutImage.getHeight();

        switch (selectedPosition) {
            case "left":
                // Left shortcut
                if (MainActivity.appIdKey1.equals("58621"))
                {
                    if (MainActivity.isFireTv(MainActivity.connectedDevice))
                    {
                        // For isFireTv the image is loaded from a fixed remote URL, with tv_cast
                        // shown as placeholder until it arrives.
                        Glide.with(appContext)
                                .load("https://m.media-amazon.com/images/I/31RgIXJdI5L.png")
                                .centerCrop()
                                .placeholder(R.drawable.tv_cast)
                                .transform(new RoundedCornersTransformation(imageRadius, 0))
                                .into(leftShortcutImage);
                    }
                    else
                    {
                        // Other devices decode the bundled tv_cast resource and round it locally.
                        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.tv_cast);

                        // Draw bitmap with rounded corners
                        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                        // The output bitmap has the source's size and config; painting a round
                        // rect with a clamped BitmapShader copies only the pixels inside the
                        // rounded shape, so the corners keep the new bitmap's blank pixels.
                        Canvas canvas = new Canvas(output);

                        final Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                        RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        // Radius 100 px on both axes: a 200 by 200 source becomes a circle, while
                        // a 400 by 400 source keeps straight edges with 100 px rounded corners.
                        canvas.drawRoundRect(outRect, 100, 100, paint);

                        leftShortcutImage.setImageBitmap(output);
                        // Both views receive the same Bitmap object.
                        MainActivity.appShortcut1View.setImageBitmap(output);
                    }
                }
                else if (MainActivity.appIdKey1.equals("274144"))
                {
                    if (MainActivity.isFireTv(MainActivity.connectedDevice))
                    {
                        // Same remote-load pattern as the tv_cast id, with the screen mirroring
                        // image as placeholder.
                        Glide.with(appContext)
                                .load("https://m.media-amazon.com/images/I/41RG-lZGCyL.png")
                                .centerCrop()
                                .placeholder(R.drawable.screen_mirroring_app)
                                .transform(new RoundedCornersTransformation(imageRadius, 0))
                                .into(leftShortcutImage);
                    }
                    else if (MainActivity.isRoku(MainActivity.connectedDevice))
                    {
                        // isRoku devices get a separate bundled screen mirroring image; other
                        // non-isFireTv devices use screen_mirroring_app below.
                        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.screen_mirroring_roku);

                        // Draw bitmap with rounded corners
                        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                        Canvas canvas = new Canvas(output);

                        final Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                        RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        canvas.drawRoundRect(outRect, 100, 100, paint);

                        leftShortcutImage.setImageBitmap(output);
                        MainActivity.appShortcut1View.setImageBitmap(output);
                    }
                    else
                    {
                        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.screen_mirroring_app);

                        // Draw bitmap with rounded corners
                        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                        Canvas canvas = new Canvas(output);

                        final Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                        RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        canvas.drawRoundRect(outRect, 100, 100, paint);

                        leftShortcutImage.setImageBitmap(output);
                        MainActivity.appShortcut1View.setImageBitmap(output);
                    }
                }
                else
                {
                    // isRoku icons are fetched from the device itself, at an URL built from
                    // deviceIp, port 8060 and the slot's app id.
                    if (MainActivity.isRoku(MainActivity.connectedDevice))
                    {
                        // Load Roku app icon (via Glide)
                        Glide.with(appContext)
                                .load("http://" + MainActivity.deviceIp + ":8060/query/icon/" + MainActivity.appIdKey1)
                                .centerCrop()
                                .transform(new RoundedCornersTransformation(imageRadius, 0))
                                .into(leftShortcutImage);
                    }
                    else if (MainActivity.isFireTv(MainActivity.connectedDevice) || MainActivity.hasRemoteAppIcons(MainActivity.connectedDevice))
                    {
                        // Load app icon from URL (via Glide)
                        Glide.with(appContext)
                                .load(MainActivity.fourthMatchValue)
                                .centerCrop()
                                .transform(new RoundedCornersTransformation(imageRadius, 0))
                                .into(leftShortcutImage);
                    }
                    else if (MainActivity.hasYearDependentIcons(MainActivity.connectedDevice))
                    {
                        // Year-dependent devices split by modelYear: 2014 to 2019 decode Base64
                        // image data, 2020 and later look up a drawable by name, and 2013 or
                        // earlier draw nothing though the height and clipping below still apply.
                        if (2013 < MainActivity.modelYear && MainActivity.modelYear < 2020)
                        {
                            // The stored image value is decoded from Base64 to bytes, then to a
                            // bitmap; Base64.decode throws IllegalArgumentException on malformed
                            // input.
                            byte[] decodedString = Base64.decode(MainActivity.fourthMatchValue, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                            // Draw bitmap with rounded corners
                            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                            Canvas canvas = new Canvas(output);

                            final Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                            RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            canvas.drawRoundRect(outRect, 100, 100, paint);

                            leftShortcutImage.setImageBitmap(output);
                            MainActivity.appShortcut1View.setImageBitmap(output);
                        }
                        else if (2019 < MainActivity.modelYear)
                        {
                            // getIdentifier resolves a "channel_static_..." name, as built by the
                            // grid handler, to a drawable id in this package.
                            Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), getResources().getIdentifier(MainActivity.fourthMatchValue, "drawable", getPackageName()));

                            // Draw bitmap with rounded corners
                            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                            Canvas canvas = new Canvas(output);

                            final Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                            RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            canvas.drawRoundRect(outRect, 100, 100, paint);

                            leftShortcutImage.setImageBitmap(output);
                            MainActivity.appShortcut1View.setImageBitmap(output);
                        }
                    }
                    else if (MainActivity.hasStaticAppIcons(MainActivity.connectedDevice))
                    {
                        // Static-icon devices always use a drawable name built by the grid
                        // handler.
                        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), getResources().getIdentifier(MainActivity.fourthMatchValue, "drawable", getPackageName()));

                        // Draw bitmap with rounded corners
                        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                        Canvas canvas = new Canvas(output);

                        final Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                        RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        canvas.drawRoundRect(outRect, 100, 100, paint);

                        leftShortcutImage.setImageBitmap(output);
                        MainActivity.appShortcut1View.setImageBitmap(output);
                    }
                }

                if (MainActivity.isRoku(MainActivity.connectedDevice))
                {
                    baseHeight += 0;

                }
                if (MainActivity.isFireTv(MainActivity.connectedDevice))
                {
                    baseHeight += 0;
                }

                // Max height and outline clipping are applied to both views whichever branch drew
                // the image, including the Glide branches.
                leftShortcutImage.setMaxHeight(baseHeight);
                leftShortcutImage.setClipToOutline(true);
                MainActivity.appShortcut1View.setMaxHeight(baseHeight);
                MainActivity.appShortcut1View.setClipToOutline(true);
                break;
            // Middle slot mirrors the left slot's branches, reading amazonModelId and
            // amazonImageUrl and drawing into middleShortcutImage and MainActivity.amazonLogo.
            case "middle":
                // Middle shortcut
                if (MainActivity.amazonModelId.equals("58621"))
                {
                    // Same fixed-id handling as the left slot, with the remote image going only to
                    // middleShortcutImage.
                    if (MainActivity.isFireTv(MainActivity.connectedDevice))
                    {
                        Glide.with(appContext)
                                .load("https://m.media-amazon.com/images/I/31RgIXJdI5L.png")
                                .centerCrop()
                                .placeholder(R.drawable.tv_cast)
                                .transform(new RoundedCornersTransformation(imageRadius, 0))
                                .into(middleShortcutImage);
                    }
                    else
                    {
                        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.tv_cast);

                        // Draw bitmap with rounded corners
                        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                        Canvas canvas = new Canvas(output);

                        final Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                        RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        canvas.drawRoundRect(outRect, 100, 100, paint);

                        middleShortcutImage.setImageBitmap(output);
                        MainActivity.amazonLogo.setImageBitmap(output);
                    }
                }
                else if (MainActivity.amazonModelId.equals("274144"))
                {
                    if (MainActivity.isFireTv(MainActivity.connectedDevice))
                    {
                        Glide.with(appContext)
                                .load("https://m.media-amazon.com/images/I/41RG-lZGCyL.png")
                                .centerCrop()
                                .placeholder(R.drawable.screen_mirroring_app)
                                .transform(new RoundedCornersTransformation(imageRadius, 0))
                                .into(middleShortcutImage);
                    }
                    else if (MainActivity.isRoku(MainActivity.connectedDevice))
                    {
                        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.screen_mirroring_roku);

                        // Draw bitmap with rounded corners
                        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                        Canvas canvas = new Canvas(output);

                        final Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                        RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        canvas.drawRoundRect(outRect, 100, 100, paint);

                        middleShortcutImage.setImageBitmap(output);
                        MainActivity.amazonLogo.setImageBitmap(output);
                    }
                    else
                    {
                        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.screen_mirroring_app);

                        // Draw bitmap with rounded corners
                        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                        Canvas canvas = new Canvas(output);

                        final Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                        RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        canvas.drawRoundRect(outRect, 100, 100, paint);

                        middleShortcutImage.setImageBitmap(output);
                        MainActivity.amazonLogo.setImageBitmap(output);
                    }
                }
                else
                {
                    // Device icon URL built the same way as the left slot, from deviceIp and
                    // amazonModelId.
                    if (MainActivity.isRoku(MainActivity.connectedDevice))
                    {
                        // Load Roku app icon (via Glide)
                        Glide.with(appContext)
                                .load("http://" + MainActivity.deviceIp + ":8060/query/icon/" + MainActivity.amazonModelId)
                                .centerCrop()
                                .transform(new RoundedCornersTransformation(imageRadius, 0))
                                .into(middleShortcutImage);
                    }
                    else if (MainActivity.isFireTv(MainActivity.connectedDevice) || MainActivity.hasRemoteAppIcons(MainActivity.connectedDevice))
                    {
                        // Load app icon from URL (via Glide)
                        Glide.with(appContext)
                                .load(MainActivity.amazonImageUrl)
                                .centerCrop()
                                .transform(new RoundedCornersTransformation(imageRadius, 0))
                                .into(middleShortcutImage);
                    }
                    else if (MainActivity.hasYearDependentIcons(MainActivity.connectedDevice))
                    {
                        // Same year split as the left slot, applied to amazonImageUrl.
                        if (2013 < MainActivity.modelYear && MainActivity.modelYear < 2020)
                        {
                            byte[] decodedString = Base64.decode(MainActivity.amazonImageUrl, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                            // Draw bitmap with rounded corners
                            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                            Canvas canvas = new Canvas(output);

                            final Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                            RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            canvas.drawRoundRect(outRect, 100, 100, paint);

                            middleShortcutImage.setImageBitmap(output);
                            MainActivity.amazonLogo.setImageBitmap(output);
                        }
                        else if (2019 < MainActivity.modelYear)
                        {
                            Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), getResources().getIdentifier(MainActivity.amazonImageUrl, "drawable", getPackageName()));

                            // Draw bitmap with rounded corners
                            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                            Canvas canvas = new Canvas(output);

                            final Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                            RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            canvas.drawRoundRect(outRect, 100, 100, paint);

                            middleShortcutImage.setImageBitmap(output);
                            MainActivity.amazonLogo.setImageBitmap(output);
                        }
                    }
                    else if (MainActivity.hasStaticAppIcons(MainActivity.connectedDevice))
                    {
                        // Drawable looked up by the name stored in amazonImageUrl.
                        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), getResources().getIdentifier(MainActivity.amazonImageUrl, "drawable", getPackageName()));

                        // Draw bitmap with rounded corners
                        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                        Canvas canvas = new Canvas(output);

                        final Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                        RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        canvas.drawRoundRect(outRect, 100, 100, paint);

                        middleShortcutImage.setImageBitmap(output);
                        MainActivity.amazonLogo.setImageBitmap(output);
                    }
                }

                if (MainActivity.isRoku(MainActivity.connectedDevice))
                {
                    baseHeight += 0;

                }
                if (MainActivity.isFireTv(MainActivity.connectedDevice))
                {
                    baseHeight += 0;
                }

                // Height and clipping are applied to middleShortcutImage and
                // MainActivity.amazonLogo.
                middleShortcutImage.setMaxHeight(baseHeight);
                middleShortcutImage.setClipToOutline(true);
                MainActivity.amazonLogo.setMaxHeight(baseHeight);
                MainActivity.amazonLogo.setClipToOutline(true);
                break;
            // Right slot mirrors the left slot's branches, reading appIdKey3 and fifthMatchValue
            // and drawing into rightShortcutImage and MainActivity.appShortcut3View.
            case "right":
                // Right shortcut
                if (MainActivity.appIdKey3.equals("58621"))
                {
                    // Same fixed-id handling as the other slots.
                    if (MainActivity.isFireTv(MainActivity.connectedDevice))
                    {
                        Glide.with(appContext)
                                .load("https://m.media-amazon.com/images/I/31RgIXJdI5L.png")
                                .centerCrop()
                                .placeholder(R.drawable.tv_cast)
                                .transform(new RoundedCornersTransformation(imageRadius, 0))
                                .into(rightShortcutImage);
                    }
                    else
                    {
                        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.tv_cast);

                        // Draw bitmap with rounded corners
                        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                        Canvas canvas = new Canvas(output);

                        final Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                        RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        canvas.drawRoundRect(outRect, 100, 100, paint);

                        rightShortcutImage.setImageBitmap(output);
                        MainActivity.appShortcut3View.setImageBitmap(output);
                    }
                }
                else if (MainActivity.appIdKey3.equals("274144"))
                {
                    if (MainActivity.isFireTv(MainActivity.connectedDevice))
                    {
                        Glide.with(appContext)
                                .load("https://m.media-amazon.com/images/I/41RG-lZGCyL.png")
                                .centerCrop()
                                .placeholder(R.drawable.screen_mirroring_app)
                                .transform(new RoundedCornersTransformation(imageRadius, 0))
                                .into(rightShortcutImage);
                    }
                    else if (MainActivity.isRoku(MainActivity.connectedDevice))
                    {
                        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.screen_mirroring_roku);

                        // Draw bitmap with rounded corners
                        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                        Canvas canvas = new Canvas(output);

                        final Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                        RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        canvas.drawRoundRect(outRect, 100, 100, paint);

                        rightShortcutImage.setImageBitmap(output);
                        MainActivity.appShortcut3View.setImageBitmap(output);
                    }
                    else
                    {
                        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.screen_mirroring_app);

                        // Draw bitmap with rounded corners
                        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                        Canvas canvas = new Canvas(output);

                        final Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                        RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        canvas.drawRoundRect(outRect, 100, 100, paint);

                        rightShortcutImage.setImageBitmap(output);
                        MainActivity.appShortcut3View.setImageBitmap(output);
                    }
                }
                else
                {
                    // Device icon URL built from deviceIp and appIdKey3.
                    if (MainActivity.isRoku(MainActivity.connectedDevice))
                    {
                        // Load Roku app icon (via Glide)
                        Glide.with(appContext)
                                .load("http://" + MainActivity.deviceIp + ":8060/query/icon/" + MainActivity.appIdKey3)
                                .centerCrop()
                                .transform(new RoundedCornersTransformation(imageRadius, 0))
                                .into(rightShortcutImage);
                    }
                    else if (MainActivity.isFireTv(MainActivity.connectedDevice) || MainActivity.hasRemoteAppIcons(MainActivity.connectedDevice))
                    {
                        // Load app icon from URL (via Glide)
                        Glide.with(appContext)
                                .load(MainActivity.fifthMatchValue)
                                .centerCrop()
                                .transform(new RoundedCornersTransformation(imageRadius, 0))
                                .into(rightShortcutImage);
                    }
                    else if (MainActivity.hasYearDependentIcons(MainActivity.connectedDevice))
                    {
                        // Same year split, applied to fifthMatchValue.
                        if (2013 < MainActivity.modelYear && MainActivity.modelYear < 2020)
                        {
                            byte[] decodedString = Base64.decode(MainActivity.fifthMatchValue, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                            // Draw bitmap with rounded corners
                            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                            Canvas canvas = new Canvas(output);

                            final Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                            RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            canvas.drawRoundRect(outRect, 100, 100, paint);

                            rightShortcutImage.setImageBitmap(output);
                            MainActivity.appShortcut3View.setImageBitmap(output);
                        }
                        else if (2019 < MainActivity.modelYear)
                        {
                            Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), getResources().getIdentifier(MainActivity.fifthMatchValue, "drawable", getPackageName()));

                            // Draw bitmap with rounded corners
                            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                            Canvas canvas = new Canvas(output);

                            final Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                            RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            canvas.drawRoundRect(outRect, 100, 100, paint);

                            rightShortcutImage.setImageBitmap(output);
                            MainActivity.appShortcut3View.setImageBitmap(output);
                        }
                    }
                    else if (MainActivity.hasStaticAppIcons(MainActivity.connectedDevice))
                    {
                        // Drawable looked up by the name stored in fifthMatchValue.
                        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), getResources().getIdentifier(MainActivity.fifthMatchValue, "drawable", getPackageName()));

                        // Draw bitmap with rounded corners
                        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                        Canvas canvas = new Canvas(output);

                        final Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                        RectF outRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        canvas.drawRoundRect(outRect, 100, 100, paint);

                        rightShortcutImage.setImageBitmap(output);
                        MainActivity.appShortcut3View.setImageBitmap(output);
                    }
                }

                if (MainActivity.isRoku(MainActivity.connectedDevice))
                {
                    baseHeight += 0;

                }
                if (MainActivity.isFireTv(MainActivity.connectedDevice))
                {
                    baseHeight += 0;
                }

                // Height and clipping are applied to rightShortcutImage and
                // MainActivity.appShortcut3View.
                rightShortcutImage.setMaxHeight(baseHeight);
                rightShortcutImage.setClipToOutline(true);
                MainActivity.appShortcut3View.setMaxHeight(baseHeight);
                MainActivity.appShortcut3View.setClipToOutline(true);
                break;
            // Any other value, such as "shortcut_position_missing", draws nothing but still closes
            // the picker below.
            default:
                break;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 3000);

        // Closing the picker here means every grid selection and every startup restore ends on the
        // settings view.
        shortcutButtons.setVisibility(View.GONE);
        settingsWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the settings view with the picker grid; it touches views directly, so it must run
     * on the UI thread, as both its callers in onClick and the delayed Handler do.
     */
    public void showShortcutPicker()
    {
        loadingDialog.dismiss();
        progressBar.setVisibility(View.GONE);
        // Refreshes the grid before it is shown; on the UI thread runOnUiThread runs at once, so
        // the refresh completes before the visibility swap below.
        if (gridAdapter != null)
        {
            runOnUiThread(new Runnable() {
                public void run()
                {
                    SettingsActivity.this.gridAdapter.notifyDataSetChanged();
                }
            });
        }
        runOnUiThread(new Runnable() {
            public void run()
            {
                // A BadTokenException here is ignored, so the settings view stays as it was.
                try
                {
                    settingsWrapper.setVisibility(View.GONE);
                    shortcutButtons.setVisibility(View.VISIBLE);
                }
                catch(WindowManager.BadTokenException ex)
                {
                    // Do nothing
                }
            }
        });
    }

    /**
     * Glide module created and called directly from onCreate; as a non-static inner class it needs
     * a SettingsActivity instance to exist.
     */
    public class OkHttpGlideModule extends AppGlideModule
    {
        // Template for checked TLS connections
        @Override
        public void registerComponents(Context context, Glide glide, Registry registry)
        {
            // Assigned only inside the try; any failure leaves through the throw, so the
            // registration below always gets a built client.
            OkHttpClient client;

            try
            {
                // Create a trust manager that checks certificate chains
                final TrustManager[] trustManagers = new TrustManager[] { new CheckingTrustManager() };

                // Install the checking trust manager
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                // No key managers are supplied (null), so the client presents no client
                // certificate; the checking trust manager and a new SecureRandom complete the
                // setup.
                sslContext.init(null, trustManagers, new SecureRandom());

                // Create an ssl socket factory with our checking manager
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                // Create client builder checking certificates
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // OkHttp takes both the socket factory and its trust manager; the cast requires
                // trustManagers[0] to be an X509TrustManager, and a ClassCastException would be
                // wrapped by the catch below.
                builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);

                // Add interceptor and create client
                builder.addInterceptor(new PassThroughInterceptor());
                // The interceptor is added before build, so every request made by this client
                // passes through PassThroughInterceptor.
                client = builder.build();
            }
            catch (Exception ex)
            {
                // Any setup failure becomes an unchecked RuntimeException, which propagates out of
                // onCreate.
                throw new RuntimeException(ex);
            }

            // replace drops Glide's existing GlideUrl to InputStream loaders, so Glide's URL
            // loads, including the slot icons, go through this client.
            registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
        }
    }
}
