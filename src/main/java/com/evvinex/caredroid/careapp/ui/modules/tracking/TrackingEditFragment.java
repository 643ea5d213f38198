/*
 * Shows and saves the tracker entry forms for one person, with one child edit fragment per tracker
 * type. onCreate prepares two queries: the distinct sample types the person has recorded, and the
 * single sample named by the URI's nested entity id. When the URI names a tracker type, only that
 * form is shown; for "default", the types loader feeds postQueryProcessor, then hidden trackers
 * are filtered out and refreshUi attaches the forms and starts the sample loader that refills them
 * from an existing draft. Saving turns each form into a Sample for SampleSaverTask, and the bus
 * event that follows triggers a sync and asks the parent callback to close. Child forms send their
 * actions back through onModuleActionAsked.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.animation.LayoutTransition;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.components.toolbar.BaseComponentContextualAppBar;
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentEditAppBar;
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentEditAppbarInteractions;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.SampleRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.utils.DateUtils;
import com.evvinex.caredroid.utils.ListProcessor;
import com.evvinex.caredroid.utils.RunnableExt;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDateTime;

import app.helpers.AppHelper;

/**
 * Acts as the loader callback and types post-processor, the save callback for SampleSaverTask, the
 * handler for the edit app bar buttons, and the ModuleCallback given to every child tracker form
 * in attachFragment.
 */
