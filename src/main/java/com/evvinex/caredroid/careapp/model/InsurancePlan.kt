/*
 * Holds one person's insurance plan as a single model that OrmLite stores in the insurance_plans
 * table, Gson reads from and writes to JSON, and Android passes between components as a
 * Parcelable. The companion constants supply both the JSON key and the column name for each
 * annotated property, so one constant names a property on both sides. Plan types are kept as
 * strings: getLabel turns a type into a display label, and planTypeFromLabel turns a label back
 * into a type. writeToParcel and CREATOR.createFromParcel must handle the same values in the same
 * order, including the presence flags used for nullable booleans and nested objects.
 */
package com.evvinex.caredroid.careapp.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.dao.InsurancePlanDao
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import kotlinx.android.parcel.Parcelize
import kotlin.jvm.JvmField

@DatabaseTable(tableName = "insurance_plans", daoClass = InsurancePlanDao::class)
data class InsurancePlan @JvmOverloads constructor(

        @SerializedName(PERSON_ID)
        @DatabaseField(columnName = PERSON_ID)
        var personId: String? = BaseCachedModel.INVALID_SERVER_ID,

        @DatabaseField(columnName = "person_local_id")
        override var personLocalId: Long = 0L,

        @SerializedName(AUTHOR_ID)
        @DatabaseField(columnName = AUTHOR_ID)
        var authorId: String? = BaseCachedModel.INVALID_SERVER_ID,

        @SerializedName(INSURANCE_PROVIDER_ID)
        @DatabaseField(columnName = INSURANCE_PROVIDER_ID)
        var insuranceProviderId: String? = null,

        @SerializedName(INSURANCE_PROVIDER_OTHER)
        @DatabaseField(columnName = INSURANCE_PROVIDER_OTHER)
        var insuranceProviderOther: String? = null,

        @SerializedName(INSURANCE_CARD_ID)
        @DatabaseField(columnName = INSURANCE_CARD_ID)
        var insuranceCardId: String? = BaseCachedModel.INVALID_SERVER_ID,

        @SerializedName(INSURANCE_CARD_LOCAL_ID)
        @DatabaseField(columnName = INSURANCE_CARD_LOCAL_ID)
        var insuranceCardLocalId: Long = 0L,

        @SerializedName(NAME)
        @DatabaseField(columnName = NAME)
        var name: String? = null,

        @SerializedName(MEMBER_ID)
        @DatabaseField(columnName = MEMBER_ID)
        var memberId: String? = null,

        @SerializedName(GROUP_ID)
        @DatabaseField(columnName = GROUP_ID)
        var groupId: String? = null,

        @SerializedName(BIN)
        @DatabaseField(columnName = BIN)
        var bin: String? = null,

        @SerializedName(PCN)
        @DatabaseField(columnName = PCN)
        var pcn: String? = null,

        @SerializedName(RX_GROUP_ID)
        @DatabaseField(columnName = RX_GROUP_ID)
        var rxGroupId: String? = null,

        @SerializedName(CARD_ISSUED_ON)
        @DatabaseField(columnName = CARD_ISSUED_ON)
        var cardIssuedOn: String? = null,

        @SerializedName(CREATED_AT)
        @DatabaseField(columnName = CREATED_AT)
        var createdAt: String? = null,

        @SerializedName(UPDATED_AT)
        @DatabaseField(columnName = UPDATED_AT)
        var updatedAt: String? = null,

        @SerializedName(INSURANCE_PROVIDER_NAME)
        @DatabaseField(columnName = INSURANCE_PROVIDER_NAME)
        var insuranceProviderName: String? = null,

        @SerializedName(MEDICARE_ID)
        @DatabaseField(columnName = MEDICARE_ID)
        var medicareId: String? = null,

        @SerializedName(EFFECTIVE_ON)
        @DatabaseField(columnName = EFFECTIVE_ON)
        var effectiveOn: String? = null,

        @SerializedName(PHONE_NUMBER)
        @DatabaseField(columnName = PHONE_NUMBER)
        var phoneNumber: String? = null,

        @SerializedName(TYPE)
        @DatabaseField(columnName = TYPE)
        @PlanType
        var type: String? = null,

        @SerializedName(DESCRIPTION)
        @DatabaseField(columnName = DESCRIPTION)
        var description: String? = null,

        @SerializedName(MEDICARE_PART_A)
        @DatabaseField(columnName = MEDICARE_PART_A)
        var medicarePartA: Boolean? = null,

        @SerializedName(MEDICARE_PART_B)
        @DatabaseField(columnName = MEDICARE_PART_B)
        var medicarePartB: Boolean? = null,

        @SerializedName(CARD_PHOTO)
        @DatabaseField(columnName = CARD_PHOTO)
        var cardPhoto: InsuranceCardPhoto? = null,

        @DatabaseField(columnName = CLIENT_SESSION_ID)
        override var clientSessionId: String? = null,

        @DatabaseField(columnName = FRONT_PHOTO_TEMPORARY_UPLOAD)
        override var frontPhotoTemporaryUpload: String? = null,

        @DatabaseField(columnName = BACK_PHOTO_TEMPORARY_UPLOAD)
        override var backPhotoTemporaryUpload: String? = null,

        var cardPhotoAttributes: CardPhotoAttributes? = null

) : BaseCachedModel(), Parcelable, BelovedModel, CardPhotoHolder {

    // Builds a plan tied to a locally stored person and card before either has a server id. It
    // goes through the no-argument overload, so every other property keeps its default, and then
    // it overwrites only the two local ids.
    constructor(personLocalId: Long, insuranceCardLocalId: Long) : this() {
        this.personLocalId = personLocalId
        this.insuranceCardLocalId = insuranceCardLocalId
    }

    // Both URLs are read through cardPhoto on each access, so they are null whenever no card photo
    // is attached.
    override val backPhotoUrl get() = cardPhoto?.backPhotoUrl
    override val frontPhotoUrl get() = cardPhoto?.frontPhotoUrl

    /**
     * Returns the label of the [type]. Possible values are health, medicare, dental, vision or other.
     */
    @Suppress("unused")
    fun getLabel(): String = when (type) {
        // Anything that matches none of the four cases falls through to "Health", including a null
        // type, PlanType.HEALTH and any unknown string. For the five known types, passing the
        // label back through planTypeFromLabel gives the same type, but a null type comes back as
        // HEALTH.
        PlanType.MEDICARE -> "Medicare"
        PlanType.DENTAL -> "Dental"
        PlanType.VISION -> "Vision"
        PlanType.OTHER -> "Other"
        else -> "Health"
    }

    // Marks String values that are meant to hold one of the type constants below. Nothing checks
    // the annotation, so type can still hold any string, and getLabel shows an unknown one as
    // Health.
    @Retention(AnnotationRetention.RUNTIME)
    annotation class PlanType {
        companion object {
            /**
             * These strings are what type holds and what the TYPE column stores; the short labels
             * such as "Dental" exist only in getLabel and planTypeFromLabel.
             */
            const val HEALTH = "HealthInsurancePlan"
            const val MEDICARE = "MedicareInsurancePlan"
            const val DENTAL = "DentalInsurancePlan"
            const val VISION = "VisionInsurancePlan"
            const val OTHER = "OtherInsurancePlan"
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class PlanNames {
        companion object {
            const val HUMANA = "Humana"
        }
    }

    // The label match is exact and case-sensitive. For example, "Dental" sets DentalInsurancePlan,
    // while "dental" or an empty string sets HealthInsurancePlan.
    fun setTypeFromCardLabel(cardLabel: String) {
        type = planTypeFromLabel(cardLabel)
    }

    // Links the plan to its parent only through the parent's local id; personId is left as it was.
    override fun setParentLocalId(reference: Reference) {
        personLocalId = reference.localId
    }

    // Each annotated property is written under the key given by its companion constant. The output
    // therefore depends on the current values of all those properties at the time of the call.
    fun serializeForPost(): String = GsonFactory.getModelsFactorySerializer().toJson(this)

    // The write order is the wire format. Strings and longs go first in constructor order, then
    // the flagged optional values, then the three session and upload strings, and finally the
    // flagged attributes. Any change here needs the identical change in CREATOR.createFromParcel.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.personId)
        parcel.writeLong(this.personLocalId)
        parcel.writeString(this.authorId)
        parcel.writeString(this.insuranceProviderId)
        parcel.writeString(this.insuranceProviderOther)
        parcel.writeString(this.insuranceCardId)
        parcel.writeLong(this.insuranceCardLocalId)
        parcel.writeString(this.name)
        parcel.writeString(this.memberId)
        parcel.writeString(this.groupId)
        parcel.writeString(this.bin)
        parcel.writeString(this.pcn)
        parcel.writeString(this.rxGroupId)
        parcel.writeString(this.cardIssuedOn)
        parcel.writeString(this.createdAt)
        parcel.writeString(this.updatedAt)
        parcel.writeString(this.insuranceProviderName)
        parcel.writeString(this.medicareId)
        parcel.writeString(this.effectiveOn)
        parcel.writeString(this.phoneNumber)
        parcel.writeString(this.type)
        parcel.writeString(this.description)
        // A nullable Boolean takes either one or two ints. null writes 0; a value writes 1
        // followed by 1 for true or 0 for false. For example, false is written as 1 then 0, and
        // the reader sees the flag 1 and then reads 0 as false.
        medicarePartA?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        medicarePartB?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        // After the presence flag, the photo writes its own fields. createFromParcel reads them
        // back with InsuranceCardPhoto.CREATOR, so the two sides depend on the photo class's own
        // layout.
        cardPhoto?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(this.clientSessionId)
        parcel.writeString(this.frontPhotoTemporaryUpload)
        parcel.writeString(this.backPhotoTemporaryUpload)
        // The Parcelize-generated writer emits the attributes here, but the reader rebuilds them
        // by reading two strings directly. The attributes class must therefore keep exactly two
        // String properties in this declaration order.
        cardPhotoAttributes?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents(): Int {
        return 0
    }

    // Two plans are equal when every constructor property of this class matches, with nested photo
    // objects compared by their own equals. State held in BaseCachedModel takes no part in the
    // comparison.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InsurancePlan) return false

        if (personId != other.personId) return false
        if (personLocalId != other.personLocalId) return false
        if (authorId != other.authorId) return false
        if (insuranceProviderId != other.insuranceProviderId) return false
        if (insuranceProviderOther != other.insuranceProviderOther) return false
        if (insuranceCardId != other.insuranceCardId) return false
        if (insuranceCardLocalId != other.insuranceCardLocalId) return false
        if (name != other.name) return false
        if (memberId != other.memberId) return false
        if (groupId != other.groupId) return false
        if (bin != other.bin) return false
        if (pcn != other.pcn) return false
        if (rxGroupId != other.rxGroupId) return false
        if (cardIssuedOn != other.cardIssuedOn) return false
        if (createdAt != other.createdAt) return false
        if (updatedAt != other.updatedAt) return false
        if (insuranceProviderName != other.insuranceProviderName) return false
        if (medicareId != other.medicareId) return false
        if (effectiveOn != other.effectiveOn) return false
        if (phoneNumber != other.phoneNumber) return false
        if (type != other.type) return false
        if (description != other.description) return false
        if (medicarePartA != other.medicarePartA) return false
        if (medicarePartB != other.medicarePartB) return false
        if (cardPhoto != other.cardPhoto) return false
        if (clientSessionId != other.clientSessionId) return false
        if (frontPhotoTemporaryUpload != other.frontPhotoTemporaryUpload) return false
        if (backPhotoTemporaryUpload != other.backPhotoTemporaryUpload) return false
        if (cardPhotoAttributes != other.cardPhotoAttributes) return false

        return true
    }

    // Folds the same properties that equals compares, in the same order, as result = 31 * result +
    // hash, with null counting as 0. Int overflow wraps silently. Any property added to equals
    // must be added here too, or equal plans could hash differently.
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (personId?.hashCode() ?: 0)
        result = 31 * result + personLocalId.hashCode()
        result = 31 * result + (authorId?.hashCode() ?: 0)
        result = 31 * result + (insuranceProviderId?.hashCode() ?: 0)
        result = 31 * result + (insuranceProviderOther?.hashCode() ?: 0)
        result = 31 * result + (insuranceCardId?.hashCode() ?: 0)
        result = 31 * result + insuranceCardLocalId.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (memberId?.hashCode() ?: 0)
        result = 31 * result + (groupId?.hashCode() ?: 0)
        result = 31 * result + (bin?.hashCode() ?: 0)
        result = 31 * result + (pcn?.hashCode() ?: 0)
        result = 31 * result + (rxGroupId?.hashCode() ?: 0)
        result = 31 * result + (cardIssuedOn?.hashCode() ?: 0)
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        result = 31 * result + (insuranceProviderName?.hashCode() ?: 0)
        result = 31 * result + (medicareId?.hashCode() ?: 0)
        result = 31 * result + (effectiveOn?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (medicarePartA?.hashCode() ?: 0)
        result = 31 * result + (medicarePartB?.hashCode() ?: 0)
        result = 31 * result + (cardPhoto?.hashCode() ?: 0)
        result = 31 * result + (clientSessionId?.hashCode() ?: 0)
        result = 31 * result + (frontPhotoTemporaryUpload?.hashCode() ?: 0)
        result = 31 * result + (backPhotoTemporaryUpload?.hashCode() ?: 0)
        result = 31 * result + (cardPhotoAttributes?.hashCode() ?: 0)
        return result
    }

    // Lists every property as name=value in constructor order. Null properties print as "null" and
    // nested objects use their own toString.
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("InsurancePlan(personId=")
        sb.append(personId)
        sb.append(", ")
        sb.append("personLocalId=")
        sb.append(personLocalId)
        sb.append(", ")
        sb.append("authorId=")
        sb.append(authorId)
        sb.append(", ")
        sb.append("insuranceProviderId=")
        sb.append(insuranceProviderId)
        sb.append(", ")
        sb.append("insuranceProviderOther=")
        sb.append(insuranceProviderOther)
        sb.append(", ")
        sb.append("insuranceCardId=")
        sb.append(insuranceCardId)
        sb.append(", ")
        sb.append("insuranceCardLocalId=")
        sb.append(insuranceCardLocalId)
        sb.append(", ")
        sb.append("name=")
        sb.append(name)
        sb.append(", ")
        sb.append("memberId=")
        sb.append(memberId)
        sb.append(", ")
        sb.append("groupId=")
        sb.append(groupId)
        sb.append(", ")
        sb.append("bin=")
        sb.append(bin)
        sb.append(", ")
        sb.append("pcn=")
        sb.append(pcn)
        sb.append(", ")
        sb.append("rxGroupId=")
        sb.append(rxGroupId)
        sb.append(", ")
        sb.append("cardIssuedOn=")
        sb.append(cardIssuedOn)
        sb.append(", ")
        sb.append("createdAt=")
        sb.append(createdAt)
        sb.append(", ")
        sb.append("updatedAt=")
        sb.append(updatedAt)
        sb.append(", ")
        sb.append("insuranceProviderName=")
        sb.append(insuranceProviderName)
        sb.append(", ")
        sb.append("medicareId=")
        sb.append(medicareId)
        sb.append(", ")
        sb.append("effectiveOn=")
        sb.append(effectiveOn)
        sb.append(", ")
        sb.append("phoneNumber=")
        sb.append(phoneNumber)
        sb.append(", ")
        sb.append("type=")
        sb.append(type)
        sb.append(", ")
        sb.append("description=")
        sb.append(description)
        sb.append(", ")
        sb.append("medicarePartA=")
        sb.append(medicarePartA)
        sb.append(", ")
        sb.append("medicarePartB=")
        sb.append(medicarePartB)
        sb.append(", ")
        sb.append("cardPhoto=")
        sb.append(cardPhoto)
        sb.append(", ")
        sb.append("clientSessionId=")
        sb.append(clientSessionId)
        sb.append(", ")
        sb.append("frontPhotoTemporaryUpload=")
        sb.append(frontPhotoTemporaryUpload)
        sb.append(", ")
        sb.append("backPhotoTemporaryUpload=")
        sb.append(backPhotoTemporaryUpload)
        sb.append(", ")
        sb.append("cardPhotoAttributes=")
        sb.append(cardPhotoAttributes)
        sb.append(")")
        return sb.toString()
    }

    @SuppressLint("ParcelClassLoader")
    companion object {
        const val ROOT = "insurance_plan"

        const val PERSON_ID = "person_id"
        const val AUTHOR_ID = "author_id"
        const val INSURANCE_PROVIDER_ID = "insurance_provider_id"
        const val INSURANCE_PROVIDER_OTHER = "insurance_provider_other"
        const val INSURANCE_CARD_ID = "insurance_card_id"
        const val INSURANCE_CARD_LOCAL_ID = "insurance_card_local_id"
        const val NAME = "name"
        const val MEMBER_ID = "member_id"
        const val GROUP_ID = "group_id"
        const val BIN = "bin"
        const val PCN = "pcn"
        const val RX_GROUP_ID = "rx_group_id"
        const val CARD_ISSUED_ON = "card_issued_on"
        const val CREATED_AT = "created_at"
        const val UPDATED_AT = "updated_at"
        const val INSURANCE_PROVIDER_NAME = "insurance_provider_name"
        const val MEDICARE_ID = "medicare_id"
        const val EFFECTIVE_ON = "effective_on"
        const val PHONE_NUMBER = "phone_number"
        const val TYPE = "type"
        const val DESCRIPTION = "description"
        const val MEDICARE_PART_A = "medicare_part_a"
        const val MEDICARE_PART_B = "medicare_part_b"
        const val CARD_PHOTO = "card_photo"
        const val CLIENT_SESSION_ID = "client_session_id"
        const val FRONT_PHOTO_TEMPORARY_UPLOAD = "front_photo_temporary_upload"
        const val BACK_PHOTO_TEMPORARY_UPLOAD = "back_photo_temporary_upload"
        const val CARD_PHOTO_ATTRIBUTES = "card_photo_attributes"

        /**
         * Maps the given [cardLabel] label to the matching [PlanType] value.
         * In case of an unknown value, Health will be returned.
         * @param cardLabel Label of the incoming card
         */
        @JvmStatic
        @PlanType
        fun planTypeFromLabel(cardLabel: String): String = when (cardLabel) {
            "Medicare" -> PlanType.MEDICARE
            "Dental" -> PlanType.DENTAL
            "Vision" -> PlanType.VISION
            "Other" -> PlanType.OTHER
            else -> PlanType.HEALTH
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<InsurancePlan> {
            override fun createFromParcel(parcel: Parcel): InsurancePlan {
                // Kotlin evaluates named arguments in the order they appear at the call site. This
                // list therefore consumes the parcel in exactly the order writeToParcel wrote the
                // first 22 values, and reordering the lines would shift every later read.
                val insurancePlan = InsurancePlan(
                        personId = parcel.readString(),
                        personLocalId = parcel.readLong(),
                        authorId = parcel.readString(),
                        insuranceProviderId = parcel.readString(),
                        insuranceProviderOther = parcel.readString(),
                        insuranceCardId = parcel.readString(),
                        insuranceCardLocalId = parcel.readLong(),
                        name = parcel.readString(),
                        memberId = parcel.readString(),
                        groupId = parcel.readString(),
                        bin = parcel.readString(),
                        pcn = parcel.readString(),
                        rxGroupId = parcel.readString(),
                        cardIssuedOn = parcel.readString(),
                        createdAt = parcel.readString(),
                        updatedAt = parcel.readString(),
                        insuranceProviderName = parcel.readString(),
                        medicareId = parcel.readString(),
                        effectiveOn = parcel.readString(),
                        phoneNumber = parcel.readString(),
                        type = parcel.readString(),
                        description = parcel.readString()
                )
                // Reads the presence flag first and then the value only if the flag is nonzero,
                // which mirrors the one-or-two-int encoding. Reading the value without the flag
                // would misalign everything after it.
                insurancePlan.medicarePartA = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
                insurancePlan.medicarePartB = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
                // A nonzero flag means a full InsuranceCardPhoto follows, and it is decoded by
                // that class's creator. A zero flag leaves cardPhoto null.
                insurancePlan.cardPhoto = if (parcel.readInt() != 0) {
                    InsuranceCardPhoto.CREATOR.createFromParcel(parcel)
                } else null
                insurancePlan.clientSessionId = parcel.readString()
                insurancePlan.frontPhotoTemporaryUpload = parcel.readString()
                insurancePlan.backPhotoTemporaryUpload = parcel.readString()
                insurancePlan.cardPhotoAttributes = if (parcel.readInt() != 0) {
                    // Reads front then back, matching the order in which the generated writer
                    // emits the two attribute strings. Either string may come back null.
                    CardPhotoAttributes(parcel.readString(), parcel.readString())
                } else null
                return insurancePlan
            }

            // Returns an array of nulls of the requested size, which Android fills when it
            // unparcels a list of plans.
            override fun newArray(size: Int): Array<InsurancePlan?> = arrayOfNulls(size)
        }
    }

    // Pairs the front and back temporary upload values into one object. @Parcelize generates its
    // parcel writer, but InsurancePlan's creator reads its two strings without going through that
    // generated code.
    @Parcelize
    @SuppressLint("ParcelClassLoader")
    data class CardPhotoAttributes(
            var frontPhotoTemporaryUpload: String? = null,
            var backPhotoTemporaryUpload: String? = null
    ) : Parcelable
}
