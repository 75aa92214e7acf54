/*
 * Serves as the Application and registers itself both for per-activity callbacks and for
 * process-wide start and stop events. It builds one shared AdRequest, adding the "npa" extra when
 * AppUtils asks for non-personalized ads. It owns an AdHolder that loads an app-open ad, keeps it
 * for up to four hours and shows it. onActivityStarted tracks the current activity, which
 * requestAd uses as its load context and the foreground handler uses as the display target.
 * onMoveToForeground reads the "iapPurchasedPremium" and "showAd" preferences and
 * SplashActivity.currentUiMode to choose whether to show an ad, load one or move to the next mode,
 * and it also sets static flags on SplashActivity and MainActivity.
 */
package de.zallarex.roku.tv.remote.control;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

import util.AppUtils;

/** Application class that initializes, loads and shows ads when activities change states. */ 
public class AppOpenManager extends Application 
implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Stays null until MobileAds initialization finishes. loadAd checks for null and initializes
     * again when needed.
     */
    public AdRequest adRequest;

    /**
     * Null until the first activity starts. requestAd uses it as the load context and catches the
     * NullPointerException if it is still null.
     */
    public Activity currentActivity;
    public AdHolder adHolder;
    public SharedPreferences prefs;
	public FirebaseCrashlytics crashlytics;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		
		// Initialization completes asynchronously, so adRequest is set in this callback and not by
		// the time onCreate returns.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				AdRequest.Builder b = new AdRequest.Builder();
				if (AppUtils.useNonPersonalizedAds())
				{
					Bundle extras = new Bundle();
					extras.putString("npa", "1");
					b.addNetworkExtrasBundle(AdMobAdapter.class, extras);		
				}
				adRequest = b.build();
			}
		});
		
        // AdHolder reads its unit id from resources in its constructor, so it is built here, once
        // the application can reach its resources.
        adHolder = new AdHolder();
		crashlytics = FirebaseCrashlytics.getInstance();
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefs.edit();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
    }

    /** Shows an app open ad if available and app is not currently showing an ad. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
		if(!prefs.getBoolean("iapPurchasedPremium", false))
		{
			// From mode 2 on, with showAd enabled, no ad is shown here. When nothing is on screen,
			// the splash is flagged, MainActivity is asked to show the shop and the mode resets to
			// 0. The method returns either way.
			if((SplashActivity.currentUiMode>=2)&&(prefs.getBoolean("showAd", true)))
			{
				if (!adHolder.showing)
				{
					// Exceptions, such as a null SplashActivity or MainActivity instance, are
					// ignored so that the mode reset below still runs.
					try 
					{
						SplashActivity.instance.adShowing = true;
						MainActivity.instance.showShopWhenReady();
						
					} catch (Exception e) {}
					
					SplashActivity.currentUiMode = 0;
				}
				return;
			}
			
			if(prefs.getBoolean("showAd", true))
			{	
				// Posted on the calling thread's handler and run one second later. currentActivity
				// is read when the runnable runs, not when it is posted.
				new Handler().postDelayed(new Runnable() 
				{@Override public void run() 
				{
					adHolder.showAd(currentActivity, new EmptyAppOpenCallback(adHolder));} 
				}, 1000);
			}			
			
			// Only mode -1 starts a load here.
			if (SplashActivity.currentUiMode==-1)
				adHolder.loadAd();
				
			// Example: at mode 0, with the app ready and not paused, a show is scheduled and the
			// mode moves to 1. The next start does the same and moves to 2, and the start after
			// that takes the branch above and resets the mode to 0.
			if (AppUtils.isReady(SplashActivity.appContext))
			{
				if (!AppUtils.isPaused())
				{
					SplashActivity.currentUiMode++; //go to next state
					return;
				}
			}
		}
    }
	
    /** ActivityLifecycleCallback methods. */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Updating the currentActivity only when an ad is not showing.
        if (!adHolder.showing) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    /** Inner class that loads and shows app open ads. */
    public class AdHolder {

        public AppOpenAd ad = null;
        public boolean loading = false;
        public boolean showing = false;
        public String adUnitId = "";
        /**
         * Wall-clock time in milliseconds of the last successful load, which isAdAvailable
         * compares with the current time.
         */
        public long loadTime = 0;

        public AdHolder() {
            adUnitId = getResources().getString(R.string.admob_app_start_id);
        }

        public final boolean isAdAvailable() {
            // An ad counts as available only if one is held and it was loaded less than four hours
            // ago. An ad loaded at 10:00 is usable at 13:59 and stale at 14:00.
            long dateDifference = (new Date()).getTime() - loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (ad != null)
				&& (dateDifference < (numMilliSecondsPerHour * 4));
        }

        /**
         * Load an ad.
         *
         */
        public void loadAd() { 
            // Returns early while a load is in flight or a fresh ad is cached, so repeated calls
            // start at most one load.
            if (loading || isAdAvailable()) {
                return;
            }
			try
			{
				// Without a built request, MobileAds is initialized again, and its callback builds
				// the request before calling requestAd.
				if (adRequest==null)
				{
					MobileAds.initialize(AppOpenManager.this, new OnInitializationCompleteListener() {
							@Override
							public void onInitializationComplete(InitializationStatus initializationStatus) {
								AdRequest.Builder b = new AdRequest.Builder();
								if (AppUtils.useNonPersonalizedAds())
								{
									Bundle extras = new Bundle();
									extras.putString("npa", "1");
									b.addNetworkExtrasBundle(AdMobAdapter.class, extras);		
								}
								adRequest = b.build();
								requestAd();
							}
						});
				} else
				{
					requestAd();
				}
				crashlytics.log("APPOPENMANAGER: AdRequest is not null");
			} catch (NullPointerException e)
			{
				loading = false;
				crashlytics.log("APPOPENMANAGER: AdRequest is null");
				crashlytics.recordException(e);
			}
        }
		public final void requestAd()
		{
				// Set before the load call. The load callbacks or the catch below clear it, and
				// until then loadAd returns early.
				loading = true;
            try {
                AppOpenAd.load(
				currentActivity.getBaseContext(), 
				adUnitId, 
				adRequest,
				AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
					
                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        ad = appOpenAd;
                        loading = false;
                        loadTime = (new Date()).getTime();
						crashlytics.log("APPOPENMANAGER onAdLoaded.");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loading = false;
						
						// Setting adFailed makes later showAd calls return without doing anything,
						// and MainActivity is asked to show the shop instead.
						SplashActivity.adFailed = true;						
					
						try
						{
							MainActivity.instance.showShopWhenReady();
						} catch (Exception e) {}
						
						crashlytics.log("APPOPENMANAGER onAdFailedToLoad: " + loadAdError.getMessage());
                    }
                });
            } catch (NullPointerException e) {
                // No load was started, so a later loadAd() may start one.
                loading = false;
                crashlytics.log("NullPointerException when trying to load an ad: " + e);
            }
        }

        public final void showAd(Activity activity, FullScreenCallback callback) {
			
			// Nothing happens, and the callback is not called, while an ad is on screen or once a
			// load has failed.
			if (!showing && !SplashActivity.adFailed)
			{
				// Without a usable ad, the callback completes at once and a load is started for a
				// later show.
				if (!isAdAvailable()) {
					try 
					{
						SplashActivity.instance.adShowing = true;
						MainActivity.instance.showShopWhenReady();
					} catch (Exception e) {}
					callback.onComplete();
					loadAd();
					return;
				}

				// The content callback is set before show so that dismissal and show failure both
				// drop the used ad, clear showing, notify the caller and start loading the next
				// ad.
				ad.setFullScreenContentCallback(
					new FullScreenContentCallback() {
						@Override
						public void onAdDismissedFullScreenContent() {
							ad = null;
							showing = false;
							callback.onComplete();
							loadAd();
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							// Called when fullscreen content failed to show.
							ad = null;
							showing = false;
							// Catches the case where no MainActivity has been created.
							try
							{
								MainActivity.instance.showShopWhenReady();
							} catch (Exception e) {}
							callback.onComplete();
							loadAd();
						}

						@Override
						public void onAdShowedFullScreenContent() {
						}
					});
				// Set before show so that onActivityStarted leaves currentActivity unchanged while
				// the ad is on screen.
				showing = true;
				ad.show(activity);
			}
			
        }
    }

    /**
     * Notified when showAd finds no usable ad, or when the ad is dismissed or fails to show.
     */
    public interface FullScreenCallback {
        void onComplete();
    }
}
