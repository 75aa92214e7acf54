/*
 * Screen used in television UI mode and opened from SplashActivity. It only shows the activity_tv
 * layout and logs its lifecycle steps. Back sends the whole task to the background.
 */
package de.zallarex.roku.tv.remote.control;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class TvActivity extends Activity {

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes this activity; the task only moves behind
        // others.
        moveTaskToBack(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tv);
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.i("AboutActivityPause", "This Activity was paused");

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("AboutActivityResume", "This Activity was resumed");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("AboutActivityStop", "This Activity was stopped");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("AboutActivityDestroy", "This Activity was destroyed");
    }
}
