/*
 * Manages caption text views below a TextInputLayout. State 0 shows nothing, 1 the error view and
 * 2 the helper view. Captions are added into a horizontal row built on first use, where indices 0
 * and 1 share a weighted frame. transitionCaptionState switches the visible caption, either by
 * fading and sliding when shouldAnimateCaptionChange allows it or by changing visibility at once.
 * After each switch it asks the TextInputLayout to refresh its background, label and box.
 */
package helpertext;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import animator.AnimatorUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.selsalia.web.simpleintervalcamerafree.R;
import motion.MotionInterpolators;
import resources.FontScaleUtils;

import java.util.ArrayList;
import java.util.List;

public final class HelperTextController {
  /**
   * Distance above its final place from which an entering caption slides down.
   */
  public final float captionTranslationY;
  public final Context context;
  public final TextInputLayout textInputLayout;

  public LinearLayout captionLayout;
  /**
   * Number of captions currently added; the row is hidden when it returns to zero.
   */
  public int captionViewCount;
  /**
   * The state currently shown; during an animation it keeps the old state until the animation
   * ends.
   */
  public int captionState;

  public FrameLayout errorFrame;

  /**
   * The state being moved to. shouldAnimateCaptionChange and isErrorShowing compare against it.
   */
  public int nextCaptionState;
  public boolean helperTextEnabled;

  public TextView helperTextView;
  public CharSequence helperText;

  public CharSequence errorText;
  public boolean errorEnabled;
  public TextView errorView;

  public CharSequence errorViewContentDescription;
  public ColorStateList errorViewTextColor;
  /**
   * The running caption animation, set back to null when it ends.
   */
  public Animator captionAnimator;

  public int helperTextTextAppearance;
  public ColorStateList helperTextColor;

  public int errorTextAppearance;

  public Typeface typeface;

  public HelperTextController(TextInputLayout textInputLayout) {
    this.context = textInputLayout.getContext();
    this.textInputLayout = textInputLayout;
    captionTranslationY =
        context
            .getResources()
            .getDimensionPixelSize(R.dimen.design_textinput_caption_translate_y);
  }

  /**
   * Clears errorText and, if the error is showing, picks the helper text as the next state when it
   * is enabled and non-empty, or nothing otherwise. For example, with state 1 and helper text
   * "Hint" enabled, the next state is 2.
   */
  public void updateCaptionState() {

    errorText = null;
    // Cancelling a running AnimatorSet also delivers onAnimationEnd, so captionState settles
    // before it is read below.
    cancelCaptionAnimator();
    if (captionState == 1) {
      nextCaptionState =
          helperTextEnabled && !TextUtils.isEmpty(helperText) ? 2 : 0;
    }
    transitionCaptionState(
        captionState, nextCaptionState, shouldAnimateCaptionChange(errorView, null));
  }

