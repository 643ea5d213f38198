package com.evvinex.caredroid.pods.recurrencepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Horizontal linear layout that passes the suggested width of each of the seven day buttons to the
 * {@link WeekButton} widget.
 */
public class LinearLayoutWithMaxWidth extends LinearLayout {

    public LinearLayoutWithMaxWidth(Context context) {
        super(context);
    }

    /**
     * The width hint is sent before super.onMeasure so that the WeekButton children measured
     * inside it come after the hint. For example, 700 px gives 100 per day. Integer division drops
     * any remainder.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One seventh of the available width for each day of the week
        WeekButton.setSuggestedWidth(View.MeasureSpec.getSize(widthMeasureSpec) / 7);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public LinearLayoutWithMaxWidth(Context context, AttributeSet xml) {
        super(context, xml);
    }

    public LinearLayoutWithMaxWidth(Context context, AttributeSet xml, int defStyle) {
        super(context, xml, defStyle);
    }

}
