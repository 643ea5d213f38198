package com.evvinex.caredroid.careapp.ui.modules.community

import com.talmetec.amalia.core.ViewState

/**
 * Common type of the states the community presenters (home, favorites) push to their views.
 */
interface CommunityViewState : ViewState