  /**
   * A call with equal states returns before the layout refresh calls at the end.
   */
  public final void transitionCaptionState(
      final int oldState, final int newState, boolean animated) {
    if (oldState == newState) {
      return;
    }
    if (animated) {
      AnimatorSet set = new AnimatorSet();
      captionAnimator = set;

      List<Animator> animators = new ArrayList<>();
      // The helper view is animated as state 2 and the error view as state 1.
      addCaptionAnimators(
          animators, helperTextEnabled, helperTextView, 2, oldState, newState);
      addCaptionAnimators(
          animators, errorEnabled, errorView, 1, oldState, newState);
      AnimatorUtil.playTogether(set, animators);
      final TextView captionViewToHide = getCaptionView(oldState);
      final TextView captionViewToShow = getCaptionView(newState);
      set.addListener(
          new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
              // The new state is stored only when the animation ends, not when it starts.
              captionState = newState;
              captionAnimator = null;
              if (captionViewToHide != null) {
                captionViewToHide.setVisibility(View.INVISIBLE);

                // The error text is cleared after the view is hidden, so a stale error is not
                // shown the next time the view becomes visible.
                if (oldState == 1 && errorView != null) {
                  errorView.setText(null);
                }
              }
              if (captionViewToShow != null) {
                // Resets the slide and fade so the view is fully in place whatever values the
                // animators stopped at.
                captionViewToShow.setTranslationY(0f);
                captionViewToShow.setAlpha(1f);
              }
            }

            @Override
            public void onAnimationStart(Animator animator) {
              if (captionViewToShow != null) {
                captionViewToShow.setVisibility(View.VISIBLE);

              }
            }
          });
      set.start();
    } else {
      if (newState != 0) {
        TextView view = getCaptionView(newState);
        if (view != null) {
          view.setVisibility(View.VISIBLE);
          view.setAlpha(1f);
        }
      }
      if (oldState != 0) {
        TextView view = getCaptionView(oldState);
        if (view != null) {
          view.setVisibility(View.INVISIBLE);

          if (oldState == 1) {
            view.setText(null);
          }
        }
      }
      captionState = newState;
    }

    // The refresh runs on both paths, right after an animation starts or after the change is made
    // at once.
    textInputLayout.updateEditTextBackground();
    textInputLayout.updateLabelState(animated, false);
    textInputLayout.updateTextInputBoxState();
  }

  /**
   * The parameter captionState shadows the field and names the state this view stands for. A view
   * that is leaving fades to 0 over 167 ms. A view that is entering fades to 1 and also slides
   * from -captionTranslationY to 0 over 217 ms. A view in neither state, a null view or a disabled
   * one gets no animators.
   */
  public final void addCaptionAnimators(
      List<Animator> animators,
      boolean captionEnabled,
      TextView captionView,
      int captionState,
      int oldState,
      int newState) {
    if (captionView == null || !captionEnabled) {
      return;
    }
    if (captionState == newState || captionState == oldState) {
      boolean captionDisplayed = newState == captionState;
      ObjectAnimator captionAnimator =
          ObjectAnimator.ofFloat(captionView, View.ALPHA, captionDisplayed ? 1f : 0f);
      captionAnimator.setDuration(167);
      captionAnimator.setInterpolator(MotionInterpolators.FADE_INTERPOLATOR);
      animators.add(captionAnimator);
      if (newState == captionState) {
        ObjectAnimator captionYAnimator =
            ObjectAnimator.ofFloat(
                captionView, View.TRANSLATION_Y, -captionTranslationY, 0f);
        captionYAnimator.setDuration(217);
        captionYAnimator.setInterpolator(MotionInterpolators.SLIDE_INTERPOLATOR);
        animators.add(captionYAnimator);
      }
    }
  }

  /**
   * Animates only when the layout is laid out and enabled, and either a state change is pending,
   * the view is null or its text differs from captionText.
   */
  public final boolean shouldAnimateCaptionChange(
      TextView captionTextView, CharSequence captionText) {
    return textInputLayout.isLaidOut()
        && textInputLayout.isEnabled()
        && (nextCaptionState != captionState
            || captionTextView == null
            || !TextUtils.equals(captionTextView.getText(), captionText));
  }

  /**
   * trueValue is a dimension resource id, while falseValue is already a pixel value and is
   * returned unchanged.
   */
  public final int chooseDimension(boolean condition, int trueValue, int falseValue) {
    return condition ? context.getResources().getDimensionPixelSize(trueValue) : falseValue;
  }

  /**
   * Uses the target state, so this is true as soon as the error is chosen, even while its
   * animation runs.
   */
  public boolean isErrorShowing() {
    return nextCaptionState == 1
            && errorView != null
            && !TextUtils.isEmpty(errorText);
  }

  /**
   * The first call builds the row and the error frame. The frame has width 0 and weight 1, so it
   * takes the row's remaining width. If an edit text is already attached, the padding is matched
   * to it straight away.
   */
  public void addCaptionView(TextView captionView, int index) {
    if (captionLayout == null && errorFrame == null) {
      captionLayout = new LinearLayout(context);
      captionLayout.setOrientation(LinearLayout.HORIZONTAL);
      textInputLayout.addView(
          captionLayout,
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      errorFrame = new FrameLayout(context);
      LinearLayout.LayoutParams layoutParams =
          new LinearLayout.LayoutParams(
              0,
              ViewGroup.LayoutParams.WRAP_CONTENT,
              1f);
      captionLayout.addView(
          errorFrame,
          layoutParams);

      if (textInputLayout.getEditText() != null) {
        adjustEditTextPadding();
      }
    }
    // Captions 0 and 1 share the frame; the others go straight into the row.
    if (index == 0 || index == 1) {
      errorFrame.setVisibility(View.VISIBLE);
      errorFrame.addView(captionView);
    } else {
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      captionLayout.addView(captionView, layoutParams);
    }
    captionLayout.setVisibility(View.VISIBLE);
    // Pairs with the decrement in removeCaptionView, which hides the row at zero.
    captionViewCount++;
  }

  /**
   * With a large font scale the row uses fixed padding dimensions. Otherwise its start and end
   * follow the edit text's padding and its top uses the default top dimension. Bottom padding is
   * always 0.
   */
  public void adjustEditTextPadding() {
    if (captionLayout != null && textInputLayout.getEditText() != null) {
      EditText editText = textInputLayout.getEditText();
      boolean largeFontScale = FontScaleUtils.isLargeFontScale(context);
      captionLayout.setPaddingRelative(
          chooseDimension(
              largeFontScale,
              R.dimen.material_helper_text_font_1_3_padding_horizontal,
              editText.getPaddingStart()),
          chooseDimension(
              largeFontScale,
              R.dimen.material_helper_text_font_1_3_padding_top,
              context
                  .getResources()
                  .getDimensionPixelSize(R.dimen.material_helper_text_default_padding_top)),
          chooseDimension(
              largeFontScale,
              R.dimen.material_helper_text_font_1_3_padding_horizontal,
              editText.getPaddingEnd()),
          0);
    }
  }

  public void cancelCaptionAnimator() {
    if (captionAnimator != null) {
      captionAnimator.cancel();
    }
  }

  /**
   * Returns -1 when there is no error view.
   */
  public int getErrorCurrentTextColor() {
    return errorView != null
        ? errorView.getCurrentTextColor()
        : -1;
  }

  /**
   * Uses the same index rule as addCaptionView to find the parent to remove the view from.
   */
  public void removeCaptionView(TextView captionView, int captionIndex) {
    if (captionLayout == null) {
      return;
    }
    if ((captionIndex == 0 || captionIndex == 1) && errorFrame != null) {
      errorFrame.removeView(captionView);
    } else {
      captionLayout.removeView(captionView);
    }
    captionViewCount--;
    if (captionViewCount == 0) {
      captionLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Maps state 1 to the error view, state 2 to the helper view, and any other state to null.
   */
  public final TextView getCaptionView(int captionState) {
    switch (captionState) {
      case 1:
        return errorView;
      case 2:
        return helperTextView;
      default:
        return null;
    }
  }
}
