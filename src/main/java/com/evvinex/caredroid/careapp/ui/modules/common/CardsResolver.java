/*
 * Translates between card label strings, numeric card type IDs and localized card titles. The
 * constructor fills two insertion-ordered maps: one from label to type ID, and one from type ID to
 * a title string read from the Context's resources. Lookups go from label to ID to title.
 * isInsuranceCard and isDriverLicenseCard classify a label by its ID.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.content.res.Resources;

import com.walmart.caredroid.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class CardsResolver
{
    //region Members and constants
    public static final Integer                CARD_TYPE_UNKNOWN        = -1;
    public static final Integer                CARD_TYPE_HEALTH         = 0;
    public static final Integer                CARD_TYPE_MEDICARE       = 2;
    public static final Integer                CARD_TYPE_DRIVER_LICENSE = 3;
    public static final Integer                CARD_TYPE_OTHER          = 4;
    public static final  Integer CARD_TYPE_DENTAL = 5;
    public static final  Integer CARD_TYPE_VISION = 6;
    public static final   Integer CARD_TYPE_PHOTO_ID = 7;

    /**
     * LinkedHashMap keeps insertion order, which fixes the order that getTitles returns.
     */
    public final Map<String, Integer> mLabelsMap = new LinkedHashMap<>();
    public final Map<Integer, String> mTitlesMap = new LinkedHashMap<>();
    //endregion

    //region Constructor
    public CardsResolver(final Context context)
    {
        final Resources resources = context.getResources();

        mLabelsMap.put("Health", CARD_TYPE_HEALTH);
        mLabelsMap.put("Medicare", CARD_TYPE_MEDICARE);
        mLabelsMap.put("Dental", CARD_TYPE_DENTAL);
        mLabelsMap.put("Vision", CARD_TYPE_VISION);
        mLabelsMap.put("Driver's License", CARD_TYPE_DRIVER_LICENSE);
        mLabelsMap.put("Photo ID", CARD_TYPE_PHOTO_ID);
        mLabelsMap.put("Other", CARD_TYPE_OTHER);

        mTitlesMap.put(CARD_TYPE_HEALTH, resources.getString(R.string.card_title_health));
        mTitlesMap.put(CARD_TYPE_MEDICARE, resources.getString(R.string.card_title_medicare));
        mTitlesMap.put(CARD_TYPE_DENTAL, resources.getString(R.string.card_title_dental));
        mTitlesMap.put(CARD_TYPE_VISION, resources.getString(R.string.card_title_vision));
        mTitlesMap.put(CARD_TYPE_DRIVER_LICENSE, resources.getString(R.string.card_title_driver_license));
        mTitlesMap.put(CARD_TYPE_PHOTO_ID, resources.getString(R.string.card_title_photo_id));
        mTitlesMap.put(CARD_TYPE_OTHER, resources.getString(R.string.card_title_other));
    }
    //endregion

    //region Public methods
    public String getLabel(final int index)
    {
        // Scans every entry with no early exit, so if two labels shared an ID the last one would
        // win; no match returns null. Example: 3 gives "Driver's License" and 1 gives null. The
        // Integer is unboxed for ==, so values are compared, not references.
        String label = null;
        for (final Map.Entry<String, Integer> pairs : mLabelsMap.entrySet())
        {
            final Integer typeId = pairs.getValue();
            if (typeId == index) label = pairs.getKey();
        }
        return label;
    }

    public String getTitle(final String label)
    {
        // An unknown or null label maps to CARD_TYPE_UNKNOWN, whose title lookup returns null.
        final int typeIndex = mLabelsMap.containsKey(label) ? mLabelsMap.get(label) : CARD_TYPE_UNKNOWN;
        return mTitlesMap.get(typeIndex);
    }

    public String[] getTitles()
    {
        // Example: the array has seven titles, for Health, Medicare, Dental, Vision, driver's
        // license, photo ID and Other, in that constructor order.
        final String[] titles = new String[mTitlesMap.size()];
        int index = 0;
        for (final Map.Entry<Integer, String> pairs : mTitlesMap.entrySet())
        {
            final String value = pairs.getValue();
            titles[index] = value;
            index++;
        }
        return titles;
    }

    public boolean isInsuranceCard(final String label)
    {
        // True for Health, Medicare, Dental, Vision and Other; false for Driver's License, Photo
        // ID and unknown labels, since equals on a null lookup result is false.
        return CARD_TYPE_HEALTH.equals(mLabelsMap.get(label)) || CARD_TYPE_MEDICARE.equals(mLabelsMap.get(label)) || CARD_TYPE_DENTAL.equals(mLabelsMap.get(label)) || CARD_TYPE_VISION.equals(mLabelsMap.get(label)) || CARD_TYPE_OTHER.equals(mLabelsMap.get(label));
    }

    public boolean isDriverLicenseCard(final String label)
    {
        return CARD_TYPE_DRIVER_LICENSE.equals(mLabelsMap.get(label));
    }
    //endregion
}
