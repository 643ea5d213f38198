/*
 * A plain holder with no logic; the array and object fields start null and both thresholds start
 * at zero until the saving code fills them.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

/**
 * What saving one medication frame gave: the frame with the image quality thresholds it is judged
 * by, the scan it was stored as, or the error that stopped it.
 */
public class MedicationScanResult {

    public byte[] mCurrentFrame;
    public int mSharpnessGradeThreshold;
    public int mLuminanceGradeThreshold;
    public MedicationScanInfo mScanInfo;
    public Exception mError;
}
