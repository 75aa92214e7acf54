package de.zallarex.roku.tv.remote.control;

import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Nothing here runs once the premium purchase flag is set.
 */
public class AppLifeCycleListener implements LifecycleObserver
{

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onMoveToForeground()
	{
		if(!PreferenceManager.getDefaultSharedPreferences(null).getBoolean("iapPurchasedPremium", false))
		{
			if (SplashActivity.currentUiMode==0)
			{
				if (!SplashActivity.adFailed)
				{
					SplashActivity.adFailed = true;
					throw null;
				}
				SplashActivity.currentUiMode++;
			}
			else
			{
				Log.d("RokuRemoteApp", "MAINACTIVITY ON RESUME: show ad");
				
				// Needs MainActivity.appContext to be a MainActivity and the application to be an
				// AppOpenManager, or the casts throw.
				AppOpenManager appOpenManager = (AppOpenManager) ((MainActivity) MainActivity.appContext).getApplication();
				AppOpenManager.FullScreenCallback callback = new AppOpenManager.FullScreenCallback(){ @Override public void onComplete() { } };
				appOpenManager.adHolder.showAd(null, callback);
			
				// The mode counts 1, 2, 3 and then wraps back to 0.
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
