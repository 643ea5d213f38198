/*
 * Keeps alarms and similar notifications in the local_notifications table, linked to a reminder by
 * its server id and class name. The scheduled alarm itself is kept as serialized text in mInfo.
 * Parent state is parcelled first, then the four fields in fixed order. setParentLocalId is empty
 * because no row owns these notifications.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A notification scheduled on this device only, such as the alarm of a reminder; never synced.
 */
@DatabaseTable(tableName = "local_notifications", daoClass = LocalNotificationDao.class)
public class LocalNotification extends BaseCachedModel implements Parcelable {

    /**
     * Type of the rows holding a reminder alarm.
     */
    public static final int TYPE_ALARM = 1;

    /**
     * The kind of notification, e.g. TYPE_ALARM.
     */
    @DatabaseField(columnName = "type")
    public int mType;
    /**
     * Server id of the reminder the alarm is for.
     */
    @DatabaseField(columnName = "entity_id")
    public String mEntityId;
    /**
     * Canonical class name of that reminder.
     */
    @DatabaseField(columnName = "entity_type")
    public String mEntityType;
    /**
     * The serialized Alarm, or null before it is scheduled.
     */
    @DatabaseField(columnName = "infos")
    public String mInfo;

    /**
     * Used by ORMLite, which fills the columns after construction.
     */
    public LocalNotification() {
        super();
    }

    public LocalNotification(String storeId) {
        super(storeId);
    }

    /**
     * A local notification has no parent row.
     */
    @Override
    public void setParentLocalId(Reference reference) {
    }


    /**
     * mType stays 0 until this is called; TYPE_ALARM is the only value defined here.
     */
    public void setType(int type) {
        mType = type;
    }

    public String getEntityId() {
        return mEntityId;
    }

    public void setEntityId(String entityId) {
        mEntityId = entityId;
    }

    public String getEntityType() {
        return mEntityType;
    }

    public void setEntityType(String entityType) {
        mEntityType = entityType;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public static final Parcelable.Creator<LocalNotification> CREATOR = new Parcelable.Creator<LocalNotification>() {
        @Override
        public LocalNotification createFromParcel(Parcel in) {
            return new LocalNotification(in);
        }

        @Override
        public LocalNotification[] newArray(int size) {
            return new LocalNotification[size];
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
        // Parent state goes first because the Parcel constructor calls super(in) before reading
        // the rest.
        super.writeToParcel(out, flags);
        out.writeInt(mType);
        out.writeString(mEntityId);
        out.writeString(mEntityType);
        // mInfo may be null before scheduling; writeString records the null and readString returns
        // it.
        out.writeString(mInfo);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a changed order shifts every
     * later field.
     */
    public LocalNotification(Parcel in) {
        super(in);
        mType = in.readInt();
        mEntityId = in.readString();
        mEntityType = in.readString();
        mInfo = in.readString();
    }
}
