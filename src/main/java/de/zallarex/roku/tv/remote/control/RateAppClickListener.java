/*
 * Rate-button handler for the feedback dialog. It clears the activity's pending-action flag and
 * turns off the later rating reminder in preferences. It then opens the app's store page, trying a
 * store-app URI first and, when no activity can handle that, a web page.
 */
package de.zallarex.roku.tv.remote.control;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class RateAppClickListener implements DialogInterface.OnClickListener {
    public final FeedbackDialogRunnable owner;

    public RateAppClickListener(FeedbackDialogRunnable owner) {
        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.outer.activity.isPendingAction = false;
        owner.outer.activity.prefsEditor.putBoolean("ratingRemindLater", false);
        // commit writes the preference synchronously before the store is opened.
        owner.outer.activity.prefsEditor.commit();

        // Attempt to open the Play Store App page, go to the website if there is no app
        Uri uri = Uri.parse("market://details?id=de.zallarex.roku.tv.remote.control");

        // For builds where isAmazonBuild is true, a different store scheme replaces the market
        // URI.
        if (util.AppUtils.isAmazonBuild()) {
            uri = Uri.parse("amzn://apps/android?p=de.zallarex.roku.tv.remote.control");
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The store page opens as its own document task and leaves no history entry behind.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flags);
        try {
            owner.outer.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The web fallback intent is sent without the extra flags.
            Uri parse = Uri.parse("http://play.google.com/store/apps/details?id=de.zallarex.roku.tv.remote.control");
            owner.outer.activity.startActivity(new Intent(Intent.ACTION_VIEW, parse));
        }
    }
}
