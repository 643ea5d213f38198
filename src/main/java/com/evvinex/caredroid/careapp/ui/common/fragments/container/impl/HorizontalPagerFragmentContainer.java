package com.evvinex.caredroid.careapp.ui.common.fragments.container.impl;

import android.net.Uri;
import android.util.LongSparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;
import com.evvinex.caredroid.careapp.ui.components.tabs.HorizontalPagerViewGroup;
import com.evvinex.caredroid.careapp.utils.ViewIdGenerator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This {@link BaseFragmentContainer} is used to register all horizontally swiped pages
 */
public class HorizontalPagerFragmentContainer extends BaseFragmentContainer<HorizontalPagerViewGroup>
        implements HorizontalPagerViewGroup.OnScreenSwitchListener {

    private static final String CHILD_FRAGMENT_LOG_TAG = "CZFragmentRefactor";

    // ---------------------------------------------------
    // Customs
    // ---------------------------------------------------

    public static class HorizontalPageRegistry {

        /**
         * Keep track of pages by index, id can be retrieve from a known index
         */
        @NonNull
        public final SparseIntArray mIdMap = new SparseIntArray();

        /**
         * Retain informations about all pages, index their position
         */
        @NonNull
        public final LongSparseArray<Integer> mPageIndexMap = new LongSparseArray<>();

        /**
         * Default constructor
         */
        private HorizontalPageRegistry() {
        }

        /**
         * Look up the page registered at an index
         * @param pageIndex Page index
         * @return Page id registered at that index, 0 if none
         */
        public final Integer getPageId(int pageIndex) {
            // SparseIntArray.get returns 0 for a missing index, never null, so callers' null
            // checks never trigger and page id 0 cannot be told apart from an empty slot.
            return mIdMap.get(pageIndex);
        }

    }

    // ---------------------------------------------------
    // Internal properties
    // ---------------------------------------------------

    /**
     * Internal container view hosting pages fragments
     */
    public HorizontalPagerViewGroup mHorizontalPagerViewGroup;

    /**
     * Registry used to hold pages definitions and associated data
     */
    @NonNull
    public HorizontalPageRegistry mHorizontalPageRegistry = new HorizontalPageRegistry();

    /**
     * Callback triggered when transition changed
     */
    @NonNull
    public OnPageChangedListener mOnPageChangedListener = OnPageChangedListener.FALLBACK;

    // ---------------------------------------------------
    // Constructors
    // ---------------------------------------------------

    /**
     * Default constructor
     */
    public HorizontalPagerFragmentContainer() {

    }

    // ---------------------------------------------------
    // BaseFragmentModule
    // ---------------------------------------------------

    @NonNull
    public static HorizontalPagerFragmentContainer newInstance(@Nullable Uri uri) {
        final HorizontalPagerFragmentContainer fragment = new HorizontalPagerFragmentContainer();
        setupInstance(fragment, uri, false);
        return fragment;
    }

    // ---------------------------------------------------
    // Internal methods
    // ---------------------------------------------------

    /**
     * Add a page to the pager
     * @param pageId Id to use to identify this page
     * @param pageClass Page module
     * @param pageUri Uri data
     * @param <T> {@link BaseFragment page module} derived type
     * @return An {@link ContainerEntry} containing all necessary data
     */
    public <T extends BaseFragment> ContainerEntry addPage(int pageId, Class<T> pageClass, Uri pageUri) {
        return addPage(pageId, pageClass, pageUri, CreateContainerCallback.FALLBACK);
    }

    /**
     * Add a page to the pager
     *
     * @param pageId Page id, also used to build the page tag
     * @param pageClass Page module
     * @param pageUri Uri that will be passed to {@link BaseFragment} inflation
     * @param containerFactory Callback that must be used to create custom container views
     * @param <T> {@link BaseFragment page module} derived type
     * @return An {@link ContainerEntry} containing all necessary data
     */
    private <T extends BaseFragment> ContainerEntry addPage(int pageId, @NonNull Class<T> pageClass, @NonNull Uri pageUri, @NonNull CreateContainerCallback containerFactory) {
        // The tag is the class simple name plus the id, so two pages of one class need different
        // ids; for example a NotesFragment with id 2 gets tag "NotesFragment2".
        final String pageTag = pageClass.getSimpleName() + pageId;
        // The view id is derived from the tag, so a re-added page gets the same view id and the
        // fragment manager can place the restored fragment back into it.
        final int pageViewId = ViewIdGenerator.INSTANCE.getViewId(pageTag);

        // Pages can only be added once the root view exists, meaning after onCreateView.
        if (!ensureView()) {
            throw new IllegalStateException("Attempt to add module but parent was not initialized");
        }

        // Both the tag and the id must be unique; a duplicate of either throws before any view or
        // transaction is touched.
        if (mContainerEntriesMap.containsKey(pageTag)) {
            throw new IllegalStateException(String.format("Attempted to add existing page tag: %s.", pageTag));
        }

        if (mContainerEntryIds.contains(pageId)) {
            throw new IllegalStateException(String.format("Attempted to add existing page id: %s for %d.", pageTag, pageId));
        }

        // Create an entry to reference this module
        final ContainerEntry containerEntry = new ContainerEntry();
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // After a configuration change the fragment manager may still hold the fragment under this
        // tag, so it is reused instead of created again.
        containerEntry.mFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(pageTag);

        // Is fragment exists ?
        if (containerEntry.mFragment == null) {
            ViewGroupUtilsApi14.whenLoggable(CHILD_FRAGMENT_LOG_TAG, "Creating: " + pageTag);

            try {
                // Every page class must expose a public static newInstance(Uri); reflection
                // failures are rethrown unchecked.
                final Method fragmentCreator = pageClass.getMethod("newInstance", Uri.class);
                containerEntry.mFragment = (BaseFragment) fragmentCreator.invoke(null, pageUri);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException exception) {
                throw new RuntimeException(exception);
            }
        } else {
            // Detaching and reattaching a restored fragment makes it rebuild its view for the new
            // container view.
            transaction.detach(containerEntry.mFragment);
            transaction.attach(containerEntry.mFragment);
        }

        // Construct entry
        containerEntry.mId = pageId;
        containerEntry.mEntryTag = pageTag;
        // The container view is created from the activity context and must get its id before the
        // replace below refers to it.
        containerEntry.mContainerView = containerFactory.create(getActivity());
        containerEntry.mContainerView.setId(pageViewId);
        containerEntry.mFragmentTag = pageTag;

        // Items must not be null
        //noinspection ConstantConditions
        if (containerEntry.mContainerView == null || containerEntry.mFragment == null) {
            throw new NullPointerException("ContainerEntry entry members must not be null");
        }

        // Keep track of this new element
        mContainerEntriesMap.put(pageTag, containerEntry);
        mContainerEntryIds.add(pageId);
        // The view must be in the hierarchy before the transaction commits, otherwise the fragment
        // manager cannot find the container id.
        addView(mContainerViewRoot, containerEntry.mContainerView);

        ViewGroupUtilsApi14.whenLoggable(CHILD_FRAGMENT_LOG_TAG, String.format("%s will use view id %d", pageTag, pageViewId));

        // Only fragments not yet added are put into the container; restored, already added
        // fragments keep their place.
        if (!containerEntry.mFragment.isAdded()) {
            ViewGroupUtilsApi14.whenLoggable(CHILD_FRAGMENT_LOG_TAG, "Replacing fragment: " + containerEntry.mFragment.getClass().getSimpleName());
            transaction.replace(containerEntry.mContainerView.getId(), containerEntry.mFragment, containerEntry.mFragmentTag);
        } else {
            ViewGroupUtilsApi14.whenLoggable(CHILD_FRAGMENT_LOG_TAG, "Restoring fragment: " + containerEntry.mFragment.getClass().getSimpleName());
        }

        BaseActivity.commitSafely(getBaseActivity(), transaction, false);

        // Register new page inside registry
        final int pageIndex = mHorizontalPagerViewGroup.getChildCount() - 1;
        registerPage(pageIndex, containerEntry);

        return containerEntry;
    }

    /**
     * Register a new or existing page inside the registry
     * @param pageIndex Page index where this page will be registered
     * @param containerEntry Entry used by the page to register
     */
    private void registerPage(final int pageIndex, final @NonNull ContainerEntry containerEntry) {
        // Registry keeps two mappings in sync: index to id and id to index.
        final int pageId = containerEntry.mId;
        final HorizontalPageRegistry registry = mHorizontalPageRegistry;

        // Because getPageId never returns null, this branch always runs; when pageIndex equals the
        // size, the loop does nothing.
        if (registry.getPageId(pageIndex) != null) {
            // Shift pages to the right, freeing the slot at page index
            for (int i = registry.mIdMap.size() - 1; i >= pageIndex; --i) {
                final int replacePageId = registry.getPageId(i);
                registry.mIdMap.put(i + 1, replacePageId);
                registry.mPageIndexMap.put(replacePageId, i + 1);
            }
        }

        registry.mIdMap.put(pageIndex, pageId);
        registry.mPageIndexMap.put(pageId, pageIndex);
    }

    // ---------------------------------------------------
    // HorizontalPagerFragmentContainer
    // ---------------------------------------------------

    /**
     * @return Current displayed page
     */
    public int getCurrentPage() {
        final int currentPageIndex = getCurrentPageIndex();
        Integer currentPage = mHorizontalPageRegistry.getPageId(currentPageIndex);
        if (currentPage == null) {
            // getPageId yields 0 for an unknown index, so this assignment only matters if a null
            // is ever returned.
            currentPage = 0;
        }
        return currentPage;
    }

    /**
     * @return A {@link BaseFragment} instance that represents current active page
     */
    @Nullable
    public BaseFragment getCurrentPageFragment() {
        final int pageIndex = getCurrentPageIndex();
        // Returns null when no entry has the id found at the current index.
        return getPageFragment(mHorizontalPageRegistry.getPageId(pageIndex));
    }

    /**
     * @return A {@link BaseFragment} instance that represents the page displayed before the current one
     */
    @Nullable
    public BaseFragment getPreviousPageFragment() {
        // Before any page switch the pager holds -1, which no entry has, so null is returned.
        return getPageFragment(mHorizontalPageRegistry.getPageId(mHorizontalPagerViewGroup.getPreviousScreen()));
    }

    /**
     * @return Index currently displayed page
     */
    public int getCurrentPageIndex() {
        // The pager's current screen is the source of truth; the registry only translates it to a
        // page id.
        return mHorizontalPagerViewGroup.getCurrentScreen();
    }

    /**
     * Retrieve a page fragment
     *
     * @param pageId Page id to retrieve
     * @return Existing page or null if not found
     */
    @Nullable
    public BaseFragment getPageFragment(@Nullable Integer pageId) {
        BaseFragment pageFragment = null;

        if (pageId != null) {
            final ContainerEntry containerEntry = getContainerEntryFromId(pageId);
            if (containerEntry != null) {
                pageFragment = containerEntry.mFragment;
            }
        }

        return pageFragment;
    }

    @Override
    public void addView(HorizontalPagerViewGroup parent, View view) {
        // Appends at the end, which addPage relies on to compute the new page index as child count
        // minus one.
        parent.addView(view);
    }

    @Override
    public HorizontalPagerViewGroup createContainerViewRoot() {
        // The pager is also kept as mHorizontalPagerViewGroup so paging calls do not need to cast
        // the root.
        mHorizontalPagerViewGroup = new HorizontalPagerViewGroup(getContext());
        mHorizontalPagerViewGroup.setOnScreenSwitchListener(this);
        return mHorizontalPagerViewGroup;
    }

    // ---------------------------------------------------
    // OnScreenSwitchListener
    // ---------------------------------------------------

    @Override
    public void onScreenSwitched(int screen) {
        // Should always contain a value but, just in case
        final Integer pageId = mHorizontalPageRegistry.getPageId(screen);
        // Listeners receive the page id plus new and previous screen indexes; the new index is
        // read from the pager rather than from the screen argument.
        if (pageId != null) {
            // The new page index is read from the pager's current screen
            mOnPageChangedListener.onPageChanged(pageId, getCurrentPageIndex(), mHorizontalPagerViewGroup.getPreviousScreen());
        }
    }

    /**
     * Change active page
     *
     * @param pageId   Page id to display
     * @param animated Enable or disable animation
     */
    public void setCurrentPage(int pageId, boolean animated) {
        // Ids that were never registered return null and leave the current page unchanged.
        final Integer pageIndex = mHorizontalPageRegistry.mPageIndexMap.get(pageId);
        if (pageIndex != null) {
            mHorizontalPagerViewGroup.setCurrentScreen(pageIndex, animated);
        }
    }

    // ---------------------------------------------------
    // Accessors
    // ---------------------------------------------------

    public void setOnPageChangedListener(@Nullable OnPageChangedListener onTransitionCallback) {
        // A null listener is replaced with the no-op fallback, so mOnPageChangedListener is never
        // null.
        mOnPageChangedListener = onTransitionCallback != null ? onTransitionCallback : OnPageChangedListener.FALLBACK;
    }

    /**
     * Interface that can be used to receive page change events
     */
    public interface OnPageChangedListener {

        /**
         * {@link OnPageChangedListener} static fallback, does nothing
         */
        OnPageChangedListener FALLBACK = (pageId, newPageIndex, oldPageIndex) -> {
        };

        /**
         * Callback triggered when page changed
         * @param pageId Page identifier
         * @param newPageIndex New page index
         * @param oldPageIndex Old page index
         */
        void onPageChanged(int pageId, int newPageIndex, int oldPageIndex);

    }

}
