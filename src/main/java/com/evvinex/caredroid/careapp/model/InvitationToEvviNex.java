/*
 * Holds one email address and turns it into a JSON request body nested under the key
 * self_care_invitation, the same shape InvitationHelper uses under a different root.
 */
package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * An object representing a self care invitation, serialized under the "self_care_invitation" root
 */
@SuppressWarnings("unused")
public class InvitationToEvviNex extends BaseModel
{

	public static InvitationToEvviNex create(String email)
	{
		return new InvitationToEvviNex(email);
	}
	@SerializedName("email")
	public final String mEmail;

	public InvitationToEvviNex(String email)
	{
		mEmail = email;
	}

	public String getEmail()
	{
		return mEmail;
	}

	/**
	 * Converts with the cache Gson into a tree, mEmail under the key email, and wraps it so the
	 * output reads {"self_care_invitation":{...}}.
	 */
	public String serialize()
	{
		final JsonElement save = GsonFactory.getCacheFactory().toJsonTree(this);
		final JsonObject object = new JsonObject();
		object.add("self_care_invitation", save);
		return object.toString();
	}
}
