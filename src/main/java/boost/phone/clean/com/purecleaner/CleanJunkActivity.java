/*
 * Plays the junk-cleaning animation while deleting the files of a junk list passed in the intent,
 * then opens the result screen with the total size. onCreate reads the list and starts two
 * background threads: one loads an icon per item into the bubble view, the other sums the sizes
 * into cleanedSize and deletes each item's paths. onResume posts playUfoAnimation so it runs after
 * layout, when view heights and window positions are known. When the UFO drop ends, the bubble
 * animation starts. Its finish callback waits on cleanThread before passing cleanedSize to
 * ResultActivity and closing this screen.
 */
package boost.phone.clean.com.purecleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import boost.phone.clean.R;
import boost.phone.clean.com.purecleaner.analytics.AppEventLogger;
import boost.phone.clean.com.purecleaner.model.JunkItem;
import boost.phone.clean.com.purecleaner.system.FileUtil;
import boost.phone.clean.com.purecleaner.system.PackageUtils;
import boost.phone.clean.com.purecleaner.view.BubbleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to do the animation when cleaning junk
 */

public class CleanJunkActivity extends AppCompatActivity {
    private ImageView ufoHead;
    private ImageView ufoLight;
    private BubbleView bubbleView;

    /**
     * Read once in onCreate from the "junks" extra. Both worker threads iterate it without
     * changing it.
     */
    private List<JunkItem> junks;
    /**
     * Written only by cleanThread and read on the UI thread after that thread has been joined.
     */
    private long cleanedSize;
    /**
     * Created and started in onCreate only when an intent is present. The bubble finish callback
     * depends on it being set.
     */
    private Thread cleanThread;

    /**
     * @return the Y location in the window
     */
    private int getLocationY(View view) {
        // getLocationInWindow fills index 0 with x and index 1 with y.
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        return loc[1];
    }

    /**
     * @param context activity calls this activity
     * @param junks other activity give junk list to this activity to do animation and remove junks
     * @return intent Use this intent to start this Activity
     */
    public static Intent createIntent(Context context, List<JunkItem> junks) {
        Intent intent = new Intent(context, CleanJunkActivity.class);
        // The list must be an ArrayList at runtime, or this cast throws ClassCastException. The
        // "junks" key must match the one read in onCreate.
        intent.putParcelableArrayListExtra("junks", (ArrayList<? extends Parcelable>) junks);
        return intent;
    }

    /**
     * @param pkg package name of an application
     * @return Icon of the application
     */
    private Drawable getIconDrawable(String pkg) {
        // Items whose package is "ad" or "system" get the app's launcher icon instead of a lookup
        // by package.
        if (pkg.equals("ad") || pkg.equals("system")) {
            return getResources().getDrawable(R.mipmap.ic_launcher);
        } else {
            return PackageUtils.getAppIcon(this, pkg);
        }
    }

    private void playUfoAnimation() {
        ufoLight.setAlpha(0.8f);
        AnimatorSet animatorSetOut = new AnimatorSet();
        final AnimatorSet animatorSetIn = new AnimatorSet();
        // The final head Y is the light's window Y minus the head's height, so the head ends
        // resting on top of the light. For example, light at 600 and head 200 tall gives 400; the
        // head then moves 0 → 500 → 400, overshooting by 100 before settling.
        int headY = getLocationY(ufoLight) - ufoHead.getHeight();

        ObjectAnimator headTransY = ObjectAnimator.ofFloat(ufoHead, "Y", 0, headY + 100, headY);
        ObjectAnimator headScaleX = ObjectAnimator.ofFloat(ufoHead, "scaleX", 0, 1f);
        ObjectAnimator headScaleY = ObjectAnimator.ofFloat(ufoHead, "scaleY", 0, 1f);
        // Drawable levels run from 0 to 10000. Stepping the light's level over 500 ms reveals it
        // gradually on a level-aware drawable.
        ValueAnimator lightAlpha = ValueAnimator.ofInt(0, 10000);
        lightAlpha.setDuration(500);
        lightAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ufoLight.getDrawable().setLevel((Integer) animation.getAnimatedValue());
            }
        });

        headTransY.setDuration(1300);
        headScaleX.setDuration(1300);
        headScaleY.setDuration(1300);

        // An interpolator set on the AnimatorSet is applied to each of its child animations.
        animatorSetIn.setInterpolator(new AccelerateInterpolator());
        // The head scales and drops together for 1300 ms, and only then does the light sweep for
        // 500 ms, about 1800 ms in all.
        animatorSetIn.play(headScaleX).with(headScaleY).with(headTransY).before(lightAlpha);

        // The outer set only wraps the inner one so the end listener fires after both phases have
        // finished.
        animatorSetOut.play(animatorSetIn);
        animatorSetOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bubbleView.setListener(new BubbleView.BubbleAnimationListener() {
                    @Override
                    public void onAnimationFinished() {
                        // The deletion may still be running: the size is read once it has ended.
                        try {
                            cleanThread.join();
                        } catch (InterruptedException e) {
                            // If interrupted, the screen still moves on with whatever cleanedSize
                            // holds at that moment.
                            e.printStackTrace();
                        }
                        Intent intent = ResultActivity.createIntent(CleanJunkActivity.this, cleanedSize, 0);
                        startActivity(intent);
                        finish();
                    }
                });
                // The bubbles are laid out over the view's full measured size, which is known
                // because this runs after layout.
                bubbleView.startBubbleAnimation(bubbleView.getWidth(), bubbleView.getHeight());
            }
        });
        animatorSetOut.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_junk);

        AppEventLogger.logEvent(this, "Clean Junk");
        // setStatusBarColor exists only from Lollipop on, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        bubbleView = (BubbleView) findViewById(R.id.bu_junk_icon_container);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ufoHead = (ImageView) findViewById(R.id.iv_ufo_head);
        ufoLight = (ImageView) findViewById(R.id.iv_ufo_light);

        Intent intent = getIntent();
        if (intent != null) {
            junks = intent.getParcelableArrayListExtra("junks");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Icon lookups run off the UI thread, and the whole list is handed to the
                    // bubble view in a single call.
                    List<Drawable> drawables = new ArrayList<>();
                    for (int i = 0; i < junks.size(); i++) {
                        JunkItem junk = junks.get(i);
                        Drawable drawable = getIconDrawable(junk.getPackageName());
                        drawables.add(drawable);
                    }
                    bubbleView.addDrawables(drawables);
                }
            }).start();

            cleanThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (JunkItem junk : junks) {
                        // The size is counted before the delete, whatever the delete does.
                        cleanedSize += junk.getSize();
                        // several paths may be joined with "::"
                        if (junk.getName().contains("::")) {
                            // For example, "a/b::c/d" splits into "a/b" and "c/d", and each is
                            // deleted on its own.
                            String[] paths = junk.getName().split("::");
                            for (String path : paths) {
                                FileUtil.deleteRecursively(path);
                            }
                        } else {
                            FileUtil.deleteRecursively(junk.getName());
                        }
                    }
                }
            });
            cleanThread.start();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This replaces the transparent bar set in onCreate with black at 0x40 alpha, roughly
            // 25%.
            getWindow().setStatusBarColor(Color.parseColor("#40000000"));
        }
        // post defers the animation until the view has been laid out, so getHeight and the window
        // location are non-zero. This runs on every resume.
        ufoLight.post(new Runnable() {
            @Override
            public void run() {
                playUfoAnimation();
            }
        });

    }
}
