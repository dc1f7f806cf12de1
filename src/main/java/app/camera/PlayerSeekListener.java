/*
 * Works like PlayerControlListener but with the steps the other way round. Kind 0 jumps back ten
 * frames, clamped at 0. Kind 1 steps forward one frame, clamped at count - 1. Any other kind shows
 * or hides the date overlay from a checkbox. Each move then updates the seek bar, the index text
 * and the photo view, so all three show the same frame.
 */
package app.camera;

import android.view.View;
import android.widget.CheckBox;

import com.selsalia.web.simpleintervalcamerafree.PhotoPlayerActivity;

/**
 * Back ten frames - Next frame - Show date
 */
public final class PlayerSeekListener implements View.OnClickListener
{
   /**
    * kind is fixed at construction and picks the action in onClick.
    */
   public final int kind;
   public final PhotoPlayerActivity player;

   public PlayerSeekListener(PhotoPlayerActivity player, int kind)
   {
      this.kind = kind;
      this.player = player;
   }

   @Override
   public final void onClick(View v)
   {
      switch (this.kind)
      {
         case 0:
            if (this.player.index > 0)
            {
               // Example: from index 4, subtracting ten gives -6, which is clamped to 0.
               this.player.index -= 10;
               if (this.player.index < 0)
               {
                  this.player.index = 0;
               }
               this.player.seekBar.setProgress(player.index);
               this.player.updateIndexText();
               this.player.photoView.invalidate();
            }
            break;
         case 1:
            if (this.player.index < this.player.count)
            {
               // Example: with count 10 and index 9, the step gives 10, which is clamped back to
               // 9, so the last frame stays shown.
               this.player.index += 1;
               if (this.player.index >= this.player.count)
               {
                  this.player.index = this.player.count - 1;
               }
               this.player.seekBar.setProgress(this.player.index);
               this.player.updateIndexText();
               this.player.photoView.invalidate();
            }
            break;
         default:
            // For this kind, v must be a CheckBox. INVISIBLE hides dateView but still keeps its
            // space in the layout.
            this.player.showDate = ((CheckBox) v).isChecked();
            if (!this.player.showDate)
            {
               this.player.dateView.setVisibility(View.INVISIBLE);
            }
            else
            {
               this.player.dateView.setVisibility(View.VISIBLE);
            }
            break;
      }
   }
}
