/*
 * Holds one email address and turns it into a JSON request body nested under the key invitation.
 */
package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * An object representing a helper invitation, serialized under the "invitation" root
 */
@SuppressWarnings("unused")
public class InvitationHelper extends BaseModel
{

	public static InvitationHelper create(String email)
	{
		return new InvitationHelper(email);
	}
	@SerializedName("email")
	public final String mEmail;

	public InvitationHelper(String email)
	{
		mEmail = email;
	}

	public String getEmail()
	{
		return mEmail;
	}

	/**
	 * Builds the tree with the cache Gson, where mEmail appears under the key email, then wraps it
	 * so the compact string reads {"invitation":{...}}.
	 */
	public String serialize()
	{
		JsonElement save = GsonFactory.getCacheFactory().toJsonTree(this);
		JsonObject object = new JsonObject();
		object.add("invitation", save);
		return object.toString();
	}
}
