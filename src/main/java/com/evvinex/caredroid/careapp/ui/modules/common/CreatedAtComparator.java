/*
 * Orders ID cards by their mCreatedAt strings, treating a missing value as empty so that such
 * cards sort first.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import com.evvinex.caredroid.careapp.model.IdCard;

import java.util.Comparator;

public class CreatedAtComparator implements Comparator<IdCard>
{
    public final CardsCompletion completion;

    public CreatedAtComparator(final CardsCompletion completion)
    {
        this.completion = completion;
    }

    @Override
    public int compare(final IdCard lhs, final IdCard rhs)
    {
        String createdAt1 = lhs.mCreatedAt;
        if (createdAt1 == null) createdAt1 = "";
        String createdAt2 = rhs.mCreatedAt;
        if (createdAt2 == null) createdAt2 = "";

        // Plain String order, compared character by character: "9" sorts after "10".
        return createdAt1.compareTo(createdAt2);
    }
}
