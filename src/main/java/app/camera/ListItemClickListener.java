/*
 * Opens the player for the tapped list entry. The PhotoPlayerActivity or VideoPlayerActivity is
 * chosen by the current tab.
 */
package app.camera;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.ListActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoPlayerActivity;
import com.selsalia.web.simpleintervalcamerafree.VideoPlayerActivity;

public final class ListItemClickListener implements AdapterView.OnItemClickListener
{

   public final ListActivity activity;

   public ListItemClickListener(ListActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id)
   {
      // The list is disabled so a second tap cannot start another player.
      activity.listView.setEnabled(false);
      // The tapped position is stored in FolderListStore.selected, which is how the player finds
      // its entry. VideoPreparedListener, for example, reads it.
      FolderListStore.selected = position;
      activity.keepOpen = true;
      Intent playerIntent = new Intent(activity.getApplicationContext(),
        0 == activity.currentTab ? PhotoPlayerActivity.class : VideoPlayerActivity.class);
      // The player is started with request code 4, so the result comes back to ListActivity under
      // that code.
      activity.startActivityForResult(playerIntent, 4);
   }
}
