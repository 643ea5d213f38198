/*
 * Holds a person's best, current and previous streak counts, stored in the streaks table and
 * exchanged as JSON, along with end timestamps and time zone IDs for the current and previous
 * streaks. Every date check parses an end timestamp in its own stored zone. isCurrentBroken and
 * isPreviousBroken hand off to isBroken, which tests whether that end falls on a chosen past day,
 * while isCurrentExpired tests whether the current end has already passed. Parcelling writes the
 * ten constructor fields in a fixed order that CREATOR reads back in the same order.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.dao.StreakDao
import com.evvinex.caredroid.utils.DateUtils
import com.evvinex.caredroid.utils.StringExt
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

@DatabaseTable(tableName = "streaks", daoClass = StreakDao::class)
data class Streak(
        @DatabaseField(columnName = "person_id") @SerializedName("person_id") var personId: String? = BaseCachedModel.INVALID_SERVER_ID,
        @DatabaseField(columnName = "person_local_id") override var personLocalId: Long = 0,
        @DatabaseField(columnName = BEST) @SerializedName(BEST) var best: Int = 0,
        @DatabaseField(columnName = CURRENT) @SerializedName(CURRENT) var current: Int = 0,
        @DatabaseField(columnName = CURRENT_ENDS_AT) @SerializedName(CURRENT_ENDS_AT) var currentEndAt: String? = null,
        @DatabaseField(columnName = CURRENT_ENDS_AT_TIME_ZONE) @SerializedName(CURRENT_ENDS_AT_TIME_ZONE) var currentEndAtTimeZone: String? = null,
        @DatabaseField(columnName = PREVIOUS) @SerializedName(PREVIOUS) var previous: Int = 0,
        @DatabaseField(columnName = PREVIOUS_ENDED_AT) @SerializedName(PREVIOUS_ENDED_AT) var previousEndAt: String? = null,
        @DatabaseField(columnName = PREVIOUS_ENDED_AT_TIME_ZONE) @SerializedName(PREVIOUS_ENDED_AT_TIME_ZONE) var previousEndAtTimeZone: String? = null,
        @DatabaseField(columnName = TYPE) @SerializedName(TYPE) var type: String? = null)
    : BaseCachedModel(), Parcelable, BelovedModel {

    /**
     * Returns false when the current end or its zone is null, so a streak with no end is never
     * counted as broken; otherwise isBroken decides.
     */
    fun isCurrentBroken(nbDaysBroken: Int): Boolean {
        if (currentEndAt != null && currentEndAtTimeZone != null) {
            return isBroken(currentEndAt!!, currentEndAtTimeZone!!, nbDaysBroken)
        } else {
            return false
        }
    }

    /**
     * Same test as isCurrentBroken, applied to the previous streak's end timestamp and zone.
     */
    fun isPreviousBroken(nbDaysBroken: Int): Boolean {
        return if (previousEndAt != null && previousEndAtTimeZone != null) {
            isBroken(previousEndAt!!, previousEndAtTimeZone!!, nbDaysBroken)
        } else {
            false
        }
    }

    // True when the end date falls within the day that lies nbDaysBroken days before now.
    private fun isBroken(dateStringISO: String, timeZoneID: String, nbDaysBroken: Int): Boolean {
        // Also gives false when StringExt.isAllPresent rejects the pair, so both values must pass
        // that check as well as the callers' null checks.
        return if (StringExt.isAllPresent(dateStringISO, timeZoneID)) {
            val timeZone = TimeZone.getTimeZone(timeZoneID)
            // The window is built in the streak's own zone. With nbDaysBroken 1, now is moved back
            // one day and cut to that day's midnight, and tomorrow is the next midnight, so the
            // window covers all of yesterday there; with 0 it covers today.
            val today = DateTime.now(DateTimeZone.forTimeZone(timeZone)).minusDays(nbDaysBroken).withTimeAtStartOfDay()
            val tomorrow = today.plusDays(1)
            val endAt = DateUtils.getDateTimeFromTimestamp(dateStringISO, timeZone)
            // Both bounds are strict, so an end exactly at the opening midnight falls outside the
            // window.
            endAt.isAfter(today) && endAt.isBefore(tomorrow)
        } else {
            false
        }
    }

    /**
     * True once the current end instant is in the past and false when the end or its zone is null;
     * no isAllPresent check is made before parsing.
     */
    fun isCurrentExpired(): Boolean {
        return if (currentEndAt != null && currentEndAtTimeZone != null) {
            val timeZone = TimeZone.getTimeZone(currentEndAtTimeZone!!)
            DateUtils.getDateTimeFromTimestamp(currentEndAt!!, timeZone).isBeforeNow
        } else {
            false
        }
    }

    /**
     * Ties this streak to its parent person row through the reference's local id.
     */
    override fun setParentLocalId(reference: Reference) {
        personLocalId = reference.localId
    }

    companion object {
        const val BEST = "best"
        const val CURRENT = "current"
        const val CURRENT_ENDS_AT = "current_ends_at"
        const val CURRENT_ENDS_AT_TIME_ZONE = "current_ends_at_time_zone"
        const val PREVIOUS = "previous"
        const val PREVIOUS_ENDED_AT = "previous_ended_at"
        const val PREVIOUS_ENDED_AT_TIME_ZONE = "previous_ended_at_time_zone"
        const val TYPE = "type"
        const val TYPE_ADHERENCE = "adherence"
        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing the order on
         * either side would put values into the wrong properties.
         */
        @JvmField val CREATOR: Parcelable.Creator<Streak> = object : Parcelable.Creator<Streak> {
            override fun createFromParcel(source: Parcel): Streak? {
                return Streak(source.readString(),
                        source.readLong(),
                        source.readInt(),
                        source.readInt(),
                        source.readString(),
                        source.readString(),
                        source.readInt(),
                        source.readString(),
                        source.readString(),
                        source.readString())
            }

            override fun newArray(size: Int) = arrayOfNulls<Streak>(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order is the contract CREATOR reads back. personId and the timestamp strings may be
     * null, and writeString and readString carry the null through.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(personId)
        parcel.writeLong(personLocalId)
        parcel.writeInt(best)
        parcel.writeInt(current)
        parcel.writeString(currentEndAt)
        parcel.writeString(currentEndAtTimeZone)
        parcel.writeInt(previous)
        parcel.writeString(previousEndAt)
        parcel.writeString(previousEndAtTimeZone)
        parcel.writeString(type)
    }
}
