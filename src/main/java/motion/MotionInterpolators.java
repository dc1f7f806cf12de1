package motion;

import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

/**
 * Caption motion: fades run linearly; slides start fast and slow down (linear out, slow in).
 */
public final class MotionInterpolators {
  public static final TimeInterpolator FADE_INTERPOLATOR = new LinearInterpolator();
  public static final TimeInterpolator SLIDE_INTERPOLATOR = new PathInterpolator(0f, 0f, 0.2f, 1f);
}
