/*
 * Runs a camera scan of a medication label. It guides the user through four captures with step
 * instructions and animated arrows, checks preview frames for focus, saves frames, and submits the
 * session once enough good scans exist. When the preview is ready, onStatusChanged creates the
 * focus and save filter steps, sets up the camera and posts FRAGMENT_PREVIEW_SHOW_SELF to
 * CommandHandler. That message installs the analysis preview callback, and each analysis result
 * posts it again unless a save is under way. A FRAGMENT_PREVIEW_SAVE message routes frames to the
 * save step instead; onSavePictureDone then shows a preview for an out-of-focus scan or advances
 * the instructions. The atomic flags mIsSaving and mIsAnalysisStarted are shared by these paths,
 * and mFirstExperience chooses between the center and top instruction lists.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.service.ScanSessionTransferService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.scanner.PreviewScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.ShakeEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.StatusEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.FocusQualityFilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.MedicationScanSaveFilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;
import com.evvinex.caredroid.careapp.ui.view.ClipperLayout;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class MedicationScanFragment extends BaseScanFragment implements FocusQualityFilterStep.Callback, View.OnClickListener, MedicationScanSaveFilterStep.Callback, PreviewScanFragment.Callback {

    public static final String TAG = MedicationScanFragment.class.getCanonicalName();
    /**
     * Key under which onCreate reads the Parameters from the fragment's module URI.
     */
    public static final String KEY_PARAMETERS = Authorities.createKeyConst(TAG, "parameters");

    /**
     * The three command codes reuse resource ids, which keeps them distinct ints; CommandHandler
     * switches on them as Message.what values.
     */
    private static final int FRAGMENT_PREVIEW_SHOW_SELF = R.id.preview_command_start_quality_analyzis;
    private static final int FRAGMENT_PREVIEW_HIDE_SELF = R.id.preview_command_cancel_quality_analyzis;
    private static final int FRAGMENT_PREVIEW_SAVE = R.id.preview_command_start_saving;

    /**
     * The uri given here is read back through getUri() for the person id, the source and the
     * Parameters.
     */
    public static MedicationScanFragment newInstance(Uri uri) {
        final MedicationScanFragment fragment = new MedicationScanFragment();
        BaseFragment.setupInstance(fragment, uri, false);
        return fragment;
    }

    public Unbinder mUnbinder;
    /**
     * Created in onAttach and cut off from this fragment in onDetach, so messages still queued
     * after detach do nothing.
     */
    public CommandHandler mCommandHandler;
    /**
     * Child fragment shown over the camera when a saved scan's focus is not good; it is reused
     * across recreation by looking it up with its tag.
     */
    public PreviewScanFragment mPreviewScanFragment;

    @SuppressWarnings("FieldCanBeLocal")
    public final List<Step> mStepTopList = new LinkedList<>();
    @SuppressWarnings("FieldCanBeLocal")
    public final List<Step> mStepCenterList = new LinkedList<>();

    /**
     * Null when the URI carries no parameters; every use checks for null first.
     */
    public Parameters mParameters;
    public FocusQualityFilterStep mQualityAnalyzisFilterStep;
    public MedicationScanSaveFilterStep mMedicationScanSaveFilterStep;
    public MedicationLocalSettings mMedicationLocalSettings;
    public ScannerLocalSettings mScannerLocalSettings;
    /**
     * While true, shake events are ignored and analysis results do not post another analysis
     * command; onSavePictureDone resets it.
     */
    public AtomicBoolean mIsSaving = new AtomicBoolean(false);
    /**
     * Set when the analysis callback is installed and cleared when analysis finishes or is hidden;
     * while set, shake events do not refresh the message.
     */
    public AtomicBoolean mIsAnalysisStarted = new AtomicBoolean(false);
    /**
     * Inverse of the last ShakeEvent.mShaking; it decides whether the shaking message is shown.
     */
    public boolean mIsShakeIsGood;
    /**
     * Number of saved scans whose focus was not good, passed to the preview fragment each time.
     */
    public int mFailureCount;
    public long mFadeAnimationDuration;
    public AlertDialog mPostScanAlertDialog;

    public Animator mInstructionsCenterRootAnimatorIn, mInstructionsCenterRootAnimatorOut;
    public Animator mInstructionsTopRootAnimatorIn;
    public Animator mInstructionsTopAnimatorIn, mInstructionsTopAnimatorOut;
    public Animator mArrowsAnimatorIn, mArrowsAnimatorOut;
    /**
     * True only the first time the scanner opens for a person, because onCreate clears the stored
     * flag; it selects the center instructions and the shutter tooltip.
     */
    public boolean mFirstExperience;
    /**
     * Gates updateMedicationFinderViewFromState; it becomes true once instructions are actually
     * running, either at once or after the tooltip is tapped.
     */
    public boolean mInScanInstructions = false;
    /**
     * Cleared when the tooltip is tapped, so the tooltip is not set up again on a later
     * onViewCreated.
     */
    public boolean mDisplayTooltip = true;

    @BindView(R.id.fragment_scan_medication_camera_preview)
    public CameraView mCameraView;
    @BindView(R.id.fragment_scan_medication_root)
    public FrameLayout mRoot;
    @BindView(R.id.fragment_scan_medication_instructions_top_root)
    public View mInstructionsTopRoot;
    @BindView(R.id.fragment_scan_medication_content_overlap_root)
    public View mContentOverlapRoot;
    @BindView(R.id.fragment_scan_medication_instructions_dynamic_root)
    public FrameLayout mInstructionsDynamicRoot;
    @BindView(R.id.fragment_scan_medication_instructions_top_content_root)
    public View mInstructionsTopContentRoot;
    @BindView(R.id.fragment_scan_medication_instructions_top_text)
    public TextView mInstructionsTopText;
    @BindView(R.id.fragment_scan_medication_instructions_top_asset)
    public ImageView mInstructionsTopAsset;
    @BindView(R.id.fragment_scan_medication_instructions_shutter_root)
    public View mInstructionsShutterRoot;
    @BindView(R.id.fragment_scan_medication_control_scan_shutter_root)
    public FrameLayout mControlScanShutterRoot;
    @BindView(R.id.fragment_scan_medication_control_shutter_bton)
    public ImageView mShutterBton;
    @BindView(R.id.fragment_scan_medication_control_progress_bton)
    public ProgressBar mShutterBtonProgress;
    @BindView(R.id.fragment_scan_medication_instructions_center_root)
    public View mInstructionsCenterRoot;
    @BindView(R.id.fragment_scan_medication_instructions_center_text)
    public TextView mInstructionsCenterText;
    @BindView(R.id.fragment_scan_medication_usermsg_control)
    public TextView mUserControlMessage;

    @BindView(R.id.fragment_scan_medication_overlay)
    public MedicationScanFinderView mViewFinder;
    @BindView(R.id.fragment_scan_medication_simulation_overlay)
    public ClipperLayout mBottleLayout;

    @BindDrawable(R.drawable.med_scan_arrow_left)
    public Drawable mLeftArrowDrawable;
    @BindDrawable(R.drawable.med_scan_arrow_right)
    public Drawable mRightArrowDrawable;
    /**
     * The four arrow views are created in onViewCreated and positioned in onStatusChanged. Each
     * drawable is shared by two views.
     */
    public ImageView mLeftArrowRightEdge;
    public ImageView mLeftArrowLeftEdge;
    public ImageView mRightArrowRightEdge;
    public ImageView mRightArrowLeftEdge;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created at attach time so the handler exists before onStatusChanged or an analysis
        // result posts to it.
        mCommandHandler = new CommandHandler(this);
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        final ModulesProvider modulesProvider = ModulesProvider.getInstance();
        mMedicationLocalSettings = (MedicationLocalSettings) modulesProvider.get("medications").getModuleSettings();
        mScannerLocalSettings = (ScannerLocalSettings) modulesProvider.get("scanner").getModuleSettings();
        // Fade duration used by the instruction and arrow animators.
        mFadeAnimationDuration = ViewUtils.getLongAnimTime(getActivity());
        final long personId = ModuleUri.getPersonId(getUri());
        // The setting key holds the person id, so for person 42 it is "firstExperience_42". A
        // missing key reads as true.
        mFirstExperience = mScannerLocalSettings.getBoolean(String.format("firstExperience_%d", personId), true);

        if (mFirstExperience) {
            // The flag is written false right away, so a later visit counts as a returning one
            // even if this scan is abandoned.
            mScannerLocalSettings.putBoolean(String.format("firstExperience_%d", personId), false);
        }

        // May yield null; the users of mParameters fall back to null URIs or defaults.
        mParameters = (Parameters) ModuleUri.getParcelableArguments(getUri(), KEY_PARAMETERS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scan_medications, container, false);
        assert rootView != null;
        mUnbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One wrap-content params object is shared by all four arrows; their positions come from
        // translations set later, not from layout.
        final ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        // Tinting the two shared drawables colors all four arrows with the theme's primary color.
        mLeftArrowDrawable.setTint(CareDroidTheme.getInstance().getColorPrimary());
        mRightArrowDrawable.setTint(CareDroidTheme.getInstance().getColorPrimary());

        mLeftArrowLeftEdge = new ImageView(getActivity());
        mLeftArrowLeftEdge.setImageDrawable(mLeftArrowDrawable);
        mLeftArrowLeftEdge.setLayoutParams(lp);
        mLeftArrowLeftEdge.setVisibility(View.GONE);

        mRightArrowLeftEdge = new ImageView(getActivity());
        mRightArrowLeftEdge.setImageDrawable(mRightArrowDrawable);
        mRightArrowLeftEdge.setLayoutParams(lp);
        mRightArrowLeftEdge.setVisibility(View.GONE);

        mLeftArrowRightEdge = new ImageView(getActivity());
        mLeftArrowRightEdge.setImageDrawable(mLeftArrowDrawable);
        mLeftArrowRightEdge.setLayoutParams(lp);
        mLeftArrowRightEdge.setVisibility(View.GONE);

        mRightArrowRightEdge = new ImageView(getActivity());
        mRightArrowRightEdge.setImageDrawable(mRightArrowDrawable);
        mRightArrowRightEdge.setLayoutParams(lp);
        mRightArrowRightEdge.setVisibility(View.GONE);

        // The top bar starts hidden. Its fade-in sets alpha 0 and VISIBLE when it starts, so the
        // bar does not flash at full opacity.
        mInstructionsTopRoot.setVisibility(View.GONE);
        mInstructionsTopRootAnimatorIn = ObjectAnimator.ofFloat(mInstructionsTopRoot, View.ALPHA, 0, 1).setDuration(mFadeAnimationDuration);
        mInstructionsTopRootAnimatorIn.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The listener runs after the start call returns, so views are touched only when
                // ensureView() passes and the bound field is non-null.
                if (ensureView()) {
                    if (mInstructionsTopRoot != null) {
                        mInstructionsTopRoot.setAlpha(0);
                        mInstructionsTopRoot.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The fade-out waits 2500 ms after it is started. The center fade-in starts it, so if
        // mFadeAnimationDuration were 500 ms the text would be fully shown from 500 to 2500 ms and
        // gone at 3000 ms.
        mInstructionsCenterRootAnimatorOut = ObjectAnimator.ofFloat(mInstructionsCenterRoot, View.ALPHA, 1, 0);
        mInstructionsCenterRootAnimatorOut.setStartDelay(2500);
        mInstructionsCenterRootAnimatorOut.setDuration(mFadeAnimationDuration);
        mInstructionsCenterRootAnimatorOut.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (ensureView()) {
                    if (mInstructionsCenterRoot != null) {
                        mInstructionsCenterRoot.setAlpha(0);
                        mInstructionsCenterRoot.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The center overlay starts GONE; each fade-in run also schedules its own fade-out.
        mInstructionsCenterRoot.setVisibility(View.GONE);
        mInstructionsCenterRootAnimatorIn = ObjectAnimator.ofFloat(mInstructionsCenterRoot, View.ALPHA, 0, 1).setDuration(mFadeAnimationDuration);
        mInstructionsCenterRootAnimatorIn.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (ensureView()) {
                    if (mInstructionsCenterRoot != null) {
                        mInstructionsCenterRoot.setAlpha(0);
                        mInstructionsCenterRoot.setVisibility(View.VISIBLE);
                        // Chaining here means one start of the fade-in shows the center text
                        // briefly and then hides it.
                        mInstructionsCenterRootAnimatorOut.start();
                    }
                }
            }
        });

        // Arrows fade in after 500 ms; when that ends, the fade-out starts after a 6000 ms delay.
        // The pair plays once per start and does not repeat.
        mArrowsAnimatorOut = buildArrowsAnimator(false, 6_000, null);
        mArrowsAnimatorIn = buildArrowsAnimator(true, 500, new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mArrowsAnimatorOut.start();
            }
        });

        // Top content fades use a fixed 250 ms (see buildInstructionsAnimator); applyStep chains
        // the out and in animators.
        mInstructionsTopAnimatorIn = buildInstructionsAnimator(mInstructionsTopContentRoot, true);
        mInstructionsTopAnimatorOut = buildInstructionsAnimator(mInstructionsTopContentRoot, false);

        // The first top step has no asset (0) and centered text. The other steps use the
        // four-argument constructor, which defaults to left and vertically centered text.
        mStepTopList.add(new Step(mRoot, R.id.fragment_scan_medication_control_progress_1, R.string.scan_medication_instruction_top_1, 0, Gravity.CENTER));
        mStepTopList.add(new Step(mRoot, R.id.fragment_scan_medication_control_progress_2, R.string.scan_medication_instruction_top_2, R.drawable.med_scan_bottle_asset));
        mStepTopList.add(new Step(mRoot, R.id.fragment_scan_medication_control_progress_3, R.string.scan_medication_instruction_top_3, R.drawable.med_scan_bottle_asset));
        mStepTopList.add(new Step(mRoot, R.id.fragment_scan_medication_control_progress_4, R.string.scan_medication_instruction_top_4, R.drawable.med_scan_bottle_asset));

        mStepCenterList.add(new Step(mRoot, R.id.fragment_scan_medication_control_progress_1, R.string.scan_medication_instruction_center_1, R.drawable.med_scan_bottle_asset));
        mStepCenterList.add(new Step(mRoot, R.id.fragment_scan_medication_control_progress_2, R.string.scan_medication_instruction_center_2, R.drawable.med_scan_bottle_asset));
        mStepCenterList.add(new Step(mRoot, R.id.fragment_scan_medication_control_progress_3, R.string.scan_medication_instruction_center_3, R.drawable.med_scan_bottle_asset));
        mStepCenterList.add(new Step(mRoot, R.id.fragment_scan_medication_control_progress_4, R.string.scan_medication_instruction_center_4, R.drawable.med_scan_bottle_asset));

        // Config
        mViewFinder.setHost(mCameraHost);
        // Hands the bound preview to the base class's cameraView field before any camera setup in
        // onStatusChanged.
        cameraView = mCameraView;
        // After recreation the existing child fragment is found by tag. Its callback is set again
        // each time because onDestroy replaces it with FALLBACK.
        mPreviewScanFragment = (PreviewScanFragment) getChildFragmentManager().findFragmentByTag(PreviewScanFragment.TAG);

        if (mPreviewScanFragment == null) {
            mPreviewScanFragment = new PreviewScanFragment();
        }

        mPreviewScanFragment.mCallback = this;

        // Start
        mViewFinder.setDisplayFps(false);
        // Restores progress from a session already in progress. getValidScanCount reads the
        // session without null checks, so it is only called inside these checks.
        ScanSessionManager scanSessionManager = ScanSessionManager.get(getActivity());
        if (scanSessionManager != null) {
            ScanSession session = scanSessionManager.mSession;
            if (session != null && session.getScanInfoList() != null) {

                if (getValidScanCount() == 0) {
                    // No valid scans: show step 0 with no completion mark and no animation.
                    applyStep(0, true, false);
                } else {
                    final int count = getValidScanCount();
                    // For a count of 2, this marks step index 1 complete and shows step 2; a count
                    // of 4 would submit the session immediately.
                    setInstructions(count, false);
                    if (!mFirstExperience) {
                        mInstructionsTopRoot.setVisibility(View.VISIBLE);
                    }

                    int stepCount = 0;
                    // Marks each top step complete when its index is below the count, so for a
                    // count of 2, indexes 0 and 1 are complete and 2 and 3 are not.
                    for (Step stepTop : mStepTopList) {
                        stepTop.mStepView.markAsComplete(stepCount < count, false);
                        stepCount += 1;
                    }

                }

            }
        }

        // Zero duration: the shutter button is shown and the spinner hidden at once.
        switchShutterToProgress(false, false);
        Analytics.getInstance().trackFeature("Medication scans", "Scan Initiated");
        // First experience: show the shutter tooltip and wait for onClick to start the
        // instructions. Returning users get the top bar and arrows at once.
        if (mFirstExperience) {
            mInScanInstructions = false;
            if (mDisplayTooltip) {
                mInstructionsShutterRoot.setOnClickListener(this);
                mInstructionsShutterRoot.setVisibility(View.VISIBLE);
            }
        } else {
            mInstructionsShutterRoot.setVisibility(View.GONE);
            mInScanInstructions = true;

            mInstructionsTopRootAnimatorIn.start();
            mArrowsAnimatorIn.start();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed so the dialog does not outlive the view it was shown over.
        if (mPostScanAlertDialog != null) {
            mPostScanAlertDialog.dismiss();
        }
        // Camera work stops in this order: autofocus, pending analysis, camera release, then host
        // destruction. All of it happens before unbind, while mCameraView is still bound.
        if (mCameraHost != null) {
            mCameraHost.stopAutoFocus(mCameraView);
        }
        if (mQualityAnalyzisFilterStep != null) {
            mQualityAnalyzisFilterStep.cancel();
        }
        unsetCamera();
        mCameraHost.destroy();
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mCommandHandler != null) {
            // Nulls the handler's reference, so messages still queued after detach are ignored.
            mCommandHandler.clearFragment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPreviewScanFragment != null) {
            // Points the child at the FALLBACK callback so it no longer calls into this fragment
            // after destruction.
            mPreviewScanFragment.mCallback = PreviewScanFragment.Callback.FALLBACK;
            mPreviewScanFragment = null;
        }
    }

    @Subscribe
    public void onStatusChanged(StatusEvent event) {

        if (event.mReadyToPreview && !mInitialized) {

            mInitialized = true;
            // Both filter steps use the event's camera host and report back to this fragment
            // through their Callback methods.
            mMedicationScanSaveFilterStep = new MedicationScanSaveFilterStep(event.mCameraHost, this);
            mQualityAnalyzisFilterStep = new FocusQualityFilterStep(event.mCameraHost, this);

            setupCamera(mCameraView);

            mViewFinder.configure(mCameraHost);
            mViewFinder.setDrawEdges(true);

            // The bottle simulation overlay is clipped to the finder's clip regions, so it draws
            // only inside them.
            mBottleLayout.mClipRegionList.addAll(mViewFinder.mClipList);
            mBottleLayout.invalidate();

            // Place the arrows around both edges of the bottle
            mRightArrowLeftEdge.setTranslationX(mViewFinder.mProjectedRoiLeft.centerX() - mRightArrowDrawable.getIntrinsicWidth() - 24);
            mRightArrowLeftEdge.setTranslationY(mViewFinder.mBottleBound.centerY());
            mLeftArrowLeftEdge.setTranslationX(mViewFinder.mProjectedRoiLeft.centerX() + 24);
            mLeftArrowLeftEdge.setTranslationY(mViewFinder.mBottleBound.centerY());
            mLeftArrowRightEdge.setTranslationX(mViewFinder.mProjectedRoiRight.centerX() + 24);
            mLeftArrowRightEdge.setTranslationY(mViewFinder.mBottleBound.centerY());
            mRightArrowRightEdge.setTranslationX(mViewFinder.mProjectedRoiRight.centerX() - mRightArrowDrawable.getIntrinsicWidth() - 24);
            mRightArrowRightEdge.setTranslationY(mViewFinder.mBottleBound.centerY());

            // Cleared first so a repeated setup never adds the arrows twice.
            mInstructionsDynamicRoot.removeAllViews();
            mInstructionsDynamicRoot.addView(mRightArrowLeftEdge);
            mInstructionsDynamicRoot.addView(mLeftArrowLeftEdge);
            mInstructionsDynamicRoot.addView(mLeftArrowRightEdge);
            mInstructionsDynamicRoot.addView(mRightArrowRightEdge);

            mCameraHost.startAutoFocus(mCameraView);

            // Analysis starts through the handler rather than directly, so the preview callback is
            // always swapped on the main looper.
            mCommandHandler.sendMessage(mCommandHandler.obtainMessage(FRAGMENT_PREVIEW_SHOW_SELF));

        } else {
            unsetCamera();
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onShakeChanged(final ShakeEvent event) {
        // Shake changes are dropped while saving. The message is refreshed here only when no
        // analysis is running; otherwise onQualityAnalysisDone refreshes it.
        if (!mIsSaving.get()) {
            mIsShakeIsGood = !event.mShaking;
            if (!mIsAnalysisStarted.get()) {
                updateMedicationFinderViewFromState(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // This listener is registered only on the first-experience tooltip; tapping it hides the
        // tooltip and starts the center instructions and arrows.
        if (mFirstExperience) {
            mInstructionsShutterRoot.setVisibility(View.GONE);
            mDisplayTooltip = false;
            mInScanInstructions = true;
            mInstructionsCenterRootAnimatorIn.start();
            mArrowsAnimatorIn.start();
        }
    }


    public final Camera.PreviewCallback mAnalysisPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Null until onStatusChanged creates the step; each preview frame's bytes are handed
            // to it.
            if (mQualityAnalyzisFilterStep != null) {
                mQualityAnalyzisFilterStep.step(data);
            }
        }
    };

    public final Camera.PreviewCallback mPicturePreviewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Installed only by a FRAGMENT_PREVIEW_SAVE message, which is handled after
            // onStatusChanged has created the save step.
            mMedicationScanSaveFilterStep.step(data);
        }
    };

    @Override
    public void onQualityAnalysisDone(FocusQualityFilterStep.ImageQualityResult result) {
        if (mView != null && !mIsSaving.get()) {
            updateMedicationFinderViewFromState(false);
        }

        mIsAnalysisStarted.set(false);
        if (!mIsSaving.get()) {
            mCommandHandler.sendMessage(mCommandHandler.obtainMessage(FRAGMENT_PREVIEW_SHOW_SELF));
        } else {
            // During a save this hides the user message instead of starting another analysis.
            updateMedicationFinderViewFromState(true);

        }
    }

    @Override
    public void onQualityAnalysisCancelled() {
    }


    @Override
    public void onSavePictureDone(MedicationScanResult result) {
        // With no view, the result is dropped and the saving flag is left unchanged.
        if (mView != null) {
            if (result.mError == null && result.mScanInfo != null) {

                Analytics.getInstance().trackFeature("Medication scans", "Photo Taken");

                final MedicationScanInfo scanInfo = result.mScanInfo;
                // A scan that is out of focus is kept out of the progress count. The preview
                // fragment gets the failure count, the scan and the preview frame rect, and is
                // shown over the camera.
                if (!scanInfo.mIsFocusEstimationIsGood) {
                    mPreviewScanFragment.mFailureCount = ++mFailureCount;
                    mPreviewScanFragment.mScanInfo = scanInfo;
                    mPreviewScanFragment.mScanImageRect = mCameraHost.mCameraUiParameters.mPreviewFrameRect;

                    // @formatter:off
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.fragment_scan_medication_overlap_anchor, mPreviewScanFragment, PreviewScanFragment.TAG)
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .commit();
                    mContentOverlapRoot.setVisibility(View.VISIBLE);
                    // @formatter:on
                } else {
                    final ScanSession session = ScanSessionManager.get(getActivity()).mSession;
                    if (session != null) {
                        // Recounts valid scans and advances the steps: after a third good scan
                        // this marks index 2 complete and shows step 3. The count also requires
                        // good light, which this branch does not check.
                        setInstructions(getValidScanCount(), true);
                    }
                }
            } else {
                CareDroidBugReport.report("Failed to take a picture", result.mError);
                Toast.makeText(getActivity(), R.string.scan_failed, Toast.LENGTH_LONG).show();
            }

            // The saving flag is cleared, the shutter fades back, and analysis resumes unless it
            // is already running. This happens on success and on failure alike.
            mIsSaving.set(false);
            switchShutterToProgress(false, true);
            if (!mIsAnalysisStarted.get()) {
                mCommandHandler.sendMessage(mCommandHandler.obtainMessage(FRAGMENT_PREVIEW_SHOW_SELF));

            }
        }
    }

    @Override
    public void onSavePictureCancelled() {
    }

    @OnClick(R.id.fragment_scan_medication_control_type_instead)
    @SuppressWarnings("unused")
    public void onTypeInsteadButtonClicked() {
        mCameraHost.mScanSessionManager.closeSession();
        Analytics.getInstance().trackFeature("Medication scans", "Scan canceled, Type instead");
        Analytics.getInstance().trackItemInitialized("Medication", "Type instead", "Camera", "Form");
        mMedicationLocalSettings.setIsTypeItManually(true);

        final ScannerEvent.ScannerResults result = new ScannerEvent.ScannerResults();
        final ScannerResult.Builder resultBuilder = ScannerResult.builder(ScannerType.MEDICATION_SCAN);
        resultBuilder.mScannerEventResult.mTypeInstead = true;
        result.add(resultBuilder.build());

        final ModuleUri exitModuleResultUri = ModuleUri.performActionAdd("navigate");
        // The edit screen gets the caller's type-instead result URI when one was given; otherwise
        // it gets parameters without a URI.
        if (mParameters != null && mParameters.mTypeInsteadModuleResultUri != null) {
            exitModuleResultUri.withParcelableArgument(MedicationEditFragment.KEY_PARAMETERS, new MedicationEditFragment.Parameters(true, mParameters.mTypeInsteadModuleResultUri));
        } else {
            exitModuleResultUri.withParcelableArgument(MedicationEditFragment.KEY_PARAMETERS, new MedicationEditFragment.Parameters(true));
        }

        //noinspection ConstantConditions
        mScanCallback.onFinishActionAsked(exitModuleResultUri.withSource(getUri()).forPerson(getUri()).on("medications").build(), result);
    }

    @Override
    public void onFinishPreviewScanViewAsked() {
        // The check skips the transaction when the preview is not attached, for example when it
        // was already removed.
        if (mPreviewScanFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(mPreviewScanFragment).setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).commit();
            mContentOverlapRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFinishPreviewScanViewAndTypeInsteadAsked() {
        // The preview is removed first, then the same path as the type-instead button runs.
        onFinishPreviewScanViewAsked();
        onTypeInsteadButtonClicked();
    }

    @Override
    public Uri onScanSessionCancelled() {
        Analytics.getInstance().trackFeature("Medication scans", "Scan Canceled");
        // Returns the caller's cancel URI, or null when no parameters were passed;
        // onScanSessionCancelConfirmed returns the same value.
        return mParameters != null ? mParameters.mCancelModuleResultUri : null;
    }

    @Override
    public void onScanSessionCancelContinued() {
        Analytics.getInstance().trackFeature("Medication scans", "Scan Continued");
    }

    @Override
    public Uri onScanSessionCancelConfirmed() {
        Analytics.getInstance().trackFeature("Medication scans", "Scan Canceled");
        return mParameters != null ? mParameters.mCancelModuleResultUri : null;
    }

    /**
     * Runs only once instructions are active. The shaking message shows only when not saving and
     * the last shake event reported movement; otherwise it is hidden.
     */
    public final void updateMedicationFinderViewFromState(boolean isSaving) {
        if (mInScanInstructions) {
            if (mViewFinder != null && mUserControlMessage != null) {
                if (!isSaving) {

                    if (!mIsShakeIsGood) {
                        mUserControlMessage.setText(R.string.msg_shaking);
                        mUserControlMessage.setVisibility(View.VISIBLE);
                    } else {
                        mUserControlMessage.setVisibility(View.GONE);
                    }

                } else {
                    mUserControlMessage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reports the collected scan ids to the host under the exit URI from the parameters, which is
     * null when none were passed.
     */
    public final void exit(ArrayList<String> scanInfoIds) {

        final Uri exitModuleResultUri;
        if (mParameters != null) {
            exitModuleResultUri = mParameters.mExitModuleResultUri;
        } else {
            exitModuleResultUri = null;
        }

        final ScannerType scannerType = ScannerType.MEDICATION_SCAN;
        final ScannerResult.Builder resultBuilder = ScannerResult.builder(scannerType);
        resultBuilder.setScanInfoIds(scanInfoIds);

        final ScannerEvent.ScannerResults result = new ScannerEvent.ScannerResults();
        result.add(resultBuilder.build());
        //noinspection ConstantConditions
        mScanCallback.onFinishActionAsked(exitModuleResultUri, result);
    }

    /**
     * Cross-fades the shutter and spinner in opposite directions: for isProgress true, the shutter
     * goes from 1 to 0 and the spinner from 0 to 1. The duration is half the short animation time,
     * or 0 when not animated.
     */
    public final void switchShutterToProgress(final boolean isProgress, boolean isAnimated) {
        final AnimatorSet shutterAnimatorSet = new AnimatorSet();
        // @formatter:off
        shutterAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(mShutterBton, View.ALPHA, isProgress ? 1 : 0, isProgress ? 0 : 1),
                ObjectAnimator.ofFloat(mShutterBtonProgress, View.ALPHA, isProgress ? 0 : 1, isProgress ? 1 : 0));
        // @formatter:on
        shutterAnimatorSet.setDuration(isAnimated ? (ViewUtils.getShortAnimTime(getActivity()) / 2) : 0);
        shutterAnimatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (ensureView()) {
                    if (isProgress) {
                        // After the fade, the view now shown is brought to the front of the
                        // shutter container so it is drawn over the hidden one.
                        mControlScanShutterRoot.bringChildToFront(mShutterBtonProgress);
                    } else {
                        mControlScanShutterRoot.bringChildToFront(mShutterBton);
                    }
                }
            }
        });
        shutterAnimatorSet.start();
    }


    //
    // Conditional views
    //


    public final void setStep(Step step) {
        // Returning users get the step's gravity, text and asset in the top bar; a zero asset id
        // clears the background. First-experience users get only the text, in the center. A zero
        // string id shows empty text.
        if (ensureView()) {
            if (!mFirstExperience) {
                mInstructionsTopText.setGravity(step.mGravity);
                if (step.mStringId > 0) {
                    mInstructionsTopText.setText(step.mStringId);
                } else {
                    mInstructionsTopText.setText("");
                }

                mInstructionsTopAsset.setBackgroundResource(step.mAssetId);
            } else {
                if (step.mStringId > 0) {
                    mInstructionsCenterText.setText(step.mStringId);
                } else {
                    mInstructionsCenterText.setText("");
                }
            }
        }
    }

    public final void applyStep(int position, boolean preventAnimation, boolean autoShowTopInstructions) {
        // Marks the step before position as complete: position 2 marks index 1. Position 0 also
        // maps to index 0, so callers pass preventAnimation for the initial step.
        if (!preventAnimation) {
            final int stepCount = position == 0 ? 0 : position - 1;
            mStepTopList.get(stepCount).mStepView.markAsComplete(true, autoShowTopInstructions);
        }
        // A position equal to the list size, 4, only marks the last step, because there is no step
        // to show after it.
        if (position < mStepTopList.size()) {
            if (!mFirstExperience) {
                final Step step = mStepTopList.get(position);
                if (autoShowTopInstructions) {
                    // Old listeners are removed first so repeated calls do not stack end actions;
                    // the new step's content is set while the bar is faded out.
                    mInstructionsTopAnimatorOut.removeAllListeners();
                    mInstructionsTopAnimatorOut.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setStep(step);
                            mInstructionsTopAnimatorIn.start();
                        }
                    });
                    mInstructionsTopAnimatorOut.start();
                } else {
                    setStep(step);
                }
            } else {
                setStep(mStepCenterList.get(position));
                // In first-experience mode the center fade-in is restarted, and it again hides the
                // text about 2.5 s later.
                if (autoShowTopInstructions) {
                    mInstructionsCenterRootAnimatorIn.start();
                }

            }
        }
    }

    public final int getValidScanCount() {
        // Counts the session entries whose focus and light are both good. Every entry is cast to
        // MedicationScanInfo, and the manager and session must be non-null.
        int count = 0;

        final ScanSession session = ScanSessionManager.get(getActivity()).mSession;
        for (ScanInfo entry : session.getScanInfoList()) {
            final MedicationScanInfo medicationEntry = (MedicationScanInfo) entry;
            if (medicationEntry.mIsFocusEstimationIsGood && medicationEntry.mIsLightEstimationIsGood) {
                count += 1;
            }
        }

        return count;
    }

    public final void setInstructions(final int scanCount, boolean autoNext) {
        if (!mFirstExperience) {
            // Counts above the list size are ignored. A count equal to it (4 of 4) finishes the
            // flow: the instruction area is hidden and the session is submitted.
            if (scanCount <= mStepTopList.size()) {
                //noinspection ConstantConditions
                applyStep(scanCount, false, autoNext);

                if (scanCount == mStepTopList.size()) {
                    mInstructionsTopRoot.setVisibility(View.GONE);
                    submitSession();
                }
            }

        } else {
            if (scanCount <= mStepCenterList.size()) {
                //noinspection ConstantConditions
                applyStep(scanCount, false, autoNext);

                if (scanCount == mStepCenterList.size()) {
                    mInstructionsCenterRoot.setVisibility(View.GONE);
                    submitSession();
                }
            }
        }

    }

    public final void submitSession() {
        // The session is closed first, then still read from the manager. Ids are collected, and a
        // transfer is queued for the person, only when it holds at least one scan.
        final ScanSessionManager sessionManager = mCameraHost.mScanSessionManager;
        sessionManager.closeSession();

        final ArrayList<String> scanInfoIds = new ArrayList<>();
        @SuppressWarnings("ConstantConditions")
        final ScanSession session = sessionManager.mSession;
        if (session != null) {
            if (session.getScanInfoList().size() > 0) {
                for (ScanInfo scannerInfo : session.getScanInfoList()) {
                    scanInfoIds.add(scannerInfo.mScanId);
                }
                final String sessionId = session.mId;
                ScanSessionTransferService.enqueueScanSessionTransfer(getActivity(), sessionId, ModuleUri.getPersonId(getUri()));
            }
        }
        // A completed scan clears the manual-entry preference that the type-instead path sets.
        mMedicationLocalSettings.setIsTypeItManually(false);

        final JSONObject properties = new JSONObject();
        Analytics.getInstance().put(properties, "Source", ModuleUri.getSource(getUri()));
        final Analytics analytics = Analytics.getInstance();
        analytics.put(properties, "Name", "Medication scans");
        analytics.put(properties, "Action", "Scan Completed");
        analytics.trackEvent("Feature used", properties);

        mMedicationLocalSettings.incrementMedAdded();

        // With mNoPostScanMessage the flow exits at once. Otherwise a dialog that cannot be
        // cancelled offers another scan or exit.
        if (mParameters != null && mParameters.mNoPostScanMessage) {
            exit(scanInfoIds);
        } else {
            final ComponentAlertDialogBuilder builder = new ComponentAlertDialogBuilder(getActivity());
            builder.setCancelable(false);
            builder.setTitle(R.string.scan_medication_again_dialog_title);
            builder.setMessage(R.string.scan_medication_again_dialog_message);
            builder.setPositiveButton(R.string.scan_medication_again_dialog_message_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Another scan always runs in returning-user mode. setInstructions(0) marks
                    // index 0, the loop then clears every step, and a new medication session
                    // starts.
                    mFirstExperience = false;
                    setInstructions(0, false);
                    if (!mFirstExperience) {
                        mInstructionsTopRoot.setVisibility(View.VISIBLE);
                    }
                    for (Step step : mStepTopList) {
                        step.mStepView.markAsComplete(false, false);
                    }
                    ScanSessionManager.get(getActivity()).startSession(ScanSession.Type.MEDICATION_SCAN);
                    Analytics.getInstance().trackFeature("Medication scans", "Scan Initiated");
                }
            });
            builder.setNegativeButton(R.string.scan_medication_again_dialog_message_no_thx, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Exits with the ids collected from the session that just finished.
                    exit(scanInfoIds);
                    dialog.dismiss();
                }
            });
            // Kept so onDestroyView can dismiss it.
            mPostScanAlertDialog = builder.show();
        }
    }

    public final Animator buildInstructionsAnimator(View topInstructions, boolean isIn) {
        // Fixed 250 ms alpha fade, either 0 to 1 or 1 to 0.
        return ObjectAnimator.ofFloat(topInstructions, View.ALPHA, isIn ? 0 : 1, isIn ? 1 : 0).setDuration(250);
    }

    public final Animator buildArrowsAnimator(final boolean isIn, long delay, SimpleAnimatorListener listener) {
        // Fades all four arrows together after the given delay. A fade-in sets them to alpha 0 and
        // VISIBLE when it starts. A fade-out leaves them VISIBLE at alpha 0.
        final AnimatorSet animatorSet = new AnimatorSet();
        // @formatter:off
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(mLeftArrowLeftEdge, View.ALPHA, isIn ? 0 : 1, isIn ? 1 : 0),
                ObjectAnimator.ofFloat(mRightArrowLeftEdge, View.ALPHA, isIn ? 0 : 1, isIn ? 1 : 0),
                ObjectAnimator.ofFloat(mLeftArrowRightEdge, View.ALPHA, isIn ? 0 : 1, isIn ? 1 : 0),
                ObjectAnimator.ofFloat(mRightArrowRightEdge, View.ALPHA, isIn ? 0 : 1, isIn ? 1 : 0)
        );
        // @formatter:on
        animatorSet.setStartDelay(delay);
        animatorSet.setDuration(mFadeAnimationDuration);
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                if (isIn) {
                    ViewUtils.setAlpha(0, mLeftArrowLeftEdge, mRightArrowLeftEdge, mLeftArrowRightEdge, mRightArrowRightEdge);
                    ViewUtils.setVisibility(View.VISIBLE, mLeftArrowLeftEdge, mRightArrowLeftEdge, mLeftArrowRightEdge, mRightArrowRightEdge);
                }
            }
        });
        if (listener != null) {
            // The caller's listener is added after the internal one; mArrowsAnimatorIn uses it to
            // chain the fade-out.
            animatorSet.addListener(listener);
        }
        return animatorSet;
    }

    /**
     * Caller options read from the module URI. Each URI may be null, and the parcel order must
     * match the Parcel constructor: three URIs, then one byte for the flag.
     */
    public static class Parameters implements Parcelable {
        public static final Parcelable.Creator<Parameters> CREATOR = new Parcelable.Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                return new Parameters(in);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };

        public Uri mTypeInsteadModuleResultUri;
        public Uri mCancelModuleResultUri;
        public Uri mExitModuleResultUri;
        /**
         * When true, submitSession exits directly without the scan-again dialog.
         */
        public boolean mNoPostScanMessage;

        public Parameters() {
        }

        public Parameters(Parcel in) {
            mTypeInsteadModuleResultUri = in.readParcelable(Uri.class.getClassLoader());
            mCancelModuleResultUri = in.readParcelable(Uri.class.getClassLoader());
            mExitModuleResultUri = in.readParcelable(Uri.class.getClassLoader());
            // The flag is written as byte 1 or 0, and only 1 reads back as true.
            mNoPostScanMessage = in.readByte() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mTypeInsteadModuleResultUri, flags);
            dest.writeParcelable(mCancelModuleResultUri, flags);
            dest.writeParcelable(mExitModuleResultUri, flags);
            dest.writeByte(mNoPostScanMessage ? (byte) 1 : (byte) 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * One instruction step: text id, asset id and text gravity, plus the progress view found under
     * the root by id. A view id of 0 leaves mStepView null.
     */
    public static class Step {
        public final int mStringId;
        public final int mAssetId;
        public final int mGravity;
        public MedicationScanStepView mStepView;

        public Step(View rootView, int viewId, int stringId, int assetId, int gravity) {
            mStringId = stringId;
            mAssetId = assetId;

            if (viewId != 0) {
                mStepView = (MedicationScanStepView) rootView.findViewById(viewId);
            }
            mGravity = gravity;
        }

        @SuppressLint("RtlHardcoded")
        public Step(View rootView, int viewId, int stringId, int assetId) {
            mStringId = stringId;
            mAssetId = assetId;

            if (viewId != 0) {
                mStepView = (MedicationScanStepView) rootView.findViewById(viewId);
            }
            // Default gravity for steps built without one: left and vertically centered.
            mGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }

    }

    //
    // Switches the camera preview callback from the main thread
    //

    public static final class CommandHandler extends Handler {

        /**
         * A weak reference, so messages still in the queue do not keep the fragment alive;
         * clearFragment drops it entirely.
         */
        public WeakReference<MedicationScanFragment> mFragmentRef;

        public CommandHandler(MedicationScanFragment fragment) {
            // Bound to the main looper, so every preview-callback swap runs on the main thread
            // whichever thread posted the message.
            super(Looper.getMainLooper());
            mFragmentRef = new WeakReference<>(fragment);
        }

        void clearFragment() {
            mFragmentRef = null;
        }


        @Override
        public void handleMessage(Message msg) {
            if (mFragmentRef != null) {
                final MedicationScanFragment fragment = mFragmentRef.get();

                // Commands are ignored unless the fragment still exists, has a view, and is added.
                if (fragment != null && fragment.mView != null && fragment.isAdded()) {
                    if (msg != null) {
                        switch (msg.what) {
                            default:
                                break;

                            // Marks analysis as running, then routes preview frames to the focus
                            // check.
                            case FRAGMENT_PREVIEW_SHOW_SELF:
                                // UI elements
                                fragment.mIsAnalysisStarted.set(true);
                                fragment.setCameraCallback(fragment.mAnalysisPreviewCallback);
                                break;

                            // Stops analysis: clears the flag, cancels any check in progress, and
                            // removes the preview callback.
                            case FRAGMENT_PREVIEW_HIDE_SELF:
                                // UI elements
                                fragment.mIsAnalysisStarted.set(false);
                                // UI callback
                                if (fragment.mQualityAnalyzisFilterStep != null) {
                                    fragment.mQualityAnalyzisFilterStep.cancel();
                                }
                                fragment.setCameraCallback(null);
                                break;

                            // Routes preview frames to the save step so the next frame is saved.
                            case FRAGMENT_PREVIEW_SAVE:
                                // UI callback
                                fragment.setCameraCallback(fragment.mPicturePreviewCallback);
                                break;

                        }
                    }
                }
            }
        }
    }

}
