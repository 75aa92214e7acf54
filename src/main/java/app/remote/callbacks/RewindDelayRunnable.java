package app.remote.callbacks;

import com.connectsdk.service.WebOSTVService;

import de.zallarex.roku.tv.remote.control.MainActivity;

/**
 * The webOS "Return" key: posted 2 s after a rewind, it presses play, as NetcastPlayRunnable does
 * for Netcast.
 */
public class RewindDelayRunnable implements Runnable {
    public final MainActivity activity;

    public RewindDelayRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.connectedDevice.getCapability(WebOSTVService.class).play(new SilentResponseListener(activity));
    }
}
