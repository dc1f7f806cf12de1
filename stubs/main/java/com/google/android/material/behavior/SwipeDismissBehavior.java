// Stand-in for Material Components' SwipeDismissBehavior: swipeDirection is 0 start to end, 1 end
// to start, 2 any; canSwipeDismissView is true unless a subclass says no.
package com.google.android.material.behavior;

import android.view.View;

public class SwipeDismissBehavior {
  public int swipeDirection;

  public boolean canSwipeDismissView(View view) {
    return true;
  }
}
