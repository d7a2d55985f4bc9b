/*
 * Robolectric tests for depth saving and for MemoryScanner. app() installs a package and adds both
 * a running service with a chosen pid and a daily usage record, so the package passes the service
 * check and the usage-stats check. realPids supplies the pids of live processes so that figures
 * can be read from /proc. The first test walks from the main button to the result screen and then
 * does an empty run; the second checks which apps the scanner keeps and how it ranks them.
 */
package boost.phone.clean.com.purecleaner;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import boost.phone.clean.R;
import boost.phone.clean.com.purecleaner.memory.MemoryScanner;
import boost.phone.clean.com.purecleaner.model.AppInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DepthSavingTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();

    /**
     * Returns the fields after the command name in /proc/<pid>/stat. Cutting at the last ")" copes
     * with names that contain spaces or parentheses. Index 0 is then the state, 1 the parent pid,
     * and 11 to 14 are utime, stime, cutime and cstime.
     */
    private static String[] stat(String pid) throws Exception {
        String stat = new String(Files.readAllBytes(new File("/proc/" + pid + "/stat").toPath()));
        return stat.substring(stat.lastIndexOf(')') + 2).split(" ");
    }

    /** This JVM's pid and its nearest ancestor with CPU time (the build tool's JVM): real processes. */
    private static int[] realPids() throws Exception {
        // /proc/self links to this process's own pid directory, so its canonical name is the pid.
        String self = new File("/proc/self").getCanonicalFile().getName();
        String pid = stat(self)[1];
        String[] up = stat(pid);
        // Climbs from the parent, one ancestor at a time, while all four CPU time counters are
        // zero, and stops at the first ancestor that has used CPU.
        while (Long.parseLong(up[11]) + Long.parseLong(up[12]) + Long.parseLong(up[13]) + Long.parseLong(up[14]) == 0) {
            pid = up[1];
            up = stat(pid);
        }
        return new int[]{Integer.parseInt(self), Integer.parseInt(pid)};
    }

    private ActivityManager am() {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * A null label skips the install, leaving a service and a usage record for a package the
     * package manager does not know.
     */
    private void app(String pkg, String label, int flags, int pid) {
        if (label != null) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = label;
            info.applicationInfo.flags = flags;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.process = pkg;
        service.pid = pid;
        services.add(service);
        // The whole accumulated list is set again on each call, so services from earlier calls
        // stay in place.
        shadowOf(am()).setServices(services);
        long now = System.currentTimeMillis();
        // The usage window spans one minute either side of now, which lies inside the helper's
        // past-24-hour query.
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 60000).setLastTimeStamp(now + 60000).build());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void depthSavingListsAppsKillsThemAndShowsTheResult() throws Exception {
        int[] pids = realPids();
        app("com.example.alpha", "Alpha", 0, pids[0]);
        app("com.example.beta", "Beta", 0, pids[1]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_depth_saving).performClick();
        Intent toList = Idle.nextStarted(main, AppBatteryActivity.class);

        AppBatteryActivity list = Robolectric.buildActivity(AppBatteryActivity.class, toList).setup().get();
        Idle.idle();
        // Both apps are listed and both start out selected.
        assertEquals("2", text(list, R.id.tv_count));
        assertEquals("2 apps selected", text(list, R.id.tv_count_app));
        ViewGroup grid = (RecyclerView) list.findViewById(R.id.show_app_list);
        HashSet<String> labels = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta")), labels);

        list.findViewById(R.id.btn_force_app).performClick();
        Intent toResult = Idle.nextStarted(list, DepthSaveResultActivity.class);
        // With two apps killed the result carries 2, which is shown later as "2 min".
        assertEquals(2, toResult.getIntExtra("save_time_key", -1));
        assertTrue(list.isFinishing());
        ArrayList<AppInfo> apps = toList.getParcelableArrayListExtra("key_app_list");
        // The last package killed is the second app in the list that was handed to the screen.
        assertEquals(apps.get(1).packageName,
                shadowOf(am()).getBackgroundPackage());

        ActivityController<DepthSaveResultActivity> rc = Robolectric.buildActivity(DepthSaveResultActivity.class, toResult).create();
        final View resultText = rc.get().findViewById(R.id.tv_result_text);
        final View ad = rc.get().findViewById(R.id.fb_ad_container);
        // Records the result text's rotation at the moment the ad view is added, to check that the
        // ad appears only once the text has reached -15 degrees.
        final List<Float> rotationsWhenAdShown = new ArrayList<>();
        ((ViewGroup) ad).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                rotationsWhenAdShown.add(resultText.getRotation());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        DepthSaveResultActivity result = rc.start().resume().visible().get();
        Idle.until(() -> ad.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList(-15f), rotationsWhenAdShown);
        assertEquals("2 min", text(result, R.id.tv_result_text));
        assertEquals("Stand-in ad", text(result, R.id.native_ad_title));

        // With no running services the scan finds nothing, and the list screen then forwards at
        // once to the result with 0 and finishes.
        services.clear();
        shadowOf(am()).setServices(services);
        main.findViewById(R.id.btn_depth_saving).performClick();
        AppBatteryActivity empty = Robolectric.buildActivity(AppBatteryActivity.class, Idle.nextStarted(main, AppBatteryActivity.class)).setup().get();
        Intent toZero = shadowOf(empty).getNextStartedActivity();
        assertEquals(DepthSaveResultActivity.class.getName(), toZero.getComponent().getClassName());
        assertEquals(0, toZero.getIntExtra("save_time_key", -1));
        assertTrue(empty.isFinishing());
    }

    /**
     * Runs one scan with the given minimum percent and idles until its single emitted list has
     * been delivered to the callback.
     */
    private List<AppInfo> scan(double minPercent) throws Exception {
        MemoryScanner scanner = new MemoryScanner(context);
        scanner.setMinPercent(minPercent);
        final List<List<AppInfo>> out = new ArrayList<>();
        scanner.scanMemoryUsage().subscribe(new rx.functions.Action1<List<AppInfo>>() {
            @Override
            public void call(List<AppInfo> appInfos) {
                out.add(appInfos);
            }
        });
        Idle.until(() -> !out.isEmpty());
        return out.get(0);
    }

    @Test
    public void scannerLeavesOutSystemAndOwnAppsAndRanksByPercent() throws Exception {
        int[] pids = realPids();
        // Ghost's pid does not exist, Sys is a system app, and the app's own package gets only a
        // service and a usage record, without an install.
        app("com.example.ghost", "Ghost", 0, 99999999);
        app("com.example.jvm", "Jvm", 0, pids[0]);
        app("com.example.maven", "Maven", 0, pids[1]);
        app("com.example.sys", "Sys", ApplicationInfo.FLAG_SYSTEM, pids[0]);
        app(context.getPackageName(), null, 0, pids[0]);

        List<AppInfo> all = scan(0);
        // System and own packages are left out, leaving three apps; ghost has no readable process,
        // so it ranks last with 0.
        assertEquals(3, all.size());
        assertEquals("com.example.ghost", all.get(2).packageName);
        assertEquals(0, all.get(2).getCacheSize(), 0);
        assertTrue(all.get(0).getCacheSize() >= all.get(1).getCacheSize() && all.get(1).getCacheSize() > 0);
        // getCacheSize holds each app's percent here, and the two live apps together make up 100.
        assertEquals(100, all.get(0).getCacheSize() + all.get(1).getCacheSize(), 1e-6);

        // A threshold of 0.001 percent drops ghost's 0 and keeps both live apps.
        List<AppInfo> kept = scan(0.001);
        assertEquals(new HashSet<>(Arrays.asList("com.example.jvm", "com.example.maven")),
                new HashSet<>(Arrays.asList(kept.get(0).packageName, kept.get(1).packageName)));
        assertEquals(2, kept.size());
    }
}
