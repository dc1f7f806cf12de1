/*
 * Accessibility dismiss action for a SwipeDismissBehavior. If the behavior allows the view to be
 * dismissed, it moves the view off by its full width toward a side set by swipe and layout
 * direction. It also makes the view fully transparent and reports the action as handled. Otherwise
 * it returns false.
 */
package app.ui.swipe;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import androidx.core.view.ViewCompat;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public class SwipeDismissDelegate implements AccessibilityViewCommand {

  public final SwipeDismissBehavior behavior;

  public SwipeDismissDelegate(SwipeDismissBehavior behavior) {
    this.behavior = behavior;
  }

  @Override
  public boolean perform(View child, AccessibilityViewCommand.CommandArguments event) {
    if (behavior.canSwipeDismissView(child)) {
      final int direction;
      boolean isRtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
      // slide the view off to the side matching the swipe direction and layout direction
      if ((behavior.swipeDirection == 0 &&
              isRtl) ||
              (behavior.swipeDirection == 1 &&
                      !isRtl)) {
        // Example: a 300-pixel view in left-to-right layout with swipeDirection 1 is shifted by
        // -300.
        direction = -child.getWidth();
      } else {
        direction = child.getWidth();
      }

      ViewCompat.offsetLeftAndRight(child, direction);
      // Alpha 0 hides the view after the shift.
      child.setAlpha(0f);
      return true;
    }
    // Returning false reports the action as not performed.
    return false;
  }

}
