// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads), not the real SDK.
// Only named as the key for network extras (e.g. "npa"); it does nothing.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
