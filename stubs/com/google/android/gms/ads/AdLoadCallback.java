// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads), not the real SDK.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
