/*
 * Holds a person's tracker targets together with the tracker type and the author and person ids,
 * stored in the tracker_settings table and exchanged as JSON. The targets form a TrackerTargets
 * list that parcels itself. TrackerSettings writes that list between its local id and its three
 * strings, so both levels must keep matching read and write orders. getTarget picks one target by
 * measurement type, and serializeForPost turns the whole object into JSON through GsonFactory's
 * serializer.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.evvinex.caredroid.careapp.model.dao.TrackerSettingsDao
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.ArrayList

@DatabaseTable(tableName = "tracker_settings", daoClass = TrackerSettingsDao::class)
data class TrackerSettings @JvmOverloads constructor(@DatabaseField(columnName = "person_local_id") override var personLocalId: Long = 0,
                      @DatabaseField(columnName = TARGETS) @SerializedName(TARGETS) var targets: TrackerTargets = TrackerTargets(),
                      @DatabaseField(columnName = TYPE) @SerializedName(TYPE) var type: String = "",
                      @DatabaseField(columnName = AUTHOR_ID) @SerializedName(AUTHOR_ID) var authorId: String = "",
                      @DatabaseField(columnName = "person_id") @SerializedName("person_id") var personId: String = "")
    : BaseCachedModel(), Parcelable, BelovedModel {

    /**
     * Returns the first target whose type equals measurementType, or null when the list is empty
     * or nothing matches. When two targets share a type, only the earlier one can be returned.
     */
    fun getTarget(measurementType: String): TrackerTarget? {
        return targets.firstOrNull { it.type == measurementType }
    }

    /**
     * A target list that can be parcelled on its own and is also nested inside the TrackerSettings
     * parcel.
     */
    class TrackerTargets : ArrayList<TrackerTarget>(), Parcelable {
        companion object {
            @JvmField val CREATOR: Parcelable.Creator<TrackerTargets> = object : Parcelable.Creator<TrackerTargets> {
                override fun createFromParcel(source: Parcel): TrackerTargets? {
                    // Reads the presence flag, then the targets written after it.
                    return if (source.readInt() != 0) TrackerTargets().apply {
                        source.readList(this, TrackerTarget::class.java.classLoader)
                    } else null
                }

                override fun newArray(size: Int) = arrayOfNulls<TrackerTargets>(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes a non-zero marker followed by the list's elements, matching the reader above.
            dest.writeInt(1)
            dest.writeList(this)
        }

        object Persister: BasePersister(TrackerTargets::class.java)
    }

    fun serializeForPost(): String {
        return GsonFactory.getModelsTypeFactorySerializerWithNulls().toJson(this)
    }

    /**
     * Ties these settings to the parent person row through the reference's local id.
     */
    override fun setParentLocalId(reference: Reference) {
        personLocalId = reference.localId
    }

    companion object {
        const val AUTHOR_ID = "author_id"
        const val TARGETS = "targets"
        const val TYPE = "type"

        /**
         * Reads in the order writeToParcel writes. The cast relies on a non-zero presence flag,
         * which holds because TrackerTargets.writeToParcel always writes 1. The !! assertions rely
         * on type, authorId and personId being written from non-null Strings.
         */
        @JvmField val CREATOR: Parcelable.Creator<TrackerSettings> = object : Parcelable.Creator<TrackerSettings> {
            override fun createFromParcel(source: Parcel): TrackerSettings? {
                return TrackerSettings(source.readLong(),
                        TrackerTargets.CREATOR.createFromParcel(source) as TrackerTargets,
                        source.readString()!!,
                        source.readString()!!,
                        source.readString()!!)
            }

            override fun newArray(size: Int) = arrayOfNulls<TrackerSettings>(size)
        }
    }

    /**
     * Two settings are equal only when all five constructor fields match; targets are compared as
     * lists, element by element and in order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrackerSettings) return false

        if (authorId != other.authorId) return false
        if (personId != other.personId) return false
        if (personLocalId != other.personLocalId) return false
        if (targets != other.targets) return false
        if (type != other.type) return false

        return true
    }

    /**
     * Combines the same five fields that equals checks, multiplying by 31 at each step, so equal
     * settings produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = personLocalId.hashCode()
        result = result * 31 + targets.hashCode()
        result = result * 31 + type.hashCode()
        result = result * 31 + authorId.hashCode()
        result = result * 31 + personId.hashCode()
        return result
    }

    override fun toString(): String {
        return "TrackerSettings(personLocalId=$personLocalId, targets=$targets, type=$type, authorId=$authorId, personId=$personId)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Targets go through their own writeToParcel, which writes the presence flag and then the
     * elements, between the local id and the strings.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(this.personLocalId)
        this.targets.writeToParcel(dest, 0)
        dest.writeString(this.type)
        dest.writeString(this.authorId)
        dest.writeString(this.personId)
    }
}
