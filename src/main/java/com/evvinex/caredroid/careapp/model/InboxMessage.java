/*
 * Models one message of an inbox conversation, stored in inbox_messages through ORMLite, read and
 * written as JSON with Gson under the key constants, and passed between components as a Parcel. A
 * message links to its person by mPersonLocalId and to its conversation by both a server id and a
 * local row id, and setParentLocalId fills the local conversation link. setBody is the only path
 * here that turns raw text into display HTML; Gson and the Parcel constructor assign fields
 * directly and keep values as they came. Equality rests only on the base id.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An object representing a message as part of an inbox conversation
 */
@SuppressWarnings("unused")
@DatabaseTable(daoClass = InboxMessageDao.class, tableName = "inbox_messages")
public class InboxMessage extends BaseCachedModel implements Parcelable, Cloneable, BelovedModel
{

	public static final  Creator<InboxMessage> CREATOR                     = new Creator<InboxMessage>()
	{
		@Override
		public InboxMessage createFromParcel(Parcel source) {return new InboxMessage(source);}

		@Override
		public InboxMessage[] newArray(int size) {return new InboxMessage[size];}
	};
	public static final  String                MESSAGE_ROOT                = "message";
	/**
	 * Values of mKind; the same strings serve as conversation categories in InboxConversation.
	 */
	public static final  String                MESSAGE_KIND_NOTICE         = "notice";
	public static final  String                MESSAGE_KIND_SUPPORT        = "support";
	public static final  String                CONVERSATION_LOCAL_ID       = "conversation_local_id";
	public static final  String                CONVERSATION_ID             = "conversation_id";
	public static final  String                PERSON_ID                   = "person_id";
	public static final  String                URL                         = "url";
	public static final  String                KIND                        = "kind";
	public static final  String                BODY                        = "body";
	public static final  String                FROM_ID                     = "from_id";
	public static final  String                FROM_NAME                   = "from_name";
	public static final  String                FROM_AVATAR_URL             = "from_avatar_url";
	public static final  String                ICON_URL                    = "icon_url";
	public static final  String                READ                        = "read";
	public static final  String                CREATED_AT                  = "created_at";
	public static final  String                UPDATED_AT                  = "updated_at";
	public static final  String                SORTING_TIMESTAMP           = "sorting_timestamp";
	/**
	 * Line break markup that setBody substitutes for newlines.
	 */
	public static final String BR_HTML_TAG = "<br />";
	@SerializedName(PERSON_ID)
	@DatabaseField(columnName = "person_id")
	public String mPersonId;
	/**
	 * Unlike mConversationLocalId, this carries a cascading foreign key to persons(_id) and has no
	 * JSON key.
	 */
	@DatabaseField(columnName = "person_local_id", columnDefinition = "long references persons(_id) on delete cascade on update cascade")
	public long   mPersonLocalId;
	@SerializedName(CONVERSATION_ID)
	@DatabaseField(columnName = "conversation_id")
	public String mConversationId;
	/**
	 * Local row id of the parent conversation, filled by setParentLocalId; it has a JSON key but
	 * no foreign key declaration, unlike mPersonLocalId.
	 */
	@SerializedName(CONVERSATION_LOCAL_ID)
	@DatabaseField(columnName = "conversation_local_id")
	public long   mConversationLocalId;
	@SerializedName(KIND)
	@DatabaseField(columnName = "kind")
	public String mKind;
	@SerializedName(BODY)
	@DatabaseField(columnName = "body")
	public String mBody;
	@SerializedName(FROM_ID)
	@DatabaseField(columnName = "from_id")
	public String mFromId;
	@SerializedName(FROM_NAME)
	@DatabaseField(columnName = "from_name")
	public String mFromName;
	@SerializedName(FROM_AVATAR_URL)
	@DatabaseField(columnName = "from_avatar_url")
	public String mFromAvatarUrl;
	@SerializedName(ICON_URL)
	@DatabaseField(columnName = "icon_url")
	public String mIconUrl;
	@SerializedName(READ)
	@DatabaseField(columnName = "read")
	public boolean mRead;
	@SerializedName(CREATED_AT)
	@DatabaseField(columnName = "created_at")
	public String  mCreatedAt;
	@SerializedName(UPDATED_AT)
	@DatabaseField(columnName = "updated_at")
	public String  mUpdatedAt;
	@SerializedName(SORTING_TIMESTAMP)
	@DatabaseField(columnName = "sorting_timestamp")
	public String  mSortingTimestamp;
	@SerializedName(URL)
	@DatabaseField(columnName = "url")
	public String  mUrl;

