/*
 * Kind 0 copies the loop checkbox into loopPlay. Any other kind calls switchVideo(1), while
 * VideoOptionToggleListener calls switchVideo(0).
 */
package app.camera;

import android.view.View;
import android.widget.CheckBox;

import com.selsalia.web.simpleintervalcamerafree.VideoPlayerActivity;

/**
 * kind is given by the caller, and only 0 is treated differently.
 */
public final class VideoOptionClickListener implements View.OnClickListener
{

   public final int kind;
   public final VideoPlayerActivity videoPlayer;

   public VideoOptionClickListener(VideoPlayerActivity videoPlayer, int kind)
   {
      this.kind = kind;
      this.videoPlayer = videoPlayer;
   }

   @Override
   public final void onClick(View v)
   {
      if (0 == this.kind)
      {
         this.videoPlayer.loopPlay = ((CheckBox) v).isChecked();
      }
      else
      {
         this.videoPlayer.switchVideo(1);
      }
   }
}
