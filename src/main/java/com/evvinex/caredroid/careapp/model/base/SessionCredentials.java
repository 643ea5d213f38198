/*
 * Carries sign-in data: email, password, advertising id, a display name and an optional Bundle of
 * extra arguments. For the sign-in request, serialize converts the fields to a Gson tree and nests
 * it under the "user" key. For passing between Android components, writeToParcel and the Parcel
 * constructor copy the name, email, password and Bundle in the same order.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class SessionCredentials extends BaseModel implements Parcelable, BaseCredentials {

    public static final String EMAIL = "email";
    
    public static final String APPSFLYER_ADVERTISING_ID = "appsflyer_advertising_id";
    public static final String PASSWORD = "password";
    public static final String NAME = "called_by";

    public static final String SOURCE = "source";
    public static final String CAMPAIGN = "campaign";
    public static final String MEDIUM = "medium";
    public static final String REFERRAL = "referral";
    public static final String COHORT = "cohort";
    public static final String TIMEZONE = "time_zone";

    /**
     * The outer JSON key that serialize wraps the credentials under.
     */
    public static final String SIGN_IN_ROOT = "user";
    @SerializedName(APPSFLYER_ADVERTISING_ID)
    public String                                 mAdvertisingId;

    @SerializedName(EMAIL)
    public String                                 mEmail;

    /**
     * Being transient, Gson's default exclusion keeps it out of the JSON, so it travels only
     * through the Parcel.
     */
    public transient Bundle 									mArguments;

    public String                                 mName;

    @SerializedName(PASSWORD)
    public String                                 mPassword;

    public SessionCredentials() {}

    /**
     * Both values may be null, which is what create() passes.
     */
    public SessionCredentials(String inEmail, String inPassword) {
        mEmail = inEmail;
        mPassword = inPassword;
    }

    public static SessionCredentials create() {
        return new SessionCredentials(null, null);
    }

    public static SessionCredentials create(String inEmail, String inPassword) {
        return new SessionCredentials(inEmail, inPassword);
    }

    public String getAdvertisingId() { return mAdvertisingId; }

    public String getEmail() { return mEmail; }

    public String getName() {
        return mName;
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * Produces {"user": {...}}, for example {"user":{"email":"e","password":"p",...}}. A null tree
     * is written as JSON null under the same key.
     */
    public String serialize() {
        JsonElement j = GsonFactory.getCacheFactory().toJsonTree(this);
        JsonObject o = new JsonObject();
        o.add(SIGN_IN_ROOT, j==null ? JsonNull.INSTANCE : j);
        return o.toString();
    }

    public void setAdvertisingId(String inAdvertisingId) { mAdvertisingId = inAdvertisingId; }

    public void setEmail(String inEmail) {
        mEmail = inEmail;
    }

    public void setName(String inName) {
        mName = inName;
    }

    public void setPassword(String inPassword) {
        mPassword = inPassword;
    }

    /**
     * Prints only the email, so the password is left out of log output.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("SessionCredentials [");
        b.append("mEmail=").append(mEmail);
        return b.append("]\n").toString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, email, password, then the Bundle. mAdvertisingId is not written, so it is null
     * after unparceling.
     */
    @Override
    public void writeToParcel(Parcel inParcel, int flags) {
        inParcel.writeString(mName);
        inParcel.writeString(mEmail);
        inParcel.writeString(mPassword);
        inParcel.writeBundle(mArguments);
    }

    public static final Creator<SessionCredentials> CREATOR = new Creator<SessionCredentials>() {
        @Override
        public SessionCredentials createFromParcel(Parcel inParcel) {
            return new SessionCredentials(inParcel);
        }

        @Override
        public SessionCredentials[] newArray(int size) {
            return new SessionCredentials[size];
        }
    };

    /**
     * Reads in the same order writeToParcel wrote.
     */
    public SessionCredentials(Parcel inParcel) {
        mName = inParcel.readString();
        mEmail = inParcel.readString();
        mPassword = inParcel.readString();
        mArguments = inParcel.readBundle();
    }

    /**
     * Lets a credentials type expose the Person it creates.
     */
    public interface NewUserCredentials {
        public Person getUser();
    }

}
