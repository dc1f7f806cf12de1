package helpertext;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Base of the end-icon modes of a TextInputLayout: holds the layout and clears its icon.
 */
public abstract class EndIconDelegate {
  public final TextInputLayout textInputLayout;

  public EndIconDelegate(TextInputLayout textInputLayout) {
    this.textInputLayout = textInputLayout;
  }

  public abstract void clear();
}
