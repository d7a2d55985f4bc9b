/*
 * Initializes the AppsFlyer SDK once when the application process starts, passing the dev key and
 * a conversion listener, and then starts tracking for this application. All four listener
 * callbacks have empty bodies, so conversion data, attribution data and both failure reports are
 * received and ignored.
 */
package boost.phone.clean.com.purecleaner;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener(){

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }

            @Override
            public void onInstallConversionFailure(String s) {
            }

            @Override
            public void onAttributionFailure(String s) {
            }
        };
        // init registers the key and listener, and startTracking runs after it on the same
        // singleton with this Application as context.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener);
        AppsFlyerLib.getInstance().startTracking(this);
    }

}
