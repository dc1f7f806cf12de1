// Stand-in for Material Components' TextInputLayout (text field with an end icon and caption
// row), with the members HelperTextController and ClearEndIconDelegate call.
package com.google.android.material.textfield;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
  public final ImageButton endIconView;

  public TextInputLayout(Context context) {
    super(context);
    setOrientation(VERTICAL);
    endIconView = new ImageButton(context);
  }

  /** The first EditText child, or null. */
  public EditText getEditText() {
    for (int i = 0; i < getChildCount(); i++) {
      if (getChildAt(i) instanceof EditText) {
        return (EditText) getChildAt(i);
      }
    }
    return null;
  }

  public void setEndIconOnClickListener(OnClickListener listener) {
    endIconView.setOnClickListener(listener);
  }

  public void setEndIconDrawable(Drawable drawable) {
    endIconView.setImageDrawable(drawable);
  }

  public void setEndIconContentDescription(CharSequence description) {
    endIconView.setContentDescription(description);
  }

  /** Refreshes the drawable state after a caption change. */
  public void updateEditTextBackground() {
    refreshDrawableState();
  }

  /** Updates the label state. */
  public void updateLabelState(boolean animate, boolean updateAll) {
    requestLayout();
  }

  /** Redraws the box state. */
  public void updateTextInputBoxState() {
    invalidate();
  }
}
