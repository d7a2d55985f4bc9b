/*
 * Ranks third-party apps by their share of CPU time and emits the list through an RxJava
 * Observable. On Lollipop and later the candidate processes come from UsageStatsHelper entries. On
 * older releases they come from the running processes whose name matches an installed user
 * package. Each candidate's cumulative CPU ticks are read from /proc and summed per package, and
 * each package's share of the grand total is turned into a percentage. Packages below minPercent
 * are dropped, and the rest are sorted with the highest share first. The percentage is stored in
 * AppInfo's cacheSize field, and the summed ticks are kept in its size field.
 */
package boost.phone.clean.com.purecleaner.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import boost.phone.clean.com.purecleaner.model.AppInfo;
import boost.phone.clean.com.purecleaner.system.PackageUtils;
import boost.phone.clean.com.purecleaner.system.SystemUtil;
import boost.phone.clean.com.purecleaner.system.TaskExecutor;
import boost.phone.clean.com.purecleaner.system.UsageStatsHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MemoryScanner {
    private static final String LOG_TAG = MemoryScanner.class.getName();

    private Context context;
    /**
     * Lowest percentage an app must reach to stay in the result; 0 keeps every app. Read on the
     * worker thread during a scan, so set it before subscribing.
     */
    private double minPercent = 0;

    public MemoryScanner(Context context) {
        this.context = context;
    }

    // 读取进程累计CPU时间 (utime + stime + cutime + cstime)
    private long readCpuTime(int pid) {
        // Returns 0 when the stat file cannot be read or has fewer than 17 space-separated fields,
        // so that process adds nothing to the totals.
        long time = 0;
        FileInputStream inputStream = null;
        String content = null;

        try {
            inputStream = new FileInputStream("/proc/" + pid + "/stat");
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            content = bos.toString();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (content != null) {
            // Zero-based fields 13 to 16 of /proc/<pid>/stat are the four tick counters summed
            // below.
            String[] fields = content.split(" ");

            if (fields != null && fields.length >= 17) {
                time = parseLongOrZero(fields[13]) + parseLongOrZero(fields[14]) + parseLongOrZero(fields[15]) + parseLongOrZero(fields[16]);
            }
        }

        return time;
    }

    /**
     * Any text that is not a whole number counts as 0, so one odd field lowers the sum instead of
     * aborting the read.
     */
    private long parseLongOrZero(String value) {
        long result = 0;

        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException e) {
        }

        return result;
    }

    // 采集进程CPU使用信息
    private List<AppInfo> collectAppUsage(List<UsageStatsHelper.UsageStatsEntry> usageStats) {
        List<AppInfo> appInfoList = new ArrayList<>();
        Map<String, AppInfo> appInfoMap = new HashMap<>();
        long total = 0;

        // Several entries for one package accumulate into the same AppInfo through the map, so a
        // package appears only once in the result.
        for(UsageStatsHelper.UsageStatsEntry usage : usageStats) {
            long cpuTime = readCpuTime(usage.pid);
            String pkgName = usage.getPackageName();

            ApplicationInfo appInfo = PackageUtils.getApplicationInfo(context, pkgName);

            // Skips entries with no ApplicationInfo, the system UI package, system apps and this
            // app itself; their ticks are not added to the total either.
            if(appInfo == null || pkgName.equals("com.android.systemui") || SystemUtil.isSystemApp(appInfo) || SystemUtil.isOwnPackage(appInfo, context)) {
                continue;
            }

            if(pkgName == null) {
                if(appInfoMap.containsKey(pkgName)) {
                    AppInfo info = appInfoMap.get(pkgName);
                    info.setSize(info.getSize() + cpuTime);
                } else {
                    try {
                        AppInfo info = new AppInfo(context, pkgName, cpuTime);
                        appInfoMap.put(pkgName, info);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                total += cpuTime;
            } else {
                if(appInfoMap.containsKey(pkgName)) {
                    AppInfo info = appInfoMap.get(pkgName);
                    info.setSize(info.getSize() + cpuTime);
                } else {
                    try {
                        AppInfo info = new AppInfo(context, pkgName, cpuTime);
                        appInfoMap.put(pkgName, info);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                total += cpuTime;
            }
        }

        // A zero total is raised to 1 to avoid dividing by zero; every share is then 0%, and those
        // apps survive only while minPercent is 0.
        if (total == 0) total = 1;
        appInfoList.addAll(appInfoMap.values());
        // Walks backwards so that remove(i) does not shift elements that have not been checked
        // yet. For example, with sizes 30 and 70 the total is 100, giving 30% and 70%; with
        // minPercent 40 only the 70% app remains.
        for(int i = appInfoList.size() - 1; i >= 0; i--) {
            AppInfo info = appInfoList.get(i);
            double percent = info.getSize() * 100.0 / total;

            if(percent < minPercent) {
                appInfoList.remove(i);
            } else {
                info.setCacheSize(percent);
            }
        }

        Collections.sort(appInfoList, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                return compareByCacheSize(lhs, rhs);
            }

            private int compareByCacheSize(AppInfo a, AppInfo b) {
                double i = a.getCacheSize() - b.getCacheSize();
                // Inverts the natural order, so a larger share sorts first; equal shares compare
                // as 0 and keep their relative order under the stable sort.
                return i < 0 ? 1 : (i > 0 ? -1 : 0);
            }
        });

        return appInfoList;
    }

    /**
     * Keeps a running process only if its process name equals an installed package name that is
     * not this app, not a system app, not the default home app and not the current input method.
     * This matches a package's main process, not separately named ones.
     */
    private List<ActivityManager.RunningAppProcessInfo> getRunningUserProcesses() {
        String homePkgName = SystemUtil.getDefaultHome(context);
        String imePkgName = SystemUtil.getCurrentInputMethod(context);

        PackageManager pm = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ApplicationInfo> appInfoList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ActivityManager.RunningAppProcessInfo> pslist = am.getRunningAppProcesses();
        List<ActivityManager.RunningAppProcessInfo> result = new ArrayList<>();

        for(ApplicationInfo appInfo : appInfoList) {
            if(!SystemUtil.isOwnPackage(appInfo, context) && !SystemUtil.isSystemApp(appInfo)) {
                if(!homePkgName.equals(appInfo.packageName) && !imePkgName.equals(appInfo.packageName)) {
                    for(ActivityManager.RunningAppProcessInfo ps : pslist) {
                        if(appInfo.packageName.equals(ps.processName)) {
                            result.add(ps);
                        }
                    }
                }
            }
        }

        return result;
    }

    // 采集进程CPU使用信息
    private List<AppInfo> collectProcessUsage(List<ActivityManager.RunningAppProcessInfo> runningAppInfoList) {
        List<AppInfo> appInfoList = new ArrayList<>();
        Map<String, AppInfo> appInfoMap = new HashMap<>();
        long total = 0;

        for (ActivityManager.RunningAppProcessInfo ps : runningAppInfoList) {
            long cpuTime = readCpuTime(ps.pid);
            String[] pkgNames = ps.pkgList;

            // A process with no package list is counted under its process name.
            if(pkgNames == null) {
                if(appInfoMap.containsKey(ps.processName)) {
                    AppInfo info = appInfoMap.get(ps.processName);
                    info.setSize(info.getSize() + cpuTime);
                } else {
                    try {
                        AppInfo info = new AppInfo(context, ps.processName, cpuTime);
                        appInfoMap.put(ps.processName, info);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                total += cpuTime;
            } else {
                // A process that hosts several packages credits its full CPU time to each of them
                // and adds it to the total once per package. For example, 50 ticks shared by two
                // packages gives each 50 out of a total of 100, or 50% apiece.
                for(String pkgName : pkgNames) {
                    if(appInfoMap.containsKey(pkgName)) {
                        AppInfo info = appInfoMap.get(pkgName);
                        info.setSize(info.getSize() + cpuTime);
                    } else {
                        try {
                            AppInfo info = new AppInfo(context, pkgName, cpuTime);
                            appInfoMap.put(pkgName, info);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    total += cpuTime;
                }
            }
        }

        if (total == 0) total = 1;
        appInfoList.addAll(appInfoMap.values());
        for(int i = appInfoList.size() - 1; i >= 0; i--) {
            AppInfo info = appInfoList.get(i);
            double percent = info.getSize() * 100.0 / total;

            if(percent < minPercent) {
                appInfoList.remove(i);
            } else {
                info.setCacheSize(percent);
            }
        }

        Collections.sort(appInfoList, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                return compareByCacheSize(lhs, rhs);
            }

            private int compareByCacheSize(AppInfo a, AppInfo b) {
                double i = a.getCacheSize() - b.getCacheSize();
                return i < 0 ? 1 : (i > 0 ? -1 : 0);
            }
        });

        return appInfoList;
    }

    /**
     * Runs lazily: nothing is scanned until subscription. The scan runs on a TaskExecutor thread
     * and the single list plus completion are delivered on the Android main thread.
     */
    public Observable<List<AppInfo>>scanMemoryUsage() {
        return Observable.create(new Observable.OnSubscribe<List<AppInfo>>() {
            @Override
            public void call(Subscriber<? super List<AppInfo>> subscriber) {
                // Picks the data source by platform level, and each path uses its own collector.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    List<UsageStatsHelper.UsageStatsEntry> usageStats = UsageStatsHelper.getUsageStatsEntries(context);
                    subscriber.onNext(collectAppUsage(usageStats));
                } else {
                    List<ActivityManager.RunningAppProcessInfo> processInfoList = getRunningUserProcesses();
                    subscriber.onNext(collectProcessUsage(processInfoList));
                }

                subscriber.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.from(TaskExecutor.getInstance()));
    }

    public void setMinPercent(double minPercent) {
        this.minPercent = minPercent;
    }

    public enum ScanType {
        APP
    }
}
