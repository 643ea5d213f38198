/*
 * Empty-state card for sharing that also acts as a ModuleCallback, passing every action URI it
 * receives straight on to its own host callback without changing it.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.walmart.caredroid.R;

public class ShareWithCardEmptyState extends EmptyStateCardFragment implements ModuleCallback {
    public static final String TAG = ShareWithCardEmptyState.class.getCanonicalName();

    @Override
    public void onModuleActionAsked(Uri actionUri) {
        mCallback.onModuleActionAsked(actionUri);
    }

    @Override
    public int getCardLayout() {
        return R.layout.fragment_module_helpers_empty_state;
    }
}
