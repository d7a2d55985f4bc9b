/*
 * Robolectric smoke test that the App class starts and that MainActivity's home buttons open their
 * screens in turn. It uses Idle.nextStarted to wait for each started screen and check which one it
 * is.
 */
package boost.phone.clean.com.purecleaner;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import boost.phone.clean.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsAndEachButtonOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btn_junk_files).performClick();
        Idle.nextStarted(main, JunkActivity.class);

        main.findViewById(R.id.btn_booster).performClick();
        // The booster button sends boost_type_key 1; 0 is only the default that would mean the
        // extra is missing.
        assertEquals(1, Idle.nextStarted(main, BoosterActivity.class).getIntExtra("boost_type_key", 0));

        main.findViewById(R.id.btn_cpu_cooler).performClick();
        Idle.nextStarted(main, CpuCheckActivity.class);

        main.findViewById(R.id.btn_depth_saving).performClick();
        Idle.nextStarted(main, AppBatteryActivity.class);
    }
}
