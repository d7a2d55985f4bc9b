/*
 * Shows a full-screen scanning animation in a window added directly through WindowManager, on top
 * of other content. startScan inflates the layout, attaches it and starts an endless animator that
 * drives a ClipDrawable's level. stopScan detaches that view and cancels the animator, so the two
 * calls must be paired in that order.
 */
package boost.phone.clean.com.purecleaner.system;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ClipDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import boost.phone.clean.R;

public class CpuScanOverlay {
    /**
     * Lazily created singleton that keeps the Context passed on the first call; later contexts are
     * ignored.
     */
    private static CpuScanOverlay instance = null;

    private Context context;
    private WindowManager windowManager;
    private LayoutInflater inflater;
    private View overlayView;
    private ValueAnimator anim;

    private CpuScanOverlay(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);



    }

    public static CpuScanOverlay getInstance(Context context) {
        if(instance == null) {
            instance = new CpuScanOverlay(context);
        }

        return  instance;
    }

    /**
     * Builds layout params for a non-focusable, full-size window that keeps the screen on and
     * blurs what lies behind it, then attaches the view.
     */
    private void addOverlayView(View view) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_TOAST;
        lp.format = PixelFormat.RGBA_8888;
        lp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;

        windowManager.addView(view, lp);
    }

    public void startScan() {
        // A new view and animator are created on every call and replace the fields that stopScan
        // uses.
        overlayView = inflater.inflate(R.layout.activity_cpu_check, null, false);

        final ImageView cpuScan = (ImageView) overlayView.findViewById(R.id.iv_cpu_scan);
        final ClipDrawable cpuScanClip = (ClipDrawable) cpuScan.getDrawable();

        addOverlayView(overlayView);


        // ClipDrawable levels run from 0, fully clipped, to 10000, fully shown, so this range
        // sweeps the whole image.
        anim = ValueAnimator.ofInt(0, 10000);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        // Reverse mode makes the sweep grow for 1200 ms and then shrink for 1200 ms, repeating
        // until cancelled.
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setDuration(1200);

        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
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
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame sets the clip level, which redraws the image with that
                // portion revealed.
                cpuScanClip.setLevel((Integer) animation.getAnimatedValue());

            }
        });
        anim.start();
    }

    public void stopScan() {
        // Must follow startScan. It removes only the view added by the latest start, and ends
        // that start's endless sweep.
        windowManager.removeView(overlayView);
        anim.cancel();
    }
}
