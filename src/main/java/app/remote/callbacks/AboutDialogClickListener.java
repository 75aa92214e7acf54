/*
 * Dialog click listener that takes an about screen when built and does nothing when any dialog
 * button is pressed.
 */
package app.remote.callbacks;

import android.content.DialogInterface;

import de.zallarex.roku.tv.remote.control.AboutActivity;

public class AboutDialogClickListener implements DialogInterface.OnClickListener {
    public AboutDialogClickListener(final AboutActivity aboutActivity) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
};
