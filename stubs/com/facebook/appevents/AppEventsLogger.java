package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the attribution service's event logger, which is not rebuilt. It only writes the
 * event name to the log.
 */
public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Facebook's logger also sends events to its servers.
     */
    public void logEvent(String eventName) {
        Log.d("AppEventsLogger", eventName);
    }
}
