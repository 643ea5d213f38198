/*
 * Holds one recommended tracker for a person, stored in the "recommended_trackers" table through
 * ORMLite and read from JSON by Gson. The same "reasons" and "type" constants name both the JSON
 * keys and the columns. Reasons live in a nested ArrayList subclass that has its own Parcelable
 * creator and a Persister object built on BasePersister. When parcelling, the tracker writes
 * personLocalId, then the reasons block (a presence int followed by the typed list), then type.
 * Its Creator reads these back in that same order, so the two methods must change together.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.evvinex.caredroid.careapp.model.dao.RecommendedTrackersDao
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.ArrayList

@DatabaseTable(tableName = "recommended_trackers", daoClass = RecommendedTrackersDao::class)
data class RecommendedTracker @JvmOverloads constructor(
    @DatabaseField(columnName = "person_local_id")
    override var personLocalId: Long = 0,
    @SerializedName(REASONS)
    @DatabaseField(columnName = REASONS) var reasons: RecommendedTrackerReasons = RecommendedTrackerReasons(),
    @SerializedName(TYPE)
    @DatabaseField(columnName = TYPE) var type: String? = null
) : BaseCachedModel(), Parcelable, BelovedModel {

    /**
     * This model keeps no parent reference, so setting one is a no-op.
     */
    override fun setParentLocalId(reference: Reference) = Unit

    /**
     * Returns the first reason in the list; Kotlin's first() throws NoSuchElementException when
     * reasons is empty.
     */
    val reason: RecommendedTrackerReason
        get() = reasons.first()

    /**
     * The overridden list methods only delegate to ArrayList, keeping its behaviour unchanged.
     */
    class RecommendedTrackerReasons : ArrayList<RecommendedTrackerReason>(), Parcelable {

        override fun contains(element: RecommendedTrackerReason): Boolean {
            return super.contains(element)
        }

        override fun remove(element: RecommendedTrackerReason): Boolean {
            return super.remove(element)
        }

        override fun indexOf(element: RecommendedTrackerReason): Int {
            return super.indexOf(element)
        }

        override fun lastIndexOf(element: RecommendedTrackerReason): Int {
            return super.lastIndexOf(element)
        }

        override fun removeAt(index: Int): RecommendedTrackerReason {
            return super.removeAt(index)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Always writes 1, so reading this class's own output never takes the null branch in
            // createFromParcel.
            dest.writeInt(1)
            // The elements follow the presence marker
            dest.writeTypedList(this)
        }

        class Creator : Parcelable.Creator<RecommendedTrackerReasons?> {
            override fun createFromParcel(source: Parcel): RecommendedTrackerReasons? {
                // A zero marker yields null; any other value is followed by elements read with
                // RecommendedTrackerReason.CREATOR.
                return if (source.readInt() != 0) {
                    RecommendedTrackerReasons().also { source.readTypedList(it, RecommendedTrackerReason.CREATOR) }
                } else null
            }

            override fun newArray(size: Int): Array<RecommendedTrackerReasons?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = Creator()
        }

        object Persister : BasePersister(RecommendedTrackerReasons::class.java)
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is RecommendedTracker) return false
        val that = o
        // Two trackers are equal only when personLocalId, reasons (compared element by element as
        // lists) and type all match.
        if (personLocalId != that.personLocalId) return false
        if (reasons != that.reasons) return false
        return type == that.type
    }

    override fun hashCode(): Int {
        var result: Int = personLocalId.hashCode()
        // Each step multiplies by 31 and adds the next field's hash, with a null type contributing
        // 0.
        result = 31 * result + if (reasons != null) reasons.hashCode() else 0
        result = 31 * result + if (type != null) type.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "RecommendedTracker(" +
                "personLocalId=" + personLocalId + ", reasons=" + reasons + ", type=" + type + ")"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The field order here must match the reads in Creator.createFromParcel below: long,
        // reasons block, string.
        dest.writeLong(personLocalId)
        // Delegates to the list's own writer, which emits its presence marker before the elements.
        reasons.writeToParcel(dest, 0)
        dest.writeString(type)
    }

    class Creator : Parcelable.Creator<RecommendedTracker> {
        override fun createFromParcel(source: Parcel): RecommendedTracker {
            return RecommendedTracker(
                source.readLong(),
                RecommendedTrackerReasons.CREATOR.createFromParcel(source) as RecommendedTrackerReasons,
                source.readString()
            )
        }

        override fun newArray(size: Int): Array<RecommendedTracker?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        const val REASONS = "reasons"
        const val TYPE = "type"

        @JvmField
        val CREATOR = Creator()
    }
}
