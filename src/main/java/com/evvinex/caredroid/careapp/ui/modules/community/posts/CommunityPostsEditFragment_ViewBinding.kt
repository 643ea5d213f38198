/*
 * Binds the post edit fragment's layout by looking up each required view by id and assigning it to
 * the fragment's fields. It then attaches debounced click listeners to the voice button and the
 * add-image button. A voice click asks the module callback to perform speech recognition for the
 * fragment's uri. An image click opens a camera-or-gallery image picker aimed at the fragment's
 * tag, or shows a snackbar when offline. The two clickable views are kept so unbind can detach
 * their listeners. unbind works once, and a second call throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.posts

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.transition.snackbarCheckInternet
import butterknife.Unbinder
import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Utils
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView
import com.evvinex.caredroid.careapp.ui.view.PreviewImagesLayout
import com.evvinex.caredroid.networksupport.NetworkController
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.walmart.caredroid.R

/**
 * View binding of the post edition fragment
 */
class CommunityPostsEditFragment_ViewBinding(
    target: CommunityPostsEditFragment, view: View
) : Unbinder {
    /**
     * These are held only so unbind can remove their click listeners.
     */
    private var voiceFabView: View? = null
    private var addImageView: View? = null

    /**
     * Null marks the binding as already unbound.
     */
    private var target: CommunityPostsEditFragment? = target

    override fun unbind() {
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

        // Clearing the target first makes any later unbind call throw.
        this.target = null

        // The views are lateinit and cannot be cleared; dropping the target releases them.

        voiceFabView?.setOnClickListener(null)
        // Removing the listener drops its reference to the fragment captured in the anonymous
        // object.
        voiceFabView = null
        addImageView?.setOnClickListener(null)
        addImageView = null
    }

    /**
     * ButterKnife init
     */
    init {

        // #### Content
        target.body = Utils.findRequiredViewAsType(view, R.id.module_community_post_edit_body, "field 'body'", EditText::class.java)
        // findRequiredViewAsType throws when the id is missing or the view has another type. The
        // quoted text only feeds that error message.
        target.avatar = Utils.findRequiredViewAsType(view, R.id.module_community_post_edit_avatar, "field 'avatar'", AvatarCircleView::class.java)
        target.name = Utils.findRequiredViewAsType(view, R.id.module_community_post_edit_name, "field 'name'", TextView::class.java)

        // #### Toolbar
        target.toolbar = Utils.findRequiredViewAsType(view, R.id.module_community_post_edit_toolbar, "field 'toolbar'", Toolbar::class.java)

        // #### Top root
        target.root = Utils.findRequiredViewAsType(view, R.id.module_community_post_edit_top_root, "field 'root'", LinearLayout::class.java)
        target.previewImagesLayout = Utils.findRequiredViewAsType(view, R.id.module_community_post_edit_images, "field 'previewImagesLayout'", PreviewImagesLayout::class.java)

        // #### Voice
        val voiceFab = Utils.findRequiredView(view, R.id.module_community_post_edit_voice_fab, "field 'voiceFab' and method 'onVoiceRecognitionClickAsked'")
        // The view is looked up once as a plain View and then cast for the field, so the field and
        // the listener use the same instance.
        target.voiceFab = Utils.castView(voiceFab, R.id.module_community_post_edit_voice_fab, "field 'voiceFab'", FloatingActionButton::class.java)
        voiceFabView = voiceFab
        // DebouncingOnClickListener drops repeated clicks that arrive in quick succession.
        voiceFab.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View?) {
                with(target) {
                    // Inside with(target), moduleCallback and uri are read from the fragment at
                    // click time.
                    moduleCallback.onModuleActionAsked(ModuleUri.perform("speech_recognition").forPerson(uri).build())
                }
            }
        })

        // #### Add image
        val addImage = Utils.findRequiredView(view, R.id.module_community_post_edit_fab, "method 'onAddImageClicked'")
        // This view has no fragment field and is kept only for unbind.
        addImageView = addImage
        addImage.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View?) {
                with(target) {
                    // Connectivity is checked on each click, not at bind time.
                    if (NetworkController.getInstance().isOnline) {
                        // withTarget routes the picked image back by the fragment's TAG. Unlike
                        // the voice action, this one is built forEveryone instead of for a person.
                        moduleCallback.onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY)
                                .withTarget(CommunityPostsEditFragment.TAG).generateThumbnail()).forEveryone().build())
                    } else {
                        // The snackbar extension is called on the fragment.
                        this.snackbarCheckInternet()
                    }
                }
            }
        })

        // Resource lookup whose result is not used
        view.context.resources.getString(R.string.error_something_went_wrong)
    }
}
