/*
 * Robolectric tests of the junk scan. scanned() fakes an installed app with a reported cache size,
 * real files under external storage and a MediaStore provider that lists ad folders. It then opens
 * JunkActivity and waits for the scan to finish. The tests read the expandable list's group rows,
 * child rows and grand total, tick checkboxes, and check which items the fab hands to
 * CleanJunkActivity. Others cover refused package sizes, a storage grant that comes late,
 * reopening after a clean, and the database lookups for cache paths and descriptions.
 */
package boost.phone.clean.com.purecleaner;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import boost.phone.clean.R;
import boost.phone.clean.com.purecleaner.database.DatabaseManager;
import boost.phone.clean.com.purecleaner.database.DescribeBase.DescribeInfo;
import boost.phone.clean.com.purecleaner.model.JunkCachePathInfo;
import boost.phone.clean.com.purecleaner.model.JunkItem;
import boost.phone.clean.com.purecleaner.system.SignatureUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JunkScanTest {

    static final String PKG = "com.example.cachedapp";
    /**
     * The prefix expected before each cache path title; it is compared verbatim and not built by
     * the test.
     */
    static final String DIRS = "616d76afa94b55a4fe79340107dbd04a+5ceb83b4a0b00252fb8c58b34e2768e2+";

    /** MediaStore's files table: the folders it reports. */
    public static class Media extends ContentProvider {
        /**
         * Static so that scanned() can set the rows before Robolectric creates the provider. query
         * ignores all of its arguments and returns every row in the one _data column.
         */
        static String[] rows = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            for (String row : rows) {
                cursor.addRow(new Object[]{row});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The package manager of releases that refuse package sizes to apps. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class SizesRefused extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void getPackageSizeInfoAsUser(String pkg, int user, Object observer) {
            // Every package size request fails, so the scan has only what it can find on storage.
            throw new UnsupportedOperationException("getPackageSizeInfo");
        }
    }

    /**
     * Writes size zero bytes and creates any missing parent folders; these bytes are the sizes the
     * scan is expected to report.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Formatted the way the screens format sizes, so expected strings match the locale's units.
     */
    private String size(long bytes) {
        return Formatter.formatFileSize(RuntimeEnvironment.getApplication(), bytes);
    }

    /** An app with 5000 B of cache, its 3000 B cache folder, ad folders of 700 B and 200 B. */
    private JunkActivity scanned() throws Exception {
        return scanned(PKG, "Cached App", 5000, 3000);
    }

    /**
     * pkg and label name the fake app, cache is the size its PackageStats reports, and folder is
     * the byte count of its file under Android/data/pkg/cache.
     */
    private JunkActivity scanned(String pkg, String label, long cache, int folder) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts, so the first scan can read storage and query package
        // sizes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_PACKAGE_SIZE);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.nonLocalizedLabel = label;
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cache;
        // Passing stats with the package makes the fake package manager answer size queries for it
        // with cacheSize.
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        File ext = Environment.getExternalStorageDirectory();
        write(new File(ext, "Android/data/" + pkg + "/cache/a"), folder);
        // Two ad folders outside any app folder: ExampleAds holds 700 B and exampleadsdk/cache
        // holds 200 B.
        write(new File(ext, "ExampleAds/b"), 700);
        write(new File(ext, "exampleadsdk/cache/c"), 200);
        // The rows mix folders with the file ExampleAds/b. The tests expect just two ad items
        // totalling 900 B, so that file must not add a third item or count its 700 B twice.
        Media.rows = new String[]{ext + "/ExampleAds", ext + "/ExampleAds/b", ext + "/exampleadsdk/cache"};
        // The authority media is the one MediaStore URIs use, so the scan's queries reach Media.
        Robolectric.setupContentProvider(Media.class, "media");

        final JunkActivity activity = Robolectric.buildActivity(JunkActivity.class).setup().get();
        // The tests treat the fab becoming visible as the end of the scan, including its
        // background work.
        Idle.until(() -> activity.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** What the clean screen is handed: package and size of each item. */
    private static List<String> cleaned(JunkActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        // Takes the intent that the click started off Robolectric's queue, so each call of cleaned
        // needs its own click.
        Intent clean = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanJunkActivity.class.getName(), clean.getComponent().getClassName());
        List<String> items = new ArrayList<String>();
        // Items are listed in the order the intent carries them, as package and size.
        for (JunkItem item : clean.<JunkItem>getParcelableArrayListExtra("junks")) {
            items.add(item.getPackageName() + " " + item.getSize());
        }
        return items;
    }

    @Test
    public void scanListsCacheAndAdJunkWithSelectedTotal() throws Exception {
        JunkActivity activity = scanned();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expendable_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View screen = activity.findViewById(android.R.id.content);
        // Cache group: 5000 B system cache plus the 3000 B app folder makes 8000. Ad group: 700 +
        // 200 makes 900. All are selected at first, so the total is 8900.
        String[][] expected = {
                {"Cache File Junk", size(8000), "System Cache", size(5000), "Cached App", size(3000)},
                {"Ad Junk", size(900), "Example Ads files", size(700), "Example Ad SDK cache", size(200)}};
        for (int g = 0; g < expected.length; g++) {
            // A null convertView makes the adapter inflate a fresh row each time.
            View group = adapter.getGroupView(g, true, null, list);
            assertEquals(expected[g][0], text(group, R.id.txt));
            assertEquals(expected[g][1], text(group, R.id.tv_selected_size));
            assertEquals(2, adapter.getChildrenCount(g));
            for (int c = 0; c < 2; c++) {
                View child = adapter.getChildView(g, c, false, null, list);
                assertEquals(expected[g][2 + 2 * c], text(child, R.id.junk_title));
                assertEquals(expected[g][3 + 2 * c], text(child, R.id.tv_junk_size));
            }
        }
        assertEquals(size(8900), text(screen, R.id.tv_junk_count));

        // Unticking the ad group deselects both of its items: 8900 − 900 = 8000.
        adapter.getGroupView(1, false, null, list).findViewById(R.id.checkbox).performClick();
        assertEquals(size(8000), text(screen, R.id.tv_junk_count));
        // Ticking the first ad child alone adds back its 700 B, giving 8700, and the ad group's
        // selected size becomes 700.
        adapter.getChildView(1, 0, false, null, list).findViewById(R.id.checkbox).performClick();
        assertEquals(size(8700), text(screen, R.id.tv_junk_count));
        assertEquals(size(700), text(adapter.getGroupView(1, true, null, list), R.id.tv_selected_size));

        // A row shown again for another item leaves the item it showed before as it was.
        View row = adapter.getChildView(1, 1, false, null, list);
        // row was last bound to the unselected 200 B ad item; binding it to cache child 1 must
        // change neither item's selection, so the total stays 8700.
        adapter.getChildView(0, 1, false, row, list);
        assertEquals(size(8700), text(screen, R.id.tv_junk_count));
    }

    @Test
    public void externalCacheFolderIsListedWhenNoAppReportsCache() throws Exception {
        // Chrome reports 0 B of cache, yet its 6000 B folder under Android/data still becomes its
        // own child, titled with the app's label.
        JunkActivity activity = scanned("com.android.chrome", "Chrome", 0, 6000);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expendable_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(size(6000), text(adapter.getGroupView(0, true, null, list), R.id.tv_selected_size));
        // Child 1 because the System Cache item stays first at index 0.
        View chrome = adapter.getChildView(0, 1, false, null, list);
        assertEquals("Chrome", text(chrome, R.id.junk_title));
        assertEquals(size(6000), text(chrome, R.id.tv_junk_size));
        // 6000 of cache plus 900 of ads makes 6900.
        assertEquals(size(6900), text(activity.findViewById(android.R.id.content), R.id.tv_junk_count));

        // Ticking the group again selects the empty System Cache item too, which adds nothing.
        View box = adapter.getGroupView(0, true, null, list).findViewById(R.id.checkbox);
        // The first click unticks the group and the second ticks all of it again.
        box.performClick();
        box.performClick();
        // The selected 0 B System Cache item has no entry in the expected list, so it is not
        // passed on. Ad items carry the package name ad.
        assertEquals(Arrays.asList("com.android.chrome 6000", "ad 700", "ad 200"), cleaned(activity));
    }

    @Test
    @Config(shadows = SizesRefused.class)
    public void externalCacheIsScannedWhenPackageSizesAreRefused() throws Exception {
        JunkActivity activity = scanned();
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.expendable_list_view))
                .getExpandableListAdapter();
        // With sizes refused, only the app's 3000 B folder is left in the cache group, and the
        // total is 3000 + 900 = 3900.
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(size(3900), text(activity.findViewById(android.R.id.content), R.id.tv_junk_count));
    }

    @Test
    public void grantingStorageStartsTheScanAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is the package manager's own record, so emptying requestedPermissions changes what
        // the app sees. The first scan then asks for storage, as the assertion below checks, and
        // the array is put back before the grant.
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        String[] requested = own.requestedPermissions;
        own.requestedPermissions = new String[0];
        JunkActivity activity = scanned();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The 100 B file appears only in a later scan: ad SDK cache becomes 300 and the total 8900
        // + 100 = 9000.
        write(new File(Environment.getExternalStorageDirectory(), "exampleadsdk/cache/d"), 100);
        own.requestedPermissions = requested;
        // Calls the callback directly, as the system would after the user grants storage.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        final View screen = activity.findViewById(android.R.id.content);
        // Waits on the total because the new scan runs on background threads.
        Idle.until(() -> text(screen, R.id.tv_junk_count).equals(size(9000)));
        assertEquals(Arrays.asList(PKG + " 5000", PKG + " 3000", "ad 700", "ad 300"), cleaned(activity));
    }

    @Test
    public void fabOpensCleanScreenAndReopeningShowsResult() throws Exception {
        JunkActivity activity = scanned();
        assertEquals(Arrays.asList(PKG + " 5000", PKG + " 3000", "ad 700", "ad 200"), cleaned(activity));
        // Starting the clean also finishes the scan screen.
        assertTrue(activity.isFinishing());

        // A new JunkActivity after a clean goes straight to ResultActivity with type_key 3 and
        // finishes, so the clean left behind state that outlives the first activity.
        ActivityController<JunkActivity> again = Robolectric.buildActivity(JunkActivity.class).setup();
        Intent result = shadowOf(again.get()).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(3, result.getIntExtra("type_key", 0));
        assertTrue(again.get().isFinishing());
        again.destroy();
    }

    @Test
    public void cachePathsResolveDirIdsAndDescriptionsFollowLanguage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Maps SignatureUtil.hashToLong of each package name back to the name, which is the form
        // in which loadCachePaths is given the installed packages.
        HashMap<Long, String> packages = new HashMap<Long, String>();
        packages.put(SignatureUtil.hashToLong(PKG), PKG);
        packages.put(SignatureUtil.hashToLong("com.android.chrome"), "com.android.chrome");
        List<String> paths = new ArrayList<String>();
        for (JunkCachePathInfo info : JunkCachePathInfo.loadCachePaths(context, packages)) {
            paths.add(info.pkg + " " + info.title);
        }
        // Sorted so that the check does not depend on load order.
        Collections.sort(paths);
        // Each title is DIRS, then the package name, then a subpath: two paths for PKG and one for
        // Chrome.
        assertEquals(Arrays.asList("com.android.chrome " + DIRS + "com.android.chrome/cache",
                PKG + " " + DIRS + PKG + "/cache", PKG + " " + DIRS + PKG + "/files/tmp"), paths);

        assertEquals("Example Ads files", DescribeInfo.load(context, 1).value);
        // setQualifiers changes the app's locale, so each load must read the current language: de
        // gets its own row.
        RuntimeEnvironment.setQualifiers("de");
        assertEquals("Example-Ads-Dateien", DescribeInfo.load(RuntimeEnvironment.getApplication(), 1).value);
        // fr has no row for description 1, so the English text is returned.
        RuntimeEnvironment.setQualifiers("fr");
        assertEquals("Example Ads files", DescribeInfo.load(RuntimeEnvironment.getApplication(), 1).value);
        assertEquals("Example Ad SDK cache", DescribeInfo.load(RuntimeEnvironment.getApplication(), 2).value);

        // Descriptions with no row for the language: 'en' wins over the first row, else the first.
        String path = DatabaseManager.getInstance(context).getDatabase("adcache.db").getPath();
        // Opened read-write through the file path, so that test rows can be added to the table
        // that load reads.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // Rows are id, language and text, with the locale still fr. Id 3 has no en row, so its
        // first row, drei, is used; id 4 has one, so four wins over vier.
        String[][] rows = {{"3", "de", "drei"}, {"3", "ja", "san"}, {"4", "de", "vier"}, {"4", "en", "four"}};
        for (String[] row : rows) {
            db.execSQL("insert into advfolder_describeinfo values (?, ?, ?)", row);
        }
        db.close();
        assertEquals("drei", DescribeInfo.load(RuntimeEnvironment.getApplication(), 3).value);
        assertEquals("four", DescribeInfo.load(RuntimeEnvironment.getApplication(), 4).value);
    }
}
