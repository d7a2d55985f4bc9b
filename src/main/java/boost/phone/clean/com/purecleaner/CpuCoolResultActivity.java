/*
 * Shows the cooling result with a staged entrance animation and a native ad from the Facebook ads
 * library. The ad is bound only once both the animation has ended and the ad has loaded. The two
 * flags animationDone and adLoaded join these two asynchronous paths: whichever callback runs
 * second, seeing the other flag already set, calls bindNativeAd. onCreate reads saveTime and
 * starts the animation only when an intent is present, then requests the ad. If the ad fails to
 * load, adLoaded is never set, so no ad is bound.
 */
package boost.phone.clean.com.purecleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import boost.phone.clean.R;
import boost.phone.clean.com.purecleaner.system.ToolbarHelper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * this is CPU COOLING AD PAGE
 */

public class CpuCoolResultActivity extends AppCompatActivity {
    public static String cpuCoolKey = "cpu_cool_up_time_clean_key";
    public static String cpuCoolAlternateKey = "cpu_cool_up_time_clean_key";

    private ImageView lineOne;
    private ImageView lineTwo;
    private ImageView bigStar;
    private ImageView smallStar;
    private TextView resultText;
    /**
     * Read from "save_time_key", with 0 as the default. It picks the result text when the text
     * animation starts.
     */
    private int saveTime;
    /**
     * Set when the result text rotation ends. It lets a later ad load bind immediately.
     */
    private boolean animationDone;
    /**
     * Set in onAdLoaded. It lets the animation's end bind the ad if the ad is already there.
     */
    private boolean adLoaded;
    private FrameLayout adContainer;
    /**
     * Cleared to null by onError.
     */
    private NativeAd nativeAd;

    public static void start(Context context, int saveTime) {
        Intent intent = new Intent(context, CpuCoolResultActivity.class);
        intent.putExtra("save_time_key", saveTime);
        context.startActivity(intent);
    }

    private void bindNativeAd(final NativeAd nativeAd) {
        Log.d("TAG", "1111111111");
        // The container is made visible only here, when an ad is actually bound.
        adContainer.setVisibility(View.VISIBLE);
        if (nativeAd != null) {
            // Detaches the ad from any views it was registered with before binding it to the new
            // layout.
            nativeAd.unregisterView();
        }
        // Inflated with attachToRoot false so the layout params come from adContainer, then added
        // explicitly on the next line.
        RelativeLayout adView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.fb_result_ad_layout, adContainer, false);

        adContainer.addView(adView);

        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
        nativeAdMedia.setNativeAd(nativeAd);

