package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import com.evvinex.caredroid.careapp.DebugPrefs;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.carevision.CareVision;

public class MedicationScanSaveFilterStep extends FilterStep {

    public interface Callback {

        /**
         * No-op callback used when none is given.
         */
        Callback FALLBACK = new Callback() {

            @Override
            public void onSavePictureDone(final MedicationScanResult medicationScanResult) {

            }

            @Override
            public void onSavePictureCancelled() {

            }
        };

        void onSavePictureDone(final MedicationScanResult medicationScanResult);

        void onSavePictureCancelled();
    }


    public final int mSharpnessGradeThreshold;
    public final int mLuminanceGradeThreshold;
    /**
     * Use case callback.
     */
    public Callback mCallback;

    public MedicationScanSaveFilterStep(final BaseScanCameraHost cameraManager, final Callback callback) {
        super(cameraManager);
        DebugPrefs.get();
        // Both thresholds are read once at construction and copied into every result, so each
        // saved scan carries the values in force when this step was created.
        mSharpnessGradeThreshold = CareVision.ImageQuality.getSharpnessGradeThreshold();
        mLuminanceGradeThreshold = CareVision.ImageQuality.getLuminanceGradeThreshold();
        // A null callback is replaced by the no-op one, so later calls never need a null check.
        mCallback = (null != callback) ? callback : Callback.FALLBACK;
    }

    //
    // FILTER STEP MANAGEMENT
    //

    /**
     * Notifies the callback that the step was cancelled.
     */
    @Override
    public void cancelled() {
        mCallback.onSavePictureCancelled();
    }

    /**
     * Reports the saved medication scan.
     *
     * @param result the object to process.
     */
    @Override
    public void finished(final Object result) {
        // The result must be a MedicationScanResult; any other type throws ClassCastException
        // here.
        mCallback.onSavePictureDone((MedicationScanResult) result);
    }

    /**
     * Adds the frame to the session as a medication scan.
     *
     * @param data the data available at the current frame.
     * @return the medication scan result, holding the error if saving failed.
     */
    @Override
    public Object process(final byte[] data) {
        final MedicationScanResult medicationScanResult = new MedicationScanResult();
        try {
            final ScanSession session = mCameraHost.mScanSessionManager.mSession;
            // With no session the result comes back with no frame, thresholds or scan info, and no
            // error.
            if (null != session) {
                medicationScanResult.mCurrentFrame = data;
                medicationScanResult.mSharpnessGradeThreshold = mSharpnessGradeThreshold;
                medicationScanResult.mLuminanceGradeThreshold = mLuminanceGradeThreshold;
                medicationScanResult.mScanInfo = session.addMedicationScan(mCameraHost, medicationScanResult);
            }
        } catch (final Exception error) {
            // Failures are returned in the result, not thrown, and the scan info is cleared so
            // callers never treat a failed save as done.
            medicationScanResult.mError = error;
            medicationScanResult.mScanInfo = null;
        }
        return medicationScanResult;
    }
}
