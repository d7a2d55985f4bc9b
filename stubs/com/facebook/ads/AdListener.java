package com.facebook.ads;

/**
 * Stand-in for the ad service's listener, which is not rebuilt. The stand-in NativeAd calls only
 * onAdLoaded, when the ad has loaded.
 */
public interface AdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
