/*
 * Shows a snackbar on the activity's root view saying the restore failed because the purchase was
 * not acknowledged, with an OK action that only dismisses it.
 */
package app.remote.callbacks;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;

public class NotAcknowledgedSnackbar implements Runnable {

    final public MainActivity activity;

    public NotAcknowledgedSnackbar(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Snackbar snackbar = Snackbar.make(activity.rootView, activity.getResources().getString(R.string.upgrade_snackbar_restore_failed_not_acknowledged), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        // 5000 ms overrides the LENGTH_LONG given to make, so the message stays five seconds.
        snackbar.setDuration(5000);
        snackbar.setAction(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });

        View snackbarView = snackbar.getView();
        // The background uses the accent-dark color resource, while the text and the action are
        // white.
        snackbarView.setBackgroundColor(activity.getResources().getColor(R.color.colorAccentDark));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Up to four lines of message text are shown before it is cut off.
        textView.setMaxLines(4);
        snackbar.show();
    }
}
