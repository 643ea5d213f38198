/*
 * Finds a dashboard card by the headline text it shows and presses its buttons, so tests act on
 * cards the way a user does.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.walmart.caredroid.R;

/** The cards the dashboard shows, as the user finds them: by their headline. */
public final class DashboardCards {

    /**
     * Only static helpers, so no instance is ever made.
     */
    private DashboardCards() {
    }

    /** The shown card whose headline is that text, or null. */
    public static View withHeadline(DashboardFragment dashboard, String headline) {
        // Null while the fragment has no view yet, so callers can poll this method until the card
        // appears.
        if (dashboard.getView() == null) return null;
        RecyclerView cards = dashboard.getView().findViewById(R.id.amalia_recycled_list);
        // Only the children the RecyclerView has laid out at that moment are searched, so a card
        // scrolled off the screen is not found.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            TextView title = card.findViewById(R.id.card_design_playground_headline);
            if (title != null && title.isShown() && headline.equals(title.getText().toString())) return card;
        }
        return null;
    }

    /** Taps the card's primary button (its call to action). */
    public static void tapPrimary(View card) {
        // Throws a NullPointerException if the card has no primary button.
        card.findViewById(R.id.card_design_playground_primary_btn).performClick();
    }

    /** Taps the card's secondary button ("Not now"). */
    public static void tapSecondary(View card) {
        // Throws a NullPointerException if the card has no secondary button.
        card.findViewById(R.id.card_design_playground_secondary_btn).performClick();
    }
}
