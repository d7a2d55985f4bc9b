package com.facebook.ads;

/**
 * Stand-in for the ad service's listener, which is not rebuilt. The stand-in NativeAd calls only
 * a(Ad), when the ad has loaded.
 */
public interface AdListener {

    /** The ad has loaded. */
    void a(Ad ad);

    void onError(Ad ad, AdError error);

    void b(Ad ad);

    void c(Ad ad);
}
