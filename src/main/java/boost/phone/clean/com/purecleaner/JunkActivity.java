/*
 * Scans the device for removable junk and shows it in an expandable list grouped by category, with
 * check boxes that drive a running total of the selected size. onCreate builds empty categories,
 * binds JunkAdapter to them and starts JunkScanTask. Off the UI thread, the task maps installed
 * packages by name hash and asks each package's cache size through a reflected PackageManager
 * call. It then walks external storage for folders whose hashed relative path matches a loaded
 * cache path, and lists MediaStore folders that match ad folder entries. Found items go straight
 * into the shared junkGroups lists, and each progress update makes the UI thread refresh totals
 * and expand groups. A storage grant restarts the scan with fresh categories, and the floating
 * button hands the items to CleanJunkActivity.
 */
package boost.phone.clean.com.purecleaner;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import boost.phone.clean.R;
import boost.phone.clean.com.purecleaner.font.FontLoader;
import boost.phone.clean.com.purecleaner.database.IoUtils;
import boost.phone.clean.com.purecleaner.model.AdFolderInfo;
import boost.phone.clean.com.purecleaner.model.JunkCachePathInfo;
import boost.phone.clean.com.purecleaner.model.JunkCategory;
import boost.phone.clean.com.purecleaner.model.JunkItem;
import boost.phone.clean.com.purecleaner.system.FileUtil;
import boost.phone.clean.com.purecleaner.system.PackageUtils;
import boost.phone.clean.com.purecleaner.system.SignatureUtil;
import boost.phone.clean.com.purecleaner.system.SystemUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class JunkActivity extends AppCompatActivity {

    /**
     * The scan task appends items to these categories' lists on its background thread, and the
     * adapter reads them by position on the UI thread. The field is replaced when a storage grant
     * restarts the scan; the adapter always reads the field, so it follows the new lists.
     */
    private List<JunkCategory> junkGroups;

    /**
     * Created with the activity on the main thread, so it is bound to the main looper.
     * handleMessage does nothing; the handler is used only to post text updates from
     * showCurrentFile.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };

    private TextView junkCountView;

    private ExpandableListView groupListView = null;
    /**
     * The running scan, kept so that a permission grant can cancel it and start another, and so
     * that onDestroy can cancel it.
     */
    private JunkScanTask scanTask;

    private ProgressBar scanProgressBar;
    private ImageView fabView;
    private RelativeLayout appBarContainer;
    private RelativeLayout viewContainer;

    /**
     * The check asks the package manager directly instead of reading grantResults, so it holds
     * whichever permissions this request covered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The scan went on without waiting for the answer, so once storage may be read it starts
        // again with empty categories.
        if (getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            // cancel(true) interrupts the old task's thread and makes its isCancelled checks
            // return true, so its loops stop and its queued progress updates are dropped.
            // AsyncTask then calls onCancelled instead of onPostExecute for it.
            scanTask.cancel(true);
            // Fresh categories keep the old task's items out of the new scan; the adapter shows
            // them at its next refresh.
            junkGroups = JunkCategory.createCategories();
            scanTask = new JunkScanTask();
            scanTask.execute();
        }
    }

    /**
     * One group row per category and one child row per top-level item of that category. Check
     * boxes write the selection into the JunkItem objects themselves, and every change goes
     * through refreshTotalSize so the header total and the group sums follow.
     */
    private class JunkAdapter extends BaseExpandableListAdapter {
        private Context context;

        public JunkAdapter(Context context) {
            this.context = context;
        }

        /**
         * Sums getSize of every selected top-level item in every category; sub items and children
         * count only through their parent's size. For example, selected items of 4 MB and 6 MB
         * plus an unselected 3 MB item show 10 MB. notifyDataSetChanged then redraws the group
         * rows, so each group's selected size is recomputed.
         */
        public void refreshTotalSize() {
            long totalSize = 0;

            for (JunkCategory junkGroup : junkGroups) {
                List<JunkItem> junkCategoryItems = junkGroup.getItems();
                if (!junkCategoryItems.isEmpty()) {
                    for (JunkItem junkItem : junkCategoryItems) {
                        if (junkItem.isSelected()) {
                            totalSize += junkItem.getSize();
                        }
                    }
                }
            }

            junkCountView.setText(Formatter.formatFileSize(JunkActivity.this, totalSize));
            this.notifyDataSetChanged();
        }


        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Positions come from the list view and index straight into the category and item
            // lists.
            return junkGroups.get(groupPosition).getItems().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childViewHolder;

            // A row is inflated only when the list offers no recycled view; the holder saves the
            // findViewById lookups for later binds.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.expendlist_item, null);
                childViewHolder = new ChildViewHolder();
                childViewHolder.nameView = (TextView) convertView.findViewById(R.id.junk_title);
                childViewHolder.sizeView = (TextView) convertView.findViewById(R.id.tv_junk_size);
                childViewHolder.iconView = (ImageView) convertView.findViewById(R.id.img);
                childViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }

            // Views are recycled, so every field and the listener are set again on each bind. The
            // old listener goes before setChecked, or it would change the item bound before.
            JunkItem junkItem = junkGroups.get(groupPosition).getItems().get(childPosition);
            // The path field holds the display title (app label, ad folder title or "System
            // Cache"), while the name field keeps the file system path.
            childViewHolder.nameView.setText(junkItem.getPath());
            childViewHolder.sizeView.setText(Formatter.formatFileSize(getApplicationContext(), junkItem.getSize()));
            childViewHolder.iconView.setImageDrawable(junkItem.getIcon());
            childViewHolder.checkBox.setOnCheckedChangeListener(null);
            childViewHolder.checkBox.setChecked(junkItem.isSelected());
            childViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The item is looked up again by the captured positions when the box changes,
                    // so it is whatever sits at those positions at that moment.
                    JunkItem junkItem = junkGroups.get(groupPosition).getItems().get(childPosition);
                    junkItem.setSelected(isChecked);
                    // adapter is the activity field, the same instance that bound this row.
                    adapter.refreshTotalSize();
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Counts only top-level items; sub items and children of an item get no rows of their
            // own.
            return junkGroups.get(groupPosition).getItems().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return junkGroups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return junkGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // onChildClick returns false, so a tap on a child gets the list's default handling.
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition,
                                 boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder;

            if (convertView == null) {
                // Inflated against parent with attachToRoot false, so the layout's own parameters
                // are kept and the list attaches the row itself.
                convertView = LayoutInflater.from(context).inflate(R.layout.expendlist_group, parent, false);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.titleView = (TextView) convertView.findViewById(R.id.txt);
                groupViewHolder.selectedSizeView = (TextView) convertView.findViewById(R.id.tv_selected_size);
                groupViewHolder.iconView = (ImageView) convertView.findViewById(R.id.img);
                groupViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }

            // The listener is replaced on every bind, so it always uses this row's groupPosition.
            // Checking the group box sets or clears every top-level item in the category, then
            // refreshTotalSize redraws the totals and rows.
            groupViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    JunkCategory junkCategory = junkGroups.get(groupPosition);

                    for (JunkItem junkItem : junkCategory.getItems()) {
                        junkItem.setSelected(isChecked);
                    }

                    adapter.refreshTotalSize();
                }
            });

            JunkCategory junkGroup = junkGroups.get(groupPosition);
            groupViewHolder.iconView.setImageResource(junkGroup.getIconRes());
            groupViewHolder.titleView.setText(junkGroup.getTitle());
            // The group's own figure sums only that category's selected items, through
            // getGroupSelectedSize.
            groupViewHolder.selectedSizeView.setText(Formatter.formatFileSize(JunkActivity.this, getGroupSelectedSize(groupPosition)));
            return convertView;
        }

    }

    /**
     * Shows the name of the folder or package the scan is on; written only through showCurrentFile
     * and hidden in onPostExecute.
     */
    private TextView currentFileView;

    /**
     * Builds the intent other screens use to open this activity; it carries no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, JunkActivity.class);
    }

    /**
     * Progress values are Longs that onProgressUpdate reads in three forms: no values to refresh
     * the list, a pair of percent still outstanding and running cache size, or the single value
     * 10001 to finish the bar.
     */
    private class JunkScanTask extends AsyncTask<Void, Long, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The package list and its hash map come first, since loadCachePaths takes the map and
            // the size queries take the list.
            List<PackageInfo> packageInfos = PackageUtils.getInstalledPackages(JunkActivity.this);
            HashMap<Long, String> packageHashMap = buildPackageMap(packageInfos);
            PackageManager pm = getPackageManager();
            List<JunkCachePathInfo> junkCachePathInfos = JunkCachePathInfo.loadCachePaths(JunkActivity.this, packageHashMap);
            List<AdFolderInfo> adFolderInfos = AdFolderInfo.loadAdFolders(JunkActivity.this);
            // requestPermissions returns at once, so the scan goes on without waiting for the
            // user's answer. A grant starts the scan again.
            requestStoragePermissions(pm);
            scanSystemCache(junkCachePathInfos, adFolderInfos, packageInfos, pm);
            scanAdFiles(adFolderInfos);
            return null;
        }

        /**
         * Keys are SignatureUtil.hashToLong of each package name, so a hashed value can be turned
         * back into its name. When two names give the same key, HashMap.put keeps the later one.
         */
        private HashMap<Long, String> buildPackageMap(List<PackageInfo> packageInfos) {
            HashMap<Long, String> result = new HashMap<Long, String>();
            for (PackageInfo pkg : packageInfos) {
                long packageMd5 = SignatureUtil.hashToLong(pkg.packageName);
                result.put(packageMd5, pkg.packageName);
            }

            return result;
        }

        private void scanAdFiles(List<AdFolderInfo> adFolderInfos) {
            // Items go straight into the AD category's list, the same list the adapter shows.
            List<JunkItem> adItems = JunkCategory.findByType(junkGroups, JunkCategory.JunkType.AD).getItems();

            Cursor cursor = null;
            try {
                String[] strColumns = new String[]{MediaStore.Files.FileColumns.DATA};
                // Asks MediaStore for every external file row whose MIME type is null; the loop
                // below keeps only the rows that are directories. The empty argument array matches
                // a selection that has no placeholders.
                String where = MediaStore.Files.FileColumns.MIME_TYPE + " is null ";
                String[] WHERE_PARAMS = new String[]{};
                Uri url = MediaStore.Files.getContentUri("external");
                cursor = getContentResolver().query(url, strColumns, where, WHERE_PARAMS, null);
                assert cursor != null;
                // The loop stops at the last row or as soon as the task is cancelled.
                while (cursor.moveToNext() && !isCancelled()) {
                    File file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
                    showCurrentFile(file.getName());
                    if (file.isDirectory()) {
                        AdFolderInfo adFolderInfo = findJunkFolder(adFolderInfos, file);
                        if (adFolderInfo != null) {
                            Log.d("TAG-junk-ad", adFolderInfo.toString());
                            JunkItem junkItem = new JunkItem();
                            junkItem.setPath(adFolderInfo.localizedTitle);
                            junkItem.setSelected(true);
                            junkItem.setPackageName("ad");
                            junkItem.setName(adFolderInfo.summary);
                            // The size is measured again from the folder path that findJunkFolder
                            // saved in summary.
                            junkItem.setSize(FileUtil.sizeOf(new File(adFolderInfo.summary)));
                            junkItem.setLabel(Formatter.formatFileSize(JunkActivity.this, junkItem.getSize()));
                            junkItem.setIcon(getResources().getDrawable(R.mipmap.ad_junk));
                            adItems.add(junkItem);
                        }
                    }
                }
                // 10001 is not a percentage; onProgressUpdate takes it as the signal that fills
                // and hides the bar. It is sent only when the query and loop finished without
                // throwing.
                publishProgress(10001l);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed whether the loop ended, was cancelled or threw.
                IoUtils.closeCursor(cursor);
            }
        }

        /**
         * Only a file under the external storage root can match. On a match, the shared
         * AdFolderInfo entry is filled in with this folder's path and size, so a later match on
         * the same entry overwrites them.
         */
        private AdFolderInfo findJunkFolder(List<AdFolderInfo> adFolderInfos, File file) {
            // Example: under the storage root, <root>/a/b gives relative path a/b and parts [a,
            // b]. A path with more than five parts ends the check with null.
            String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            if (!file.getAbsolutePath().startsWith(root)) {
                return null;
            }
            String relativePath = file.getAbsolutePath().substring(root.length());
            String[] firstLevels = relativePath.split("/");
            if (firstLevels != null && firstLevels.length > 5) {
                return null;
            }

            // An entry matches when its title equals either the plain relative path or
            // SignatureUtil.joinHashes of its parts; the first match in list order wins.
            String hashedPath = SignatureUtil.joinHashes(firstLevels);
            AdFolderInfo adFolderInfo = null;
            for (AdFolderInfo folderInfo : adFolderInfos) {
                if (folderInfo.title.equals(relativePath) || folderInfo.title.equals(hashedPath)) {
                    adFolderInfo = folderInfo;
                    break;
                }
            }

            if (adFolderInfo != null) {
                adFolderInfo.summary = file.getAbsolutePath();
                // timeStamp receives the folder's byte size from FileUtil.sizeOf.
                adFolderInfo.timeStamp = FileUtil.sizeOf(file);
                adFolderInfo.loadTitle(JunkActivity.this);
            }
            return adFolderInfo;
        }

        /**
         * Builds one "System Cache" item whose sub items are the per-app caches reported by the
         * package manager, then puts it in place of the CACHE category's items.
         */
        private void scanSystemCache(List<JunkCachePathInfo> junkCachePathInfos,
                                     List<AdFolderInfo> adFolderInfos,
                                     final List<PackageInfo> installedPackages,
                                     final PackageManager pm) {

            try {
                final JunkItem systemCacheJunkItem = new JunkItem();
                systemCacheJunkItem.setIcon(getResources().getDrawable(R.mipmap.system_cache_icon));
                systemCacheJunkItem.setPath("System Cache");
                systemCacheJunkItem.setPackageName("system");

                // getPackageSizeInfo is a hidden API, so it is looked up by reflection
                Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo",
                        String.class, IPackageStatsObserver.class);

                // The latch counts one per package, so await below returns once every callback has
                // counted down; with no packages it is open from the start.
                final int packageCount = installedPackages.size();
                final CountDownLatch latch = new CountDownLatch(packageCount);
                for (int i = 0; i < packageCount; i++) {
                    // Each call only starts a query; the result comes later through the observer,
                    // which is why the loop needs the latch.
                    getPackageSizeInfo.invoke(pm, installedPackages.get(i).packageName, new IPackageStatsObserver.Stub() {

                        @Override
                        public void onGetStatsCompleted(PackageStats pStats,
                                                        boolean succeeded) {
                            // Callbacks lock the package list before touching the shared
                            // systemCacheJunkItem, so its size and sub item list are updated by
                            // one callback at a time.
                            synchronized (installedPackages) {
                                if (isCancelled()) {
                                    return;
                                }

                                // Packages whose query failed or that have no cache add nothing,
                                // but they still reach the countDown below.
                                if (succeeded && pStats.cacheSize > 0) {
                                    JunkActivity.this.showCurrentFile(pStats.packageName);
                                    JunkItem cacheJunkItem = new JunkItem();
                                    cacheJunkItem.setPath(PackageUtils.getAppLabel(JunkActivity.this, pStats.packageName));
                                    cacheJunkItem.setSize(pStats.cacheSize);
                                    cacheJunkItem.setPackageName(pStats.packageName);
                                    cacheJunkItem.setSelected(true);
                                    cacheJunkItem.setName("/data/data/" + pStats.packageName + "/cache/*");
                                    // The total grows by each app's cache size: caches of 2 MB and
                                    // 3 MB leave the item at 5 MB.
                                    systemCacheJunkItem.setSize(cacheJunkItem.getSize() + systemCacheJunkItem.getSize());
                                    systemCacheJunkItem.setSelected(true);
                                    systemCacheJunkItem.setPackageName("system");
                                    systemCacheJunkItem.getSubItems().add(cacheJunkItem);
                                    // getCount is read before this callback counts down, so it is
                                    // the share still outstanding, this package included: 50 of
                                    // 200 gives 25, which onProgressUpdate shows as 75 on the bar.
                                    float progress = (float) latch.getCount() / packageCount * 100.0F;
                                    publishProgress((long) progress, systemCacheJunkItem.getSize());
                                    // The empty call tells onProgressUpdate to refresh totals and
                                    // expand groups.
                                    publishProgress();
                                }
                            }
                            synchronized (latch) {
                                latch.countDown();
                            }
                        }
                    });
                }

                // Blocks the background thread until every package has reported.
                latch.await();

                systemCacheJunkItem.setLabel(Formatter.formatFileSize(JunkActivity.this, systemCacheJunkItem.getSize()));
                final JunkCategory junkCategory = JunkCategory.findByType(junkGroups, JunkCategory.JunkType.CACHE);
                assert junkCategory != null;
                // Clearing before adding leaves the System Cache item alone at the head of the
                // list. scanExternalStorage runs after this and appends behind it, so its items
                // are not cleared.
                junkCategory.getItems().clear();
                junkCategory.getItems().add(systemCacheJunkItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs after the latch has opened, and also when the package sizes could not be
            // asked for.
            scanExternalStorage(junkCachePathInfos);
        }

        /**
         * Searches from the external storage root and adds matches to the CACHE category's list.
         */
        private void scanExternalStorage(List<JunkCachePathInfo> junkCachePathInfos) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            JunkCategory cacheCategory = JunkCategory.findByType(junkGroups, JunkCategory.JunkType.CACHE);
            assert cacheCategory != null;
            List<JunkItem> cacheItems = cacheCategory.getItems();
            scanDirectory(externalStorageDirectory, externalStorageDirectory.getAbsolutePath(), junkCachePathInfos, cacheItems);
        }

        /**
         * Walks depth first over folders only; plain files are never matched or sized on their
         * own.
         */
        private void scanDirectory(File dir, String storageRoot, List<JunkCachePathInfo> junkCachePathInfos, List<JunkItem> cacheItems) {
            // Checked on each call, so a cancel stops the descent at the next directory.
            if (isCancelled() || dir == null) {
                return;
            }
            File[] files = dir.listFiles();
            // A null listing from an unreadable folder and an empty folder both end this branch.
            if (files == null || files.length <= 0) {
                return;
            }

            for (final File file : files) {
                if (!file.isDirectory()) {
                    continue;
                }
                showCurrentFile(file.getName());
                // Relative paths are lower-cased: <root>/Android/Data/x becomes android/data/x,
                // with three parts.
                String relativePath = file.getAbsolutePath().substring((storageRoot + "/").length()).toLowerCase();
                String[] split = relativePath.split("/");
                // Folders more than five levels deep are skipped and not descended into, which
                // bounds the recursion depth.
                if (split.length > 5) {
                    continue;
                }
                // The parts become one signature through SignatureUtil.buildSignature, which is
                // compared with each cache path entry's title.
                String fullPathHash = SignatureUtil.buildSignature(split);

                for (JunkCachePathInfo junkCachePathInfo : junkCachePathInfos) {
                    if (fullPathHash.equals(junkCachePathInfo.title)) {
                        // One item per package: the first matching folder fills a new item and
                        // adds it, and later matches for the same package add a child entry and
                        // grow that item's size.
                        JunkItem junkItem = findOrCreateItem(cacheItems, junkCachePathInfo.pkg);
                        // Items already in the list were given a package name when filled, so a
                        // package-less item of zero size is taken to be the new one from
                        // findOrCreateItem.
                        if (junkItem.getSize() == 0 && junkItem.getPackageName() == null) {
                            junkItem.setIcon(PackageUtils.getAppIcon(JunkActivity.this, junkCachePathInfo.pkg));
                            junkItem.setPath(PackageUtils.getAppLabel(JunkActivity.this, junkCachePathInfo.pkg));
                            junkItem.setName(file.getAbsolutePath());
                            junkItem.setSelected(true);
                            junkItem.setPackageName(junkCachePathInfo.pkg);
                            junkItem.setSize(FileUtil.sizeOf(file));
                            junkItem.setLabel(Formatter.formatFileSize(JunkActivity.this, junkItem.getSize()).trim());
                            cacheItems.add(junkItem);
                        } else {
                            JunkItem subPathItem = new JunkItem();
                            subPathItem.setSize(FileUtil.sizeOf(file));
                            subPathItem.setName(file.getAbsolutePath());
                            // Example: an item of 4 MB that gains a 1 MB folder shows 5 MB and
                            // lists that folder as a child.
                            junkItem.setSize(junkItem.getSize() + subPathItem.getSize());
                            junkItem.getChildren().add(subPathItem);
                        }
                        // Sent after each match, so the UI thread refreshes the list while the
                        // walk goes on.
                        publishProgress();
                    }
                }
                // Recursion follows the entry check, so subfolders of a matched folder are
                // searched as well and can match too.
                scanDirectory(file, storageRoot, junkCachePathInfos, cacheItems);
            }
        }

        /**
         * Returns the list's item for the package, or a new item that is not yet in the list. It
         * calls equals on the package name looked for, so an item without one is passed over.
         */
        private JunkItem findOrCreateItem(List<JunkItem> cacheItems, String packageName) {
            JunkItem result = null;
            for (JunkItem junkItem : cacheItems) {
                if (packageName.equals(junkItem.getPackageName())) {
                    result = junkItem;
                    break;
                }
            }
            if (result == null) {
                result = new JunkItem();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs on the UI thread only if the task was not cancelled. It shows the clean button,
         * hides the current-file line, refreshes totals and opens every group.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            fabView.setVisibility(View.VISIBLE);
            fabView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_fly_up_into));
            currentFileView.setVisibility(View.INVISIBLE);
            adapter.refreshTotalSize();
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                groupListView.expandGroup(i);
            }

        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // Updates queued before a cancel are dropped here.
            if (isCancelled()) {
                return;
            }

            // An empty call only refreshes; expandGroup runs again so that groups which gained
            // items are opened.
            if (values.length == 0) {
                adapter.refreshTotalSize();
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    groupListView.expandGroup(i);
                }
                return;
            }

            long progress = values[0];
            if (progress == 10001) {
                scanProgressBar.setProgress(100);
                scanProgressBar.setVisibility(View.INVISIBLE);
                return;
            }

            // The value is the share of packages still outstanding, so the bar shows the part
            // done. A value of 0 gives a full bar, which is then hidden.
            scanProgressBar.setProgress((int) (100 - progress));
            // values[1] is the running System Cache total, shown in the header until
            // refreshTotalSize replaces it with the selected total.
            junkCountView.setText(Formatter.formatFileSize(getApplicationContext(), values[1]));

            if (scanProgressBar.getProgress() == 100) {
                scanProgressBar.setVisibility(View.INVISIBLE);
            }


        }
    }

    /**
     * Called from the scan thread and from the size callbacks; posting to the main-looper handler
     * keeps the TextView write on the UI thread. Each call queues one runnable, so the last one to
     * run leaves its name showing.
     */
    private void showCurrentFile(final String fileName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                currentFileView.setText(fileName);
            }
        });
    }

    /**
     * 6.0以上动态加权限
     */
    private void requestStoragePermissions(PackageManager pm) {
        // Called from doInBackground, so the request is made off the UI thread. Only missing
        // permissions are asked for: both when both are missing, otherwise the one that is. With
        // both granted nothing is asked.
        if (SystemUtil.getSdkVersion() >= Build.VERSION_CODES.M) {

            boolean hasExternalPermission = (pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED);
            boolean hasPackageSizePermission = (pm.checkPermission(Manifest.permission.GET_PACKAGE_SIZE, getPackageName()) == PackageManager.PERMISSION_GRANTED);

            boolean hasAllPermissions = hasPackageSizePermission && hasExternalPermission;
            if (!hasAllPermissions) {
                // Request permission from the user
                String[] permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.GET_PACKAGE_SIZE
                };
                if (hasExternalPermission && !hasPackageSizePermission) {
                    permissions = new String[]{
                            Manifest.permission.GET_PACKAGE_SIZE,
                    };
                }

                if (!hasExternalPermission && hasPackageSizePermission) {
                    permissions = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                    };


                }
                // Request code 1; the answer arrives in onRequestPermissionsResult, which acts
                // only on the storage permission.
                ActivityCompat.requestPermissions(this, permissions, 1);
            }
        }
    }

    private class GroupViewHolder {
        TextView titleView;
        TextView selectedSizeView;
        ImageView iconView;
        CheckBox checkBox;
    }

    private class ChildViewHolder {
        TextView nameView;
        TextView sizeView;
        ImageView iconView;
        CheckBox checkBox;
    }

    private JunkAdapter adapter;

    /**
     * Same sum as refreshTotalSize but for one category: a selected 2 MB item and an unselected 1
     * MB item give 2 MB.
     */
    private long getGroupSelectedSize(int groupPosition) {
        long totalSize = 0;
        JunkCategory junkGroup = junkGroups.get(groupPosition);
        List<JunkItem> junkCategoryItems = junkGroup.getItems();
        if (!junkCategoryItems.isEmpty()) {
            for (JunkItem junkItem : junkCategoryItems) {
                totalSize += (junkItem.isSelected() ? junkItem.getSize() : 0);
            }
        }
        return totalSize;
    }

    /**
     * Fades view_container's background through three colors over four seconds, once per onCreate.
     */
    private void animateBackground() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.view_container);
        int colorFrom = Color.parseColor("#00B2D0");
        int colorIntermediate = Color.parseColor("#d76f00");
        int colorTo = Color.parseColor("#E23C21");
        ObjectAnimator colorAnimation = ObjectAnimator.ofInt(layout,
                "backgroundColor", colorFrom, colorIntermediate, colorTo);
        colorAnimation.setDuration(4000);
        // ArgbEvaluator blends each color channel separately; the default int evaluator would step
        // through the packed integers and show unrelated colors in between.
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk);
        // A clean within CLEAN_INTERVAL of the saved time opens ResultActivity at once. finish
        // does not end this method, so the setup below still runs.
        long lastCleanTime = SystemUtil.getLongPref(ResultActivity.KEY_LAST_CLEAN_TIME, JunkActivity.this);
        if (System.currentTimeMillis() - lastCleanTime <= ResultActivity.CLEAN_INTERVAL) {
            startActivity(ResultActivity.createIntent(JunkActivity.this, 0, 3));
            finish();

        }
        this.viewContainer = (RelativeLayout) findViewById(R.id.view_container);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.scanProgressBar = (ProgressBar) findViewById(R.id.pb_scan_file_progress);
        this.currentFileView = (TextView) findViewById(R.id.tv_scan_current_file);
        this.junkCountView = (TextView) findViewById(R.id.tv_junk_count);
        this.junkCountView.setTypeface(FontLoader.loadFont(this));
        this.groupListView = (ExpandableListView) findViewById(R.id.expendable_list_view);

        this.appBarContainer = (RelativeLayout) findViewById(R.id.ly_app_bar_junk_container);
        toolbar.setTitle("");
        TextView titleView = (TextView) toolbar.findViewById(R.id.tv_activity_title_center);
        titleView.setText("JUNK FILES");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
        this.fabView = (ImageView) findViewById(R.id.fab);
        fabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clean time is saved before the hand-off; the check at the top of onCreate
                // reads it on the next visit.
                SystemUtil.saveLongPref(ResultActivity.KEY_LAST_CLEAN_TIME, System.currentTimeMillis(), JunkActivity.this);
                // flattenItems turns the categories into the single list that CleanJunkActivity
                // receives.
                List<JunkItem> junkItems = JunkCategory.flattenItems(junkGroups);
                startActivity(CleanJunkActivity.createIntent(JunkActivity.this, junkItems));
                JunkActivity.this.finish();
            }
        });

        // The categories must exist before the adapter is set and the scan starts, since both read
        // them.
        this.junkGroups = JunkCategory.createCategories();

        groupListView.setGroupIndicator(null);
        groupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                JunkCategory junkCategory = junkGroups.get(groupPosition);
                // Returning true consumes the click, so an empty category neither expands nor
                // collapses.
                return junkCategory.getItems().isEmpty();
            }
        });

        groupListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });

        adapter = new JunkAdapter(this);
        groupListView.setAdapter(adapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            // Lets the layout draw behind the status bar, which is made transparent so the
            // container's animated background shows under it.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        }

        // The scan and the background animation start together on every create.
        scanTask = new JunkScanTask();
        scanTask.execute();
        animateBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a running task is cancelled; its isCancelled checks then stop the background loops.
        if (scanTask != null && scanTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            scanTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // onResume runs after onCreate, so this color replaces the transparent one set there,
            // on every resume.
            getWindow().setStatusBarColor(Color.parseColor("#40000000"));
        }
    }
}
