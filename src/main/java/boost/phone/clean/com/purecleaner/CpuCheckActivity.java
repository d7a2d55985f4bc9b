/*
 * Shows a CPU scan by sweeping the level of the scan image's clip drawable up and down, then opens
 * BoosterActivity and closes. The update listener pushes each animated value into the drawable,
 * and the end listener moves on to the next screen.
 */
package boost.phone.clean.com.purecleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import boost.phone.clean.R;

public class CpuCheckActivity extends AppCompatActivity {

    private ImageView scanView;
    private ClipDrawable scanDrawable;
    private ValueAnimator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cpu_check);

        scanView = (ImageView) findViewById(R.id.iv_cpu_scan);
        // The layout must give iv_cpu_scan a ClipDrawable, or this cast throws ClassCastException.
        scanDrawable = (ClipDrawable) scanView.getDrawable();

        // The range 0 to 10000 spans the full drawable level, so the clip goes from hidden to
        // fully shown.
        animator = ValueAnimator.ofInt(0, 10000);
        // Two reversing repeats give three passes: up, down, up. That is 3 × 1200 ms = 3.6 s,
        // ending fully revealed.
        animator.setRepeatCount(2);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(1200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Intent intent = BoosterActivity.createIntent(CpuCheckActivity.this, 2);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanDrawable.setLevel((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Leaving during the scan stops it without opening the booster: the listeners go first, since
     * cancel would call onAnimationEnd.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        animator.removeAllListeners();
        animator.cancel();
    }
}
