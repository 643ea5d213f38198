/*
 * Shows a failed vote using only the first error message.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

internal fun CommunityTopicsViewerPresenter.voteFailure(errors: List<String>) =
    this.pushState(CommunityTopicsViewerViewState.CastVoteFailed(errors[0]))
