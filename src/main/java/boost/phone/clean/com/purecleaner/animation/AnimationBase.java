/*
 * Holds the Keyframe type: a point with alpha, rotation and scale. As an inner class, Keyframe
 * needs an AnimationBase instance, which subclasses supply.
 */
package boost.phone.clean.com.purecleaner.animation;

import android.graphics.Point;

public class AnimationBase {
  class Keyframe {
    Point point;
    float alpha;
    float rotation;
    float scale;

    public Keyframe(int x, int y, float alpha, float rotation, float scale) {
      point = new Point(x, y);
      this.alpha = alpha;
      this.rotation = rotation;
      this.scale = scale;
    }
  }
}