        // Looked up in the activity's view tree, not inside the inflated ad view.
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);


        // Only the title and the call-to-action button are passed as the ad's clickable views.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        nativeAd.registerViewForInteraction(adContainer, clickableViews);
    }

    private void playEntranceAnimation() {
        AnimatorSet animatorSetTranslate = new AnimatorSet();
        ObjectAnimator transOneAlpha = ObjectAnimator.ofFloat(lineOne, "alpha", 0f, 1f);
        transOneAlpha.setDuration(1100);
        ObjectAnimator transTwoAlpha = ObjectAnimator.ofFloat(lineTwo, "alpha", 0f, 1f);
        transTwoAlpha.setDuration(1100);

        // The lines start 500 px left and 500 px below their laid-out spot and slide back to
        // offset 0 while fading in.
        ObjectAnimator transOneX = ObjectAnimator.ofFloat(lineOne, "translationX", -500f, 0f);
        transOneX.setDuration(1100);
        ObjectAnimator transOneY = ObjectAnimator.ofFloat(lineOne, "translationY", 500f, 0f);
        transOneY.setDuration(1100);
        ObjectAnimator transTwoX = ObjectAnimator.ofFloat(lineTwo, "translationX", -500f, 0f);
        transTwoX.setDuration(1100);
        ObjectAnimator transTwoY = ObjectAnimator.ofFloat(lineTwo, "translationY", 500f, 0f);
        transTwoY.setDuration(1100);

        AnimatorSet animatorSetStar = new AnimatorSet();
        animatorSetStar.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                bigStar.setVisibility(View.VISIBLE);
                smallStar.setVisibility(View.VISIBLE);
            }
        });
        ObjectAnimator starBigTransX = ObjectAnimator.ofFloat(bigStar, "translationX", -500f, 0f);
        starBigTransX.setDuration(1100);
        ObjectAnimator starBigTransY = ObjectAnimator.ofFloat(bigStar, "translationY", 500f, 0f);
        starBigTransY.setDuration(1100);
        ObjectAnimator starSmallTransX = ObjectAnimator.ofFloat(smallStar, "translationX", -500f, 0f);
        ObjectAnimator starSmallTransY = ObjectAnimator.ofFloat(smallStar, "translationY", 500f, 0f);
        starSmallTransX.setDuration(1100);
        starSmallTransY.setDuration(1100);

        ObjectAnimator starBigRotation = ObjectAnimator.ofFloat(bigStar, "rotation", 0f, 360f);
        starBigRotation.setDuration(1100);
        ObjectAnimator starSmallRotation = ObjectAnimator.ofFloat(smallStar, "rotation", 0f, 360f);
        starSmallRotation.setDuration(1100);

        // Over 1500 ms the text swings from 0 to −35 degrees, then settles back to −15 degrees.
        ObjectAnimator resultTextRotation = ObjectAnimator.ofFloat(resultText, "rotation", 0f, -35f, -15f);
        resultTextRotation.setDuration(1500);
        resultTextRotation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationDone = true;
                if (adLoaded) {
                    bindNativeAd(nativeAd);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // A saveTime of 0 shows a fixed word. Otherwise the text is saveTime × 1.5 as a
                // double, for example 4 gives "6.0°C".
                if (saveTime == 0) {
                    resultText.setText("Prefect");
                } else {
                    resultText.setText(saveTime * 1.5 + "°C");
                }
                resultText.setVisibility(View.VISIBLE);
            }
        });
        // Both stars slide and spin for 1100 ms. The result text rotation starts only after they
        // finish.
        animatorSetStar.play(starBigTransX).with(starBigTransY).with(starSmallTransX).with(starSmallTransY)
                .with(starBigRotation).with(starSmallRotation).before(resultTextRotation);

        // Full timeline: a 200 ms delay, 1100 ms for the lines, 1100 ms for the stars, then 1500
        // ms for the text, so animationDone is set about 3.9 s in.
        animatorSetTranslate.play(transOneX).with(transOneY).with(transTwoX).with(transTwoY).with(transOneAlpha).with(transTwoAlpha).
                before(animatorSetStar);
        animatorSetTranslate.setStartDelay(200);
        animatorSetTranslate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                lineOne.setVisibility(View.VISIBLE);
                lineTwo.setVisibility(View.VISIBLE);
            }
        });
        animatorSetTranslate.start();
    }

    private void loadAd() {
        // A new ad object is created per screen instance. It is requested with all of its media
        // cached before onAdLoaded.
        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("FB1", "onAdLoaded");
                adLoaded = true;
                if (animationDone) {
                    bindNativeAd(nativeAd);
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.d("FB", "onError:" + error.getErrorMessage() + " " + error.getErrorCode());
                // adLoaded stays false here, so the animation's end never calls bindNativeAd.
                nativeAd = null;
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Request an ad
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cpu_cool_result);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarHelper.setupToolbar(this, toolbar, "Cooling Result");

        adContainer = (FrameLayout) findViewById(R.id.fl_ad_container);
        lineOne = (ImageView) findViewById(R.id.line1);
        lineTwo = (ImageView) findViewById(R.id.line2);
        bigStar = (ImageView) findViewById(R.id.iv_star_big);
        smallStar = (ImageView) findViewById(R.id.iv_star_small);
        resultText = (TextView) findViewById(R.id.tv_result_text);

        Intent intent = getIntent();
        if (intent != null) {
            saveTime = intent.getIntExtra("save_time_key", 0);
            playEntranceAnimation();
        }

        loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
