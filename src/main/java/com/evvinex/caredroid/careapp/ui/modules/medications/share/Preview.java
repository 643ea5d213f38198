/*
 * Holds what is needed to preview and share a person's medication document. The constructor builds
 * an HTML preview URL and a PDF download URL from the settings domain, the person id and a
 * segment. An instance can also be rebuilt from URI-encoded JSON, or passed between components as
 * a Parcelable. The file name is built lazily and then cached. The fetched HTML in mHtml is never
 * written to the parcel, so it does not survive a parcel round trip.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.walmart.caredroid.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Preview implements Parcelable {

    /**
     * Parcelable factory; each instance is rebuilt through the Parcel constructor below.
     */
    public final static Parcelable.Creator<Preview> CREATOR = new Parcelable.Creator<Preview>() {
        @Override
        public Preview createFromParcel(Parcel source) {
            return new Preview(source);
        }

        @Override
        public Preview[] newArray(int size) {
            return new Preview[size];
        }
    };

    public Person mPerson;

    public String mPersonBestName;

    public String mDocUrlSegment;

    public boolean mAvailable;

    public String mPreviewUri;

    public String mDownloadUri;

    public String mDocumentTitle;

    public int mTitleResId;

    public boolean m500Error;

    public transient String mHtml;

    /**
     * Percent-decodes the argument, then parses it as JSON. No constructor runs here, so
     * mPreviewUri and mDownloadUri come from the JSON as they are rather than from buildUri.
     */
    public static Preview fromActionParameters(String uriEncodedJson) {
        return GsonFactory.getCacheFactory().fromJson(Uri.decode(uriEncodedJson), Preview.class);
    }

    /**
     * person and its contact must be non-null. Both URIs are fixed here, using whatever domain the
     * settings hold at construction time.
     */
    public Preview(Person person, String urlSegment, int titleResId) {
        mPerson = person;
        mPersonBestName = person.getContact().getBestName();
        mDocUrlSegment = urlSegment;
        mTitleResId = titleResId;
        mPreviewUri = buildUri(false);
        mDownloadUri = buildUri(true);
    }

    /**
     * Example: with domain D, person id 42 and segment "list", false gives
     * D/api/v1/people/42/medications/list.html and true gives the same path ending in list.pdf.
     */
    public final String buildUri(boolean addExtension) {
        StringBuilder builder = new StringBuilder();
        builder.append(SettingsController.getInstance().getCzDomain());
        builder.append("/").append("api/v1").append("/").append("people");
        builder.append("/").append(mPerson.getId()).append("/").append("medications");
        builder.append("/").append(mDocUrlSegment);
        if (addExtension) {
            builder.append(".pdf");
        } else {
            builder.append(".html");
        }
        return builder.toString();
    }

    /**
     * Built on the first call and reused afterwards, so the date stays at the day of that first
     * call. Spaces are removed from the name and the title. The date uses the MMM_dd_yyyy pattern
     * in the default locale.
     */
    public String getDocumentFileName(Context context) {
        Resources resources = context.getResources();
        if (TextUtils.isEmpty(mDocumentTitle)) {
            mDocumentTitle = resources.getString(R.string.module_medication_share_document_name,
                    mPersonBestName.replace(" ", ""),
                    resources.getString(mTitleResId).replace(" ", ""),
                    new SimpleDateFormat("MMM_dd_yyyy").format(new Date()));
        }
        return mDocumentTitle;
    }

    /**
     * Returns an empty string when no HTML is set. Otherwise it encodes the default-charset bytes,
     * and Base64.DEFAULT inserts line breaks into the output.
     */
    public String getEncodedHtml() {
        if (TextUtils.isEmpty(mHtml)) {
            return "";
        }
        return Base64.encodeToString(mHtml.getBytes(), Base64.DEFAULT);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor exactly. Booleans are stored as single
     * bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mPerson, flags);
        dest.writeString(this.mPersonBestName);
        dest.writeString(this.mDocUrlSegment);
        dest.writeByte(mAvailable ? (byte) 1 : (byte) 0);
        dest.writeString(this.mPreviewUri);
        dest.writeString(this.mDownloadUri);
        dest.writeString(this.mDocumentTitle);
        dest.writeInt(this.mTitleResId);
        dest.writeByte(m500Error ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; any mismatch shifts every later
     * field.
     */
    public Preview(Parcel in) {
        this.mPerson = in.readParcelable(Person.class.getClassLoader());
        this.mPersonBestName = in.readString();
        this.mDocUrlSegment = in.readString();
        this.mAvailable = in.readByte() != 0;
        this.mPreviewUri = in.readString();
        this.mDownloadUri = in.readString();
        this.mDocumentTitle = in.readString();
        this.mTitleResId = in.readInt();
        this.m500Error = in.readByte() != 0;
    }
}
