package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.utils.DriverLicenseParser;
import com.evvinex.caredroid.utils.StringExt;
import com.google.gson.internal.Primitives;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.List;

/**
 * A contact row that belongs to a person. Its columns are keyed by the constants below, and most
 * of the same keys are used as JSON names.
 */
@DatabaseTable(
    tableName = "contacts",
    daoClass = ContactDao.class
)
public class Contact extends BaseCachedModel implements Parcelable, Cloneable, BelovedModel {

    public static final String CONTACT_ROOT = "contact";

    public static final String TEMPORARY_UPLOAD = "temporary_upload";
    public static final String IS_REAL_CONTACT = "is_real_contact";
    public static final String AVATAR_HAS_CHANGED = "avatar_has_changed";

    public static final String IS_CONTACT_FOR_PERSON = "is_contact_for_person";
    public static final String CONTACT_FOR_PERSON_ID = "contact_for_person_id";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";

    public static final String LABEL_ID = "id";
    public static final String LABEL_PHONE_NUMBER_CELL = "cell";
    public static final String LABEL_PHONE_NUMBER_WORK = "work";
    public static final String LABEL_PHONE_NUMBER_HOME = "home";
    public static final String LABEL_PHONE_NUMBER_FAX = "fax";

    public static final String PHONE_NUMBER_CELL = "phone_number_cell";
    public static final String PHONE_NUMBER_CELL_ID = "phone_number_cell_id";
    public static final String PHONE_NUMBER_WORK = "phone_number_work";
    public static final String PHONE_NUMBER_WORK_ID = "phone_number_work_id";
    public static final String PHONE_NUMBER_HOME = "phone_number_home";
    public static final String PHONE_NUMBER_HOME_ID = "phone_number_home_id";
    public static final String PHONE_NUMBER_FAX = "phone_number_fax";
    public static final String PHONE_NUMBER_FAX_ID = "phone_number_fax_id";
    public static final String PHONE_NUMBERS = "phone_numbers";
    public static final String PHONE_NUMBERS_ATTRIBUTES = "phone_numbers_attributes";

    public static final String EMAIL_ADDRESS_HOME = "email_address_home";
    public static final String EMAIL_ADDRESS_HOME_ID = "email_address_home_id";
    public static final String EMAIL_ADDRESS_WORK = "email_address_work";
    public static final String EMAIL_ADDRESS_WORK_ID = "email_address_work_id";
    public static final String EMAIL_ADDRESSES = "email_addresses";
    public static final String EMAIL_ADDRESSES_ATTRIBUTES = "email_addresses_attributes";

    public static final String STREET_ADDRESS_1 = "street_address";
    public static final String STREET_ADDRESS_2 = "street_address2";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String POSTAL_CODE = "postal_code";

    public static final String NAME = "name";
    public static final String AVATAR_MEDIUM = "avatar_medium";
    public static final String BEST_NAME = "best_name";
    public static final String CALLED_BY = "called_by";
    public static final String COMPANY_NAME = "company_name";
    public static final String IS_CAREGIVER = "is_caregiver";

    public static final String IS_SYNTHETIC = "synthetic";

    public static final String DESCRIPTION = "description";
    public static final String REMARKS = "remarks";
    public static final String WEBSITE = "website";
    public static final String CONTACT_ATTRIBUTES = "contact_attributes";
    public static final String LABEL_EMAIL_HOME = "home";
    public static final String LABEL_EMAIL_WORK = "work";
    public static final String CATEGORY = "category";
    /**
     * Local id of the person this contact belongs to.
     */
    @DatabaseField(
        columnName = "person_local_id",
        columnDefinition = "long references persons(_id) on delete cascade " +
            "on update cascade"
    )
    public long mPersonLocalId;

