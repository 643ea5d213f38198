/*
 * Share-with edit screen that only swaps in a layout with add buttons. newInstance stores the
 * given URI under the base fragment's URI argument key and marks the instance retained.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithEditFragment;
import com.walmart.caredroid.R;

public class ShareWithCardEmptyWithButton extends ShareWithEditFragment {

    public static ShareWithCardEmptyWithButton newInstance(Uri uri) {
        final ShareWithCardEmptyWithButton fragment = new ShareWithCardEmptyWithButton();

        final Bundle args = new Bundle();
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        // A retained fragment instance is kept across configuration changes such as rotation, so
        // its fields persist with the URI argument.
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_helpers_add_buttons;
    }
}
