/*
 * Endless falling-snow effect. startSnowing adds twelve flake ImageViews and drives each with its
 * own repeating ValueAnimator. Each animator's update listener maps the fraction onto the view's
 * current width and height, and all of them run together in snowAnimator. setSnowing either starts
 * a new round or cancels the stored set.
 */
package boost.phone.clean.com.purecleaner.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import boost.phone.clean.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Snowflakes falling over the view while the fan spins.
 */
public class SnowViewGroup extends RelativeLayout {
    private AnimatorSet snowAnimator;

    public SnowViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a dozen flakes that fall from the top edge to the bottom again and again. Positions are
     * taken from the view's size on every frame, because this may run before the first layout.
     */
    public void startSnowing() {
        Random random = new Random();
        // Flakes are 24 dp converted to pixels with the screen density; for example, 72 px at
        // density 3.
        final int size = (int) (24 * getResources().getDisplayMetrics().density);
        List<Animator> falls = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            final ImageView flake = new ImageView(getContext());
            flake.setImageResource(R.mipmap.snow_shadow);
            addView(flake, new LayoutParams(size, size));

            // The flakes start at different heights and columns.
            final float offset = random.nextFloat();
            final float column = random.nextFloat();
            ValueAnimator fall = ValueAnimator.ofFloat(0f, 1f);
            fall.setInterpolator(new LinearInterpolator());
            // Each flake takes between 1000 and 1999 ms per fall, so the flakes drift out of step
            // with one another.
            fall.setDuration(1000 + random.nextInt(1000));
            fall.setRepeatCount(ValueAnimator.INFINITE);
            fall.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The offset shifts each flake's phase and % 1f wraps it back into 0 to 1; for
                    // example, fraction 0.7 with offset 0.5 gives 0.2.
                    float fraction = (animation.getAnimatedFraction() + offset) % 1f;
                    flake.setTranslationX(column * (getWidth() - size));
                    // Y runs from -size at fraction 0, just above the top, to getHeight() at
                    // fraction 1, so a flake enters and leaves while fully out of view.
                    flake.setTranslationY(fraction * (getHeight() + size) - size);
                }
            });
            falls.add(fall);
        }
        snowAnimator = new AnimatorSet();
        snowAnimator.playTogether(falls);
        snowAnimator.start();
    }

    /**
     * false stops the flakes where they are; true starts snowing.
     */
    public void setSnowing(boolean snowing) {
        if (snowing) {
            startSnowing();
        } else if (snowAnimator != null) {
            snowAnimator.cancel();
        }
    }
}
