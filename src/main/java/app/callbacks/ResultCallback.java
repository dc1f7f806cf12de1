/*
 * Abstract callback that subclasses implement to show or clear a loading state, take a j_2 result
 * and be bound to an Activity.
 */
package app.callbacks;

import a2.j_2;

import android.app.Activity;

import androidx.annotation.RecentlyNonNull;

public abstract class ResultCallback {

  abstract public void setLoading(boolean isLoading);
  abstract public void handleResult(j_2 flag);
  abstract public void attachActivity(@RecentlyNonNull Activity activity);
}
