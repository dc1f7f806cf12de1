/*
 * Button handler for dialogs in five activities that puts back the state paused when the dialog
 * was shown. It re-enables controls or capture, restarts a paused wait, or redraws the player. It
 * dismisses the owner's dialog where there is one and sets the field to null. kind, set by the
 * constructor, selects the owner and its case.
 */
package app.camera;

import android.content.DialogInterface;
import android.view.View;

import com.selsalia.web.simpleintervalcamerafree.ListActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoCameraActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoPlayerActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoPreviewActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoWaitActivity;

public final class DialogDismissListener implements DialogInterface.OnClickListener
{
   /**
    * The constructor sets kind to 0 for ListActivity, 1 for PhotoCameraActivity, 2 for
    * PhotoPlayerActivity, 3 for PhotoPreviewActivity or 4 for PhotoWaitActivity.
    */
   public final int kind;
   public final Object owner;

   public DialogDismissListener(ListActivity owner)
   {
      this.kind = 0;
      this.owner = owner;
   }

   public DialogDismissListener(PhotoCameraActivity owner)
   {
      this.kind = 1;
      this.owner = owner;
   }

   public DialogDismissListener(PhotoPlayerActivity owner)
   {
      this.kind = 2;
      this.owner = owner;
   }

   public DialogDismissListener(PhotoPreviewActivity owner)
   {
      this.kind = 3;
      this.owner = owner;
   }

   public DialogDismissListener(PhotoWaitActivity owner)
   {
      this.kind = 4;
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      switch (this.kind)
      {
         // Re-enables the delete button that ListClickListener disabled before showing the delete
         // dialog.
         case 0:
            ((ListActivity) this.owner).deleteButton.setEnabled(true);
            break;
         // Capture is allowed again before the confirmation dialog is dismissed and set to null.
         case 1:
            ((PhotoCameraActivity) this.owner).captureEnabled = true;
            if (null != ((PhotoCameraActivity) this.owner).confirmDialog)
            {
               ((PhotoCameraActivity) this.owner).confirmDialog.dismiss();
               ((PhotoCameraActivity) this.owner).confirmDialog = null;
            }
            break;
         case 2:
            PhotoPlayerActivity player = (PhotoPlayerActivity) this.owner;
            // The player is marked ready. The seek bar and index text are synced to the current
            // index and the menu is shown.
            player.initialized = true;
            player.seekBar.setProgress(player.index);
            player.updateIndexText();
            player.menuView.setVisibility(View.VISIBLE);
            // menuHidden is worked out from the visibility set on the line above, so it is false
            // here.
            player.menuHidden = View.GONE == player.menuView.getVisibility();
            // invalidate asks photoView to redraw so the frame at index is shown.
            player.photoView.invalidate();
            if (null != player.dialog)
            {
               player.dialog.dismiss();
               player.dialog = null;
            }
            break;
         case 3:
            ((PhotoPreviewActivity) this.owner).captureEnabled = true;
            if (((PhotoPreviewActivity) this.owner).stopDialog != null)
            {
               ((PhotoPreviewActivity) this.owner).stopDialog.dismiss();
               ((PhotoPreviewActivity) this.owner).stopDialog = null;
            }
            break;
         case 4:
            // Matches case 5 of DialogActionListener. When pendingDialogAction is 2, the confirm
            // button stops and finishes, while this button sets running back to true.
            if (2 == ((PhotoWaitActivity) this.owner).pendingDialogAction)
            {
               ((PhotoWaitActivity) this.owner).running = true;
            }
            if (null != ((PhotoWaitActivity) this.owner).dialog)
            {
               ((PhotoWaitActivity) this.owner).dialog.dismiss();
               ((PhotoWaitActivity) this.owner).dialog = null;
            }
            break;
      }
   }
}
