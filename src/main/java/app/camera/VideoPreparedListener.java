/*
 * Once the video is prepared, sets up the seek bar with a power-of-ten step so its maximum stays
 * below 500. It reads the recording start time from the selected file name and starts playback if
 * the control menu is hidden.
 */
package app.camera;

import android.media.MediaPlayer;
import android.view.View;

import com.selsalia.web.simpleintervalcamerafree.VideoPlayerActivity;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{

   public final VideoPlayerActivity videoPlayer;

   public VideoPreparedListener(VideoPlayerActivity videoPlayer)
   {
      this.videoPlayer = videoPlayer;
   }

   @Override
   public final void onPrepared(MediaPlayer mp)
   {
      this.videoPlayer.durationMs = this.videoPlayer.videoView.getDuration();
      // Each loop pass divides v by ten and multiplies the step by ten. Example: 12345 ms becomes
      // 1234 with step 10, then 123 with step 100, so the maximum is 123. A duration under 500
      // keeps step 1.
      this.videoPlayer.seekStep = 1;
      int v = this.videoPlayer.durationMs;
      while (500 <= v)
      {
         v /= 10;
         this.videoPlayer.seekStep *= 10;
      }
      this.videoPlayer.seekBar.setMax(this.videoPlayer.durationMs / this.videoPlayer.seekStep);
      this.videoPlayer.seekBar.setProgress(0);
      try
      {
         // If the selected name fails to parse, recordingStartMs and the date visibility stay
         // unchanged.
         this.videoPlayer.recordingStartMs = this.videoPlayer.dateFormat.parse(FolderListStore.orderedNames[FolderListStore.selected]).getTime();
         this.videoPlayer.dateText.setVisibility(this.videoPlayer.dateShown ? View.VISIBLE : View.INVISIBLE);
      }
      catch (Exception e)
      {
      }
      // Playback starts on its own only when the control menu is hidden. Otherwise the video waits
      // for the user.
      if (View.INVISIBLE == this.videoPlayer.controlMenu.getVisibility())
      {
         this.videoPlayer.videoView.start();
      }
   }
}
