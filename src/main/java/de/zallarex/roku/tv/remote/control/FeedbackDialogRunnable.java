package de.zallarex.roku.tv.remote.control;

import android.app.AlertDialog;
import android.view.WindowManager;

/**
 * The rate dialog: "Rate" opens the store page (RateAppClickListener), "Report problem" writes the
 * feedback mail (ReportProblemClickListener) and "Later" only closes it (NoOpClickListener).
 */
public class FeedbackDialogRunnable implements Runnable {
    public final MainActivity activity;
    /** The button listeners reach the activity through outer.activity. */
    public final FeedbackDialogRunnable outer = this;

    public FeedbackDialogRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.rate_dialog_title))
                    .setMessage(activity.getResources().getString(R.string.rate_dialog_msg))
                    .setPositiveButton(activity.getResources().getString(R.string.rate_dialog_btn_rate), new RateAppClickListener(this))
                    .setNegativeButton(activity.getResources().getString(R.string.rate_dialog_btn_report), new ReportProblemClickListener(this))
                    .setNeutralButton(activity.getResources().getString(R.string.rate_dialog_btn_later), new NoOpClickListener(this))
                    .create().show();
        } catch (WindowManager.BadTokenException e) {
        }
    }
}
