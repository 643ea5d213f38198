/*
 * Shows the current person's "more" modules as cards in a two-column grid. The grid is built once
 * per view, when the current person first loads. Tapping a card, or a source URI that names one of
 * the listed modules, builds a modal action URI. That URI is handed to the parent's
 * ModuleCallback. mViewInitialized is cleared in onViewCreated, so each new view hierarchy gets a
 * freshly built grid.
 */
package com.evvinex.caredroid.careapp.ui.modules.more;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;

import com.evvinex.caredroid.analytics.AnalyticsProperty;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.view.BadgeView;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.NestedScrollViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.walmart.caredroid.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MoreViewFragment extends BaseFragment implements OnMoreItemListener {

    /**
     * Creates the fragment and passes the given URI to setupInstance with false.
     */
    public static MoreViewFragment newInstance(Uri uri) {
        MoreViewFragment teamFragment = new MoreViewFragment();
        setupInstance(teamFragment, uri, false);
        return teamFragment;
    }

    /**
     * Its scrollable view is set only in onCreateView, so until then the container has no view to
     * scroll.
     */
    public final NestedScrollViewScrollableContainer mNestedScrollViewScrollableContainer = new NestedScrollViewScrollableContainer();

    @BindView(R.id.module_health_toolbar)
    public AppToolbar mAppToolbar;

    @BindView(R.id.module_health_root)
    public NestedScrollView mScrollRoot;

    @BindView(R.id.module_health_container)
    public LinearLayout mMoreContainer;

    public MoreAdapter mMoreAdapter;

    /**
     * Starts as the fallback so calls made before onCreate, or with no parent fragment, never
     * reach a null callback.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Guards onCurrentPersonLoaded so repeated person updates do not rebuild the grid for the same
     * view.
     */
    public boolean mViewInitialized = false;

    public MoreViewFragment() {
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mNestedScrollViewScrollableContainer;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_folder;
    }

    @Override
    public AppToolbar provideAppToolbar() {
        return mAppToolbar;
    }

    @Override
    public boolean observeCurrentPerson() {
        return true;
    }

    /**
     * An empty or null source becomes "More". withBottomNav is false only for the "to-dos" module.
     * The action targets the module named by the item for this fragment's person URI.
     */
    public final void launchMoreItem(MoreItem moreItem, String source) {
        if (TextUtils.isEmpty(source)) {
            source = "More";
        }
        ModuleUri uri = ModuleUri.performActionView();
        uri.modal();
        uri.mBuilder.appendQueryParameter("withBottomNav", String.valueOf(!moreItem.moduleName.equals("to-dos")));
        uri.withSource(source);
        mCallback.onModuleActionAsked(uri.forPerson(getUri()).on(moreItem.moduleName).build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMoreAdapter = new MoreAdapter(getActivity(), this);
        // A non-null parent fragment must implement ModuleCallback, or this cast throws
        // ClassCastException.
        mCallback = mParentFragment == null ? ModuleCallback.Fallback.INSTANCE : (ModuleCallback) mParentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView so the scroll container gets the scroll view bound for
        // this view.
        mNestedScrollViewScrollableContainer.mScrollableView = mScrollRoot;
        return view;
    }

    @Override
    public void onCurrentPersonLoaded(Person person) {
        if (!mViewInitialized) {
            mViewInitialized = true;
            // Item order sets grid order: two items per row, left to right.
            List<MoreItem> mMoreItemList = new ArrayList<>(6);
            mMoreItemList.add(new MoreItem("achievements", R.string.module_title_achievements, R.drawable.icon_trophy));
            mMoreItemList.add(new MoreItem("insurance", R.string.module_title_insurance, R.drawable.icon_insurance));
            mMoreItemList.add(new MoreItem("journal", R.string.module_title_journal, R.drawable.icon_journal));
            mMoreItemList.add(new MoreItem("contacts", R.string.module_title_contacts, R.drawable.icon_contacts));
            mMoreItemList.add(new MoreItem("calendar", R.string.module_title_calendar, R.drawable.icon_calendar));
            mMoreItemList.add(new MoreItem("to-dos", R.string.module_title_todos, R.drawable.icon_todo));
            mMoreItemList.add(new MoreItem("notes", R.string.module_title_notes, R.drawable.icon_notes));
            mMoreItemList.add(new MoreItem("files", R.string.module_title_photosfiles, R.drawable.icon_add_photo));
            mMoreContainer.removeAllViews();

            MoreItem auto = null;

            // Held as a float, so the modulo checks below compare float results, for example 3 %
            // 2f == 1f.
            float numOfColumn = 2f;
            LinearLayout currentRow = null;
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams currentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            for (int i = 0; i < mMoreItemList.size(); i++) {
                MoreItem moreItem = mMoreItemList.get(i);
                // A new row starts at each even index: 0, 2, 4, 6.
                if (i % numOfColumn == 0) {
                    currentRow = new LinearLayout(getActivity());
                    currentRow.setOrientation(LinearLayout.HORIZONTAL);
                    currentRow.setWeightSum(numOfColumn);
                    currentRow.setLayoutParams(rowParams);
                }
                View current = mMoreAdapter.mInflater.inflate(R.layout.list_item_more_card, null, false);
                AppCompatImageView icon = (AppCompatImageView) ViewUtils.findById(current, R.id.list_item_more_card_img);
                TextView title = (TextView) current.findViewById(R.id.list_item_more_card_title);
                BadgeView badge = (BadgeView) current.findViewById(R.id.list_item_more_card_badge);
                // Badges are bound through the adapter's weakly held listener; the call is skipped
                // if that listener has been collected.
                WeakReference<OnMoreItemListener> listenerRef = mMoreAdapter.mListener;
                title.setText(moreItem.titleRes);
                icon.setImageResource(moreItem.iconRes);
                current.setOnClickListener(new MoreAdapter.OnMoreClickListenerWrapper(moreItem, listenerRef));
                OnMoreItemListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onMoreItemBindBadgeAsked(moreItem, badge);
                }
                current.setLayoutParams(currentParams);
                currentRow.addView(current);
                // A row is attached once its last column is filled, at odd indexes 1, 3, 5, 7.
                if (i % numOfColumn == numOfColumn - 1) {
                    mMoreContainer.addView(currentRow);
                }
            }

            // Attaches a last row that is only partly filled. With the eight items above, every
            // row is already attached, so nothing happens here.
            if (currentRow != null && currentRow.getParent() == null) {
                mMoreContainer.addView(currentRow);
            }

            // Fill the last row with invisible cards so the visible ones keep their width
            if (mMoreItemList.size() % numOfColumn > 0) {
                // Example: with 7 items, 7 % 2 = 1, so 2 - 1 = 1 invisible card is added. With 8
                // items this loop does not run.
                for (int i = 0; i < numOfColumn - (mMoreItemList.size() % numOfColumn); i++) {
                    View current = mMoreAdapter.mInflater.inflate(R.layout.list_item_more_card, null, false);
                    current.setVisibility(View.INVISIBLE);
                    current.setLayoutParams(currentParams);
                    currentRow.addView(current);
                }
            }

            // When the fragment was opened from another module's URI, the card whose module name
            // matches that module's name is launched automatically, carrying on the original
            // source. The check compares against Uri.EMPTY by reference.
            if (getSourceUri() != Uri.EMPTY) {
                ModuleConfig moduleConfig = ModulesProvider.getInstance().get(getSourceUri());
                String configSource = moduleConfig.getName();
                for (MoreItem moreItem : mMoreItemList) {
                    if (TextUtils.equals(configSource, moreItem.moduleName)) {
                        auto = moreItem;
                        break;
                    }
                }
            }
            if (auto != null) {
                launchMoreItem(auto, ModuleUri.getSource(getSourceUri()));
            }
            // Logs an index-viewed event each time the grid is built.
            AnalyticsProperty property = Analytics.builder().indexViewed();
            property.customProperty("Type", "More");
            property.trackEvent();
        }
    }

    // ----------------------------------
    // Lifecycle event listener
    // ----------------------------------
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared so the next current-person callback rebuilds the cards into the new container.
        mViewInitialized = false;
    }

    // ----------------------------------
    // Internal Listeners
    // ----------------------------------
    @Override
    public void onMoreItemClickAsked(MoreItem moreItem) {
        // Card taps always report "More" as the source.
        launchMoreItem(moreItem, "More");
    }

    @Override
    public void onMoreItemBindBadgeAsked(MoreItem moreItem, BadgeView badgeView) {

    }
}
