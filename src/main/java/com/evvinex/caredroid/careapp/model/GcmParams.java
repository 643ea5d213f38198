/*
 * Gson target for a push payload. Every field is public and stays null when the payload lacks its
 * key, so readers check mKind and mBelovedId before use.
 */
package com.evvinex.caredroid.careapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "sync" payload of a push message: which kinds of content changed for which person, and the
 * notification it belongs to.
 */
public class GcmParams {

    /**
     * Entity names (e.g. "medications") matched to the sync connectors.
     */
    @SerializedName("kind")
    public String[] mKind;

    /**
     * Server id of the person whose content changed.
     */
    @SerializedName("beloved_id")
    public String mBelovedId;

    @SerializedName("notification_id")
    public String mNotificationId;
}
