/*
 * Makes the controls layout visible again and dismisses the soft keyboard, passing the layout's
 * window token to name the window whose input is hidden; run it on the UI thread.
 */
package app.remote.callbacks;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import de.zallarex.roku.tv.remote.control.MainActivity;

public class HideKeyboardRunnable implements Runnable {
    public final MainActivity activity;
    public HideKeyboardRunnable(MainActivity act) { activity = act; }

    @Override
    public void run() {
        try {
            activity.controlsLayout.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.controlsLayout.getWindowToken(), 0);
        } catch (WindowManager.BadTokenException e) { }
    }
}
