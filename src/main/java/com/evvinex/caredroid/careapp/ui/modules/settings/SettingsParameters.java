/*
 * Carries which Settings view to open, in two forms: a JSON string made with the shared cache Gson
 * instance for module action URIs, and a Parcel form for Android bundles. On the JSON path,
 * toActionParameters writes the object and fromActionParameters URI-decodes the text before
 * parsing it. On the Parcel path, writeToParcel writes the single enum field as a Serializable and
 * the Parcel constructor reads it back.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;

import app.helpers.AppHelper;

/**
 * Parameter class used to round trip a Settings view
 */
public class SettingsParameters implements Parcelable {

    public final ViewType mViewType;

    public SettingsParameters(final ViewType viewType) {
        mViewType = viewType;
    }

    /**
     * Serializes these parameters to JSON
     */
    public String toActionParameters() {
        return GsonFactory.getCacheFactory().toJson(this);
    }

    /**
     * Reads parameters from URI-encoded JSON
     */
    public static SettingsParameters fromActionParameters(final String action) {
        // Decoding first lets a caller pass the parameter as it was taken from a URI; the decoded
        // text must be JSON for this class or Gson fails.
        return GsonFactory.getCacheFactory().fromJson(Uri.decode(action), SettingsParameters.class);
    }

    public enum ViewType {
        MAIN,
        BELOVED_NOTIFICATION
    }

    @Override
    public String toString() {
        final StringBuilder sb = AppHelper.newStringBuilder("SettingsParameters{");
        sb.append("mViewType=").append(mViewType);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The Parcel constructor reads fields in this same order, so any new field must be written
        // and read at matching positions.
        dest.writeSerializable(mViewType);
    }

    public SettingsParameters(final Parcel in) {
        // The cast relies on writeToParcel having written a ViewType as the first value.
        mViewType = (ViewType)in.readSerializable();
    }

    public static final Parcelable.Creator<SettingsParameters> CREATOR = new Parcelable.Creator<SettingsParameters>() {
        @Override
        public SettingsParameters createFromParcel(final Parcel source) {
            return new SettingsParameters(source);
        }

        @Override
        public SettingsParameters[] newArray(final int size) {
            return new SettingsParameters[size];
        }
    };

}
