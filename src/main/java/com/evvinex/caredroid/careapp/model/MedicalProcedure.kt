/*
 * Models a medical procedure that belongs to a person. It is stored in the medical_procedures
 * table through ORMLite, sent to the server as JSON through Gson, and passed between Android
 * components as a Parcelable. The link to the person is kept twice, as a server id and as a local
 * row id. Companion factories build blank, vaccination and surgery records. The companion
 * constants name both the JSON keys and the table columns.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.dao.MedicalProcedureDao
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.utils.DateUtils
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

@DatabaseTable(daoClass = MedicalProcedureDao::class, tableName = "medical_procedures")
data class MedicalProcedure(@SerializedName("person_id") @DatabaseField(columnName = "person_id") var personId: String? = BaseCachedModel.INVALID_SERVER_ID,
                            @DatabaseField(columnName = "person_local_id") override var personLocalId: Long = 0,
                            @SerializedName(TYPE) @DatabaseField(columnName = TYPE) var type: String = "",
                            @SerializedName(NAME) @DatabaseField(columnName = NAME) var name: String = "",
                            @SerializedName(DATE) @DatabaseField(columnName = DATE) var dateTimeStamp: String? = null,
                            @SerializedName(NOTES) @DatabaseField(columnName = NOTES) var notes: String? = null,
                            @SerializedName(LOCATION) @DatabaseField(columnName = LOCATION) var location: String? = null,
                            @SerializedName(PRACTITIONER) @DatabaseField(columnName = PRACTITIONER) var practitioner: String? = null) : BaseCachedModel(), Parcelable, DiffItem, BelovedModel {

    /**
     * Links this record to its parent by copying the reference's local row id into personLocalId.
     */
    override fun setParentLocalId(reference: Reference) {
        personLocalId = reference.localId
    }

    /**
     * Joins the local id and the name with no separator, so localId 5 and name "Tetanus" give
     * "5Tetanus".
     */
    override val diffId: String get() {
        return localId.toString() + name
    }

    /**
     * Returns null when the timestamp is null or blank. It also returns null when parsing or
     * culture formatting throws, because runCatching turns any exception into null.
     */
    fun getFormattedDateStrOrNull(): String? {
        if (dateTimeStamp.isNullOrBlank()) {
            return null
        }
        return runCatching {
            DateUtils.formatDateByCulture(DateUtils.getDateTimeFromTimestamp(dateTimeStamp))
        }.getOrNull()
    }

    fun serializeForPost(): String = GsonFactory.getModelsFactorySerializer().toJson(this)


    // PARCELABLE
    // ==========

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the eight constructor values in constructor order. createFromParcel reads them back
     * in exactly this order, so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(personId)
        parcel.writeLong(personLocalId)
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeString(dateTimeStamp)
        parcel.writeString(notes)
        parcel.writeString(location)
        parcel.writeString(practitioner)
    }

    class Creator : android.os.Parcelable.Creator<MedicalProcedure> {
        override fun createFromParcel(`in`: Parcel): MedicalProcedure? {
            // The !! on type and name holds because writeToParcel writes them from non-null
            // properties.
            return MedicalProcedure(`in`.readString(), `in`.readLong(), `in`.readString()!!, `in`.readString()!!, `in`.readString(), `in`.readString(), `in`.readString(), `in`.readString())
        }

        override fun newArray(size: Int): Array<MedicalProcedure?> {
            return arrayOfNulls(size)
        }
    }

    // STATIC
    // ======

    companion object {

        /**
         * Each key names both the JSON field and the database column of the matching constructor
         * property.
         */
        const val TYPE = "type"
        const val NAME = "name"
        const val DATE = "date"
        const val NOTES = "notes"
        const val LOCATION = "location"
        const val PRACTITIONER = "practitioner"

        // FACTORY

        fun createBlankProcedure(person: Person, type: String): MedicalProcedure {
            // Only the person ids and the type are set, so name stays empty and the optional
            // fields stay null. setIsNew(true) marks the record as new.
            return MedicalProcedure(person.id, person.localId, type).apply { setIsNew(true) }
        }

        /**
         * Fixes the type to "Vaccination" and leaves location and practitioner null.
         */
        fun createVaccination(person: Person, name: String, aDateTimeStamp: String? = null, aNotes: String? = null): MedicalProcedure {
            return MedicalProcedure(person.id, person.localId, "Vaccination", name, aDateTimeStamp, aNotes, null, null)
        }

        /**
         * Fixes the type to "Surgery". Unlike a vaccination, it also carries a location and a
         * practitioner.
         */
        fun createSurgery(person: Person, name: String, aDateTimeStamp: String? = null, aNotes: String? = null, aLocation: String? = null, aPractitioner: String? = null): MedicalProcedure {
            return MedicalProcedure(person.id, person.localId, "Surgery", name, aDateTimeStamp, aNotes, aLocation, aPractitioner)
        }


        // PARCELABLE CREATOR
        // ==================

        @JvmField
        val CREATOR: Parcelable.Creator<MedicalProcedure> = Creator()
    }
}
