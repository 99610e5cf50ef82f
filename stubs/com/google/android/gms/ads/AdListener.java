/* Stand-in for Google Mobile Ads SDK (outside ad service, not available here): only the members the workers call. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdOpened() {}
    public void onAdImpression() {}
    public void onAdClosed() {}
    public void onAdClicked() {}
}
