package com.evvinex.caredroid.amalia

/**
 * Use this interface to signal that the component using it is intercepting the "onBackButtonPressed" system event.
 */
interface AmaliaBackPressInterceptor {

    /**
     * Called when the user pressed the system back button.
     * This method should return true to prevent the default behavior.
     */
    fun onBackButtonPressed(): Boolean
}
