/*
 * Edits a draft Upload for the selected person, made of one picture from the camera or gallery
 * plus a text body. When a draft loads with no picture, the fragment asks its module host to open
 * the resource picker. The picker's answer comes back as an Otto ResourcePickerEvent, filtered by
 * TAG, which fills in the file name, path and type on the draft and refreshes the photo preview
 * and camera button. Before commit, the body comes from the text field, timestamps and the update
 * author are set, and drafts without a usable local file path are rejected.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.transition.applyVisibility
import androidx.transition.changeKeyboardVisibilityFromWindow
import androidx.transition.getTimeNowUTCStr
import androidx.transition.isFieldIsValid
import androidx.transition.loadAndFitPicture
import butterknife.BindView
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent
import com.evvinex.caredroid.careapp.model.Upload
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment
import com.evvinex.caredroid.careapp.ui.view.ClearEditText
import com.j256.ormlite.stmt.QueryBuilder
import com.squareup.otto.Subscribe
import com.walmart.caredroid.R
import com.evvinex.caredroid.careapp.ui.components.R as ComponentsR
import java.text.SimpleDateFormat
import java.util.Date

class UploadEditFragment : BaseEditFragment<Upload>() {
    companion object {
        @JvmField val TAG = UploadEditFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(uri: Uri) = UploadEditFragment().also {
            it.arguments = Bundle().apply {
                putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri)
            }

            // Keeps this fragment instance across activity recreation, so the draft and the posted
            // keyboard task are not lost on a configuration change.
            it.retainInstance = true
        }

        /**
         * Names picked pictures as year_month_day_hourminutesecond with a .jpg suffix, in the
         * device's default time zone, so two picks within the same second get the same name.
         */
        @JvmField val DATE_FORMAT = SimpleDateFormat("yyyy_MM_dd_HHmmss")
    }

    @BindView(R.id.module_upload_edit) lateinit var mEditView: ClearEditText

    @BindView(R.id.module_upload_edit_photo_root) lateinit var mPhotoRoot: View
    @BindView(R.id.module_upload_edit_photo) lateinit var mPhotoView: ImageView

    /**
     * Created with no Looper argument, so it posts to the thread that builds the fragment; only
     * the delayed keyboard opening uses it.
     */
    private val mHandler = Handler()

    override fun cancelEditFragment() {
        (mDraft as Upload).deleteOriginalFile(baseActivity!!.applicationContext)
        super.cancelEditFragment()
    }

    /**
     * The author comes from mPersonYou, while the person id and local id come from
     * mPersonSelected, the same local id setupDraftLoader filters on.
     */
    override fun getEmptyDraft(): Upload = Upload.create(mPersonSelected.localId).apply {
        authorId = mPersonYou.id
        personId = mPersonSelected.id
        personLocalId = mPersonSelected.localId
    }

    override fun isDraftValid(): Boolean {
        // Shows an alert toast and blocks the draft when it has no valid picture path.
        if (!(mDraft as Upload).uploadLocalFilePath.isFieldIsValid()) {
            CareDroidToast.showText(activity, R.string.module_upload_edit_missing_picture, CareDroidToast.Style.ALERT)
            return false
        }
        return true
    }

    override fun onComponentEditAppBarCamClicked() {
        // The request is tagged with TAG so that onResourcePickerEvent can tell its own results
        // apart; it is routed through mCallback for the person in this fragment's uri, on "files".
        val pickerBuilder = ResourcePicker.Builder.create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY)
                .withTarget(TAG)
        mCallback.onModuleActionAsked(
                ModuleUri.performActionPicker(pickerBuilder)
                        .forPerson(ModuleUri.getPersonId(uri))
                        .on("files")
                        .build()
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        return view
    }

    override fun onDraftLoaded() {
        // Runs only once the view is ready and the draft has no picture, so a restored draft that
        // already has a photo does not reopen the picker.
        if (ensureView() && TextUtils.isEmpty((mDraft as Upload).uploadLocalFilePath)) {
            // Hook: We open the camera when draft is loaded, when no picture
            onComponentEditAppBarCamClicked()
        }
    }

    @Subscribe fun onResourcePickerEvent(event: ResourcePickerEvent) {
        // Events aimed at other picker targets are ignored.
        if (!event.matchTarget(TAG)) return

        if (event.mCancelled) {
            hideProgressDialog()
        } else if (event.mFailed) {
            hideProgressDialog()
            // A failed pick cancels the whole edit, which also runs the file deletion in
            // cancelEditFragment.
            cancelEditFragment()
            CareDroidToast.showText(activity, R.string.resource_picker_failed, CareDroidToast.Style.ALERT)
        } else if (event.isProcessing) {
            // Only a processing event whose mProcessing is 0 opens the progress dialog; other
            // values leave the dialog as it is.
            if (event.mProcessing == 0) {
                showProgressDialog(false, getString(R.string.picker_processing))
            }
        } else if (event.mProcessed) {
            hideProgressDialog()
            when (event.type) {
                Resource.Type.IMAGE -> {
                    (event.mResult as ResourceMediaImage?)?.let {
                        // An empty original path leaves the draft unchanged and shows no preview.
                        if (!TextUtils.isEmpty(it.mFilePathOriginal)) {
                            (mDraft as Upload).uploadFileName = DATE_FORMAT.format(Date()) + ".jpg"
                            (mDraft as Upload).uploadLocalFilePath = it.mFilePathOriginal
                            (mDraft as Upload).uploadFileType = "image/jpeg"

                            refreshMediaFields()

                            mHandler.postDelayed({
                                // After the 500 ms delay the fragment may have lost its view or
                                // never bound the field, so the keyboard is opened on the body
                                // field only if both still exist.
                                if (mView != null && this::mEditView.isInitialized) {
                                    changeKeyboardVisibilityFromWindow(activity, mEditView, true)
                                }
                            }, 500)
                        }
                    }
                }

                else -> { }
            }
        }
    }

    override fun prepareDraftForCommit() {
        // One timestamp serves both fields, so on a first commit createdAt and updatedAt match;
        // createdAt is kept once it is set.
        val currentDateTime = getTimeNowUTCStr()

        if (TextUtils.isEmpty((mDraft as Upload).createdAt)) {
            (mDraft as Upload).createdAt = currentDateTime
        }

        (mDraft as Upload).updateAuthorId = mPersonYou.id
        (mDraft as Upload).updatedAt = currentDateTime
    }

    override fun prepareDraftFromFields() {
        (mDraft as Upload).body = mEditView.trimmedText
    }

    fun refreshMediaFields() {
        val filePath = (mDraft as Upload).uploadLocalFilePath
        val hasMedia = !TextUtils.isEmpty(filePath)

        val componentButtonCam = mComponentEditAppBar.buttonCamera

        // With a picture, the preview is loaded to fit the inline journal size, and the camera
        // button is tinted and disabled so an upload holds only one picture; without one, the
        // preview is hidden and the button is re-enabled.
        if (hasMedia) {
            loadAndFitPicture(activity!!, filePath!!,
                    mPhotoView, R.dimen.photo_inline_journal_width, R.dimen.photo_inline_journal_height)
            mPhotoRoot.visibility = View.VISIBLE

            componentButtonCam.setColorFilter(resources.getColor(R.color.color_on_surface_variant))
        } else {
            mPhotoRoot.visibility = View.GONE

            componentButtonCam.clearColorFilter()
        }

        componentButtonCam.isEnabled = !hasMedia
    }

    override fun restoreFieldsFromDraft() {
        if (ensureView()) {
            mDraft?.let {
                mEditView.setText((it as Upload).body)

                refreshMediaFields()
            }
        }
    }

    override fun setupComponentAppBar(view: View, menuResId: Int) {
        // The incoming menuResId is ignored; this screen always uses the edit menu that includes a
        // camera entry.
        super.setupComponentAppBar(view, R.menu.component_app_toolbar_edit_menu_with_cam)

        // Set cam button visible
        mComponentEditAppBar.findMenuButton<View>(ComponentsR.id.component_app_toolbar_menu_cam).applyVisibility(true)
    }

    override fun setupDraftLoader(builder: QueryBuilder<Upload, Long>) {
        // Loads only draft rows that belong to the selected person's local id.
        builder
                .where()
                .eq("is_draft", true)
                .and()
                .eq("person_local_id", mPersonSelected.localId)
    }

    @LayoutRes override fun getLayoutId() = R.layout.fragment_module_upload_edit
}
