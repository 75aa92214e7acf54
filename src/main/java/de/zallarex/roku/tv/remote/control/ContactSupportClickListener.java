/*
 * Neutral-button handler for the purchase error dialog: a click sends a feedback email through
 * MainActivity, passing the owning runnable's activity and error detail.
 */
package de.zallarex.roku.tv.remote.control;

import android.content.DialogInterface;

public class ContactSupportClickListener implements DialogInterface.OnClickListener {
    public final PurchaseErrorDialogRunnable outer;

    public ContactSupportClickListener(PurchaseErrorDialogRunnable outer) {
        this.outer = outer;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.sendFeedbackEmail(this.outer.activity, this.outer.errorDetail);
    }
}
