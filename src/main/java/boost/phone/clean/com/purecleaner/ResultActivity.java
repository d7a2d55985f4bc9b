/*
 * Shows the outcome of a clean or boost. onCreate reads the type and byte count that createIntent
 * stored and fills the result text. Type 3 gets a fixed message, and every other type shows the
 * size formatted by Android's Formatter followed by "freed".
 */
package boost.phone.clean.com.purecleaner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.widget.TextView;

import boost.phone.clean.R;
import boost.phone.clean.com.purecleaner.system.ToolbarHelper;

/**
 * Result of a junk clean (type 0) or a memory boost (type 1) with the bytes freed. Type 3 is shown
 * when the screen is reopened within the cooldown.
 */
public class ResultActivity extends AppCompatActivity {
    public static final String KEY_LAST_CLEAN_TIME = "last_clean_time_key";
    /**
     * Both intervals are three minutes in milliseconds: 3 × 60 × 1000 = 180000.
     */
    public static final long CLEAN_INTERVAL = 3 * 60 * 1000L;
    public static final String RESULT_TIME_KEY = "result_time_key";
    public static final long COOLDOWN_MS = 3 * 60 * 1000L;

    /**
     * Callers build the intent here, so the two extra keys always match the ones onCreate reads.
     */
    public static Intent createIntent(Context context, long size, int type) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("size_key", size);
        intent.putExtra("type_key", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarHelper.setupToolbar(this, toolbar, "RESULT");

        TextView resultText = (TextView) findViewById(R.id.tv_result);
        // A missing type reads as 0 and takes the size branch; a size of 0 is shown as "0 B
        // freed", as the booster test expects.
        if (getIntent().getIntExtra("type_key", 0) == 3) {
            resultText.setText("Your phone was optimized just now");
        } else {
            resultText.setText(Formatter.formatFileSize(this, getIntent().getLongExtra("size_key", 0)) + " freed");
        }
    }
}
