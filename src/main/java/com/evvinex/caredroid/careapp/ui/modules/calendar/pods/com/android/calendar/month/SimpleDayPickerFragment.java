/*
 * Builds and drives a scrolling grid of weeks that MonthByWeekFragment extends with events. The
 * selected day comes from saved state, then the fragment arguments, then the clock. goTo selects a
 * day, makes its month the focus and scrolls so that the row holding the first of that month is on
 * top. When a scroll stops, the focus month is re-read from the middle of the grid and the
 * onWeeksSettled hook runs. WeeksAdapter binds each row to a WeekView with today, the selected
 * day, the focus month and getEventsByDay; a tap becomes a day from the x of the last touch.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;

import java.util.List;

/**
 * Month grid: a scrolling list of weeks, six on screen, under a row of weekday names. The month in
 * focus is drawn darker than the days around it; today and the selected day are marked. Tapping a
 * day selects it through {@link #onDayTapped(Time)}.
 */
public class SimpleDayPickerFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    public static final String TAG = SimpleDayPickerFragment.class.getSimpleName();

    public static final String KEY_INITIAL_TIME = Authorities.createKeyConst(TAG, "initialTime");

    public static final int WEEKS_SHOWN = 6;

    /**
     * Survives view recreation and is written out in onSaveInstanceState.
     */
    public final Time mSelectedDay = new Time(Calendars.getTimeZone());

    /**
     * First day of the month in focus.
     */
    public final Time mFocusMonth = new Time(Calendars.getTimeZone());

    /**
     * Null from onDestroyView until the next onCreateView; goTo and onScrollStateChanged check it.
     */
    public MonthListView mListView;

    public WeeksAdapter mAdapter;

    public int mScrollState = SCROLL_STATE_IDLE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long initialTime = System.currentTimeMillis();
        if (savedInstanceState != null) {
            initialTime = savedInstanceState.getLong(KEY_INITIAL_TIME, initialTime);
        } else if (getArguments() != null) {
            initialTime = getArguments().getLong(KEY_INITIAL_TIME, initialTime);
        }
        mSelectedDay.set(initialTime);
        mSelectedDay.normalize(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        final LinearLayout weekDays = new LinearLayout(context);
        weekDays.setOrientation(LinearLayout.HORIZONTAL);
        for (int day = 0; day < 7; day++) {
            final TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            // getDayOfWeekString counts from Sunday as 1, so day + 1 puts Sunday first, matching
            // the rows, which start on Sunday.
            label.setText(DateUtils.getDayOfWeekString(day + 1, DateUtils.LENGTH_SHORT));
            // Zero width with weight 1 splits the header into seven equal columns, like the cells
            // WeekView draws at a seventh of its width.
            weekDays.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(weekDays, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mListView = new MonthListView(context);
        // No divider is set because each WeekView draws its own top line.
        mListView.setDivider(null);
        mListView.setVerticalScrollBarEnabled(false);
        mAdapter = new WeeksAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // Row height is derived from the list height in getView, so the rows are rebound when the
        // height changes; a width change alone needs no rebind, because onDraw measures the cells.
        mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom - top != oldBottom - oldTop) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // forceScroll is needed because mFocusMonth outlives a destroyed view: after recreation
        // the month can already match while the new list still sits at row 0.
        goTo(mSelectedDay.toMillis(true), false, true, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_INITIAL_TIME, mSelectedDay.toMillis(true));
    }

    @Override
    public void onDestroyView() {
        mListView = null;
        super.onDestroyView();
    }

    public MonthListView getListView() {
        return mListView;
    }

    /**
     * Shows the month holding the given time, its first week at the top.
     *
     * @param setSelected also selects the day of that time
     * @param forceScroll scrolls even when the month is already in focus
     */
    public void goTo(long time, boolean animate, boolean setSelected, boolean forceScroll) {
        final Time day = new Time(Calendars.getTimeZone());
        day.set(time);
        day.normalize(true);
        if (setSelected) {
            mSelectedDay.set(day);
        }
        final boolean sameMonth = mFocusMonth.year == day.year && mFocusMonth.month == day.month;
        // The focus month is updated even when no scroll follows, so the next bind draws with it.
        setFocusMonth(day);
        // Without a view, only the state changes. A month already in focus stays where the user
        // scrolled it unless forceScroll is set.
        if (mListView == null || (sameMonth && !forceScroll)) {
            return;
        }
        // Example: a month whose first day is julian day 2440600 gives row 2, which is placed at
        // the top.
        final int position = MonthListView.getWeekPosition(Calendars.getJulianDay(mFocusMonth));
        // Smooth scrolling is used only for targets within six rows of the current top; farther
        // targets jump at once.
        if (animate && Math.abs(position - mListView.getFirstVisiblePosition()) <= WEEKS_SHOWN) {
            mListView.smoothScrollToPositionFromTop(position, 0);
        } else {
            mListView.setSelection(position);
        }
        mAdapter.notifyDataSetChanged();
    }

    public final void setFocusMonth(Time day) {
        // Time.set(monthDay, month, year) gives the first day of the month of the given day.
        mFocusMonth.set(1, day.month, day.year);
        mFocusMonth.normalize(true);
    }

    /**
     * The events drawn in the cells, by julian day; none here.
     */
    public SparseArray<List<CalendarEvent>> getEventsByDay() {
        // WeekView draws no events when this is null.
        return null;
    }

    /**
     * Hook for a tapped day; it becomes the selected day.
     */
    public void onDayTapped(Time day) {
        // An override must call super, or the selection does not move.
        mSelectedDay.set(day);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Hook for the end of a scroll, once the month in focus is known.
     */
    public void onWeeksSettled() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final WeekView weekView = (WeekView) view;
        // Example: with a width of 700 and x of 250, 250 * 7 / 700 = 2.5 truncates to 2, the third
        // cell. The clamp keeps edge touches within 0 to 6, and the max keeps a zero width from
        // being the divisor.
        final int dayIndex = Math.max(0, Math.min(6, (int) (weekView.mLastTouchX * 7 / Math.max(1, weekView.getWidth()))));
        final Time day = new Time(Calendars.getTimeZone());
        day.setJulianDay(MonthListView.getFirstJulianDayOfWeek(position) + dayIndex);
        onDayTapped(day);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE && mListView != null) {
            // The month in focus is the one of the day in the middle of the grid.
            final int middle = (mListView.getUpperLeftJulianDay() + mListView.getBottomRightJulianDay()) / 2;
            // Example: a grid from J to J + 41 gives (2J + 41) / 2 = J + 20, a day in the third
            // row.
            final Time middleDay = new Time(Calendars.getTimeZone());
            middleDay.setJulianDay(middle);
            setFocusMonth(middleDay);
            // Rebinds the rows so they draw the new focus month before the subclass hook runs.
            mAdapter.notifyDataSetChanged();
            onWeeksSettled();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public class WeeksAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A fixed row count, so a position always means the same week.
            return MonthListView.WEEK_COUNT;
        }

        @Override
        public Object getItem(int position) {
            return MonthListView.getFirstJulianDayOfWeek(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WeekView view = (WeekView) convertView;
            if (view == null) {
                view = new WeekView(parent.getContext());
            }
            final int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, parent.getResources().getDisplayMetrics());
            // The row height is a sixth of the list height, but at least 64dp. For example, a 900
            // px list at density 3 gives max(192, 150) = 192, so fewer than six rows fit.
            final int height = Math.max(minHeight, parent.getHeight() / WEEKS_SHOWN);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            // Today is read at every bind, so rows bound after midnight mark the new day.
            final Time today = new Time(Calendars.getTimeZone());
            today.setToNow();
            view.setWeek(MonthListView.getFirstJulianDayOfWeek(position), Calendars.getJulianDay(today),
                    Calendars.getJulianDay(mSelectedDay), mFocusMonth.month, getEventsByDay());
            return view;
        }
    }

    /**
     * One week row: seven cells with the day number and, below it, the titles of the day's events.
     */
    public static class WeekView extends View {
        /**
         * One Paint is shared by all cells, so each drawing step sets the style, colour, size and
         * typeface it relies on.
         */
        public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final RectF mRect = new RectF();
        /**
         * Reused for every cell to turn a julian day into its month and day number.
         */
        public final Time mDay = new Time(Calendars.getTimeZone());
        public final float mDensity;
        public int mFirstJulianDay;
        public int mTodayJulianDay;
        public int mSelectedJulianDay;
        public int mFocusMonth;
        public SparseArray<List<CalendarEvent>> mEvents;
        /**
         * The x of the last ACTION_DOWN, which onItemClick uses to pick the column.
         */
        public float mLastTouchX;

        public WeekView(Context context) {
            super(context);
            mDensity = context.getResources().getDisplayMetrics().density;
        }

        public void setWeek(int firstJulianDay, int todayJulianDay, int selectedJulianDay, int focusMonth, SparseArray<List<CalendarEvent>> events) {
            mFirstJulianDay = firstJulianDay;
            mTodayJulianDay = todayJulianDay;
            mSelectedJulianDay = selectedJulianDay;
            mFocusMonth = focusMonth;
            mEvents = events;
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mLastTouchX = event.getX();
            }
            // Returning false leaves the gesture to the ListView, which still delivers the item
            // click.
            return false;
        }

        @Override
        public void onDraw(Canvas canvas) {
            final int primary = CareDroidTheme.getInstance().getColorPrimary();
            final float cellWidth = getWidth() / 7f;
            final float textSize = 14 * mDensity;
            final float eventTextSize = 10 * mDensity;
            final float padding = 2 * mDensity;

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.LTGRAY);
            mPaint.setStrokeWidth(1);
            canvas.drawLine(0, 0, getWidth(), 0, mPaint);
            mPaint.setStyle(Paint.Style.FILL);

            for (int i = 0; i < 7; i++) {
                final int julianDay = mFirstJulianDay + i;
                mDay.setJulianDay(julianDay);
                final float left = i * cellWidth;

                if (julianDay == mSelectedJulianDay) {
                    mPaint.setColor(primary);
                    // An alpha of 40 out of 255 tints the selected cell lightly.
                    mPaint.setAlpha(40);
                    canvas.drawRect(left, 0, left + cellWidth, getHeight(), mPaint);
                    mPaint.setAlpha(255);
                }

                mPaint.setTextSize(textSize);
                mPaint.setTextAlign(Paint.Align.CENTER);
                mPaint.setTypeface(julianDay == mTodayJulianDay ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                // Today is drawn in the primary colour, days of the focus month in black, and
                // other days in gray.
                mPaint.setColor(julianDay == mTodayJulianDay ? primary : (mDay.month == mFocusMonth ? Color.BLACK : Color.GRAY));
                float y = padding + textSize;
                canvas.drawText(String.valueOf(mDay.monthDay), left + cellWidth / 2, y, mPaint);

                final List<CalendarEvent> events = mEvents == null ? null : mEvents.get(julianDay);
                if (events == null) {
                    continue;
                }
                mPaint.setTextSize(eventTextSize);
                mPaint.setTextAlign(Paint.Align.LEFT);
                mPaint.setTypeface(Typeface.DEFAULT);
                // Example at density 1: the day number takes y = 16, and each event line is 10 + 4
                // = 14 high.
                final float lineHeight = eventTextSize + 2 * padding;
                int shown = 0;
                for (CalendarEvent event : events) {
                    // The last line that fits tells how many more events the day has.
                    if (y + 2 * lineHeight > getHeight() && shown < events.size() - 1) {
                        // With a 64-high row and 5 events, lines at y 16 and 30 fit, then 44 + 28
                        // > 64, so +3 is drawn. With only 3 events the test fails on the last one
                        // (2 < 2 is false), so it is drawn instead of +1.
                        mPaint.setColor(Color.DKGRAY);
                        canvas.drawText("+" + (events.size() - shown), left + padding, y + lineHeight, mPaint);
                        break;
                    }
                    mRect.set(left + padding, y + padding, left + cellWidth - padding, y + lineHeight);
                    // A colour of 0 falls back to the primary colour.
                    mPaint.setColor(event.mColor != 0 ? event.mColor : primary);
                    canvas.drawRoundRect(mRect, padding, padding, mPaint);
                    mPaint.setColor(Color.WHITE);
                    // The title is cut to the cell width minus the cell and chip padding; a null
                    // title is drawn as empty.
                    final String title = TextUtils.ellipsize(event.getTitle() == null ? "" : event.getTitle(),
                            new android.text.TextPaint(mPaint), cellWidth - 4 * padding, TextUtils.TruncateAt.END).toString();
                    canvas.drawText(title, left + 2 * padding, y + lineHeight - 2 * padding, mPaint);
                    y += lineHeight;
                    shown++;
                }
            }
        }
    }
}
