package com.evvinex.caredroid.careapp.ui.modules.community

import android.net.Uri
import androidx.transition.showCommunityJoinPrompt
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate

/**
 * Asks from a view delegate whether the user wishes to join the community, for the delegate's
 * person uri; [onJoinClicked] gets the uri to open once the user accepts.
 */
fun BaseCaredroidViewDelegate.showCommunityJoinPrompt(source: String?,
                                                      destinationUri: Uri? = null,
                                                      action: CommunityJoinPostAction? = null,
                                                      onJoinClicked: (Uri) -> Unit,
                                                      onCancelClicked: () -> Unit = {}) =
        showCommunityJoinPrompt(context, uri, source, destinationUri, action, onJoinClicked, onCancelClicked)
