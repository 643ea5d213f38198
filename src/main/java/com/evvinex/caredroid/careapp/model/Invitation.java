/*
 * Models an invitation for a person, saved in the invitations table and parcelled together with
 * its selection flag. The three-argument constructor builds a fresh invitation: it records the
 * target person's local id, text and type, and stamps the time from
 * ViewGroupUtilsApi14.getTimeNowUTCStr. The person link is a single field that both the ForPerson
 * and PersonLocal accessor pairs read and write.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.InvitationDao;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An object representing a helper invitation
 */
@SuppressWarnings("unused")
@DatabaseTable(daoClass = InvitationDao.class, tableName = "invitations")
public class Invitation extends BaseCachedModel implements Parcelable, BelovedModel
{

	public static final  Creator<Invitation> CREATOR    = new Creator<Invitation>()
	{
		@Override
		public Invitation createFromParcel(Parcel source)
		{
			return new Invitation(source);
		}

		@Override
		public Invitation[] newArray(int size)
		{
			return new Invitation[size];
		}
	};
	/**
	 * Values for mType; the column holds the plain int.
	 */
	public static final  int        TYPE_HELPERS             = 0;
	public static final  int        TYPE_BELOVED_HELPER      = 1;
	public static final  int        TYPE_BELOVED_INVITATION  = 2;
	public static final String TIMESTAMP = "timestamp";
	public static final String MESSAGE = "message";
	public static final String CONTENT = "content";
	public static final String TYPE = "invitation_type";
	/**
	 * The Gson key is message while the database column is content.
	 */
	@SuppressWarnings("CanBeFinal")
	@SerializedName(MESSAGE)
	@DatabaseField(columnName = "content")
	public String mContent;
	@SuppressWarnings("CanBeFinal")
	@DatabaseField(columnName = "invitation_type")
	public int    mType;
	/**
	 * The column defaults to -1 when no value is given.
	 */
	@SuppressWarnings("CanBeFinal")
	@DatabaseField(columnName = "person_local_id", defaultValue = "-1")
	public long   mForPersonId;
	@SuppressWarnings("CanBeFinal")
	@DatabaseField(columnName = "timestamp")
	public String  mTimestamp;
	/**
	 * Neither a column nor a JSON key; it exists only in memory and in the parcel, and a new
	 * invitation starts unselected.
	 */
	public boolean mSelected;

	public static Invitation create(long forPersonId, String content, int type)
	{
		return new Invitation(forPersonId, content, type);
	}

	public Invitation() {
	}

	public Invitation(String id) {
		super(id);
	}

	public Invitation(long forPersonId, String content, int type) {
		super();
		mForPersonId = forPersonId;
		mContent = content;
		mType = type;
		mTimestamp = ViewGroupUtilsApi14.getTimeNowUTCStr();
		mSelected = false;
	}

	/**
	 * Reads after the base part in the exact order writeToParcel writes: content, type, person id,
	 * timestamp, selected.
	 */
	public Invitation(Parcel in)
	{
		super(in);
		mContent = in.readString();
		mType = in.readInt();
		mForPersonId = in.readLong();
		mTimestamp = in.readString();
		mSelected = in.readByte() != 0;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeString(mContent);
		dest.writeInt(mType);
		dest.writeLong(mForPersonId);
		dest.writeString(mTimestamp);
		dest.writeByte((byte) (mSelected ? 1 : 0));
	}

	public String getContent()
	{
		return mContent;
	}

	public void setContent(String content)
	{
		this.mContent = content;
	}

	public int getType()
	{
		return mType;
	}

	public long getForPersonId()
	{
		return mForPersonId;
	}

	/**
	 * Same field as getForPersonId, so the BelovedModel accessors and the invitation's own
	 * accessors always agree.
	 */
	@Override
	public long getPersonLocalId() {
		return mForPersonId;
	}

	@Override
	public void setPersonLocalId(long personLocalId) {
		this.mForPersonId = personLocalId;
	}

	public void setForPersonId(long forPersonId)
	{
		this.mForPersonId = forPersonId;
	}

	public String getTimestamp()
	{
		return mTimestamp;
	}

	public void setTimestamp(String timestamp)
	{
		this.mTimestamp = timestamp;
	}

	public boolean isSelected()
	{
		return mSelected;
	}

	public void setSelected(boolean selected)
	{
		mSelected = selected;
	}

	@Override
	public void setParentLocalId(Reference parentLocalId)
	{

	}
}
