package com.evvinex.caredroid.careapp.ui.modules.community

import com.talmetec.amalia.core.ViewEvent

/**
 * Common type of the events the community views (home, favorites) send to their presenters.
 */
interface CommunityViewEvent : ViewEvent
