/*
 * On the list screen, kind 0 switches to tab 0. Any other kind opens delete dialog mode 1, but
 * only when the list has entries.
 */
package app.camera;

import android.view.View;

import com.selsalia.web.simpleintervalcamerafree.ListActivity;

public final class ListClickListener implements View.OnClickListener
{
   public final int kind;
   public final ListActivity owner;

   public ListClickListener(ListActivity owner, int kind)
   {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onClick(View v)
   {
      if (0 == this.kind)
      {
         this.owner.selectTab(0);
      }
      else
      {
         // The delete button stays disabled until a dialog button runs. DialogDismissListener case
         // 0 re-enables it.
         if (FolderListStore.listSize > 0)
         {
            this.owner.deleteButton.setEnabled(false);
            this.owner.showDeleteDialog(1);
         }
      }
   }
}
