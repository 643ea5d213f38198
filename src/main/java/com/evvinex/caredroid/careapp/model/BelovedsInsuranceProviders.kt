/*
 * Stores a person's insurance provider record in the ORMLite table beloveds_insurance_providers
 * through BelovedsInsuranceProvidersDao. The same record is serialized with Gson key names and can
 * be parceled. The record is linked to its person by personLocalId, which setParentLocalId copies
 * from a parent Reference. It has two JSON forms: a full Gson serialization for posting, and an
 * object holding only source for deleting. isHumana and isNone test the code field against fixed
 * lowercase values.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.dao.BelovedsInsuranceProvidersDao
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "beloveds_insurance_providers", daoClass = BelovedsInsuranceProvidersDao::class)
data class BelovedsInsuranceProviders(
    @DatabaseField(columnName = "person_local_id")
    @SerializedName(BelovedModel.PERSON_LOCAL_ID)
    override var personLocalId: Long = 0,
    @DatabaseField(columnName = "source")
    @SerializedName(SOURCE)
    var source: String = "",
    @DatabaseField(columnName = "name")
    @SerializedName("name")
    var name: String = "",
    @DatabaseField(columnName = "code")
    @SerializedName("code") var code: String = "",
    @DatabaseField(columnName = "active")
    @SerializedName("active")
    var active: Boolean = false
) : BaseCachedModel(), Parcelable, BelovedModel {

    companion object {
        @JvmField
        val CREATOR = Creator()
        /**
         * isHumana does not use HUMANA. It compares code with lowercase "humana", so code "Humana"
         * would return false.
         */
        const val HUMANA = "Humana"
        const val SOURCE = "source"

        const val SOURCE_PHARMACY_APP = "pharmacy_order_app"
    }

    /**
     * This ties the record to its owning person by taking the parent's local id.
     */
    override fun setParentLocalId(parentReference: Reference) {
        this.personLocalId = parentReference.getLocalId()
    }

    fun isHumana(): Boolean = code == "humana"
    fun isNone(): Boolean = code == "none"

    /**
     * Only source is sent. For example, a source of SOURCE_PHARMACY_APP yields
     * {"source":"pharmacy_order_app"}, and name, code and active are left out.
     */
    fun serializeForDelete(): String {
        val jObject = JsonObject()
        jObject.addProperty(SOURCE, source)
        return jObject.toString()
    }

    /**
     * The output follows GsonFactory's model serializer configuration, with keys taken from the
     * SerializedName annotations.
     */
    fun serializeForPost(): String = GsonFactory.getModelsFactorySerializer().toJson(this)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(personLocalId)
        parcel.writeString(source)
        parcel.writeString(name)
        parcel.writeString(code)
        // The boolean is written as 1 or 0, and the Creator turns it back with readInt() != 0.
        parcel.writeInt(if (active) 1 else 0)
    }

    class Creator : Parcelable.Creator<BelovedsInsuranceProviders> {
        /**
         * Reads follow the write order. The string reads are asserted non-null because the
         * properties are non-null and are always written.
         */
        override fun createFromParcel(parcel: Parcel) = BelovedsInsuranceProviders(
            personLocalId = parcel.readLong(),
            source = parcel.readString()!!,
            name = parcel.readString()!!,
            code = parcel.readString()!!,
            active = parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<BelovedsInsuranceProviders?> = arrayOfNulls(size)
    }
}
