package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provide visual adapter for calendar view selector
 */
public class CalendarViewSelectorAdapter extends BaseAdapter implements SpinnerAdapter {

    // ------------------------------------
    // Static Fields
    // ------------------------------------

    /**
     * Tag used for logging messages
     */
    public static final String TAG = CalendarViewSelectorAdapter.class.getSimpleName();

    // ------------------------------------
    // Inner classes
    // ------------------------------------

    /**
     * Represent existing view types on the calendar
     */
    public enum ViewType {
        DAY,
        WEEK,
        MONTH,
        AGENDA,
        INVALID
    }

    /**
     * Spinner entries used to populate the view
     */
    public final List<String> mSelections;

    /**
     * Context in which this adapter is running. Used for retrieving a layout inflater and modifying
     * elements when it's necessary to do some modifications.
     */
    public final Context mContext;

    /**
     * Layout inflater used for getting view from this adapter
     */
    public final LayoutInflater mInflater;

    /**
     * Current selected moment in time
     */
    public Time mCurrent;

    /**
     * Current view type that has been selected. By default, the view type is on month
     */
    public ViewType mViewType = ViewType.MONTH;

    /**
     * Day selector text
     */
    public final String mDayStr;

    /**
     * Week selector text
     */
    public final String mWeekStr;

    /**
     * Month selector text
     */
    public final String mMonthStr;

    /**
     * Agenda selector text
     */
    public final String mAgendaStr;

    /**
     * Constructor
     *
     * @param context Context that will be used to retrieve localized resource and inflate new views
     * @param time    The current moment in time
     */
    public CalendarViewSelectorAdapter(Context context, Time time) {
        // Save the context and the inflater for later access
        mContext = context;
        // The inflater comes from CareDroidTheme so inflated views pick up its theme.
        mInflater = CareDroidTheme.from(context);

        // We also initiate the current date in order to be used properly.
        mCurrent = new Time(time);
        // Copies the given time instead of keeping it, so later changes to mCurrent do not alter
        // the caller's Time.
        mCurrent.normalize(true);

        // Save entries in the adapter in a way they can be updated when it's necessary
        mSelections = new ArrayList<String>();
        // Spinner labels come from a resource array; resolveViewTypeFromName maps them back by
        // exact string match, so the array entries must equal the separate day, week, month and
        // agenda strings or they resolve to INVALID.
        Collections.addAll(mSelections, context.getResources().getStringArray(R.array.module_calendar_selector_spinner));

        // Save selections
        mDayStr = mContext.getString(R.string.calendar_selector_spinner_day);
        mWeekStr = mContext.getString(R.string.calendar_selector_spinner_week);
        mMonthStr = mContext.getString(R.string.calendar_selector_spinner_month);
        mAgendaStr = mContext.getString(R.string.calendar_selector_spinner_agenda);
    }

    @Override
    public int getCount() {
        return mSelections.size();
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup group) {
        if (null == view) {
            // Inflated without a parent, so layout parameters from the root of the item layout are
            // not applied.
            view = mInflater.inflate(R.layout.list_item_calendar_view_selector_dropdown, null);
        }

        // Retrieve the view type being processed
        final String label = mSelections.get(position);
        final ViewType type = resolveViewTypeFromName(label);

        // Build the view time range here
        String timeRangeFormat = "";
        switch (type) {
            case DAY:
                timeRangeFormat = mCurrent.format("%B %e");
                break;
            case WEEK:
                // Retrieve the current date at midnight
                final Time time = new Time();
                // Rebuilds the date at midnight so the week bounds fall on day boundaries rather
                // than keeping the hour of mCurrent.
                time.set(0, 0, 0, mCurrent.monthDay, mCurrent.month, mCurrent.year);
                time.normalize(true);

                // Compute the week start date based on the current date (start sunday)
                final int startDay = 0;
                // Days elapsed since the week start; with startDay 0 (Sunday), a Wednesday
                // (weekDay 3) gives 3 and moves the date back three days.
                final int day = (time.weekDay + 7 - startDay) % 7;
                time.monthDay -= day;
                // Normalizing after subtracting lets monthDay go to zero or below and roll into
                // the previous month or year.
                time.normalize(true);

                // Retrieve the week start and end times
                final long dayMonday = time.toMillis(true);
                // One millisecond before the next week start keeps the end inside the same week;
                // the name says Monday but the start is Sunday.
                final long dayEnd = dayMonday + DateUtils.WEEK_IN_MILLIS - 1;
                final Time presentDay = new Time();
                presentDay.set(dayMonday);
                time.set(dayEnd);

                // Get the day range and display it to the user
                final int flags = time.month != presentDay.month
                        ? DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
                        : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR;
                timeRangeFormat = Calendars.formatDateRange(mContext, dayMonday, dayEnd, flags);
                break;
            case MONTH:
                timeRangeFormat = mCurrent.format("%B");
                break;
            case AGENDA:
                timeRangeFormat = mCurrent.format("%B %e");
                break;
            default:
                timeRangeFormat = mCurrent.format("%B");
        }

        // Format the value with the given range
        ViewUtils.setText(view, R.id.list_item_calendar_view_selector_label, label);
        ViewUtils.setText(view, R.id.list_item_calendar_view_selector_value, timeRangeFormat);

        // Return the view
        return view;
    }

