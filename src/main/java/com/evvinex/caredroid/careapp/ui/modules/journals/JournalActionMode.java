/*
 * Ties the generic delete action mode to journals by installing a JournalDeleteAction built from
 * the caller's module URI and callback, so the deletion logic lives in that action.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class JournalActionMode extends EntityDeleteActionMode<Journal>
{
    public JournalActionMode(final Activity activity, final Uri moduleUri, final ModuleCallback moduleCallback)
    {
        super(activity);
        mEntityAction = new JournalDeleteAction(activity, moduleUri, moduleCallback);
    }
}
