/*
 * Accumulates a SQL WHERE clause and its positional arguments. Each where call wraps its clause in
 * parentheses and joins it to earlier clauses with AND. Arguments are appended in call order, so
 * they line up with the ? placeholders. mTable and mProjectionMap are public fields that callers
 * set directly; within this class only toString reads the table.
 */
package com.evvinex.caredroid.careapp.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class SelectionBuilder {
    public final StringBuilder mSelection = new StringBuilder();
    public final ArrayList<String> mSelectionArgs = new ArrayList<String>();
    public String mTable = null;
    public ProjectionMap mProjectionMap;

    @Override
    public String toString() {
        final String tableString = "table=";
        return new StringBuilder("SelectionBuilder[").append(tableString).append(mTable).append(", selection=")
                .append(mSelection.toString()).append(", selectionArgs=")
                .append(Arrays.toString(mSelectionArgs.toArray(new String[mSelectionArgs.size()]))).append("]")
                .toString();
    }

    /**
     * Append the given selection clause to the internal state. Each clause is
     * surrounded with parenthesis and combined using {@code AND}.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        // A null or empty clause is a no-op, but arguments without a clause are rejected because
        // they would have no placeholder to bind to.
        if (TextUtils.isEmpty(selection)) {
            if ((selectionArgs != null) && (selectionArgs.length > 0)) {
                throw new IllegalArgumentException("Valid selection required when including arguments=");
            }

            // Shortcut when clause is empty
            return this;
        }

        // Example: where("a=?", "1") then where("b=?", "2") builds "(a=?) AND (b=?)" with args [1,
        // 2].
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }

        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                mSelectionArgs.add(arg);
            }
        }
        return this;
    }

    public static final class ProjectionMap extends LinkedHashMap<String, String> {
        public static final long serialVersionUID = -6028164705489508033L;

        /**
         * The key is to and from joined by a dot, and the value is the bare from; map("name",
         * "person") stores "person.name" -> "name".
         */
        public void map(String from, String to) {
            put(to + "." + from, from);
        }
    }
}
