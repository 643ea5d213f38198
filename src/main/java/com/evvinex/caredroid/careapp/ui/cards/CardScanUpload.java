/*
 * Keeps a dashboard card in step with the person's pending medication scan upload. Two triggers
 * ask Content to run the shared CardStateLoader under CARD_STATE_LOADER_ID: the segment's people
 * loading, and a successful upload step of the same person arriving on the event bus. When the
 * matching ContentOperationEvent arrives, the loader's fields decide whether the card attaches
 * with fresh counts and preview or detaches. Those fields are the only state passed between the
 * query and the binding.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.evvinex.caredroid.careapp.model.dao.ScanSessionTransferDao;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.CheckMedicationScannerActive;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.utils.RunnableExt;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.walmart.caredroid.R;

import java.io.File;
import java.util.List;

import app.helpers.AppHelper;

/**
 * Card showing the medication scan of the person that is being uploaded: the first picture, how
 * many of its pictures went up, and a button to scan the next medications. It is shown only while
 * such an upload is pending.
 */
public class CardScanUpload extends EmptyStateCardFragment {
    public static final String TAG = CardScanUpload.class.getCanonicalName();

    /**
     * The loader id ties completion events back to this card's state query.
     */
    public static final int CARD_STATE_LOADER_ID = Authorities.createLoaderId(TAG, "resolve_card_state.loader");

    public View mRootView;
    public ImageView mScanUploadPreview;
    public TextView mScanUploadLabel;
    public ProgressBar mScanUploadProgress;
    public TextView mScanMedsButton;

    public CardStateLoader mCardStateLoader;
    public MedicationLocalSettings mSettings;

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = (MedicationLocalSettings) AppHelper.moduleSettingsFor("medications");
        // The loader is made once per fragment with the card's URI, so the person it queries stays
        // fixed for the card's life.
        mCardStateLoader = new CardStateLoader(getUri(), Content.get());
    }

    @Override
    public void onSegmentPeopleLoaded(Person selectedPerson) {
        reloadScanUploadState();
    }

    @Subscribe
    public void onSyncMedicationScanStatusChanged(ScansSessionSyncEvent event) {
        // Every step of this person's upload refreshes the card
        if (CareDroidException.isSuccess(event.mResult) && event.mLocalId == ModuleUri.getPersonId(getUri())) {
            reloadScanUploadState();
        }
    }

    @Subscribe
    public void onContentRestored(ContentOperationEvent event) {
        // Only the success event of this card's own query is taken, and only while ensureView()
        // holds, because binding writes to the view fields.
        if (ensureView() && event != null && CARD_STATE_LOADER_ID == event.mLoaderId && event.isSuccess()) {
            if (mCardStateLoader.mNeedToShowCard) {
                bindUploadState();
                attachSelf();
            } else {
                // With no pending session the card is removed. This includes the case where the
                // person's last upload has left the queried states.
                detachSelf();
            }
        }
    }

    public final void reloadScanUploadState() {
        // A second run is not queued while one is running, because both would fill the same loader
        // fields.
        if (!Content.get().edit().isPerforming(CARD_STATE_LOADER_ID)) {
            Content.get().edit().perform(CARD_STATE_LOADER_ID, mCardStateLoader, null);
        }
    }

    /**
     * Shows the counts and the first picture of the pending upload.
     */
    public final void bindUploadState() {
        final CardStateLoader state = mCardStateLoader;
        // The maximum is at least 1, so a session with no images still gives the bar a valid
        // range. With 5 images and 2 uploaded, the bar shows 2 of 5 and the label gets "2/5".
        mScanUploadProgress.setMax(Math.max(state.mImagesCount, 1));
        mScanUploadProgress.setProgress(state.mUploadedCount);
        mScanUploadLabel.setText(getString(R.string.medication_scan_status_progress_indication_uploading_header,
                state.mUploadedCount + "/" + state.mImagesCount));
        // No preview is loaded when the session has no images or its cached file is gone; the
        // ImageView then keeps whatever it showed before.
        if (state.mPreviewFile != null && state.mPreviewFile.exists()) {
            Picasso.get().load(state.mPreviewFile).fit().centerCrop().into(mScanUploadPreview);
        }
    }

    @Override
    public int getCardLayout() {
        return R.layout.card_scan_upload;
    }

    /**
     * Finds the newest medication scan of the person still being uploaded, and whether the
     * medication scanner is active.
     */
    public class CardStateLoader implements RunnableExt {
        public final Uri mUri;
        public final Content mContent;
        public final CheckMedicationScannerActive mCheckMedicationScannerActive;
        /**
         * Results of the latest run, read by onContentRestored and bindUploadState after the
         * completion event.
         */
        public boolean mNeedToShowCard;
        public int mImagesCount;
        public int mUploadedCount;
        public File mPreviewFile;

        public CardStateLoader(Uri uri, Content content) {
            mUri = uri;
            mContent = content;
            mCheckMedicationScannerActive = new CheckMedicationScannerActive(uri);
        }

        @Override
        public void run() throws Exception {
            mCheckMedicationScannerActive.run();

            ScanSessionTransferDao dao = (ScanSessionTransferDao) mContent.getBaseDao(ScanSessionTransfer.class);
            // Rows are ordered newest first by _id and limited to this person's medication scans.
            // Only the ready, started, progress and no-network states count, which are the ones
            // treated as still uploading.
            List<ScanSessionTransfer> sessions = dao.queryBuilder()
                    .orderBy("_id", false)
                    .where()
                    .eq("person_local_id", ModuleUri.getPersonId(mUri))
                    .and()
                    .eq(ScanSessionTransfer.TYPE, ScanSessionTransfer.TYPE_MEDICATION_SCAN)
                    .and()
                    .in(ScanSessionTransfer.STATE, ScanSessionTransfer.STATE_READY,
                            ScanSessionTransfer.STATE_STARTED, ScanSessionTransfer.STATE_PROGRESS,
                            ScanSessionTransfer.STATE_NO_NETWORK)
                    .query();

            // The first row is the newest pending session; older pending sessions of the same
            // person are never shown.
            ScanSessionTransfer session = sessions == null || sessions.isEmpty() ? null : sessions.get(0);
            mNeedToShowCard = session != null;
            // Every result is reset on each run, so a run that finds nothing hides the card and
            // keeps no counts or preview from an earlier session.
            mImagesCount = 0;
            mUploadedCount = 0;
            mPreviewFile = null;
            if (session != null) {
                List<String> images = session.getImageUuids().get();
                List<String> uploaded = session.getUploadedScanIds().mIds;
                mImagesCount = images.size();
                // A session with no uploaded id list yet counts as 0 uploaded.
                mUploadedCount = uploaded == null ? 0 : uploaded.size();
                if (!images.isEmpty()) {
                    // The preview is the session's first image, found in the local scan cache by
                    // session id and image uuid.
                    mPreviewFile = ScanCache.get(getContext()).getImageFile(session.mScanSessionId, images.get(0));
                }
            }
        }
    }
}
