/*
 * Describes one file for the temporary uploads endpoint as JSON fields. create fills the kind and
 * the mime type. uuid stays null until setUuid stores the id the server returned, and encoding and
 * file name stay null.
 */
package com.evvinex.caredroid.careapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * A file sent to the temporary uploads endpoint before the entry that uses it (a journal photo, an
 * avatar, a medication label). The server answers with its uuid, which the entry then refers to.
 */
public class TempUploadFile {

    /**
     * Values of the kind part of the upload.
     */
    public interface Kind {
        /**
         * Values for mKind, passed as the kind argument of create.
         */
        String AVATAR_PHOTO = "avatar_photo";
        String JOURNAL_PHOTO = "journal_photo";
        String LABEL_PHOTO = "label_photo";
    }

    @SerializedName("uuid")
    public String mUuid;

    @SerializedName("kind")
    public String mKind;

    @SerializedName("mime_type")
    public String mMimeType;

    @SerializedName("encoding")
    public String mEncoding;

    @SerializedName("file_name")
    public String mFileName;

    public TempUploadFile() {
    }

    /**
     * Example: create(Kind.JOURNAL_PHOTO, "image/jpeg") gives a file with only the kind and the
     * mime type set.
     */
    public static TempUploadFile create(String kind, String mimeType) {
        TempUploadFile file = new TempUploadFile();
        file.mKind = kind;
        file.mMimeType = mimeType;
        return file;
    }

    public String getUuid() {
        return mUuid;
    }

    /**
     * This is the only setter; the other fields are set by create, by Gson, or through the public
     * fields.
     */
    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public String getKind() {
        return mKind;
    }

    public String getMimeType() {
        return mMimeType;
    }

    /**
     * Null unless the file is sent encoded; the encoding part is then left out.
     */
    public String getEncoding() {
        return mEncoding;
    }

    /**
     * Null to send the file under its own name.
     */
    public String getFileName() {
        return mFileName;
    }
}
