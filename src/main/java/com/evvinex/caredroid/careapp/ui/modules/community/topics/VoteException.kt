/*
 * Reports a failed vote to the view using the generic something-went-wrong string resource.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.walmart.caredroid.R

internal fun CommunityTopicsViewerPresenter.voteException() = this.pushState(CommunityTopicsViewerViewState.CastVoteFailed(
    applicationContext.getString(R.string.error_something_went_wrong)))
