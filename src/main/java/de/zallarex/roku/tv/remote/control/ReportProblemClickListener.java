/*
 * Report-problem button handler for the feedback dialog: a click has the activity send a feedback
 * mail labelled "Report Problem".
 */
package de.zallarex.roku.tv.remote.control;

import android.content.DialogInterface;

public class ReportProblemClickListener implements DialogInterface.OnClickListener {
    public final FeedbackDialogRunnable owner;

    public ReportProblemClickListener(FeedbackDialogRunnable owner) {
        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.outer.activity.sendFeedbackMail("Report Problem");
    }
}
