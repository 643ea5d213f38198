package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.evvinex.carevision.CareVision;

import java.util.ArrayList;
import java.util.List;

public class FocusQualityFilterStep extends FilterStep {

    public interface Callback {

        /**
         * No-op callback used when none is given.
         */
        Callback FALLBACK = new Callback() {

            @Override
            public void onQualityAnalysisDone(final ImageQualityResult focusResult) {
            }

            @Override
            public void onQualityAnalysisCancelled() {
            }
        };

        void onQualityAnalysisDone(final ImageQualityResult imageQualityResult);

        void onQualityAnalysisCancelled();
    }

    public final CareVision.ImageQuality mAverageQuality = new CareVision.ImageQuality();
    public List<CareVision.ImageQuality> mAverageQualityList = new ArrayList<>();
    public int mSharpnessGradeThreshold;


    //
    // DATA MEMBERS
    //

    /**
     * Focus quality callback.
     */
    public Callback mCallback;

    //
    // CONSTRUCTORS
    //

    public FocusQualityFilterStep(final BaseScanCameraHost cameraHost, final Callback callback) {
        super(cameraHost);
        // The threshold is read once, so changes after construction do not affect this step.
        mSharpnessGradeThreshold = CareVision.ImageQuality.getSharpnessGradeThreshold();
        mCallback = (null != callback) ? callback : Callback.FALLBACK;
    }

    //
    // FILTER STEP MANAGEMENT
    //

    /**
     * Notifies the callback that the analysis was cancelled.
     */
    @Override
    public void cancelled() {
        mCallback.onQualityAnalysisCancelled();
    }

    /**
     * Marks whether the average focus is good and reports the result.
     *
     * @param result the object to process.
     */
    @Override
    public void finished(final Object result) {
        final ImageQualityResult imageQualityResult = (ImageQualityResult) result;
        // Judged on the running average, not this frame; until the first batch is averaged the
        // average grade keeps its initial value.
        imageQualityResult.mIsAverageFocusEstimationIsGood = !CareVision.ImageQuality.isOutOfFocus(mAverageQuality.mSharpnessGrade, mSharpnessGradeThreshold);
        mCallback.onQualityAnalysisDone(imageQualityResult);
    }

    /**
     * Analyzes the focus quality of the frame and updates the average sharpness.
     *
     * @param data the data available at the current frame.
     * @return the image quality result of the frame.
     */
    @Override
    public Object process(final byte[] data) {
        final ImageQualityResult imageQualityResult = new ImageQualityResult(data);
        imageQualityResult.mImageQuality = CareVision.nativeFocusAnalyzisWithByteArray(
                mCameraHost.mPreviewFormat, data, mCameraHost.mPreviewBufferSize,
                mPreviewWidth, mPreviewHeight,
                mRoiX, mRoiY, mRoiWidth, mRoiHeight);
        // Collecting last 5 quality
        int currentSize = mAverageQualityList.size();
        // Averages five frames at a time: after five grades are collected, the next frame triggers
        // the mean, e.g. grades 10, 20, 30, 40, 50 give 30. That triggering frame's own grade is
        // not added, so each cycle uses five of every six frames.
        if (5 <= currentSize) {
            double mean = 0;

            for (final CareVision.ImageQuality quality : mAverageQualityList) {
                mean += quality.mSharpnessGrade;
            }
            mean /= currentSize;
            // The cast truncates toward zero, e.g. a mean of 29.8 becomes 29.
            mAverageQuality.mSharpnessGrade = (int) mean;
            // reset the list
            mAverageQualityList.clear();
        } else {
            mAverageQualityList.add(imageQualityResult.mImageQuality);
        }

        return imageQualityResult;
    }

    //
    // INNER
    //

    public class ImageQualityResult extends FilterResult {
        public CareVision.ImageQuality mImageQuality;
        public boolean mIsAverageFocusEstimationIsGood;

        public ImageQualityResult(final byte[] currentFrame) {
            super(currentFrame);
        }
    }
}
