/*
 * Lets the user choose which trackers are shown for a person, and in what order. onCreate loads
 * the module's TrackingLocalSettings and the person id from the URI. onCreateView sorts every
 * registered tracker type by the saved ordering and lists the types in a drag-sortable list whose
 * rows each carry a show/hide check box. Toggles are only held in the adapter's mShown map until
 * the OK handler in the binding class writes the hidden set and the new order back to the
 * settings. Both buttons leave through exitAsked.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.setup;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.pods.dslv.DragSortController;
import com.evvinex.caredroid.pods.dslv.DragSortListAdapter;
import com.evvinex.caredroid.pods.dslv.DragSortListView;
import com.walmart.caredroid.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingSetupFragment extends BaseFragment {

    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    public TrackingLocalSettings mSettings;
    public TrackerAdapter mAdapter;
    /**
     * Tracker types in the order sorted when the view was created; the adapter's positions index
     * into this list when the order is saved.
     */
    public List<String> mTypes;
    /**
     * Person whose hidden set and ordering are read and written; both settings are keyed per
     * person.
     */
    public long mPersonId;

    public static TrackingSetupFragment newInstance(Uri uri) {
        TrackingSetupFragment fragment = new TrackingSetupFragment();
        Bundle args = new Bundle();
        // Only the URI is stored; onCreate derives the module settings and the person id from it.
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        return fragment;
    }

    public final void exitAsked() {
        // Reports a cancelled edit-close for "tracking_setup". The OK path also ends here after
        // saving, so the callback receives the same action either way.
        this.mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(this.getUri()).on("tracking_setup").build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Getting preference settings.
        this.mSettings = (TrackingLocalSettings) ModulesProvider.getInstance().get(this.getUri()).getModuleSettings();
        this.mPersonId = ModuleUri.getPersonId(this.getUri());
        // Setting parent as callback.
        this.mCallback = null != this.mParentFragment ? (ModuleCallback) this.mParentFragment : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = super.onCreateView(inflater, container, savedState);
        // Getting possible types.
        this.mTypes = TrackingRegistry.getInstance().getAllTrackersType();
        // first, we create the dragsort controller (parent to drag sort list view).
        final DragSortController controller = new DragSortController(this.mTrackersList, 0, 0, 1, 0, 0);
        controller.mDragHandleId = R.id.module_tracking_hide_show_reorder;
        controller.mRemoveEnabled = false;
        controller.mDragInitMode = 0;
        // Sorting the list using order prefs.
        final Map<String, Integer> reverseMapping = this.mSettings.getOrdering(this.mPersonId).getReverseMapping();
        // Types missing from the saved ordering get null from the reverse map, and compareIntegers
        // decides where those land. For example, a mapping of weight to 0 and steps to 1 turns
        // [steps, weight] into [weight, steps].
        Collections.sort(this.mTypes, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return TrackingLocalSettings.TrackerOrdering.compareIntegers(
                        reverseMapping.get(lhs),
                        reverseMapping.get(rhs)
                );
            }
        });
        // Creating new adapter.
        this.mAdapter = new TrackerAdapter(this.mTypes);
        // setting controller to the list view
        this.mTrackersList.setOnTouchListener(controller);
        this.mTrackersList.setFloatViewManager(controller);
        // setting adapter.
        this.mTrackersList.setAdapter(this.mAdapter);
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_tracking_setup;
    }

    /**
     * Adapter over the sorted types that also records each check box state by type. The map
     * outlives row recycling, so a row scrolled out of view keeps its choice.
     */
    public final class TrackerAdapter extends DragSortListAdapter implements CompoundButton.OnCheckedChangeListener {

        public final Map<String, Boolean> mShown;

        public TrackerAdapter(List<String> types) {
            super(TrackingSetupFragment.this.getActivity());
            this.updateCollection(types);
            this.mShown = new HashMap<>();
            // Setting mapping values.
            for (String type : types) {
                // Each type starts shown unless the settings mark it hidden for this person.
                this.mShown.put(type, !TrackingSetupFragment.this.mSettings.isHidden(type, TrackingSetupFragment.this.mPersonId));
            }
        }


        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return this.getView(this.getItem(position), convertView, parent);
        }

        @Override
        public View getView(Object item, View convertView, ViewGroup parent) {
            String type = (String) item;
            // Loading view.
            View view = null == convertView ? this.mInflater.inflate(R.layout.list_item_tracker_hide_show, parent, false) : convertView;
            // Binding title view.
            CheckBox title = (CheckBox) view.findViewById(R.id.module_tracking_hide_show_toggle);
            // Getting text.
            title.setText(TrackingRegistry.getInstance().mTrackers.get(type).mNameResId);
            // The tag names the type, so the shared listener knows which tracker a toggled box
            // belongs to.
            title.setTag(type);
            // setting listener.
            title.setChecked(this.mShown.get(type));
            title.setOnCheckedChangeListener(this);
            // done.
            return view;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String type = String.valueOf(buttonView.getTag());
            this.mShown.put(type, isChecked);
        }
    }

    @BindView(R.id.module_tracking_setup_list)
    public DragSortListView mTrackersList;
}
