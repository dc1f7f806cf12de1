package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.PhotoPlayerActivity;

public class PhotoItemSelectedListener implements AdapterView.OnItemSelectedListener
{
   public final PhotoPlayerActivity player;

   public PhotoItemSelectedListener(PhotoPlayerActivity activity)
   {
      player = activity;
   }

   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
   {
      // The first selection after skipNextSpeedSelection is set is consumed, so the spinner's initial selection
      // callback leaves the speed unchanged.
      if (player.skipNextSpeedSelection)
      {
         player.skipNextSpeedSelection = false;
      }
      else
      {
         player.speedChoice = position;
         // position must be a valid index into speeds.
         player.frameDelayMs = player.speeds[position];
      }
   }

   @Override
   public void onNothingSelected(AdapterView<?> parent)
   {
   }
}
