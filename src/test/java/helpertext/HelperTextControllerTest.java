/*
 * Tests HelperTextController, which keeps a row of caption views (error and helper text) under a
 * TextInputLayout, switches between them and pads the row to match the field. errorShowing builds
 * the shared start: error in slot 0, helper in slot 2, and captionState and nextCaptionState both
 * 1, which counts as the error showing. The tests then drive updateCaptionState with and without
 * layout, removeCaptionView, padding at two font scales, and ClearEndIconDelegate.clear.
 */
package helpertext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.selsalia.web.simpleintervalcamerafree.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperTextControllerTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /** A layout with an EditText (padding 7/9) and a controller showing an error caption. */
  private HelperTextController errorShowing(TextInputLayout layout, TextView error, TextView helper) {
    // The start and end padding of 7 and 9 are what the caption row is expected to copy at normal
    // font scale.
    EditText edit = new EditText(context);
    edit.setPaddingRelative(7, 0, 9, 0);
    layout.addView(edit);
    HelperTextController controller = new HelperTextController(layout);
    controller.errorEnabled = true;
    controller.errorView = error;
    controller.errorText = "bad";
    error.setText("bad");
    controller.helperTextEnabled = true;
    controller.helperTextView = helper;
    controller.helperText = "hint";
    helper.setText("hint");
    helper.setVisibility(View.INVISIBLE);
    // The slot numbers 0 and 2 are the same ones removeCaptionView takes below.
    controller.addCaptionView(error, 0);
    controller.addCaptionView(helper, 2);
    controller.captionState = 1;
    controller.nextCaptionState = 1;
    return controller;
  }

  @Test
  public void errorGivesWayToHelperTextAndEmptyRowHides() {
    TextInputLayout layout = new TextInputLayout(context);
    TextView error = new TextView(context);
    TextView helper = new TextView(context);
    HelperTextController controller = errorShowing(layout, error, helper);
    // Adding the first caption view places the caption row inside the layout and makes it visible.
    assertSame(layout, controller.captionLayout.getParent());
    assertEquals(View.VISIBLE, controller.captionLayout.getVisibility());
    assertTrue(controller.isErrorShowing());

    // Not laid out: the switch happens at once.
    controller.updateCaptionState();
    // The switch moves to state 2 and clears the error text rather than only hiding it, which is
    // why isErrorShowing turns false.
    assertEquals(2, controller.captionState);
    assertNull(controller.captionAnimator);
    assertEquals(View.VISIBLE, helper.getVisibility());
    assertEquals(View.INVISIBLE, error.getVisibility());
    assertEquals("", error.getText().toString());
    assertFalse(controller.isErrorShowing());

    // Laid out: the same switch runs through the animator and ends in the same state.
    TextInputLayout shown = new TextInputLayout(context);
    TextView error2 = new TextView(context);
    TextView helper2 = new TextView(context);
    HelperTextController animated = errorShowing(shown, error2, helper2);
    // Measuring and laying out at 300 by 200 gives the layout a size; that size is the only
    // difference from the first controller, and here the switch animates.
    shown.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
    shown.layout(0, 0, 300, 200);
    animated.updateCaptionState();
    assertNotNull(animated.captionAnimator);
    // While the animator runs, captionState keeps the old value 1 and becomes 2 only when the
    // animation ends.
    assertEquals(1, animated.captionState);
    // 500 ms of main-looper time lets the animation finish, leaving the helper fully opaque at
    // translation 0.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertNull(animated.captionAnimator);
    assertEquals(2, animated.captionState);
    assertEquals(View.VISIBLE, helper2.getVisibility());
    assertEquals(1f, helper2.getAlpha(), 0f);
    assertEquals(0f, helper2.getTranslationY(), 0f);
    assertEquals(View.INVISIBLE, error2.getVisibility());
    assertEquals("", error2.getText().toString());

    // The row stays visible while one caption remains and turns GONE once the last one is removed.
    controller.removeCaptionView(helper, 2);
    assertEquals(View.VISIBLE, controller.captionLayout.getVisibility());
    controller.removeCaptionView(error, 0);
    assertEquals(View.GONE, controller.captionLayout.getVisibility());
  }

  @Test
  public void captionPaddingFollowsFontScale() {
    HelperTextController normal =
        errorShowing(new TextInputLayout(context), new TextView(context), new TextView(context));
    assertEquals(7, normal.captionLayout.getPaddingStart());
    assertEquals(9, normal.captionLayout.getPaddingEnd());
    assertEquals(context.getResources().getDimensionPixelSize(R.dimen.material_helper_text_default_padding_top),
        normal.captionLayout.getPaddingTop());

    // At scale 1.3 the row takes fixed dimens for both sides instead of the EditText's 7 and 9,
    // with bottom padding 0.
    RuntimeEnvironment.setFontScale(1.3f);
    HelperTextController large =
        errorShowing(new TextInputLayout(context), new TextView(context), new TextView(context));
    int horizontal = context.getResources().getDimensionPixelSize(R.dimen.material_helper_text_font_1_3_padding_horizontal);
    assertEquals(horizontal, large.captionLayout.getPaddingStart());
    assertEquals(horizontal, large.captionLayout.getPaddingEnd());
    assertEquals(context.getResources().getDimensionPixelSize(R.dimen.material_helper_text_font_1_3_padding_top),
        large.captionLayout.getPaddingTop());
    assertEquals(0, large.captionLayout.getPaddingBottom());
    RuntimeEnvironment.setFontScale(1f);
  }

  @Test
  public void clearRemovesTheEndIcon() {
    TextInputLayout layout = new TextInputLayout(context);
    layout.setEndIconOnClickListener(v -> { });
    layout.setEndIconDrawable(new ColorDrawable(0xff00ff00));
    layout.setEndIconContentDescription("clear text");
    // clear() is expected to remove the listener, drawable and description set above, leaving the
    // end icon empty.
    new ClearEndIconDelegate(layout).clear();
    assertFalse(layout.endIconView.hasOnClickListeners());
    assertNull(layout.endIconView.getDrawable());
    assertNull(layout.endIconView.getContentDescription());
  }
}