    @Override
    public Object getItem(int position) {
        return resolveViewTypeFromName(mSelections.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Retrieve the selected time
     *
     * @return Selected day
     */
    public long getSelectedTime() {
        return mCurrent.toMillis(true);
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        // Since there is only one item possible here, we can skip index retrieval
        if (null == view) {
            view = mInflater.inflate(R.layout.list_item_calendar_view_selector, null);
        }

        final String valueText;
        String weekDayText = null;
        switch (mViewType) {
            case WEEK:
            case MONTH:
            // Week, month and unknown views show only the month and year.
            case INVALID:
                // Only the month and year are displayed
                long millis = mCurrent.toMillis(true);
                valueText = Calendars.formatDateRange(mContext, millis, millis,
                        DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                break;
            default:
                final Time time = new Time();
                time.setToNow();

                // Julian day numbers use each time's own GMT offset, so comparing them checks
                // calendar days and not 24-hour spans.
                final long julianToday = Time.getJulianDay(time.toMillis(true), time.gmtoff);
                final long current = mCurrent.toMillis(true);
                final long julianDay = Time.getJulianDay(mCurrent.toMillis(true), mCurrent.gmtoff);
                // Today, yesterday and tomorrow get a relative label around the weekday name;
                // other days show only the weekday.
                if (julianDay == julianToday) {
                    weekDayText = mContext.getString(R.string.module_calendar_agenda_today,
                            Calendars.formatDateRange(mContext, current, current, DateUtils.FORMAT_SHOW_WEEKDAY));
                } else if (julianDay == julianToday - 1) {
                    weekDayText = mContext.getString(R.string.module_calendar_agenda_yesterday,
                            Calendars.formatDateRange(mContext, current, current, DateUtils.FORMAT_SHOW_WEEKDAY));
                } else if (julianDay == julianToday + 1) {
                    weekDayText = mContext.getString(R.string.module_calendar_agenda_tomorrow,
                            Calendars.formatDateRange(mContext, current, current, DateUtils.FORMAT_SHOW_WEEKDAY));
                } else {
                    weekDayText = Calendars.formatDateRange(mContext, current, current, DateUtils.FORMAT_SHOW_WEEKDAY);
                }
                weekDayText = weekDayText.toUpperCase();
                millis = mCurrent.toMillis(true);
                valueText = Calendars.formatDateRange(mContext, millis, millis,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }

        // Format the value with the given range
        ViewUtils.setText(view, R.id.list_item_calendar_view_selector_value, valueText);

        // Format week day entry
        if (TextUtils.isEmpty(weekDayText)) {
            ViewUtils.setVisibility(view, R.id.list_item_calendar_view_selector_weekday, View.GONE);
        } else {
            ViewUtils.setText(view, R.id.list_item_calendar_view_selector_weekday, weekDayText);
            ViewUtils.setVisibility(view, R.id.list_item_calendar_view_selector_weekday, View.VISIBLE);
        }
        return view;
    }

    /**
     * Resolve the view type given by the given localized name.
     *
     * @param name Name of the view type to resolve
     * @return The view type matching the name, {@link ViewType#INVALID} otherwise
     */
    public final ViewType resolveViewTypeFromName(String name) {
        ViewType type = ViewType.INVALID;

        // Matching is exact and case-sensitive against localized strings; a null name throws
        // NullPointerException.
        if (name.equals(mDayStr)) {
            type = ViewType.DAY;
        } else if (name.equals(mWeekStr)) {
            type = ViewType.WEEK;
        } else if (name.equals(mMonthStr)) {
            type = ViewType.MONTH;
        } else if (name.equals(mAgendaStr)) {
            type = ViewType.AGENDA;
        }

        // Return the view type found (or INVALID)
        return type;
    }
}
