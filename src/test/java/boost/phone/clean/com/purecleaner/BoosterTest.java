/*
 * Robolectric tests for the memory boost and CPU cooler flows and for process listing. Each test
 * installs packages and running services through shadows. It then drives the screens by building
 * each activity from the intent the previous screen started, and waits on the main looper through
 * the Idle helpers. The cooldown checks run a flow twice in one test, and the second entry must go
 * straight to a result screen.
 */
package boost.phone.clean.com.purecleaner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import boost.phone.clean.R;
import boost.phone.clean.com.purecleaner.model.SelectableProcessInfo;
import boost.phone.clean.com.purecleaner.system.ProcessLister;
import boost.phone.clean.com.purecleaner.system.ShellExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoosterTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

    /**
     * Builds a RunningServiceInfo with only the process name and pid set; all other fields keep
     * their defaults.
     */
    private static ActivityManager.RunningServiceInfo service(String process, int pid) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.process = process;
        info.pid = pid;
        return info;
    }

    /**
     * Registers a package with the shadow package manager so that label lookups return the given
     * label.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void waitVisible(final View view) throws Exception {
        Idle.until(() -> view.getVisibility() == View.VISIBLE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Finds the scan overlay among the window manager's views: a TYPE_TOAST window that holds
     * iv_cpu_scan. Returns null once that window has been removed, which the cooler test waits
     * for.
     */
    private static ImageView scanOverlay(WindowManager wm) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_TOAST
                    && view.findViewById(R.id.iv_cpu_scan) != null) {
                return (ImageView) view.findViewById(R.id.iv_cpu_scan);
            }
        }
        return null;
    }

    /** Leaving a screen during its animation opens nothing afterwards. */
    private static void leaveMidAnimation(ActivityController<? extends Activity> controller) {
        controller.create().start().resume();
        // 500 ms falls inside the animation, so no next screen may have started yet; the 10 s idle
        // after destroy lets any pending timer or animator callback fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void memoryBoostListsUserAppsKillsThemAndShowsResultThenCooldown() throws Exception {
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        install("com.google.android.gms", "Play services");
        // Alpha runs as a real process that has had no CPU time yet.
        Process sleeping = new ProcessBuilder("sleep", "60").start();
        // Play services is installed and running yet must stay out of the list, and beta runs only
        // under its ":remote" process name.
        shadowOf(am).setServices(new ArrayList<>(Arrays.asList(service("com.example.alpha", (int) sleeping.pid()),
                service("com.google.android.gms", 102), service("com.example.beta:remote", 103))));

        // setup() runs create, start, resume and visible, so the click listeners are live.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_booster).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        BoosterActivity booster = Robolectric.buildActivity(BoosterActivity.class, intent).setup().get();
        View button = booster.findViewById(R.id.iv_btn_rock_booster);
        // The test treats the boost button becoming visible as the end of the scan, and only then
        // reads the list.
        waitVisible(button);

        ExpandableListAdapter list = ((ExpandableListView) booster.findViewById(R.id.lv_booster_list))
                .getExpandableListAdapter();
        // There is a single "Running apps" group holding only the user apps: gms is left out, and
        // beta's ":remote" process is listed under its package label.
        assertEquals(1, list.getGroupCount());
        ViewGroup parent = (ViewGroup) booster.findViewById(R.id.lv_booster_list);
        assertEquals("Running apps", ((TextView) list.getGroupView(0, true, null, parent)
                .findViewById(R.id.tv_title)).getText().toString());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildrenCount(0); i++) {
            View row = list.getChildView(0, i, false, null, parent);
            labels.add(((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Alpha", "Beta"), labels);
        // The test expects a process that was started moments ago to read as one minute ago.
        assertEquals(app.getString(R.string.time_format_start_minute_ago, 1), ((TextView) list
                .getChildView(0, 0, false, null, parent).findViewById(R.id.tv_runtime)).getText().toString());
        sleeping.destroy();

        button.performClick();
        // Waits for the booster to start ResultActivity and takes that intent.
        Intent result = Idle.nextStarted(booster, ResultActivity.class);
        // The shadow keeps the last package passed for killing, and beta is the later of the two
        // listed apps.
        assertEquals("com.example.beta", shadowOf(am).getBackgroundPackage());
        assertEquals(1, result.getIntExtra("type_key", 0));
        ResultActivity shown = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        // The freed size in this run is 0 bytes, which is formatted as "0 B".
        assertEquals("0 B freed", text(shown, R.id.tv_result));

        // A second boost right after the first must skip the scan: the booster finishes itself and
        // opens the type 3 result.
        main.findViewById(R.id.btn_booster).performClick();
        BoosterActivity again = Robolectric.buildActivity(BoosterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Intent quick = Idle.nextStarted(again, ResultActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(3, quick.getIntExtra("type_key", 0));
        shown = Robolectric.buildActivity(ResultActivity.class, quick).setup().get();
        assertEquals("Your phone was optimized just now", text(shown, R.id.tv_result));
    }

    @Test
    public void cpuCoolerKillsAppsCoolsAndShowsTemperatureThenCooldownShowsPrefect() throws Exception {
        install("com.acme.notes", "Notes");
        install("com.acme.maps", "Maps");
        shadowOf(am).setServices(new ArrayList<>(Arrays.asList(service("com.acme.notes", 201),
                service("com.acme.maps:remote", 202))));
        // Frames follow the clock, so a screen can be left half way through its animation.
        ShadowChoreographer.setPaused(true);
        // The CPU check is first left mid-animation and then run to the end, after which it hands
        // over to the booster with type 2.
        leaveMidAnimation(Robolectric.buildActivity(CpuCheckActivity.class));
        CpuCheckActivity check = Robolectric.buildActivity(CpuCheckActivity.class).setup().get();
        Intent intent = Idle.nextStarted(check, BoosterActivity.class);
        assertEquals(2, intent.getIntExtra("boost_type_key", 0));
        // Only create() runs here, so the scan overlay can be caught, and its drawable kept,
        // before the rest of the lifecycle begins.
        ActivityController<BoosterActivity> controller = Robolectric.buildActivity(BoosterActivity.class, intent).create();
        BoosterActivity booster = controller.get();
        WindowManager wm = (WindowManager) booster.getSystemService(Context.WINDOW_SERVICE);
        Drawable sweep = scanOverlay(wm).getDrawable();
        controller.start().resume().visible();
        View button = booster.findViewById(R.id.iv_btn_rock_booster);
        waitVisible(button);
        Idle.until(() -> scanOverlay(wm) == null);
        // Once the overlay is gone, the sweep drawable's level must stay the same for 600 ms,
        // meaning its animation stopped together with the overlay.
        int level = sweep.getLevel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(level, sweep.getLevel());

        button.performClick();
        Intent cooling = Idle.nextStarted(booster, CoolingActivity.class);
        // Maps, the second app, is killed last, and the cooling screen receives a count of two
        // apps.
        assertEquals("com.acme.maps", shadowOf(am).getBackgroundPackage());
        assertEquals(2, cooling.getIntExtra("app_count_key", -1));
        leaveMidAnimation(Robolectric.buildActivity(CoolingActivity.class, cooling));
        CoolingActivity coolingActivity = Robolectric.buildActivity(CoolingActivity.class, cooling).setup().get();
        ViewGroup snow = (ViewGroup) coolingActivity.findViewById(R.id.rl_snow_container);
        assertEquals(12, snow.getChildCount());
        // The fan must have started turning before the screen moves on to the result.
        Idle.until(() -> coolingActivity.findViewById(R.id.iv_fan).getRotation() != 0f);
        Intent resultIntent = Idle.nextStarted(coolingActivity, CpuCoolResultActivity.class);

        CpuCoolResultActivity result = Robolectric.buildActivity(CpuCoolResultActivity.class, resultIntent).setup().get();
        final ViewGroup ad = (ViewGroup) result.findViewById(R.id.fl_ad_container);
        // The ad view is added asynchronously, so its texts are read only once it is in place.
        Idle.until(() -> ad.getChildCount() > 0);
        assertEquals("3.0\u00b0C", text(result, R.id.tv_result_text));
        assertEquals("Stand-in ad", text(result, R.id.native_ad_title));
        assertEquals("Open", text(result, R.id.native_ad_call_to_action));

        BoosterActivity again = Robolectric.buildActivity(BoosterActivity.class,
                BoosterActivity.createIntent(app, 2)).setup().get();
        Intent quick = Idle.nextStarted(again, CpuCoolResultActivity.class);
        // Within the cooldown the cooler goes straight to its result with save_time_key 0, and
        // that screen then shows "Prefect".
        assertEquals(0, quick.getIntExtra("save_time_key", -1));
        result = Robolectric.buildActivity(CpuCoolResultActivity.class, quick).setup().get();
        final TextView text = (TextView) result.findViewById(R.id.tv_result_text);
        Idle.until(() -> text.getVisibility() == View.VISIBLE);
        assertEquals("Prefect", text.getText().toString());
    }

    @Test(timeout = 60000)
    public void processListingLargerThanThePipeIsRead() {
        // seq 100000 writes 588895 bytes, far more than a pipe buffer holds, so the executor must
        // drain the output while the process runs; the 60 s timeout catches a hang.
        ShellExecutor.CommandResult result = ShellExecutor.exec("seq 100000", false, true);
        assertEquals(0, result.exitCode);
        assertEquals(100000, result.output.split("\n").length);
    }

    @Test
    public void rejectedProcessesAreDropped() throws Exception {
        // Processes named "sh" or with a null name are dropped; the others keep their order, and
        // ":remote" is cut from the package name.
        shadowOf(am).setServices(new ArrayList<>(Arrays.asList(service("com.example.alpha", 5),
                service("sh", 6), service(null, 7), service("com.example.beta:remote", 8))));
        List<String> packages = new ArrayList<>();
        for (SelectableProcessInfo info : ProcessLister.getRunningServices(am)) {
            packages.add(info.getPackageName() + "/" + info.pid);
        }
        assertEquals(Arrays.asList("com.example.alpha/5", "com.example.beta/8"), packages);

        // Parses a ps-style line split on whitespace: the second column is the pid and the last
        // column is the process name.
        SelectableProcessInfo line = new SelectableProcessInfo(
                "u0_a12 345 1 100 200 0 0 S com.foo.bar:remote".split("\\s+"));
        assertEquals("com.foo.bar", line.getPackageName());
        assertEquals(345, line.pid);
        try {
            // A process name that has no package form, such as "grep", must throw
            // ProcessException.
            new SelectableProcessInfo("u0_a12 346 345 100 200 0 0 S grep".split("\\s+"));
            fail("a process without a package name is accepted");
        } catch (SelectableProcessInfo.ProcessException expected) {
        }
    }
}
