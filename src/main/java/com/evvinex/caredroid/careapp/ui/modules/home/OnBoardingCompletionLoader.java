/*
 * Gathers, for the person in the module URI, the onboarding data a home screen shows: which
 * identity cards are scanned, how many scan transfers exist for cards and for medications, how
 * many scanned medications there are, the medications scan status text, and how complete the
 * profile is. run() does all its database queries on whichever thread executes it and keeps every
 * result in locals. It copies them into the public fields only at its end, so callers read those
 * fields after a run has finished. The context is held weakly, and card classification is skipped
 * once it is gone.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.evvinex.caredroid.careapp.model.dao.IdCardDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.dao.ScanSessionTransferDao;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsCompletion;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.modules.common.CareSessionCardComparator;
import com.evvinex.caredroid.careapp.ui.modules.common.ProfileCompletion;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;
import com.evvinex.caredroid.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.helpers.AppHelper;
import lombok.SneakyThrows;

public class OnBoardingCompletionLoader implements RunnableExt {

    public final Uri mUri;

    public final Content mContent;

    /**
     * Held weakly so the loader does not keep the context alive; when it has been cleared, run()
     * leaves the card lists empty.
     */
    public WeakReference<Context> mContextRef;

    /**
     * One instance is reused by every run and cleared at the start of each profile step.
     */
    public ProfileCompletion mProfileCompletion;

    /**
     * What the last run() loaded: card completion, card and medication scan transfer counts,
     * medication count and status, and the profile completion percentage.
     */
    public CardsCompletion mCardsCompletion;

    public int mCardStatusCount;

    public int mStatusCount;

    public int mMedicationsCount;

    public String mMedsStatus;

    public float mCompletionFactor;

    public OnBoardingCompletionLoader(Context context, Uri uri, Content content) {
        super();
        // Empty until the first run(), which builds its own CardsCompletion on every call.
        mCardsCompletion = new CardsCompletion();
        mContextRef = new WeakReference<>(context);
        mUri = uri;
        mContent = content;
        mProfileCompletion = new ProfileCompletion();
    }

    @Override
    @SneakyThrows
    public void run() {
        // Cards
        final CardsCompletion cardsCompletion = new CardsCompletion();
        final IdCardDao cardDao = mContent.getBaseDao(IdCard.class);
        final ScanSessionTransferDao scanTransferDao = mContent.getBaseDao(ScanSessionTransfer.class);
        final QueryBuilder<IdCard, Long> cardQueryBuilder = cardDao.queryBuilder();
        // Only this person's cards that are not flagged as deleted are read.
        cardQueryBuilder.where()
                .eq("person_local_id", ModuleUri.getPersonId(mUri))
                .and()
                .eq("is_deleted", false);
        final QueryBuilder<ScanSessionTransfer, Long> cardStatusQueryBuilder = scanTransferDao.queryBuilder();
        // Transfers of type 1 become cardStatusCount; the medication count further down uses type
        // 0 or a null type instead.
        cardStatusQueryBuilder.where()
                .eq("person_local_id", ModuleUri.getPersonId(mUri))
                .and()
                .eq("type", 1);
        List<IdCard> cardDaoResult = cardDao.query(cardQueryBuilder.prepare());
        // With no cards, or no context left, cardsCompletion stays exactly as newly constructed.
        if (cardDaoResult != null && cardDaoResult.size() > 0) {
            final Context context = mContextRef.get();
            if (context != null) {
                final CardsResolver cardsResolver = new CardsResolver(context);
                for (IdCard idCard : cardDaoResult) {
                    // The checks run in this order, so a label that both resolvers accept is filed
                    // as an insurance card only, and a label matching none of the three is
                    // dropped.
                    if (cardsResolver.isInsuranceCard(idCard.mLabel)) {
                        cardsCompletion.mInsuranceCardScanCompleted = true;
                        cardsCompletion.mCards.add(idCard);
                    }
                    else if (cardsResolver.isDriverLicenseCard(idCard.mLabel)) {
                        cardsCompletion.mDriverLicenseCardScanCompleted = true;
                        cardsCompletion.mDriversLicenseCards.add(idCard);
                    }
                    else if (CardsResolver.CARD_TYPE_OTHER.equals(cardsResolver.mLabelsMap.get(idCard.mLabel))) {
                        cardsCompletion.mOtherCardScanCompleted = true;
                        cardsCompletion.mOtherCards.add(idCard);
                    }
                }

                // Each list is sorted in the reverse of CareSessionCardComparator's order, so the
                // card that comparator ranks last comes first; the comparator receives
                // cardsCompletion as filled by the loop above.
                final Comparator<IdCard> reverseCardComparator = Collections.reverseOrder(new CareSessionCardComparator(cardsCompletion));
                Collections.sort(cardsCompletion.mCards, reverseCardComparator);
                Collections.sort(cardsCompletion.mDriversLicenseCards, reverseCardComparator);
                Collections.sort(cardsCompletion.mOtherCards, reverseCardComparator);

                // True as soon as any one category has a card, e.g. one driver license and no
                // insurance card gives true.
                cardsCompletion.mOneCardScanCompleted = cardsCompletion.mInsuranceCardScanCompleted
                        || cardsCompletion.mDriverLicenseCardScanCompleted
                        || cardsCompletion.mOtherCardScanCompleted;
            }
        }

        final int cardStatusCount;
        final List<ScanSessionTransfer> cardStatusQueryResult = scanTransferDao.query(cardStatusQueryBuilder.prepare());
        // A null result counts as zero, as do the other counts below.
        if (cardStatusQueryResult != null) {
            cardStatusCount = cardStatusQueryResult.size();
        }
        else {
            cardStatusCount = 0;
        }

        // Medications
        final MedicationDao medDao = mContent.getBaseDao(Medication.class);
        final ScanSessionTransferDao statusDao = mContent.getBaseDao(ScanSessionTransfer.class);
        // Looked up only to be passed to MedicationUtils for the scan session status.
        final Person person = OrmLiteUtils.queryPersonById(ModuleUri.getPersonId(mUri));

        final QueryBuilder<Medication, Long> queryBuilder = medDao.queryBuilder();
        final Where<Medication, Long> where = queryBuilder.where();
        // The medication count below covers only this person's undeleted rows that also pass the
        // is_med_scan condition AppHelper adds with true.
        AppHelper.andEqualsBoolean(true, where.eq("person_local_id", ModuleUri.getPersonId(mUri)).and(), "is_med_scan")
                .eq("is_deleted", false);

        final QueryBuilder<ScanSessionTransfer, Long> statusQueryBuilder = statusDao.queryBuilder();
        final Where<ScanSessionTransfer, Long> whereStatus = statusQueryBuilder.where();
        // Transfers of type 0 and those with no type at all are both candidates, together with the
        // person filter.
        whereStatus.eq("type", 0).or().isNull("type").and().eq("person_local_id", ModuleUri.getPersonId(mUri));

        final List<ScanSessionTransfer> statusQueryResult = statusDao.query(statusQueryBuilder.prepare());

        final int statusCount;
        if (statusQueryResult != null) {
            statusCount = statusQueryResult.size();
        }
        else {
            statusCount = 0;
        }

        final List<Medication> medsQueryResult = medDao.query(queryBuilder.prepare());
        final int medicationsCount;
        if (medsQueryResult != null) {
            medicationsCount = medsQueryResult.size();
        }
        else {
            medicationsCount = 0;
        }

        final ScanSessionTransfer.Status meds = MedicationUtils.getScansSessionStatus(mContent, person);
        final String medsStatus;
        // Any missing link in the chain, or empty persistent text, gives a null status, so readers
        // of mMedsStatus only need a null check.
        if (meds == null || meds.mMessage == null || TextUtils.isEmpty(meds.mMessage.mPersistent)) {
            medsStatus = null;
        }
        else {
            medsStatus = meds.mMessage.mPersistent;
        }

        // Bio (Contact + Dossier)
        mProfileCompletion.reset();

        final long personId = ModuleUri.getPersonId(mUri);

        final Contact contact = mContent.getBaseDao(Contact.class).queryBuilder().where()
                .eq("person_local_id", personId).queryForFirst();
        final Dossier dossier = mContent.getBaseDao(Dossier.class).queryBuilder().where()
                .eq("person_local_id", personId).queryForFirst();

        // Fields are marked only when both records exist; if either is missing, the percentage
        // comes from the cleared state.
        if (contact != null && dossier != null) {
            mProfileCompletion.mark(contact);
            mProfileCompletion.mark(dossier);
        }
        final float newCompletionFactor = mProfileCompletion.getPercentage().floatValue();

        // Published together at the end: if any query above throws, these keep the previous run's
        // values, although mProfileCompletion has already been reset by then.
        mCardsCompletion = cardsCompletion;
        mCardStatusCount = cardStatusCount;
        mStatusCount = statusCount;
        mMedicationsCount = medicationsCount;
        mMedsStatus = medsStatus;
        mCompletionFactor = newCompletionFactor;
    }
}
