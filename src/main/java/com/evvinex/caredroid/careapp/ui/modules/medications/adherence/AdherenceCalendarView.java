/*
 * Draws a month calendar as a six-row, seven-column grid of day buttons under a header holding the
 * month title and weekday labels, and can fold the grid down to the single week holding the
 * selected date. init builds the header and all rows once and files rows, buttons and labels in
 * maps keyed by index or weekday. refeshButtonUi then tags each button with its date, styles it,
 * fills its progress rings from an adherence resolver's cached per-day counts, and reapplies the
 * current expansion through setExpanded. A click on a button passes through setSelectedDate, which
 * recomputes the grid's first date and refreshes, and then reaches the listener. mSelectedDate,
 * mFirstButtonDate and mExpanded are the state that every step reads.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver;
import com.evvinex.caredroid.careapp.ui.utils.DoubleBounceInterpolator;
import com.evvinex.caredroid.utils.DateUtils;
import com.walmart.caredroid.R;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;

public class AdherenceCalendarView extends LinearLayout implements View.OnClickListener {

    /**
     * Callback for date clicks; FALLBACK is a no-op that setListener installs in place of null, so
     * onClick can call mListener without a null check.
     */
    public interface OnDateClickListener {
        void onDateClicked(DateTime date);

        OnDateClickListener FALLBACK = date -> {};
    }

    /**
     * Row layouts keyed by row index 0 to 5, top to bottom.
     */
    public Map<Integer, LinearLayout> mRowViewMap = new WeakHashMap<>();
    /**
     * Buttons keyed 0 to 41 in row-major order, so a key equals the number of days from
     * mFirstButtonDate; getSelectedDateIdx relies on this to find a button.
     */
    public Map<Integer, TextProgressView> mWeekdayButtonMap = new WeakHashMap<>(); //Includes leaked dates
    /**
     * Weekday labels keyed by Joda day-of-week number, so refeshButtonUi can highlight the label
     * matching the selected date's weekday.
     */
    public Map<Integer, TextView> mDayOfWeekLabelMap = new WeakHashMap<>();
    public LayoutInflater mLayoutInflater;

    public DateTime mSelectedDate;
    /**
     * Date shown by the top-left button: the start of the week, as DateUtils defines it, that
     * holds the first day of the selected month.
     */
    public DateTime mFirstButtonDate;

    /**
     * Year at construction; month titles show the year only when the selected date falls in a
     * different year.
     */
    public int mCurrentYear;

    /**
     * Expansion fraction from 0 (one week shown) to 1 (whole month shown).
     */
    public float mExpanded;

    /*
     * Cached UI Variables
     */
    public View mHeader;
    public View mMonthContainer;
    public TextView mMonthTitle;
    public LinearLayout mWeekdayLabels;

    public int mPaddingNormal;
    /**
     * -1 means not measured yet; getIntermediateOffset fills it once from row 0.
     */
    public int mRowHeight = -1;

    /*
     * Cached drawing variables
     */
    public int mColorBlack;
    public int mColorGrey300;
    public int mColorPrimary;
    public int mcolorPrimaryVariant;
    public int mColorReport;
    public Typeface mFontRegular;
    public Typeface mFontBold;

    public Interpolator mInterpolator;
    public ValueAnimator mTabBounceAnim;

    public AdherenceCalendarView.OnDateClickListener mListener = OnDateClickListener.FALLBACK;

    public AdherenceCalendarView(Context context) {
        this(context, null);
    }

    public AdherenceCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdherenceCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AdherenceCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRatio) {
        super(context, attrs, defStyleAttr, defStyleRatio);
        init(context);
    }

    /**
     * The fields must be set in this order: colors, fonts and mFirstButtonDate must exist before
     * refeshButtonUi runs at the end.
     */
    public final void init(Context context) {
        setOrientation(VERTICAL);
        setClipChildren(false);

        mLayoutInflater = CareDroidTheme.from(context);

        final Resources res = context.getResources();

        mSelectedDate = DateTime.now();
        mCurrentYear = mSelectedDate.getYear();

        mColorPrimary = CareDroidTheme.getInstance().getColorPrimary();
        mcolorPrimaryVariant = CareDroidTheme.getInstance().getColorPrimaryVariant();
        mColorReport = CareDroidTheme.getInstance().getColorError();
        mColorBlack = ContextCompat.getColor(context, android.R.color.black);
        mColorGrey300 = context.getColor(R.color.gray50);
        mFontBold = ViewGroupUtilsApi14.getFont(context, 2);
        mFontRegular = ViewGroupUtilsApi14.getFont(context, 0);
        mPaddingNormal = res.getDimensionPixelSize(R.dimen.default_padding_normal);

        // Animates from 0 up to the mini padding in pixels over one second; bounceSelectedDate
        // uses the value to lift the selected button.
        mTabBounceAnim = ValueAnimator.ofInt(0, res.getDimensionPixelSize(R.dimen.default_padding_mini));
        mTabBounceAnim.setDuration(1000L);
        mTabBounceAnim.setInterpolator(new DoubleBounceInterpolator());
        mInterpolator = new LinearInterpolator();

        // Inflate header
        mHeader = mLayoutInflater.inflate(R.layout.view_adherence_calendar_header, this, false);
        mMonthContainer = mHeader.findViewById(R.id.view_adherence_calendar_header_month_container);
        mMonthTitle = mHeader.findViewById(R.id.view_adherence_calendar_header_month_title);

        mFirstButtonDate = DateUtils.getFirstDateOfWeek(DateUtils.getFirstDayOfMonth(mSelectedDate));

        // Set up weekday button labels
        mWeekdayLabels = mHeader.findViewById(R.id.view_adherence_calendar_header_weekday_labels);
        // Walks successive dates from mFirstButtonDate, so each label names the weekday of the
        // button column below it.
        DateTime currentDay = mFirstButtonDate;
        for (int i = 0; i < mWeekdayLabels.getChildCount(); i++) {
            final DateTime.Property dayOfWeekProperty = currentDay.dayOfWeek();
            final TextView dayOfWeekLabel = (TextView) mWeekdayLabels.getChildAt(i);
            // When the grid starts on a Sunday the labels keep the text from the layout; otherwise
            // each gets the short weekday name.
            if (mFirstButtonDate.getDayOfWeek() != DateTimeConstants.SUNDAY) {
                dayOfWeekLabel.setText(dayOfWeekProperty.getAsShortText());
            }
            mDayOfWeekLabelMap.put(dayOfWeekProperty.get(), dayOfWeekLabel);
            currentDay = currentDay.withFieldAdded(DurationFieldType.days(), 1);
        }
        addView(mHeader);

        // Populate calendar rows
        int rowIndex = 0;
        int buttonIndex = 0;
        // Six rows of seven give 42 cells, which covers any month: at most six leading days plus
        // 31 days is 37.
        for (int i = 0; i < 6; i++) {
            final LinearLayout row = (LinearLayout) mLayoutInflater.inflate(R.layout.view_adherence_calendar_row,
                this, false
            );
            for (int j = 0; j < 7; j++) {
                final TextProgressView button = (TextProgressView) row.getChildAt(j);
                button.setClickable(true);

                mWeekdayButtonMap.put(buttonIndex, button);
                button.setOnClickListener(this);
                buttonIndex++;
            }
            mRowViewMap.put(rowIndex, row);
            addView(row);
            rowIndex++;
        }

        refeshButtonUi();
    }

    /**
     * Days from the top-left button to the selected date, which is also the selected button's key;
     * for example 9 means row 1, column 2.
     */
    private int getSelectedDateIdx() {
        return DateUtils.getNumberOfDaysBetween(mFirstButtonDate, mSelectedDate);
    }

    public DateTime getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * Returns the first visible date: the first day of the selected month when fully expanded,
     * otherwise the first day of the selected week
     */
    public DateTime getFirstVisibleDate() {
        // Only exactly 1f counts as expanded; any partial value reports the first day of the
        // selected week.
        return mExpanded == 1f ? DateUtils.getFirstDayOfMonth(mSelectedDate) : DateUtils.getFirstDateOfWeek(mSelectedDate);
    }

    public float getExpanded() {
        return mExpanded;
    }

    public void setExpanded(float expanded) {
        mExpanded = Math.max(0f, Math.min(expanded, 1f));

        float dY = 0f; // distance to translate calendar view just enough to slide the month title out of view
        // In the first quarter the month title slides up and fades: at expanded 0.125, phase is
        // 0.5, so the header moves up half its measured height at alpha 0.5; at 0 it moves its
        // full height at alpha 0.
        if (expanded <= 0.25f) {
            float phase = (0.25f - expanded) / 0.25f;
            dY = -mInterpolator.getInterpolation(phase) * mMonthContainer.getMeasuredHeight();
            mMonthContainer.setTranslationY(dY);
            mWeekdayLabels.setTranslationY(dY);
            mMonthContainer.setAlpha(1 - phase);
        } else {
            mMonthContainer.setTranslationY(0f);
            mWeekdayLabels.setTranslationY(0f);
            mMonthContainer.setAlpha(1f);
        }

        for (int row = 0; row < 6; row++) {
            final LinearLayout rowView = mRowViewMap.get(row);

            int buttonIdx = row * 7;
            // Row r holds keys 7r to 7r+6, so this row holds the selected date.
            boolean isSelectedRow = getSelectedDateIdx() >= buttonIdx && getSelectedDateIdx() <= buttonIdx + 7 - 1;

            float y = 0f;
            if (isSelectedRow) { // This row contains the selected date
                // With the linear interpolator this squares the progress: expanded 0.375 gives
                // 0.5, then 0.25. Phase 0 puts the row just under the header's bottom; phase 1
                // leaves it at its own top, shifted only by dY.
                float phase = Math.min(expanded / 0.75f, 1f);
                phase = mInterpolator.getInterpolation(phase) * phase;

                y = phase * rowView.getTop() - rowView.getTop();
                y += (1 - phase) * mHeader.getBottom();
                y += dY;
                rowView.setTranslationY(y);

                for (int i = 0; i < rowView.getChildCount(); i++) {
                    TextProgressView button = (TextProgressView) rowView.getChildAt(i);
                    float scale = 1f;

                    DateTime date = getButtonDateTime(button);
                    // Only past 0.75 do out-of-month days in the selected row shrink: at 0.875 the
                    // phase is 0.5 and the scale is 1 - 0.5 * 0.875 = 0.5625; at 1 it is 0. Below
                    // that threshold the collapsed week shows all seven days.
                    if (expanded > 0.75f && (date.getMonthOfYear() != mSelectedDate.getMonthOfYear())) {
                        phase = (expanded - 0.75f) / 0.25f;
                        scale = 1 - mInterpolator.getInterpolation(phase) * expanded;
                    }
                    button.setScaleX(scale);
                    button.setScaleY(scale);
                }
            } else {
                // Other rows stay at scale 0 until expanded passes 0.75, then grow to full size at
                // 1; their out-of-month days stay at 0 throughout.
                float scale = 0f;
                if (expanded > 0.75f) {
                    float phase = (expanded - 0.75f) / 0.25f;
                    scale = mInterpolator.getInterpolation(phase) * expanded;
                }
                // These rows move only with the header slide, so the selected row alone moves to
                // the header in the collapsed state.
                y += dY;
                rowView.setTranslationY(y);
                int buttonCount = rowView.getChildCount();
                for (int i = 0; i < buttonCount; i++) {
                    TextProgressView button = (TextProgressView) rowView.getChildAt(i);
                    if (getButtonDateTime(button).getMonthOfYear() != mSelectedDate.getMonthOfYear()) {
                        button.setScaleX(0f);
                        button.setScaleY(0f);
                    } else {
                        button.setScaleX(scale);
                        button.setScaleY(scale);
                    }
                }
            }
        }
    }

    /**
     * Bounces the selected date button
     */
    public void bounceSelectedDate() {
        // Starting only when idle keeps taps from restarting the bounce. The update listener is
        // replaced each time so it moves the button currently selected, upward by the animated
        // pixel value.
        if (!mTabBounceAnim.isRunning()) {
            TextProgressView bouncyButton = mWeekdayButtonMap.get(getSelectedDateIdx());
            mTabBounceAnim.removeAllUpdateListeners();
            mTabBounceAnim.addUpdateListener(animation -> {
                int value = (int) animation.getAnimatedValue();
                bouncyButton.setTranslationY(0 - value);
            });
            mTabBounceAnim.start();
        }
    }

    /**
     * Returns the combined height of one calendar row, the weekday labels and the normal padding
     */
    public int getIntermediateOffset() {
        // measure(0, 0) passes unspecified specs, giving natural sizes. The header is measured on
        // every call because the weekday labels inside it supply part of the sum; the row height
        // is measured once and cached.
        mHeader.measure(0, 0);
        if (mRowHeight == -1)  {
            View v = mRowViewMap.get(0);
            v.measure(0, 0);
            mRowHeight = v.getMeasuredHeight();
        }
        return mRowHeight + mWeekdayLabels.getMeasuredHeight() + mPaddingNormal;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TextProgressView) {
            TextProgressView button = (TextProgressView) v;
            DateTime date = getButtonDateTime(button);

            setSelectedDate(date);
            mListener.onDateClicked(date);
        }
    }

    /**
     * Reads the date that refeshButtonUi stored in the tag; a button without a tag reports the
     * selected date.
     */
    public final DateTime getButtonDateTime(TextProgressView button) {
        DateTime buttonDate = (DateTime) button.getTag();
        return buttonDate == null ? mSelectedDate : buttonDate;
    }

    public final void refeshButtonUi() {
        DateTime.now(mSelectedDate.getZone());

        int buttonCount = 42;

        for (int i = 0; i < buttonCount; i++) {
            TextProgressView button = mWeekdayButtonMap.get(i);

            // Button i shows mFirstButtonDate plus i days, which keeps the tags in line with the
            // map keys.
            DateTime buttonDate = mFirstButtonDate.withFieldAdded(DurationFieldType.days(), i);
            LocalDate buttonLocalDate = buttonDate.toLocalDate();
            DateTime buttonEndOfDay = DateUtils.getDateTimeAtEndOfDay(buttonDate);

            button.setTag(buttonDate);

            boolean isSelected = false;
            if(mSelectedDate != null) {
                // isEqual compares instants, so a button is marked selected only when its computed
                // date and mSelectedDate fall on the same millisecond.
                isSelected = buttonDate.isEqual(mSelectedDate);
            }

            int textColor = mColorBlack;
            Typeface font = mFontRegular;
            float fontSize = 14f;

            int primaryColor = mColorPrimary;
            int progress2Color = mColorReport;
            int progressBackgoundColor = mColorGrey300;

            if (isSelected) {
                button.setSelectedBackgroundColor(mcolorPrimaryVariant);
                button.setSelected(true);
                textColor = primaryColor;
                font = mFontBold;
                fontSize = 16f;
            } else {
                button.setSelected(false);
            }

            // The text color changes only when it differs from the target. A selected button gets
            // white instead of the target color, so on a later refresh it differs from the primary
            // color and is set to white again.
            if (button.getCurrentTextColor() != textColor) {
                if (!button.isSelected()) {
                    button.setTextColor(textColor);
                }
                else {
                    button.setTextColor(Color.WHITE);
                }

            }
            // Each style setter runs only when the value differs from what the button already
            // holds.
            if (button.getProgressColor() !=  primaryColor) {
                button.setProgressColor(primaryColor);
            }
            if (button.getProgress2Color() != progress2Color){
                button.setProgress2Color(progress2Color);
            }
            if (button.getProgressBackgroundColor() != progressBackgoundColor) {
                button.setProgressBackgroundColor(progressBackgoundColor);
            }
            if (button.getTypeface() != font) {
                button.setTypeface(font);
            }
            //Set the number display for the date button - we want to use the day of month
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            final String dayNumber = "" + buttonDate.getDayOfMonth();
            if (!TextUtils.equals(dayNumber, button.getText())) {
                button.setText(dayNumber);
            }

            //Retrieve dose data and set progress
            float progress = 0f;
            float progress2 = 0f;
            boolean isThumb = false;
            if (mAdherenceResolver != null) {
                AdherenceResolver.DoseCounts doseResults = mAdherenceResolver.mCachedDayDoseCounts.get(buttonLocalDate);
                progress = doseResults != null && doseResults.mDosesTotal > 0 ? doseResults.mPercentTaken : 0;
                progress /= 100f;

                doseResults = mAdherenceResolver.mCachedDayDoseCounts.get(buttonLocalDate);
                progress2 = doseResults != null && doseResults.mDosesTotal > 0 ? doseResults.mPercentMissed : 0;
                progress2 /= 100f;

                final Integer thumbSuccesses = mAdherenceResolver.mCachedDayAsNeededTakenCounts.get(buttonLocalDate);
                // The thumb marker shows when at least one as-needed dose was taken that day.
                isThumb = thumbSuccesses != null && thumbSuccesses > 0;
            }

            // Progress and thumb are pushed only when one of the three values changed.
            if (button.getProgress() != progress || button.mIsThumbEnabled != isThumb || button.getProgress2() != progress2) {
                button.setProgress(progress, progress2);
                button.setThumbEnabled(isThumb);
            }
        } /* for(buttonCount) */

        // Set day of week labels colors
        int selectedDayOfWeek = mSelectedDate.getDayOfWeek();
        Iterator<?> i = mDayOfWeekLabelMap.keySet().iterator();
        while (i.hasNext()) {
            int day = (int) i.next();
            TextView label = mDayOfWeekLabelMap.get(day);
            label.setTextColor(selectedDayOfWeek == day ? mColorPrimary : mColorBlack);
            label.setTypeface(selectedDayOfWeek == day ? mFontBold : mFontRegular);
        }

        // Turn off weeks with no content
        LinearLayout leastRelevantRow = mRowViewMap.get(5);
        DateTime endOfMonth = DateUtils.getLastDayOfMonth(mSelectedDate);
        if (DateUtils.getNumberOfDaysBetween(mFirstButtonDate, endOfMonth) >= 35) {
            leastRelevantRow.setVisibility(View.VISIBLE);
        } else {
            leastRelevantRow.setVisibility(View.GONE);
        }

        //Set month title
        final String monthTitle;
        final LocalDate selectedDateLocal = mSelectedDate.toLocalDate();
        if (mSelectedDate.getYear() == mCurrentYear) {
            monthTitle = selectedDateLocal.toString(DateUtils.LONG_MONTH_FORMAT);
        } else {
            monthTitle = selectedDateLocal.toString(DateUtils.LONG_MONTH_YEAR_FORMAT);
        }
        mMonthTitle.setText(monthTitle);

        // Refresh the expanded state
        setExpanded(mExpanded);
    }
    /**
     * Source of per-day dose counts; while it is null, every button shows empty progress.
     */
    public AdherenceResolver mAdherenceResolver;

    public void setSelectedDate(final DateTime date) {
        // Re-selecting an equal date does nothing; otherwise the grid start moves to the new
        // date's month before the refresh.
        if (mSelectedDate != null && mSelectedDate.equals(date)) {
            return;
        }
        mSelectedDate = date;
        mFirstButtonDate = DateUtils.getFirstDateOfWeek(DateUtils.getFirstDayOfMonth(date));

        refeshButtonUi();
    }

    public void setListener(OnDateClickListener listener) {
        // Null restores the no-op listener so clicks never call through a null reference.
        if (listener == null) {
            mListener = OnDateClickListener.FALLBACK;
        } else {
            mListener = listener;
        }
    }

}
