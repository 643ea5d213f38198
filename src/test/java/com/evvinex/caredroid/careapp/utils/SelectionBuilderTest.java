/*
 * Checks how SelectionBuilder joins clauses and their arguments.
 */
package com.evvinex.caredroid.careapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

/** The selection that CareAppProvider builds for its queries. */
public class SelectionBuilderTest {

    @Test
    public void clausesAreJoinedWithAndInParenthesesAndArgumentsKeepTheirOrder() {
        // The null clause adds nothing, the others are parenthesised so the OR stays inside its
        // group, and the arguments 1, 2, 3 follow call order.
        SelectionBuilder builder = new SelectionBuilder()
                .where("a=? OR b=?", "1", "2")
                .where(null)
                .where("c=?", "3");
        assertEquals("(a=? OR b=?) AND (c=?)", builder.mSelection.toString());
        assertEquals(Arrays.asList("1", "2", "3"), builder.mSelectionArgs);
    }

    @Test
    public void argumentsWithoutASelectionAreRefused() {
        // An empty clause with an argument throws, so no argument is left without a placeholder.
        assertThrows(IllegalArgumentException.class, () -> new SelectionBuilder().where("", "1"));
    }
}
