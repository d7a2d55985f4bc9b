/*
 * Joins running services with usage statistics to find recently used packages that still have a
 * live process. getUsageStatsEntries first maps each package to a pid from ProcessLister's running
 * services. It then walks the daily usage stats of the past 24 hours and emits one entry for each
 * package found in both. Entries come out in the order the usage stats query returns them.
 */
package boost.phone.clean.com.purecleaner.system;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import boost.phone.clean.com.purecleaner.model.SelectableProcessInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageStatsHelper {

    /**
     * One entry per package that usage stats report used over the last day, carrying the pid of
     * the first running service process of that package. A package with no running process is
     * left out.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<UsageStatsEntry> getUsageStatsEntries(Context context) {

        List<UsageStatsEntry> list = new ArrayList<>();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        Map<String, Integer> pids = new HashMap<>();

        for (SelectableProcessInfo info : ProcessLister.getRunningServices(am)) {

            // A pid of 0 means the service's process is not running.
            if (info.pid != 0 && !pids.containsKey(info.getPackageName())) {

                // The first live service of a package wins; later ones, such as its ":remote"
                // process, which the listing reports under the same package name, are ignored.
                pids.put(info.getPackageName(), info.pid);
            }
        }

        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        long now = System.currentTimeMillis();

        // The window is 24 × 60 × 60 × 1000 = 86400000 ms ending now; this int product fits
        // without overflow before it is subtracted from the long.
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 24 * 60 * 60 * 1000, now);

        for (UsageStats usage : stats) {

            // Removing the pid lists a package once, however many daily buckets hold it.
            Integer pid = pids.remove(usage.getPackageName());

            if (pid != null) {

                list.add(new UsageStatsEntry(usage.getPackageName(), pid));
            }
        }

        return list;
    }

    public static class UsageStatsEntry {

        public int pid;

        private String packageName;

        public UsageStatsEntry(String packageName, int pid) {
            this.packageName = packageName;
            this.pid = pid;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
