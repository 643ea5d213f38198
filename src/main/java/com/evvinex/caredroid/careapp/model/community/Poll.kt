/*
 * Models a community poll read from JSON by Gson and passed between Android components as a
 * Parcelable. Derived properties turn the nullable min and max into selection bounds, and turn the
 * status and type strings into open and type checks. writeToParcel and Creator.createFromParcel
 * must keep one field order: name, options, status, type, voters, then min and max. Each of min
 * and max is written as a presence flag, followed by its value when present. Options are written
 * by OptionList itself, so Poll's Creator hands the parcel to OptionList.CREATOR partway through.
 */
package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.google.gson.annotations.SerializedName

/**
 * min and max are private, so callers go through boundedMin and boundedMax, which fill in defaults
 * when the JSON left them out.
 */
data class Poll(
        @SerializedName("name") val name: String,
        @SerializedName("options") val options: OptionList,
        @SerializedName("status") val status: String,
        @SerializedName("type") val type: String?,
        @SerializedName("voters") val voters: Int,
        @SerializedName("min") private val min: Int?,
        @SerializedName("max") private val max: Int?
) : Parcelable {
    companion object {
        /**
         * These are the only type values recognised. A null type also counts as regular, and any
         * other string makes isSupportedPollType false.
         */
        val TYPE_MULTIPLE = "multiple"
        val TYPE_REGULAR = "regular"
        @JvmField val CREATOR = Creator()
    }

    // MARK: - Querying

    /**
     * Get the maximum number of options the user can select for this poll.
     */
    val boundedMax: Int
        get() = max ?: options.size

    /**
     * Get the minimum number of options the user must select for this poll.
     */
    val boundedMin: Int
        get() = min ?: 1

    /**
     * Whether the poll is open or not.
     */
    val isOpen: Boolean
        get() = status == "open"

    /**
     * Whether the poll is closed or not.
     */
    val isClosed: Boolean
        get() = !isOpen

    /**
     * Whether this is a poll with a single answer.
     */
    val isRegularType: Boolean
        get() = type == null || type == TYPE_REGULAR

    /**
     * Whether this is a poll with multiple answers.
     */
    val isMultipleType: Boolean
        get() = type == TYPE_MULTIPLE

    /**
     * Whether this is a supported poll type.
     */
    val isSupportedPollType: Boolean
        get() = isRegularType || isMultipleType

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Poll> {
        override fun newArray(size: Int): Array<Poll?> {
            return arrayOfNulls(size)
        }

        /**
         * The reads are evaluated left to right and must match writeToParcel. For example, min = 2
         * and max = null are written as 1, 2, 0. Reading gives flag 1, so the next int (2) becomes
         * min; then flag 0, so max is null.
         */
        override fun createFromParcel(source: Parcel): Poll {
            return Poll(
                    source.readString()!!,
                    OptionList.CREATOR.createFromParcel(source) as OptionList,
                    source.readString()!!,
                    source.readString(),
                    source.readInt(),
                    if (source.readInt() != 0) source.readInt() else null,
                    if (source.readInt() != 0) source.readInt() else null
            )
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        options.writeToParcel(dest, 0)
        dest.writeString(status)
        dest.writeString(type)
        dest.writeInt(voters)
        // A presence flag is needed because a parcel has no null int. Without the flag, the reader
        // could not tell a missing bound from a bound of 0.
        min?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        max?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
    }

    /**
     * This is a concrete subclass of ArrayList, so OptionList::class.java can be handed to
     * BasePersister and the type can carry its own CREATOR.
     */
    class OptionList : ArrayList<Option>(), Parcelable {
        object Persister : BasePersister(OptionList::class.java)

        companion object {
            @JvmField val CREATOR = Creator()
        }

        override fun describeContents(): Int {
            return 0
        }

        // Writes the marker 1, then the count and each option's html, id and votes.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The marker is always 1 when written from an instance. Creator returns null only when
            // it reads a 0 marker.
            dest.writeInt(1)
            dest.writeInt(size)
            forEach {
                dest.writeString(it.html)
                dest.writeString(it.id)
                dest.writeInt(it.votes)
            }
        }

        class Creator : Parcelable.Creator<OptionList> {
            override fun createFromParcel(source: Parcel): OptionList? {
                val container = source.readInt()
                return if (container != 0) {
                    OptionList().apply {
                        // The count read here decides how many options follow. A count of 0 yields
                        // an empty list.
                        repeat(source.readInt()) {
                            // The arguments are read in html, id, votes order, matching the writes
                            // in writeToParcel.
                            add(Option(source.readString()!!, source.readString()!!, source.readInt()))
                        }
                    }
                } else {
                    null
                }
            }

            override fun newArray(size: Int): Array<OptionList?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Option is not Parcelable itself; OptionList writes and reads its three fields inline.
     */
    data class Option(
            @SerializedName("html") val html: String,
            @SerializedName("id") val id: String,
            @SerializedName("votes") val votes: Int
    )
}
