package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.analytics.AnalyticsEvent;
import com.evvinex.caredroid.analytics.AnalyticsProperty;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.careapp.ui.components.toolbar.BaseComponentContextualAppBar;
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentEditAppBar;
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentEditAppbarInteractions;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.sql.SQLException;

/**
 * Load a specified piece of data for a Person and display (and later save it).
 * <p/>
 * Act as a controller between the data source and the view, with the goal to create data from scratch.
 * <ul>
 * <li><b>FUNCTIONS</b></li>
 * <ul>
 * <li>Either load data from a persisted source (if existing) or create a new empty content.</li>
 * <li>Display data properly for proper edition.</li>
 * </ul>
 * <li><b>CONTRACT</b></li>
 * <ul>
 * <li>Original data are loaded from an internal provider.</li>
 * <li>A subclass fills the views from the draft and the draft from the views.</li>
 * </ul>
 * </ul>
 *
 */
public abstract class BaseEditFragment<T extends BaseCachedModel> extends BaseFragment implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, ComponentEditAppbarInteractions {

    //******************************************************************************
    //**** Attributes
    //******************************************************************************

    /** Tag. */
    public static final String TAG = BaseEditFragment.class.getSimpleName();

    /** Key used to store the loaded draft in bundle. */
    public final static String KEY_LOADED_DRAFT = Authorities.createStateConst(TAG, "loadedDraft");
    /** Key used to store the current draft in bundle. */
    public final static String KEY_CURRENT_DRAFT = Authorities.createStateConst(TAG, "currentDraft");
    /** Key used to persist new state. */
    public final static String KEY_IS_NEW = Authorities.createStateConst(TAG, "isNewEntity");

    /** Is the draft a new draft ?. */
    public boolean mIsNewEntity;
    /**
     * Set once the first dispatch has run onDraftLoaded(); it is never reset, so later dispatches
     * only refresh the views.
     */
    public boolean mOnDraftLoadedDispatched;

    /** Loaded draft model. */
    public T mLoadedDraft;
    /** Current draft model. */
    public T mDraft;

    /** App bar. */
    public ComponentEditAppBar mComponentEditAppBar;

    /** Module callback to talk to the app. */
    public ModuleCallback mCallback;

    /** Currently displayed alert dialog. */
    public AlertDialog mAlertDialog;

    /** Handler to perform actions. */
    public final Handler mHandler = new Handler();

    /**
     * Both persons must be set before onSegmentsLoaded() will call loadDraft().
     */
    public Person mPersonSelected;
    public Person mPersonYou;

