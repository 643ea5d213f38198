/*
 * Describes one insurance provider both as an ORMLite row in the insurance_providers table,
 * handled by InsuranceProvidersDao, and as a JSON object. Each property uses the same constant as
 * its JSON key and its column name. It also travels as a parcel: writeToParcel and
 * createFromParcel move name, code, active and sortOrder in that order. The PROVIDER_ID_CODE
 * constants are possible code values, and isHumana compares against one of them.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.dao.InsuranceProvidersDao
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "insurance_providers", daoClass = InsuranceProvidersDao::class)
public data class InsuranceProviders(
        @SerializedName(NAME) @DatabaseField(columnName = NAME) public var name: String = "",
        @SerializedName(CODE) @DatabaseField(columnName = CODE) public var code: String = "",
        @SerializedName(ACTIVE) @DatabaseField(columnName = ACTIVE) public var active: Boolean = false,
        @SerializedName(SORT_ORDER) @DatabaseField(columnName = SORT_ORDER) public var sortOrder: Int = 0
) : BaseCachedModel(), Parcelable {

    /**
     * This is an exact, case-sensitive match, so a code of "Humana" or " humana" returns false.
     */
    public fun isHumana(): Boolean {
        return code == PROVIDER_ID_CODE_HUMANA
    }

    /**
     * Leaves the model unchanged, because the reference argument is not used.
     */
    public override fun setParentLocalId(reference: Reference) {

    }

    public companion object {
        public const val NAME: String = "name"
        public const val CODE: String = "code"
        public const val ACTIVE: String = "active"
        public const val SORT_ORDER: String = "sort_order"

        public const val PROVIDER_ID_CODE_AETNA: String = "aetna"
        public const val PROVIDER_ID_CODE_HUMANA: String = "humana"
        public const val PROVIDER_ID_CODE_ANTHEM: String = "anthem"
        public const val PROVIDER_ID_CODE_CIGNA: String = "cigna"
        public const val PROVIDER_ID_CODE_UNITED_HEALTH: String = "united-health"
        public const val PROVIDER_ID_CODE_OTHER: String = "other"
        public const val PROVIDER_ID_CODE_NONE: String = "none"

        @JvmField val CREATOR = object : Parcelable.Creator<InsuranceProviders> {
            // active is read back from an int, where any non-zero value means true: 1 gives true
            // and 0 gives false.
            override fun createFromParcel(`in`: Parcel): InsuranceProviders {
                return InsuranceProviders(
                        `in`.readString() ?: "",
                        `in`.readString() ?: "",
                        `in`.readInt() != 0,
                        `in`.readInt())
            }

            override fun newArray(size: Int): kotlin.Array<InsuranceProviders?> {
                return arrayOfNulls(size)
            }
        }
    }

    public override fun describeContents(): Int {
        return 0
    }

    /**
     * active is written as 1 or 0 so that createFromParcel can read it back.
     */
    public override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(code)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeInt(sortOrder)
    }
}
