/*
 * Launcher screen that wires four buttons to the app's tools: junk files, the memory boost
 * (booster type 1), the CPU check, and depth saving. The first three start their screen at once.
 * Depth saving first runs a MemoryScanner scan and opens AppBatteryActivity only once the scanned
 * apps arrive.
 */
package boost.phone.clean.com.purecleaner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import boost.phone.clean.R;
import boost.phone.clean.com.purecleaner.memory.MemoryScanner;
import boost.phone.clean.com.purecleaner.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Launcher: one button for each of the four jobs.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_junk_files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(JunkActivity.createIntent(MainActivity.this));
            }
        });
        findViewById(R.id.btn_booster).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is the memory boost path; the booster test shows it ending on
                // ResultActivity with type 1, while the CPU check hands over with type 2.
                startActivity(BoosterActivity.createIntent(MainActivity.this, 1));
            }
        });
        findViewById(R.id.btn_cpu_cooler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CpuCheckActivity.class));
            }
        });
        findViewById(R.id.btn_depth_saving).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan runs on TaskExecutor and delivers its list on the main thread.
                new MemoryScanner(MainActivity.this).scanMemoryUsage().subscribe(new Action1<List<AppInfo>>() {
                    @Override
                    public void call(List<AppInfo> appInfos) {
                        // Copies the scanned list into a new ArrayList before handing it on; the
                        // depth-saving test reads it back from the intent as a parcelable array
                        // list under key_app_list.
                        AppBatteryActivity.start(MainActivity.this, new ArrayList<AppInfo>(appInfos));
                    }
                });
            }
        });
    }
}
