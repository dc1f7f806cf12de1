/*
 * Checks that SwipeDismissDelegate.perform moves a 300 px view off by its full width, in a
 * direction set by the behavior's swipe mode and the view's layout direction. A dismissed view
 * ends at alpha 0; when the behavior refuses, the view stays in place at alpha 1.
 */
package app.ui.swipe;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeDismissDelegateTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /** A 300 px wide view at x 0, in the given layout direction; returns its left after the swipe. */
  private int swipe(SwipeDismissBehavior behavior, int mode, boolean rtl, boolean[] result) {
    // The layout direction comes only from this override, so one anonymous view covers both
    // directions.
    View view = new View(context) {
      @Override
      public int getLayoutDirection() {
        return rtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR;
      }
    };
    view.layout(0, 0, 300, 50);
    behavior.swipeDirection = mode;
    // The outcome goes out through result[0] because the return value carries the view's new left
    // edge.
    result[0] = new SwipeDismissDelegate(behavior).perform(view, null);
    assertEquals(result[0] ? 0f : 1f, view.getAlpha(), 0f);
    return view.getLeft();
  }

  @Test
  public void dismissMovesTheViewOffByItsWidth() {
    boolean[] done = new boolean[1];
    SwipeDismissBehavior behavior = new SwipeDismissBehavior();
    // Traced: mode 0 gives +300 in LTR and -300 in RTL, mode 1 gives the reverse, and mode 2 in
    // RTL gives +300.
    assertEquals(300, swipe(behavior, 0, false, done));
    assertTrue(done[0]);
    assertEquals(-300, swipe(behavior, 0, true, done));
    assertEquals(-300, swipe(behavior, 1, false, done));
    assertEquals(300, swipe(behavior, 1, true, done));
    assertEquals(300, swipe(behavior, 2, true, done));

    SwipeDismissBehavior refusing = new SwipeDismissBehavior() {
      @Override
      public boolean canSwipeDismissView(View view) {
        return false;
      }
    };
    // A refusing behavior leaves left at 0 and returns false.
    assertEquals(0, swipe(refusing, 0, false, done));
    assertFalse(done[0]);
  }
}
