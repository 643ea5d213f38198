/*
 * Drives the screen that creates or edits one to-do for the selected person: a description, a
 * completed flag and an assignee picked from a helper dialog. The base edit fragment owns the
 * draft lifecycle and calls back here to build an empty draft, copy fields to and from it,
 * validate it, stamp it before commit and log analytics. A helpers loader decides whether the
 * assign label is shown at all. Picking a helper updates the draft, and a contact lookup by
 * responsible person id comes back as a RestoreContentEvent that sets the label text.
 */
package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Helper;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.HelperPickerDialogFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

public class TodoEditFragment extends BaseEditFragment implements //
        LoaderManager.LoaderCallbacks, //
        HelperPickerDialogFragment.Callback {

    public static final String TAG = TodoEditFragment.class.getSimpleName();

    /**
     * Loader ids come from TAG plus a per-loader key, so the two ids here differ from each other.
     */
    public static final int HELPERS_LOADER_ID = Authorities.createLoaderId(TAG, "helpersLoader");
    /**
     * Not passed to initLoader; restoreAssignPerson sends it with the contact lookup, and
     * onRestoreEvent uses it to pick out the matching result.
     */
    public static final int ASSIGN_PERSON_LOADER_ID = Authorities.createLoaderId(TAG, "assignPersonLoader");

    @BindView(R.id.module_todo_edit_completed)
    public CheckBox mCompletedCheck;

    @BindView(R.id.module_todo_edit_description_edit)
    public ClearEditText mDescriptionTxt;

    @BindView(R.id.module_todo_edit_assign)
    public TextView mTodoAssign;

    /**
     * Kept so the dialog's callback can be pointed at this fragment again after the activity is
     * recreated, and cleared when the view goes away.
     */
    public HelperPickerDialogFragment mHelperPickerDialogFragment;
    /**
     * Built in onCreate, which runs before onActivityCreated starts the helpers loader, so it is
     * set when onCreateLoader reads it.
     */
    public PreparedQuery<Helper> mHelperQuery;
    /**
     * Responsible person id as it was when fields were last restored from the draft;
     * logEntityAnalytics compares the final draft against it.
     */
    public String mReassignPersonId;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; only onDraftLoaded uses it.
     */
    public final Handler mHandler = new Handler();

    /**
     * Creates a new instance of a {@link TodoEditFragment}.
     *
     * @return a new instance of a {@link TodoEditFragment}.
     */
    public static TodoEditFragment newInstance(Uri uri) {
        // Instantiate new fragment
        final TodoEditFragment instance = new TodoEditFragment();

        // Add arguments
        final Bundle args = new Bundle();
        // The URI is later read back through getUri(), and ModuleUri.getPersonId takes the person
        // id from it for the helper query and the picker dialog.
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        // Retaining the instance keeps the draft, query and reassign baseline in memory when the
        // activity is recreated.
        instance.setArguments(args);

        // Retain instance
        instance.setRetainInstance(true);

        return instance;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    /*
     * (non-Javadoc)
     * @see com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment#getEmptyDraft()
     */
    @Override
    public BaseCachedModel getEmptyDraft() {
        final Todo todo;
        todo = Todo.create(mPersonSelected.getLocalId());
        todo.setPersonId(mPersonSelected.getId());
        todo.setAuthorId(mPersonYou.getId());
        return todo;
    }

    /*
     * (non-Javadoc)
     * @see com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment#isDraftValid()
     */
    @Override
    public boolean isDraftValid() {
        final boolean modelIsValid;
        // The toast below is the only feedback when the description fails the check, and false
        // keeps the draft from being committed.
        modelIsValid = ViewGroupUtilsApi14.isFieldIsValid(((Todo) mDraft).getDescription());
        if (!modelIsValid) {
            CareDroidToast.showText(getActivity(), R.string.module_todo_list_edit_add_something, CareDroidToast.Style.INFO);
        }
        return modelIsValid;
    }

    /*
     * (non-Javadoc)
     * @see com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment#logEntityAnalytics()
     */
    @Override
    public void logEntityAnalytics() {
        final String children = ((Todo) mDraft).getResponsiblePersonId();
        // Both branches log a reassignment when the ids differ and at least one side is set.
        // Baseline "A", draft "B" or empty: first branch. Baseline empty, draft "B": second
        // branch. Both "A", or both empty: plain edit with no properties.
        if (!TextUtils.isEmpty(mReassignPersonId) && !mReassignPersonId.equals(children)) {
            final JSONObject propertiesJson = new JSONObject();
            Analytics.getInstance().put(propertiesJson, "To-do action", "Reassigned to-do");
            Analytics.getInstance().trackModuleEvent("Item edited", "To-do", propertiesJson);
        } else if (!TextUtils.isEmpty(children) && !children.equals(mReassignPersonId)) {
            final JSONObject propertiesJson = new JSONObject();
            Analytics.getInstance().put(propertiesJson, "To-do action", "Reassigned to-do");
            Analytics.getInstance().trackModuleEvent("Item edited", "To-do", propertiesJson);
        } else {
            Analytics.getInstance().trackModuleEvent("Item edited", "To-do", null);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    /*
     * (non-Javadoc)
     * @see com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The base class's onActivityCreated starts the URI loader.
        // Start URI Loader
        super.onActivityCreated(savedInstanceState);

        // Attach dialog fragment callback
        mHelperPickerDialogFragment = (HelperPickerDialogFragment) mFragmentManager.findFragmentByTag(HelperPickerDialogFragment.TAG);
        // Only present when a picker survived a recreation of the activity; its old callback would
        // still point at the previous instance.
        if (mHelperPickerDialogFragment != null) {
            mHelperPickerDialogFragment.setCallback(this);
        }

        // Start Helpers Loader
        LoaderManager.getInstance(TodoEditFragment.this).initLoader(HELPERS_LOADER_ID, null, TodoEditFragment.this);
    }

    /*
     * (non-Javadoc)
     * @see com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String personYouId;
        personYouId = SessionController.getInstance().getPersonId();
        mHelperQuery = ViewGroupUtilsApi14.prepareHelpersQuery(ModuleUri.getPersonId(getUri()), personYouId);
    }

    /*
     * (non-Javadoc)
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        // Only the helpers loader is built here; any other id gets null.
        return HELPERS_LOADER_ID == id ? OrmliteLoader.createLoader(getActivity(), Helper.class, mHelperQuery, SessionController.getInstance()) : null;
    }

    /*
     * (non-Javadoc)
     * @see com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment#getLayoutId()
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_todo_edit;
    }

    /*
     * (non-Javadoc)
     * @see com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        // Detaching first stops a dialog that outlives the view from calling back into fields that
        // are about to be unbound.
        if (mHelperPickerDialogFragment != null) {
            mHelperPickerDialogFragment.setCallback(null);
            mHelperPickerDialogFragment = null;
        }
        super.onDestroyView();
    }

    /*
     * (non-Javadoc)
     * @see com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment#onDraftLoaded()
     */
    @Override
    public void onDraftLoaded() {
        // Show keyboard with a delay
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // The view may already be gone half a second after the draft loads, so the
                // keyboard is only requested while it still exists.
                if (ensureView()) {
                    ViewGroupUtilsApi14.changeKeyboardVisibilityFromWindow(getActivity(), mDescriptionTxt, true);
                }
            }
        }, 500);
    }

    /*
     * (non-Javadoc)
     * @see com.evvinex.caredroid.careapp.ui.common.HelperPickerDialogFragment.Callback#onHelperPickedAsked(java.lang.String,
     * android.os.Bundle)
     */
    @Override
    public void onHelperPickedAsked(final String helperId, final Bundle args) {
        ((Todo) mDraft).setResponsiblePersonId(helperId);
        ((Todo) mDraft).setIsNeedsVolunteer(false);
        ((Todo) mDraft).setIsAssignmentRequired(true);
        // The responsible id is now set, so refreshAssignmentState leaves the label alone and
        // restoreAssignPerson starts the lookup that fills in the helper's name.
        refreshAssignmentState();
        restoreAssignPerson();
    }

    /*
     * (non-Javadoc)
     * @see com.evvinex.caredroid.careapp.ui.common.HelperPickerDialogFragment.Callback#onHelperPickedNeedsVolunteerAsked(android.os.Bundle)
     */
    @Override
    public void onHelperPickedNeedsVolunteerAsked(final Bundle args) {
        ((Todo) mDraft).setResponsiblePersonId(BaseCachedModel.INVALID_SERVER_ID);
        ((Todo) mDraft).setIsNeedsVolunteer(true);
        ((Todo) mDraft).setIsAssignmentRequired(true);
        // The label only changes here if TextUtils.isEmpty treats INVALID_SERVER_ID as empty; the
        // same holds for the unassigned case below.
        refreshAssignmentState();
    }

    /*
     * (non-Javadoc)
     * @see com.evvinex.caredroid.careapp.ui.common.HelperPickerDialogFragment.Callback#onHelperPickedUnassignedAsked(android.os.Bundle)
     */
    @Override
    public void onHelperPickedUnassignedAsked(final Bundle args) {
        ((Todo) mDraft).setResponsiblePersonId(BaseCachedModel.INVALID_SERVER_ID);
        ((Todo) mDraft).setIsNeedsVolunteer(false);
        ((Todo) mDraft).setIsAssignmentRequired(false);
        refreshAssignmentState();
    }

    /*
     * (non-Javadoc)
     * @see com.evvinex.caredroid.careapp.ui.common.HelperPickerDialogFragment.Callback#onHelperPickedYouAsked(java.lang.String,
     * android.os.Bundle)
     */
    @Override
    public void onHelperPickedYouAsked(final String helperId, final Bundle args) {
        // Choosing yourself is handled exactly like choosing any other helper id.
        onHelperPickedAsked(helperId, args);
    }

    /*
     * (non-Javadoc)
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoadFinished(androidx.loader.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        final LoaderResult loaderResult = (LoaderResult) data;
        if (HELPERS_LOADER_ID == loader.getId()) {
            // Only the helpers loader reaches this branch, and the assign label stays visible only
            // when at least one helper came back.
            final List<Helper> helpers = (List<Helper>) loaderResult.mRaw;
            ViewUtils.toggleVisibility(!helpers.isEmpty(), mTodoAssign);
        }
    }

    /*
     * (non-Javadoc)
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoaderReset(androidx.loader.content.Loader)
     */
    @Override
    public void onLoaderReset(final Loader loader) {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Events
    ///////////////////////////////////////////////////////////////////////////

    /*
     * (non-Javadoc)
     * @see com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment#prepareDraftForCommit()
     */
    @Override
    public void prepareDraftForCommit() {
        final String now;
        now = ViewGroupUtilsApi14.getTimeNowUTCStr();
        if (TextUtils.isEmpty(((Todo) mDraft).getCreatedAt())) {
            ((Todo) mDraft).setCreatedAt(now);
        }
        ((Todo) mDraft).setUpdateAuthorId(mPersonYou.getId());
        ((Todo) mDraft).setUpdatedAt(now);
    }

    /*
     * (non-Javadoc)
     * @see com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment#prepareDraftFromFields()
     */
    @Override
    public void prepareDraftFromFields() {
        ((Todo) mDraft).setDescription(mDescriptionTxt.getTrimmedText());
        ((Todo) mDraft).setIsCompleted(mCompletedCheck.isChecked());
    }

    /*
     * (non-Javadoc)
     * @see com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment#restoreFieldsFromDraft()
     */
    @Override
    public void restoreFieldsFromDraft() {
        // Does nothing without a bound view or draft, since it writes straight into the widgets.
        if (ensureView() && mDraft != null) {
            mCompletedCheck.setChecked(((Todo) mDraft).isCompleted());
            mDescriptionTxt.setText(((Todo) mDraft).getDescription());
            // Puts the cursor at the end of the restored text, or at 0 when there is none.
            mDescriptionTxt.setSelection(mDescriptionTxt.getText() != null ? mDescriptionTxt.getText().length() : 0);
            // Records the baseline that logEntityAnalytics uses to spot a reassignment.
            mReassignPersonId = ((Todo) mDraft).getResponsiblePersonId();
            if (((Todo) mDraft).isNeedsVolunteer()) {
                mTodoAssign.setText(getString(R.string.helper_picker_dialog_needs_volunteer));
            } else {
                restoreAssignPerson();
            }
        }
    }

    /**
     * Otto delivers restore results for any loader id, so this handler keeps only successful
     * results of the assignee lookup and ignores a null content.
     */
    @Subscribe
    public void onRestoreEvent(final RestoreContentEvent event) {
        if (event.mLoaderId == ASSIGN_PERSON_LOADER_ID && CareAppException.isSuccess(event.mResult)) {
            if (event.mContent != null) {
                final Contact contact = (Contact) event.mContent;
                // The name is resolved against the session person id, with R.string.you passed in,
                // before it goes into the assigned-to text.
                final String resolvedName = Contact.resolveNameFromSession(getActivity(), contact.getContactForPersonId(), SessionController
                        .getInstance().getPersonId(), contact.getBestName(), R.string.you);
                mTodoAssign.setText(getString(R.string.module_todo_list_assigned, resolvedName));
            }
        }
    }

    /**
     * Refresh the assignment state of the view
     */
    public final void refreshAssignmentState() {
        // Writes the label only when no responsible person is set; otherwise it is left for the
        // contact lookup to fill in.
        if (TextUtils.isEmpty(((Todo) mDraft).getResponsiblePersonId())) {
            mTodoAssign.setText(((Todo) mDraft).isNeedsVolunteer() ? getString(R.string.helper_picker_dialog_needs_volunteer) : getString(R.string.module_todo_list_add_assign));
        }
    }

    /**
     * Restore assigned person
     */
    public final void restoreAssignPerson() {
        // Looks up the contact whose contact_for_person_id equals the draft's responsible person
        // and restores it under ASSIGN_PERSON_LOADER_ID, so onRestoreEvent handles the result.
        if (!TextUtils.isEmpty(((Todo) mDraft).getResponsiblePersonId())) {
            try {
                final QueryBuilder builder = mContent.getBaseDao(Contact.class).queryBuilder();
                builder.where().eq("contact_for_person_id", ((Todo) mDraft).getResponsiblePersonId());
                mContent.edit().restore(ASSIGN_PERSON_LOADER_ID, Contact.class, builder, null);
            } catch (final SQLException e) {
                // A query that cannot be built is only logged, and the label keeps its previous
                // text.
                Log.w(TAG, "Failed to prepare query to retreive helper info.");
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Callbacks
    ///////////////////////////////////////////////////////////////////////////

    @OnClick(R.id.module_todo_edit_assign)
    void onAssignButtonClicked() {
        // Skipped while paused, because a fragment transaction started then could come after the
        // state has been saved.
        if (!mIsPaused) {
            Fragment previous = mFragmentManager.findFragmentByTag(HelperPickerDialogFragment.TAG);

            final FragmentTransaction transaction = mFragmentManager.beginTransaction();

            if (previous != null) {
                // Removing any open picker in the same transaction keeps only one dialog under
                // this tag.
                transaction.remove(previous);
            }

            // The dialog starts from the draft's current responsible person and volunteer flag, so
            // it opens showing the present choice.
            mHelperPickerDialogFragment = HelperPickerDialogFragment.newInstance(0, ModuleUri.getPersonId(getUri()), ((Todo) mDraft).getResponsiblePersonId(), //
                    ((Todo) mDraft).isNeedsVolunteer(), null);
            mHelperPickerDialogFragment.setCallback(TodoEditFragment.this);
            mHelperPickerDialogFragment.show(transaction, HelperPickerDialogFragment.TAG, false);
        }
    }
}
