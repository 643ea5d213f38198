/*
 * Binds the topic edit fragment's views by looking up each id in the source view and assigning it
 * to a field of the target. Each lookup fails with a message naming the field if the view is
 * missing or has the wrong type. Two views also get click listeners that call handler methods on
 * the target. Their references are kept so that unbind can detach those listeners. All binding
 * happens in the constructor, and unbind may then run exactly once, since a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import butterknife.Unbinder
import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Utils

import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView
import com.evvinex.caredroid.careapp.ui.view.PreviewImagesLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.walmart.caredroid.R

@Suppress("UNCHECKED_CAST")
@SuppressWarnings("all")
class CommunityTopicsEditFragment_ViewBinding(target: CommunityTopicsEditFragment, source: View) :
    Unbinder {

    /**
     * Nullable so that unbind can drop the fragment; null is the marker that bindings were already
     * cleared.
     */
    var target: CommunityTopicsEditFragment? = target

    /**
     * Kept only so unbind can detach the click listener; the fragment's own field keeps the typed
     * view.
     */
    var voiceFabView: View? = null
    var addImageView: View? = null

    init {
        target.avatar = Utils.findRequiredViewAsType<AvatarCircleView>(
            source, R.id.module_community_topic_edit_avatar, "field 'avatar'",
            AvatarCircleView::class.java
        )
        target.name = Utils.findRequiredViewAsType<TextView>(
            source,
            R.id.module_community_topic_edit_name, "field 'name'", TextView::class.java
        )
        target.title = Utils.findRequiredViewAsType<EditText>(
            source,
            R.id.module_community_topic_edit_title, "field 'title'", EditText::class.java
        )
        target.body = Utils.findRequiredViewAsType<EditText>(
            source,
            R.id.module_community_topic_edit_body, "field 'body'", EditText::class.java
        )
        target.toolbar = Utils.findRequiredViewAsType<Toolbar>(
            source,
            R.id.module_community_topic_edit_toolbar, "field 'toolbar'", Toolbar::class.java
        )
        target.root = Utils.findRequiredViewAsType<LinearLayout>(
            source,
            R.id.module_community_topic_edit_top_root, "field 'root'",
            LinearLayout::class.java
        )
        target.previewImagesLayout = Utils.findRequiredViewAsType<PreviewImagesLayout>(
            source,
            R.id.module_community_topic_edit_images,
            "field 'previewImagesLayout'",
            PreviewImagesLayout::class.java
        )
        // One lookup serves both the field and the click handler, so the error message names both.
        var view =
            Utils.findRequiredView(source, R.id.module_community_topic_edit_voice_fab, "field 'voiceFab' and method 'onVoiceRecognitionClickAsked'")
        target.voiceFab = Utils.castView(
            view,
            R.id.module_community_topic_edit_voice_fab,
            "field 'voiceFab'",
            FloatingActionButton::class.java
        )
        voiceFabView = view
        // The debouncing listener drops a tap that arrives while an earlier one is still being
        // handled, so a double tap does not start voice recognition twice.
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(p0: View) {
                target.onVoiceRecognitionClickAsked()
            }
        })
        // The variable is reused, and this view gets only a click handler, so no field on the
        // target is assigned.
        view = Utils.findRequiredView(
            source,
            R.id.module_community_topic_edit_fab,
            "method 'onAddImageClicked'"
        )
        addImageView = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(p0: View) {
                target.onAddImageClicked()
            }
        })
    }

    override fun unbind() {
        // Reading and nulling the target first makes a second unbind fail here, before listeners
        // are touched twice.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        // The views are lateinit and cannot be cleared; dropping the target releases them.

        voiceFabView?.setOnClickListener(null)
        // Nulling the reference lets the view be collected along with the fragment.
        voiceFabView = null

        addImageView?.setOnClickListener(null)
        addImageView = null
    }
}
