/*
 * Static helpers for device and app information. They cover SDK level, input methods, duration and
 * elapsed-time strings built from string resources, JSON array conversion, and long values kept in
 * the preference file "wtf". They also open URLs with a preference for system handlers, read
 * storage sizes through StatFs with a branch per API level, and read memory from ActivityManager
 * and /proc/meminfo. Most of them catch failures and return 0, an empty list or a default string.
 */
package boost.phone.clean.com.purecleaner.system;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import boost.phone.clean.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class SystemUtil {


    public static int getSdkVersion() {

        return Build.VERSION.SDK_INT;
    }

    public static String getCurrentInputMethod(Context context) {

        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        List<InputMethodInfo> enabledInputMethods = inputMethodManager
                .getEnabledInputMethodList();

        // Returns the package of the first enabled input method, so at least one must be enabled.
        return enabledInputMethods.get(0).getPackageName();
    }

    public static String formatDuration(final Context context, final double msecs) {

        StringBuilder sb = new StringBuilder();

        // Truncates to whole seconds: 3,725,400 ms becomes 3725 s.
        int durSecs = (int) Math.floor(msecs / 1000);

        int hours = 0, minutes = 0, seconds = durSecs;

        // The tests are strict. 3725 s becomes 1 hour, 125 s, then 2 minutes, 5 s. Exactly 3600 s
        // keeps hours at 0 and becomes 60 minutes.
        if (durSecs > 3600) {

            hours = durSecs / 3600;

            seconds -= (hours * 3600);

        }

        if (seconds > 60) {

            minutes = seconds / 60;

            seconds -= (minutes * 60);
        }

        // Only the largest unit picks the format. The hours string takes hours and minutes, and
        // the leftover seconds are dropped.
        if (hours > 0) {

            sb.append(context.getString(R.string.battery_history_hours, hours, minutes));

        } else if (minutes > 0) {

            sb.append(context.getString(R.string.battery_history_minutes, minutes));

        } else {

            sb.append(context.getString(R.string.battery_history_seconds, seconds));
        }

        return sb.toString();
    }

    public static String formatTimeAgo(Context context, long msecs) {

        String res = "";

        // Integer division floors to the unit: 90,000,000 ms is 1 day, and 7,200,000 ms is 2
        // hours.
        if (msecs >= DateUtils.DAY_IN_MILLIS) {

            res = context.getString(R.string.time_format_start_days_ago, msecs / DateUtils.DAY_IN_MILLIS);

        } else if (msecs >= DateUtils.HOUR_IN_MILLIS) {

            res = context.getString(R.string.time_format_start_hour_ago, msecs / DateUtils.HOUR_IN_MILLIS);

        } else {

            long min = msecs / DateUtils.MINUTE_IN_MILLIS;

            // Anything under a minute is shown as 1 minute rather than 0.
            if (min == 0) min = 1;

            res = context.getString(R.string.time_format_start_minute_ago, min);
        }

        return res;
    }

    public static ArrayList<String> jsonToList(JSONArray jsonArray) {

        ArrayList<String> list = new ArrayList<>();

        if (jsonArray != null) {

            try {

                for (int i = 0; i < jsonArray.length(); i++) {

                    // A failing element ends the loop, and the elements read before it are kept.
                    list.add(jsonArray.getString(i));

                }

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return list;
    }

    public static void saveLongPref(String key, long value, Context context) {

        // Same file name as getLongPref. apply() writes to disk asynchronously.
        SharedPreferences shared = context.getSharedPreferences("wtf", Context.MODE_PRIVATE);

        shared.edit().putLong(key, value).apply();
    }

    public static void openUrl(String url, Context context) {

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // NEW_TASK lets the activity start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        intent.setData(Uri.parse(url));

        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);

        // Builds a list of n nulls so that Collections.copy has room. This snapshot is iterated
        // while entries are removed from resolveInfoList, which avoids modifying the list being
        // looped over.
        List<ResolveInfo> originalList = new ArrayList<ResolveInfo>(
                Arrays.asList(new ResolveInfo[resolveInfoList.size()]));

        Collections.copy(originalList, resolveInfoList);

        if (resolveInfoList != null) {

            // prefer a system app to handle the url
            for (ResolveInfo ri : originalList) {

                // Drops every handler that is not a system app, so only system handlers remain.
                if (!SystemUtil.isSystemApp(ri.activityInfo.applicationInfo))

                    resolveInfoList.remove(ri);

            }

            // If a system handler remains, the intent is pinned to the first one. Otherwise it
            // stays implicit and the platform chooses.
            if (resolveInfoList.size() > 0) {

                ResolveInfo info = resolveInfoList.get(0);

                intent.setClassName(info.activityInfo.packageName,
                        info.activityInfo.name);

            }

            context.startActivity(intent);

        } else {

            context.startActivity(intent);

        }

    }

    /**
     * The masked flags equal FLAG_SYSTEM only when that bit is set.
     */
    public static boolean isSystemApp(ApplicationInfo info) {

        return (info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;

    }

    public static boolean isOwnPackage(ApplicationInfo info, Context context) {

        // A null package name gives false.
        return info.packageName != null
                && info.packageName.equals(context.getPackageName());

    }

    public static boolean isNumeric(String str) {

        boolean matches = false;

        try {

            if (!TextUtils.isEmpty(str)) {

                // matches() requires the whole string to be digits, and the isEmpty check above
                // rules out "". "007" is true, while "12a", "-1" and "1.5" are false.
                Pattern pattern = Pattern.compile("[0-9]*");

                Matcher matcher = pattern.matcher(str);

                if (matcher.matches()) {

                    matches = true;
                }

            }


        } catch (Exception e) {
            Log.w("Util", "isNumeric", e);
        }

        return matches;
    }

    @SuppressLint("NewApi")
    public static long getAvailableBytes(String pathName) {

        long availSize = 0;

        try {

            final StatFs statFs = new StatFs(pathName);

            final int sdkInt = Build.VERSION.SDK_INT;

            // API 18 and up report bytes directly. Older levels multiply block size by block
            // count, cast to long first so that 4096 × 1,000,000 = 4,096,000,000 does not overflow
            // int.
            if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                availSize = statFs.getAvailableBytes();

            } else {

                availSize = (long) statFs.getBlockSize()
                        * statFs.getAvailableBlocks();

            }

        } catch (Exception e) {
            // An invalid or missing path leaves 0.
            e.printStackTrace();
        }

        return availSize;
    }

    public static long getAvailMemory(Context context) {

        long availSize = 0;

        try {

            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            ActivityManager.MemoryInfo meminfo = new ActivityManager.MemoryInfo();

            am.getMemoryInfo(meminfo);

            // availMem is in bytes.
            availSize = meminfo.availMem;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return availSize;
    }

    public static long getTotalMemory(Context context) {
        long totalMemory = 0;
        String path = "/proc/meminfo";
        String content = null;
        BufferedReader br = null;
        try {
            FileReader fr = new FileReader(path);
            br = new BufferedReader(fr, 8192);
            content = br.readLine();
            // The first line looks like "MemTotal: 3915848 kB", which splits into label, number
            // and unit. array[1] is the number, so 3,915,848 kB becomes 4,009,828,352 bytes.
            String[] array = content.split("\\s+");
            for (int i = 0, length = array.length; i < length; i++) {
                Log.i(content, array[i] + "\t");
            }
            // first line of /proc/meminfo is in kB
            totalMemory = Long.valueOf(array[1]) * 1024;
            // The reader is closed only when parsing succeeds. An IOException leaves the result at
            // 0.
            br.close();
        } catch (IOException e) {
        }
        System.out.println("总运存--->>>"+totalMemory);
        return totalMemory;
    }

    public static long getLongPref(String key, Context context) {

        // Returns 0 when the key is absent. Reads the same "wtf" file that saveLongPref writes.
        return context.getSharedPreferences("wtf", Context.MODE_PRIVATE).getLong(key, 0);

    }

    /**
     * @return get default launcher package
     */
    public static String getDefaultHome(Context context) {

        Intent intent = new Intent(Intent.ACTION_MAIN);

        intent.addCategory(Intent.CATEGORY_HOME);

        String packageName = "";

        // With several launchers and no default set, the resolved activity can be the platform
        // chooser, whose package is "android". That value is passed through as the result.
        ResolveInfo res = context.getPackageManager().resolveActivity(intent,
                0);

        if (res.activityInfo == null) {

            packageName = "";

        } else {

            packageName = res.activityInfo.packageName.equals("android") ? "android"
                    : res.activityInfo.packageName;

        }

        return packageName;
    }

    public static boolean isExternalStorageMounted() {
        // Only the MEDIA_MOUNTED state counts. Read-only mounts and other states give false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static long getDataAvailableSize() {
        // Sizes the internal data partition through getAvailableBytes.
        File file = Environment.getDataDirectory();
        String path = file.getPath();
        return getAvailableBytes(path);
    }

    @SuppressLint("NewApi")
    public static long getTotalBytes(String pathName) {

        long totalBytes = 0;

        try {

            StatFs statFs = new StatFs(pathName);

            int sdkInt = Build.VERSION.SDK_INT;

            if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                totalBytes = statFs.getTotalBytes();

            } else {

                // Same long cast as in getAvailableBytes, so large block counts do not overflow
                // int.
                totalBytes = (long) statFs.getBlockSize() * statFs.getBlockCount();

            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return totalBytes;
    }

    public static String getAppVersion(Context context) {

        // Returned unchanged if the package lookup throws.
        String versionName = "1.0";

        try {

            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            // String.valueOf turns a null versionName into the text "null".
            versionName = String.valueOf(packageInfo.versionName);

        } catch (Exception e) {

            e.printStackTrace();

        }

        return versionName;
    }

    public static long getDataTotalSize() {

        File file = Environment.getDataDirectory();

        String path = file.getPath();

        return getTotalBytes(path);

    }

    public static DisplayMetrics getDisplayMetrics(Context context) {

        return context.getResources().getDisplayMetrics();
    }

    public static long getExternalTotalSize(Context context) {

        long totalSize = 0;

        int sdkVersion = getSdkVersion();

        // From Lollipop on, the size is counted only when primary external storage is removable.
        // Emulated storage gives 0.
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {

            boolean removable = Environment.isExternalStorageRemovable();

            if (removable) {

                File file = Environment.getExternalStorageDirectory();

                totalSize = getTotalBytes(file.getAbsolutePath());

            }

        } else {

            if (isExternalStorageMounted()) {

                File file = Environment.getExternalStorageDirectory();

                String path = file.getAbsolutePath();

                // Before Lollipop, the emulated primary path is treated as internal and skipped,
                // so only a distinct mounted card is sized.
                if (!"/storage/emulated/0".equals(path)) {

                    totalSize = getTotalBytes(path);

                }

            }

        }

        // 0 when no qualifying card exists or StatFs fails.
        return totalSize;
    }

    public static long getExternalAvailableSize(Context context) {

        long size = 0;

        int sdkVersion = getSdkVersion();

        // Same rules as getExternalTotalSize, but reports free bytes through getAvailableBytes.
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {

            boolean removable = Environment.isExternalStorageRemovable();
            if (removable) {
                File file = Environment.getExternalStorageDirectory();
                size = getAvailableBytes(file.getAbsolutePath());
            }

        } else {

            if (isExternalStorageMounted()) {

                File file = Environment.getExternalStorageDirectory();

                String path = file.getAbsolutePath();

                if (!"/storage/emulated/0".equals(path)) {
                    size = getAvailableBytes(path);
                }

            }

        }

        // 0 when no removable or distinct card is found.
        return size;
    }
}
