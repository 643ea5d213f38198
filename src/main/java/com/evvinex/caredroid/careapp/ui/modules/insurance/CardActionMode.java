/*
 * Delete-only contextual action mode for one ID card. It wires a CardDeleteAction with shouldClose
 * set to false, so a finished delete from this mode does not ask the module to close its screen.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class CardActionMode extends EntityDeleteActionMode<IdCard> {

    public CardActionMode(@NonNull Activity activity, @NonNull Uri moduleUri, @NonNull ModuleCallback moduleCallback, @NonNull IdCard idCard) {
        super(activity);
        mEntityAction = new CardDeleteAction(activity, moduleUri, moduleCallback, false, idCard);
    }

}
