/*
 * Click listener that ignores its FeedbackDialogRunnable owner and does nothing when clicked.
 */
package de.zallarex.roku.tv.remote.control;

import android.content.DialogInterface;

public class NoOpClickListener implements DialogInterface.OnClickListener {
    public NoOpClickListener(FeedbackDialogRunnable owner) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
