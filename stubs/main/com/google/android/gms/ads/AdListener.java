/* Stand-in for the ad service's AdListener: callbacks that do nothing until overridden. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }
    public void onAdFailedToLoad(int errorCode) { }
    public void onAdOpened() { }
    public void onAdClicked() { }
    public void onAdLeftApplication() { }
    public void onAdClosed() { }
}
