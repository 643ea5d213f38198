/*
 * Models a community post that is stored in the local "post" table through ORMLite, filled from
 * JSON by Gson, and passed between Android components as a Parcelable. Getters derived from the
 * fields expose like state, which comes from the action summary with id 2, and poll state, which
 * comes from the first supported poll and the votes stored under its name. The nested list, map
 * and user types each carry a Persister object for their database column and a parcel CREATOR.
 * Post.writeToParcel and Post.CREATOR must handle fields in the same order, and each nullable
 * field is preceded by a 1/0 int marker.
 */
package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable
import androidx.transition.isPresent
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.evvinex.caredroid.careapp.model.dao.community.PostDao
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import org.joda.time.DateTime

/**
 * Each field uses the same companion constant for its column name and its JSON key, so renaming a
 * constant changes both at once; raw is the only field with no SerializedName annotation.
 */
@DatabaseTable(daoClass = PostDao::class, tableName = "post")
public data class Post(
        @DatabaseField(columnName = ACTIONS_SUMMARY)
        @SerializedName(value = ACTIONS_SUMMARY)
        public var actionsSummary: ActionSummaryList = ActionSummaryList(),

        @DatabaseField(columnName = ADMIN)
        @SerializedName(value = ADMIN)
        public var admin: Boolean = false,

        @DatabaseField(columnName = ARCHIVED)
        @SerializedName(value = ARCHIVED)
        public var archived: Boolean = false,

        @DatabaseField(columnName = AVATAR_TEMPLATE)
        @SerializedName(value = AVATAR_TEMPLATE)
        public var avatarTemplate: String = "",

        @DatabaseField(columnName = CLOSED)
        @SerializedName(value = CLOSED)
        public var closed: Boolean = false,

        @DatabaseField(columnName = CREATED_AT)
        @SerializedName(value = CREATED_AT)
        public var createdAt: DateTime = DateTime.now(),

        @DatabaseField(columnName = MOBILE_ACTION_CODE_TEXT)
        @SerializedName(value = MOBILE_ACTION_CODE_TEXT)
        public var mobileActionCodeText: String? = null,

        @DatabaseField(columnName = MODERATOR)
        @SerializedName(value = MODERATOR)
        public var moderator: Boolean = false,

        @DatabaseField(columnName = MOBILE_COOKED)
        @SerializedName(value = MOBILE_COOKED)
        public var mobileCooked: String = "",

        @DatabaseField(columnName = MOBILE_IMAGES)
        @SerializedName(value = MOBILE_IMAGES)
        public var mobileImages: MobileImageList = MobileImageList(),

        @DatabaseField(columnName = POLLS)
        @SerializedName(value = POLLS)
        public var pollsList: PollsList? = null,

        @DatabaseField(columnName = POLLS_VOTES)
        @SerializedName(value = POLLS_VOTES)
        public var pollsVotesMap: PollsVotesMap? = null,

        @DatabaseField(columnName = POST_NUMBER)
        @SerializedName(value = POST_NUMBER)
        public var postNumber: Int = Int.MAX_VALUE,

        @DatabaseField(columnName = RAW)
        public var raw: String? = null,

        @DatabaseField(columnName = REPLY_COUNT)
        @SerializedName(value = REPLY_COUNT)
        public var replyCount: Int = 0,

        @DatabaseField(columnName = REPLY_TO_POST_NUMBER)
        @SerializedName(value = REPLY_TO_POST_NUMBER)
        public var replyToPostNumber: Int? = null,

        @DatabaseField(columnName = REPLY_TO_USER)
        @SerializedName(value = REPLY_TO_USER)
        public var replyToUser: ReplyToUser? = null,

        @DatabaseField(columnName = STAFF)
        @SerializedName(value = STAFF)
        public var staff: Boolean = false,

        @DatabaseField(columnName = TOPIC_ID)
        @SerializedName(value = TOPIC_ID)
        public var topicId: Long? = null,

        @DatabaseField(columnName = USERNAME)
        @SerializedName(value = USERNAME)
        public var username: String = ""
) : BaseCommunityCachedModel() {

    // True only for a positive count, so the default of 0 gives false.
    val hasReplies: Boolean
        get() = replyCount > 0

    // Both flags must be false; for example, closed = false with archived = true still gives
    // false.
    val canReply: Boolean
        get() = !closed && !archived

    // The action summary with id 2 is the "like" action
    private val likeActionSummary: ActionSummary?
        get() = actionsSummary.firstOrNull { it.id == 2L }

    // Falls back to 0 rather than null when the post has no summary with id 2.
    val likesCount: Int
        get() = likeActionSummary?.count ?: 0

    // The comparison with true makes a post with no like summary count as not liked.
    val isLiked: Boolean
        get() = likeActionSummary?.acted == true

    // Changes the summary object inside actionsSummary in place, so the new state is carried by
    // writeToParcel and the list's Persister. If there is no like summary, nothing happens and
    // isLiked stays false.
    fun setLiked(liked: Boolean) {
        likeActionSummary?.acted = liked
    }

    // Checks canAct alone and does not look at isLiked.
    fun canPerformLike(): Boolean {
        return likeActionSummary?.canAct == true
    }

    // Requires both the current liked state and canUndo; a post with no like summary gives false.
    fun canPerformUnlike(): Boolean {
        return isLiked && likeActionSummary?.canUndo == true
    }

    // Keeps the order of mobileImages, and gives an empty list when there are no images.
    val mobileImageUrls: List<String>
        get() = mobileImages.map { it.getImageUrl() }

    // Null when pollsList is null. When every poll is of an unsupported type, the result is an
    // empty list, not null.
    private val polls: List<Poll>?
        get() = pollsList?.filter { it.isSupportedPollType }

    // Only the first supported poll is exposed; any later polls are ignored.
    val poll: Poll?
        get() = polls?.firstOrNull()

    // Looks up the votes under the poll's name. For example, a poll named "poll" with the map
    // {"poll": ["a1"]} gives ["a1"]. The result is an empty list when the map is null, there is no
    // poll, the name is null, or the map has no entry for it.
    val pollVoteOptionIds: List<String>
        get() = pollsVotesMap?.let { pollsVotes ->
            poll?.name?.let { pollsVotes[it] }
        } ?: emptyList()

    // Built only on pollVoteOptionIds, so it shares that list's empty cases.
    val hasVotedForPoll: Boolean
        get() = pollVoteOptionIds.isPresent()

    // Each write here pairs with one read in Post.CREATOR, in the same order. Adding, removing or
    // moving a field means changing both, or every later value is read from the wrong position.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // No outer presence flag here, because actionsSummary is non-null. The reader calls
            // ActionSummaryList.CREATOR directly, which consumes the marker and list this writes.
            actionsSummary.writeToParcel(this, 0)
            // Booleans are written as 1 or 0 and read back by comparing with 0.
            writeInt(if (admin) 1 else 0)
            writeInt(if (archived) 1 else 0)
            writeString(avatarTemplate)
            writeInt(if (closed) 1 else 0)
            // The reader casts readSerializable to DateTime, so this type has to match on both
            // sides.
            writeSerializable(createdAt)
            writeString(mobileActionCodeText)
            writeInt(if (moderator) 1 else 0)
            writeString(mobileCooked)
            // Like actionsSummary, this has no outer marker, because the reader calls
            // MobileImageList.CREATOR directly.
            mobileImages.writeToParcel(this, 0)
            // The outer 1 is read by createFromParcel to decide whether to call PollsList.CREATOR.
            // PollsList then writes its own int and its polls, which that CREATOR reads. So a
            // present list takes two ints before its polls.
            pollsList?.let {
                writeInt(1)
                it.writeToParcel(this, 0)
            } ?: writeInt(0)
            // Uses the same two-int layout as pollsList: an outer 1, then PollsVotesMap's own 1,
            // then the map.
            pollsVotesMap?.let {
                writeInt(1)
                it.writeToParcel(this, 0)
            } ?: writeInt(0)
            // postNumber and replyCount are non-null, so they are written plainly with no marker.
            writeInt(postNumber)
            writeString(raw)
            writeInt(replyCount)
            // A reply to post 3 writes 1 and then 3; a null value writes only 0.
            replyToPostNumber?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
            // Only this outer marker precedes the user, because ReplyToUser writes its two strings
            // with no marker of its own.
            replyToUser?.let {
                writeInt(1)
                it.writeToParcel(this, 0)
            } ?: writeInt(0)
            writeInt(if (staff) 1 else 0)
            // The marker is an int, but the value is written as a long and read back with
            // readLong.
            topicId?.let {
                writeInt(1)
                writeLong(it)
            } ?: writeInt(0)
            // Written last; the reader applies !! to it, so it must be non-null, as its default ""
            // is.
            writeString(username)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // Stored through its Persister, and sent in a parcel as a presence marker and its polls.
    class PollsList : ArrayList<Poll>(), Parcelable {

        /**
         * Writes the int 1 followed by the polls. CREATOR reads that int and, when it is non-zero,
         * the polls back into a new PollsList.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
            parcel.writeList(this)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Passes this type's class to BasePersister for the pollsList column; BasePersister
         * decides how the value is stored.
         */
        object Persister : BasePersister(PollsList::class.java)

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PollsList?> = object : Parcelable.Creator<PollsList?> {
                override fun createFromParcel(parcel: Parcel): PollsList? {
                    // A 0 marker gives null. Otherwise readList fills a new list, using Poll's
                    // class loader to rebuild each element.
                    return if (parcel.readInt() != 0) {
                        PollsList().apply { parcel.readList(this, Poll::class.java.classLoader) }
                    } else {
                        null
                    }
                }

                override fun newArray(size: Int): Array<PollsList?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    // Maps a poll name to the ids of the options voted for in it, as pollVoteOptionIds reads it.
    class PollsVotesMap : HashMap<String, ArrayList<String>>(), Parcelable {

        /**
         * Writes the int 1 followed by the votes. CREATOR reads it back and, when it is non-zero,
         * the votes into a new map.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
            parcel.writeMap(this)
        }

        override fun describeContents(): Int {
            return 0
        }

        object Persister : BasePersister(PollsVotesMap::class.java)

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PollsVotesMap?> = object : Parcelable.Creator<PollsVotesMap?> {
                override fun createFromParcel(parcel: Parcel): PollsVotesMap? {
                    return if (parcel.readInt() != 0) {
                        // readMap fills a new, empty map, using this class's loader for the
                        // values.
                        PollsVotesMap().apply { parcel.readMap(this, PollsVotesMap::class.java.classLoader) }
                    } else {
                        null
                    }
                }

                override fun newArray(size: Int): Array<PollsVotesMap?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    // Holds every action summary of the post; all of the like getters search it for id 2.
    class ActionSummaryList : ArrayList<ActionSummary>(), Parcelable {

        /**
         * Writes the int 1 followed by the action summaries. CREATOR reads it back and, when it is
         * non-zero, the summaries into a new list.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
            parcel.writeList(this)
        }

        override fun describeContents(): Int {
            return 0
        }

        object Persister : BasePersister(ActionSummaryList::class.java)

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ActionSummaryList?> = object : Parcelable.Creator<ActionSummaryList?> {
                // writeToParcel always writes 1, so inside a Post this does not return null.
                // Post.CREATOR casts the result to a non-null list, which relies on that.
                override fun createFromParcel(parcel: Parcel): ActionSummaryList? {
                    return if (parcel.readInt() != 0) {
                        ActionSummaryList().apply { parcel.readList(this, ActionSummary::class.java.classLoader) }
                    } else {
                        null
                    }
                }

                override fun newArray(size: Int): Array<ActionSummaryList?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    // Both strings are non-null here, and the parcel reader enforces this with !!.
    data class ReplyToUser(
            @SerializedName("username") val username: String,
            @SerializedName("avatar_template") val avatarTemplate: String
    ) : Parcelable {

        /**
         * Writes no presence marker; Post writes the marker before calling this.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(username)
            parcel.writeString(avatarTemplate)
        }

        override fun describeContents(): Int {
            return 0
        }

        object Persister : BasePersister(ReplyToUser::class.java)

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ReplyToUser?> = object : Parcelable.Creator<ReplyToUser?> {
                override fun createFromParcel(parcel: Parcel): ReplyToUser {
                    // Reads username and then avatarTemplate, in the order they were written.
                    return ReplyToUser(parcel.readString()!!, parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<ReplyToUser?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        /**
         * A new local draft post for the topic, replying to the given post number when there is
         * one; it is flagged new, as the post edit screen's draft query expects.
         */
        fun createForAdding(topicId: Long, replyToPostNumber: Int?): Post =
                Post(topicId = topicId, replyToPostNumber = replyToPostNumber).apply { setIsNew(true) }

        /**
         * Reads the values in the order writeToParcel writes them, and passes them by position to
         * the constructor. Both the write order and the constructor's parameter order therefore
         * have to line up with this argument list.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Post?> = object : Parcelable.Creator<Post?> {
            override fun createFromParcel(parcel: Parcel): Post {
                return Post(
                        ActionSummaryList
                                .CREATOR
                                .createFromParcel(parcel) as ActionSummaryList,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readSerializable() as DateTime,
                        parcel.readString(),
                        parcel.readInt() != 0,
                        parcel.readString()!!,
                        MobileImageList.CREATOR.createFromParcel(parcel) as MobileImageList,
                        if (parcel.readInt() != 0) PollsList.CREATOR.createFromParcel(parcel) else null,
                        if (parcel.readInt() != 0) PollsVotesMap.CREATOR.createFromParcel(parcel) else null,
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readInt(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        if (parcel.readInt() != 0) ReplyToUser.CREATOR.createFromParcel(parcel) else null,
                        parcel.readInt() != 0,
                        if (parcel.readInt() != 0) parcel.readLong() else null,
                        parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<Post?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * These constants name both the database columns and the JSON keys, so a change affects
         * stored rows and parsed server data alike.
         */
        const val ACTIONS_SUMMARY = "actions_summary"
        const val ADMIN = "admin"
        const val ARCHIVED = "archived"
        const val AVATAR_TEMPLATE = "avatar_template"
        const val CLOSED = "closed"
        const val CREATED_AT = "created_at"
        const val MOBILE_ACTION_CODE_TEXT = "mobile_action_code_text"
        const val MOBILE_COOKED = "mobile_cooked"
        const val MOBILE_IMAGES = "mobile_images"
        const val MODERATOR = "moderator"
        const val POLLS = "polls"
        const val POLLS_VOTES = "polls_votes"
        const val POST_NUMBER = "post_number"
        const val RAW = "raw"
        const val REPLY_COUNT = "reply_count"
        const val REPLY_TO_POST_NUMBER = "reply_to_post_number"
        const val REPLY_TO_USER = "reply_to_user"
        const val STAFF = "staff"
        const val TOPIC_ID = "topic_id"
        const val USERNAME = "username"
    }
}
