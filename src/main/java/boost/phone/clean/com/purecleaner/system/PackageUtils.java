/*
 * Wraps PackageManager lookups by package name. The application-info and package-info lookups
 * catch NameNotFoundException, print it and return null. The installed-package and home-activity
 * queries return lists. The label and icon helpers build on the package-info lookup and read the
 * ApplicationInfo it carries.
 */
package boost.phone.clean.com.purecleaner.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

    public static ApplicationInfo getApplicationInfo(Context context, String pkgName) {

        PackageManager pm = context.getPackageManager();

        ApplicationInfo appInfo = null;

        try {

            // GET_META_DATA asks for the manifest meta-data bundle to be filled in on the returned
            // ApplicationInfo.
            appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }

        // Null when no package with that name is installed.
        return appInfo;
    }


    public static List<PackageInfo> getInstalledPackages(Context context) {

        PackageManager pm = context.getPackageManager();

        List<PackageInfo> installedPackages = pm.getInstalledPackages(PackageManager.GET_META_DATA);

        return installedPackages;

    }

    public static PackageInfo getPackageInfo(Context context, String pkgName) {

        PackageManager pm = context.getPackageManager();

        PackageInfo packageInfo = null;

        try {

            // Flags 0 request no optional sections, but the nested applicationInfo is still
            // present, and getAppLabel and getAppIcon read it.
            packageInfo = pm.getPackageInfo(pkgName, 0);

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }


        return packageInfo;
    }

    public static ArrayList<String> getLauncherPackages(Context context) {

        ArrayList<String> list = new ArrayList<>();

        try {

            // ACTION_MAIN with the HOME category is the intent launchers answer. Adding DEFAULT as
            // well limits the matches to activities that declare both categories.
            Intent intent = new Intent(Intent.ACTION_MAIN);

            intent.addCategory(Intent.CATEGORY_HOME);

            intent.addCategory(Intent.CATEGORY_DEFAULT);

            PackageManager pm = context.getPackageManager();

            List<ResolveInfo> resolved = pm.queryIntentActivities(intent, 0);

            if (resolved != null && resolved.size() > 0) {

                for (ResolveInfo resolveInfo : resolved) {

                    String launcherPName = resolveInfo.activityInfo.packageName;

                    // A package with several home activities is added only once, so the list holds
                    // distinct package names in resolution order.
                    if (!list.contains(launcherPName))
                        list.add(launcherPName);

                }

            }

        } catch (Exception e) {

            // Any failure is printed, and the list is returned as filled so far, possibly empty.
            e.printStackTrace();
        }

        return list;
    }

    public static String getAppLabel(Context context, String apkPkgName) {

        PackageManager pm = context.getPackageManager();

        PackageInfo pkg = getPackageInfo(context, apkPkgName);

        // The package must be installed. The label comes from the ApplicationInfo inside the
        // PackageInfo returned by getPackageInfo.
        return pkg.applicationInfo.loadLabel(pm).toString();
    }


    public static Drawable getAppIcon(Context context, String apkPkgName) {

        PackageManager pm = context.getPackageManager();

        PackageInfo pkg = getPackageInfo(context, apkPkgName);

        // Same path as getAppLabel, but loads the application icon instead of the label.
        return pkg.applicationInfo.loadIcon(pm);
    }



}
