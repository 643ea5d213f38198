/*
 * Lets the user enter one tracker sample: one child measurement fragment per data type of the
 * tracker, a reminders child fragment, notes, and a sample date and time that follow the clock
 * once a second until the user picks one. Entries whose URI entity id is "default" can fold into a
 * one-line preview and unfold again. Collapsing and expanding run together as one AnimatorSet,
 * detach or re-attach the reminder views, and tell the parent callback when the tracker opens.
 * Subclasses bind the preview from the current measurement values, and
 * prepareMeasurementsForCommit gathers the values when the entry is saved.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.model.DataType;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.components.ComponentTimePickerDialog;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldTimePicker;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEdit;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.SampleRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.utils.DampingInterpolator;
import com.evvinex.caredroid.careapp.ui.utils.MaterialInterpolator;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.utils.ListProcessor;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public abstract class BaseTrackerEditFragment extends BaseFragment implements ModuleCallback,
        ComponentFormFieldDatePicker.OnDateSetListener, ComponentTimePickerDialog.OnTimeSetListener {

    public static final String TAG = BaseTrackerEditFragment.class.getSimpleName();

    public static final String TAG_CHILD = TAG + ".child";

    public static final String ACTION_COLLAPSE = Authorities.createAction("collapse_self");

    public static final String KEY_DEFAULT_REMINDER = Authorities.createKeyConst(TAG, "defReminder");

    public static final Interpolator sMaterialInterpolator = new MaterialInterpolator();

    public static final Interpolator sToggleInterpolator = new DampingInterpolator();

    @BindView(R.id.module_tracking_edit_tracker_collapse_expand)
    public ViewGroup mCollapseExpandView;

    @BindView(R.id.module_tracking_edit_tracker_background)
    public View mBackground;

    @BindView(R.id.module_tracking_edit_tracker_collapse_expand_caret)
    public ImageView mPreviewCaret;

    @BindView(R.id.module_tracking_edit_tracker_preview)
    public ViewGroup mPreviewViewRoot;

    @BindView(R.id.module_tracking_edit_tracker_title_background)
    public View mTitleBackground;

    @BindView(R.id.module_tracking_edit_tracker_spacer)
    public Space mSpacingView;

    @BindView(R.id.module_tracking_edit_tracker_title)
    public TextView mTitleView;

    @BindView(R.id.module_tracking_edit_tracker_reminders)
    public ViewGroup mRemovableViews;

    @BindView(R.id.module_tracking_edit_tracker_inputs)
    public ViewGroup mInputsView;

    @BindView(R.id.module_tracking_edit_tracker_notes)
    public ComponentFormFieldMultilineLineSentence mNotes;

    @BindView(R.id.module_tracking_edit_tracker_sample_date)
    public ComponentFormFieldDatePicker mSampleDateView;

    @BindView(R.id.module_tracking_edit_tracker_sample_time)
    public ComponentFormFieldTimePicker mSampleTimeView;

    @BindView(R.id.module_tracking_edit_tracker_sample_time_container)
    public LinearLayout mSampleTimeContainer;

    @BindView(R.id.module_tracking_edit_tracker_date_time_warning)
    public TextView mDateTimeWarning;

    public TrackingEditFragment.Parameters mParameters;

    /**
     * Children detached from mRemovableViews by collapse, kept in their original order so
     * restoreViews can add them back unchanged.
     */
    public final List<View> mSavedViews = new ArrayList<>();

    /**
     * Last color the color animator wrote to the caret filter and title text; the next color
     * animation starts from it. It is 0 until the first animation runs.
     */
    public int mPorterDuffColor;

    public View mPreviewView;

    /**
     * Set by startAnimatorSet so a new click can cancel a toggle that is still running.
     */
    public AnimatorSet mAnimator;

    /**
     * Caret rotation in degrees for the collapsed state, read from resources in onCreate; expanded
     * is rotation 0.
     */
    public int mAngle;

    public boolean mExpanded;

    public int mGrey;

    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public SampleRemindersEditFragment mReminders;

    @SuppressWarnings( {"ChildFragmentOnlyLifecycleMethodsDetector", "UseSparseArrays"})
    public final Map<String, BaseMeasurementFragment> mFragments = new HashMap<>();

    public View mContent;

    /**
     * Sample time shown and checked by the UI. It follows LocalDateTime.now() while
     * mDateTimeManuallySet is false.
     */
    public LocalDateTime mSampleDateTime = LocalDateTime.now();

    /**
     * Set true once the user picks a date or time, which stops the per-second updater from
     * overwriting the pick; clearing the date sets it back to false.
     */
    public boolean mDateTimeManuallySet;

    @NonNull
    public final Handler mHandler = new Handler();

    @NonNull
    public final Runnable mDateTimeUpdater = new Runnable() {

        @Override
        public void run() {
            if (!ensureView()) {
                return;
            }

            if (!mDateTimeManuallySet) {
                mSampleDateTime = LocalDateTime.now();
                updateDateTimeUi();
            }
            ViewUtils.setText(mDateTimeWarning, isDateTimeValid() ? null : getString(R.string.module_tracking_edit_too_late),
                    true);

            // Reschedules itself, so one post in onCreateView keeps the loop going.
            mHandler.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_tracking_edit_tracker;
    }

    public abstract void bindPreviewView(final Tracker tracker,
                                         final View previewView,
                                         final Map<String, Measurement> measurements);

    /**
     * Collapses the tracker into its preview. Called from {@link #onCollapseExpandClicked()} and when
     * {@link #ACTION_COLLAPSE} is asked; only the default entry can be collapsed.
     */
    public void collapse() {
        // Only the "default" entry is collapsible; other entries are made permanently expanded in
        // onCreateView.
        if (!"default".equals(ModuleUri.getEntityIdString(getUri()))) {
            return;
        }
        final Animator alphaBg = ObjectAnimator.ofFloat(mBackground, View.ALPHA, mBackground.getAlpha(), 0.0f);
        // The background is set to GONE whether the fade finishes or is cancelled by the next
        // click, so a faded background does not stay in the layout.
        alphaBg.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(final Animator animation) {
                mBackground.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                mBackground.setVisibility(View.GONE);
            }
        });

        // Preview values keyed by data type string. Fragments whose preview value is null are left
        // out, so bindPreviewView can get an empty map.
        final Map<String, Measurement> measurements = new HashMap<>();
        for (final BaseMeasurementFragment fragment : getMeasurementFragments()) {
            final String dataType = fragment.getDataType().getType();
            final Object value = fragment.getValueForPreview();
            if (value != null) {
                measurements.put(dataType, new Measurement(dataType, String.valueOf(value), getTrackerType()));
            }
        }
        bindPreviewView(getTracker(), mPreviewView, measurements);

        final Animator titleColor = makeColorAnimator(mGrey);
        final Animator alphaTitle = makeTitleBackgroundAnimator(Color.TRANSPARENT);
        final Animator alphaView = ObjectAnimator.ofFloat(mPreviewView, View.ALPHA, mPreviewView.getAlpha(), 1.0f);
        Animator caret = ObjectAnimator.ofFloat(mPreviewCaret, View.ROTATION, mPreviewCaret.getRotation(), mAngle);
        // The caret also fades out only when the bound preview has visible text; with empty text
        // it only rotates to mAngle and stays visible. The cast assumes the preview layout root is
        // a TextView.
        if (!TextUtils.isEmpty(ClearEditText.getTrimmedText((TextView) mPreviewView))) {
            final AnimatorSet animator = new AnimatorSet();
            final Animator alphaCaret = ObjectAnimator.ofFloat(mPreviewCaret, View.ALPHA, mPreviewCaret.getAlpha(), 0.0f);
            animator.playTogether(caret, alphaCaret);
            caret = animator;
        }

        alphaBg.setInterpolator(sMaterialInterpolator);
        alphaView.setInterpolator(sMaterialInterpolator);
        caret.setInterpolator(sToggleInterpolator);
        startAnimatorSet(alphaBg, alphaView, caret, alphaTitle, titleColor);

        // Children are copied before removeAllViews so the same View objects, with their state,
        // return in restoreViews.
        for (int i = 0; i < mRemovableViews.getChildCount(); i++) {
            mSavedViews.add(mRemovableViews.getChildAt(i));
        }
        mRemovableViews.removeAllViews();
        mExpanded = false;
    }

    @Nullable
    public SampleReminder getDefaultSampleReminder() {
        // A default reminder is made only when the URI parameter list under KEY_DEFAULT_REMINDER
        // names this tracker type; otherwise null and the reminders fragment gets none.
        if (ModuleUri.getParameters(getUri(), KEY_DEFAULT_REMINDER).contains(getTrackerType())) {
            final SampleReminder reminder = SampleReminder.create(ModuleUri.getPersonId(getUri()));
            reminder.setType(getTrackerType());
            // Daily recurrence, reminding at the first entry of the hour-based remind-at list.
            reminder.setRRule("FREQ=DAILY");
            reminder.setRemindAt(BaseRemindersEdit.format(BaseRemindersEdit.REMIND_AT_HOURS_BASED[0]));
            return reminder;
        }
        return null;
    }

    public final List<BaseMeasurementFragment> getMeasurementFragments() {
        // With no child fragments an empty list is returned, so callers can loop without a null
        // check.
        if (getChildFragmentManager().getFragments() == null) {
            return new ArrayList<>();
        }

        final ListProcessor<Fragment> iterator = ListProcessor.on(getChildFragmentManager().getFragments());
        iterator.filter(new ListProcessor.ListFilter<Fragment>() {

            @Override
            public boolean keep(final Fragment entry) {
                return entry instanceof BaseMeasurementFragment;
            }
        });

        // Every element kept by the filter is a BaseMeasurementFragment, so the raw list can be
        // viewed as that type.
        @SuppressWarnings("unchecked")
        final List<BaseMeasurementFragment> fragments = (List) iterator.asList();
        return fragments;
    }

    public TrackingEditFragment.Parameters getParameters() {
        // Read from the URI arguments once and cached; if the URI carries none, default parameters
        // are generated, so this never returns null.
        if (mParameters == null) {
            mParameters = (TrackingEditFragment.Parameters) ModuleUri.getParcelableArguments(getUri(),
                    TrackingEditFragment.KEY_PARAMETERS);
            if (mParameters == null) {
                mParameters = TrackingEditFragment.Parameters.generateDefault();
            }
        }
        return mParameters;
    }

    public Tracker getTracker() {
        return TrackingRegistry.getInstance().getTracker(getTrackerType());
    }

    /**
     * @return The current edited {@link com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker Tracker}'s
     * type. It's the name of the package holding the concrete class by convention
     */
    public String getTrackerType() {
        // Takes the second-to-last segment of the class name, so a class named
        // x.trackers.weight.WeightEditFragment yields "weight". A class with no package dot would
        // throw ArrayIndexOutOfBoundsException.
        final String[] parts = getClass().getName().split("\\.");
        return parts[parts.length - 2];
    }

    /**
     * Method that needs to be overriden in order to disable the time picker in the UI
     *
     * @return Boolean {@code true} if the time picker must be removed/disable, {@code false} if it must appear in the UI
     */
    public boolean disableTimePicker() {
        return false;
    }

    @SuppressWarnings({"MagicNumber", "IntegerDivisionInFloatingPointContext"})
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement ModuleCallback or this cast throws; a null parent
        // falls back to the no-op callback.
        mCallback = (ModuleCallback) mParentFragment;
        if (mCallback == null) {
            mCallback = ModuleCallback.Fallback.INSTANCE;
        }
        mAngle = getResources().getInteger(R.integer.module_tracking_close_angle);
        mGrey = getResources().getColor(R.color.color_on_surface_variant);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mContent = super.onCreateView(inflater, container, savedInstanceState);
        // showTitle switches between the title bar and a plain spacer; exactly one of the two is
        // visible.
        mTitleBackground.setVisibility(getParameters().showTitle ? View.VISIBLE : View.GONE);
        mSpacingView.setVisibility(getParameters().showTitle ? View.GONE : View.VISIBLE);
        mTitleView.setText(getTracker().mNameResId);
        // Animates size changes of the inputs container, and layout shifts start at once when
        // children disappear.
        final LayoutTransition transition = mInputsView.getLayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.setDuration(ViewUtils.getLongAnimTime(getActivity()));
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

        mPreviewView = CareDroidTheme.from(getActivity()).inflate(R.layout.view_module_tracking_simple_preview, mPreviewViewRoot,
                false);
        // The preview is added only if inflating did not already attach it to a parent.
        if (mPreviewView != null && mPreviewView.getParent() == null) {
            mPreviewViewRoot.addView(mPreviewView);
        }

        for (final DataType dataType : getTracker().getDataTypes()) {
            try {
                final String tag = TAG + '.' + dataType.getType();
                // A fragment already restored under this tag is reused, so recreation does not add
                // a second input for the same data type.
                if (getChildFragmentManager().findFragmentByTag(tag) == null) {
                    final Class<? extends BaseMeasurementFragment> fragmentClass = ViewGroupUtilsApi14
                            .getFragmentClassForType(dataType);
                    if (fragmentClass != null) {
                        final BaseMeasurementFragment fragment = fragmentClass.newInstance();
                        final Bundle args = new Bundle();
                        args.putString(BaseMeasurementFragment.KEY_TRACKER_TYPE, getTrackerType());
                        args.putString(BaseMeasurementFragment.KEY_DATA_TYPE, dataType.getType());
                        fragment.setArguments(args);
                        getChildFragmentManager().beginTransaction()
                                .add(R.id.module_tracking_edit_inputs, fragment, tag)
                                .commit();
                        mFragments.put(dataType.getType(), fragment);
                    } else {
                        // Thrown inside the try so an unknown data type is reported as a bug and
                        // the other data types still get their inputs.
                        throw new IllegalStateException("Unsupported fragment: " + dataType);
                    }
                }
            } catch (final Exception e) {
                CareDroidBugReport.report("Could not create edit screen for " + dataType.getType(), e);
            }
        }

        final FragmentManager manager = getChildFragmentManager();
        // The reminders child is looked up by TAG_CHILD first so it is created only once across
        // recreation.
        mReminders = (SampleRemindersEditFragment) manager.findFragmentByTag(TAG_CHILD);
        if (mReminders == null) {
            final ModuleUri builder = ModuleUri.performActionEdit();
            builder.withSource(getUri());
            // The reminders URI is an edit action on "tracking" for this person, with the tracker
            // type as id and this fragment's URI as source.
            final Uri uri = builder.forPerson(getUri())
                    .on("tracking")
                    .withId(getTrackerType())
                    .build();
            final SampleReminder defaultReminder = getDefaultSampleReminder();
            final SampleRemindersEditFragment fragment = new SampleRemindersEditFragment();
            BaseFragment.setupInstance(fragment, uri, true);
            if (defaultReminder != null) {
                // setupInstance must run first because it supplies the arguments bundle the
                // default reminder is put into.
                fragment.getArguments().putParcelable(SampleRemindersEditFragment.KEY_DEFAULT_REMINDER, defaultReminder);
            }
            mReminders = fragment;
            manager.beginTransaction().add(R.id.module_tracking_edit_reminders, mReminders, TAG_CHILD).commit();
        }

        if ("default".equals(ModuleUri.getEntityIdString(getUri()))) {
            // Pivot and rotation need measured sizes, so they are set after the first layout. The
            // listener removes itself at once so this runs a single time, leaving the caret at the
            // collapsed angle.
            mPreviewCaret.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    mPreviewCaret.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mPreviewCaret.setPivotX(mPreviewCaret.getMeasuredWidth() / 2);
                    mPreviewCaret.setPivotY(mPreviewCaret.getMeasuredHeight() / 2);
                    mPreviewCaret.setRotation(mAngle);
                }
            });
        } else {
            // Non-default entries lose the background, caret and click handler and are shown
            // expanded with their reminder views.
            mBackground.setBackground(null);
            mBackground.setVisibility(View.GONE);
            mPreviewCaret.setRotation(0);
            mPreviewCaret.setVisibility(View.GONE);
            mCollapseExpandView.setBackground(null);
            mCollapseExpandView.setOnClickListener(null);
            mExpanded = true;
            restoreViews();
        }

        // Starts the once-a-second date/time updater; onDestroyView stops it.
        mHandler.post(mDateTimeUpdater);

        mSampleDateView.setOnDateSetListener(this);
        mSampleDateView.setShowClearButton(true);

        mSampleTimeView.setOnTimeSetListener(this);

        // The time row is hidden when a subclass overrides disableTimePicker to return true.
        ViewUtils.toggleVisibility(!disableTimePicker(), mSampleTimeContainer);
        updateDateTimeUi();

        return mContent;
    }

    @Override
    public void onDateCleared() {
        // Clearing the date hands the sample time back to the clock, so the updater follows now
        // again.
        mDateTimeManuallySet = false;
        mSampleDateTime = LocalDateTime.now();
        updateDateTimeUi();
    }

    @Override
    public void onDateSet(final LocalDate date) {
        mDateTimeManuallySet = true;
        // Replaces only the date and keeps the time of day. Joda clamps the day when a field
        // changes, so going from 31 January to 15 February first gives 28 or 29 February, then day
        // 15.
        mSampleDateTime = mSampleDateTime.withYear(date.getYear())
                .withMonthOfYear(date.getMonthOfYear())
                .withDayOfMonth(date.getDayOfMonth());
        updateDateTimeUi();
    }

    @Override
    public void onDestroyView() {
        // Removes the pending tick so the updater does not outlive the view.
        mHandler.removeCallbacks(mDateTimeUpdater);
        super.onDestroyView();
    }

    @Override
    public void onModuleActionAsked(final Uri uri) {
        // Lets the parent collapse this tracker by sending ACTION_COLLAPSE.
        if (ModuleUri.containsAction(uri, ACTION_COLLAPSE)) {
            collapse();
        }
    }

    @Override
    public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        mDateTimeManuallySet = true;
        // Seconds and millis of the old value stay; isDateTimeValid drops them when it compares.
        mSampleDateTime = mSampleDateTime.withHourOfDay(hourOfDay)
                .withMinuteOfHour(minute);
        updateDateTimeUi();
    }

    /**
     * Returns null as soon as any input is invalid, so the caller can tell a rejected form from an
     * empty one. Otherwise it returns a new Measurement for each non-null value, possibly an empty
     * list.
     */
    public List<Measurement> prepareMeasurementsForCommit() {
        final List<Measurement> results = new ArrayList<>();
        for (final BaseMeasurementFragment fragment : getMeasurementFragments()) {
            if (fragment.isValueValid()) {
                final Object value = fragment.getValue();
                if (value != null) {
                    final String dataType = fragment.getDataType().getType();
                    final Measurement measurement = new Measurement(dataType, String.valueOf(value), getTrackerType());
                    measurement.setIsNew(true);
                    results.add(measurement);
                }
            } else {
                return null;
            }
        }
        return results;
    }

    @OnClick(R.id.module_tracking_edit_tracker_collapse_expand)
    public void onCollapseExpandClicked() {
        // Cancelling the running toggle first means the new animators start from the current
        // alpha, rotation and colors, not from the old targets.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }

        if (mExpanded) {
            collapse();
            // Collapsing also hides the soft keyboard.
            ViewGroupUtilsApi14.changeKeyboardVisibilityFromWindow(getActivity(), mContent, false);
        } else {
            // Views are restored before the fade-in so the background and reminders show together.
            restoreViews();
            mBackground.setVisibility(View.VISIBLE);

            final Animator alphaBg = ObjectAnimator.ofFloat(mBackground, View.ALPHA, mBackground.getAlpha(), 1.0f);
            final Animator titleColor = makeColorAnimator(Color.WHITE);
            final Animator alphaTitle = makeTitleBackgroundAnimator(mGrey);
            final Animator alphaView = ObjectAnimator.ofFloat(mPreviewView, View.ALPHA, mPreviewView.getAlpha(), 0.0f);
            final AnimatorSet caret = new AnimatorSet();
            caret.playTogether(ObjectAnimator.ofFloat(mPreviewCaret, View.ROTATION, mPreviewCaret.getRotation(), 0.0f),
                    ObjectAnimator.ofFloat(mPreviewCaret, View.ALPHA, mPreviewCaret.getAlpha(), 1.0f));

            alphaBg.setInterpolator(sMaterialInterpolator);
            alphaView.setInterpolator(sMaterialInterpolator);
            caret.setInterpolator(sToggleInterpolator);
            startAnimatorSet(alphaBg, alphaView, caret, alphaTitle, titleColor);
            mExpanded = true;

            // Tells the parent this tracker expanded, naming the tracker by type.
            mCallback.onModuleActionAsked(ModuleUri.perform(TrackingEditFragment.ACTION_EXPAND)
                    .forPerson(ModuleUri.getPersonId(getUri()))
                    .on("tracking")
                    .withId(getTrackerType())
                    .build());
        }
    }

    public final void restoreViews() {
        mRemovableViews.setVisibility(View.VISIBLE);
        for (final View view : mSavedViews) {
            mRemovableViews.addView(view);
        }
        mSavedViews.clear();
    }

    /**
     * The duration set on the set applies to every child animator, so all parts of a toggle run
     * for the same time.
     */
    public final void startAnimatorSet(final Animator... animators) {
        mAnimator = new AnimatorSet();
        mAnimator.setDuration(ViewUtils.getLongAnimTime(getActivity()));
        mAnimator.playTogether(animators);
        mAnimator.start();
    }

    public final Animator makeTitleBackgroundAnimator(final int endColor) {
        // The title background must be a ColorDrawable; otherwise this cast throws. Its current
        // color is the start value.
        final ColorDrawable drawable = (ColorDrawable) mTitleBackground.getBackground();
        final ValueAnimator anim = ValueAnimator.ofInt(drawable.getColor(), endColor);
        // ArgbEvaluator blends each channel, so going from grey to transparent fades smoothly, not
        // through unrelated colors.
        anim.setEvaluator(new ArgbEvaluator());
        anim.setInterpolator(sMaterialInterpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                if (mTitleBackground != null) {
                    mTitleBackground.setBackgroundColor(((int) animation.getAnimatedValue()));
                }
            }
        });
        return anim;
    }

    public final Animator makeColorAnimator(final int endColor) {
        final ValueAnimator anim = ValueAnimator.ofInt(mPorterDuffColor, endColor);
        anim.setEvaluator(new ArgbEvaluator());
        anim.setInterpolator(sMaterialInterpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // The null check guards against ticks arriving after the views have been unbound.
                if (mPreviewCaret != null && mTitleView != null) {
                    mPorterDuffColor = (int) animation.getAnimatedValue();
                    mPreviewCaret.setColorFilter(mPorterDuffColor);
                    mTitleView.setTextColor(mPorterDuffColor);
                }
            }
        });
        return anim;
    }

    public final boolean isDateTimeValid() {
        final long now = System.currentTimeMillis();
        // Seconds and millis are dropped before comparing, so any time in the current minute
        // counts as valid; with now at 10:15:30, a sample at 10:15:45 becomes 10:15:00 and passes.
        // toDate uses the default time zone.
        final long sampleTime = new LocalDateTime(mSampleDateTime).withSecondOfMinute(0)
                .withMillisOfSecond(0)
                .toDate()
                .getTime();
        return sampleTime <= now;
    }

    public final void updateDateTimeUi() {
        // Pushes the sample value into both pickers and refreshes the too-late warning, which is
        // cleared when the time is valid.
        mSampleDateView.setDate(mSampleDateTime.toLocalDate());
        mSampleTimeView.setLocalTime(mSampleDateTime.toLocalTime());
        ViewUtils.setText(mDateTimeWarning, isDateTimeValid() ? null : getString(R.string.module_tracking_edit_too_late), true);
    }
}
