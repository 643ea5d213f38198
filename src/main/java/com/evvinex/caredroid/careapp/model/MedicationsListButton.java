/*
 * A plain Gson holder for a button read from server JSON, with no storage or parcel code; its two
 * keys must match the server's field names.
 */
package com.evvinex.caredroid.careapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * An extra button the server can put on the medication list of a person: its label and the
 * module uri it opens.
 */
public class MedicationsListButton {

    @SerializedName("label")
    public String mLabel;

    @SerializedName("action_url")
    public String mActionUrl;
}
