/*
 * Flies an icon from the anchor view's Y straight up to Y 0, centred across the screen, while a
 * shadow view rises from the container's bottom edge. start places both views and runs a
 * one-second accelerating ValueAnimator between two Keyframes. FrameEvaluator blends the Keyframes
 * linearly, and onAnimationUpdate applies each frame to the icon and works out the shadow's Y from
 * targetPoint, which start sets. When the animation ends, both views are made invisible.
 */
package boost.phone.clean.com.purecleaner.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import boost.phone.clean.com.purecleaner.system.SystemUtil;

public class IconFlyAnimation extends AnimationBase implements ValueAnimator.AnimatorUpdateListener{
  private Context context;
  private DisplayMetrics metrics;
  private ViewGroup container;
  private View anchorView;
  private ImageView iconView;
  private ImageView shadowView;
  private ValueAnimator animator;
  private Point targetPoint;

  public IconFlyAnimation(Context c, ViewGroup container, View anchor, ImageView iconView, ImageView shadowView) {
    context = c;
    this.container = container;
    anchorView = anchor;
    this.iconView = iconView;
    this.shadowView = shadowView;
    metrics = SystemUtil.getDisplayMetrics(context);
  }

  public void start() {
    // Centres the icon: a 1080-pixel-wide screen and a 200-pixel icon give an x of 440. Both
    // keyframes share this x, so the flight is vertical.
    int x = (metrics.widthPixels - iconView.getWidth()) / 2;
    int y = (int) anchorView.getY();
    targetPoint = new Point(x, y);
    float alpha = 1;
    float rotation = 0;
    float scale = 1;
    Keyframe start = new Keyframe(x, y, alpha, rotation, scale);
    Keyframe end = new Keyframe(x, 0, alpha, rotation, scale);
    iconView.setX(start.point.x);
    iconView.setY(start.point.y);
    iconView.setAlpha(start.alpha);
    iconView.setScaleX(start.scale);
    iconView.setScaleY(start.scale);
    // Parks the shadow just below the container's bottom edge before the flight begins.
    shadowView.setY(container.getY() + container.getHeight());
    iconView.setVisibility(View.VISIBLE);
    shadowView.setVisibility(View.VISIBLE);

    animator = ValueAnimator.ofObject(new FrameEvaluator(), start, end);
    animator.addUpdateListener(this);
    animator.setDuration(1000);
    animator.setInterpolator(new AccelerateInterpolator());
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        iconView.setVisibility(View.INVISIBLE);
        shadowView.setVisibility(View.INVISIBLE);
      }
    });
    animator.start();
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    Keyframe frame = (Keyframe) animation.getAnimatedValue();
    iconView.setX(frame.point.x);
    iconView.setY(frame.point.y);
    iconView.setAlpha(frame.alpha);
    iconView.setScaleX(frame.scale);
    iconView.setScaleY(frame.scale);
    iconView.invalidate();

    // At first offset is the container's bottom edge, and maxY is the highest the shadow may go:
    // the shadow's full height above that edge.
    int offset = (int) (container.getY() + container.getHeight());
    int maxY = offset - shadowView.getHeight();
    // offset now equals targetY plus the icon height minus the container bottom, which is how far
    // the icon's bottom edge hangs below the container at the start. For example, bottom 1000,
    // icon 200 and targetY 900 give 100.
    offset = iconView.getHeight() - (offset - targetPoint.y);
    int distance = Math.abs(frame.point.y - targetPoint.y);
    // The shadow starts moving once the icon has travelled past the offset
    if (distance > offset) {
      // The shadow rises two-thirds as fast as the icon and is clamped at maxY. With bottom 1000,
      // offset 100 and a 50-pixel shadow (maxY 950), an icon 120 above its start gives 1020. At
      // 300 above its start the result is 900, which is clamped to 950.
      int y = ((frame.point.y - targetPoint.y) / 3) * 2;
      y += (int) (container.getY() + container.getHeight()) + offset;
      if (y < maxY) {
        y = maxY;
      }
      shadowView.setY(y);
    }
  }

  public class FrameEvaluator implements TypeEvaluator {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
      return evaluateKeyframe(fraction, (Keyframe) startValue, (Keyframe) endValue);
    }

    public Keyframe evaluateKeyframe(float fraction, Keyframe startValue, Keyframe endValue) {
      // Linear blend of the two keyframes, e.g. start y 900, end y 0 and fraction 0.25 give a y of
      // 675. The interpolator has already shaped the fraction.
      int x = (int) (startValue.point.x + (endValue.point.x - startValue.point.x) * fraction);
      int y = (int) (startValue.point.y + (endValue.point.y - startValue.point.y) * fraction);
      float alpha = startValue.alpha + (endValue.alpha - startValue.alpha) * fraction;
      float rotation = startValue.rotation + (endValue.rotation - startValue.rotation) * fraction;
      float scale = startValue.scale + (endValue.scale - startValue.scale) * fraction;
      return new Keyframe(x, y, alpha, rotation, scale);
    }
  }
}
