/*
 * A dialog click listener that takes no action, shared through the single INSTANCE.
 */
package app.camera;

import android.content.DialogInterface;

public final class DismissClickListener implements
        DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
    }

    public static final DismissClickListener INSTANCE = new DismissClickListener();

}
