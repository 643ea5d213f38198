/*
 * Tracks which of seven profile fields are filled in and turns that into a completion fraction
 * between 0 and 1. mark(Contact) and mark(Dossier) set the flags. getPercentage sums the static
 * per-field weights of the flags that are true. All reads and writes of the map hold the
 * class-wide sLock. The map alone is written to and read back from a Parcel.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.ui.modules.profile.ProfileFragment;

import java.util.HashMap;

public class ProfileCompletion implements Parcelable {
    /**
     * One lock shared by every instance, so all instances serialize on it.
     */
    public static final Object sLock = new Object();

    /**
     * The only field keys accepted by mark. The field count sets each field's weight.
     */
    public static final String[] FIELDS = {
            "called_by",
            "name",
            "address_fields",
            "born_on",
            "allergies",
            "conditions",
            "gender"
    };

    public static final HashMap<String, Float> sProfileWeights = new HashMap<>();

    static {
        // All fields weigh the same: with 7 fields, each is worth 1/7, about 0.143.
        final float weight = 1.f / (float) FIELDS.length;
        for (String field : FIELDS) {
            sProfileWeights.put(field, weight);
        }
    }

    public HashMap<String, Boolean> mCompletion = new HashMap<>();

    public ProfileCompletion() {
        reset();
    }

    public Float getPercentage() {
        /*
            Calculate profile completion percentage
            sProfileWeights : the weight of each fields of the profile
            mCompletion : the map containing the current status of the fields
          */
        Float completion = 0f;
        synchronized (sLock) {
            // A map with no entries yields 0.
            if (mCompletion.size() > 0) {
                for (String key : sProfileWeights.keySet()) {
                    // Adds the weight of each completed field; for example, 3 true flags out of 7
                    // give about 0.43.
                    completion += mCompletion.get(key) ? sProfileWeights.get(key) : 0f;
                }
            }

            // Caps the sum at 1, because adding 1/7 seven times as floats can land just above 1.
            return Math.min(completion, 1.f);
        }
    }

    public void mark(Contact contact) {
        // Either name form marks both called_by and name as complete, so a contact with only a
        // full name already scores 2/7.
        mark("called_by", !TextUtils.isEmpty(contact.getCalledBy()) || !TextUtils.isEmpty(contact.getFullName()));
        mark("name", !TextUtils.isEmpty(contact.getFullName()) || !TextUtils.isEmpty(contact.getCalledBy()));
        mark("address_fields", contact.isAddressComplete());
    }

    public void mark(Dossier dossier) {
        mark("born_on", !TextUtils.isEmpty(dossier.getBirthDateStr()));
        mark("allergies", !TextUtils.isEmpty(dossier.getAllergies()));
        mark("conditions", !TextUtils.isEmpty(dossier.getConditions()));
        mark("gender", !TextUtils.isEmpty(dossier.getGender()));
    }

    public void mark(String field, boolean completed) {
        synchronized (sLock) {
            // Unknown keys are logged and ignored, so the map keeps exactly the registered field
            // keys.
            if (!mCompletion.containsKey(field)) {
                Log.w(ProfileFragment.TAG, String.format("Field: %s, is not registered for profile calculation.", field));
            } else {
                mCompletion.put(field, completed);
            }
        }
    }

    /**
     * Every registered field is set back to false, so the map holds all keys and a score of 0.
     */
    public void reset() {
        synchronized (sLock) {
            mCompletion.clear();
            for (String key : sProfileWeights.keySet()) {
                mCompletion.put(key, false);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mCompletion);
    }

    public static final Parcelable.Creator<ProfileCompletion> CREATOR = new Parcelable.Creator<ProfileCompletion>() {
        public ProfileCompletion createFromParcel(Parcel in) {
            return new ProfileCompletion(in);
        }

        @Override
        public ProfileCompletion[] newArray(int size) {
            return new ProfileCompletion[size];
        }
    };

    @SuppressWarnings("unchecked")
    public ProfileCompletion(Parcel in) {
        // The map is restored exactly as it was written, without reset(), so it matches the
        // parceled state.
        mCompletion = (HashMap<String, Boolean>) in.readSerializable();
    }
}