public class TrackingEditFragment extends BaseFragment implements LoaderManager.LoaderCallbacks,
        LoaderResult.PostLoaderProcessor<List<Sample>>, SampleSaverTask.PostSaveCallback,
        ComponentEditAppbarInteractions, ModuleCallback {

    public static final String TAG = TrackingEditFragment.class.getSimpleName();

    /**
     * Argument key under which getParameters looks for a parcelled Parameters in the URI
     * arguments.
     */
    public static final String KEY_PARAMETERS = Authorities.createKeyConst(TAG, "parameters");
    /**
     * Action a child form asks for so that the forms of every other tracker type are collapsed.
     */
    public static final String ACTION_EXPAND = Authorities.createAction("expandTracker");
    /**
     * Action a child form asks for so that its reminders are resolved in the background under
     * REMINDERS_SAVER_ID.
     */
    public static final String ACTION_SAVE_REMINDERS = Authorities.createAction("saveReminders");
    /**
     * Query parameter set to "true" on the viewer result URI built in onCustomQueryFinished when
     * reminders changed.
     */
    public static final String PARAMETER_REMINDERS = Authorities.createExtraConst("reminderCreated");

    /**
     * The two loader ids are destroyed in onDestroyView, while the two saver ids are only used
     * with the content edit queue and matched against ContentOperationEvent.
     */
    public static final int TRACKERS_LOADER_ID = Authorities.createLoaderId(TAG, "trackersLoad");
    public static final int SAMPLES_LOADER_ID = Authorities.createLoaderId(TAG, "samplesLoad");
    public static final int SAMPLES_SAVER_ID = Authorities.createLoaderId(TAG, "samplesSave");
    public static final int REMINDERS_SAVER_ID = Authorities.createLoaderId(TAG, "remindersSave");

    /**
     * Root, top and bottom groups get CHANGING transitions in onCreateView, so size changes
     * animate when forms expand or collapse.
     */
    @BindView (R.id.module_tracking_edit_root) public ViewGroup mTrackersRoot;
    @BindView (R.id.module_tracking_edit_trackers_top) public ViewGroup mTrackersTop;
    @BindView (R.id.module_tracking_edit_trackers_bottom) public ViewGroup mTrackersBottom;
    /**
     * Visible only when refreshUi puts forms in both the top and the bottom group.
     */
    @BindView (R.id.module_tracking_edit_divider) public View mDivider;
    
    /* Parent callback, or the fallback when there is no parent */
    public ModuleCallback mCallback;
    /* If reminders where modified, this boolean is set to true */
    public boolean mReminderChanges;

    /**
     * Created with the fragment, so it posts to that thread's looper; used only for the delayed
     * keyboard display.
     */
    public final Handler mHandler = new Handler();

    /**
     * Built in onCreate; it returns one row per distinct sample type.
     */
    public PreparedQuery<Sample> mTrackersQuery;

    /**
     * Filled lazily by getParameters; onCreateView calls it, so later direct reads of this field
     * see a value.
     */
    public Parameters mParameters;

    /**
     * Matches the sample whose _id is the URI's nested entity id; it yields the draft to edit.
     */
    public PreparedQuery<Sample> mSampleQuery;

    /**
     * Existing sample from SAMPLES_LOADER_ID, or null when no row matches; passed to
     * SampleSaverTask and checked before saving.
     */
    public Sample mDraft;

    /**
     * Holds the per-person hidden tracker types and the preferences used for the recorded-entry
     * counter.
     */
    public TrackingLocalSettings mSettings;

    public ComponentEditAppBar mComponentEditAppBar;

    /**
     * Child forms get the same URI in attachFragment, but with false as the last setupInstance
     * argument.
     */
    public static TrackingEditFragment newInstance(Uri person) {
        TrackingEditFragment fragment = new TrackingEditFragment();
        BaseFragment.setupInstance(fragment, person, true);
        return fragment;
    }

    @Override
    public boolean offlineModeSupported(Uri uri) {
        try {
            QueryBuilder<Sample, ?> builder = Content.get().getBaseDao(Sample.class).queryBuilder();
            builder.where().eq("_id", ModuleUri.getNestedEntityId(uri));
            Sample sample = builder.queryForFirst();
            return sample == null || UiUtils.allowEdition(sample);
        } catch (Exception e) {
            CareDroidBugReport.report("Error while trying to figure out if we can edit offline.", e);
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            QueryBuilder<Sample, ?> builder = Content.get().getBaseDao(Sample.class).queryBuilder();
            // Selecting only "type", grouped and sorted ascending, collapses all of a person's
            // rows to one per type. For example, samples of types B, A, B give the rows A, B,
            // which postQueryProcessor maps to trackers in that order.
            builder.selectColumns("type");
            builder.where().eq("person_local_id", ModuleUri.getPersonId(getUri())).and().eq("is_deleted", false);
            builder.groupBy("type");
            builder.orderBy("type", true);
            mTrackersQuery = builder.prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        try {
            mSampleQuery = Content.get().getBaseDao(Sample.class).queryBuilder().where()
                    .eq("_id", ModuleUri.getNestedEntityId(getUri())).prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // The cast requires the registry to return a TrackingLocalSettings for "tracking"; any
        // other type throws ClassCastException.
        mSettings = (TrackingLocalSettings) AppHelper.moduleSettingsFor("tracking");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setupComponentAppBar(v, R.menu.component_app_toolbar_edit_menu);
        boolean showToolbar = getParameters().showToolbar;
        // With showToolbar off, the bar is hidden but the layout still works.
        mComponentEditAppBar.setVisibility(showToolbar ? View.VISIBLE : View.GONE);
        // CHANGING is off by default in LayoutTransition. These calls need the layout to give all
        // three groups a transition, or getLayoutTransition returns null and they throw.
        mTrackersRoot.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        mTrackersTop.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        mTrackersBottom.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUriLoader.start();
        // A concrete tracker type shows just that form, with complete false, so no extra trackers
        // go to the bottom group. Only "default" waits for the types loader.
        String trackerType = ModuleUri.getEntityIdString(getUri());
        if (!"default".equals(trackerType)) {
            List<Tracker> trackers = Collections.singletonList(TrackingRegistry.getInstance().getTracker(trackerType));
            refreshUi(trackers, false);
        } else {
            LoaderManager.getInstance(this).initLoader(TRACKERS_LOADER_ID, null, this);
        }
    }

    @Override
    public void onComponentEditAppBarCancelClicked() {
        closeEditor();
    }

    @Override
    public void onComponentEditAppBarSaveClicked() {
        saveSamplesAndReminders();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == TRACKERS_LOADER_ID) {
            return Content.get().getBaseDao(Sample.class).getSessionListLoader(
                    getActivity(), mTrackersQuery, false, this, SessionController.getInstance());
        } else if (id == SAMPLES_LOADER_ID) {
            return Content.get().getBaseDao(Sample.class).getSessionListLoader(
                    getActivity(), mSampleQuery, false, new SampleBindProcessor(), SessionController.getInstance());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        LoaderResult result = ((LoaderResult) data);
        if (loader.getId() == TRACKERS_LOADER_ID) {
            final long personId = ModuleUri.getPersonId(getUri());
            // The list comes from postQueryProcessor; any tracker the person has hidden in
            // settings is dropped before the forms are attached.
            ListProcessor<Tracker> processor = ListProcessor.on((List<Tracker>) result.mPostProcessResult);
            processor.filter(new ListProcessor.ListFilter<Tracker>() {
                @Override
                public boolean keep(Tracker tracker) {
                    return !mSettings.isHidden(tracker.mType, personId);
                }
            });
            refreshUi(processor.asList(), true);
        } else if (loader.getId() == SAMPLES_LOADER_ID) {
            List<Sample> rawSamples = (List<Sample>) result.mRaw;
            // Only the first matching row is used as the draft; an empty result leaves mDraft null
            // and the forms blank.
            mDraft = !rawSamples.isEmpty() ? rawSamples.get(0) : null;
            if (mDraft != null) {
                for (BaseTrackerEditFragment fragment : getEditFragments()) {
                    if (TextUtils.equals(fragment.getTrackerType(), mDraft.getType())) {
                        List<Measurement> measurements = mDraft.getMeasurements();
                        for (Measurement measurement : measurements) {
                            // Measurement fragments are keyed by measurement type. A type with no
                            // fragment, or one whose view is not ready, is skipped rather than
                            // failing the whole restore.
                            BaseMeasurementFragment f = fragment.mFragments.get(measurement.getType());
                            if (f == null || !f.ensureView()) {
                                continue;
                            }
                            // Each value is restored separately, so one value that cannot be
                            // parsed is reported without stopping the other measurements.
                            try {
                                f.setFieldsFromMeasurement(measurement.getValue());
                            } catch (Exception e) {
                                CareDroidBugReport.report("Error when trying to restore " + measurement.getType()
                                        + " measurement with value `" + measurement.getValue() + "`", e);
                            }
                        }
                        fragment.mNotes.setText(mDraft.getNotes());
                        String timestamp = mDraft.getTimestamp();
                        // Marks the date as set by hand before assigning the draft's timestamp,
                        // then redraws the date and time fields from it.
                        fragment.mDateTimeManuallySet = true;
                        fragment.mSampleDateTime = new LocalDateTime(DateUtils.getDateTimeFromTimestamp(timestamp));
                        fragment.updateDateTimeUi();
                    }
                }
            }
            // Runs 150 ms later, not at once, and checks ensureView again because the view may be
            // gone by then. The keyboard opens only if an EditText holds focus and showKeyboard is
            // set.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ensureView()) {
                        Window window = getActivity().getWindow();
                        View focus = window.getCurrentFocus();
                        if (focus instanceof EditText && getParameters().showKeyboard) {
                            ViewGroupUtilsApi14.changeKeyboardVisibilityFromWindow(getActivity(), focus, true);
                        }
                    }
                }
            }, 150);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) { }

    @Override
    public void onSampleSaveComplete(List<String> includedTypes) {
        mReminderChanges = false;
        if (ensureView()) {
            for (BaseTrackerEditFragment fragment : getEditFragments()) {
                if (includedTypes.contains(fragment.getTrackerType())) {
                    SampleRemindersEditFragment reminders = fragment.mReminders;
                    boolean changed = false;
                    if (reminders != null) {
                        fragment.getTracker();
                        changed = reminders.resolveRemindersModifications(true);
                    }
                    mReminderChanges |= changed;
                }
            }
        }
        // Every saved type is removed from the person's hidden set, so a type hidden before shows
        // again on the next types load.
        for (String trackerType : includedTypes) {
            long personId = ModuleUri.getPersonId(getUri());
            Set<String> hiddenModules = mSettings.getHiddenModules(personId);
            hiddenModules.remove(trackerType);
            mSettings.setHiddenModules(hiddenModules, personId);
        }
    }

    /**
     * Resolution order: the cached value, then a Parameters in the URI arguments under
     * KEY_PARAMETERS, then the defaults. The assignment inside the condition caches whatever the
     * URI gives.
     */
    public Parameters getParameters() {
        if (mParameters == null
                && (mParameters = (Parameters) ModuleUri.getParcelableArguments(getUri(), KEY_PARAMETERS)) == null) {
            mParameters = Parameters.generateDefault();
        }
        return mParameters;
    }

    /**
     * Returns the child fragments that are tracker forms, in the child manager's order. A null
     * fragment list gives an empty list.
     */
    public final List<BaseTrackerEditFragment> getEditFragments() {
        if (getChildFragmentManager().getFragments() == null) {
            return new ArrayList<>();
        }
        ListProcessor<Fragment> processor = ListProcessor.on(getChildFragmentManager().getFragments());
        processor.filter(new ListProcessor.ListFilter<Fragment>() {
            @Override public boolean keep(Fragment fragment) {
                return fragment instanceof BaseTrackerEditFragment;
            } });
        return (List) processor.asList();
    }

    /**
     * Refresh the UI from a list of {@link Tracker}. If {@code complete} is {@code true}, additional {@link Tracker}
     * will be displayed when possible, but at the bottom of the screen.
     *
     * @param trackers the list of tracker to display UI for.
     * @param complete flag to display additionnal entries.
     */
    public final void refreshUi(List<Tracker> trackers, boolean complete) {
        // Example: the default condition has trackers A, B, C and the loaded list is [B]. Then B
        // goes to the top group, A and C go to the bottom group, and the divider shows.
        ArrayList<Tracker> others = new ArrayList<>();
        if (complete) {
            others.addAll(TrackingRegistry.getInstance().getCondition("default").getTrackers());
            others.removeAll(trackers);
        }
        for (Tracker tracker : trackers) {
            // attachFragment reuses a child found by tag, so calling this again does not add
            // duplicate forms.
            attachFragment(tracker, R.id.module_tracking_edit_trackers_top);
        }
        for (Tracker tracker : others) {
            attachFragment(tracker, R.id.module_tracking_edit_trackers_bottom);
        }
        boolean showDivider = !trackers.isEmpty() && !others.isEmpty();
        mDivider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        // The draft is loaded only after the forms exist. initLoader reuses a running loader with
        // this id instead of starting a second one.
        LoaderManager.getInstance(this).initLoader(SAMPLES_LOADER_ID, null, this);
    }

    public final void closeEditor() {
        // The result URI from this fragment's own URI is carried into the cancelled-close action,
        // which is then addressed to the person and the tracking module.
        ModuleUri closeUri = ModuleUri.performActionEditCloseCancelled();
        closeUri.withModuleResultUri(ModuleUri.getModuleResultUri(getUri()));
        mCallback.onModuleActionAsked(closeUri.forPerson(getUri()).on("tracking").build());
    }

    /**
     * Expand a given edit tracker form.
     *
     * @param expandType the type of tracker to expand.
     */
    public final void expandTracker(String expandType) {
        // Only the other expanded forms are collapsed; the form of expandType keeps whatever state
        // it has.
        List<BaseTrackerEditFragment> fragments = getEditFragments();
        for (BaseTrackerEditFragment fragment : fragments) {
            if (!fragment.getTrackerType().equals(expandType) && fragment.mExpanded) {
                fragment.collapse();
            }
        }
    }

    @Override
    public ComponentEditAppBar getComponentAppBar() {
        return mComponentEditAppBar;
    }

    @Override
    public void setComponentAppBar(ComponentEditAppBar bar) {
        mComponentEditAppBar = bar;
    }

    public final void attachFragment(Tracker tracker, int container) {
        // One tag per tracker type, so a form restored by the child manager, for example after
        // recreation, is found again instead of being built twice.
        String tag = TAG + "." + tracker.mType;
        FragmentManager fm = getChildFragmentManager();
        BaseTrackerEditFragment fragment = (BaseTrackerEditFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            try {
                BaseTrackerEditFragment created = (BaseTrackerEditFragment)
                        Fragment.instantiate(getActivity(), tracker.getEditClassName(), null);
                setupInstance(created, getUri(), false);
                fragment = created;
                // commit() is asynchronous, so getEditFragments may not list the new form until
                // the transaction has run.
                fm.beginTransaction().add(container, fragment, tag).commit();
            } catch (Exception e) {
                CareDroidBugReport.report("Cannot instantiate BaseTrackerEditFragment for " + tracker.mType, e);
            }
        }
        if (fragment != null) {
            // Set on restored forms too, because a form recreated by the manager is a new instance
            // without this reference.
            fragment.mCallback = this;
        }
    }

    /**
     * Save all samples. Only not-empty Samples will be persisted. Returns {@code false} when a tracker has no valid
     * date and time, when a tracker's measurements cannot be prepared (that tracker's form is then expanded), or when
     * there is nothing to save.
     *
     * @return {@code true} if the samples were handed over for saving, otherwise {@code false}.
     */
    public boolean saveSamplesAndReminders() {
        // An existing draft that UiUtils.allowEdition rejects stops the save with an info toast
        // and nothing is queued.
        if (mDraft != null && !UiUtils.allowEdition(mDraft)) {
            CareDroidToast.showText(getActivity(), R.string.offline_content_edition_finish, CareDroidToast.Style.INFO);
            return false;
        }
        List<Sample> samples = new ArrayList<>();
        for (BaseTrackerEditFragment fragment : getEditFragments()) {
            Tracker tracker = fragment.getTracker();
            Sample sample = new Sample();
            sample.setIsNew(true);
            sample.setPersonLocalId(ModuleUri.getPersonId(getUri()));
            sample.setType(tracker.mType);
            // The date check comes before the measurement check, so even a form with no
            // measurements stops the whole save if its date and time are not valid.
            String timestamp = fragment.isDateTimeValid()
                    ? DateUtils.getTimestampFromMillis(fragment.mSampleDateTime.toDate().getTime())
                    : null;
            if (timestamp == null) {
                return false;
            }
            sample.setTimestamp(timestamp);
            // A null from the form means its input cannot be committed. That form is expanded, by
            // collapsing the others, and the save stops.
            List<Measurement> measurements = fragment.prepareMeasurementsForCommit();
            if (measurements == null) {
                expandTracker(tracker.mType);
                return false;
            }
            sample.setNotes(fragment.ensureView() ? fragment.mNotes.getText().toString() : null);
            // Empty forms are skipped. For example, form A with two measurements and an empty form
            // B give a single sample for A.
            if (!measurements.isEmpty()) {
                sample.setMeasurements(measurements);
                samples.add(sample);
            }
        }
        if (!samples.isEmpty()) {
            // A save already running under SAMPLES_SAVER_ID is not started again. The counter goes
            // up only when a task is really queued, but true is still returned either way.
            if (!mContent.edit().isPerforming(SAMPLES_SAVER_ID)) {
                mContent.edit().perform(SAMPLES_SAVER_ID, new SampleSaverTask(getUri(), mDraft, samples, this), null);
                int recorded = mSettings.mPreferences.getInt("numTrackersRecorded", 0) + 1;
                mSettings.mPreferences.edit().putInt("numTrackersRecorded", recorded).apply();
            }
        } else {
            CareDroidToast.makeText(getActivity(), R.string.module_tracking_edit_no_samples, CareDroidToast.Style.ALERT)
                    .show();
            return false;
        }
        return true;
    }

    @Subscribe
    public void onCustomQueryFinished(ContentOperationEvent event) {
        if (event.mLoaderId == SAMPLES_SAVER_ID || event.mLoaderId == REMINDERS_SAVER_ID) {
            ModuleUri actionModuleUri;
            boolean isSuccess = event.isSuccess();
            if (isSuccess) {
                UiUtils.sync(getContext(), ModuleUri.getPersonId(getUri()),
                        new Integer[] {20, 33});
                if (mReminderChanges) {
                    UiUtils.sync(getContext(),  ModuleUri.getPersonId(getUri()),
                            new Integer[] {22});
                }
            }
            // On success the close action is "send", on failure it is "failed"; both carry on the
            // result URI from this fragment's URI.
            actionModuleUri = isSuccess ? ModuleUri.performActionEditCloseSend() : ModuleUri.performActionEditCloseFailed();
            Uri resultUri = ModuleUri.getModuleResultUri(getUri());
            // When reminders changed and the setup is not silent, the result URI is wrapped in an
            // inline tracking viewer action for this entity id. That action carries the reminder
            // flag, so the viewer opens after the editor closes.
            if (mReminderChanges && !mParameters.silentReminderSetup) {
                ModuleUri moduleUri = ModuleUri.performActionViewer();
                moduleUri.mBuilder.appendQueryParameter("viewType", "inline");
                moduleUri.withModuleResultUri(resultUri);
                moduleUri.mBuilder.appendQueryParameter(PARAMETER_REMINDERS, "true");
                resultUri = moduleUri.forPerson(getUri()).on("tracking").withId(ModuleUri.getEntityIdString(getUri()))
                        .build();
            }
            actionModuleUri.withModuleResultUri(resultUri);
            mCallback.onModuleActionAsked(actionModuleUri.forPerson(getUri()).on("tracking").build());
        }
    }

    @Override
    public void onModuleActionAsked(Uri moduleUri) {
        if (ModuleUri.getActions(moduleUri).contains(ACTION_EXPAND)) {
            expandTracker(ModuleUri.getEntityIdString(moduleUri));
        } else if (ModuleUri.getActions(moduleUri).contains(ACTION_SAVE_REMINDERS)) {
            final String trackerType = ModuleUri.getEntityIdString(moduleUri);
            // Only the first form of the named type is handled, and the method returns after it. A
            // reminder task already running under REMINDERS_SAVER_ID is not queued again.
            for (final BaseTrackerEditFragment fragment : getEditFragments()) {
                if (fragment.getTrackerType().equals(trackerType)) {
                    if (!Content.get().edit().isPerforming(REMINDERS_SAVER_ID)) {
                        Content.get().edit().perform(REMINDERS_SAVER_ID, new RunnableExt() {
                            @Override
                            public void run() {
                                SampleRemindersEditFragment reminders = fragment.mReminders;
                                boolean changed = false;
                                if (reminders != null) {
                                    fragment.getTracker();
                                    changed = reminders.resolveRemindersModifications(true);
                                }
                                // Unlike onSampleSaveComplete, this assigns the result outright,
                                // so a false here overwrites any earlier true.
                                mReminderChanges = changed;
                            }
                        }, null);
                    }
                    return;
                }
            }
        } else {
            mCallback.onModuleActionAsked(moduleUri);
        }
    }

    @Override
    public Object postQueryProcessor(LoaderResult<List<Sample>> result) {
        List<Tracker> trackers = new ArrayList<>();
        if (result != null && result.mRaw != null) {
            List<Sample> samples = result.mRaw;
            for (Sample sample : samples) {
                trackers.add(TrackingRegistry.getInstance().getTracker(sample.getType()));
            }
        }
        return Collections.unmodifiableList(trackers);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A parent fragment must implement ModuleCallback or the cast throws; with no parent, the
        // shared Fallback instance is used.
        ModuleCallback parent = (ModuleCallback) getParentFragment();
        mCallback = parent == null ? ModuleCallback.Fallback.INSTANCE : parent;
    }

    @Override
    public boolean onBackButtonPressed() {
        // The non-short-circuit |= still calls every form's handler after one has returned true.
        // The editor closes only if none of them handled the press.
        boolean eventHandled = false;
        for (BaseTrackerEditFragment fragment : getEditFragments()) {
            eventHandled |= fragment.onBackButtonPressed();
        }
        if (!eventHandled) {
            closeEditor();
        }
        // Always reports the press as handled, so it never passes beyond this fragment.
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_tracking_edit;
    }

    @Override
    public void onDestroyView() {
        // Both loaders are destroyed before super, so a recreated view starts fresh loads instead
        // of receiving old results.
        LoaderManager.getInstance(this).destroyLoader(TRACKERS_LOADER_ID);
        LoaderManager.getInstance(this).destroyLoader(SAMPLES_LOADER_ID);
        super.onDestroyView();
    }

    /**
     * Immutable display options, made by Builder or read back from a Parcel.
     */
    public static final class Parameters implements Parcelable {
        public final boolean showTitle;
        public final boolean showToolbar;
        public final boolean showKeyboard;
        public final boolean silentReminderSetup;

        private Parameters(Builder builder) {
            this.showTitle = builder.mShowTitle;
            this.showToolbar = builder.mShowToolbar;
            this.showKeyboard = builder.mShowKeyboard;
            this.silentReminderSetup = builder.mSilentReminderSetup;
        }

        public static Parameters generateDefault() {
            return new Builder().build();
        }

        /**
         * Defaults: title, toolbar and keyboard on, silent reminder setup off.
         */
        public static final class Builder {
            public boolean mShowTitle = true;
            public boolean mShowToolbar = true;
            public boolean mShowKeyboard = true;
            public boolean mSilentReminderSetup;

            public Parameters build() {
                return new Parameters(this);
            }

        }

        /**
         * Reads one byte per flag, where any non-zero byte means true. The order must match
         * writeToParcel exactly.
         */
        public Parameters(Parcel in) {
            showTitle = in.readByte() != 0;
            showToolbar = in.readByte() != 0;
            showKeyboard = in.readByte() != 0;
            silentReminderSetup = in.readByte() != 0;
        }

        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                return new Parameters(in);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };

        /**
         * No file descriptors are written, so no content flags are reported.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each flag is written as a single byte, 1 or 0, in the same order the Parcel
            // constructor reads them.
            dest.writeByte((byte) (showTitle ? 1 : 0));
            dest.writeByte((byte) (showToolbar ? 1 : 0));
            dest.writeByte((byte) (showKeyboard ? 1 : 0));
            dest.writeByte((byte) (silentReminderSetup ? 1 : 0));
        }
    }
}
