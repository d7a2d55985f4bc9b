/*
 * Plays a short result animation for a saving run, then shows a native ad beneath it once both the
 * animation has finished and the ad has loaded. start launches the screen with a minute count in
 * the intent. onCreate binds the views, reads that count, starts the animation chain and starts
 * the ad request alongside it. The two paths meet through the animationDone and adLoaded flags:
 * whichever callback runs second calls showNativeAd, so the ad never appears before the result
 * text has settled.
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
import boost.phone.clean.com.purecleaner.system.SystemUtil;
import boost.phone.clean.com.purecleaner.system.ToolbarHelper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class DepthSaveResultActivity extends AppCompatActivity {

    private ImageView lineOne;
    private ImageView lineTwo;
    private ImageView starBig;
    private ImageView starSmall;
    private TextView resultText;
    /**
     * Minutes saved, read from the "save_time_key" extra; it is 0 when the extra is missing.
     */
    private int saveTime;
    /**
     * Set true when the result text animation ends; onAdLoaded reads it to decide whether to show
     * the ad at once.
     */
    private boolean animationDone;
    /**
     * Set true in onAdLoaded; the end of the result text animation reads it to decide whether to
     * show the ad.
     */
    private boolean adLoaded;
    private FrameLayout adContainer;
    /**
     * Created in loadNativeAd and set back to null in onError.
     */
    private NativeAd nativeAd;


    /**
     * The minute count travels as an int extra under the same key that onCreate reads back.
     */
    public static void start(Context context, int saveTime) {
        Intent intent = new Intent(context, DepthSaveResultActivity.class);
        intent.putExtra("save_time_key", saveTime);
        context.startActivity(intent);
    }

    /**
     * Inflates the ad layout into adContainer and fills it from the loaded ad: title, body and
     * button text, the downloaded icon, the media view and an AdChoices view. The ad's own views
     * are then registered for interaction.
     */
    private void showNativeAd(NativeAd nativeAd) {

        Log.d("TAG","1111111111");
        adContainer.setVisibility(View.VISIBLE);
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
        // Inflating with attachToRoot false and then calling addView gives the row adContainer's
        // layout params without attaching it twice.
        RelativeLayout adView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.fb_result_ad_layout, adContainer,
                false);
        adContainer.addView(adView);
        ImageView adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        MediaView adMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView adBody = (TextView) adView.findViewById(R.id.native_ad_body);
        Button adCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        adTitle.setText(nativeAd.getAdTitle());
        adBody.setText(nativeAd.getAdBody());
        adCallToAction.setText(nativeAd.getAdCallToAction());

        // Download and display the ad icon.
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);

        // Download and display the cover image.
        adMedia.setNativeAd(nativeAd);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);


        // The whole container is registered with the ad, but only the title and the call-to-action
        // button are passed as click targets.
        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(adTitle);
        clickableViews.add(adCallToAction);
        nativeAd.registerViewForInteraction(adContainer, clickableViews);
    }


    /**
     * Builds a three-step timeline: both lines slide and fade in together, then both stars slide
     * in while spinning, then the result text tilts into place.
     */
    private void startAnimations() {


        AnimatorSet resultAnimatorSet = new AnimatorSet();
        ObjectAnimator lineOneAlphaAnimator = ObjectAnimator.ofFloat(lineOne, "alpha", 0f, 1f);
        lineOneAlphaAnimator.setDuration(1100);

        ObjectAnimator lineTwoAlphaAnimator = ObjectAnimator.ofFloat(lineTwo, "alpha", 0f, 1f);
        lineTwoAlphaAnimator.setDuration(1100);

        // The views start 500 px to the left and 500 px below their layout position and slide back
        // to it, so each one moves in from the lower left.
        ObjectAnimator lineOneAnimatorX = ObjectAnimator.ofFloat(lineOne, "translationX", -500, 0);
        lineOneAnimatorX.setDuration(1100);

        ObjectAnimator lineOneAnimatorY = ObjectAnimator.ofFloat(lineOne, "translationY", 500, 0);
        lineOneAnimatorY.setDuration(1100);

        ObjectAnimator lineTwoAnimatorX = ObjectAnimator.ofFloat(lineTwo, "translationX", -500, 0);
        lineTwoAnimatorX.setDuration(1100);

        ObjectAnimator lineTwoAnimatorY = ObjectAnimator.ofFloat(lineTwo, "translationY", 500, 0);
        lineTwoAnimatorY.setDuration(1100);


        AnimatorSet starsAnimatorSetX = new AnimatorSet();
        // The stars stay hidden until their own set starts, which is only after the lines have
        // finished.
        starsAnimatorSetX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                starBig.setVisibility(View.VISIBLE);
                starSmall.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator starBigAnimatorX = ObjectAnimator.ofFloat(starBig, "translationX", -500, 0);
        starBigAnimatorX.setDuration(1100);

        ObjectAnimator starBigAnimatorY = ObjectAnimator.ofFloat(starBig, "translationY", 500, 0);
        starBigAnimatorY.setDuration(1100);

        ObjectAnimator starSmallAnimatorX = ObjectAnimator.ofFloat(starSmall, "translationX", -500, 0);
        ObjectAnimator starSmallAnimatorY = ObjectAnimator.ofFloat(starSmall, "translationY", 500, 0);
        starSmallAnimatorX.setDuration(1100);
        starSmallAnimatorY.setDuration(1100);

        ObjectAnimator bigAnimator = ObjectAnimator.ofFloat(starBig, "rotation", 0f, 360f);
        bigAnimator.setDuration(1100);

        ObjectAnimator smlAnimator = ObjectAnimator.ofFloat(starSmall, "rotation", 0f, 360f);
        smlAnimator.setDuration(1100);

        // Rotation keyframes 0, -35 and -15 degrees: the text swings past its final angle, then
        // settles back to -15 degrees over 1500 ms.
        ObjectAnimator result = ObjectAnimator.ofFloat(resultText, "rotation", 0f, -35f, -15);
        result.setDuration(1500);
        result.addListener(new AnimatorListenerAdapter() {
                               @Override
                               public void onAnimationEnd(Animator animation) {
                                   super.onAnimationEnd(animation);
                                   // The flag is set before the check, so an ad that loads after
                                   // this point is shown by onAdLoaded instead.
                                   animationDone = true;
                                   if (adLoaded) {
                                       showNativeAd(nativeAd);
                                   }
                               }

                               @Override
                               public void onAnimationStart(Animator animation) {
                                   super.onAnimationStart(animation);
                                   // A count of 0 shows a fixed word instead of a formatted
                                   // duration.
                                   if (saveTime == 0) {
                                       resultText.setText("Prefect");
                                   } else {
                                       // The count is in minutes and is turned into milliseconds;
                                       // for 3 minutes that gives 3 * 60000 = 180000 ms. The long
                                       // literal keeps large counts from overflowing int.
                                       resultText.setText(SystemUtil.formatDuration(DepthSaveResultActivity.this, saveTime * 60000L));
                                   }
                                   resultText.setVisibility(View.VISIBLE);


                               }
                           }

        );

        // The six star animators run together for 1100 ms, and the result text starts only after
        // all of them end.
        starsAnimatorSetX.play(starBigAnimatorX).with(starBigAnimatorY).with(starSmallAnimatorX).with(starSmallAnimatorY).with(bigAnimator).with(smlAnimator).before(result);


        // Nesting the star set after the line animators gives the full order lines, then stars,
        // then text.
        resultAnimatorSet.play(lineOneAnimatorX).with(lineOneAnimatorY).with(lineTwoAnimatorX).with(lineTwoAnimatorY).with(lineOneAlphaAnimator).with(lineTwoAlphaAnimator).before(starsAnimatorSetX);
        // Total run time is 200 ms delay + 1100 ms lines + 1100 ms stars + 1500 ms text = 3900 ms
        // before animationDone is set.
        resultAnimatorSet.setStartDelay(200);
        // The lines become visible only when the set starts, so they are not seen at their resting
        // position before sliding in.
        resultAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                lineOne.setVisibility(View.VISIBLE);
                lineTwo.setVisibility(View.VISIBLE);
            }
        });
        resultAnimatorSet.start();


    }

    /**
     * Requests one native ad; its listener either records success and possibly shows the ad, or
     * drops the ad on error.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("FB1", "onAdLoaded");
                adLoaded = true;
                // If the animation already ended, its callback has already seen adLoaded as false,
                // so the ad must be shown from here.
                if (animationDone) {
                    showNativeAd(nativeAd);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("FB", "onError:" + adError.getErrorMessage() + " " + adError.getErrorCode());
                // Ad error callback
                nativeAd = null;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // MediaCacheFlag.ALL asks the SDK to cache all of the ad's media before it reports a load.
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depth_save_result);
        ToolbarHelper.setupToolbar(this, (Toolbar) findViewById(R.id.toolbar), "Saving Result");


        adContainer = (FrameLayout) findViewById(R.id.fb_ad_container);
        lineOne = (ImageView) findViewById(R.id.line1);
        lineTwo = (ImageView) findViewById(R.id.line2);

        starBig = (ImageView) findViewById(R.id.iv_star_big);
        starSmall = (ImageView) findViewById(R.id.iv_star_small);
        resultText = (TextView) findViewById(R.id.tv_result_text);
        Intent intent = getIntent();
        // Without an intent the animations never start, so animationDone stays false and a loaded
        // ad is not shown.
        if (intent != null) {
            saveTime = intent.getIntExtra("save_time_key", 0);
            startAnimations();
        }
        // The ad request starts after the animation, so the two run in parallel and meet through
        // the flags.
        loadNativeAd();
    }

    /**
     * Only calls the superclass; the screen has no resume-time work.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }


}
