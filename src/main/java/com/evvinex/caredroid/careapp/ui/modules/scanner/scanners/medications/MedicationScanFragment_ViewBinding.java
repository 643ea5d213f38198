/*
 * Binds a MedicationScanFragment's view fields and click handlers from an inflated layout, in the
 * Butter Knife pattern, and undoes the binding in unbind. The constructor looks up each required
 * view by id, casting where a type is declared. It also wires two debounced click listeners: the
 * shutter starts a save through the fragment's command handler, and the type-instead option
 * forwards to the fragment. unbind may run once; it nulls the fragment's view fields and detaches
 * both listeners.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.view.ClipperLayout;
import com.walmart.caredroid.R;

/**
 * {@link MedicationScanFragment}
 */
public class MedicationScanFragment_ViewBinding implements Unbinder {

    /**
     * Fragment being bound; set to null by unbind, which is how a second unbind is detected.
     */
    public MedicationScanFragment target;

    //region View References
    public View shutterRootView;
    /**
     * Both clickable views are kept in fields so unbind can remove their listeners.
     */
    public View typeInsteadView;
    //endregion

    public MedicationScanFragment_ViewBinding(final MedicationScanFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the view is missing or of the wrong type, and the
        // quoted description names the field in that error.
        target.mCameraView = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_camera, "field 'mCameraView'", CameraView.class);
        target.mRoot = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_root, "field 'mRoot'", FrameLayout.class);
        target.mBottleLayout = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_view, "field 'mBottleLayout'", ClipperLayout.class);
        target.mViewFinder = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_view_finder, "field 'mViewFinder'", MedicationScanFinderView.class);
        // The shutter root is found once, stored for unbind, and cast to FrameLayout for the
        // field; its description names both the field and the click method because one view serves
        // both.
        target.mControlScanShutterRoot = Utils.castView(shutterRootView = Utils.findRequiredView(source, R.id.fragment_scan_medication_control_shutter_root, "field 'mControlScanShutterRoot' and method 'onShotButtonClickAsked'"), R.id.fragment_scan_medication_control_shutter_root, "field 'mControlScanShutterRoot'", FrameLayout.class);
        // A debouncing listener drops a click that follows another too closely, so a double tap
        // does not start two saves.
        shutterRootView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // A save starts only when a camera host exists and no save is in progress;
                // mIsSaving is set at once so further taps are ignored while it stays set.
                if (target.mCameraHost != null && !target.mIsSaving.get()) {
                    target.mIsSaving.set(true);
                    target.updateMedicationFinderViewFromState(true);
                    Handler commandHandler = target.mCommandHandler;
                    // Both commands are posted to the same handler, cancel first, so quality
                    // analysis is cancelled before saving starts.
                    commandHandler.sendMessage(commandHandler.obtainMessage(R.id.preview_command_cancel_quality_analyzis));
                    commandHandler = target.mCommandHandler;
                    commandHandler.sendMessage(commandHandler.obtainMessage(R.id.preview_command_start_saving));
                    target.switchShutterToProgress(true, true);
                }
            }
        });
        target.mShutterBtonProgress = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_control_shutter_bton_progress, "field 'mShutterBtonProgress'", ProgressBar.class);
        target.mShutterBton = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_control_shutter_bton, "field 'mShutterBton'", ImageView.class);
        target.mInstructionsDynamicRoot = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_instructions_dynamic_root, "field 'mInstructionsDynamicRoot'", FrameLayout.class);
        // Views bound without a type go into plain View fields.
        target.mInstructionsCenterRoot = Utils.findRequiredView(source, R.id.fragment_scan_medication_instructions_center_root, "field 'mInstructionsCenterRoot'");
        target.mInstructionsCenterText = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_instructions_center_content_text, "field 'mInstructionsCenterText'", TextView.class);
        target.mInstructionsShutterRoot = Utils.findRequiredView(source, R.id.fragment_scan_medication_instructions_shutter_root, "field 'mInstructionsShutterRoot'");
        target.mInstructionsTopRoot = Utils.findRequiredView(source, R.id.fragment_scan_medication_instructions_top_root, "field 'mInstructionsTopRoot'");
        target.mInstructionsTopContentRoot = Utils.findRequiredView(source, R.id.fragment_scan_medication_instructions_top_content_root, "field 'mInstructionsTopContentRoot'");
        target.mInstructionsTopText = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_instructions_top_content_text, "field 'mInstructionsTopText'", TextView.class);
        target.mInstructionsTopAsset = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_instructions_top_content_asset, "field 'mInstructionsTopAsset'", ImageView.class);
        target.mUserControlMessage = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_contextual_control_message, "field 'mUserControlMessage'", TextView.class);
        target.mContentOverlapRoot = Utils.findRequiredView(source, R.id.fragment_scan_medication_overlap_anchor, "field 'mContentOverlapRoot'");
        // This view has no field; it is found only to attach the click handler, so its description
        // names the method.
        typeInsteadView = Utils.findRequiredView(source, R.id.fragment_scan_medication_option_type_instead, "method 'onTypeInsteadButtonClicked'");
        typeInsteadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTypeInsteadButtonClicked();
            }
        });

        // The arrow drawables are loaded from the layout's context at bind time.
        final Context context = source.getContext();
        target.mLeftArrowDrawable = ContextCompat.getDrawable(context, R.drawable.med_scan_arrow_left);
        target.mRightArrowDrawable = context.getDrawable(R.drawable.med_scan_arrow_right);
    }

    @Override
    public void unbind() {
        final MedicationScanFragment target = this.target;
        // A second unbind fails fast because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every view field the constructor set, so the fragment holds no views after unbind.
        target.mCameraView = null;
        target.mRoot = null;
        target.mBottleLayout = null;
        target.mViewFinder = null;
        target.mControlScanShutterRoot = null;
        target.mShutterBtonProgress = null;
        target.mShutterBton = null;
        target.mInstructionsDynamicRoot = null;
        target.mInstructionsCenterRoot = null;
        target.mInstructionsCenterText = null;
        target.mInstructionsShutterRoot = null;
        target.mInstructionsTopRoot = null;
        target.mInstructionsTopContentRoot = null;
        target.mInstructionsTopText = null;
        target.mInstructionsTopAsset = null;
        target.mUserControlMessage = null;
        target.mContentOverlapRoot = null;

        // Removing the listeners drops the views' references to the fragment held through the
        // anonymous classes.
        shutterRootView.setOnClickListener(null);
        shutterRootView = null;
        typeInsteadView.setOnClickListener(null);
        typeInsteadView = null;
    }
}
