/*
 * Shows an upgrade prompt as a snackbar on the settings screen's anchor view, with white text of
 * up to five lines on the dark accent color. Its action button sets the splash screen's ad flags,
 * asks the main screen to open the shop and closes settings. If either the main or the splash
 * instance is null, the tap changes none of that state.
 */
package app.remote.callbacks;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;
import de.zallarex.roku.tv.remote.control.SettingsActivity;
import de.zallarex.roku.tv.remote.control.SplashActivity;

public class UpgradeSnackbarRunnable implements Runnable {
    public final SettingsActivity settingsActivity;

    public UpgradeSnackbarRunnable(final SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void run() {
        /* Show snackbar message to upgrade */
        final Snackbar snackbar = Snackbar.make(settingsActivity.snackbarAnchor,
                settingsActivity.getResources().getString(R.string.snackbar_please_upgrade_to_unlock),
                Snackbar.LENGTH_LONG);
        // The duration is in milliseconds and overrides LENGTH_LONG, so the bar stays for 8
        // seconds.
        snackbar.setDuration(8000);
        snackbar.setAction(settingsActivity.getResources().getString(R.string.snackbar_please_upgrade_to_unlock_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Show the shop */
                if (MainActivity.instance != null && SplashActivity.instance != null) {
                    // Both splash flags are set before showShopWhenReady is called, so they are
                    // already in place when the shop request runs.
                    SplashActivity.instance.adShowing = true;
                    SplashActivity.adFailed = true;
                    MainActivity.instance.showShopWhenReady();
                    settingsActivity.finish();
                }
            }
        });

        /* Properties */
        final View view = snackbar.getView();
        view.setBackgroundColor(settingsActivity.getResources().getColor(R.color.colorAccentDark));
        final TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Lets a long message wrap to up to five lines.
        textView.setMaxLines(5);

        /* Display */
        snackbar.show();
    }
}
