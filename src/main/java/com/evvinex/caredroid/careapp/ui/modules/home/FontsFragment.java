/*
 * Fragment that shows the fonts layout. newInstance creates it and passes the ci-uri to
 * BaseFragment.setupInstance with false, and getLayoutId supplies the layout resource.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.walmart.caredroid.R;

public class FontsFragment extends BaseFragment {

    public static FontsFragment newInstance(final Uri ciuri) {
        FontsFragment fragment = new FontsFragment();
        BaseFragment.setupInstance(fragment, ciuri, false);
        return fragment;
    }

    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    @SuppressWarnings("unused")
    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_fonts;
    }
}
