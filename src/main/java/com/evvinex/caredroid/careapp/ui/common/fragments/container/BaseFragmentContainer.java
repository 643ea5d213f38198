package com.evvinex.caredroid.careapp.ui.common.fragments.container;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * All fragment {@link ViewGroup} based containers library should derive from this class
 * <p/>
 * It provides necessary helpers & pattern to inflate {@link BaseFragment} in a static container
 *
 * @param <VIEW> A {@link ViewGroup} used as fragments container
 */
public abstract class BaseFragmentContainer<VIEW extends ViewGroup> extends BaseFragment
        implements ModuleCallback {

    /**
     * Map containing all children fragment indexed around a simple Tag
     */
    public Map<String, ContainerEntry> mContainerEntriesMap = new WeakHashMap<>();

    /**
     * List containing all container children ids
     */
    public List<Integer> mContainerEntryIds = new ArrayList<>();

    /**
     * Root {@link ViewGroup} that contains all fragments views
     */
    public VIEW mContainerViewRoot;

    /**
     * Callback that will be used to communicate to container's parent
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * An entry representation, containing all reference to a container view & its associated fragment
     */
    public static final class ContainerEntry {

        /**
         * Id used to identify the entry
         */
        public int mId;

        /**
         * Tag used to identify fragment
         */
        public String mFragmentTag;

        /**
         * Fragment inflated against {@link ContainerEntry#mContainerView}
         */
        public BaseFragment mFragment;

        /**
         * View that holds reference to a {@link ContainerEntry#mFragment}
         */
        public View mContainerView;

        /**
         * Entry custom tag
         */
        public String mEntryTag;

    }

    /**
     * Factory used to create the view that hosts a child fragment
     */
    public interface CreateContainerCallback {

        /**
         * Default factory, creating a plain {@link FrameLayout}
         */
        CreateContainerCallback FALLBACK = FrameLayout::new;

        View create(Context context);

    }

    /**
     * Scans every entry linearly, so cost grows with the number of pages; returns the first entry
     * whose id matches, or null when none does.
     */
    public ContainerEntry getContainerEntryFromId(int id) {
        for (ContainerEntry entry : mContainerEntriesMap.values()) {
            if (entry.mId == id)
                return entry;
        }
        // Null covers both an empty map and an id that was never registered.
        return null;
    }

    /**
     * The entries in the order their ids were added, which is the order of the pages.
     */
    public List<ContainerEntry> getEntriesInOrder() {
        final List<ContainerEntry> entries = new ArrayList<>();
        for (Integer id : mContainerEntryIds) {
            entries.add(getContainerEntryFromId(id));
        }
        return entries;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement ModuleCallback, otherwise this cast throws
        // ClassCastException; a null parent falls through to the check below.
        mCallback = (ModuleCallback) mParentFragment;
        if (mCallback == null) {
            // Keeps mCallback non-null so onModuleActionAsked can forward without a null check.
            mCallback = ModuleCallback.Fallback.INSTANCE;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createContainerViewRoot runs here, so subclasses that cache their root or inner views
        // get them set before any page is added.
        mContainerViewRoot = createContainerViewRoot();
        // The root always fills its parent, whatever layout params the subclass chose.
        mContainerViewRoot.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return mContainerViewRoot;
    }

    // ---------------------------------------------------
    // ModuleCallback
    // ---------------------------------------------------

    /**
     * Forwards {@link ModuleCallback#onModuleActionAsked(Uri)} to the parent fragment
     * {@inheritDoc}
     */
    @Override
    public void onModuleActionAsked(Uri action) {
        // Actions without a parent callback go to the fallback instance instead of being dropped
        // by a null check.
        mCallback.onModuleActionAsked(action);
    }

    /**
     * Build a root {@link ViewGroup} that will be filled by all children {@link BaseFragment}
     *
     * @return A {@link ViewGroup} used as a container
     */
    public abstract VIEW createContainerViewRoot();

    /**
     * Add children {@link BaseFragment} containing view to parent
     *
     * @param parent Parent container
     * @param view   {@link android.view.View} of children {@link BaseFragment}
     */
    public abstract void addView(VIEW parent, View view);

}
