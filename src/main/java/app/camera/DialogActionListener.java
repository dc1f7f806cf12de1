/*
 * Confirm-button handler for dialogs in seven activities, with kind selecting the owner and its
 * action. For the list screen, it starts deleting either the whole current tab or one entry. Long
 * deletions run in a background task, while a waiter thread holding a Handler watches for the end.
 * The other owners start a capture mode, stop capture, stop a timer, or finish the screen. Several
 * cases dismiss the owner's dialog and set the field to null, so the activity no longer holds a
 * dismissed dialog.
 */
package app.camera;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.selsalia.web.simpleintervalcamerafree.ListActivity;
import com.selsalia.web.simpleintervalcamerafree.MainActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoCameraActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoPlayerActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoPreviewActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoWaitActivity;
import com.selsalia.web.simpleintervalcamerafree.VideoActivity;

import java.io.File;

public final class DialogActionListener implements DialogInterface.OnClickListener
{
   /**
    * The constructor sets kind from 0 to 6 in the order ListActivity, MainActivity,
    * PhotoCameraActivity, PhotoPlayerActivity, PhotoPreviewActivity, PhotoWaitActivity,
    * VideoActivity.
    */
   public final int kind;
   public final Object owner;

   public DialogActionListener(ListActivity owner)
   {
      this.kind = 0;
      this.owner = owner;
   }

   public DialogActionListener(MainActivity owner)
   {
      this.kind = 1;
      this.owner = owner;
   }

   public DialogActionListener(PhotoCameraActivity owner)
   {
      this.kind = 2;
      this.owner = owner;
   }

   public DialogActionListener(PhotoPlayerActivity owner)
   {
      this.kind = 3;
      this.owner = owner;
   }

   public DialogActionListener(PhotoPreviewActivity owner)
   {
      this.kind = 4;
      this.owner = owner;
   }

   public DialogActionListener(PhotoWaitActivity owner)
   {
      this.kind = 5;
      this.owner = owner;
   }

   public DialogActionListener(VideoActivity owner)
   {
      this.kind = 6;
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      switch (this.kind)
      {
         case 0:
            ListActivity listActivity = (ListActivity) this.owner;
            // A nonzero deleteMode runs the list-wide delete, with progress counted up to
            // FolderListStore.listSize entries. Zero deletes only the entry named by
            // FolderListStore.currentLabel().
            if (0 != listActivity.deleteMode)
            {
               // The list is disabled so no entry can be opened or picked while files are being
               // removed.
               listActivity.listView.setEnabled(false);
               listActivity.deleteLayout.setVisibility(View.VISIBLE);
               listActivity.deleteProgress.setMax(FolderListStore.listSize);
               listActivity.deleteProgress.setProgress(0);
               // Tab 0 holds photo folders, since ListItemClickListener opens PhotoPlayerActivity
               // for it. The other tab uses the file-based task and waiter.
               if (0 == listActivity.currentTab)
               {
                  listActivity.new DeleteMediaTask().execute(new Void[0]);
                  // idle is cleared before the waiter thread starts. The no-argument Handler is
                  // bound to the looper of the thread running onClick, so the waiter can post
                  // results back to it.
                  listActivity.idle = false;
                  Handler listHandler = new Handler();
                  Thread listThread = new Thread(new ListWaitRunnable(listActivity, listHandler));
                  listThread.start();
               }
               else
               {
                  listActivity.new DeleteFilesTask().execute(new Void[0]);
                  listActivity.idle = false;
                  Handler videoHandler = new Handler();
                  Thread videoThread = new Thread(new ListReadyWaiter(listActivity, videoHandler));
                  videoThread.start();
               }
            }
            else
            {
               listActivity.listView.setEnabled(false);
               if (0 == listActivity.currentTab)
               {
                  // currentFile records the folder that DeleteAllMediaTask works on.
                  listActivity.currentFile = new File(FolderListStore.currentLabel());
                  listActivity.deleteLayout.setVisibility(View.VISIBLE);
                  // The progress maximum is the file count of the selected folder (counts is oldest first).
                  listActivity.deleteProgress.setMax(FolderListStore.counts.get(FolderListStore.counts.size() - FolderListStore.selected - 1));
                  // Example: with five entries in counts and selected 0, the maximum is
                  // counts.get(4), the last element.
                  listActivity.deleteProgress.setProgress(0);
                  listActivity.new DeleteAllMediaTask().execute(new Void[0]);
                  listActivity.idle = false;
                  Handler listHandler = new Handler();
                  Thread listThread = new Thread(new ListWaitRunnable(listActivity, listHandler));
                  listThread.start();
               }
               else
               {
                  //delete file
                  new File(FolderListStore.currentLabel()).delete();
                  // A single file is deleted at once on this thread, so the list is refreshed
                  // straight away, with no progress layout or waiter thread.
                  listActivity.refreshList();
               }
            }
            break;
         case 1:
            // The saved setting picks background or default mode. Both calls are passed true.
            if (SettingsStore.isBackgroundMode())
            {
               MainActivity mainActivity = (MainActivity) this.owner;
               mainActivity.startBackgroundMode(true);
            }
            else
            {
               ((MainActivity) this.owner).startDefaultMode(true);
            }
            // The dialog is dismissed only after the mode has started. The field is then set to
            // null so a later check sees no open dialog.
            if (null != ((MainActivity) this.owner).currentDialog)
            {
               ((MainActivity) this.owner).currentDialog.dismiss();
               ((MainActivity) this.owner).currentDialog = null;
            }
            break;
         case 2:
            ((PhotoCameraActivity) this.owner).markStopped();
            break;
         case 3:
            ((PhotoPlayerActivity) this.owner).finish();
            break;
         case 4:
            ((PhotoPreviewActivity) this.owner).confirmStop();
            break;
         case 5:
            // Only pendingDialogAction 2 stops the timer and finishes the activity. For any other
            // value, the dialog is just dismissed.
            if (2 == ((PhotoWaitActivity) this.owner).pendingDialogAction)
            {
               ((PhotoWaitActivity) this.owner).stopTimer();
               ((PhotoWaitActivity) this.owner).finish();
            }
            if (null != ((PhotoWaitActivity) this.owner).dialog)
            {
               ((PhotoWaitActivity) this.owner).dialog.dismiss();
               ((PhotoWaitActivity) this.owner).dialog = null;
            }
            break;
         // The timer is cancelled and resources are released before finish is called.
         case 6:
            ((VideoActivity) this.owner).cancelTimer();
            ((VideoActivity) this.owner).releaseResources();
            ((VideoActivity) this.owner).finish();
            break;
      }
   }
}
