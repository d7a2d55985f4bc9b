/*
 * Sends a named event through a new app-events logger, created for the given context on each call.
 */
package boost.phone.clean.com.purecleaner.analytics;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

public class AppEventLogger {
  public static void logEvent(Context context, String eventName) {
    AppEventsLogger logger = AppEventsLogger.newLogger(context);
    logger.logEvent(eventName);
  }
}
