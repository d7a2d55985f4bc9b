package com.facebook.ads;

/**
 * Stand-in for the ad service's error, which is not rebuilt. The stand-in NativeAd never reports
 * an error, so none is ever made.
 */
public class AdError {

    /** The error code. */
    public int a() {
        return 0;
    }

    /** The error message. */
    public String b() {
        return "";
    }
}
