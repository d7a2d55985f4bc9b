/*
 * Drives either a memory boost (boostType 1) or a CPU cooling run (boostType 2) on one screen. On
 * creation, ScanProcessTask lists running processes from a source chosen by SDK level. It drops
 * system, configured and launcher packages, and fills the adapter's running group with one
 * CleanFile per package, summing process PSS. Progress updates the bar, size text and current
 * label. KillProcessTask then kills the selected packages and sums their sizes. Depending on the
 * type and on cooldown timestamps stored in prefs, the next screen is ResultActivity,
 * CoolingActivity or CpuCoolResultActivity. The two tasks share the adapter's running group,
 * killedCount and the main-thread handler.
 */
package boost.phone.clean.com.purecleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import boost.phone.clean.R;
import boost.phone.clean.com.purecleaner.adapter.MemoryBoostAdapter;
import boost.phone.clean.com.purecleaner.analytics.AppEventLogger;
import boost.phone.clean.com.purecleaner.animation.IconFlyAnimation;
import boost.phone.clean.com.purecleaner.model.CleanFile;
import boost.phone.clean.com.purecleaner.model.FileGroup;
import boost.phone.clean.com.purecleaner.model.OptimizerConfig;
import boost.phone.clean.com.purecleaner.model.SelectableProcessInfo;
import boost.phone.clean.com.purecleaner.system.CpuScanOverlay;
import boost.phone.clean.com.purecleaner.system.PackageUtils;
import boost.phone.clean.com.purecleaner.system.ProcessLister;
import boost.phone.clean.com.purecleaner.system.ProcessStats;
import boost.phone.clean.com.purecleaner.system.SystemUtil;
import boost.phone.clean.com.purecleaner.system.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

public class BoosterActivity extends AppCompatActivity {
    /**
     * Owns the running group that ScanProcessTask fills and KillProcessTask reads.
     */
    private MemoryBoostAdapter adapter;
    private ExpandableListView expandableList;
    private TextView sizeText;
    private ProgressBar progressBar;
    private TextView currentFileText;
    private ViewGroup animContainer;
    private ImageView boostButton;
    private ImageView rocketImage;
    private ImageView cloudImage;
    private Handler handler = new Handler();
    /**
     * Created only in startBoostAnimation, and started in onKillFinished on the boostType 1 path.
     */
    private IconFlyAnimation boostAnimator;
    /**
     * Set by KillProcessTask to the number of entries in the running group, selected or not, and
     * passed on to CoolingActivity.
     */
    private int killedCount;
    private ViewGroup rootContainer;
    private ImageView shadowImage;
    /**
     * Read from "boost_type_key", defaulting to 0. Any value other than 1 gets the CPU title and
     * images, and only 1 or 2 make the button start work.
     */
    private int boostType;
    /**
     * getTotalPss reports kilobytes, so the value is scaled to bytes with long arithmetic, e.g.
     * 2048 KB gives 2,097,152 bytes. Any exception from the query yields 0.
     */
    private long getProcessPss(ActivityManager am, int pid) {
        long memBytes=0;
        try {
            Debug.MemoryInfo meminfo = am.getProcessMemoryInfo(new int[]{pid})[0];

            int mem = meminfo.getTotalPss();
            memBytes=mem *1024L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memBytes;
    }

    public static Intent createIntent(Context context, int boostType) {
        Intent intent = new Intent(context, BoosterActivity.class);
        intent.putExtra("boost_type_key", boostType);
        return intent;
    }


    /**
     * Each call executes a fresh KillProcessTask, since an AsyncTask instance can run only once.
     */
    private void startScan(int delay) {
        new KillProcessTask().execute(delay);
    }


    // True once the CPU cooling cooldown since the last run has passed.
    private boolean isCooldownOver() {
        long now = System.currentTimeMillis();
        long prevCooled = SystemUtil.getLongPref(CpuCoolResultActivity.cpuCoolKey, this);
        // Strictly greater, so an elapsed time exactly equal to COOLDOWN_MS still counts as
        // cooling.
        if (now - prevCooled > ResultActivity.COOLDOWN_MS) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Sums the size of every entry in the running group, not only selected ones, shows it
     * formatted, and then disables checking in the adapter so the selection stays fixed for the
     * kill. An absent or empty group shows 0 bytes.
     */
    public void updateSizeText() {
        long totalSize = 0;
        FileGroup runningGroup = adapter.findRunningGroup();

        if (runningGroup != null && runningGroup.files.size() > 0) {
            for (CleanFile file : runningGroup.files) {


                totalSize += file.size;

            }
        }

        String formattedSize = Formatter.formatFileSize(this, totalSize);
        sizeText.setText(formattedSize);
        adapter.setCheckable(false);
    }

    /**
     * The animator must exist before the kill task finishes, because onKillFinished starts it;
     * that is why it is built before startScan.
     */
    public void startBoostAnimation() {
        animContainer.setVisibility(View.VISIBLE);
        boostAnimator = new IconFlyAnimation(this, animContainer,
                boostButton, rocketImage, cloudImage);
        startScan(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booster);
        Intent intent = getIntent();
        boostType = intent.getIntExtra("boost_type_key", 0);
        AppEventLogger.logEvent(this, "Booster Memory");
        rootContainer = (ViewGroup) findViewById(R.id.base_container);
        shadowImage = (ImageView) findViewById(R.id.iv_bg_shadow);
        sizeText = (TextView) findViewById(R.id.tv_app_boosted_size);
        progressBar = (ProgressBar) findViewById(R.id.pb_scan_file_progress);
        currentFileText = (TextView) findViewById(R.id.tv_scan_current_file);
        animContainer = (ViewGroup) findViewById(R.id.layout_anim_boost);
        boostButton = (ImageView) findViewById(R.id.iv_btn_rock_booster);
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 stores its timestamp before acting, so the cooldown check in onCreate
                // sees this run next time. Mode 2 runs the kill task, whose cooldown-over branch
                // stores the cooling time and opens CoolingActivity with the kill's count.
                if (boostType == 1) {
                    SystemUtil.saveLongPref(ResultActivity.RESULT_TIME_KEY,
                            System.currentTimeMillis(), BoosterActivity.this);
                    startBoostAnimation();
                } else if (boostType == 2) {
                    startScan(0);
                }
                // Hiding the button prevents a second tap from launching another kill task.
                boostButton.setVisibility(View.INVISIBLE);
            }
        });
        rocketImage = (ImageView) findViewById(R.id.iv_anim_rocket);
        cloudImage = (ImageView) findViewById(R.id.iv_anim_cloud);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        expandableList = (ExpandableListView) findViewById(R.id.lv_booster_list);
        adapter = new MemoryBoostAdapter(this);
        expandableList.setAdapter(adapter);

