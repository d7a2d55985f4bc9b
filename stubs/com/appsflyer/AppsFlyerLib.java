package com.appsflyer;

import android.app.Application;

/**
 * Stand-in for the attribution service's entry point, which is not rebuilt. It does nothing.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** Takes the dev key and the conversion listener. */
    public void init(String devKey, AppsFlyerConversionListener listener) {
    }

    /**
     * AppsFlyer's startTracking begins reporting app sessions; here nothing is sent.
     */
    public void startTracking(Application application) {
    }
}
