/*
 * With a ListActivity owner, the click switches to tab 1. With a VideoService owner, it clears the
 * service's static isRunning flag and shows a stop message, or shows a finish message if the flag
 * was already clear.
 */
package app.camera;

import android.view.View;

import com.selsalia.web.simpleintervalcamerafree.ListActivity;
import com.selsalia.web.simpleintervalcamerafree.R;
import com.selsalia.web.simpleintervalcamerafree.VideoService;

public final class ServiceClickListener implements View.OnClickListener {

  public final int kind;
  public final Object owner;

  public ServiceClickListener(ListActivity owner) {
    this.kind = 0;
    this.owner = owner;
  }

  public ServiceClickListener(VideoService owner) {
    this.kind = 1;
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    if (0 == this.kind) {
      ((ListActivity) this.owner).selectTab(1);
    } else {
      // isRunning is static, so clearing it here is seen by every user of VideoService.
      if (VideoService.isRunning) {
        VideoService.isRunning = false;
        ((VideoService) this.owner).showToast(R.string.background_stop_message);
      } else {
        ((VideoService) this.owner).showToast(R.string.background_finish_message);
      }
    }
  }
}
