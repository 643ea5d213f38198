/*
 * Models one community notification that Gson reads from JSON using the serialized names and that
 * ORMLite stores in the community_notification table through CommunityNotificationDao, on top of
 * BaseCommunityCachedModel. It can also be passed between Android components as a Parcelable.
 * writeToParcel lays the fields out in a fixed order and CREATOR reads them back in that same
 * order, so the two must always be changed together. Nullable numbers travel behind an int
 * presence flag, and notificationType holds one of the NotificationType constants.
 */
package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.dao.community.CommunityNotificationDao
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import kotlin.annotation.AnnotationRetention.RUNTIME
import org.joda.time.DateTime

@DatabaseTable(tableName = "community_notification", daoClass = CommunityNotificationDao::class)
class CommunityNotification(
    @SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    var createdAt: DateTime = DateTime.now(),
    @SerializedName("notification_type")
    @DatabaseField(columnName = "notification_type")
    @NotificationType
    var notificationType: Int = 0,
    @SerializedName("mobile_html") @DatabaseField(columnName = "mobile_html") var mobileHtml: String? = null,
    @SerializedName("post_number") @DatabaseField(columnName = "post_number") var postNumber: Int? = null,
    @SerializedName("read") @DatabaseField(columnName = "read") var read: Boolean = false,
    @SerializedName("topic_id") @DatabaseField(columnName = "topic_id") var topicId: Long? = null
) : BaseCommunityCachedModel(), Parcelable {

    companion object {
        /**
         * Rebuilds a notification from a parcel written by writeToParcel. A null parcel fails at
         * the !!, and a first value that is not a DateTime fails the cast.
         */
        @JvmField val CREATOR: Parcelable.Creator<CommunityNotification> = object : Parcelable.Creator<CommunityNotification> {

            override fun createFromParcel(source: Parcel?): CommunityNotification {
                val createdAt = source!!.readSerializable() as DateTime
                val notificationType = source.readInt()
                val mobileHtml = source.readString()
                var postNumber: Int? = null
                // A 0 flag means postNumber was null and no value follows. Any other flag is
                // followed by the number, so writing 1 then 7 gives postNumber 7.
                if (source.readInt() != 0) {
                    postNumber = source.readInt()
                }
                // read is written as 1 or 0, so any nonzero int reads back as true.
                val read = source.readInt() != 0
                var topicId: Long? = null
                if (source.readInt() != 0) {
                    topicId = source.readLong()
                }
                return CommunityNotification(createdAt, notificationType, mobileHtml, postNumber, read, topicId)
            }

            override fun newArray(size: Int): Array<out CommunityNotification?> = arrayOfNulls(size)
        }
    }

    /**
     * Annotation for allowed values of [CommunityNotification.notificationType]
     */
    @Retention(RUNTIME)
    annotation class NotificationType {
        /**
         * These are the allowed notificationType values, and the constructor default 0 matches
         * UNKNOWN.
         */
        companion object {
            const val UNKNOWN = 0
            const val MENTIONED = 1
            const val REPLIED = 2
            const val QUOTED = 3
            const val EDITED = 4
            const val LIKED = 5
            const val PRIVATE_MESSAGE = 6
            const val INVITED_TO_PRIVATE_MESSAGE = 7
            const val INVITEE_ACCEPTED = 8
            const val POSTED = 9
            const val MOVED_POST = 10
            const val LINKED = 11
            const val GRANTED_BADGE = 12
            const val INVITED_TO_TOPIC = 13
            const val CUSTOM = 14
            const val GROUP_MENTIONED = 15
            const val GROUP_MESSAGE_SUMMARY = 16
            const val WATCHING_FIRST_POST = 17
            const val TOPIC_REMINDER = 18
            const val LIKED_CONSOLIDATED = 19
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeSerializable(createdAt)
        writeInt(notificationType)
        writeString(mobileHtml)
        // run yields Unit, which is non-null, so the elvis branch writes the 0 flag only when
        // postNumber is null.
        postNumber?.run {
            writeInt(1)
            writeInt(this)
        } ?: let { writeInt(0) }
        writeInt(if (read) 1 else 0)
        topicId?.run {
            writeInt(1)
            writeLong(this)
        } ?: let { writeInt(0) }
        // Makes the with block, and so writeToParcel, return Unit.
        Unit
    }

}
