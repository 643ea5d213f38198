/*
 * Shared stateless dialog button listener that dismisses the dialog it is attached to, whichever
 * button was pressed; one instance serves every dialog.
 */
package app.ui.dialog.listeners;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener instance = new DismissClickListener();

    private DismissClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The button index (which) is ignored.
        dialogInterface.dismiss();
    }
}
