package com.evvinex.caredroid.careapp.ui.components.apptoolbar

/**
 * What the left button of the AppToolbar shows and does; the ordinal is the value of the
 * AppToolbar's navigation type attribute.
 */
enum class AppToolbarNavigationType {
    /**
     * The current person's avatar, opening the person's profile.
     */
    AVATAR,

    /**
     * A back arrow, closing the screen.
     */
    BACK
}
