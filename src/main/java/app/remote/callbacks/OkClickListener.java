package app.remote.callbacks;

import android.view.View;

import de.zallarex.roku.tv.remote.control.MainActivity;

/** The "OK" action of a snackbar: the tap only dismisses it. */
public class OkClickListener implements View.OnClickListener {
    public OkClickListener(MainActivity activity) {
    }

    @Override
    public void onClick(View v) {
    }
}
