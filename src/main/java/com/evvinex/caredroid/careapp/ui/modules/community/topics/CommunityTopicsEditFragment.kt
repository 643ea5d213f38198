package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.transition.activityOrThrow
import androidx.transition.applyVisibility
import androidx.transition.closeKeyboardWithDelay
import androidx.transition.findUri
import androidx.transition.isCommunityUser
import androidx.transition.isNotPresent
import androidx.transition.isPresent
import androidx.transition.isSpeechRecognitionSupported
import androidx.transition.show
import androidx.transition.showCommunityJoinPrompt
import androidx.transition.showKeyboardAndFocus
import androidx.transition.smallAvatarUrl
import androidx.transition.snackbar
import butterknife.BindView
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent
import com.evvinex.caredroid.careapp.events.ui.SpeechEvent
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.sync.connectors.community.TopicsConnector
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker
import com.evvinex.caredroid.networksupport.NetworkController
import androidx.transition.snackbarCheckInternet
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.community.upload.CommunityImageUploadDelegate
import com.evvinex.caredroid.careapp.ui.modules.community.upload.CommunityImageUploadEvent
import com.evvinex.caredroid.careapp.ui.modules.community.upload.CommunityImageUploadPresenter
import com.evvinex.caredroid.careapp.ui.modules.community.upload.CommunityImageUploadState
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView
import com.evvinex.caredroid.careapp.ui.view.PreviewImagesLayout
import com.evvinex.caredroid.utils.DateUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R
import java.io.File
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class CommunityTopicsEditFragment : BaseFragment(), Toolbar.OnMenuItemClickListener {

    /**
     * {@inheritDoc}
     */
    override fun getLayoutId(): Int = R.layout.fragment_module_community_topic_edit

    /**
     * Bound views
     */
    @BindView(R.id.community_topic_edit_root) lateinit var root: LinearLayout
    @BindView(R.id.community_topic_edit_toolbar) lateinit var toolbar: Toolbar
    @BindView(R.id.community_topic_edit_preview_images) lateinit var previewImagesLayout: PreviewImagesLayout
    @BindView(R.id.community_topic_edit_title) lateinit var title: EditText
    @BindView(R.id.community_topic_edit_body) lateinit var body: EditText
    @BindView(R.id.community_topic_edit_voice_fab) lateinit var voiceFab: FloatingActionButton
    @BindView(R.id.community_topic_edit_avatar) lateinit var avatar: AvatarCircleView
    @BindView(R.id.community_topic_edit_name) lateinit var name: TextView

    /**
     * The parent fragment acting as [ModuleCallback], resolved lazily. All
     * actions react to this callback to display modules without having any knowledge of who hosts them
     *
     * @see ModuleCallback
     */
    val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }

    /** The topic being written, replaced by the one held in the view model when available.  */
    lateinit var draftTopic: Topic

    /**
     * Set when the user submits while images are still uploading: the progress is shown
     * and the topic is created once an upload finishes.
     */
    var submitTopicAsked: Boolean = false

    /**
     * Key used to send the "View" event only once per instance of [CommunityTopicsEditFragment].
     */
    val trackOnceId: String = Authorities.createTokenConst(TAG, DateUtils.getTimeNowUTCStr())

    /**
     * The microphone was used by the [CommunityTopicsEditFragment.title] or
     * [CommunityTopicsEditFragment.body].
     */
    var usedMicrophone: Boolean = false

    /**
     * Presenter which is responsible for the upload of the images attached to this [Topic].
     */
    private val imageUploadPresenter: CommunityImageUploadPresenter by lazy(LazyThreadSafetyMode.NONE) {
        // Hands the module uri to presenters that need it.
        val externalHooks: (ViewModel) -> Unit = { presenter ->
            if (presenter is AmaliaModuleUri) {
                presenter.uri = findUri()
            }
        }
        val factory = object : AbstractSavedStateViewModelFactory(this@CommunityTopicsEditFragment, null) {
            override fun <VM : ViewModel> create(key: String, modelClass: Class<VM>, handle: SavedStateHandle): VM {
                val presenter = CommunityImageUploadPresenter()
                externalHooks(presenter)
                presenter.initializePresenter(requireActivity().application, handle)
                @Suppress("UNCHECKED_CAST")
                return presenter as VM
            }
        }
        // Scoped to this fragment with a SavedStateHandle, so upload state survives recreation.
        // The hooks assign the module uri before initialization.
        ViewModelProvider(this@CommunityTopicsEditFragment, factory).get(CommunityImageUploadPresenter::class.java)
    }

    /**
     * Short urls of the uploaded images, keyed by their thumbnail.
     */
    var shortUrlMap = mutableMapOf<String, String>()

    /**
     * View model, shared within the activity scope, which submits the topic.
     */
    val topicsEditViewModel: CommunityTopicsEditViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val factory = object : ViewModelProvider.Factory {
            override fun <VM : ViewModel> create(viewModelClazz: Class<VM>): VM {
                val model = CommunityTopicsEditViewModel(categoryId())
                model.application = activityOrThrow().application as CareDroidApplication
                model.registerListeners()
                @Suppress("UNCHECKED_CAST")
                return model as VM
            }
        }
        // Scoped to the activity's ViewModelStore, so the same instance, and its category id, is
        // reused when this fragment's view is recreated. The factory runs only on first creation.
        ViewModelProvider(activityOrThrow().viewModelStore, factory).get(CommunityTopicsEditViewModel::class.java)
    }

    /**
     * View delegate displaying the images being uploaded.
     */
    lateinit var imageUploadViewDelegate: CommunityImageUploadDelegate

    private fun onImageUploadStateChanged(state: ViewState) {
        when (state) {
            is CommunityImageUploadState.UploadFailed -> {
                // Condition: the upload failed, immediately remove this url from the mapping,
                // and reset submitTopicAsked so that the user can submit again.
                shortUrlMap.remove(state.thumbnail)
                // Clearing the flag stops a later Uploaded state from posting a topic the user no
                // longer waits for. The dialog is hidden so the user can submit again.
                hideProgressDialog()
                submitTopicAsked = false
            }
            is CommunityImageUploadState.Uploaded -> {
                // Condition: the topic waited for the images to be uploaded.
                shortUrlMap[state.thumbnail] = state.shortUrl
                // A deferred submit runs only once no other image is still uploading, so every
                // finished upload is appended to the body.
                if (submitTopicAsked && previewImagesLayout.urlsShowingProgress.all { it == state.thumbnail }) {
                    createTopic()
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onBackButtonPressed(): Boolean {
        // Only typed text triggers the unsaved-changes prompt; attached images alone close the
        // module at once.
        if (title.text.isPresent() || body.text.isPresent()) {
            showConfirmationDialog(null, getString(R.string.module_edit_unsaved_changes))
        } else {
            cancelAddTopic()
        }
        // Always reports the back press as handled, because this fragment closes itself through
        // exit().
        return true
    }

    override fun onConfirmationDialogOK() {
        cancelAddTopic()
    }

    @Subscribe
    fun onResourcePickerEvent(event: ResourcePickerEvent) {
        // Special case: listen to the event that was from this fragment.
        if (!event.matchTarget(TAG)) {
            // Picker results for other fragments arrive on the same bus and are ignored.
            return
        }
        // Condition: the resource has been processed (can be success or failure).
        if (event.mProcessed) {
            if (event.type == Resource.Type.IMAGE) {
                // Condition: resources picked is an image, we upload it.
                val picked = event.mResult as ResourceMediaImage?
                picked?.let {
                    if (!TextUtils.isEmpty(picked.mFilePathOriginal)) {
                        val file = File(picked.mFilePathOriginal)
                        // Only existing files are uploaded; a picked image with no original path,
                        // or a missing file, is dropped without notice.
                        if (file.exists()) {
                            imageUploadViewDelegate.pushEvent(CommunityImageUploadEvent.ImageUploadRequested(file,
                                picked.mFileThumbnail))
                        }
                    }
                }
            }
        } else if (event.mFailed) {
            snackbar(event.getErrorMessage(baseActivity))
        }
    }

    @Subscribe
    fun onVoiceRecognitionDone(event: SpeechEvent.Success) {
        usedMicrophone = true
        // Spoken text goes to the title only while it has focus; otherwise it goes to the body.
        // The cursor moves to the end of the appended text.
        val input = if (title.isFocused) title else body
        input.append(" " + event.spokenText)
        input.setSelection(input.text.length)
        // Focus always moves to the body, even when the text was added to the title.
        showKeyboardAndFocus(input.context, body)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_community_post -> {
                when {
                    // While any preview still shows progress, the post is deferred:
                    // submitTopicAsked makes the last Uploaded state call createTopic, and the
                    // progress dialog blocks a second submit.
                    previewImagesLayout.urlsShowingProgress.isNotEmpty() -> {
                        submitTopicAsked = true
                        showProgressDialog(false, R.string.submitting)
                    }
                    else -> createTopic()
                }
                true
            }
            else -> false
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageUploadViewDelegate = CommunityImageUploadDelegate(viewLifecycleOwner, view, previewImagesLayout)
        val presenter = imageUploadPresenter
        presenter.bind(imageUploadViewDelegate)
        // bind() must run before this, since the presenter's view lifecycle owner is only
        // available after binding.
        val presenterLifecycleOwner = checkNotNull(presenter.viewLifecycleOwner) {
            "You must call bind() prior to propagating states as the view lifecycle owner is required."
        }
        // Persistent states come through LiveData and one-off states through the flow; both feed
        // the same handler.
        presenter.viewStateLiveData.observe(presenterLifecycleOwner, Observer { onImageUploadStateChanged(it) })
        presenter.ephemeralStateFlow
            .filterNotNull()
            .onEach { onImageUploadStateChanged(it) }
            .launchIn(presenter.viewScope)

        // Create a new instance of {@link Topic} to be saved into topicsEditViewModel.
        draftTopic = Topic(categoryId = categoryId())

        toolbar.setNavigationOnClickListener { onBackButtonPressed() }
        toolbar.setTitle(R.string.module_community_post_edit_toolbar_title_topic)

        toolbar.inflateMenu(R.menu.toolbar_community_post_edit)
        toolbar.menu.findItem(R.id.menu_community_post)
        toolbar.setOnMenuItemClickListener(this@CommunityTopicsEditFragment)

        val canShowVoiceFab = requireContext().isSpeechRecognitionSupported()
        voiceFab.applyVisibility(canShowVoiceFab)

        // With no loaded user, a community user triggers a sync that is expected to fill this
        // LiveData. Anyone else gets the join prompt, and the module closes whether joining
        // succeeds or fails.
        topicsEditViewModel.userLiveData.observe(viewLifecycleOwner) { user ->
            when {
                user != null -> {
                    root.show()
                    showKeyboardAndFocus(context, title)
                    val builder = Analytics.builder()
                    // The track-once key is fixed per instance, so repeated user emissions log the
                    // "View" event a single time.
                    builder.mEvent.mTrackOnceKey = trackOnceId
                    with(builder.screenInteraction()) {
                        customProperty("Name", "Add topic")
                        customProperty("Action", "View")
                        customProperty("Source", ModuleUri.getSource(uri))
                        trackEvent()
                    }

                    name.text = user.username
                    avatar.load(user.smallAvatarUrl())
                }
                isCommunityUser -> {
                    sync(26)
                }
                else -> showCommunityJoinPrompt(
                    onJoinClicked = { joinUri -> exit(joinUri) },
                    onCancelClicked = { exit() }
                )
            }
        }

        topicsEditViewModel.draftTopicLiveData.observe(viewLifecycleOwner, Observer { topic ->
            if (topic != null) {
                // The view model outlives this view because it is scoped to the activity, so a
                // draft it already holds replaces the fresh Topic built in onViewCreated. A null
                // draft only dismisses the progress dialog.
                draftTopic = topic
            } else {
                hideProgressDialog()
            }
        })

        topicsEditViewModel.viewStatusLiveData.observe(viewLifecycleOwner, Observer {
            // The status LiveData is assumed never to emit null.
            when (val change = it!!) {
                is ViewStateChange.Submitting -> {
                    showProgressDialog(false, R.string.submitting)
                }
                is ViewStateChange.SubmitSuccess -> {
                    hideProgressDialog()
                    // Refreshes the first page of this category's topics and the user, so the new
                    // topic appears after exit.
                    sync(27, TopicsConnector.topicsSyncParamArgument(draftTopic.categoryId, 0))
                    sync(26)
                    with(Analytics.builder().screenInteraction()) {
                        customProperty("Name", "Add topic")
                        customProperty("Action", "Submit")
                        customProperty("Result", "Success")
                        customProperty("Used microphone", usedMicrophone)
                        customProperty("Source", ModuleUri.getSource(uri))
                        trackEvent()
                    }

                    with(AnalyticsEvent.Builder().itemAdded("Community topic")) {
                        customProperty("Source", ModuleUri.getSource(uri))
                        customProperty("Used microphone", usedMicrophone)
                        trackEvent()
                    }

                    Analytics.getInstance().unionProperty("Categories posted to", draftTopic.categoryId);
                    Analytics.getInstance().incrementProperty("Topic count", 1.0);
                    exit()
                }
                is ViewStateChange.SubmitFailure -> showError(change.errorMessage, change.errorMessages)
                is ViewStateChange.FatalError -> showError(getString(R.string.error_something_went_wrong))
                is ViewStateChange.NoNetwork -> showError(getString(R.string.error_no_internet))
                else -> {}
            }
        })
    }

    /**
     * Show an error while submission.
     */
    fun showError(message: String, messages: List<String> = listOf(message)) {
        with(Analytics.builder().screenInteraction()) {
            customProperty("Name", "Add topic")
            customProperty("Action", "Submit")
            customProperty("Result", "Error")
            customProperty("Source", ModuleUri.getSource(uri))
            error(messages)
            trackEvent()
        }

        hideProgressDialog()
        snackbar(message)
    }

    /**
     * The id of the category the topic is posted to.
     */
    fun categoryId(): Long = ModuleUri.getEntityId(uri)

    /**
     * Create the topic with the submitted information.
     */
    fun createTopic() {
        // The flag is cleared first, so a deferred submit runs at most once per request, even when
        // validation below fails and returns early.
        submitTopicAsked = false
        // Condition: topic title is not empty.
        activity?.closeKeyboardWithDelay()
        if (ensureNotEmpty(title, R.string.module_community_title_blank_error)) {
            // Condition: the user leaves post body empty and there's no image added.
            if (previewImagesLayout.urls.isEmpty() && !ensureNotEmpty(body, R.string.module_community_body_blank_error)) {
                return
            }
            with(draftTopic) {
                // Update submitted information should be included.
                categoryId = this@CommunityTopicsEditFragment.categoryId()
                title = this@CommunityTopicsEditFragment.title.text.toString()
                // The body becomes the typed text followed by one markdown image per finished
                // upload, each on its own line. For example, body "Hi" with short urls a and b
                // gives "Hi\n![](a)\n![](b)". Thumbnails still uploading, or without a short url,
                // are left out; with no finished images, the body text is used unchanged.
                raw = StringBuilder(this@CommunityTopicsEditFragment.body.text.toString())
                    .append(previewImagesLayout.urlsNotShowingProgress
                        .mapNotNull { shortUrlMap[it] }
                        .joinToString("\n", "\n") { shortUrl -> "![]($shortUrl)" })
                    .toString()
            }
            topicsEditViewModel.createTopic(draftTopic)
        }
    }

    /**
     * Ensure that the given [view] is not empty, if it is then show the snackbar with the given
     * [messageId].
     */
    fun ensureNotEmpty(view: TextView, @StringRes messageId: Int): Boolean {
        return if (view.text.isNotPresent()) {
            hideProgressDialog()
            // Hides any submit progress first, so a deferred submit that fails validation does not
            // leave the dialog showing.
            snackbar(resources.getString(messageId))
            false
        } else {
            true
        }
    }

    /**
     * Close this module, optionally handing back the given result [uri].
     */
    /**
     * Opens speech recognition for the fragment's person; the spoken text comes back as a
     * [SpeechEvent.Success].
     */
    fun onVoiceRecognitionClickAsked() {
        moduleCallback.onModuleActionAsked(ModuleUri.perform("speech_recognition").forPerson(uri).build())
    }

    /**
     * Opens the image picker (camera or gallery, with a thumbnail) for this fragment, or asks to
     * check the internet when offline.
     */
    fun onAddImageClicked() {
        if (NetworkController.getInstance().isOnline) {
            moduleCallback.onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY)
                    .withTarget(TAG).generateThumbnail()).forEveryone().build())
        } else {
            snackbarCheckInternet()
        }
    }

    fun exit(uri: Uri? = null) {
        hideProgressDialog()
        val moduleUri = ModuleUri.performActionEditCloseCancelled()
        // A null result uri closes the module as cancelled without handing a result back.
        moduleUri.withModuleResultUri(uri)
        moduleCallback.onModuleActionAsked(moduleUri.forPerson(this.uri).build())
    }

    /**
     * Track the cancellation and close this module.
     */
    fun cancelAddTopic() {
        with(Analytics.builder().screenInteraction()) {
            customProperty("Name", "Add topic")
            customProperty("Action", "Cancel")
            customProperty("Source", ModuleUri.getSource(uri))
            trackEvent()
        }
        exit()
    }

    /**
     * Show a progress indicator accompanied by the given string message.
     */
    override fun showProgressDialog(cancelable: Boolean, @StringRes messageId: Int) {
        showProgressDialog(cancelable, resources.getString(messageId))
    }

    /**
     * {@inheritDoc}
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmField
        val TAG: String = CommunityTopicsEditFragment::class.java.canonicalName

        /**
         * Instantiate a new instance of [CommunityTopicsEditFragment].
         */
        @JvmStatic
        fun newInstance(uri: Uri): CommunityTopicsEditFragment {
            return BaseFragment.setupInstance(CommunityTopicsEditFragment(), uri, false)
        }
    }
}
