/*
 * Negative-button handler for the purchase error dialog: a click starts the system Settings screen
 * from the owning runnable's activity, using the android.settings.SETTINGS action without extras.
 */
package de.zallarex.roku.tv.remote.control;

import android.content.DialogInterface;
import android.content.Intent;

public class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    public final PurchaseErrorDialogRunnable outer;

    public OpenSettingsClickListener(PurchaseErrorDialogRunnable outer) {
        this.outer = outer;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent();
        intent.setAction("android.settings.SETTINGS");
        this.outer.activity.startActivity(intent);
    }
}
