// Stand-in for the obfuscated AndroidX ViewCompat: p(View, int) is offsetLeftAndRight.
package l0;

import android.view.View;

public final class r_2 {
  public static void p(View view, int offset) {
    view.offsetLeftAndRight(offset);
  }
}
