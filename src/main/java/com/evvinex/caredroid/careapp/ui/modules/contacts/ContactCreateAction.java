/*
 * Create action for contacts that adds nothing to EntityCreateAction and only passes the activity
 * and URI on.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.common.EntityCreateAction;

public final class ContactCreateAction extends EntityCreateAction {

    public ContactCreateAction(final Activity activity, final Uri uri) {
        super(activity, uri);
    }
}
