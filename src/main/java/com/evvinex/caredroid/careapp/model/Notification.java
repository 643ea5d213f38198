/*
 * A row of the notifications table, handled by NotificationDao, that mixes server fields read by
 * Gson with device-only flags that have no JSON key: confirmed, notified and received_push. Server
 * notifications arrive through deserialize with the cache Gson. create builds one locally from the
 * same fields and leaves the avatar person, show-in-list and the flags at their defaults. The JSON
 * priority is stored in a column named level. Parcels carry the base state, the strings and the
 * priority, and then the four flags as single bytes.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.NotificationDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A notification of the inbox of notifications (something changed in a module), with its push text
 * and its local read state.
 */
@DatabaseTable(tableName = "notifications", daoClass = NotificationDao.class)
public class Notification extends BaseCachedModel implements Parcelable {

    @SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    public String mCreatedAt;
    /**
     * The text shown in the list, as html.
     */
    @SerializedName("html")
    @DatabaseField(columnName = "html")
    public String mHtml;
    /**
     * The module the notification is about, which picks its icon and title.
     */
    @SerializedName("icon")
    @DatabaseField(columnName = "icon")
    public String mIcon;
    /**
     * Path of the item it opens, e.g. /people/1/medications/2.
     */
    @SerializedName("item_path")
    @DatabaseField(columnName = "item_path")
    public String mItemPath;
    @SerializedName("avatar_person_id")
    @DatabaseField(columnName = "avatar_person_id")
    public String mAvatarPersonId;
    @SerializedName("color")
    @DatabaseField(columnName = "color")
    public String mColor;
    /**
     * Server sequence number, compared as text; notifications up to the highest one read count
     * as read.
     */
    @SerializedName("seq")
    @DatabaseField(columnName = "seq")
    public String mSeq;
    /**
     * The JSON key is priority but the column is level; database queries on this field must use
     * level.
     */
    @SerializedName("priority")
    @DatabaseField(columnName = "level")
    public int mPriority;
    @SerializedName("push_html")
    @DatabaseField(columnName = "push_html")
    public String mPushHtml;
    @SerializedName("push_text")
    @DatabaseField(columnName = "push_text")
    public String mPushText;
    @SerializedName("show_in_list")
    @DatabaseField(columnName = "show_in_list")
    public boolean mShowInList = true;
    /**
     * Local read state: confirmed once seen in the list, notified once shown in the status bar.
     */
    @DatabaseField(columnName = "confirmed")
    public boolean mConfirmed;
    @DatabaseField(columnName = "notified")
    public boolean mNotified;
    /**
     * Set on the device through setReceivedPush; create leaves it false.
     */
    @DatabaseField(columnName = "received_push")
    public boolean mReceivedPush;

    public Notification() {
        super();
    }

    public Notification(String storeId) {
        super(storeId);
    }

    /**
     * A notification of the signed-in user has no parent row.
     */
    @Override
    public void setParentLocalId(Reference reference) {
    }

    /**
     * A notification made on this device (it has no server id yet).
     */
    public static Notification create(String seq, String createdAt, String html, String icon, String itemPath,
                                      String color, int priority, String pushHtml, String pushText) {
        // The avatar person id stays null, show-in-list stays true, and the three local flags
        // start false.
        Notification notification = new Notification();
        notification.mSeq = seq;
        notification.mCreatedAt = createdAt;
        notification.mHtml = html;
        notification.mIcon = icon;
        notification.mItemPath = itemPath;
        notification.mColor = color;
        notification.mPriority = priority;
        notification.mPushHtml = pushHtml;
        notification.mPushText = pushText;
        return notification;
    }

    public static Notification deserialize(String json) {
        // Booleans missing from the JSON keep their field values: false for the local flags and
        // true for show_in_list.
        return GsonFactory.getCacheFactory().fromJson(json, Notification.class);
    }


    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getHtml() {
        return mHtml;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getItemPath() {
        return mItemPath;
    }

    public String getAvatarPersonId() {
        return mAvatarPersonId;
    }

    public String getSeq() {
        return mSeq;
    }

    public String getPushHtml() {
        return mPushHtml;
    }

    public boolean isConfirmed() {
        return mConfirmed;
    }

    public void setIsConfirmed(boolean confirmed) {
        mConfirmed = confirmed;
    }

    public boolean isNotified() {
        return mNotified;
    }

    public void setIsNotified(boolean notified) {
        mNotified = notified;
    }

    public boolean isReceivedPush() {
        return mReceivedPush;
    }

    public void setReceivedPush(boolean receivedPush) {
        mReceivedPush = receivedPush;
    }

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fields after the parent state must stay in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The base class state goes first, matching super(in) in the Parcel constructor.
        super.writeToParcel(out, flags);
        out.writeString(mCreatedAt);
        out.writeString(mHtml);
        out.writeString(mIcon);
        out.writeString(mItemPath);
        out.writeString(mAvatarPersonId);
        out.writeString(mColor);
        out.writeString(mSeq);
        // The priority is the only int in the parcel; the reader uses readInt at the same
        // position, so changing its type means changing both sides.
        out.writeInt(mPriority);
        out.writeString(mPushHtml);
        out.writeString(mPushText);
        // Each boolean goes as one byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true, and the four flags must keep this order.
        out.writeByte((byte) (mShowInList ? 1 : 0));
        out.writeByte((byte) (mConfirmed ? 1 : 0));
        out.writeByte((byte) (mNotified ? 1 : 0));
        out.writeByte((byte) (mReceivedPush ? 1 : 0));
    }

    public Notification(Parcel in) {
        // super(in) must read first so the strings, the int and the four flag bytes line up with
        // writeToParcel.
        super(in);
        mCreatedAt = in.readString();
        mHtml = in.readString();
        mIcon = in.readString();
        mItemPath = in.readString();
        mAvatarPersonId = in.readString();
        mColor = in.readString();
        mSeq = in.readString();
        mPriority = in.readInt();
        mPushHtml = in.readString();
        mPushText = in.readString();
        mShowInList = in.readByte() != 0;
        mConfirmed = in.readByte() != 0;
        mNotified = in.readByte() != 0;
        mReceivedPush = in.readByte() != 0;
    }
}
