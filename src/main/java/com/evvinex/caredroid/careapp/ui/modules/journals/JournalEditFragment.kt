/*
 * Edits a journal entry draft for the selected person, made of a text body and at most one
 * attached photo. It fills in BaseEditFragment's draft hooks: building an empty Journal draft,
 * filtering stored drafts to that person, restoring and reading the text field, checking that a
 * body or a photo is present, stamping the time before commit and logging analytics. The camera
 * menu button starts a picker request tagged with TAG. Its result comes back as a
 * ResourcePickerEvent through an Otto subscription, sets both photo URLs to the thumbnail and
 * calls refreshMediafields. refreshMediafields shows the photo and disables the camera button
 * until onDeleteButtonClicked removes the photo.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.transition.applyVisibility
import androidx.transition.changeKeyboardVisibilityFromWindow
import androidx.transition.getTimeNowUTCStr
import androidx.transition.isFieldIsValid
import androidx.transition.loadAndFitPicture

import butterknife.BindView

import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.model.Journal
import com.evvinex.caredroid.careapp.model.MutableEntry
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView
import com.evvinex.caredroid.careapp.ui.view.ClearEditText
import com.j256.ormlite.stmt.QueryBuilder
import com.squareup.otto.Subscribe
import com.walmart.caredroid.R

import app.helpers.AppHelper

import org.json.JSONObject

open class JournalEditFragment : BaseEditFragment<Journal>() {

    /**
     * Created without a Looper, so it posts to the looper of the thread that constructs the
     * fragment; it is used only for the delayed keyboard in onDraftLoaded.
     */
    @JvmField
    val mHandler = Handler()

    @BindView(R.id.module_journal_edit_photo_root)
    lateinit var mPhotoRoot: View

    @BindView(R.id.module_journal_edit)
    lateinit var mEditView: ClearEditText

    @BindView(R.id.module_journal_edit_avatar)
    lateinit var mAvatarView: AvatarCircleView

    @BindView(R.id.module_journal_edit_name)
    lateinit var mNameView: TextView

    @BindView(R.id.module_journal_edit_photo)
    lateinit var mPhotoView: ImageView

    companion object {
        /**
         * Sent as the picker target and checked in onResourcePickerEvent, so picker events meant
         * for other screens are ignored.
         */
        @JvmField
        val TAG: String = JournalEditFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(staticUri: Uri): JournalEditFragment {
            val fragment = JournalEditFragment()
            val args = Bundle()
            args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, staticUri)
            fragment.arguments = args
            // Keeps this instance across configuration changes, so the draft and mHandler survive
            // recreation of the activity.
            fragment.retainInstance = true
            return fragment
        }
    }

    /**
     * Override to setup AppBar.
     */
    override fun setupComponentAppBar(view: View, menuResId: Int) {
        // Swaps in the menu with the camera button whatever menuResId was passed, then makes that
        // button visible.
        super.setupComponentAppBar(view, R.menu.component_app_toolbar_edit_menu_with_cam)
        mComponentEditAppBar.findMenuButton<View>(com.evvinex.caredroid.careapp.ui.components.R.id.component_app_toolbar_menu_cam).applyVisibility(true)
    }

    /**
     * Restricts the draft query to the drafts of the selected person.
     */
    override fun setupDraftLoader(qb: QueryBuilder<Journal, Long>) {
        // The Where returned by AppHelper.andEqualsBoolean for is_draft is chained with
        // person_local_id, so only drafts whose local id matches mPersonSelected load.
        val whereToBeginWith = qb.where()
        AppHelper.andEqualsBoolean(true, whereToBeginWith, "is_draft")
                .eq("person_local_id", mPersonSelected.localId)
    }

    /**
     * Override to restore your fields from your draft object.
     */
    override fun restoreFieldsFromDraft() {
        // Stops unless ensureView passes; the lateinit views below throw
        // UninitializedPropertyAccessException if read before they are bound.
        if (!ensureView()) {
            return
        }
        // Any of these three can still be null here, and each is dereferenced below.
        if (mPersonYou == null || mPersonSelected == null || mDraft == null) {
            return
        }
        val youContact = mPersonYou!!.contact
        mAvatarView.load(youContact.avatarMedium, youContact.personLocalId)

        mNameView.text = Contact.resolveNameFromSession(activity, mPersonYou!!.id, SessionController.getInstance().personId,
                youContact.bestName, R.string.you)
        val ownerFirstName = mPersonSelected.contact.bestName
        // When the session person is the selected person, the hint is built with the "yourself"
        // string; otherwise it uses the selected contact's bestName.
        val hint = getString(
                R.string.module_journal_edit_hint,
                if (TextUtils.equals(SessionController.getInstance().personId, mPersonSelected.id)) getString(R.string.yourself) else ownerFirstName)
        mEditView.hint = hint
        mEditView.setText((mDraft as Journal).body)
        // Runs last so the photo area and the camera button reflect the restored draft's photo.
        refreshMediafields()
    }

    /**
     * Override to return the correct draft object and only this one.
     */
    override fun getEmptyDraft(): Journal {
        val personId: String = mPersonSelected.id
        val personLocalId = mPersonSelected.localId
        // The entry belongs to the selected person but its author is mPersonYou, and the two may
        // differ.
        val draft: Journal = Journal.create(personLocalId, personId)
        draft.setIsDeletable(true)
        draft.authorId = mPersonYou.id
        draft.type = MutableEntry.Type.JournalEntry.toString()
        return draft
    }

    /**
     * Use to prepare draft with field values.
     */
    override fun prepareDraftFromFields() {
        (mDraft as Journal).body = mEditView.trimmedText
    }

    /**
     * Override to check for draft fields validity.
     */
    override fun isDraftValid(): Boolean {
        val bodyIsValid = (mDraft as Journal).body.isFieldIsValid()
        val photoIsVallid = (mDraft as Journal).getPhotoInlineUrl().isFieldIsValid()
        // Either part alone is enough, so a photo with no text passes; only when both checks fail
        // does the alert show and the save stop.
        if (!bodyIsValid && !photoIsVallid) {
            CareDroidToast.showText(activity, R.string.module_journal_edit_write_something, CareDroidToast.Style.ALERT)
            return false
        }
        return true
    }

    /**
     * Use to prepare draft with field values before commit (Time, etc.)
     */
    override fun prepareDraftForCommit() {
        (mDraft as Journal).timeStamp = getTimeNowUTCStr()
    }

    /**
     * Method called when draft is saved.
     *
     * @param notifyParent true if the journals list has to be notified of the change.
     */
    override fun onDraftSaved(notifyParent: Boolean) {
        // The journals adapter is told before the call is handed to the two-argument overload with
        // a null second argument.
        if (notifyParent) {
            JournalsAdapter.notifyJournalsChanges()
        }
        onDraftSaved(notifyParent, null)
    }

    /**
     * Called once the draft is loaded.
     */
    override fun onDraftLoaded() {
        // The view is checked again inside the callback because it can be destroyed during the 500
        // ms delay.
        mHandler.postDelayed({
            if (ensureView()) {
                changeKeyboardVisibilityFromWindow(getActivity(), mEditView, true)
            }
        }, 500)
    }

    /**
     * Logs the analytics event for the added entry.
     */
    override fun logEntityAnalytics() {
        val eventParams = JSONObject()
        // The Photo parameter is true only when an inline photo URL is set; the body text is not
        // reported.
        Analytics.getInstance().put(eventParams, "Photo", !TextUtils.isEmpty((mDraft as Journal).getPhotoInlineUrl()))
        Analytics.getInstance().trackModuleEvent("Item added", "Journal entry", eventParams)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_journal_edit
    }

    /**
     * Deletes the temporary photo file while mDraft still holds photoFullUrl, before the base
     * class handles the cancel.
     */
    override fun cancelEditFragment() {
        (mDraft as Journal).deleteTempFile(activity!!.applicationContext, (mDraft as Journal).photoFullUrl)
        super.cancelEditFragment()
    }

    override fun onComponentEditAppBarCamClicked() {
        changeKeyboardVisibilityFromWindow(activity, mEditView, false)
        mComponentEditAppBar.buttonCamera.requestFocus()
        // The request is tagged with TAG and scoped to the person from this fragment's uri and the
        // "journal" module; the picked image returns as a ResourcePickerEvent.
        mCallback.onModuleActionAsked(
                ModuleUri.performActionPicker(ResourcePicker.Builder
                    .create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY)
                    .generateThumbnail()
                    .withTarget(TAG)
                )
                    .forPerson(ModuleUri.getPersonId(uri))
                    .on("journal")
                    .build()
        )
    }

    fun refreshMediafields() {
        // Show the photo if a photo inline is present
        val draftPhotoInlineUrl = (mDraft as Journal).getPhotoInlineUrl()
        if (!TextUtils.isEmpty(draftPhotoInlineUrl)) {
            loadAndFitPicture(
                    baseActivity!!,
                    draftPhotoInlineUrl,
                    mPhotoView,
                    R.dimen.photo_inline_journal_width,
                    R.dimen.photo_inline_journal_height
            )
            mPhotoRoot.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the photo area takes no space when there is no photo.
            mPhotoRoot.visibility = View.GONE
        }

        // Disable the camera button while a photo is attached
        val hasEntityPhoto = !TextUtils.isEmpty((mDraft as Journal).getPhotoInlineUrl())
        val imageButton = mComponentEditAppBar.buttonCamera
        // Disabled while a photo is attached, so a draft holds at most one photo; the tint marks
        // the disabled state and is cleared once the photo is gone.
        imageButton.isEnabled = !hasEntityPhoto
        if (hasEntityPhoto) {
            val color = resources.getColor(R.color.color_on_surface_variant)
            imageButton.setColorFilter(color)
        } else {
            imageButton.clearColorFilter()
        }
    }

    /**
     * Removes the attached photo, its temporary file too, which gives the camera button back.
     */
    fun onDeleteButtonClicked() {
        val journal = mDraft as Journal
        journal.deleteTempFile(activity!!.applicationContext, journal.photoFullUrl)
        // Clearing both URLs makes isDraftValid depend on the body alone again.
        journal.setPhotoFullUrl(null)
        journal.setPhotoInlineUrl(null)
        refreshMediafields()
    }

    @Subscribe
    open fun onResourcePickerEvent(event: ResourcePickerEvent) {
        if (!event.matchTarget(TAG)) {
            return
        }

        // A cancelled pick only closes the progress dialog and leaves the draft as it was.
        if (event.mCancelled) {
            // Hide progress
            hideProgressDialog()
            return
        }

        if (event.isProcessing()) {
            // The dialog opens only on the processing event whose mProcessing is 0; later
            // processing events leave it as it is.
            if (event.mProcessing == 0) {
                // Show progress
                showProgressDialog(false, getString(R.string.picker_processing))
            }
        } else if (event.mProcessed) {

            // Hide progress
            hideProgressDialog()

            val resourceType = event.getType()
            // Only a result whose type has ordinal 0 is read, and it is cast to
            // ResourceMediaImage; results of other types are dropped once the dialog is hidden.
            if (resourceType.ordinal == 0) {
                // The thumbnail path becomes both the full and the inline URL; a null result or an
                // empty thumbnail leaves the draft unchanged.
                val resourceMediaImage = event.mResult as ResourceMediaImage?
                if (resourceMediaImage != null && !TextUtils.isEmpty(resourceMediaImage.mFileThumbnail)) {
                    (mDraft as Journal).setPhotoFullUrl(resourceMediaImage.mFileThumbnail)
                    (mDraft as Journal).setPhotoInlineUrl(resourceMediaImage.mFileThumbnail)
                    refreshMediafields()
                }
            }
        } else if (event.mFailed) {

            // Hide progress
            hideProgressDialog()
            // A failed pick only shows the error; any photo already attached stays on the draft.
            CareDroidToast.showText(activity, event.getErrorMessage(baseActivity), CareDroidToast.Style.ALERT, 0)
        }
    }
}
