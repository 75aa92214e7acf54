/*
 * Reskins the remote from the activity's view fields. It decodes the key bitmaps from drawables,
 * sets the hint text, colours or grays each key, shows the channel and bottom keys, and then
 * rebuilds the menu lists. Each step works on views held by the activity or by static fields of
 * MainActivity, so these must already be inflated. A BadTokenException ends the run quietly and
 * leaves any later steps undone.
 */
package app.remote.callbacks;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.view.WindowManager;

import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;

/**
 * The Android TV theme: the remote gets the default key images, like applyDefaultTheme, but the
 * shortcuts keep what parseDeviceSets chose for the device. Pro users see the keys in colour, the
 * others in grayscale; the menu lists are then set up again. It changes views, so it runs on the UI
 * thread.
 */
public class ShowTvTask implements Runnable {
    public final MainActivity activity;

    public ShowTvTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Each run decodes every bitmap again from the application context's resources;
            // nothing is cached between runs.
            activity.crossButton.setImageBitmap(BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.kreuz_default));
            activity.okButtonImage.setImageBitmap(BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.ok_button_default));
            activity.arrowUpIcon.setImageBitmap(BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.arrow_up_default));
            activity.arrowDownIcon.setImageBitmap(BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.arrow_down_default));
            activity.arrowLeftIcon.setImageBitmap(BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.arrow_left_default));
            activity.arrowRightIcon.setImageBitmap(BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.arrow_right_default));
            activity.backIcon3.setImageBitmap(BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.nav_icon_back_2x));
            activity.castIcon.setImageBitmap(BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.cast));
            activity.hintText.setText(R.string.power_button_title);

            // castIcon is in this list too, so the cast bitmap set above is then coloured or
            // grayed like the others. Three entries are static views of MainActivity rather than
            // activity fields.
            ImageView[] keys = {activity.channelDownIcon, activity.castIcon, activity.bottomPanelIcon,
                    activity.channelUpButton, activity.channelDownButton, activity.dpadRightIcon, activity.dpadOkIcon,
                    activity.muteButton, activity.muteIcon, activity.backImage, activity.homeButton,
                    MainActivity.appShortcut1View, MainActivity.amazonLogo, MainActivity.appShortcut3View};
            for (ImageView key : keys) {
                if (MainActivity.isPro) {
                    MainActivity.restoreColorView(key);
                } else {
                    MainActivity.grayscaleView(key);
                }
            }
            // These three views are made visible whatever state they were in before.
            activity.channelUpButton.setVisibility(View.VISIBLE);
            activity.channelDownButton.setVisibility(View.VISIBLE);
            activity.bottomPanelIcon.setVisibility(View.VISIBLE);

            // Runs last, after every key image, tint and visibility above has been set.
            activity.initMenuLists();
        } catch (WindowManager.BadTokenException e) {
        }
    }
}
