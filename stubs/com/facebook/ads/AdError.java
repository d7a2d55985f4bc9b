package com.facebook.ads;

/**
 * Stand-in for the ad service's error, which is not rebuilt. The stand-in NativeAd never reports
 * an error, so none is ever made.
 */
public class AdError {

    /**
     * Fixed at 0 here, where a real error carries the service's code.
     */
    public int getErrorCode() {
        return 0;
    }

    public String getErrorMessage() {
        return "";
    }
}
