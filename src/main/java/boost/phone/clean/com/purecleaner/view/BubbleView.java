/*
 * Animated overlay of rising icons. Callers collect drawables with addDrawables, set a
 * BubbleAnimationListener, then call startBubbleAnimation with the area's size. That method
 * creates one ImageView and one AnimatorSet per drawable, plays all of them together in a parent
 * set, and notifies the listener when the parent set ends. Both methods that touch the drawable
 * list are synchronized on the view.
 */
package boost.phone.clean.com.purecleaner.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the junk's icons as bubbles rising over the view. addDrawables may be called from a worker
 * thread, so it only keeps the drawables; the icon views are added on the main thread when the
 * animation starts.
 */
public class BubbleView extends FrameLayout {
    /**
     * Guarded by the view's lock: addDrawables fills it and startBubbleAnimation reads it.
     */
    private final List<Drawable> drawables = new ArrayList<>();
    private BubbleAnimationListener listener;

    public interface BubbleAnimationListener {
        void onAnimationFinished();
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void addDrawables(List<Drawable> list) {
        drawables.addAll(list);
    }

    public void setListener(BubbleAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Each icon rises from the bottom edge to the top while growing and fading, one after another
     * over about 2.5 s. The listener is called once when the last bubble is gone, or at once when there is no icon.
     */
    public synchronized void startBubbleAnimation(int width, int height) {
        if (drawables.isEmpty()) {
            listener.onAnimationFinished();
            return;
        }
        Random random = new Random();
        // Icons are a sixth of the shorter side; for example, a 1080 × 1920 area gives 180 px
        // squares.
        int size = Math.min(width, height) / 6;
        List<Animator> bubbles = new ArrayList<>();
        for (int i = 0; i < drawables.size(); i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(drawables.get(i));
            addView(icon, new LayoutParams(size, size));
            // Math.max keeps the bound at least 1, because Random.nextInt rejects 0 or less when
            // the area is no wider than an icon.
            icon.setX(random.nextInt(Math.max(width - size, 1)));
            icon.setY(height - size);

            AnimatorSet bubble = new AnimatorSet();
            bubble.playTogether(
                    ObjectAnimator.ofFloat(icon, "y", height - size, 0),
                    ObjectAnimator.ofFloat(icon, "scaleX", 0.5f, 1.2f),
                    ObjectAnimator.ofFloat(icon, "scaleY", 0.5f, 1.2f),
                    ObjectAnimator.ofFloat(icon, "alpha", 1f, 0f));
            // With 3 icons the start delays are 0, 500 and 1000 ms, so the last one ends at 2000
            // ms; with many icons the end approaches 2500 ms.
            bubble.setDuration(1000);
            // The starts are spread over 1.5 s whatever the number of icons.
            bubble.setStartDelay(i * 1500L / drawables.size());
            bubbles.add(bubble);
        }
        AnimatorSet all = new AnimatorSet();
        all.playTogether(bubbles);
        all.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationFinished();
            }
        });
        all.start();
    }
}
