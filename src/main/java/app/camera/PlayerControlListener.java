/*
 * Frame navigation for the photo player. Kind 0 steps back one frame and kind 1 jumps forward ten.
 * Any other kind sets looping from a checkbox. After each move, the seek bar, index text and photo
 * view are updated from index.
 */
package app.camera;

import android.view.View;
import android.widget.CheckBox;

import com.selsalia.web.simpleintervalcamerafree.PhotoPlayerActivity;

public final class PlayerControlListener implements View.OnClickListener
{
   public final int kind;
   public final PhotoPlayerActivity player;

   public PlayerControlListener(PhotoPlayerActivity player, int kind)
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
            // At frame 0 the click does nothing.
            if (this.player.index > 0)
            {
               player.index--;
               player.seekBar.setProgress(player.index);
               player.updateIndexText();
               player.photoView.invalidate();
            }
            break;
         case 1:
            // Example: with count 25 and index 20, adding ten gives 30. That is clamped to 24, the
            // last frame.
            if (player.index < player.count)
            {
               player.index += 10;
               if (player.index >= player.count)
               {
                  player.index = player.count - 1;
               }
               player.seekBar.setProgress(player.index);
               player.updateIndexText();
               player.photoView.invalidate();
            }
            break;
         default:
            // For this kind, v must be a CheckBox or the cast fails.
            player.loopPlay = ((CheckBox) v).isChecked();
            break;
      }
   }
}
