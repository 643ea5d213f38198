/*
 * Shows a developer screen with one checkable row that mirrors the boolean debug preference
 * "DEBUG_FRAGMENTS". The fragment is created through newInstance with its uri in the arguments,
 * and the base class inflates the layout named by getLayoutId. onCreateView then loads the stored
 * value into the row, puts the preference key in the view's tag and attaches a CheckListener. Each
 * tap flips the check mark and writes the new state back under that tag, so the tag links the view
 * to its stored key.
 */
package com.evvinex.caredroid.careapp.ui.debug;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.evvinex.caredroid.careapp.DebugPrefs;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.walmart.caredroid.R;

public class DeveloperFragment extends BaseFragment {

    public CheckedTextView mEnableFragmentDebug;

    /**
     * Arguments set through setArguments survive fragment recreation, unlike constructor
     * parameters, so the uri travels in the bundle under the base class key.
     */
    public static DeveloperFragment newInstance(Uri uri) {
        final DeveloperFragment fragment = new DeveloperFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_debug_app;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        mEnableFragmentDebug = (CheckedTextView) root.findViewById(R.id.debug_app_fragments);
        mEnableFragmentDebug.setChecked(DebugPrefs.get().getBoolean("DEBUG_FRAGMENTS"));
        // The listener reads its preference key from this tag, so the tag must match the key read
        // on the line above.
        mEnableFragmentDebug.setTag("DEBUG_FRAGMENTS");
        mEnableFragmentDebug.setOnClickListener(new CheckListener(mEnableFragmentDebug, true));

        return root;
    }

    // Toggles the checked view and stores its state under the preference key held in its tag
    public class CheckListener implements View.OnClickListener {
        public final CheckedTextView mView;

        public CheckListener(CheckedTextView view, boolean invert) {
            mView = view;
        }

        @Override
        public void onClick(View v) {
            if (v != mView) {
                return;
            }
            // The check mark is flipped before it is stored, so the saved value is the state after
            // the tap: an unchecked row becomes checked and true is written, with apply() writing
            // in the background.
            mView.setChecked(!mView.isChecked());
            DebugPrefs.get().getEditor().putBoolean((String) mView.getTag(), mView.isChecked()).apply();
        }
    }
}
