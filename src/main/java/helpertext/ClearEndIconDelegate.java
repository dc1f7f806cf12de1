/*
 * Removes the end icon's click listener, drawable and content description from the TextInputLayout
 * given to EndIconDelegate.
 */
package helpertext;

import com.google.android.material.textfield.TextInputLayout;

public class ClearEndIconDelegate extends EndIconDelegate {

  public ClearEndIconDelegate(TextInputLayout textInputLayout) {
    super(textInputLayout);
  }


  @Override
  public void clear() {
    textInputLayout.setEndIconOnClickListener(null);
    textInputLayout.setEndIconDrawable(null);
    textInputLayout.setEndIconContentDescription(null);
  }

}
