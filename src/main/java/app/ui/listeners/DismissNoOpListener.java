/*
 * Shared stateless dialog click listener whose onClick ignores both the dialog and the button
 * index.
 */
package app.ui.listeners;

import android.content.DialogInterface;

public final class DismissNoOpListener implements DialogInterface.OnClickListener {
    public static final DismissNoOpListener instance = new DismissNoOpListener();

    private DismissNoOpListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
