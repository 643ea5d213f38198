package com.evvinex.caredroid.careapp.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.evvinex.caredroid.careapp.model.dao.AchievementDao
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Rows are stored in the "achievements" table and accessed through AchievementDao.
 */
@DatabaseTable(tableName = "achievements", daoClass = AchievementDao::class)
data class Achievement(

        // Fields.

        @SerializedName(PERSON_ID)
        @DatabaseField(columnName = PERSON_ID)
        var personId: String? = BaseCachedModel.INVALID_SERVER_ID,

        @DatabaseField(columnName = "person_local_id")
        override var personLocalId: Long = 0,

        @SerializedName(NAME)
        @DatabaseField(columnName = NAME)
        var name: String = "",

        @SerializedName(PROGRESS)
        @DatabaseField(columnName = PROGRESS)
        var progress: Float = 0.0f,

        @SerializedName(PROGRESS_LABEL)
        @DatabaseField(columnName = PROGRESS_LABEL)
        var progressLabel: String? = null,

        @SerializedName(IMAGE_URL)
        @DatabaseField(columnName = IMAGE_URL)
        var imageUrl: String? = null,

        @SerializedName(DESCRIPTION)
        @DatabaseField(columnName = DESCRIPTION)
        var description: String? = null,

        @SerializedName(ANALYTICS_NAME)
        @DatabaseField(columnName = ANALYTICS_NAME)
        var analyticsName: String? = null,

        @SerializedName(CODE)
        @DatabaseField(columnName = CODE)
        var code: String? = null,

        @SerializedName(SORT_ORDER)
        @DatabaseField(columnName = SORT_ORDER)
        var sortOrder: Int? = null,

        @SerializedName(CRITERIA)
        @DatabaseField(columnName = CRITERIA)
        private var criteria: AchievementCriteriaList? = null,

        @SerializedName(COMPLETED_AT)
        @DatabaseField(columnName = COMPLETED_AT)
        var completedAt: String? = null,

        @SerializedName(ACTION_BUTTON)
        @DatabaseField(columnName = ACTION_BUTTON)
        var actionButton: ActionButton? = null

) : BaseCachedModel(), Parcelable, BelovedModel {

    // Links this row to its owning person through the reference's local id. The server personId is
    // left untouched.
    public override fun setParentLocalId(reference: Reference) {
        personLocalId = reference.localId
    }

    // No file descriptors are written, so the content flags are 0.
    override fun describeContents(): Int = 0

    // The write order here must match the read order in Creator.createFromParcel exactly. Adding,
    // removing or reordering a field on one side only shifts every later read.
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(personId)
        parcel.writeLong(personLocalId)
        parcel.writeString(name)
        parcel.writeFloat(progress)
        parcel.writeString(progressLabel)
        parcel.writeString(imageUrl)
        parcel.writeString(description)
        parcel.writeString(analyticsName)
        parcel.writeString(code)
        // A nullable Int has no null form in a Parcel, so a 1/0 presence flag goes first. The
        // value follows only when the flag is 1.
        if (sortOrder != null) {
            parcel.writeInt(1)
            parcel.writeInt(sortOrder!!)
        } else {
            parcel.writeInt(0)
        }
        // Same presence flag as sortOrder. The nested list writes itself only when the flag is 1.
        if (criteria != null) {
            parcel.writeInt(1)
            criteria!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(completedAt)
        // Presence flag, then the ActionButton writes its own two strings.
        if (actionButton != null) {
            parcel.writeInt(1)
            actionButton!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<Achievement> {
        /**
         * Named arguments keep the call readable, but the reads still run top to bottom in write
         * order. Each flag is read before its optional value, so sortOrder consumes either one or
         * two ints.
         */
        override fun createFromParcel(`in`: Parcel) = Achievement(
                personId = `in`.readString(),
                personLocalId = `in`.readLong(),
                name = `in`.readString(),
                progress = `in`.readFloat(),
                progressLabel = `in`.readString(),
                imageUrl = `in`.readString(),
                description = `in`.readString(),
                analyticsName = `in`.readString(),
                code = `in`.readString(),
                sortOrder = if (`in`.readInt() != 0) `in`.readInt() else null,
                criteria = if (`in`.readInt() != 0) AchievementCriteriaList.CREATOR.createFromParcel(`in`) else null,
                completedAt = `in`.readString(),
                actionButton = if (`in`.readInt() != 0) ActionButton.CREATOR.createFromParcel(`in`) else null)

        /**
         * Required by Parcelable.Creator for typed arrays. Slots start null.
         */
        override fun newArray(size: Int): Array<Achievement?> = arrayOfNulls(size)
    }

    /**
     * Gets the Achievement's image uri.
     *
     * @return The Uri to retrieve the image of the Achievement.
     */
    val imageUri: Uri?
        get() = if (imageUrl != null) Uri.parse(imageUrl) else null

    /**
     * Gets the list of [AchievementCriteria] that are supported.
     *
     * @return The criteria that are supported, or `null` if there is no criteria list.
     */
    val supportedCriteria: List<AchievementCriteria>?
        get() {
            // A missing list gives null rather than an empty list, so callers can tell "no
            // criteria" apart from "none supported".
            if (criteria == null) {
                return null
            }

            // Keeps only entries whose isSupported is true. The result is empty when none qualify.
            val supportedCriteria = ArrayList<AchievementCriteria>()
            // The local copy lets the loop iterate a non-null list without further null checks.
            val resources = criteria ?: return null
            for (achievementCriteria in resources) {
                if (achievementCriteria.isSupported()) {
                    supportedCriteria.add(achievementCriteria)
                }
            }

            return supportedCriteria
        }

    /**
     * Returns `true` if this [Achievement] is already completed. `false` otherwise.
     *
     * @return `true` if this [Achievement] is already completed. `false` otherwise.
     */
    val isCompleted: Boolean
        get() = progress == 1f

    /**
     * Represents a list of [AchievementCriteria].
     */
    class AchievementCriteriaList : ArrayList<AchievementCriteria>(), Parcelable {
        override fun describeContents(): Int = 0

        /**
         * A marker int of 1 is written, followed by the list's entries.
         */
        override fun writeToParcel(parcel: Parcel, i: Int) {
            parcel.writeInt(1)
            parcel.writeTypedList(this)
        }

        /**
         * Represents an [android.os.Parcelable] CREATOR for [AchievementCriteriaList].
         */
        class Creator : Parcelable.Creator<AchievementCriteriaList> {
            /**
             * A non-zero marker yields the list rebuilt from its entries, and a zero marker yields null.
             */
            override fun createFromParcel(parcel: Parcel): AchievementCriteriaList? {
                return if (parcel.readInt() != 0) {
                    AchievementCriteriaList().apply { parcel.readTypedList(this, AchievementCriteria.CREATOR) }
                } else null
            }

            override fun newArray(size: Int): Array<AchievementCriteriaList?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Persister for [AchievementCriteriaList].
         */
        object Persister : BasePersister(AchievementCriteriaList::class.java)

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<AchievementCriteriaList> = Creator()
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Achievement> = Creator()

        // Fields.
        /**
         * The name of the `personId` field.
         */
        const val PERSON_ID = "person_id"
        /**
         * The name of the `name` field.
         */
        const val NAME = "name"
        /**
         * The name of the `progress` field.
         */
        const val PROGRESS = "progress"
        /**
         * The name of the `progressLabel` field.
         */
        const val PROGRESS_LABEL = "progress_label"
        /**
         * The name of the `imageUrl` field.
         */
        const val IMAGE_URL = "image_url"
        /**
         * The name of the `description` field.
         */
        const val DESCRIPTION = "description"
        /**
         * The name of the `analyticsName` field.
         */
        const val ANALYTICS_NAME = "analytics_name"
        /**
         * The name of the `code` field.
         */
        const val CODE = "code"
        /**
         * The name of the `sortOrder` field.
         */
        const val SORT_ORDER = "sort_order"
        /**
         * The name of the `criteria` field.
         */
        const val CRITERIA = "criteria"
        /**
         * The name of the `completedAt` field.
         */
        const val COMPLETED_AT = "completed_at"
        /**
         * The name of the `actionButton` field.
         */
        const val ACTION_BUTTON = "action_button"
        /**
         * The name of the `actionUrl` field.
         */
        const val ACTION_URL = "action_url"
        /**
         * The name of the `label` field.
         */
        const val LABEL = "label"
    }

    /* ********************************************************************************************************************************************************************** */
    /* */
    /* ACTION BUTTON */
    /* */
    /* ********************************************************************************************************************************************************************** */

    /**
     * Model class for an [Achievement]'s action button
     * @param label The label displayed on the button as a [String].
     * @param actionUrl The action's url as a [String].
     */
    data class ActionButton(
            @SerializedName("label")
            val label: String,

            @SerializedName("action_url")
            val actionUrl: String) : Parcelable {

        /**
         * No file descriptors are written, so the content flags are 0.
         */
        override fun describeContents() = 0

        /**
         * Writes label then actionUrl, in the order Creator reads them back.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(label)
            dest.writeString(actionUrl)
        }

        class Creator : Parcelable.Creator<ActionButton> {

            /**
             * The positional arguments read label first, then actionUrl, matching writeToParcel.
             */
            override fun createFromParcel(source: Parcel): ActionButton =
                    ActionButton(source.readString(), source.readString())

            override fun newArray(size: Int): Array<ActionButton?> = arrayOfNulls(size)
        }

        /**
         * Persister for [ActionButton] instances.
         */
        object Persister : BasePersister(ActionButton::class.java)

        /**
         * Static CREATOR for the framework, as in the outer class.
         */
        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<ActionButton> = Creator()
        }
    }
}
