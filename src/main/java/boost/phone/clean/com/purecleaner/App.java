package boost.phone.clean.com.purecleaner;

import android.app.Application;

import com.appsflyer.e;
import com.appsflyer.g;

import java.util.Map;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Every callback of this listener has an empty body, so nothing received through it is
        // acted on.
        e conversionDataListener = new e(){

            @Override
            public void a(Map<String, String> map) {
            }

            @Override
            public void b(Map<String, String> map) {
            }

            @Override
            public void a(String s) {
            }

            @Override
            public void b(String s) {
            }
        };
        g.c().a("YOUR_APPSFLYER_DEV_KEY", conversionDataListener);
        g.c().a(this);
    }

}
