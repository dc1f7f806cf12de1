// Stand-in for AndroidX ViewCompat (androidx.core, whose resources this build does not make).
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
  public static void offsetLeftAndRight(View view, int offset) {
    view.offsetLeftAndRight(offset);
  }
}
