/*
 * IdCards are compared in two tiers: the device timestamp decides, and the server date only breaks
 * ties.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import com.evvinex.caredroid.careapp.model.IdCard;

import java.util.Comparator;

/**
 * Orders the scanned cards of a care session oldest first: by the time they were created on the
 * device, then by their server creation date (ISO strings, which sort as text), with cards lacking
 * a date first. Reversed, it puts the newest card first.
 */
public class CareSessionCardComparator implements Comparator<IdCard> {

    /** The completion whose card lists are being ordered. */
    public final CardsCompletion mCardsCompletion;

    public CareSessionCardComparator(CardsCompletion cardsCompletion) {
        mCardsCompletion = cardsCompletion;
    }

    @Override
    public int compare(IdCard lhs, IdCard rhs) {
        // Long.compare avoids the overflow that subtracting two timestamps could cause; cards
        // stamped 100 and 200 return -1 whatever their dates are.
        final int byTimestamp = Long.compare(lhs.mCreatedTimeStamp, rhs.mCreatedTimeStamp);
        if (byTimestamp != 0) {
            return byTimestamp;
        }
        // Example with equal timestamps: a null date against any date gives -1, and two null dates
        // are equal.
        if (lhs.mCreatedAt == null) {
            return rhs.mCreatedAt == null ? 0 : -1;
        }
        if (rhs.mCreatedAt == null) {
            return 1;
        }
        return lhs.mCreatedAt.compareTo(rhs.mCreatedAt);
    }
}
