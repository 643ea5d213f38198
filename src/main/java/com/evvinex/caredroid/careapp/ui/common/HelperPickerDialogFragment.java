package com.evvinex.caredroid.careapp.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Helper;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.careapp.ui.modules.common.HelperAdapter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.task.AsyncViewTask;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;
import com.evvinex.caredroid.utils.task.AsyncTaskCompat;
import com.j256.ormlite.stmt.PreparedQuery;
import com.walmart.caredroid.R;

import java.util.List;

/**
 * Custom DialogFragment used to allow to pick a helper or unassigned or needs volunteer
 */
public class HelperPickerDialogFragment extends PatchedDialogFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    //region Constants
    /**
     * TAG for current class
     */
    public static final String TAG = HelperPickerDialogFragment.class.getSimpleName();

    /**
     * LoaderId for loading helpers
     */
    public static final int HELPERS_LOADER_ID = Authorities.createLoaderId(TAG, "helpersLoader");

    /**
     * Key for the type of picker
     */
    public static final String KEY_PICKER_TYPE = Authorities.createKeyConst(TAG, "pickerType");

    /**
     * Key for selected beloved used to load appropriate contacts
     */
    public static final String KEY_SELECTED_BELOVED_ID = Authorities.createKeyConst(TAG, "selectedBelovedId");

    /**
     * Key for current selected helper id
     */
    public static final String KEY_CURRENT_SELECTED_HELPER_ID = Authorities.createKeyConst(TAG, "currentSelectedHelperId");

    /**
     * Key for the default selected helper id
     */
    public static final String KEY_DEFAULT_SELECTED_HELPER_ID = Authorities.createKeyConst(TAG, "defaultSelectedHelperId");

    /**
     * Key for the default selected helper need volunteer
     */
    public static final String KEY_DEFAULT_SELECTED_NEED_VOLUNTEER = Authorities.createKeyConst(TAG, "defaultNeedVolunteer");

    /**
     * Key for storing the user args bundle
     */
    public static final String KEY_USER_ARGS = Authorities.createKeyConst(TAG, "userArgs");
    //endregion

    //region Members
    /**
     * The list that holds all the helpers and helps to pick one when on item click
     */
    public ListView mHelperList;

    /**
     * Adapter to display all the helpers
     */
    public ModuleHelperPickerAdapter mAdapter;

    /**
     * Helpers Query
     */
    public PreparedQuery<Helper> mHelperContactsQuery;

    /**
     * Current selected helper
     */
    public String mCurrentSelectedHelper;

    /**
     * Callback cannot be null
     */
    public Callback mCallback = Fallback.INSTANCE;
    //endregion

    //region Internal classes
    /**
     * Fallback implementation that avoid doing null checking.
     */
    public static final class Fallback implements Callback {
        /**
         * Single shared instance; each method only logs a warning, so picks made with no callback
         * set are dropped.
         */
        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onHelperPickedUnassignedAsked(Bundle userArgs) {
            Log.w(TAG, "Fallback : onHelperPickedUnassignedAsked()");
        }

        @Override
        public void onHelperPickedNeedsVolunteerAsked(Bundle userArgs) {
            Log.w(TAG, "Fallback : onHelperPickedNeedsVolunteerAsked()");
        }

        @Override
        public void onHelperPickedYouAsked(String helperId, Bundle userArgs) {
            Log.w(TAG, "Fallback : onHelperPickedYouAsked()");
        }

        @Override
        public void onHelperPickedAsked(String helperId, Bundle userArgs) {
            Log.w(TAG, "Fallback : onHelperPickedAsked()");
        }
    }

    /**
     * Callback allow to notify the case that we changed an helper
     */
    public interface Callback {

        /**
         * Called when the unassigned helper was picked
         *
         * @param userArgs a bundle of args the user can use to "get" again what he needs
         */
        void onHelperPickedUnassignedAsked(Bundle userArgs);

        /**
         * Called when the needs volunteer helper was picked
         *
         * @param userArgs a bundle of args the user can use to "get" again what he needs
         */
        void onHelperPickedNeedsVolunteerAsked(Bundle userArgs);

        /**
         * Called when the you helper was picked
         *
         * @param youHelperId connected person id
         * @param userArgs    a bundle of args the user can use to "get" again what he needs
         */
        void onHelperPickedYouAsked(String youHelperId, Bundle userArgs);

        /**
         * Called when the contact helper was picked
         *
         * @param helperPersonId person id of the picked helper
         * @param userArgs       a bundle of args the user can use to "get" again what he needs
         */
        void onHelperPickedAsked(String helperPersonId, Bundle userArgs);
    }

    /**
     * ViewHolder class for updating the helper picker item
     */
    public static class ViewHolder {
        @BindView(R.id.list_item_helper_picker_avatar)
        public AvatarCircleView mAvatar;

        @BindView(R.id.list_item_helper_picker_name)
        public TextView mName;

        @BindView(R.id.list_item_helper_picker_check)
        public CheckedTextView mCheckBox;

        public ViewHolder(View root) {
            ButterKnife.bind(this, root);
        }
    }

    /**
     * Adapter used to display in a droplist all the helpers
     */
    public static class ModuleHelperPickerAdapter extends BaseArrayAdapter<Contact> {

        /**
         * The selected person
         */
        public final String mSelectedPerson;

        /**
         * Constructor
         *
         * @param context getView context
         * @param selectedPersonId the id of the item selected
         */
        public ModuleHelperPickerAdapter(Context context, String selectedPersonId) {
            super(context);
            mSelectedPerson = selectedPersonId;
        }

        @Override
        public View getView(Contact item, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already holds its holder under the list_item_holder tag; a new row is
            // inflated and tagged once.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag(R.id.list_item_holder);
            } else {
                convertView = inflate(R.layout.list_item_helper_picker);
                holder = new ViewHolder(convertView);
                convertView.setTag(R.id.list_item_holder, holder);
            }
            holder.mAvatar.load(item.getAvatarMedium(), item.getPersonLocalId());
            holder.mName.setText(item.getBestName());
            // Compares the selected person id with the contact's person id; TextUtils.equals
            // treats two nulls as equal.
            holder.mCheckBox.setChecked(TextUtils.equals(mSelectedPerson, item.getContactForPersonId()));
            return convertView;
        }
    }

    /**
     * AsyncTask to load the YOU infos
     */
    public static class YouLoader extends AsyncViewTask<Void, Void, Person> {
        //region Members
        /**
         * The context
         */
        public final Context mContext;
        //endregion

        //region Constructor
        /**
         * Constructor
         *
         * @param context the context
         * @param view    the avatar view to load into
         */
        public YouLoader(Context context, View view) {
            super(view);
            mContext = context;
        }
        //endregion

        @Override
        public Person doInBackground(Void... params) {
            Person user = null;
            try {
                user = SessionApi.getSessionUser(mContext);
            }
            catch (Exception e) {
                CareDroidBugReport.report("Error loading session user info", e);
            }
            return user;
        }

        @Override
        public void onPostExecute(Person person) {
            // The avatar is left untouched when the session user could not be loaded or the row is
            // not on screen (the dialog not shown yet, or gone).
            AvatarCircleView view = (AvatarCircleView) getAttachedView();
            if (person != null && view != null) {
                view.load(person.getContact().getAvatarMedium(), person.getContact().getPersonLocalId());
            }
        }
    }
    //endregion

    /**
     * Create an instance of HelperPickerDialogFragment, allow to configure the dialog
     *
     * @param  pickerType the type of picker
     * @param  beloved selected beloved
     * @param  defaultSelectedHelperId the default selected helper id
     * @param  needVolunteer is the default selected helper need volunteer
     * @param  userArgs Optional userArgs allow to set specific data into a bundle !
     * @return a new DialogFragment of type HelperPickerDialogFragment
     */
    public static HelperPickerDialogFragment newInstance(int pickerType, long beloved, String defaultSelectedHelperId, boolean needVolunteer, Bundle userArgs) {
        // All settings go into the arguments bundle so they are still there when the fragment is
        // recreated.
        HelperPickerDialogFragment frag = new HelperPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_PICKER_TYPE, pickerType);
        args.putLong(KEY_SELECTED_BELOVED_ID, beloved);
        args.putString(KEY_DEFAULT_SELECTED_HELPER_ID, defaultSelectedHelperId);
        args.putBoolean(KEY_DEFAULT_SELECTED_NEED_VOLUNTEER, needVolunteer);
        args.putBundle(KEY_USER_ARGS, userArgs);

        frag.setArguments(args);
        return frag;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ComponentAlertDialogBuilder builder = new ComponentAlertDialogBuilder(getActivity());

        // On restore, the saved choice is used; an empty or missing value falls back to the
        // default from the arguments.
        if (savedInstanceState != null) {
            mCurrentSelectedHelper = savedInstanceState.getString(KEY_CURRENT_SELECTED_HELPER_ID);
            if (TextUtils.isEmpty(mCurrentSelectedHelper)) {
                mCurrentSelectedHelper = getDefaultSelectedHelperId();
            }
        } else {
            mCurrentSelectedHelper = getDefaultSelectedHelperId();
        }

        /**
         * Setup prepended headers for special kind of helpers
         */
        //Unassigned
        View unassignedItem = getHeaderView(builder.getContext());
        unassignedItem.findViewById(R.id.list_item_helper_picker_avatar).setVisibility(View.GONE);
        ((TextView) unassignedItem.findViewById(R.id.list_item_helper_picker_name)).setText(builder.getContext().getString(R.string.helper_picker_dialog_unassigned));
        // Unassigned starts checked only when there is no default helper id, null or empty.
        if (TextUtils.isEmpty(getDefaultSelectedHelperId()) && TextUtils.isEmpty(getDefaultSelectedHelperId())) {
            ((CheckedTextView) unassignedItem.findViewById(R.id.list_item_helper_picker_check)).setChecked(true);
        } else {
            ((CheckedTextView) unassignedItem.findViewById(R.id.list_item_helper_picker_check)).setChecked(false);
        }

        //Needs volunteer
        View needsVolunteerItem = getHeaderView(builder.getContext());
        needsVolunteerItem.findViewById(R.id.list_item_helper_picker_avatar).setVisibility(View.GONE);
        ((TextView) needsVolunteerItem.findViewById(R.id.list_item_helper_picker_name)).setText(builder.getContext().getString(R.string.helper_picker_dialog_needs_volunteer));

        //YOU
        View youItem = getHeaderView(builder.getContext());
        AvatarCircleView youAvatar = ((AvatarCircleView)youItem.findViewById(R.id.list_item_helper_picker_avatar));
        // The session user is read off the main thread; the avatar is filled in later and stays
        // empty if the lookup fails or returns null.
        final YouLoader task = new YouLoader(getActivity(), youAvatar);
        task.executeOnExecutor(AsyncTaskCompat.sDefaultExecutor);
        ((TextView) youItem.findViewById(R.id.list_item_helper_picker_name)).setText(builder.getContext().getString(R.string.you));
        // You starts checked when the default helper id equals the session person's id; the empty
        // check runs first so equals is never called on null.
        if (!TextUtils.isEmpty(getDefaultSelectedHelperId()) && getDefaultSelectedHelperId().equals(SessionController.getInstance().getPersonId())) {
            ((CheckedTextView) youItem.findViewById(R.id.list_item_helper_picker_check)).setChecked(true);
        } else {
            ((CheckedTextView) youItem.findViewById(R.id.list_item_helper_picker_check)).setChecked(false);
        }

        // The needs-volunteer flag overrides the other header checks, so that header alone is
        // checked even when a default helper id is also given.
        if (getArguments().getBoolean(KEY_DEFAULT_SELECTED_NEED_VOLUNTEER)) {
            ((CheckedTextView) unassignedItem.findViewById(R.id.list_item_helper_picker_check)).setChecked(false);
            ((CheckedTextView) youItem.findViewById(R.id.list_item_helper_picker_check)).setChecked(false);
            ((CheckedTextView) needsVolunteerItem.findViewById(R.id.list_item_helper_picker_check)).setChecked(true);
        }

        /**
         * Initialize the adapter
         */
        mAdapter = new ModuleHelperPickerAdapter(builder.getContext(), mCurrentSelectedHelper);
        // No click listener is passed here; clicks go through the list listener set below, which
        // receives header positions too.
        builder.setAdapter(mAdapter, null);
        final AlertDialog result = builder.create();

        /**
         * Init the list and the loader
         */
        mHelperList = result.getListView();
        mHelperList.setItemsCanFocus(false);
        mHelperList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mHelperList.setOnItemClickListener(this);
        // Headers are added after the dialog is created and before it is shown, in the order that
        // onItemClick relies on.
        mHelperList.addHeaderView(unassignedItem, null, true);
        mHelperList.addHeaderView(needsVolunteerItem, null, true);
        mHelperList.addHeaderView(youItem, null, true);

        // A beloved id of -1 means no contacts are loaded; only the three header rows appear, and
        // the query stays null.
        if (getArguments().getLong(KEY_SELECTED_BELOVED_ID) != -1L) {
            // The query is built before initLoader because onCreateLoader reads it.
            mHelperContactsQuery = ViewGroupUtilsApi14.prepareHelpersQuery(getArguments().getLong(KEY_SELECTED_BELOVED_ID), SessionController.getInstance().getPersonId());
            // If a loader with this id already exists, initLoader reuses it instead of calling
            // onCreateLoader again.
            LoaderManager.getInstance(this).initLoader(HELPERS_LOADER_ID, null, this);
        }

        return result;
    }

    /**
     * Requests the view for the dialog item
     *
     * @param context The context
     * @return a newly inflated helper picker item view
     */
    @NonNull
    public final View getHeaderView(@NonNull Context context) {
        final LayoutInflater theme = CareDroidTheme.from(context);
        // A null parent inflates a standalone row, as addHeaderView expects.
        return theme.inflate(R.layout.list_item_helper_picker, null);
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        // Any id other than the helpers loader gets null.
        Loader result = null;
        if (i == HELPERS_LOADER_ID) {
            result = OrmliteLoader.createLoader(getActivity(), Helper.class, mHelperContactsQuery, new HelperAdapter.HelperContactsPostProcessor(), SessionController.getInstance());
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final LoaderResult result = (LoaderResult) data;
        if (loader.getId() == HELPERS_LOADER_ID) {
            // The post-processed result is taken to be the list of contacts shown below the
            // headers.
            mAdapter.updateCollection((List<Contact>) result.mPostProcessResult);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Check a view as chosen
     *
     * @param view   Choose view
     * @param isSelected Should this view be selected
     */
    public static void checkItem(View view, boolean isSelected) {
        ((CheckedTextView) view.findViewById(R.id.list_item_helper_picker_check)).setChecked(isSelected);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        /**
         * Manage the selection of multiple children
         */
        final int childrenCount = mHelperList.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            checkItem(mHelperList.getChildAt(i), false);
        }
        // The clicked row is checked after all visible rows are cleared, so exactly one visible
        // row shows as chosen.
        checkItem(view, true);

        // Positions count the three header rows first: 0 is Unassigned, 1 is Needs volunteer, 2 is
        // You, and adapter items start at 3. Reordering the addHeaderView calls changes these
        // meanings.
        switch (position) {
            case 0:
                //unassigned
                mCurrentSelectedHelper = BaseCachedModel.INVALID_SERVER_ID;
                mCallback.onHelperPickedUnassignedAsked(getUserArgs());
                break;
            case 1:
                mCurrentSelectedHelper = BaseCachedModel.INVALID_SERVER_ID;
                mCallback.onHelperPickedNeedsVolunteerAsked(getUserArgs());
                break;
            case 2:
                //YOU
                mCurrentSelectedHelper = SessionController.getInstance().getPersonId();
                mCallback.onHelperPickedYouAsked(mCurrentSelectedHelper, getUserArgs());
                break;
            default:
                // Header rows are not in the adapter, so the position is shifted down by three;
                // position 3 maps to the first contact. No callback fires when no item is found,
                // but the dialog still closes.
                Contact item = mAdapter != null ? mAdapter.getItem(position - 3) : null;
                if (item != null) {
                    mCurrentSelectedHelper = item.getContactForPersonId();
                    mCallback.onHelperPickedAsked(mCurrentSelectedHelper, getUserArgs());
                }
                break;
        }
        // Allowing state loss lets the pick close the dialog even when the host has already saved
        // its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the latest pick so a recreated dialog checks the same adapter row.
        outState.putString(KEY_CURRENT_SELECTED_HELPER_ID, mCurrentSelectedHelper);
        super.onSaveInstanceState(outState);
    }

    /**
     * Set callback
     *
     * @param callback the callback, or null to use the fallback
     */
    public void setCallback(@Nullable Callback callback) {
        // A null callback is replaced by the fallback, so mCallback is never null.
        mCallback = callback != null ? callback : Fallback.INSTANCE;
    }

    /**
     * Shortcut to get default selected helper id from arguments
     *
     * @return the default selected helper id
     */
    public final String getDefaultSelectedHelperId() {
        // Can return null when no default helper id was passed.
        return getArguments().getString(KEY_DEFAULT_SELECTED_HELPER_ID);
    }

    /**
     * Shortcut to get user args
     *
     * @return the user args bundle
     */
    @Nullable
    public final Bundle getUserArgs() {
        // Null when newInstance was given no user args.
        return getArguments().getBundle(KEY_USER_ARGS);
    }
}
