/*
 * Models one medication as a database row, a JSON object and a Parcelable at once. Gson fills the
 * fields from JSON by their serialized names, and ORMLite stores them in the medications table.
 * The links, local links and reminders are nested objects held in single columns, and their
 * getters create empty ones on first use, so callers never get null from them. The cache Gson form
 * (serialize, deserialize) differs from serializeForPost, which goes through the models
 * serializer. writeToParcel and the Parcel constructor must write and read the same fields in the
 * same order.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import org.joda.time.LocalDate;

/**
 * A medication of a person, with its prescription and refill details, its reminders (kept in one
 * json column) and its links to the reminders and the refill reminder on the server.
 */
@DatabaseTable(tableName = "medications", daoClass = MedicationDao.class)
public class Medication extends BaseCachedModel implements Parcelable, BelovedModel {

    /**
     * Local id of the person the medication belongs to.
     */
    @DatabaseField(columnName = "person_local_id", columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;
    /**
     * Server id of the owning person, kept beside the local id; createSimpleMedication copies both
     * from the Person.
     */
    @SerializedName("person_id")
    @DatabaseField(columnName = "person_id")
    public String mPersonId;
    /**
     * Id this client gave the medication when posting it; the server sends it back, so the
     * response merges into the row it came from.
     */
    @SerializedName("client_ref_id")
    @DatabaseField(columnName = "client_ref_id")
    public String mClientRefId;
    @SerializedName("author_id")
    @DatabaseField(columnName = "author_id")
    public String mAuthorId;
    @SerializedName("updated_author_id")
    @DatabaseField(columnName = "updated_author_id")
    public String mUpdatedAuthorId;
    @SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    public String mCreatedAt;
    @SerializedName("updated_at")
    @DatabaseField(columnName = "updated_at")
    public String mUpdateAt;
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    public String mName;
    @SerializedName("dosage")
    @DatabaseField(columnName = "dosage")
    public String mDosage;
    @SerializedName("dosage_quantity")
    @DatabaseField(columnName = "dosage_quantity")
    public String mDosageQuantity;
    @SerializedName("dosage_unit")
    @DatabaseField(columnName = "dosage_unit")
    public String mDosageUnit;
    /**
     * The instructions text (how often and how to take it).
     */
    @SerializedName("frequency")
    @DatabaseField(columnName = "frequency")
    public String mFrequency;
    @SerializedName("purpose")
    @DatabaseField(columnName = "purpose")
    public String mPurpose;
    @SerializedName("prescribed_by")
    @DatabaseField(columnName = "prescribed_by")
    public String mPrescribedBy;
    @SerializedName("filled_by")
    @DatabaseField(columnName = "filled_by")
    public String mFilledBy;
    @SerializedName("filled_by_phone")
    @DatabaseField(columnName = "filled_by_phone")
    public String mFilledByPhone;
    @SerializedName("drug_expires_on")
    @DatabaseField(columnName = "drug_expires_on")
    public String mDrugExpiresOn;
    @SerializedName("start_on")
    @DatabaseField(columnName = "start_on")
    public String mStartOn;
    @SerializedName("end_on")
    @DatabaseField(columnName = "end_on")
    public String mEndOn;
    @SerializedName("prescription_number")
    @DatabaseField(columnName = "prescription_number")
    public String mPrescriptionNumber;
    @SerializedName("prescribed_on")
    @DatabaseField(columnName = "prescribed_on")
    public String mPrescribedOn;
    @SerializedName("quantity")
    @DatabaseField(columnName = "quantity")
    public String mQuantity;
    @SerializedName("refills_remaining")
    @DatabaseField(columnName = "refills_remaining")
    public String mRefillsRemaining;
    @SerializedName("refills_expire_on")
    @DatabaseField(columnName = "refills_expire_on")
    public String mRefillsExpireOn;
    /**
     * Its JSON and dirty-field name is refill_ordered_on, the one MedicationSerializer writes.
     */
    @SerializedName("refill_ordered_on")
    @DatabaseField(columnName = "refill_ordered_on")
    public String mRefillsOrderedOn;
    @SerializedName("last_filled_on")
    @DatabaseField(columnName = "last_filled_on")
    public String mLastFilledOn;
    @SerializedName("refill_initiated_at")
    @DatabaseField(columnName = "refill_initiated_at")
    public String mRefillInitiatedAt;
    @SerializedName("remarks")
    @DatabaseField(columnName = "remarks")
    public String mRemarks;
    /**
     * Primitive, so a medication built with create starts inactive until this is set;
     * createSimpleMedication sets it to true.
     */
    @SerializedName("active")
    @DatabaseField(columnName = "active")
    public boolean mActive;
    /**
     * "true", "false" or null (not known), as the edit spinner stores it.
     */
    @SerializedName("effective")
    @DatabaseField(columnName = "effective")
    public String mEffective;
    @SerializedName("allergic")
    @DatabaseField(columnName = "allergic")
    public boolean mAllergic;
    @SerializedName("scan_approved_by_id")
    @DatabaseField(columnName = "scan_approved_by_id")
    public String mScanApprovedBy;
    @SerializedName("scan_approved_at")
    @DatabaseField(columnName = "scan_approved_at")
    public String mScanApprovedAt;
    /**
     * Set on medications that came from a medication scan; they need confirming until scan_approved_at is set.
     */
    @SerializedName("is_med_scan")
    @DatabaseField(columnName = "is_med_scan")
    public boolean mMedicationScan;
    @SerializedName("locked_by_pharmacy")
    @DatabaseField(columnName = "locked_by_pharmacy")
    public boolean mLockedByPharmacy;
    @SerializedName("show_med_reminders")
    @DatabaseField(columnName = "show_med_reminders")
    public boolean mShowMedReminders;
    @SerializedName("show_med_reminders_prompt")
    @DatabaseField(columnName = "show_med_reminders_prompt")
    public boolean mShowMedRemindersPrompt;
    @SerializedName("show_refill_reminder")
    @DatabaseField(columnName = "show_refill_reminder")
    public boolean mShowRefillReminder;
    @SerializedName("show_refill_reminder_prompt")
    @DatabaseField(columnName = "show_refill_reminder_prompt")
    public boolean mShowRefillReminderPrompt;
    /**
     * Boxed, so null (not known) is kept apart from false; the parcel code writes it with
     * writeValue for that reason.
     */
    @SerializedName("auto_refill")
    @DatabaseField(columnName = "auto_refill")
    public Boolean mAutoRefill;
    @SerializedName("status_label")
    @DatabaseField(columnName = "status_label")
    public String mStatusLabel;
    @SerializedName("inactivation_reason")
    @DatabaseField(columnName = "inactivation_reason")
    public String mInactivationReason;
    @SerializedName("footnote_html")
    @DatabaseField(columnName = "footnote_html")
    public String mFootnoteHtml;
    /** The brand name the medication is a generic for; shown under its name when set. */
    @SerializedName("brand_name")
    @DatabaseField(columnName = "brand_name")
    public String mBrandName;
    /**
     * Null unless the server sent a button; showDetailsButton tests just that.
     */
    @SerializedName("details_button")
    @DatabaseField(columnName = "details_button")
    public DetailsButton mDetailsButton;
    /**
     * Sent by the server for display only; not stored.
     */
    @SerializedName("created_by_author")
    public Contact mCreatedByAuthor;
    /**
     * Sent by the server for display only; not stored.
     */
    @SerializedName("edited_by_author")
    public Contact mEditedByAuthor;
    /**
     * Server links: the reminder ids and the refill reminder calendar event id.
     */
    @SerializedName("links")
    @DatabaseField(columnName = "links")
    public MedicationLinks mLinks;
    /**
     * Local-only links (the pending refill reminder edit); never sent.
     */
    @DatabaseField(columnName = "local_links")
    public MedicationLocalLinks mLocalLinks;
    /**
     * The reminders linked from links, stored with the medication.
     */
    @SerializedName("medication_reminders_list")
    @DatabaseField(columnName = "medication_reminders_list")
    public MedicationReminderList mReminders;
    /**
     * Dirty-field flags read by MedicationSerializer to decide whether to send the links.
     */
    @SerializedName("is_reminders_link_changed")
    @DatabaseField(columnName = "is_reminders_link_changed")
    public boolean mRemindersLinkChanged;
    /**
     * Same kind of flag as the one above, for the refill reminder link; both travel in the parcel
     * as a 1 or 0 byte.
     */
    @SerializedName("is_refill_reminder_link_changed")
    @DatabaseField(columnName = "is_refill_reminder_link_changed")
    public boolean mRefillRemindersLinkChanged;

    /**
     * No-argument constructor, as ORMLite needs to build objects for the rows it reads; all fields
     * start at Java defaults.
     */
    public Medication() {
        super();
    }

    /**
     * Passes the store id through to BaseCachedModel; no field of this class is set here.
     */
    public Medication(String storeId) {
        super(storeId);
    }

    /**
     * Sets only the person local id; every string and the boxed auto-refill flag stay null and
     * every primitive flag false, so the medication starts inactive with reminders hidden.
     */
    public static Medication create(long personLocalId) {
        Medication medication = new Medication();
        medication.mPersonLocalId = personLocalId;
        return medication;
    }

    /**
     * An active medication with only a name, for the given person, as the onboarding page adds it.
     */
    public static Medication createSimpleMedication(Person person, String name) {
        // Goes through create, so the local id is set first, then adds the person's server id.
        // Unlike a plain create, it turns on med reminders and the refill reminder; the two prompt
        // flags stay false.
        Medication medication = create(person.getLocalId());
        medication.mPersonId = person.getId();
        medication.mName = name;
        medication.mActive = true;
        medication.mShowMedReminders = true;
        medication.mShowRefillReminder = true;
        return medication;
    }

    /**
     * Reads JSON written by serialize with the same cache Gson, so a medication round-trips
     * through the cache; malformed JSON makes Gson throw.
     */
    public static Medication deserialize(String json) {
        return GsonFactory.getCacheFactory().fromJson(json, Medication.class);
    }

    /**
     * Cache form of the whole object, the input deserialize expects; it is not the form
     * serializeForPost produces.
     */
    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Medication.class);
    }

    /**
     * Goes through MedicationSerializer: {"medication": {...}} with only the fields allowed.
     */
    public String serializeForPost() {
        // Uses the models serializer rather than the cache one, so the two JSON forms differ.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    @Override
    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    @Override
    public void setPersonLocalId(long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    public String getPersonId() {
        return mPersonId;
    }

    /**
     * Writes the same field as setPersonLocalId, taking the value from the reference's local id;
     * the reference must not be null.
     */
    @Override
    public void setParentLocalId(Reference reference) {
        mPersonLocalId = reference.getLocalId();
    }

    /**
     * Never null: an empty links object is made when the server sent none.
     */
    public MedicationLinks getLinks() {
        // Creating the object here also stores it in the field, so after one call the medication
        // holds an empty links object that serialize and the parcel then carry.
        if (mLinks == null) {
            mLinks = new MedicationLinks();
        }
        return mLinks;
    }

    public void setMedicationLinks(MedicationLinks links) {
        mLinks = links;
    }

    /**
     * Never null, so the refill reminder edit can always be recorded.
     */
    public MedicationLocalLinks getLocalLinks() {
        if (mLocalLinks == null) {
            mLocalLinks = new MedicationLocalLinks();
        }
        return mLocalLinks;
    }

    /**
     * Never null: an empty list is attached when the medication has no reminders yet, so
     * reminders added to it are kept.
     */
    public MedicationReminderList getReminders() {
        if (mReminders == null) {
            mReminders = new MedicationReminderList();
        }
        return mReminders;
    }

    /**
     * A scanned medication nobody has confirmed yet.
     */
    public boolean pendingScanConfirmation() {
        // Example: a scanned medication with scan_approved_at null or an empty string is pending;
        // once any approval text is set it is not, and a medication with mMedicationScan false
        // never is.
        return mMedicationScan && TextUtils.isEmpty(mScanApprovedAt);
    }

    public boolean isLockedByPharmacy() {
        return mLockedByPharmacy;
    }

    /**
     * A medication is effective unless it was marked "false".
     */
    public boolean isEffective() {
        // Case-sensitive compare against the text false: null, true, or any other text such as
        // False all count as effective.
        return !Boolean.FALSE.toString().equals(mEffective);
    }

    /**
     * Expired once the drug expiry date is before today; no date or an unreadable one is not
     * expired.
     */
    public boolean isExpired() {
        // A null or empty expiry date means not expired.
        if (TextUtils.isEmpty(mDrugExpiresOn)) {
            return false;
        }
        try {
            // A value longer than ten characters, such as a yyyy-MM-dd date followed by T and a
            // time, is cut to its first ten characters before Joda parses it. An expiry equal to
            // today is not before today, so the drug counts as expired only from the next day, by
            // the device's default time zone.
            return new LocalDate(mDrugExpiresOn.length() > 10 ? mDrugExpiresOn.substring(0, 10) : mDrugExpiresOn)
                    .isBefore(LocalDate.now());
        } catch (IllegalArgumentException e) {
            // Joda throws IllegalArgumentException on text it cannot parse; that reads as not
            // expired rather than failing the caller.
            return false;
        }
    }

    /**
     * The pharmacy action button is shown only when the server sent one.
     */
    public boolean showDetailsButton() {
        return mDetailsButton != null;
    }

    /**
     * Reads the same flag as isRemindersLinkChanged.
     */
    public boolean getRemindersLinkChanged() {
        return mRemindersLinkChanged;
    }

    public void setPersonId(String personId) {
        mPersonId = personId;
    }

    public String getClientRefId() {
        return mClientRefId;
    }

    public void setClientRefId(String clientRefId) {
        mClientRefId = clientRefId;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(String authorId) {
        mAuthorId = authorId;
    }

    public String getUpdatedAuthorId() {
        return mUpdatedAuthorId;
    }

    /**
     * The setter name differs from the field; it sets mUpdatedAuthorId, which getUpdatedAuthorId
     * returns.
     */
    public void setUpdateAuthorId(String updatedAuthorId) {
        mUpdatedAuthorId = updatedAuthorId;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public String getUpdateAt() {
        return mUpdateAt;
    }

    public void setUpdateAt(String updateAt) {
        mUpdateAt = updateAt;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDosage() {
        return mDosage;
    }

    public void setDosage(String dosage) {
        mDosage = dosage;
    }

    public String getDosageQuantity() {
        return mDosageQuantity;
    }

    public String getDosageUnit() {
        return mDosageUnit;
    }

    public String getFrequency() {
        return mFrequency;
    }

    /**
     * Stores into mFrequency, which getFrequency returns; the JSON name stays frequency.
     */
    public void setInstructions(String frequency) {
        mFrequency = frequency;
    }

    public String getPurpose() {
        return mPurpose;
    }

    public void setPurpose(String purpose) {
        mPurpose = purpose;
    }

    public String getPrescribedBy() {
        return mPrescribedBy;
    }

    public void setPrescribedBy(String prescribedBy) {
        mPrescribedBy = prescribedBy;
    }

    public String getFilledBy() {
        return mFilledBy;
    }

    public void setFilledBy(String filledBy) {
        mFilledBy = filledBy;
    }

    public String getFilledByPhone() {
        return mFilledByPhone;
    }

    public void setFilledByPhone(String filledByPhone) {
        mFilledByPhone = filledByPhone;
    }

    public String getDrugExpiresOn() {
        return mDrugExpiresOn;
    }

    public void setDrugExpiresOn(String drugExpiresOn) {
        mDrugExpiresOn = drugExpiresOn;
    }

    public String getStartOn() {
        return mStartOn;
    }

    public void setStartOn(String startOn) {
        mStartOn = startOn;
    }

    public String getEndOn() {
        return mEndOn;
    }

    public void setEndOn(String endOn) {
        mEndOn = endOn;
    }

    public String getPrescriptionNumber() {
        return mPrescriptionNumber;
    }

    public void setPrescriptionNumber(String prescriptionNumber) {
        mPrescriptionNumber = prescriptionNumber;
    }

    public String getPrescribedOn() {
        return mPrescribedOn;
    }

    public void setPrescribedOn(String prescribedOn) {
        mPrescribedOn = prescribedOn;
    }

    public String getQuantity() {
        return mQuantity;
    }

    public void setQuantity(String quantity) {
        mQuantity = quantity;
    }

    public String getRefillsRemaining() {
        return mRefillsRemaining;
    }

    public void setRefillsRemaining(String refillsRemaining) {
        mRefillsRemaining = refillsRemaining;
    }

    public String getRefillsExpireOn() {
        return mRefillsExpireOn;
    }

    public void setRefillsExpireOn(String refillsExpireOn) {
        mRefillsExpireOn = refillsExpireOn;
    }

    public String getRefillsOrderedOn() {
        return mRefillsOrderedOn;
    }

    public void setRefillsOrderedOn(String refillsOrderedOn) {
        mRefillsOrderedOn = refillsOrderedOn;
    }

    public String getLastFilledOn() {
        return mLastFilledOn;
    }

    public void setLastFilledOn(String lastFilledOn) {
        mLastFilledOn = lastFilledOn;
    }

    public String getRefillInitiatedAt() {
        return mRefillInitiatedAt;
    }

    public String getRemarks() {
        return mRemarks;
    }

    public void setRemarks(String remarks) {
        mRemarks = remarks;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public String getEffective() {
        return mEffective;
    }

    public void setEffective(String effective) {
        mEffective = effective;
    }

    public boolean isAllergic() {
        return mAllergic;
    }

    public String getScanApprovedBy() {
        return mScanApprovedBy;
    }

    public String getScanApprovedAt() {
        return mScanApprovedAt;
    }

    /**
     * Setting any non-empty text here ends pendingScanConfirmation for a scanned medication.
     */
    public void setScanApprovedAt(String scanApprovedAt) {
        mScanApprovedAt = scanApprovedAt;
    }

    /**
     * Raw scan flag; pendingScanConfirmation also checks the approval time.
     */
    public boolean isMedicationScan() {
        return mMedicationScan;
    }

    public void setShowRefillReminderPrompt(boolean showRefillReminderPrompt) {
        mShowRefillReminderPrompt = showRefillReminderPrompt;
    }

    public DetailsButton getDetailsButton() {
        return mDetailsButton;
    }

    public boolean isRemindersLinkChanged() {
        return mRemindersLinkChanged;
    }

    public void setRemindersLinkChanged(boolean remindersLinkChanged) {
        mRemindersLinkChanged = remindersLinkChanged;
    }

    public void setRefillRemindersLinkChanged(boolean refillRemindersLinkChanged) {
        mRefillRemindersLinkChanged = refillRemindersLinkChanged;
    }

    /**
     * Rebuilds a medication through the Parcel constructor, which reads fields in writeToParcel's
     * order.
     */
    public static final Parcelable.Creator<Medication> CREATOR = new Parcelable.Creator<Medication>() {
        @Override
        public Medication createFromParcel(Parcel in) {
            return new Medication(in);
        }

        @Override
        public Medication[] newArray(int size) {
            return new Medication[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fields after the parent state must stay in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parent state goes first because the Parcel constructor calls super(in) before reading
        // any field here.
        super.writeToParcel(out, flags);
        out.writeLong(mPersonLocalId);
        out.writeString(mPersonId);
        out.writeString(mClientRefId);
        out.writeString(mAuthorId);
        out.writeString(mUpdatedAuthorId);
        out.writeString(mCreatedAt);
        out.writeString(mUpdateAt);
        out.writeString(mName);
        out.writeString(mDosage);
        out.writeString(mDosageQuantity);
        out.writeString(mDosageUnit);
        out.writeString(mFrequency);
        out.writeString(mPurpose);
        out.writeString(mPrescribedBy);
        out.writeString(mFilledBy);
        out.writeString(mFilledByPhone);
        out.writeString(mDrugExpiresOn);
        out.writeString(mStartOn);
        out.writeString(mEndOn);
        out.writeString(mPrescriptionNumber);
        out.writeString(mPrescribedOn);
        out.writeString(mQuantity);
        out.writeString(mRefillsRemaining);
        out.writeString(mRefillsExpireOn);
        out.writeString(mRefillsOrderedOn);
        out.writeString(mLastFilledOn);
        out.writeString(mRefillInitiatedAt);
        out.writeString(mRemarks);
        // Booleans travel as one byte, 1 or 0; the reader turns any non-zero byte back into true.
        out.writeByte((byte) (mActive ? 1 : 0));
        out.writeString(mEffective);
        out.writeByte((byte) (mAllergic ? 1 : 0));
        out.writeString(mScanApprovedBy);
        out.writeString(mScanApprovedAt);
        out.writeByte((byte) (mMedicationScan ? 1 : 0));
        out.writeByte((byte) (mLockedByPharmacy ? 1 : 0));
        out.writeByte((byte) (mShowMedReminders ? 1 : 0));
        out.writeByte((byte) (mShowMedRemindersPrompt ? 1 : 0));
        out.writeByte((byte) (mShowRefillReminder ? 1 : 0));
        out.writeByte((byte) (mShowRefillReminderPrompt ? 1 : 0));
        // writeValue keeps null distinct from false for the boxed auto-refill flag; the reader
        // casts readValue back to Boolean.
        out.writeValue(mAutoRefill);
        out.writeString(mStatusLabel);
        out.writeString(mInactivationReason);
        out.writeString(mFootnoteHtml);
        out.writeString(mBrandName);
        // writeParcelable records null for an absent nested object, so links, local links and
        // reminders that were never touched come back as null and their getters recreate them on
        // demand.
        out.writeParcelable(mDetailsButton, flags);
        // The two author contacts have no column but still travel in the parcel, so a parceled
        // copy keeps them.
        out.writeParcelable(mCreatedByAuthor, flags);
        out.writeParcelable(mEditedByAuthor, flags);
        out.writeParcelable(mLinks, flags);
        out.writeParcelable(mLocalLinks, flags);
        out.writeParcelable(mReminders, flags);
        // The two dirty-link flags go last; a new field must be added at the same position in both
        // this method and the Parcel constructor.
        out.writeByte((byte) (mRemindersLinkChanged ? 1 : 0));
        out.writeByte((byte) (mRefillRemindersLinkChanged ? 1 : 0));
    }

    /**
     * Must read exactly what writeToParcel wrote, in the same order; one missed or swapped read
     * shifts every later field.
     */
    public Medication(Parcel in) {
        super(in);
        mPersonLocalId = in.readLong();
        mPersonId = in.readString();
        mClientRefId = in.readString();
        mAuthorId = in.readString();
        mUpdatedAuthorId = in.readString();
        mCreatedAt = in.readString();
        mUpdateAt = in.readString();
        mName = in.readString();
        mDosage = in.readString();
        mDosageQuantity = in.readString();
        mDosageUnit = in.readString();
        mFrequency = in.readString();
        mPurpose = in.readString();
        mPrescribedBy = in.readString();
        mFilledBy = in.readString();
        mFilledByPhone = in.readString();
        mDrugExpiresOn = in.readString();
        mStartOn = in.readString();
        mEndOn = in.readString();
        mPrescriptionNumber = in.readString();
        mPrescribedOn = in.readString();
        mQuantity = in.readString();
        mRefillsRemaining = in.readString();
        mRefillsExpireOn = in.readString();
        mRefillsOrderedOn = in.readString();
        mLastFilledOn = in.readString();
        mRefillInitiatedAt = in.readString();
        mRemarks = in.readString();
        mActive = in.readByte() != 0;
        mEffective = in.readString();
        mAllergic = in.readByte() != 0;
        mScanApprovedBy = in.readString();
        mScanApprovedAt = in.readString();
        mMedicationScan = in.readByte() != 0;
        mLockedByPharmacy = in.readByte() != 0;
        mShowMedReminders = in.readByte() != 0;
        mShowMedRemindersPrompt = in.readByte() != 0;
        mShowRefillReminder = in.readByte() != 0;
        mShowRefillReminderPrompt = in.readByte() != 0;
        // readValue returns the stored Boolean or null, matching writeValue in writeToParcel.
        mAutoRefill = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mStatusLabel = in.readString();
        mInactivationReason = in.readString();
        mFootnoteHtml = in.readString();
        mBrandName = in.readString();
        // Each nested parcelable is read with its own class's loader so the platform can find its
        // CREATOR.
        mDetailsButton = in.readParcelable(DetailsButton.class.getClassLoader());
        mCreatedByAuthor = in.readParcelable(Contact.class.getClassLoader());
        mEditedByAuthor = in.readParcelable(Contact.class.getClassLoader());
        mLinks = in.readParcelable(MedicationLinks.class.getClassLoader());
        mLocalLinks = in.readParcelable(MedicationLocalLinks.class.getClassLoader());
        mReminders = in.readParcelable(MedicationReminderList.class.getClassLoader());
        mRemindersLinkChanged = in.readByte() != 0;
        mRefillRemindersLinkChanged = in.readByte() != 0;
    }
}