        toolbar.setTitle("");
        rootContainer.setBackgroundColor(getResources().getColor(
                R.color.app_main_color));
        if (boostType == 1) {
            ToolbarHelper.setupToolbar(this, toolbar, "BOOSTER");
        } else {
            ToolbarHelper.setupToolbar(this, toolbar, "CPU COLD");
            boostButton.setImageResource(R.mipmap.btn_cold);
            shadowImage.setImageResource(R.mipmap.snow_shadow);
        }

        // Lets content draw behind a transparent status bar; onResume later tints it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // The scan starts for every type, including the cooldown paths below.
        new ScanProcessTask().execute();

        if (boostType == 1) {
            long prevResultTime = SystemUtil.getLongPref(
                    ResultActivity.RESULT_TIME_KEY, this);
            long now = System.currentTimeMillis();
            // Within the cooldown, a memory boost skips straight to ResultActivity with 0 bytes
            // and mode 3 and finishes.
            if (now - prevResultTime <= ResultActivity.COOLDOWN_MS) {
                Intent toIntent = ResultActivity.createIntent(this, 0L, 3);
                startActivity(toIntent);
                finish();
            }
        } else if (boostType == 2) {
            // The overlay is stopped later, either in onScanFinished when the cooldown is over or
            // in onKillFinished when it is not.
            CpuScanOverlay.getInstance(this).startScan();

            // Still cooling, so the kill runs with no tap. Default AsyncTask execute() is serial,
            // so it starts only after the scan above has filled the group.
            if (!isCooldownOver()) {
                startScan(0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // ARGB with alpha 0x40, i.e. 64 of 255 or about 25 percent black.
            getWindow().setStatusBarColor(Color.parseColor("#40000000"));
        }
    }


    private class KillProcessTask extends AsyncTask<Integer, String, Long> {

        @Override
        protected Long doInBackground(Integer... params) {
            ActivityManager am = (ActivityManager) BoosterActivity.this
                    .getSystemService(ACTIVITY_SERVICE);
            FileGroup runningGroup = adapter.findRunningGroup();
            long totalProcessMem = 0;
            if (runningGroup != null) {
                // Counts all entries, while the loop below kills only selected ones.
                killedCount = runningGroup.files.size();

                for (CleanFile file : runningGroup.files) {
                    // Only selected entries are killed and added to the total in bytes. The
                    // published name reaches updateProgress, which does nothing further.
                    if (file.selected) {
                        am.killBackgroundProcesses(file.name);
                        totalProcessMem += file.size;
                        publishProgress(file.name);
                    }
                }
            }
            return totalProcessMem;
        }

        protected void onKillFinished(final Long totalProcessMem) {
            super.onPostExecute(totalProcessMem);

            // Memory boost plays the fly animation, then after 1000 ms hides it and opens
            // ResultActivity with the freed bytes and mode 1.
            if (boostType == 1) {
                boostAnimator.start();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animContainer.setVisibility(View.GONE);
                        Intent intent = ResultActivity.createIntent(
                                BoosterActivity.this, totalProcessMem,
                                1);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
            } else {
                // Still cooling: show the CPU result with 0 and stop the overlay a second later.
                // Otherwise store the cooling time and open CoolingActivity with killedCount.
                if (!isCooldownOver()) {
                    CpuCoolResultActivity.start(BoosterActivity.this, 0);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CpuScanOverlay.getInstance(BoosterActivity.this)
                                    .stopScan();
                        }
                    }, 1000);
                } else {
                    SystemUtil.saveLongPref(CpuCoolResultActivity.cpuCoolKey,
                            System.currentTimeMillis(), BoosterActivity.this);
                    CoolingActivity.start(BoosterActivity.this, killedCount);
                }
                finish();
            }

        }

        protected void updateProgress(String... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Long totalProcessMem) {
            onKillFinished(totalProcessMem);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }

    }

    private class ScanProcessTask extends AsyncTask<Void, String, String> {
        /**
         * Linear search by package name; returns the first match or null.
         */
        private CleanFile findRunningEntry(ArrayList<CleanFile> list,
                                           PackageInfo packageInfo) {
            for (CleanFile f : list) {
                if (f.name.equals(packageInfo.packageName)) {
                    return f;
                }
            }
            return null;
        }

        private boolean isWhitelisted(PackageManager pm, PackageInfo pInfo,
                                      ArrayList<String> launcherPackages) {
            return launcherPackages != null
                    && launcherPackages.contains(pInfo.packageName);
        }

        /**
         * A package is excluded when its non-empty sharedUserId is in criticalUidList or when it
         * is a launcher package.
         */
        private boolean isExcluded(PackageManager pm, OptimizerConfig config,
                                   PackageInfo pInfo, ArrayList<String> launcherPackages) {

            return (!TextUtils.isEmpty(pInfo.sharedUserId) && config.criticalUidList
                    .contains(pInfo.sharedUserId))
                    || isWhitelisted(pm, pInfo, launcherPackages);
        }

        /**
         * Skips empty names, this app itself, and any package listed in one of the config lists.
         */
        private boolean isSkippedPackage(OptimizerConfig config, String pkg) {
            return TextUtils.isEmpty(pkg)
                    || getPackageName().equals(pkg)
                    || config.groupList.contains(pkg)
                    || config.musicList.contains(pkg)
                    || config.nc1List.contains(pkg)
                    || config.nc2List.contains(pkg)
                    || config.criticalPackageList.contains(pkg);
        }

        @Override
        protected String doInBackground(Void... params) {
            ActivityManager am = (ActivityManager) BoosterActivity.this
                    .getSystemService(ACTIVITY_SERVICE);
            PackageManager pm = BoosterActivity.this.getPackageManager();

            List list;
            // Above Marshmallow the list comes from running services, from Lollipop to Marshmallow
            // from ProcessLister, and before that from ActivityManager. That is why list is raw
            // and holds either SelectableProcessInfo or RunningAppProcessInfo.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                list = ProcessLister.getRunningServices(am);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                list = ProcessLister.getRunningProcesses();
            } else {
                list = am.getRunningAppProcesses();
            }

            OptimizerConfig config = OptimizerConfig.getInstance();
            // Loaded before filtering, since isSkippedPackage and isExcluded read its lists.
            config.load(BoosterActivity.this);
            FileGroup runningGroup = adapter.getRunningGroup();
            ArrayList<String> launcherPackages = PackageUtils
                    .getLauncherPackages(BoosterActivity.this);
            int size = list.size();
            long totalRamUsed = 0;

            for (int i = 0; i < size; i++) {
                try {
                    Object obj = list.get(i);
                    int pid;
                    String packageName;
                    String processName;

                    if (obj instanceof SelectableProcessInfo) {
                        SelectableProcessInfo selectableProcess = (SelectableProcessInfo) obj;
                        pid = selectableProcess.pid;
                        processName = selectableProcess.process;
                        packageName = selectableProcess.getPackageName();
                    } else {
                        ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo) obj;
                        pid = appProcess.pid;
                        processName = appProcess.processName;
                        // A process can host several packages; only the first in pkgList is
                        // attributed.
                        packageName = appProcess.pkgList[0];
                    }

                    if (processName
                            .equals("system")
                            || processName
                            .equals("com.android.phone")
                            || isSkippedPackage(config, packageName)
                            ) {
                        continue;
                    }


                    CleanFile file = new CleanFile();
                    // An unknown package makes getPackageInfo throw NameNotFoundException, which
                    // the catch below absorbs, so that process is skipped.
                    PackageInfo packageInfo = pm.getPackageInfo(packageName,
                            PackageManager.GET_META_DATA);

                    if (isExcluded(pm, config, packageInfo, launcherPackages)) {

                        continue;
                    }

                    // Processes of the same package merge into one entry. Two processes of 30 MB
                    // and 10 MB give a single 40 MB entry.
                    CleanFile runningEntry = findRunningEntry(
                            runningGroup.files, packageInfo);
                    if (runningEntry == null) {
                        if (packageInfo != null) {
                            file.name = packageInfo.packageName;
                            file.icon = packageInfo.applicationInfo
                                    .loadIcon(pm);

                            file.path = packageInfo.applicationInfo
                                    .loadLabel(pm).toString();
                            file.size = getProcessPss(am, pid);
                            file.modifiedTime = ProcessStats
                                    .getProcessUsageTime(pid);
                            runningGroup.files.add(file);
                            // The counter goes up only if the new entry starts out selected.
                            if (file.selected) {
                                runningGroup.selectedCount++;
                            }
                        } else {
							 Log.d("test", "processName:" +processName);
                        }
                    } else {
                        // Here file is a temporary that is never added; it only carries this
                        // process's size into the total and its label into the progress text.
                        file.path = runningEntry.path;
                        file.size = getProcessPss(am, pid);
                        runningEntry.size += file.size;
                    }

                    totalRamUsed += file.size;

                    // Computed from the index before counting this item, so i=5 of 20 gives 25.0
                    // and the last item stays below 100. Skipped processes publish nothing.
                    float progress = ((float) i) / ((float) size) * 100;

                    // Three values are sent: the percent, the label shown as the current item, and
                    // the running total in bytes.
                    publishProgress("" + progress, file.path, ""
                            + totalRamUsed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Published before returning, so the bar is completed and hidden before onPostExecute
            // runs on the main thread.
            publishProgress("finish");
            return null;
        }

        protected void onScanFinished(String result) {
            super.onPostExecute(result);
            // For a cooling run past the cooldown, the background turns cold-blue and the overlay
            // stops after 1000 ms, leaving the button to start the kill.
            if (boostType == 2) {
                if (isCooldownOver()) {
                    rootContainer.setBackgroundColor(getResources().getColor(
                            R.color.cpu_cold_color));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CpuScanOverlay
                                    .getInstance(BoosterActivity.this)
                                    .stopScan();
                        }
                    }, 1000);
                }
            }
            // The final size text is recomputed from the group, replacing the progress total, and
            // then the list refreshes and the button flies in.
            updateSizeText();
            adapter.notifyDataSetChanged();
            expandableList.expandGroup(0);
            boostButton.setVisibility(View.VISIBLE);
            boostButton.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.btn_fly_up_into));

        }

        protected void updateScanProgress(String... process) {
            super.onProgressUpdate(process);
            // A single value marks the end of the scan
            if (process.length == 1) {
                currentFileText.setVisibility(View.INVISIBLE);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                String progressValue = process[0];
                // The percent string is parsed and truncated, e.g. "37.5" becomes 37.
                progressBar.setProgress((int) Float.parseFloat(progressValue));

                String currentSize = process[2];
                long totalRamUsed = Long.parseLong(currentSize);
                String processSize = Formatter.formatFileSize(
                        getApplicationContext(), totalRamUsed);

                sizeText.setText(processSize);

                String currentProcess = process[1];
                currentFileText.setText(currentProcess);
            }

        }

        @Override
        protected void onPostExecute(String result) {
            onScanFinished(result);
        }

        @Override
        protected void onProgressUpdate(String... process) {
            updateScanProgress(process);
        }

    }

}
