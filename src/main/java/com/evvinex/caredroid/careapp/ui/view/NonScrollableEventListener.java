/*
 * Receiver type for touch events a list could not scroll with; Provider lets a screen hand one out
 * to the lists it hosts.
 */
package com.evvinex.caredroid.careapp.ui.view;

/**
 * Takes the touch events a list could not scroll with (see DelegateNonScrollEventListView), so a
 * surrounding pane can move instead.
 */
public interface NonScrollableEventListener {

    /**
     * A screen that hands out the listener for the lists it hosts.
     */
    interface Provider {
        NonScrollableEventListener getNonScrollableEventListener();
    }
}
