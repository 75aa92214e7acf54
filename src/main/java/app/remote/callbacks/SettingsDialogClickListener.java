/*
 * Handles settings dialog clicks with no effect: onClick changes nothing for any button, and the
 * constructor keeps nothing.
 */
package app.remote.callbacks;

import android.content.DialogInterface;

import de.zallarex.roku.tv.remote.control.SettingsActivity;

public class SettingsDialogClickListener implements DialogInterface.OnClickListener
{

    public SettingsDialogClickListener(SettingsActivity activity)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
