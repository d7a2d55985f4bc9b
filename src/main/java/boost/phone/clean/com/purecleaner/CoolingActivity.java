/*
 * Spins a fan image ten times while a snow effect plays, then opens the CPU cooling result screen
 * with the app count and closes. start() stores the count under "app_count_key". The rotation's
 * start listener begins the snow, and its end listener stops the snow and forwards the count,
 * falling back to 2 when the extra is missing. onDestroy relies on the animator being created in
 * onCreate.
 */
package boost.phone.clean.com.purecleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import boost.phone.clean.R;
import boost.phone.clean.com.purecleaner.system.ToolbarHelper;
import boost.phone.clean.com.purecleaner.view.SnowViewGroup;

public class CoolingActivity extends AppCompatActivity {

    private ImageView fanView;
    private SnowViewGroup snowView = null;
    private ObjectAnimator rotateAnim;

    /**
     * The count arrives at CpuCoolResultActivity as its saveTime.
     */
    public static void start(Context context, int cleanAppCount) {
        Intent intent = new Intent(context, CoolingActivity.class);
        intent.putExtra("app_count_key", cleanAppCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cooling);

        fanView = (ImageView) findViewById(R.id.iv_fan);

        snowView = (SnowViewGroup) findViewById(R.id.rl_snow_container);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarHelper.setupToolbar(this, toolbar, "CPU COOLING");

        // Each run is one full turn from 0 to 360 degrees.
        rotateAnim = ObjectAnimator.ofFloat(fanView, "rotation", 0f, 360f);
        // Linear timing keeps the speed constant, so the turns join without slowing down at each
        // boundary.
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                snowView.setSnowing(false);

                // Falls back to 2 when the intent carries no count.
                CpuCoolResultActivity.start(CoolingActivity.this, getIntent().getIntExtra("app_count_key", 2));
                finish();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                snowView.startSnowing();
            }
        });

        // A repeat count of 9 gives 10 turns: 10 × 350 ms = 3.5 s before onAnimationEnd fires.
        rotateAnim.setRepeatCount(9);
        rotateAnim.setDuration(350);
        rotateAnim.start();
    }

    /**
     * Leaving during the spin stops it and the snow without opening the result screen: the
     * listeners go first, since cancel would call onAnimationEnd.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        rotateAnim.removeAllListeners();
        rotateAnim.cancel();
        snowView.setSnowing(false);
    }
}