    //******************************************************************************
    //**** Override
    //******************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // After a restart, both drafts come back from the bundle, so loadDraft() finds mDraft
            // set and only dispatches it without querying the database.
            mLoadedDraft = (T) savedInstanceState.getParcelable(KEY_LOADED_DRAFT);
            mDraft = (T) savedInstanceState.getParcelable(KEY_CURRENT_DRAFT);
            mIsNewEntity = savedInstanceState.getBoolean(KEY_IS_NEW);
        } else {
            mDraft = null;
            mLoadedDraft = null;
            mIsNewEntity = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupComponentAppBar(view, R.menu.component_app_toolbar_edit_menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The draft can arrive before the view exists; fields are filled here only when both are
        // present, otherwise dispatchDraftLoaded() does it later.
        if (ensureView()) {
            if (mDraft != null) {
                prepareViewConstraints();
                restoreFieldsFromDraft();
            }
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // With no parent fragment, a fallback callback is used, so mCallback is never null after
        // attach.
        mCallback = mParentFragment == null ? ModuleCallback.Fallback.INSTANCE : (ModuleCallback) mParentFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Views are copied into mDraft first, so saved state holds the user's unsaved edits and
        // not the last loaded values.
        prepareDraftFromFields();
        bundle.putParcelable(KEY_LOADED_DRAFT, mLoadedDraft);
        bundle.putParcelable(KEY_CURRENT_DRAFT, mDraft);
        bundle.putBoolean(KEY_IS_NEW, mIsNewEntity);
    }

    @Override
    public boolean offlineModeSupported(Uri uri) {
        boolean supported = false;
        try {
            // Editing offline is allowed only when the entity is already in the local database and
            // passes allowEdition; a missing row or any error gives false.
            final QueryBuilder<T, Long> builder = Content.get().getBaseDao(getEntityClass()).queryBuilder();
            builder.where().eq("_id", ModuleUri.getEntityId(uri));
            final BaseCachedModel model = builder.queryForFirst();
            if (model != null && UiUtils.allowEdition(model)) {
                supported = true;
            }
        } catch (Exception e) {
            CareDroidBugReport.report("Error while trying to figure out if we can edit offline.", e);
        }
        return supported;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public boolean observeCurrentPerson() {
        return true;
    }

    /**
     * Show the progress dialog; the loading and saving progress is delayed.
     */
    @Override
    public void showProgressDialog(boolean cancellable, final String message) {
        //Start the progress delayed, avoid to have a flash for fast loading operations.
       if (TextUtils.equals(message, getString(R.string.saving))) {
         // Only the "saving" and "loading" messages are delayed by one second;
         // hideProgressDialog() cancels them, so an operation shorter than that shows no dialog.
         mHandler.postDelayed(mShowSavingRunnable, 1000);
       } else if (TextUtils.equals(message, getString(R.string.loading))) {
         mHandler.postDelayed(mShowLoadingRunnable, 1000);
       } else {
         super.showProgressDialog(cancellable, message);
       }
     }

   /** Runnable to show the saving data progress. */
    public final Runnable mShowSavingRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable may fire after the view is gone, so it shows nothing then.
            if (ensureView())
                BaseEditFragment.super.showProgressDialog(false, getResources().getString(R.string.saving));
        }
    };

     /** Runnable to show the loading data progress. */
     public final Runnable mShowLoadingRunnable = new Runnable() {
         @Override
         public void run() {
             if (ensureView())
               BaseEditFragment.super.showProgressDialog(false, getResources().getString(R.string.loading));
           }
     };

    @Override
    public void hideProgressDialog() {
        // Both pending runnables are removed, otherwise a delayed dialog could appear after the
        // work has finished.
        mHandler.removeCallbacks(mShowLoadingRunnable);
        mHandler.removeCallbacks(mShowSavingRunnable);
        super.hideProgressDialog();
    }

    @Override
    public void onDestroyView() {
        // The dialog holds the activity window; it is dismissed before the view is torn down.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        super.onDestroyView();
    }

    //******************************************************************************
    //**** User Action
    //******************************************************************************

    @Override
    public boolean onBackButtonPressed() {
        // The event is always consumed; with unsaved changes, hasUnsavedChanges() has already
        // shown the discard prompt.
        if (!hasUnsavedChanges())
            cancelEditFragment();
        //otherwise, dialog prompt should be shown

        return true;
    }

    @Override
    public void onComponentEditAppBarCancelClicked() {
        if (!hasUnsavedChanges())
            cancelEditFragment();
        //otherwise, dialog prompt should be shown
    }

    /** Close the edit fragment and cancel any edition. */
    public void cancelEditFragment() {
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).on(ModuleUri.getEntityName(getUri())).build());
    }


    @Override
    public void onCurrentPersonLoaded(Person selected) {
      mPersonSelected = selected;
    }

    @Override
    public void onSegmentUserLoaded(Person currentPerson) {
      mPersonYou = currentPerson;
    }

    @Override
    public void onSegmentsLoaded() {
      if (mPersonSelected != null && mPersonYou != null) {
        // Load the draft once both the selected person and the user are known.
        loadDraft();
      }
    }

    /**
     * This has a side effect: it syncs the draft from the fields and, on a difference, shows the
     * keep/discard dialog with this fragment as listener.
     */
    public boolean hasUnsavedChanges() {

        prepareDraftFromFields();
        boolean hasUnsavedChanges = hasDraftChanged(mLoadedDraft, mDraft);

        if (hasUnsavedChanges) {
            MaterialAlertDialogBuilder builder = new ComponentAlertDialogBuilder(getActivity());
            builder.setMessage(R.string.module_edit_unsaved_changes);
            builder.setPositiveButton(R.string.module_edit_keep_editing, this);
            builder.setNegativeButton(R.string.module_edit_discard, this);
            builder.setOnCancelListener(this);
            mAlertDialog = builder.show();
        }

        return hasUnsavedChanges;
    }

    /** Method called when content saved with success. */
    public void logEntityAnalytics() {
        final String title = mIsNewEntity ? "Item added" : "Item edited";
        final ModuleConfig config = ModulesProvider.getInstance().get(getUri());
        final String moduleName = config.getAnalyticsType();
        AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder().setTitle(title);
        AnalyticsProperty properties = new AnalyticsProperty(builder);
        properties.customProperty("Type", moduleName);
        addAdditionalEventProperties(properties);
        Analytics.getInstance().trackEvent(properties.build());
    }

    /**
     * Override to add additional properties on event when an entity is added or edited.
     *
     * @param properties
     */
    public void addAdditionalEventProperties(AnalyticsProperty properties) {
        // Base method does nothing ...
    }

    //******************************************************************************
    //**** Saving
    //******************************************************************************

    public final void saveDraft() {
        // Allowed-edition is checked on the draft before the fields are copied in; if it is
        // refused, nothing is saved.
        if (!UiUtils.allowEdition(mDraft)) {
            CareDroidToast.showText(getActivity(), R.string.offline_content_edition_finish, CareDroidToast.Style.INFO);
            return;
        }

        prepareDraftFromFields();
        if (!isDraftValid()) {
            //TODO Give some information to users.
            return;
        }

        prepareDraftForCommit();
        // The draft flag is cleared only after validation and commit preparation, just before the
        // store.
        mDraft.setIsDraft(false);
        saveDraftToDatabase();
    }

    public boolean saveDraftToDatabase() {
        final long loaderId = getDraftSaverId();
        // A store already running under the same saver id is not restarted, so repeated save taps
        // do not write twice; false reports that.
        if (!mContent.edit().isSaving(loaderId)) {
            //Start the progress delayed, avoid to have a flash for fast loading operations.
            mHandler.postDelayed(mShowSavingRunnable, 1000);
            mContent.edit().store(loaderId, getEntityClass(), mDraft);
            return true;
        }

        return false;
    }

    //******************************************************************************
    //**** App Bar
    //******************************************************************************

    @Override
    public void setComponentAppBar(ComponentEditAppBar appBar) {
        mComponentEditAppBar = appBar;
    }

    @Override
    public ComponentEditAppBar getComponentAppBar() {
        return mComponentEditAppBar;
    }

    @Override
    public void onComponentEditAppBarSaveClicked() {
        saveDraft();
    }

    //******************************************************************************
    //**** Drafts
    //******************************************************************************

    /** @return A new empty draft. */
    public abstract T getEmptyDraft();

    /** @return the model Class for which the module is used. */
    public Class<T> getEntityClass() {
        final ModuleConfig config = ModulesProvider.getInstance().get(getUri());
        return (Class<T>) config.getModelClass();
    }

    /**
     * Load the draft, or dispatch it if it is already loaded.
     */
    public void loadDraft() {
        // A draft already in memory (from state or an earlier load) is dispatched on a later
        // message loop pass rather than reloaded.
        if (mDraft != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchDraftLoaded();
                }
            });

            return;
        }

        final QueryBuilder<T, Long> builder = Content.get().getBaseDao(getEntityClass()).queryBuilder();
        try {
            // If the query setup fails, an error toast is shown but the restore still runs with
            // the builder as far as it got.
            setupDraftLoader(builder);
        } catch (SQLException e) {
            Log.e(TAG, "Failed to restore or load the content.", e);
            CareDroidToast.showText(getActivity(), R.string.module_edit_load_error, CareDroidToast.Style.ALERT);
        }

        //Restore
        final long loaderId = getDraftLoaderId();
        final Class<T> clazz = getEntityClass();
        // The restore starts only when no load with this loader id is in progress.
        if (!mContent.edit().isLoading(loaderId)) {
            //Start the progress delayed, avoid to have a flash for fast loading operations.
            mHandler.postDelayed(mShowLoadingRunnable, 1000);
            mContent.edit().restore(loaderId, clazz, builder, null);
        }
    }

    /**
     * Ask to load the draft. Override this method to change the way you load data (limiting records, sorting, filtering...).
     * @param builder The builder
     * @throws SQLException
     */
    public void setupDraftLoader(QueryBuilder<T, Long> builder) throws SQLException {
        builder.where().idEq(ModuleUri.getEntityId(getUri()));
    }

    /**
     * Dispatch what must be dispatch when the draft is ready because loaded or created.
     */
    public final void dispatchDraftLoaded() {
        if (!mOnDraftLoadedDispatched) {
            mOnDraftLoadedDispatched = true;
            onDraftLoaded();
        }

        if (ensureView()) {
            prepareViewConstraints();
            restoreFieldsFromDraft();
        }
    }

    /**
     * The draft has been loaded or created. Take care of previously loaded data if needed.
     * This fragment handle creation of an empty draft if needed.
     */
    public abstract void onDraftLoaded();

    /** Give the opportunity for implementations to setup viewing constraint. */
    public void prepareViewConstraints() {
        //Do nothing, can override.
    }

    /**
     * The draft is ready, we can restore it in the views.
     */
    public abstract void restoreFieldsFromDraft();

    /** Copy the values of the views into the draft. */
    public abstract void prepareDraftFromFields();

    /** Things to do before committing changes. */
    public abstract void prepareDraftForCommit();

    /** @return {@code true} if the draft is an error free one. */
    public abstract boolean isDraftValid();

    @Subscribe
    public void onRestoreDraftEvent(RestoreContentEvent event) {
        // Events are shared on the bus; only the one matching this instance's loader id is
        // handled.
        if (event.mLoaderId == getDraftLoaderId()) {
            String logMessage = "onRestoreEvent(): event=" + event;
            hideProgressDialog();
            mDraft = (T) event.mContent;
            // The entity counts as new when nothing was found or the loaded row is itself new;
            // this is read before an empty draft replaces null.
            mIsNewEntity = mDraft == null || mDraft.isNew();
            if (mDraft == null) {
                mDraft = getEmptyDraft();
                if (mDraft != null) {
                    mDraft.setIsNew(true); //Add this for safety
                }
            }
            // This dereferences mDraft, so getEmptyDraft() must not return null.
            mDraft.setIsDraft(true);
            dispatchDraftLoaded();

            // The snapshot for change detection is taken only once, so a draft restored from state
            // keeps its original baseline.
            if (mLoadedDraft == null) {
                mLoadedDraft = (T) mDraft.deepClone();
            }
        }
    }

    @Subscribe
    public void onStoreDraftEvent(StoreContentEvent event) {
        if (event.mLoaderId == getDraftSaverId()) {
            String logMessage = "onStoreEvent(): event=" + event;
            hideProgressDialog();
            com.evvinex.caredroid.CareDroidException e = event.mResult;
            // Success needs both a success result and a non-zero stored id.
            final boolean success = CareAppException.isSuccess(e) && event.mContentId != 0;
            onDraftSaved(success);
        }
    }

    public void onDraftSaved(boolean success) {
        onDraftSaved(success, null);
    }

    /** Process what must be done when the draft has been saved. Subclass can override this method to process redirection in case of errors. */
    public void onDraftSaved(boolean success, Uri resultUri) {
        ModuleUri builder;
        if (success) {
            logEntityAnalytics();
            syncModule();
            // On success, analytics and a sync run and listeners are notified before the module is
            // asked to close.
            Content.get().getSyncableDao(getEntityClass(), true).notifyContentChanges();
            builder = ModuleUri.performActionEditCloseSend();
        } else {
            builder = ModuleUri.performActionEditCloseFailed();
        }
        if (resultUri != null) {
            builder.withModuleResultUri(resultUri);
        }
        final ModuleConfig config = ModulesProvider.getInstance().get(getUri());
        mCallback.onModuleActionAsked(builder.forPerson(getUri()).on(config.getName()).build());
    }

    public boolean hasDraftChanged(T loadedDraft, T draft) {
        return BaseCachedModel.diff(loadedDraft, draft);
    }

    public void syncModule() {
        UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), ModulesProvider.getInstance().get(getUri()).getContentType());
    }

    /**
     * The id includes the instance's identity hash, so two fragments of this class do not pick up
     * each other's load events.
     */
    public long getDraftLoaderId() {
        return Authorities.createLoaderId(
                TAG,
                new StringBuilder("loaderId").append(System.identityHashCode(this)).toString());
    }

    /**
     * The "saverId" prefix keeps save events apart from load events of the same instance.
     */
    public long getDraftSaverId() {
        return Authorities.createLoaderId(
                TAG,
                new StringBuilder("saverId").append(System.identityHashCode(this)).toString());
    }

    //******************************************************************************
    //**** DialogInterface.OnClickListener
    //******************************************************************************

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button closes the dialog; only Discard leaves the editor, and Keep editing does
        // nothing.
        mAlertDialog = null;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                cancelEditFragment();
                break;
            default:
                //Should never happen
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        mAlertDialog = null;
    }

}
