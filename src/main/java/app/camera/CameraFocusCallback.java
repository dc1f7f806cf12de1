/*
 * Autofocus completion callback shared by three activities, picked by the constructor. The success
 * flag is ignored, so the next step runs even when focusing fails. For a burst owner, it installs
 * the owner's preview callback so frames start to arrive. For either photo owner, it takes a
 * picture with only a JPEG callback.
 */
package app.camera;

import android.hardware.Camera;

import com.selsalia.web.simpleintervalcamerafree.BurstActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoTestActivity;

public final class CameraFocusCallback implements Camera.AutoFocusCallback {

  /**
   * The constructor sets kind to 0 for BurstActivity, 1 for PhotoActivity or 2 for
   * PhotoTestActivity.
   */
  public final int kind;
  public final Object owner;

  public CameraFocusCallback(BurstActivity owner) {
    this.kind = 0;
    this.owner = owner;
  }

  public CameraFocusCallback(PhotoActivity owner) {
    this.kind = 1;
    this.owner = owner;
  }

  public CameraFocusCallback(PhotoTestActivity owner) {
    this.kind = 2;
    this.owner = owner;
  }

  @Override
  public final void onAutoFocus(boolean success, Camera camera) {
    switch (this.kind) {
      case 0:
        ((BurstActivity) this.owner).camera
          .setPreviewCallback(((BurstActivity) this.owner).previewCallback);
        break;
      // The shutter and raw callbacks are null, so only pictureCallback gets the image data.
      case 1:
        ((PhotoActivity) this.owner).camera
          .takePicture(null, null, ((PhotoActivity) this.owner).pictureCallback);
        break;
      case 2:
        ((PhotoTestActivity) this.owner).camera
          .takePicture(null, null, ((PhotoTestActivity) this.owner).pictureCallback);
        break;
    }
  }
}
