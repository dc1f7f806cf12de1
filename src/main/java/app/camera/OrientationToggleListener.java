/*
 * Switches the burst screen between portrait and landscape, but only while burstState is 0. The
 * saved orientation and the activity's copy are updated together.
 */
package app.camera;

import android.view.View;
import android.widget.ImageButton;

import com.selsalia.web.simpleintervalcamerafree.BurstActivity;
import com.selsalia.web.simpleintervalcamerafree.R;

public final class OrientationToggleListener implements View.OnClickListener {

  public final BurstActivity activity;
  public final ImageButton button;

  public OrientationToggleListener(BurstActivity activity, ImageButton button) {
    this.activity = activity;
    this.button = button;
  }

  @Override
  public final void onClick(View v) {
    // Clicks are ignored unless burstState is 0.
    if (0 != this.activity.burstState) {
      return;
    }
    final int orientation;
    // Portrait switches to 0 and shows the landscape icon, while landscape switches to 1 and shows
    // the portrait icon. The icon shows the orientation the next click will choose.
    if (CameraSettings.isPortrait()) {
      this.button.setImageResource(R.drawable.ic_baseline_stay_current_landscape_24);
      orientation = 0;
    } else {
      this.button.setImageResource(R.drawable.ic_baseline_stay_current_portrait_24);
      orientation = 1;
    }
    CameraSettings.setOrientation(orientation);
    // The activity keeps the same 0 or 1 value as a byte.
    this.activity.currentOrientation = (byte) orientation;
  }
}
