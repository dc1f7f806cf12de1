/*
 * Handles one button click for three kinds of owner, chosen by the constructor. For a
 * BurstActivity owner, each click toggles the torch. For either service owner, the click clears
 * that service's static running flag and shows a stop message. If the service was already stopped,
 * it shows a finish message instead.
 */
package app.camera;

import android.hardware.Camera;
import android.view.View;

import com.selsalia.web.simpleintervalcamerafree.BurstActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoCameraService;
import com.selsalia.web.simpleintervalcamerafree.PhotoPreviewService;
import com.selsalia.web.simpleintervalcamerafree.R;

public final class ActionClickListener implements View.OnClickListener {

  /**
   * The constructor sets kind to 0 for BurstActivity, 1 for PhotoCameraService or 2 for
   * PhotoPreviewService. onClick uses it to pick the cast and the action for owner.
   */
  public final int kind;
  public final Object owner;

  public ActionClickListener(BurstActivity owner) {
    this.kind = 0;
    this.owner = owner;
  }

  public ActionClickListener(PhotoCameraService owner) {
    this.kind = 1;
    this.owner = owner;
  }

  public ActionClickListener(PhotoPreviewService owner) {
    this.kind = 2;
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    switch (this.kind) {
      // The flag is flipped first, so the icon and flash mode follow its new value. The parameters
      // are then passed to camera.setParameters, because changes to a Camera.Parameters object
      // only take effect once they are set back on the camera.
      case 0:
        ((BurstActivity) this.owner).torchOn = !((BurstActivity) this.owner).torchOn;
        if (((BurstActivity) this.owner).torchOn) {
          ((BurstActivity) this.owner).flashButton.setImageResource(R.drawable.ic_baseline_flash_on_24);
          ((BurstActivity) this.owner).cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
          ((BurstActivity) this.owner).flashButton.setImageResource(R.drawable.ic_baseline_flash_off_24);
          ((BurstActivity) this.owner).cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        ((BurstActivity) this.owner).camera.setParameters(((BurstActivity) this.owner).cameraParameters);
        break;
      case 1:
        // serviceRunning is static, so clearing it reaches the running service whichever listener
        // instance was clicked. Clicking a second time only shows the finish message.
        if (PhotoCameraService.serviceRunning) {
          PhotoCameraService.serviceRunning = false;
          ((PhotoCameraService) this.owner).showToast(R.string.background_stop_message);
        } else {
          ((PhotoCameraService) this.owner).showToast(R.string.background_finish_message);
        }
        break;
      case 2:
        if (PhotoPreviewService.serviceRunning) {
          PhotoPreviewService.serviceRunning = false;
          ((PhotoPreviewService) this.owner).showToast(R.string.background_stop_message);
        } else {
          ((PhotoPreviewService) this.owner).showToast(R.string.background_finish_message);
        }
        break;
    }
  }
}
