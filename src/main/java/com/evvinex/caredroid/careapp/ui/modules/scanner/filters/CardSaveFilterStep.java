package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import android.net.Uri;

import app.helpers.AppHelper;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.OcrMetadata;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Saves a card scan frame and, for the front side of an insurance card, runs text recognition on it.
 */
public class CardSaveFilterStep extends FilterStep {

    public interface Callback {

        /**
         * No-op callback used when none is given.
         */
        Callback FALLBACK = new Callback() {

            @Override
            public void onSavePictureDone(final CardScanResult cardScanResult) {
            }

            @Override
            public void onSavePictureFailed(final Exception error) {
            }

            @Override
            public void onSavePictureCancelled() {
            }
        };

        void onSavePictureDone(final CardScanResult cardScanResult);

        void onSavePictureFailed(final Exception error);

        void onSavePictureCancelled();
    }

    //
    // DATA MEMBERS
    //

    /**
     * Module uri carrying the current person id.
     */
    public Uri mUri;

    /**
     * Current scan session id.
     */
    public String mCurrentSessionId;

    /**
     * The Insurance scanning mode flag.
     */
    public final boolean mIsInsuranceScanMode;

    /**
     * Current card side to process.
     */
    public CardScanInfo.Side mCurrentSide;

    /**
     * Local settings of the scanner module.
     */
    public ScannerLocalSettings mScannerLocalSettings;

    /**
     * On-device text recognizer.
     */
    public final FirebaseVisionTextRecognizer mTextRecognizer;

    /**
     * Instance of current metadata of the picture frame to process.
     */
    public final FirebaseVisionImageMetadata mImageMetadata;

    /**
     * Use case callback.
     */
    public Callback mCallback;

    //
    // CONSTRUCTORS
    //


    public CardSaveFilterStep(final Uri uri, final BaseScanCameraHost cameraHost, final boolean isModeInsurance, final Callback callback) {
        super(cameraHost);
        mUri = uri;
        // The session id is captured once here, so the OCR key keeps pointing at this session even
        // if the manager later swaps sessions.
        mCurrentSessionId = cameraHost.mScanSessionManager.mSession.mId;
        mIsInsuranceScanMode = isModeInsurance;
        mScannerLocalSettings = (ScannerLocalSettings) AppHelper.moduleSettingsFor("scanner");
        mTextRecognizer = FirebaseVision.getInstance().getOnDeviceTextRecognizer();
        Preconditions.checkArgument(true);
        final int width = mCameraHost.mCameraRect.width();
        // The metadata needs positive dimensions; an empty camera rect fails here at construction,
        // not at recognition time.
        Preconditions.checkArgument(0 < width, "Image buffer width should be positive.");
        final int height = mCameraHost.mCameraRect.height();
        Preconditions.checkArgument(0 < height, "Image buffer height should be positive.");
        // NV21 frames, no rotation
        mImageMetadata = new FirebaseVisionImageMetadata(width,
                height, FirebaseVisionImageMetadata.ROTATION_0, FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21, null);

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
     * Reports the saved card; the front side of an insurance card is first run through text recognition.
     *
     * @param result the object to process.
     */
    @Override
    public void finished(final Object result) {
        final CardScanResult cardScanResult = (CardScanResult) result;
        try {
            // Text recognition runs only for the front side in insurance mode; every other case
            // reports the card right away.
            if (!mIsInsuranceScanMode || mCurrentSide != CardScanInfo.Side.FRONT) {
                mCallback.onSavePictureDone(cardScanResult);
            } else {
                Task<FirebaseVisionText> recognitionTask = mTextRecognizer.processImage(
                        new FirebaseVisionImage(cardScanResult.mCurrentFrame, mImageMetadata));
                // The complete listener fires on success and failure alike, so onSavePictureDone
                // is reported even when recognition fails, alongside onSavePictureFailed.
                recognitionTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, task -> {
                    mCallback.onSavePictureDone(cardScanResult);
                });
                recognitionTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD,
                        (FirebaseVisionText firebaseVisionText) -> {
                            // Runs after recognition succeeds; the OCR metadata is stored under a
                            // key built from person, session and the front side, so a later scan
                            // of the same side overwrites it.
                            final OcrMetadata ocrMetadata = new OcrMetadata(firebaseVisionText);
                            // Store Ocr meta data tempo
                            mScannerLocalSettings.putString(
                                    mScannerLocalSettings.buildOcrCardMetadataKey(ModuleUri.getPersonId(mUri), mCurrentSessionId, CardScanInfo.Side.FRONT),
                                    GsonFactory.getCacheFactory().toJson(ocrMetadata));
                        });
                recognitionTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, e -> {
                    // Report the recognizer failure and notify the callback
                    CareDroidBugReport.report("Text recognizer (processImage) failed:", e);
                    mCallback.onSavePictureFailed(e);
                });
            }
        } catch (Exception error) {
            CareDroidBugReport.report("Failed to invoke the text recognizer", error);
            mCallback.onSavePictureCancelled();
        }


    }

    /**
     * Replaces any scan of the current side in the session with the given frame.
     *
     * @param data the data available at the current frame.
     * @return the card scan result, holding the error if saving failed.
     */
    @Override
    public Object process(final byte[] data) {
        final CardScanResult cardScanResult = new CardScanResult();
        try {
            final ScanSession session = mCameraHost.mScanSessionManager.mSession;
            // With no session the result comes back with neither frame nor scan info and no error.
            if (null != session) {
                final ArrayList<ScanInfo> scanInfoList = session.getScanInfoList();
                if (null != scanInfoList) {
                    for (final ScanInfo scanInfo : scanInfoList) {
                        // Each entry is cast to CardScanInfo, so the session must hold only card
                        // scans; a different ScanInfo type throws ClassCastException and ends up
                        // in the result's error.
                        if (mCurrentSide == ((CardScanInfo) scanInfo).mSide) {
                            session.removeScan(scanInfo);
                            // Only the first scan of this side is removed, so a side holds at most
                            // one scan as long as this path is the only way scans are added.
                            break;
                        }
                    }
                }
                cardScanResult.mCurrentFrame = data;
                cardScanResult.mScanInfo = session.addInsuranceScan(mCameraHost, mCurrentSide, cardScanResult);
            }
        } catch (Exception error) {
            // Failures are returned in the result, not thrown, and the scan info is cleared so
            // callers never see half-saved state.
            cardScanResult.mError = error;
            cardScanResult.mScanInfo = null;
        }
        return cardScanResult;
    }


}
