/*
 * Shared touch listener that hands every touch on its view to the adherence fragment's static
 * consumeTouch handler.
 */
package app.ui.medications.adherence;

import android.view.MotionEvent;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceFragment;

public final class AdherenceTouchListener implements View.OnTouchListener {
    public static final AdherenceTouchListener instance = new AdherenceTouchListener();

    private AdherenceTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        AdherenceFragment.consumeTouch(view, motionEvent);
        // Returning true marks the event consumed, so the view's own onTouchEvent is skipped.
        return true;
    }
}
