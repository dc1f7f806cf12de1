/*
 * Kind 0 copies the checkbox into dateShown and shows or hides dateText to match. Any other kind
 * calls switchVideo(0).
 */
package app.camera;

import android.view.View;
import android.widget.CheckBox;

import com.selsalia.web.simpleintervalcamerafree.VideoPlayerActivity;

public final class VideoOptionToggleListener implements View.OnClickListener
{

   public final int kind;
   public final VideoPlayerActivity videoPlayer;

   public VideoOptionToggleListener(VideoPlayerActivity videoPlayer, int kind)
   {
      this.kind = kind;
      this.videoPlayer = videoPlayer;
   }

   @Override
   public final void onClick(View v)
   {
      if (0 == this.kind)
      {
         this.videoPlayer.dateShown = ((CheckBox) v).isChecked();
         // INVISIBLE hides the date but keeps its space in the layout.
         this.videoPlayer.dateText.setVisibility(this.videoPlayer.dateShown ? View.VISIBLE : View.INVISIBLE);
      }
      else
      {
         this.videoPlayer.switchVideo(0);
      }
   }
}
