// Stand-in for Material Components' SwipeDismissBehavior: c is the swipe direction (0 start to
// end, 1 end to start, 2 any) and s(View) is canSwipeDismissView, true unless a subclass says no.
package com.google.android.material.behavior;

import android.view.View;

public class SwipeDismissBehavior {
  public int c;

  public boolean s(View view) {
    return true;
  }
}
