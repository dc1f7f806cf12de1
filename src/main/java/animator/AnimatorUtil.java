package animator;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.List;

public final class AnimatorUtil {

  /**
   * Starts every animator of the list at the same time when the set starts.
   */
  public static void playTogether(AnimatorSet animatorSet, List<Animator> animators) {
    animatorSet.playTogether(animators);
  }
}
