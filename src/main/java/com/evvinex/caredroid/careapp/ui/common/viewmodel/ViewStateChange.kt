/*
 * Closed set of view states posted to viewStatusLiveData, covering fetching and submitting, their
 * outcomes, missing network and fatal errors.
 */
package com.evvinex.caredroid.careapp.ui.common.viewmodel

sealed class ViewStateChange {
    object FetchSuccess : ViewStateChange()
    object FetchFailure : ViewStateChange()
    object NoNetwork : ViewStateChange()
    object FatalError : ViewStateChange()

    object Fetching : ViewStateChange()

    object Submitting : ViewStateChange()
    object SubmitSuccess : ViewStateChange()
    /**
     * errorMessages defaults to a one-item list holding errorMessage.
     */
    data class SubmitFailure(val errorMessage: String, val errorMessages: List<String> = listOf(errorMessage)) : ViewStateChange()
}