    // Base Contact info
    @SerializedName(CONTACT_FOR_PERSON_ID)
    @DatabaseField(columnName = CONTACT_FOR_PERSON_ID)
    public String mContactForPersonId;
    /**
     * This flag has no SerializedName, so Gson leaves it out of the JSON. Only
     * setContactForPersonId sets it here.
     */
    @DatabaseField(columnName = IS_CONTACT_FOR_PERSON)
    public boolean mIsContactForPerson;
    @SerializedName(CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    public String mCreatedAt;
    @SerializedName(UPDATED_AT)
    @DatabaseField(columnName = UPDATED_AT)
    public String mUpdatedAt;
    // Name stuff
    @SerializedName(NAME)
    @DatabaseField(columnName = NAME)
    public String mName;

    // Phone numbers
    @SerializedName(PHONE_NUMBER_CELL)
    @DatabaseField(columnName = PHONE_NUMBER_CELL)
    public String mPhoneNumberCell;
    @DatabaseField(columnName = PHONE_NUMBER_CELL_ID)
    public String mPhoneNumberCellId;
    @SerializedName(PHONE_NUMBER_WORK)
    @DatabaseField(columnName = PHONE_NUMBER_WORK)
    public String mPhoneNumberWork;
    @DatabaseField(columnName = PHONE_NUMBER_WORK_ID)
    public String mPhoneNumberWorkId;
    @SerializedName(PHONE_NUMBER_HOME)
    @DatabaseField(columnName = PHONE_NUMBER_HOME)
    public String mPhoneNumberHome;
    @DatabaseField(columnName = PHONE_NUMBER_HOME_ID)
    public String mPhoneNumberHomeId;
    @SerializedName(PHONE_NUMBER_FAX)
    @DatabaseField(columnName = PHONE_NUMBER_FAX)
    public String mPhoneNumberFax;
    @DatabaseField(columnName = PHONE_NUMBER_FAX_ID)
    public String mPhoneNumberFaxId;

    // Emailz
    @SerializedName(EMAIL_ADDRESS_HOME)
    @DatabaseField(columnName = EMAIL_ADDRESS_HOME)
    public String mEmailAddressHome;
    @DatabaseField(columnName = EMAIL_ADDRESS_HOME_ID)
    public String mEmailAddressHomeId;
    @SerializedName(EMAIL_ADDRESS_WORK)
    @DatabaseField(columnName = EMAIL_ADDRESS_WORK)
    public String mEmailAddressWork;
    @DatabaseField(columnName = EMAIL_ADDRESS_WORK_ID)
    public String mEmailAddressWorkId;

    // Address crap
    @SerializedName(STREET_ADDRESS_1)
    @DatabaseField(columnName = STREET_ADDRESS_1)
    public String mStreetAddress1;
    @SerializedName(STREET_ADDRESS_2)
    @DatabaseField(columnName = STREET_ADDRESS_2)
    public String mStreetAddress2;
    @SerializedName(CITY)
    @DatabaseField(columnName = CITY)
    public String mCity;
    @SerializedName(STATE)
    @DatabaseField(columnName = STATE)
    public String mState;
    @SerializedName(POSTAL_CODE)
    @DatabaseField(columnName = POSTAL_CODE)
    public String mPostalCode;

    // Metadata
    @SerializedName(AVATAR_MEDIUM)
    @DatabaseField(columnName = AVATAR_MEDIUM)
    public String mAvatarMedium;
    @SerializedName(BEST_NAME)
    @DatabaseField(columnName = BEST_NAME)
    public String mBestName;
    @SerializedName(CALLED_BY)
    @DatabaseField(columnName = CALLED_BY)
    public String mCalledBy;
    @SerializedName(COMPANY_NAME)
    @DatabaseField(columnName = COMPANY_NAME)
    public String mCompanyName;
    @SerializedName(IS_CAREGIVER)
    @DatabaseField(columnName = IS_CAREGIVER)
    public boolean mIsCareGiver;
    /**
     * The column default of "0" keeps rows without this value non-synthetic.
     */
    @SerializedName(IS_SYNTHETIC)
    @DatabaseField(columnName = IS_SYNTHETIC, defaultValue = "0")
    public boolean mIsSynthetic;
    @SerializedName(DESCRIPTION)
    @DatabaseField(columnName = DESCRIPTION)
    public String mDescription;
    @SerializedName(REMARKS)
    @DatabaseField(columnName = REMARKS)
    public String mRemarks;
    @SerializedName(WEBSITE)
    @DatabaseField(columnName = WEBSITE)
    public String mWebsite;
    @DatabaseField(columnName = IS_REAL_CONTACT)
    public boolean mIsRealContact;
    @DatabaseField(columnName = AVATAR_HAS_CHANGED)
    public boolean mAvatarHasChanged;

    /**
     * This field is sent through Gson but has no database column, so it is not kept in the table.
     */
    @SerializedName(TEMPORARY_UPLOAD)
    public String mTemporaryUploadUuid;

    /**
     * These lists are not stored as columns and are only filled from JSON or a parcel, so they may
     * be null.
     */
    @SerializedName(PHONE_NUMBERS)
    public List<Phone> mPhoneNumbers;
    @SerializedName(EMAIL_ADDRESSES)
    public List<Email> mEmailAddresses;
    /**
     * This flag is neither annotated for Gson nor stored as a column, so only a parcel carries it.
     */
    public boolean mIsAlreadySetup;
    @SerializedName(CATEGORY)
    @DatabaseField(columnName = CATEGORY)
    public String mCategory;

    public Contact() {
    }

    /**
     * Builds a contact with no server id, base id 0, tied to the given local person.
     */
    public Contact(final long personLocalId) {
        super(0L);
        mPersonLocalId = personLocalId;
    }

    public Contact(final String _id) {
        super(_id);
    }

    public static Contact create() {
        return create(0L);
    }

    public static Contact create(final long personLocalId) {
        return new Contact(personLocalId);
    }

    public static Contact create(final String _id) {
        return new Contact(_id);
    }

    /**
     * Constructs a basic Contact object after parsing a DL header.
     *
     * @param dl The DL header as a String that can be parsed
     * @return The constructed contact
     */
    public static Contact createFromDriverLicense(final String dl) throws ParseException {
        Contact contact = create();

        DriverLicenseParser licenseParser = new DriverLicenseParser(dl);
        licenseParser.parse();

        return contact;
    }

    public static String resolveNameFromSession(final Context context, final String currentUserName,
                                                final String contactName,
                                                final String calledBy, int resId
    ) {
        // When the contact name equals the current user's name, the given string resource is shown
        // in place of the called-by name. Two null names also compare as equal.
        return TextUtils.equals(currentUserName, contactName) ? context.getString(resId)
            : calledBy;
    }

    /**
     * The same cache Gson factory that serialize() uses reads the JSON back, so the two must stay
     * matched.
     */
    public static Contact deserialize(String json) {
        return Primitives.wrap(Contact.class).cast(
            GsonFactory.getCacheFactory().fromJson(json, (Type) Contact.class));
    }

    @Override
    public Object clone() {
        try {
            return super.clone();

        } catch (CloneNotSupportedException e) {
        }

        return null;
    }

    @Override
    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    @Override
    public void setPersonLocalId(final long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    /**
     * Only the local id of the reference is kept.
     */
    @Override
    public void setParentLocalId(final Reference parentLocalId) {
        mPersonLocalId = parentLocalId.getLocalId();
    }

    public boolean isSynthetic() {
        return mIsSynthetic;
    }

    public void setIsSynthetic(final boolean isSynthetic) {
        mIsSynthetic = isSynthetic;
    }

    /**
     * The ID of the Person to which this contact belongs.
     */
    public String getContactForPersonId() {
        return mContactForPersonId;
    }

    /**
     * The ID of the Person to which this contact belongs.
     */
    public void setContactForPersonId(final String contactForPersonId) {
        // Setting a person id also marks this contact as a contact for a person. Passing null
        // still sets the flag to true, and the flag is never cleared here.
        mContactForPersonId = contactForPersonId;
        mIsContactForPerson = true;
    }

    public boolean isContactForPerson() {
        return mIsContactForPerson;
    }

    public void setIsContactForPerson(final boolean isContactForPerson) {
        mIsContactForPerson = isContactForPerson;
    }

    /**
     * The Date at which this Model instance was first created on the server.
     *
     * @return
     */
    public String getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * The Date at which this Model instance was first created on the server.
     */
    public void setCreatedAt(final String createdAt) {
        mCreatedAt = createdAt;
    }

    /**
     * The Date at which this Model instance was last updated.
     *
     * @return
     */
    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * The Date at which this Model instance was last updated.
     */
    public void setUpdatedAt(final String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    /**
     * The name of this Contact.
     *
     * @return
     */
    public String getFullName() {
        return mName;
    }

    /**
     * The name of this Contact.
     */
    public void setFullName(final String value) {
        mName = value;
    }

    /**
     * The first name and last name aren't explicitly persisted in the database.
     *
     * @param firstName
     * @param lastName
     */
    public void setFullName(final String firstName, final String lastName) {
        if (StringExt.isAllPresent(firstName, lastName)) {
            mName = String.format("%s %s", firstName, lastName);

        } else if (StringExt.isAnyPresent(firstName, lastName)) {
            mName = StringExt.firstPresentItem(firstName, lastName);
        }
    }

    /**
     * The best name of this Contact.
     *
     * @return
     */
    public String getBestName() {
        return mBestName;
    }

    /**
     * The best name of this Contact.
     */
    public void setBestName(final String bestName) {
        mBestName = bestName;
    }

    /**
     * The full name wins over the called-by name whenever it is present.
     */
    public String getFullNameOrCalledBy() {
        return StringExt.firstPresentItem(getFullName(), getCalledBy());
    }

    /**
     * Works on the full name when present, otherwise on the called-by name; empty or null input
     * gives "".
     */
    public String getFirstName() {
        String fullName = getFullNameOrCalledBy();
        String result = "";
        if (!TextUtils.isEmpty(fullName)) {
            // Splits on the last space, so everything before it counts as the first name: "Mary
            // Ann Lee" gives "Mary Ann".
            int lastSpace = fullName.lastIndexOf(" ");
            if (lastSpace >= 0) {
                result = fullName.substring(0, lastSpace);
            } else {
                result = fullName;
            }
        }
        return result;
    }

    public String getLastName() {
        String fullName = getFullNameOrCalledBy();
        String result = "";
        if (!TextUtils.isEmpty(fullName)) {
            int lastSpace = fullName.lastIndexOf(" ");
            if (lastSpace >= 0) {
                // The substring starts just after the space:
                // "Ann Lee" gives "Lee". With no space, the result is the empty string.
                result = fullName.substring(lastSpace + 1, fullName.length());
            }
        }
        return result;
    }

    /**
     * A medium avatar URI.
     *
     * @return
     */
    public String getAvatarMedium() {
        return mAvatarMedium;
    }

    /**
     * A medium avatar URI.
     *
     * @param avatarMedium
     */
    public void setAvatarMedium(final String avatarMedium) {
        mAvatarMedium = avatarMedium;
    }

    /**
     * Whether this Contact is a Care Giver.
     *
     * @return
     */
    public boolean isCareGiver() {
        return mIsCareGiver;
    }

    /**
     * Whether this Contact is a Care Giver.
     *
     * @param careGiver
     */
    public void setIsCareGiver(final boolean careGiver) {
        mIsCareGiver = careGiver;
    }

    /**
     * A notes field to help describe the Contact.
     *
     * @return
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * A notes field to help describe the Contact.
     *
     * @param description
     */
    public void setDescription(final String description) {
        mDescription = description;
    }

    /**
     * Notes field specifically for remarks.
     *
     * @return
     */
    public String getRemarks() {
        return mRemarks;
    }

    /**
     * Notes field specifically for remarks.
     *
     * @param remarks
     */
    public void setRemarks(final String remarks) {
        mRemarks = remarks;
    }

    public String getCategory() {
        return mCategory;
    }

    public boolean isPharmacy() {
        return TextUtils.equals(mCategory, Contact.Category.CATEGORY_PHARMACY);
    }

    public void setCategory(@Category String category) {
        mCategory = category;
    }

    /**
     * The contact's name as they'd like to be called.
     *
     * @return
     */
    public String getCalledBy() {
        return mCalledBy;
    }

    /**
     * The contact's name as they'd like to be called.
     *
     * @param calledBy
     */
    public void setCalledBy(final String calledBy) {
        mCalledBy = calledBy;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(final String companyName) {
        mCompanyName = companyName;
    }

    /**
     * The best fit name for a Contact.
     *
     * @return
     */
    public String getBestFitName() {
        if (!TextUtils.isEmpty(mBestName)) {
            return mBestName;
        }

        return mName;
    }

    /**
     * The phone number to use when calling this Contact.
     *
     * @return
     */
    public String getPreferredPhoneNumber() {
        return StringExt.firstPresentItem(mPhoneNumberCell, mPhoneNumberHome, mPhoneNumberWork);
    }

    /**
     * The cellular phone number.
     *
     * @return
     */
    public String getPhoneNumberCell() {
        return mPhoneNumberCell;
    }

    /**
     * The cellular phone number.
     *
     * @param phoneNumberCell
     */
    public void setPhoneNumberCell(final String phoneNumberCell) {
        mPhoneNumberCell = phoneNumberCell;
    }


    /**
     * The cellular phone number id.
     *
     * @return
     */
    public String getPhoneNumberCellId() {
        return mPhoneNumberCellId;
    }

    /**
     * The cellular phone number id.
     *
     * @param phoneNumberCellId
     */
    public void setPhoneNumberCellId(String phoneNumberCellId) {
        mPhoneNumberCellId = phoneNumberCellId;
    }

    /**
     * The work phone number.
     *
     * @return
     */
    public String getPhoneNumberWork() {
        return mPhoneNumberWork;
    }

    /**
     * The work phone number.
     *
     * @param phoneNumberWork
     */
    public void setPhoneNumberWork(final String phoneNumberWork) {
        mPhoneNumberWork = phoneNumberWork;
    }

    /**
     * The work phone number id.
     *
     * @return
     */
    public String getPhoneNumberWorkId() {
        return mPhoneNumberWorkId;
    }

    /**
     * The work phone number id.
     *
     * @param phoneNumberWworkId
     */
    public void setPhoneNumberWorkId(String phoneNumberWworkId) {
        mPhoneNumberWorkId = phoneNumberWworkId;
    }

    /**
     * The home phone number.
     *
     * @return
     */
    public String getPhoneNumberHome() {
        return mPhoneNumberHome;
    }

    /**
     * The home phone number.
     *
     * @param phoneNumberHome
     */
    public void setPhoneNumberHome(final String phoneNumberHome) {
        mPhoneNumberHome = phoneNumberHome;
    }

    /**
     * The home phone number id.
     *
     * @return
     */
    public String getPhoneNumberHomeId() {
        return mPhoneNumberHomeId;
    }

    /**
     * The home phone number id.
     *
     * @param phoneNumberHomeId
     */
    public void setPhoneNumberHomeId(String phoneNumberHomeId) {
        mPhoneNumberHomeId = phoneNumberHomeId;
    }

    /**
     * The fax phone number.
     *
     * @return
     */
    public String getPhoneNumberFax() {
        return mPhoneNumberFax;
    }

    /**
     * The fax phone number.
     *
     * @param phoneNumberFax
     */
    public void setPhoneNumberFax(final String phoneNumberFax) {
        mPhoneNumberFax = phoneNumberFax;
    }

    /**
     * The fax phone number id.
     *
     * @return
     */
    public String getPhoneNumberFaxId() {
        return mPhoneNumberFaxId;
    }

    /**
     * The fax phone number id.
     *
     * @param phoneNumberFaxId
     */
    public void setPhoneNumberFaxId(final String phoneNumberFaxId) {
        mPhoneNumberFaxId = phoneNumberFaxId;
    }

    /**
     * The home email address.
     *
     * @return
     */
    public String getEmailAddressHome() {
        return mEmailAddressHome;
    }

    /**
     * The home email address.
     *
     * @param emailAddressHome
     */
    public void setEmailAddressHome(final String emailAddressHome) {
        mEmailAddressHome = emailAddressHome;
    }

    /**
     * The home email address id.
     *
     * @return
     */
    public String getEmailAddressHomeId() {
        return mEmailAddressHomeId;
    }

    /**
     * The home email address id.
     *
     * @param emailAddressHomeId
     */
    public void setEmailAddressHomeId(String emailAddressHomeId) {
        mEmailAddressHomeId = emailAddressHomeId;
    }

    /**
     * The work email address.
     *
     * @return
     */
    public String getEmailAddressWork() {
        return mEmailAddressWork;
    }

    /**
     * The work email address.
     *
     * @param emailAddressWork
     */
    public void setEmailAddressWork(final String emailAddressWork) {
        mEmailAddressWork = emailAddressWork;
    }

    /**
     * The work email address id.
     *
     * @return
     */
    public String getEmailAddressWorkId() {
        return mEmailAddressWorkId;
    }

    /**
     * The work email address id.
     *
     * @param emailAddressWorkId
     */
    public void setEmailAddressWorkId(String emailAddressWorkId) {
        mEmailAddressWorkId = emailAddressWorkId;
    }

    /**
     * Street address, line 1.
     *
     * @return
     */
    public String getStreetAddress1() {
        return mStreetAddress1;
    }

    /**
     * Street address, line 1.
     *
     * @param streetAddress
     */
    public void setStreetAddress1(final String streetAddress) {
        mStreetAddress1 = streetAddress;
    }

    /**
     * Street address, line 2.
     *
     * @return
     */
    public String getStreetAddress2() {
        return mStreetAddress2;
    }

    /**
     * Street address, line 2.
     *
     * @param streetAddress
     */
    public void setStreetAddress2(final String streetAddress) {
        mStreetAddress2 = streetAddress;
    }

    /**
     * The city for the address.
     *
     * @return
     */
    public String getCity() {
        return mCity;
    }

    /**
     * The city for the address.
     *
     * @param city
     */
    public void setCity(final String city) {
        mCity = city;
    }

    /**
     * The state for the address.
     *
     * @return
     */
    public String getState() {
        return mState;
    }

    /**
     * The state for the address.
     *
     * @param state
     */
    public void setState(final String state) {
        mState = state;
    }

    /**
     * The postal code for the address.
     *
     * @return
     */
    public String getPostalCode() {
        return mPostalCode;
    }

    /**
     * The postal code for the address.
     *
     * @param postalCode
     */
    public void setPostalCode(final String postalCode) {
        mPostalCode = postalCode;
    }

    /**
     * A URL to the contact's website
     *
     * @param website
     */
    public void setWebsite(final String website) {
        mWebsite = website;
    }

    /**
     * A URL to the contact's website
     *
     * @return
     */
    public String getWebsite() {
        return mWebsite;
    }

    /**
     * The person's formatted address
     *
     * @return
     */
    public String getFormattedAddress() {
        // Values are trimmed first, so a field holding only whitespace counts as absent below.
        String street1 = StringExt.trim(mStreetAddress1);
        String street2 = StringExt.trim(mStreetAddress2);
        String city = StringExt.trim(mCity);
        String state = StringExt.trim(mState);
        String zip = StringExt.trim(mPostalCode);

        boolean hasStreetInfo = StringExt.isAnyPresent(street1, street2);
        boolean hasLocationInfo = StringExt.isAnyPresent(city, state, zip);

        StringBuilder strBuffer = new StringBuilder();

        if (hasStreetInfo) {
            boolean street1Filled = false;
            if (!TextUtils.isEmpty(street1)) {
                strBuffer.append(street1);
                street1Filled = true;
            }

            if (!TextUtils.isEmpty(street2)) {
                if (street1Filled) {
                    strBuffer.append(" - ");
                }
                strBuffer.append(street2);
            }
        }

        if (hasLocationInfo) {
            if (hasStreetInfo) {
                strBuffer.append("\n");
            }

            boolean cityFilled = false;
            boolean stateFilled = false;

            if (!TextUtils.isEmpty(city)) {
                strBuffer.append(city);
                cityFilled = true;
            }

            if (!TextUtils.isEmpty(state)) {
                if (cityFilled) {
                    strBuffer.append(" ");
                }
                strBuffer.append(state);
                stateFilled = true;
            } else {
                // Without a state, the postal code follows the city
                stateFilled = cityFilled;
            }

            // The comma goes in only when something comes before the zip, so a lone zip has no
            // leading separator.
            if (!TextUtils.isEmpty(zip)) {
                if (stateFilled) {
                    strBuffer.append(", ");
                }
                strBuffer.append(zip);
            }

        }

        return strBuffer.toString();
    }

    /**
     * True when at least one of the five address fields is present.
     */
    public boolean isOneAddressFieldPresent() {
        boolean fieldPresent = false;
        if (StringExt.isAnyPresent(mStreetAddress1, mStreetAddress2, mCity, mState, mPostalCode)) {
            fieldPresent = true;
        }
        return fieldPresent;
    }

    /**
     * A complete address needs street line 1, city, state and postal code. Street line 2 is
     * optional.
     */
    public boolean isAddressComplete() {
        boolean isComplete = false;
        if (StringExt.isAllPresent(mStreetAddress1, mCity, mState, mPostalCode)) {
            isComplete = true;
        }
        return isComplete;
    }

    /**
     * True if this Contact was already set up, false otherwise.
     *
     * @return
     */
    public boolean isAlreadySetup() {
        return mIsAlreadySetup;
    }

    /**
     * True if this Contact was already set up, false otherwise.
     *
     * @param setup
     */
    public void setIsAlreadySetup(final boolean setup) {
        mIsAlreadySetup = setup;
    }

    public boolean isAvatarHasChanged() {
        return mAvatarHasChanged;
    }

    public void setAvatarHasChanged(final boolean avatarHasChanged) {
        mAvatarHasChanged = avatarHasChanged;
    }

    /**
     * List of phone numbers that corresponds to this Contact.
     *
     * @return
     */
    public List<Phone> getPhoneNumbers() {
        return mPhoneNumbers;
    }

    /**
     * List of email addresses that corresponds to this Contact.
     *
     * @return
     */
    public List<Email> getEmailAddresses() {
        return mEmailAddresses;
    }

    /**
     * The UUID of a temporary upload for this Contact.
     */
    public String getTemporaryUploadUuid() {
        return mTemporaryUploadUuid;
    }

    /**
     * The UUID of a temporary upload for this Contact.
     */
    public void setTemporaryUploadUuid(String temporaryUploadUuid) {
        mTemporaryUploadUuid = temporaryUploadUuid;
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Contact.class);
    }

    /**
     * Serialize this model specifically for posting to the server.
     *
     * @return The model as a `JSON` String
     */
    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    @Override
    public String toString() {
        return super.toString() + "Contact [mPersonLocalId=" + mPersonLocalId + ", mPersonId=" +
            mContactForPersonId + ", mCreatedAt=" + mCreatedAt + ", mUpdatedAt=" + mUpdatedAt +
            ", mName=" + mName + ", mPhoneNumbers=" + mPhoneNumbers + ", mEmailAddresses=" +
            mEmailAddresses + ", mAvatarMedium=" + mAvatarMedium + ", mBestName=" + mBestName +
            ", mCalledBy=" + mCalledBy + ", mCompanyName=" + mCompanyName +
            ", mIsCareGiver=" + mIsCareGiver + ", mDescription=" + mDescription +
            ", mRemarks=" + mRemarks + ", mWebsite=" + mWebsite + "]\n";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The superclass state is written first, and the Parcel constructor reads it first through
     * super(in); keep both halves in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.mPersonLocalId);
        dest.writeString(this.mContactForPersonId);
        // Booleans travel as a single byte, 1 for true and 0 for false, and are read back as "not
        // zero".
        dest.writeByte(mIsContactForPerson ? (byte) 1 : (byte) 0);
        dest.writeString(this.mCreatedAt);
        dest.writeString(this.mUpdatedAt);
        dest.writeString(this.mName);
        dest.writeString(this.mPhoneNumberCell);
        dest.writeString(this.mPhoneNumberCellId);
        dest.writeString(this.mPhoneNumberWork);
        dest.writeString(this.mPhoneNumberWorkId);
        dest.writeString(this.mPhoneNumberHome);
        dest.writeString(this.mPhoneNumberHomeId);
        dest.writeString(this.mPhoneNumberFax);
        dest.writeString(this.mPhoneNumberFaxId);
        dest.writeString(this.mEmailAddressHome);
        dest.writeString(this.mEmailAddressHomeId);
        dest.writeString(this.mEmailAddressWork);
        dest.writeString(this.mEmailAddressWorkId);
        dest.writeString(this.mStreetAddress1);
        dest.writeString(this.mStreetAddress2);
        dest.writeString(this.mCity);
        dest.writeString(this.mState);
        dest.writeString(this.mPostalCode);
        dest.writeString(this.mAvatarMedium);
        dest.writeString(this.mBestName);
        dest.writeString(this.mCalledBy);
        dest.writeString(this.mCompanyName);
        dest.writeByte(this.mIsCareGiver ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSynthetic ? (byte) 1 : (byte) 0);
        dest.writeString(this.mDescription);
        dest.writeString(this.mRemarks);
        dest.writeString(this.mWebsite);
        dest.writeByte(this.mIsRealContact ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mAvatarHasChanged ? (byte) 1 : (byte) 0);
        dest.writeString(this.mTemporaryUploadUuid);
        // Typed lists must be read back with the matching CREATOR, Phone.CREATOR then
        // Email.CREATOR, in this same position.
        dest.writeTypedList(this.mPhoneNumbers);
        dest.writeTypedList(this.mEmailAddresses);
        dest.writeByte(this.mIsAlreadySetup ? (byte) 1 : (byte) 0);
        dest.writeString(this.mCategory);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read and corrupts the rebuilt
     * Contact.
     */
    public Contact(Parcel in) {
        super(in);
        this.mPersonLocalId = in.readLong();
        this.mContactForPersonId = in.readString();
        this.mIsContactForPerson = in.readByte() != 0;
        this.mCreatedAt = in.readString();
        this.mUpdatedAt = in.readString();
        this.mName = in.readString();
        this.mPhoneNumberCell = in.readString();
        this.mPhoneNumberCellId = in.readString();
        this.mPhoneNumberWork = in.readString();
        this.mPhoneNumberWorkId = in.readString();
        this.mPhoneNumberHome = in.readString();
        this.mPhoneNumberHomeId = in.readString();
        this.mPhoneNumberFax = in.readString();
        this.mPhoneNumberFaxId = in.readString();
        this.mEmailAddressHome = in.readString();
        this.mEmailAddressHomeId = in.readString();
        this.mEmailAddressWork = in.readString();
        this.mEmailAddressWorkId = in.readString();
        this.mStreetAddress1 = in.readString();
        this.mStreetAddress2 = in.readString();
        this.mCity = in.readString();
        this.mState = in.readString();
        this.mPostalCode = in.readString();
        this.mAvatarMedium = in.readString();
        this.mBestName = in.readString();
        this.mCalledBy = in.readString();
        this.mCompanyName = in.readString();
        this.mIsCareGiver = in.readByte() != 0;
        this.mIsSynthetic = in.readByte() != 0;
        this.mDescription = in.readString();
        this.mRemarks = in.readString();
        this.mWebsite = in.readString();
        this.mIsRealContact = in.readByte() != 0;
        this.mAvatarHasChanged = in.readByte() != 0;
        this.mTemporaryUploadUuid = in.readString();
        // createTypedArrayList gives back a null list when a null list was written, so these
        // fields can still be null after unparcelling.
        this.mPhoneNumbers = in.createTypedArrayList(Phone.CREATOR);
        this.mEmailAddresses = in.createTypedArrayList(Email.CREATOR);
        this.mIsAlreadySetup = in.readByte() != 0;
        this.mCategory = in.readString();
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable
        .Creator<Contact>() {
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    /**
     * Known category values. isPharmacy matches "pharmacy" exactly, so case matters.
     */
    public @interface Category {
        String CATEGORY_DOCTOR = "doctor";
        String CATEGORY_PHARMACY = "pharmacy";
    }
}
