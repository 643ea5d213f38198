/*
 * Pushes a resolution-needed dialog state tagged feature_not_available, showing the localized oops
 * title, the message given at construction and an Ok button.
 */
package com.evvinex.caredroid.auth.main

import com.evvinex.caredroid.auth.R

public class FeatureCheckedFailedHandler(
    private val mainAuthPresenter: MainAuthPresenter,
    private val message: String
) {

    public suspend operator fun invoke(): Unit {
        mainAuthPresenter.pushState(MainAuthViewState.RenderResolutionNeededDialog("feature_not_available", null, mainAuthPresenter.applicationContext.getString(R.string.module_auth_resolution_title_oops), message, "Ok", null))
    }
}
