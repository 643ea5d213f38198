package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.dao.community.CategoryDao
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Category model
 *
 * @property description category description
 * @property name category name
 * @property notificationLevel @see [NotificationLevel]
 * @property permission            the permission level required to view the current category
 * @property position              the position index of the current category
 * @property postCount             the total count of posts in the current category
 * @property slug                  the unique slug used to identify this category
 * @property topicsAllTime         the total number of topics that have been posted to the current category
 * @property topicCount            the total number of topics that currently exists in the current category
 * @property uploadedLogo          the logo image for the current category
 * @property userCanCreateTopic    whether or not the current user is able to create topics in this category
 */
@DatabaseTable(daoClass = CategoryDao::class, tableName = "category")
class Category(

        @SerializedName(DESCRIPTION_TEXT)
        @DatabaseField(columnName = DESCRIPTION_TEXT)
        var description: String = "",

        @SerializedName(NAME)
        @DatabaseField(columnName = NAME)
        var name: String = "",

        @SerializedName(NOTIFICATION_LEVEL)
        @DatabaseField(columnName = NOTIFICATION_LEVEL)
        @NotificationLevel
        var notificationLevel: Int? = null,

        @SerializedName(PERMISSION)
        @DatabaseField(columnName = PERMISSION)
        var permission: Int? = null,

        @SerializedName(POSITION)
        @DatabaseField(columnName = POSITION)
        var position: Int = Int.MAX_VALUE,

        @SerializedName(POST_COUNT)
        @DatabaseField(columnName = POST_COUNT)
        var postCount: Int = 0,

        @SerializedName(SLUG)
        @DatabaseField(columnName = SLUG)
        var slug: String = "",

        @SerializedName(TOPICS_ALL_TIME)
        @DatabaseField(columnName = TOPICS_ALL_TIME)
        var topicsAllTime: Int = 0,

        @SerializedName(TOPIC_COUNT)
        @DatabaseField(columnName = TOPIC_COUNT)
        var topicCount: Int = 0,

        @SerializedName(UPLOADED_LOGO)
        @DatabaseField(columnName = UPLOADED_LOGO)
        var uploadedLogo: UploadedLogo? = null,

        @SerializedName(USER_CAN_CREATE_TOPIC)
        @DatabaseField(columnName = USER_CAN_CREATE_TOPIC)
        var userCanCreateTopic: Boolean = true

) : BaseCommunityCachedModel() {

    companion object {

        /**
         * These names serve as both the JSON keys and the database column names, so renaming one
         * changes both.
         */
        const val DESCRIPTION_TEXT = "description_text"
        const val NAME = "name"
        const val NOTIFICATION_LEVEL = "notification_level"
        const val PERMISSION = "permission"
        const val POSITION = "position"
        const val POST_COUNT = "post_count"
        const val SLUG = "slug"
        const val TOPICS_ALL_TIME = "topics_all_time"
        const val TOPIC_COUNT = "topic_count"
        const val UPLOADED_LOGO = "uploaded_logo"
        const val USER_CAN_CREATE_TOPIC = "user_can_create_topic"

        @JvmStatic
        val FAVORITE_NOTIFICATION_LEVELS = arrayOf(NotificationLevel.TRACKING, NotificationLevel.WATCHING, NotificationLevel.WATCHING_FIRST_POST)

        /**
         * These are negative ids, kept apart from server ids, for the virtual Favorites and All
         * categories.
         */
        const val CATEGORY_ID_FAVORITES = -2L

        const val CATEGORY_ID_ALL = -1L

        @JvmField
        val CREATOR: Parcelable.Creator<Category> = Creator()
    }

    class Creator : Parcelable.Creator<Category> {

        override fun createFromParcel(parcel: Parcel): Category {
            // Arguments are read in constructor order, which must match the write order in
            // writeToParcel. The !! on the strings relies on writeToParcel always writing the
            // non-null String properties. UploadedLogo is read inline only when its presence flag
            // is nonzero. The inherited id, written last, is read after the constructor's reads.
            return Category(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    if (parcel.readInt() != 0) UploadedLogo.CREATOR.createFromParcel(parcel) else null,
                    parcel.readInt() != 0
            ).apply { id = parcel.readString() }
        }

        override fun newArray(size: Int): Array<Category?> {
            return arrayOfNulls(size)
        }
    }

    // Runtime retention keeps the annotation readable through reflection. The constant values are
    // persisted and parceled as Ints, so changing them changes what stored data means.
    @Retention(AnnotationRetention.RUNTIME)
    annotation class NotificationLevel {
        companion object {
            const val MUTED = 0
            const val REGULAR = 1
            const val TRACKING = 2
            const val WATCHING = 3
            const val WATCHING_FIRST_POST = 4
        }
    }

    // A null level is not in the array, so a category with no level is never a favorite.
    val isFavorite: Boolean
        get() = notificationLevel in FAVORITE_NOTIFICATION_LEVELS

    // TRACKING counts as a favorite but is excluded here. It is covered by
    // isFavoriteWithoutNotifications.
    val isFavoriteWithNotifications: Boolean
        get() = notificationLevel in arrayOf(NotificationLevel.WATCHING_FIRST_POST, NotificationLevel.WATCHING)

    val isFavoriteWithoutNotifications: Boolean
        get() = notificationLevel == NotificationLevel.TRACKING

    override fun describeContents(): Int {
        return 0
    }

    // The write order must stay in step with Creator.createFromParcel. Nullable Ints and the logo
    // are prefixed with a 1/0 presence flag, while non-null fields are written directly with no
    // flag.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeString(name)
        if (notificationLevel != null) {
            parcel.writeInt(1)
            parcel.writeInt(notificationLevel!!)
        } else {
            parcel.writeInt(0)
        }
        if (permission != null) {
            parcel.writeInt(1)
            parcel.writeInt(permission!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(position)
        parcel.writeInt(postCount)
        parcel.writeString(slug)
        parcel.writeInt(topicsAllTime)
        parcel.writeInt(topicCount)
        if (uploadedLogo != null) {
            parcel.writeInt(1)
            // The logo is written into the same parcel right after its flag, so its own field
            // layout becomes part of this stream.
            uploadedLogo!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (userCanCreateTopic) 1 else 0)
        parcel.writeString(id)
    }

}
