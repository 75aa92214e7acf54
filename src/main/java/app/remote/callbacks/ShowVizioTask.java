package app.remote.callbacks;

import de.zallarex.roku.tv.remote.control.MainActivity;

/** The Vizio theme. Vizio has no key images of its own, so it is the Android TV theme of ShowTvTask. */
public class ShowVizioTask extends ShowTvTask {
    public ShowVizioTask(MainActivity activity) {
        super(activity);
    }
}
