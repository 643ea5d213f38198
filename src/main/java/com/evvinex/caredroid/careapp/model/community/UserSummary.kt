/*
 * Holds a user's likes, post and topic counts from JSON, plus a combined post-and-topic count.
 * Parcelling writes the three ints in constructor order, and Creator reads them back in that same
 * order.
 */
package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.google.gson.annotations.SerializedName

data class UserSummary(
        @SerializedName("likes_received") val likesReceived: Int,
        @SerializedName("post_count") val postCount: Int,
        @SerializedName("topic_count") val topicCount: Int
): Parcelable {
    companion object {
        @JvmField val CREATOR = Creator()
    }

    /**
     * This is computed on each access, so it always matches the stored counts. For example, 3
     * posts and 2 topics give 5.
     */
    val postAndTopicCount: Int
        get() = postCount + topicCount

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(likesReceived)
        dest.writeInt(postCount)
        dest.writeInt(topicCount)
    }

    class Creator : Parcelable.Creator<UserSummary> {
        override fun createFromParcel(`in`: Parcel): UserSummary {
            // The constructor arguments are read left to right, matching the writes: likes, then
            // posts, then topics.
            return UserSummary(`in`.readInt(), `in`.readInt(), `in`.readInt())
        }

        override fun newArray(size: Int): Array<UserSummary?> {
            return arrayOfNulls(size)
        }
    }

    object Persister : BasePersister(UserSummary::class.java)
}
