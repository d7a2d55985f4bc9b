package com.facebook.ads;

/**
 * Stand-in for the ad service's Ad type, which is not rebuilt. The app calls none of its members.
 */
public interface Ad {
}
