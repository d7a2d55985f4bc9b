package boost.phone.clean.com.purecleaner;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import boost.phone.clean.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsAndEachButtonOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(main);

        main.findViewById(R.id.btn_junk_files).performClick();
        assertEquals(JunkActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.btn_booster).performClick();
        Intent booster = shadow.getNextStartedActivity();
        assertEquals(BoosterActivity.class.getName(), booster.getComponent().getClassName());
        assertEquals(1, booster.getIntExtra("boost_type_key", 0));

        main.findViewById(R.id.btn_cpu_cooler).performClick();
        assertEquals(CpuCheckActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.btn_depth_saving).performClick();
        final Intent[] started = new Intent[1];
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadow.getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(AppBatteryActivity.class.getName(), started[0].getComponent().getClassName());
    }
}
