/*
 * When playback ends, starts the video again from the beginning if looping is on. Otherwise the
 * player stays at the end.
 */
package app.camera;

import android.media.MediaPlayer;

import com.selsalia.web.simpleintervalcamerafree.VideoPlayerActivity;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener
{

   public final VideoPlayerActivity videoPlayer;

   public VideoCompletionListener(VideoPlayerActivity videoPlayer)
   {
      this.videoPlayer = videoPlayer;
   }

   @Override
   public final void onCompletion(MediaPlayer mp)
   {
      // loopPlay is set by the loop checkbox handled in VideoOptionClickListener.
      if (this.videoPlayer.loopPlay)
      {
         this.videoPlayer.videoView.seekTo(0);
         this.videoPlayer.videoView.start();
      }
   }
}
