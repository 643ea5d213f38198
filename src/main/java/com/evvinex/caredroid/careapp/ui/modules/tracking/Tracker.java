package com.evvinex.caredroid.careapp.ui.modules.tracking;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evvinex.caredroid.careapp.model.DataType;
import com.evvinex.caredroid.careapp.model.trackers.TrackerDataTypeProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data object keeping references to available data types.
 */
public class Tracker implements DiffItem, TrackerDataTypeProvider {

    /**
     * Package where tracker's classes lie.
     */
    public final String mPrefix;

    /**
     * Type of the tracker.
     */
    public final String mType;

    /**
     * A virtual unique ID for tracker.
     */
    public final long mId;

    /**
     * Map of named data types, it combines different {@link DataType}s.
     */
    public final Map<String, DataType> mDataTypes;

    /**
     * Tracker's name that will be presented in different Tracking-related views.
     */
    @StringRes
    public final int mNameResId;

    @DrawableRes
    public final int mIconResId;

    @StringRes
    public final int mDescriptionResId;

    public final TrackerInfoProvider mInfoProvider;

    public final int mAnalyticsCode;

    /**
     * Builds a tracker and derives its id from the type.
     *
     * @param prefix   Package where tracker's classes lie.
     * @param type     Type of the tracker
     * @param nameId   Tracker name resource ID
     * @param iconId   Tracker icon resource ID
     * @param hintId   Description resource ID
     * @param analyticsCode Analytic code
     */
    public Tracker(final String prefix, final String type, @StringRes final int nameId, @DrawableRes final int iconId,
                   @StringRes final int hintId, @Nullable final TrackerInfoProvider infoProvider,
                   final int analyticsCode) {

        mPrefix = prefix;
        mType = type;
        // The id starts from the type's hashCode and is later increased by the MD5 digit
        // characters.
        int id = mType.hashCode();
        mNameResId = nameId;
        mIconResId = iconId;
        mDescriptionResId = hintId;
        mInfoProvider = infoProvider;
        mDataTypes = new LinkedHashMap<>();

        // mix an MD5 digest of the type into the id
        try {
            // get MD5 object
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Each digest instance is new, so the reset leaves it unchanged.
            messageDigest.reset();
            // add type bytes to digest
            messageDigest.update(mType.getBytes());
            // get the hash's bytes
            final byte[] digest = messageDigest.digest();
            // Convert to a positive value BigInteger (using signum-magnitude representation)
            BigInteger bigInt = new BigInteger(1, digest);
            // Convert to decimal format
            final StringBuilder hashtext = new StringBuilder(bigInt.toString(10));
            // Pad to length of 32
            while(hashtext.length() < 32)
                hashtext.insert(0, "0");
            // do a bit more sum
            for(final char letter : hashtext.toString().toCharArray())
                id += (int)letter;
        }  catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the id is just the hashCode.
            e.printStackTrace();
        }
        // Two types can yield the same id, which would make them equal under equals().
        mId = id;

        mAnalyticsCode = analyticsCode;
    }

    /**
     * Since current {@link Tracker} can have multiple data type values, in order to add values to it,
     * Access is provided through its components.<br/>
     *
     * @param name name of referenced {@link DataType}
     * @return Expected {@link DataType}
     */
    @Override
    public  <T extends DataType> T getDataType(final String name) {
        //noinspection unchecked
        return (T)mDataTypes.get(name);
    }

    /**
     * @return data types list, new list each time
     */
    public List<DataType> getDataTypes() {
        return new ArrayList<>(mDataTypes.values());
    }

    @Override
    public String toString() {
        return mType;
    }


    public String getEditClassName() {
        // For type "weight" and prefix "p", this yields "p.weight.WeightEditFragment". An empty
        // type throws.
        return mPrefix + "." + mType + "." + mType.substring(0, 1).toUpperCase() + mType.substring(1) + "EditFragment";
    }

    @Override
    public String getDiffId() {
        return mType;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode rely only on the derived id, not on type or data types.
        return (o instanceof Tracker) && (mId == ((Tracker)o).mId);
    }

    @Override
    public int hashCode() {
        // Truncation is a no-op since mId was built from an int.
        return (int)mId;
    }
}
