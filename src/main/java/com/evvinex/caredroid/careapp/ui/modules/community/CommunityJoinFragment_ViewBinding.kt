/*
 * Wires CommunityJoinFragment's views by hand. It looks up the toolbar and the username field by
 * id. It also puts a debounced click listener on the join button, which closes the keyboard,
 * checks the username and then either starts the join or refocuses the field. unbind detaches that
 * listener and may be called only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.transition.closeKeyboardWithDelay
import butterknife.Unbinder
import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Utils
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.walmart.caredroid.R

class CommunityJoinFragment_ViewBinding(target: CommunityJoinFragment, source: View) : Unbinder {

    /**
     * Set to null in unbind, so a second unbind throws IllegalStateException.
     */
    private var target: CommunityJoinFragment? = target
    private var joinCtaView: View? = null

    init {
        target.run {
            toolbar = Utils.findRequiredViewAsType(source, R.id.module_community_join_toolbar, "field 'toolbar'", Toolbar::class.java)
            username = Utils.findRequiredViewAsType(source, R.id.module_community_join_username, "field 'username'", TextInputLayoutExt::class.java)
            // Butterknife's findRequiredView throws if the layout lacks this id.
            Utils.findRequiredView(source, R.id.module_community_join_cta, "method 'onJoinClicked'").run {
                joinCtaView = this
                setOnClickListener(object : DebouncingOnClickListener() {
                    override fun doClick(view: View) {
                        activity?.closeKeyboardWithDelay()
                        // The check uses the trimmed text, so a name made only of spaces counts as
                        // empty and gets the error message.
                        val empty = username.run {
                            val message = context.getString(R.string.error_field_must_not_be_empty)
                            val isEmpty = TextUtils.isEmpty(trimmedText)
                            if (isEmpty) {
                                applyError(message)
                            }
                            isEmpty
                        }
                        if (!empty) {
                            joinViewModel.joinCommunity(username.text)
                        } else {
                            focusOnUsername()
                        }
                    }
                })
            }
        }
    }

    override fun unbind() {
        target?.let {
            target = null
            // Removing the listener drops the reference the anonymous listener holds to the
            // fragment.
            joinCtaView?.setOnClickListener(null)
            joinCtaView = null
        } ?: throw IllegalStateException("Bindings already cleared.")
    }
}
