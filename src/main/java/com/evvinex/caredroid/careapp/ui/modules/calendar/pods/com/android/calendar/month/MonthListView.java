/*
 * Maps each list row to a week of julian days starting on Sunday, and back again, and reports
 * which days the visible rows cover; the month fragments use this to position the grid and to pick
 * the range to load.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of the weeks of the month view, one row a week from Sunday. Row n starts on julian day
 * {@link #FIRST_JULIAN_DAY} + 7n.
 */
public class MonthListView extends ListView {

    /**
     * Julian day of Sunday 28 December 1969, the first day of row 0.
     */
    public static final int FIRST_JULIAN_DAY = 2440585;

    /**
     * Rows from 1970 to the end of 2037.
     */
    public static final int WEEK_COUNT = 3548;

    public MonthListView(Context context) {
        super(context);
    }

    public MonthListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int getFirstJulianDayOfWeek(int position) {
        return FIRST_JULIAN_DAY + 7 * position;
    }

    public static int getWeekPosition(int julianDay) {
        // Integer division picks the row holding the day; for example, 2440600 gives (15) / 7 = 2,
        // the row starting on 2440599. Days outside the rows clamp to the first or last row.
        return Math.max(0, Math.min(WEEK_COUNT - 1, (julianDay - FIRST_JULIAN_DAY) / 7));
    }

    /**
     * @return the julian day shown in the upper left cell
     */
    public int getUpperLeftJulianDay() {
        return getFirstJulianDayOfWeek(getFirstVisiblePosition());
    }

    /**
     * @return the julian day shown in the bottom right cell
     */
    public int getBottomRightJulianDay() {
        // With no rows laid out, the last visible position can be below the first, so the max
        // keeps the result at least at the first visible row's last day.
        final int last = Math.max(getFirstVisiblePosition(), getLastVisiblePosition());
        return getFirstJulianDayOfWeek(last) + 6;
    }
}
