/*
 * Medication promotion card that shows itself only when the selected person has no active,
 * non-deleted medications and their scan session carries no persistent message. Two events trigger
 * reloadMedicationScansStatus: selecting a person, and a completed, successful scan sync for this
 * card's person. That method queues CardStateLoader on the shared Content edit queue under a fixed
 * loader id. The loader sets mNeedToShowCard, and the matching ContentOperationEvent then attaches
 * or detaches the card. The loader reads mSelectedPerson from the enclosing fragment, so its
 * result depends on onSegmentPeopleLoaded having run.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;
import com.evvinex.caredroid.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.util.List;

import app.helpers.AppHelper;

public class MedicationsCardScanPromote extends EmptyStateCardFragment {
    public static final String TAG = MedicationsCardScanPromote.class.getCanonicalName();

    /**
     * The id is derived from TAG so that queue requests and ContentOperationEvents can be matched
     * to this card's loader.
     */
    public static final int CARD_STATE_LOADER_ID = Authorities.createLoaderId(TAG, "resolve_card_state.loader");

    public CardStateLoader mCardStateLoader;
    public MedicationLocalSettings mSettings;
    public Person mSelectedPerson;

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = (MedicationLocalSettings) AppHelper.moduleSettingsFor("medications");
        // The loader is built once per fragment instance and keeps the URI from creation time; its
        // person id comes from that URI.
        mCardStateLoader = new CardStateLoader(getUri(), Content.get());
    }

    @Override
    public void onSegmentPeopleLoaded(Person selectedPerson) {
        mSelectedPerson = selectedPerson;
        reloadMedicationScansStatus();
    }

    @Subscribe
    public void onSyncMedicationScanStatusChanged(ScansSessionSyncEvent event) {
        // Reloads only on the final, successful event for this card's person. Progress events
        // below 100 and events for other persons are ignored.
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult) && event.mLocalId == ModuleUri.getPersonId(getUri())) {
            reloadMedicationScansStatus();
        }
    }

    @Subscribe
    public void onContentRestored(ContentOperationEvent event) {
        // Acts only if ensureView() returns true, the loader id is this card's and the operation
        // succeeded. Events from other loaders arrive on the same bus and are filtered out here.
        if (ensureView() && event != null && CARD_STATE_LOADER_ID == event.mLoaderId && event.isSuccess()) {
            if (mCardStateLoader.mNeedToShowCard) {
                attachSelf();
            } else {
                detachSelf();
            }
        }
    }

    public final void reloadMedicationScansStatus() {
        // While a run for this id is still in flight the request is skipped, so two runs never
        // compete to set mNeedToShowCard.
        if (!Content.get().edit().isLoading(CARD_STATE_LOADER_ID)) {
            Content.get().edit().perform(CARD_STATE_LOADER_ID, mCardStateLoader, null);
        }
    }

    @Override
    public int getCardLayout() {
        return R.layout.medication_card_scan_promote;
    }

    public class CardStateLoader implements RunnableExt {
        public final Uri mUri;
        public final Content mContent;
        /**
         * Set by run() and read in onContentRestored; false until a run has completed.
         */
        public boolean mNeedToShowCard;

        public CardStateLoader(Uri uri, Content content) {
            mUri = uri;
            mContent = content;
        }

        @Override
        @lombok.SneakyThrows
        public void run() {
            boolean isThereMedications = false;
            List<Medication> medications;
            MedicationDao dao = (MedicationDao) mContent.getBaseDao(Medication.class);
            QueryBuilder<Medication, Long> builder = dao.queryBuilder();
            builder = builder.orderBy("name", true);
            // Matches this person's medications that are active and not deleted; the code only
            // checks whether any row comes back.
            Where<Medication, Long> where = builder.where()
                .eq("person_local_id", ModuleUri.getPersonId(mUri));
            where = AppHelper.andEqualsBoolean(true, where.and(), "active");
            where.eq("is_deleted", false);
            medications = dao.query(builder.prepare());
            if (medications != null && medications.size() > 0) isThereMedications = true;

            ScanSessionTransfer.Status scansStatus = MedicationUtils.getScansSessionStatus(mContent, mSelectedPerson);

            // A missing status, a missing message or empty persistent text all count as no
            // message.
            boolean isSessionMessageEmpty = scansStatus == null || scansStatus.mMessage == null || TextUtils.isEmpty(scansStatus.mMessage.mPersistent);

            // Example: no medications and no persistent message gives true; one active medication
            // gives false whatever the message says.
            mNeedToShowCard = isSessionMessageEmpty && !isThereMedications;
        }
    }
}
