package app.remote.callbacks;

import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;

/** The notice shown instead of an action that needs an app store when the device has none. */
public class NotReadyNoticeRunnable implements Runnable {
    public final MainActivity activity;

    public NotReadyNoticeRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Snackbar snackbar = Snackbar.make(activity.rootView, activity.getResources().getString(R.string.store_not_available_msg), Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(activity.getResources().getColor(R.color.colorAccentDark));
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setMaxLines(4);
            snackbar.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }
}
