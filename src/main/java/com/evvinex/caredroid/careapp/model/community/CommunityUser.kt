/*
 * Models a community user that Gson fills from JSON and ORMLite keeps in the community_user table
 * via CommunityUserDao, and that can be sent between components as a Parcelable. writeToParcel and
 * CREATOR share one field order, with the optional UserSummary nested behind an int presence flag,
 * so both sides must change together.
 */
package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.dao.community.CommunityUserDao
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "community_user", daoClass = CommunityUserDao::class)
data class CommunityUser(
    @SerializedName("avatar_template") @DatabaseField(columnName = "avatar_template") var avatarTemplate: String = "",
    @SerializedName("seen_notification_id") @DatabaseField(columnName = "seen_notification_id") var seenNotificationId: Long = 0,
    @SerializedName("staff") @DatabaseField(columnName = "staff") var staff: Boolean = false,
    @SerializedName("unread_notifications") @DatabaseField(columnName = "unread_notifications") var unreadNotifications: Int = 0,
    @SerializedName("username") @DatabaseField(columnName = "username") var username: String = "",
    @SerializedName("user_summary") @DatabaseField(columnName = "user_summary") var userSummary: UserSummary? = null
) : BaseCommunityCachedModel(), Parcelable {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CommunityUser> = object : Parcelable.Creator<CommunityUser> {

            // The !! on both strings holds because writeToParcel only writes the non-null
            // avatarTemplate and username.
            override fun createFromParcel(source: Parcel?): CommunityUser = CommunityUser(
                source!!.readString()!!,
                source.readLong(),
                source.readInt() != 0,
                source.readInt(),
                source.readString()!!,
                if (source.readInt() != 0) UserSummary.CREATOR.createFromParcel(source) else null
            )

            override fun newArray(size: Int): Array<out CommunityUser?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(avatarTemplate)
        writeLong(seenNotificationId)
        writeInt(if (staff) 1 else 0)
        writeInt(unreadNotifications)
        writeString(username)
        // Writes 1 followed by the summary's own fields when a summary is present, or only 0 when
        // it is absent. createFromParcel checks this flag before calling UserSummary.CREATOR.
        userSummary?.run {
            writeInt(1)
            writeToParcel(dest, 0)
        } ?: let { writeInt(0) }
        Unit
    }

}
