package com.appsflyer;

import android.app.Application;

/**
 * Stand-in for the attribution service's entry point, which is not rebuilt. It does nothing.
 */
public class g {

    private static final g instance = new g();

    /** The one instance. */
    public static g c() {
        return instance;
    }

    /** Takes the dev key and the conversion listener. */
    public void a(String devKey, e listener) {
    }

    /** Starts tracking for the application. */
    public void a(Application application) {
    }
}
