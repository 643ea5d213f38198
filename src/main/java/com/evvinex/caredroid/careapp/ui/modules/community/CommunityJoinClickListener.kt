/*
 * Dialog button listener that ignores which button was pressed and builds a modal edit-action URI
 * for the community module, then hands it to onJoinClicked. The URI carries the result URI, the
 * source, the person URI and the post-join action as a parcelable argument under
 * CommunityJoinFragment.KEY_POST_ACTION.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.content.DialogInterface
import android.net.Uri

import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

class CommunityJoinClickListener(private val onJoinClicked: (Uri) -> Unit,
                                 private val resultUri: Uri,
                                 private val source: String,
                                 private val postAction: CommunityJoinPostAction,
                                 private val personUri: Uri): DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        onJoinClicked(ModuleUri.performActionEdit().withModuleResultUri(resultUri)
                .withSource(source)
                .withParcelableArgument(CommunityJoinFragment.KEY_POST_ACTION, postAction)
                .modal()
                .forPerson(personUri)
                .on("community").build())
    }

}