	/**
	 * The number goes to the local-id constructor, so it becomes mPersonLocalId and the base
	 * receives 0.
	 */
	public static InboxMessage create(long personLocalId)
	{
		return new InboxMessage(personLocalId);
	}

	public static InboxMessage create(String id)
	{
		return new InboxMessage(id);
	}

	/**
	 * Gson fills fields directly, so a body read this way is stored as given and never passes
	 * through setBody.
	 */
	public static InboxMessage deserialize(String serialized)
	{
		return GsonFactory.getCacheFactory().fromJson(serialized, InboxMessage.class);
	}

	public InboxMessage() {
	}

	public InboxMessage(String personId) {
		super(personId);
	}

	public InboxMessage(long personLocalId) {
		super(0L);
		this.mPersonLocalId = personLocalId;
	}

	/**
	 * Must read the same fields in the same order as writeToParcel writes them, after the base
	 * part, or values shift into the wrong fields.
	 */
	public InboxMessage(Parcel in)
	{
		super(in);
		mPersonLocalId = in.readLong();
		mPersonId = in.readString();
		mConversationId = in.readString();
		mConversationLocalId = in.readLong();
		mKind = in.readString();
		mBody = in.readString();
		mFromId = in.readString();
		mFromName = in.readString();
		mFromAvatarUrl = in.readString();
		mIconUrl = in.readString();
		// One byte, where nonzero means read.
		mRead = in.readByte() != 0;
		mCreatedAt = in.readString();
		mUpdatedAt = in.readString();
		mSortingTimestamp = in.readString();
		mUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeLong(mPersonLocalId);
		dest.writeString(mPersonId);
		dest.writeString(mConversationId);
		dest.writeLong(mConversationLocalId);
		dest.writeString(mKind);
		dest.writeString(mBody);
		dest.writeString(mFromId);
		dest.writeString(mFromName);
		dest.writeString(mFromAvatarUrl);
		dest.writeString(mIconUrl);
		dest.writeByte((byte) (mRead ? 1 : 0));
		dest.writeString(mCreatedAt);
		dest.writeString(mUpdatedAt);
		dest.writeString(mSortingTimestamp);
		dest.writeString(mUrl);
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
		// The type is checked before the cast, so an object of another class gives false, as
		// does null.
		InboxMessage message = object instanceof InboxMessage ? (InboxMessage) object : null;
		// TextUtils.equals counts two null ids as equal, so two messages that have no id yet
		// compare equal.
		if (message != null && TextUtils.equals(getId(), message.getId()))
		{
			equal = true;
		}
		return equal;
	}

	/**
	 * Returns the stored form, which after setBody is already escaped; feeding it back into
	 * setBody escapes again, so a stored "a<br />b" becomes "a&lt;br /&gt;b".
	 */
	public String getBody()
	{
		return mBody;
	}

	public void setBody(String body)
	{
		if (!TextUtils.isEmpty(body))
		{
			// Escapes HTML first, so tags typed by the user show as text, then turns newlines into
			// <br /> for display. With "a<b\nc", every newline, raw or escaped as &#10;, becomes
			// <br /> alongside the escaped '<'. Null or empty bodies are stored as they are.
			body = Html.escapeHtml(body).replace("&#10;", BR_HTML_TAG).replace("\n", BR_HTML_TAG);
		}
		mBody = body;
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
	 * A message's parent is its conversation, so this writes mConversationLocalId and leaves
	 * mPersonLocalId and mConversationId unchanged.
	 */
	@Override
	public void setParentLocalId(Reference parentLocalId)
	{
		mConversationLocalId = parentLocalId.getLocalId();
	}

	/**
	 * Uses GsonFactory's models serializer, not the cache Gson that deserialize reads with; mBody
	 * goes out in whatever form it holds, escaped if it was set through setBody.
	 */
	public String serializeForPost()
	{
		Gson gson = GsonFactory.getModelsFactorySerializer();
		return gson.toJson(this);
	}
}
