/*
 * On each process start, non-premium users step the shared counter SplashActivity.currentUiMode,
 * and outside mode 0 the application's AdHolder is asked to show an app-open ad. Process stop does
 * nothing.
 */
package de.zallarex.roku.tv.remote.control;

import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AppLifeCycleListener implements LifecycleObserver
{

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onMoveToForeground()
	{
		if(!PreferenceManager.getDefaultSharedPreferences(MainActivity.appContext).getBoolean("iapPurchasedPremium", false))
		{
			// Mode 0 waits one start: the first time adFailed is false it is set to true and
			// nothing else happens. Modes 1 to 3 then cycle as 1→2, 2→3 and 3→0.
			if (SplashActivity.currentUiMode==0)
			{
				if (!SplashActivity.adFailed)
				{
					SplashActivity.adFailed = true;
					return;
				}
				SplashActivity.currentUiMode++;
			}
			else
			{
				Log.d("RokuRemoteApp", "MAINACTIVITY ON RESUME: show ad");
				
				// MainActivity.appContext is the application, an AppOpenManager.
				AppOpenManager appOpenManager = (AppOpenManager) MainActivity.appContext;
				AppOpenManager.FullScreenCallback callback = new AppOpenManager.FullScreenCallback(){ @Override public void onComplete() { } };
				appOpenManager.adHolder.showAd(appOpenManager.currentActivity, callback);
			
				if (SplashActivity.currentUiMode<3)
				{
					SplashActivity.currentUiMode++;
				} else
				{
					SplashActivity.currentUiMode = 0;
				}
			}
		}
	}
	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onMoveToBackground()
	{
	}
}
