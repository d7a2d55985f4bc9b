/*
 * Robolectric tests of SystemUtil's device queries, preferences, time formatting and URL opening.
 * Each test fakes the platform's answer through a Robolectric shadow (StatFs, package manager,
 * input method manager) and then checks what SystemUtil returns or starts.
 */
package boost.phone.clean.com.purecleaner.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceFigures() throws Exception {
        // The arguments are path, total blocks, free blocks and available blocks. 100 total and 30
        // available blocks times BLOCK_SIZE give the two sizes, so the available size uses
        // available blocks, not the 40 free ones.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 40, 30);
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, SystemUtil.getDataTotalSize());
        assertEquals(30L * ShadowStatFs.BLOCK_SIZE, SystemUtil.getDataAvailableSize());
        assertTrue(SystemUtil.getTotalMemory(context) > 0);

        assertEquals("1.0", SystemUtil.getAppVersion(context));

        // A round trip through one key shows that get reads what save wrote.
        SystemUtil.saveLongPref("k", 42L, context);
        assertEquals(42L, SystemUtil.getLongPref("k", context));

        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Only one app answers the home intent, so its package must come back as the default home.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(home, resolveInfo("com.example.home", 0));
        assertEquals("com.example.home", SystemUtil.getDefaultHome(context));

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The constructor takes package, class, label and settings activity, and SystemUtil is
        // expected to report the package.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo("com.example.keyboard", "Ime", "Keyboard", null)));
        assertEquals("com.example.keyboard", SystemUtil.getCurrentInputMethod(context));
    }

    @Test
    public void timeFormatsPickTheLargestWholeUnit() {
        // 3725000 ms is 1 h 2 min 5 s; once hours are shown, the seconds are dropped.
        assertEquals("1 h 2 min", SystemUtil.formatDuration(context, 3725000));
        // Exactly one hour shows as 60 min and exactly one minute as 60 s, so a larger unit is
        // used only past its full amount.
        assertEquals("60 min", SystemUtil.formatDuration(context, 3600000));
        assertEquals("60 s", SystemUtil.formatDuration(context, 60000));
        // 90000000 ms is 25 h, giving 1 day; 7300000 ms is just over 2 h; 5000 ms, under a minute,
        // still reads as 1 minute.
        assertEquals("Started 1 days ago", SystemUtil.formatTimeAgo(context, 90000000));
        assertEquals("Started 2 hours ago", SystemUtil.formatTimeAgo(context, 7300000));
        assertEquals("Started 1 minutes ago", SystemUtil.formatTimeAgo(context, 5000));
    }

    @Test
    public void openUrlPrefersASystemBrowser() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com"));
        // Two apps answer the view intent and the non-system one is added first, so the result
        // shows that FLAG_SYSTEM decides the choice, not the order.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(view, resolveInfo("com.example.other", 0));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(view,
                resolveInfo("com.example.browser", ApplicationInfo.FLAG_SYSTEM));
        SystemUtil.openUrl("https://example.com", context);
        // The application was passed as the context, so the started intent is read from the
        // application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.browser", started.getComponent().getPackageName());
        assertEquals(Uri.parse("https://example.com"), started.getData());
    }

    /**
     * Fills in just the package, activity name and application flags that the package manager fake
     * and SystemUtil read.
     */
    private static ResolveInfo resolveInfo(String packageName, int flags) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.flags = flags;
        return info;
    }
}
