/*
 * Describes a community topic that is read from JSON through Gson names, stored as a row of the
 * "topic" table and passed between Android components as a Parcelable. writeToParcel and CREATOR
 * must keep the same field order, because the parcel holds only values and no names. Nested
 * optional objects are written behind an int presence flag. Nested lists are written behind a
 * marker or a count. PostStream is carried by JSON and parcels but has no database column. The
 * getters at the end derive reply permission, comment count, creator and display time from the
 * stored fields.
 */
package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.evvinex.caredroid.careapp.model.dao.community.TopicDao
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import org.joda.time.DateTime

/**
 * ORMLite maps each DatabaseField property to a column of the "topic" table and loads rows through
 * TopicDao.
 */
@DatabaseTable(tableName = "topic", daoClass = TopicDao::class)
data class Topic(
        @SerializedName(ARCHIVED)
        @DatabaseField(columnName = ARCHIVED)
        var archived: Boolean = false,
        @SerializedName(CATEGORY_ID)
        @DatabaseField(columnName = CATEGORY_ID)
        var categoryId: Long = 0,
        @SerializedName(CREATED_AT)
        @DatabaseField(columnName = CREATED_AT)
        var createdAt: DateTime = DateTime.now(),
        @SerializedName(CLOSED)
        @DatabaseField(columnName = CLOSED)
        var closed: Boolean = false,
        @SerializedName(DETAILS)
        @DatabaseField(columnName = DETAILS)
        var details: Topic.Details? = null,
        @SerializedName(LAST_POSTED_AT)
        @DatabaseField(columnName = LAST_POSTED_AT)
        var lastPostedAt: DateTime? = null,
        @SerializedName(LIKE_COUNT)
        @DatabaseField(columnName = LIKE_COUNT)
        var likeCount: Long = 0,
        @SerializedName(MOBILE_EXCERPT)
        @DatabaseField(columnName = MOBILE_EXCERPT)
        var mobileExcerpt: String = "",
        @SerializedName(MOBILE_IMAGES)
        @DatabaseField(columnName = MOBILE_IMAGES)
        var mobileImages: MobileImageList = MobileImageList(),
        @DatabaseField(columnName = PAGE)
        var page: Int = 0,
        @SerializedName(POSTERS)
        @DatabaseField(columnName = POSTERS)
        var posters: PosterList = PosterList(),
        @SerializedName(POSTS_COUNT)
        @DatabaseField(columnName = POSTS_COUNT)
        var postsCount: Int = 0,
        @DatabaseField(columnName = POST_IDS)
        var postIds: PostIds = PostIds(),
        @SerializedName(POST_STREAM)
        val postStream: PostStream? = null,
        @DatabaseField(columnName = RAW)
        var raw: String? = null,
        @SerializedName(SLUG)
        @DatabaseField(columnName = SLUG)
        var slug: String = "",
        @SerializedName(TITLE)
        @DatabaseField(columnName = TITLE)
        var title: String = "",
        @SerializedName(VIEWS)
        @DatabaseField(columnName = VIEWS)
        var views: Long = 0
) : BaseCommunityCachedModel() {

    // Each constant is used both as a JSON key and as a column name, so renaming one changes both
    // the wire format and the schema.
    companion object {
        const val ARCHIVED = "archived"
        const val CATEGORY_ID = "category_id"
        const val CREATED_AT = "created_at"
        const val CLOSED = "closed"
        const val DETAILS = "details"
        const val LAST_POSTED_AT = "last_posted_at"
        const val LIKE_COUNT = "like_count"
        const val MOBILE_EXCERPT = "mobile_excerpt"
        const val MOBILE_IMAGES = "mobile_images"
        const val PAGE = "page"
        const val POSTERS = "posters"
        const val POSTS_COUNT = "posts_count"
        const val POST_IDS = "post_ids"
        const val POST_STREAM = "post_stream"
        const val RAW = "raw"
        const val SLUG = "slug"
        const val TITLE = "title"
        const val VIEWS = "views"

        /**
         * Kotlin evaluates named arguments in the order written, so the constructor call below
         * reads the parcel in exactly the order writeToParcel wrote it; moving one argument shifts
         * every later read.
         */
        @JvmField val CREATOR = object : Parcelable.Creator<Topic> {
            override fun createFromParcel(source: Parcel) = Topic(
                    archived = 0 != source.readInt(),
                    categoryId = source.readLong(),
                    createdAt = source.readSerializable() as DateTime,
                    closed = 0 != source.readInt(),
                    details = when (0 != source.readInt()) {
                        // A flag of 1 means the Details bytes follow; 0 means nothing was written
                        // and details stays null.
                        true -> Topic.Details.CREATOR.createFromParcel(source)
                        else -> null
                    },
                    lastPostedAt = source.readSerializable() as DateTime?,
                    likeCount = source.readLong(),
                    mobileExcerpt = source.readString()!!,
                    mobileImages = MobileImageList.CREATOR.createFromParcel(source),
                    page = source.readInt(),
                    posters = PosterList.CREATOR.createFromParcel(source),
                    postsCount = source.readInt(),
                    postIds = PostIds.CREATOR.createFromParcel(source),
                    postStream = when (0 != source.readInt()) {
                        true -> PostStream.CREATOR.createFromParcel(source)
                        else -> null
                    },
                    raw = source.readString(),
                    slug = source.readString()!!,
                    title = source.readString()!!,
                    views = source.readLong()
            ).apply { id = source.readString() }

            // Returns an array of the requested size with every slot null, for the platform to
            // fill.
            override fun newArray(size: Int) = arrayOfNulls<Topic>(size)
        }
    }

    override fun describeContents(): Int = 0

    // Order here is the parcel format: any field added, removed or moved must change the CREATOR
    // reads in the same way.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (archived) 1 else 0)
        dest.writeLong(categoryId)
        // Joda DateTime is Serializable, so it goes through Java serialization, and the reader
        // casts the result back.
        dest.writeSerializable(createdAt)
        dest.writeInt(if (closed) 1 else 0)
        // A 0 or 1 flag is written before the optional Details so the reader knows whether Details
        // bytes follow.
        details.run {
            when (this) {
                null -> dest.writeInt(0)
                else -> {
                    dest.writeInt(1)
                    this.writeToParcel(dest, 0)
                }
            }
        }
        // A null lastPostedAt is written as a serializable null; the reader gets null back and the
        // nullable cast accepts it.
        dest.writeSerializable(lastPostedAt)
        dest.writeLong(likeCount)
        // mobileExcerpt is non-null, so the reader's !! holds for parcels written by this method.
        dest.writeString(mobileExcerpt)
        mobileImages.writeToParcel(dest, 0)
        dest.writeInt(page)
        posters.writeToParcel(dest, 0)
        dest.writeInt(postsCount)
        // PostIds writes marker 1 before its list, so the reader's PostIds.CREATOR returns a list
        // and not null.
        postIds.writeToParcel(dest, 0)
        postStream.run {
            when (this) {
                null -> dest.writeInt(0)
                else -> {
                    dest.writeInt(1)
                    this.writeToParcel(dest, 0)
                }
            }
        }
        // raw may be null; writeString keeps the null, and the reader leaves it nullable.
        dest.writeString(raw)
        dest.writeString(slug)
        dest.writeString(title)
        dest.writeLong(views)
        // The inherited id goes last; the reader sets it after the constructor's reads.
        dest.writeString(id)
    }

    // Holds only the topic's creator, taken from the "created_by" JSON object and parcelled by
    // delegating to CommunityUser.
    data class Details(
            @SerializedName("created_by")
            val user: CommunityUser
    ) : Parcelable {

        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<Details> {
                override fun createFromParcel(source: Parcel) = Details(
                        user = CommunityUser.CREATOR.createFromParcel(source)
                )

                override fun newArray(size: Int) = arrayOfNulls<Details>(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            user.writeToParcel(dest, 0)
        }

        object Persister : BasePersister(Details::class.java)
    }

    // Pairs the loaded Post objects with the stream of post ids; Topic exposes both through
    // posts() and postIds().
    data class PostStream(
            @SerializedName("posts")
            val posts: List<Post>,
            @SerializedName("stream")
            val stream: List<Long>
    ) : Parcelable {

        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<PostStream> {
                // Each list is prefixed by its size. For example, two posts and three ids read as
                // int 2, two Post records, int 3, then three longs.
                override fun createFromParcel(source: Parcel) = PostStream(
                        posts = source.readInt().let { count ->
                            ArrayList<Post>(count).also { list ->
                                (0 until count).forEach { _ ->
                                    list.add(Post.CREATOR.createFromParcel(source)!!)
                                }
                            }
                        },
                        stream = source.readInt().let { count ->
                            ArrayList<Long>(count).also { list ->
                                (0 until count).forEach { _ ->
                                    list.add(source.readLong())
                                }
                            }
                        }
                )

                override fun newArray(size: Int) = arrayOfNulls<PostStream>(size)
            }
        }

        override fun describeContents(): Int = 0

        /**
         * Sizes are written before elements so the reader knows how many items to rebuild; posts
         * must stay before stream.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            posts.run {
                dest.writeInt(size)
                forEach { it.writeToParcel(dest, 0) }
            }
            stream.run {
                dest.writeInt(size)
                forEach { dest.writeLong(it) }
            }
        }
    }

    // One participant of the topic: the description text, the user id and an optional embedded
    // user behind a presence flag.
    data class Poster(
            @SerializedName("description")
            val description: String,
            @SerializedName("user_id")
            val userId: Long,
            @SerializedName("user")
            var user: CommunityUser? = null
    ) : Parcelable {

        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<Poster> {
                override fun createFromParcel(source: Parcel) = Poster(
                        description = source.readString()!!,
                        userId = source.readLong(),
                        user = when (0 != source.readInt()) {
                            true -> CommunityUser.CREATOR.createFromParcel(source)
                            else -> null
                        }
                )

                override fun newArray(size: Int) = arrayOfNulls<Poster>(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
            dest.writeLong(userId)
            user.run {
                when (this) {
                    null -> dest.writeInt(0)
                    else -> {
                        dest.writeInt(1)
                        this.writeToParcel(dest, 0)
                    }
                }
            }
        }

        object Persister : BasePersister(Poster::class.java)
    }

    // An ArrayList of post ids that can be stored in a single Topic column and written into a
    // parcel.
    class PostIds : ArrayList<Long>, Parcelable {

        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<PostIds> {
                // Returns null when the flag is 0, which the non-null postIds parameter in Topic
                // would not accept; any other flag is followed by the ids, which are restored.
                override fun createFromParcel(source: Parcel) = when (0 != source.readInt()) {
                    true -> PostIds().apply { source.readList(this, Long::class.java.classLoader) }
                    else -> null
                }

                override fun newArray(size: Int) = arrayOfNulls<PostIds>(size)
            }
        }

        constructor() : super()

        override fun describeContents(): Int = 0

        // Writes the marker 1 followed by the ids themselves.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Because this marker is always 1, a parcel written by this method never makes the
            // reader return null.
            dest.writeInt(1)
            dest.writeList(this)
        }

        object Persister : BasePersister(PostIds::class.java)
    }

    // An ArrayList of posters that can be stored in a single Topic column and written into a
    // parcel.
    class PosterList : ArrayList<Poster>, Parcelable {

        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<PosterList> {
                // Like PostIds, any presence flag other than 0 is followed by the posters, which
                // are restored into the list.
                override fun createFromParcel(source: Parcel) = when (0 != source.readInt()) {
                    // writeList stores each Poster as a Parcelable with its class name, so
                    // readList needs Poster's class loader to find its CREATOR.
                    true -> PosterList().apply { source.readList(this, Poster::class.java.classLoader) }
                    else -> null
                }

                override fun newArray(size: Int) = arrayOfNulls<PosterList>(size)
            }
        }

        constructor() : super()

        override fun describeContents(): Int = 0

        // Writes the marker 1 followed by the posters themselves.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
            dest.writeList(this)
        }

        object Persister : BasePersister(PosterList::class.java)
    }

    // Replies are allowed only while the topic is neither closed nor archived.
    val canReply get() = !isClosedOrArchived

    // Subtracts one post from postsCount and never goes below zero: postsCount 5 gives 4, and 0
    // gives 0 rather than -1.
    val commentsCount get() = Math.max(postsCount - 1, 0)

    // Prefers the original poster's embedded user; falls back to details.user when no poster
    // matches or that poster has no user.
    val createdByUser get() = originalPoster?.user ?: details?.user

    val isClosedOrArchived get() = closed || archived

    val mobileImageUrls get() = mobileImages.map(MobileImage::getImageUrl)

    // Picks the first poster whose description contains "Original Poster"; a description such as
    // "Original Poster, Most Recent Poster" also matches.
    val originalPoster: Poster?
        get() = posters.firstOrNull {
            it.description.contains("Original Poster")
        }

    // Returns the ids from postStream, which is null when no stream was loaded; this is separate
    // from the persisted postIds property.
    fun postIds() = postStream?.stream

    fun posts() = postStream?.posts

    // The badge shows only when a creator is found and that user's staff flag is true.
    val showAdminBadge: Boolean
        get() {
            // The local copy lets the compiler smart-cast the value after the null check, which a
            // computed property would not allow.
            val createdByUser = createdByUser
            return null != createdByUser && createdByUser.staff
        }

    // Uses the last post time when present, otherwise the creation time; the local val is needed
    // for the smart cast of the mutable property.
    val time: DateTime
        get() {
            val lastPostedAt = lastPostedAt
            return if (null == lastPostedAt) createdAt else lastPostedAt
        }

    // Null when neither the posters nor details provide a creator.
    val username get() = createdByUser?.username
}
