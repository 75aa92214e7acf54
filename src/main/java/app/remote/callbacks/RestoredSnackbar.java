/*
 * Shows a five-second snackbar saying purchases were restored; its OK action simulates a click on
 * the activity's logo image, so whatever that image's click listener does runs from here.
 */
package app.remote.callbacks;

import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;

public class RestoredSnackbar implements Runnable {

    final public MainActivity activity;

    public RestoredSnackbar(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // If the exception is thrown while building or showing, it is swallowed and no snackbar
        // appears.
        try {
            Snackbar snackbar = Snackbar.make(activity.rootView, activity.getResources().getString(R.string.upgrade_snackbar_restored), Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.setDuration(5000);
            // The added callback has empty dismiss and show handlers, so it changes nothing.
            snackbar.addCallback(new Snackbar.Callback() {
                           @Override
                           public void onDismissed(Snackbar transientBottomBar, int event) {}
                           @Override
                           public void onShown(Snackbar transientBottomBar) {}
                       }
            );

            snackbar.setAction(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // callOnClick runs the logo's click listener directly, without the usual click
                    // side effects, and does nothing if no listener is set.
                    activity.logoImage.callOnClick();
                }
            });

            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(activity.getResources().getColor(R.color.colorAccentDark));
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setMaxLines(3);
            snackbar.show();
        } catch (WindowManager.BadTokenException e) {}
    }
}
