/*
 * Models one inbox conversation in three forms: a row of the inbox_conversations table through the
 * ORMLite annotations, JSON through Gson under the key constants, and an Android Parcel. The
 * Parcel constructor and writeToParcel must read and write the same fields in the same order, each
 * after the base class's own part. The conversation's message rides along in the parcel as a
 * nested InboxMessage. setParentLocalId ties the conversation to a person's local row id, and
 * equality rests only on the base id.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An inbox conversation, either a notice or a support conversation
 */
@SuppressWarnings("unused")
@DatabaseTable(daoClass = InboxConversationDao.class, tableName = "inbox_conversations")
public class InboxConversation extends BaseCachedModel implements Parcelable, Cloneable, BelovedModel
{

	/**
	 * Rebuilds instances through the Parcel constructor, so it depends on that constructor
	 * matching writeToParcel field for field.
	 */
	public static final  Creator<InboxConversation> CREATOR                          = new Creator<InboxConversation>()
	{
		@Override
		public InboxConversation createFromParcel(Parcel source) {return new InboxConversation(source);}

		@Override
		public InboxConversation[] newArray(int size) {return new InboxConversation[size];}
	};
	public static final  String                     CONVERSATION_ROOT                = "conversation";
	/**
	 * Allowed values of mCategory; the same strings serve as message kinds in InboxMessage.
	 */
	public static final  String                     CONVERSATION_CATEGORY_NOTICE     = "notice";
	public static final  String                     CONVERSATION_CATEGORY_SUPPORT    = "support";
	public static final  String                     PERSON_ID                        = "person_id";
	public static final  String                     LINKS                            = "links";
	public static final  String                     CATEGORY                         = "category";
	public static final  String                     ICON_URI                         = "icon_url";
	public static final  String                     MESSAGES_COUNT                   = "messages_count";
	public static final  String                     UNREAD_MESSAGES_COUNT            = "unread_messages_count";
	public static final  String                     READ                             = "read";
	public static final  String                     SUBJECT                          = "subject";
	public static final  String                     CREATED_AT                       = "created_at";
	public static final  String                     UPDATED_AT                       = "updated_at";

	@SuppressWarnings("CanBeFinal")
	@SerializedName(PERSON_ID)
	@DatabaseField(columnName = "person_id")
	public String mPersonId;
	/**
	 * Declared as referencing persons(_id) with cascading delete and update, so this links to a
	 * local person row, while mPersonId holds the person id used in JSON.
	 */
	@SuppressWarnings("CanBeFinal")
	@DatabaseField(columnName = "person_local_id", columnDefinition = "long references persons(_id) on delete cascade on update cascade")
	public long mPersonLocalId;
	@SerializedName(CATEGORY)
	@DatabaseField(columnName = "category")
	public String mCategory;
	@SerializedName(ICON_URI)
	@DatabaseField(columnName = "icon_url")
	public String mIconUri;
	@SerializedName(MESSAGES_COUNT)
	@DatabaseField(columnName = "messages_count")
	public int    mMessageCount;
	@SerializedName(UNREAD_MESSAGES_COUNT)
	@DatabaseField(columnName = "unread_messages_count")
	public int    mUnreadMessageCount;
	@SerializedName(READ)
	@DatabaseField(columnName = "read")
	public boolean mRead;
	@SerializedName(SUBJECT)
	@DatabaseField(columnName = "subject")
	public String      mSubject;
	@SerializedName(CREATED_AT)
	@DatabaseField(columnName = "created_at")
	public String      mCreatedAt;
	@SerializedName(UPDATED_AT)
	@DatabaseField(columnName = "updated_at")
	public String      mUpdatedAt;
	/**
	 * Neither a column nor given a JSON key here; it travels through the parcel as a nested
	 * parcelable.
	 */
	public InboxMessage mMessage;

	/**
	 * The number goes to the local-id constructor, so it lands in mPersonLocalId and the base
	 * receives 0.
	 */
	public static InboxConversation create(long personId)
	{
		return new InboxConversation(personId);
	}

	public static InboxConversation create(String id)
	{
		return new InboxConversation(id);
	}

	/**
	 * Reads with the cache Gson from GsonFactory, a different instance from the models serializer
	 * that serializeForPost writes with.
	 */
	public static InboxConversation deserialize(String serialized)
	{
		return GsonFactory.getCacheFactory().fromJson(serialized, InboxConversation.class);
	}

	public InboxConversation() {
	}

	public InboxConversation(String personId) {
		super(personId);
	}

	public InboxConversation(long personLocalId) {
		super(0L);
		this.mPersonLocalId = personLocalId;
	}

	/**
	 * Reads must follow writeToParcel exactly, base part first; swapping two reads of the same
	 * type would silently put values into the wrong fields.
	 */
	public InboxConversation(Parcel in)
	{
		super(in);
		mPersonLocalId = in.readLong();
		mPersonId = in.readString();
		mCategory = in.readString();
		mIconUri = in.readString();
		mMessageCount = in.readInt();
		mUnreadMessageCount = in.readInt();
		// mRead travels as one byte, 1 for true and 0 for false, and any nonzero byte reads back
		// as true.
		mRead = in.readByte() != 0;
		mSubject = in.readString();
		mCreatedAt = in.readString();
		mUpdatedAt = in.readString();
		// Uses InboxMessage's class loader so the nested message can be rebuilt; a null mMessage
		// written as null reads back as null.
		mMessage = in.readParcelable(InboxMessage.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeLong(mPersonLocalId);
		dest.writeString(mPersonId);
		dest.writeString(mCategory);
		dest.writeString(mIconUri);
		dest.writeInt(mMessageCount);
		dest.writeInt(mUnreadMessageCount);
		dest.writeByte((byte) (mRead ? 1 : 0));
		dest.writeString(mSubject);
		dest.writeString(mCreatedAt);
		dest.writeString(mUpdatedAt);
		dest.writeParcelable(mMessage, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public Object clone()
	{
		Object clone = null;
		try
		{
			clone = super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Nothing
		}
		return clone;
	}

	@Override
	public boolean equals(Object object)
	{
		boolean equal = false;
		// Only ids are compared, and TextUtils.equals counts two null ids as equal, so two
		// conversations without ids compare equal whatever their contents.
		if (object instanceof InboxConversation)
		{
			InboxConversation conversation = (InboxConversation) object;
			if (TextUtils.equals(getId(), conversation.getId()))
			{
				equal = true;
			}
		}
		return equal;
	}

	public String getPersonId()
	{
		return mPersonId;
	}

	public void setPersonId(String personId)
	{
		mPersonId = personId;
	}

	@Override
	public long getPersonLocalId()
	{
		return mPersonLocalId;
	}

	@Override
	public void setPersonLocalId(long personLocalId)
	{
		mPersonLocalId = personLocalId;
	}

	/**
	 * A conversation's parent is a person, so the reference's local id goes into mPersonLocalId;
	 * InboxMessage instead stores its parent in its conversation local id.
	 */
	@Override
	public void setParentLocalId(Reference parentLocalId)
	{
		mPersonLocalId = parentLocalId.getLocalId();
	}

	/**
	 * Produces the request body with GsonFactory's models serializer rather than the cache Gson
	 * used by deserialize.
	 */
	public String serializeForPost()
	{
		Gson gson = GsonFactory.getModelsFactorySerializer();
		return gson.toJson(this);
	}
}
