/*
 * Builds the request body that links a helper. create or the constructor fixes the helper id in a
 * final field, and serialize wraps the Gson form of the object inside an invitation object.
 */
package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Invitation content that makes an existing helper, given by server id, a helper of the person the
 * invitation is stored for.
 */
public class InvitationBelovedHelper extends BaseModel
{

	public static InvitationBelovedHelper create(String helperId)
	{
		return new InvitationBelovedHelper(helperId);
	}

	@SerializedName("helper_id")
	public final String mHelperId;

	public InvitationBelovedHelper(String helperId)
	{
		mHelperId = helperId;
	}

	/**
	 * Nests the fields under an "invitation" object, e.g. {"invitation":{"helper_id":"..."}}.
	 */
	public String serialize()
	{
		// toJsonTree returns a JsonElement rather than text, so it can be nested under the wrapper
		// key; the cache Gson decides which fields appear inside it.
		JsonElement save = GsonFactory.getCacheFactory().toJsonTree(this);
		JsonObject object = new JsonObject();
		object.add("invitation", save);
		return object.toString();
	}
}
