/*
 * Shows the apps a caller passed in under "key_app_list" in a three-column grid and a count label.
 * A button press kills their background processes on a worker thread and then opens
 * DepthSaveResultActivity with the app count. The worker thread hands control back to the UI
 * thread through the shared handler. An empty list skips the grid and goes straight to the result
 * screen.
 */
package boost.phone.clean.com.purecleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import boost.phone.clean.R;
import boost.phone.clean.com.purecleaner.model.AppInfo;
import boost.phone.clean.com.purecleaner.system.PackageUtils;
import boost.phone.clean.com.purecleaner.system.SystemUtil;
import boost.phone.clean.com.purecleaner.system.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

public class AppBatteryActivity extends AppCompatActivity {

    public static final String TAG = AppBatteryActivity.class.getSimpleName();

    private TextView countText;
    private Button forceButton;
    private RecyclerView appList;
    private TextView appCountText;
    /**
     * Built during activity construction on the main thread, so runnables posted from the worker
     * thread run on the UI thread, where starting activities and finish() belong.
     */
    private Handler handler = new Handler();

    /**
     * The extra key here must match the one read back with getParcelableArrayListExtra in
     * onCreate.
     */
    public static void start(Context context, ArrayList<AppInfo> selectedApps) {
        Intent intent = new Intent(context, AppBatteryActivity.class);
        intent.putParcelableArrayListExtra("key_app_list", selectedApps);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_battery);
        // Records when this screen was opened under "scan_app_up_time" on every creation; nothing
        // in this class reads it back.
        SystemUtil.saveLongPref("scan_app_up_time", System.currentTimeMillis(), this);

        forceButton = (Button) findViewById(R.id.btn_force_app);
        countText = (TextView) findViewById(R.id.tv_count);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        appList = (RecyclerView) findViewById(R.id.show_app_list);
        appCountText = (TextView) findViewById(R.id.tv_count_app);
        appList.setLayoutManager(new GridLayoutManager(this, 3));
        ToolbarHelper.setupToolbar(this, toolbar, "Depth Saving");
        Intent intent = getIntent();
        if (intent != null) {

            final ArrayList<AppInfo> selectedApps = intent.getParcelableArrayListExtra("key_app_list");

            // With zero apps there is nothing to kill, so the result screen opens with count 0 and
            // this activity is finished.
            if (selectedApps != null && selectedApps.size() == 0) {
                DepthSaveResultActivity.start(this, selectedApps.size());
                finish();
            }
            // For 4 apps the big counter shows "4", and the select_count_app format string
            // receives 4.
            if (selectedApps.size() != 0) {
                countText.setText(selectedApps.size() + "");
                appCountText.setText(String.format(getString(R.string.select_count_app), selectedApps.size()));
                appList.setAdapter(new SelectedAppAdapter(selectedApps));
            } else {
                appCountText.setText(String.format(getString(R.string.select_count_app), 0));
            }

            forceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // killBackgroundProcesses is a system service call, so it runs off the UI
                    // thread to keep the screen responsive.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();

                            // The outer loop repeats the whole pass over selectedApps once per
                            // app, so with 3 apps each package receives 3 kill calls.
                            for (int id = 0; id < selectedApps.size(); id++) {
                                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                                for (AppInfo app : selectedApps) {
                                    am.killBackgroundProcesses(app.packageName);
                                }
                            }
                            // The result screen is opened only after every kill call has returned,
                            // and the thread posts to the main thread to do it.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DepthSaveResultActivity.start(AppBatteryActivity.this, selectedApps.size());
                                    finish();
                                }
                            });

                        }
                    }.start();
                }
            });
        }
    }


    /**
     * Binds each AppInfo to a grid cell. It uses a bare ViewHolder, so the child views are looked
     * up again on every bind.
     */
    private class SelectedAppAdapter extends RecyclerView.Adapter {

        private List<AppInfo> apps;

        public SelectedAppAdapter(List<AppInfo> apps) {
            this.apps = apps;
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            final View view = LayoutInflater.from(AppBatteryActivity.this).inflate(R.layout.app_selected_item, viewGroup, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // inflated cell.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CheckBox checkBox = (CheckBox) holder.itemView.findViewById(R.id.ck_check_app);
            TextView appNameText = (TextView) holder.itemView.findViewById(R.id.tv_app_name);
            ImageView icon = (ImageView) holder.itemView.findViewById(R.id.iv_app_icon);
            AppInfo appInfo = apps.get(position);
            appNameText.setText(appInfo.getLabel());
            // The icon is resolved from the package name through PackageUtils on each bind instead
            // of being stored in AppInfo.
            icon.setImageDrawable(PackageUtils.getAppIcon(AppBatteryActivity.this, appInfo.packageName));
        }
    }


}
