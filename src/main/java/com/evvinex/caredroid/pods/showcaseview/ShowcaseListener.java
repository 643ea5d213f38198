/*
 * A ShowcaseView calls this at both of its lifecycle points and passes itself each time, so one
 * listener can serve several views.
 */
package com.evvinex.caredroid.pods.showcaseview;

/**
 * Told when a {@link ShowcaseView} is shown (its show animation starts) and when it is dismissed
 * (it leaves the window).
 */
public interface ShowcaseListener {

    void onShowcaseDisplayed(ShowcaseView showcaseView);

    void onShowcaseDismissed(ShowcaseView showcaseView);
}
