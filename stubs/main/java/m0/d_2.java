// Stand-in for the obfuscated AndroidX AccessibilityViewCommand: a(View, a_2) performs the
// command; a_2 is its CommandArguments.
package m0;

import android.view.View;

public interface d_2 {
  boolean a(View view, a_2 arguments);

  class a_2 {
  }
}
