/*
 * Lets the user write a community post, optionally as a reply, attach images that upload in the
 * background, and submit it. Picked images go to the upload delegate and presenter, and each
 * finished upload stores its short url in shortUrlMap. Tapping the post action calls createPost,
 * or sets submitPostAsked so that createPost runs once the last pending upload finishes.
 * createPost builds the draft's raw text from the body plus markdown image links and hands it to
 * the view model. The view model's LiveData then drive the progress dialog, analytics, error
 * snackbars and, through moduleCallback, leaving the screen.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.posts

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import butterknife.BindView
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent
import com.evvinex.caredroid.careapp.events.ui.SpeechEvent
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.sync.connectors.community.PostsConnector
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource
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
import com.talmetec.amalia.core.BasePresenter
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R
import java.io.File
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import androidx.transition.activityOrThrow
import androidx.transition.applyVisibility
import androidx.transition.findUri
import androidx.transition.isCommunityUser
import androidx.transition.isNotPresent
import androidx.transition.isPresent
import com.evvinex.caredroid.careapp.ui.utils.show
import androidx.transition.isSpeechRecognitionSupported
import androidx.transition.showKeyboardAndFocus
import androidx.transition.smallAvatarUrl
import androidx.transition.showCommunityJoinPrompt
import androidx.transition.snackbar

/**
 * Implements the toolbar menu listener so the post action in the inflated toolbar menu reaches
 * onMenuItemClick.
 */
class CommunityPostsEditFragment : BaseFragment(), Toolbar.OnMenuItemClickListener {

    companion object {

        val TAG: String? = CommunityPostsEditFragment::class.java.canonicalName

        /**
         * The Uri is handed to setupInstance. The rest of the fragment reads module arguments from
         * its uri, such as the entity id, the source and Parameters.
         */
        @JvmStatic fun newInstance(uri: Uri): CommunityPostsEditFragment {
            val fragment = CommunityPostsEditFragment()
            setupInstance(fragment, uri, false)
            return fragment
        }
    }

    @BindView(R.id.parentLinearLayout)
    lateinit var root: LinearLayout

    @BindView(R.id.name)
    lateinit var name: TextView

    @BindView(R.id.avatarImageView)
    lateinit var avatar: AvatarCircleView

    @BindView(R.id.body)
    lateinit var body: EditText

    @BindView(R.id.imagesList)
    lateinit var previewImagesLayout: PreviewImagesLayout

    @BindView(R.id.voiceEntry)
    lateinit var voiceFab: FloatingActionButton

    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    /**
     * Set when the user taps post while uploads are still running. createPost and an upload
     * failure clear it, and each Uploaded state checks it to decide whether to submit
     * automatically.
     */
    var submitPostAsked = false

    /**
     * Contains all the parameters needed for that particular module.
     */
    data class Parameters(val replyToPostNumber: Int) : Parcelable {

        /**
         * Only the reply number is written, and createFromParcel reads it back with a single
         * readInt, so both sides must keep the same field order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(replyToPostNumber)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            /**
             * replyToPostNumber uses this key to find the Parameters inside the module uri's
             * arguments.
             */
            val KEY: String? = Parameters::class.java.canonicalName

            @JvmField
            @SuppressWarnings("unused")
            val CREATOR: Parcelable.Creator<Parameters> = object : Parcelable.Creator<Parameters> {
                override fun createFromParcel(`in`: Parcel): Parameters {
                    return Parameters(`in`.readInt())
                }

                override fun newArray(size: Int): Array<Parameters?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The cast runs on first use, usually in exit. It throws if there is no parent fragment or the
     * parent does not implement ModuleCallback.
     */
    val moduleCallback: ModuleCallback by lazy {
        parentFragment as ModuleCallback
    }

    /**
     * Built once per fragment instance from TAG and the current UTC time. It becomes the
     * track-once key of the View analytics event, which is rebuilt every time userLiveData emits a
     * user.
     */
    val trackOnceId: String = Authorities.createTokenConst(TAG, DateUtils.getTimeNowUTCStr())

    /**
     * Set in onViewCreated before any observer is registered, and later replaced by
     * draftPostLiveData emissions. createPost writes the raw text into whichever instance is
     * current.
     */
    lateinit var draftPost: Post

    var topic: Topic? = null

    /**
     * Set by a speech result and reported in both submit-success analytics events.
     */
    var usedMicrophone = false

    private val postEditViewModel: CommunityPostEditViewModel by lazy(LazyThreadSafetyMode.NONE) {

        // The view model is scoped to this fragment, so it survives configuration changes; the
        // factory is consulted only when none exists yet.
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {

            // The view model gets the entity id from the uri and the reply number. Its application
            // is set and registerListeners is called before it is returned, so the first instance
            // obtained is already wired.
            override fun <VM : ViewModel> create(viewModelClazz: Class<VM>): VM {

                return CommunityPostEditViewModel(ModuleUri.getEntityId(uri), replyToPostNumber()).apply {
                    application = activityOrThrow().application as CareDroidApplication
                    registerListeners()
                } as VM
            }
        })[CommunityPostEditViewModel::class.java]
    }

    private lateinit var imageUploadViewDelegate: CommunityImageUploadDelegate

    private val imageUploadPresenter: BasePresenter by lazy(LazyThreadSafetyMode.NONE) {
        val externalHooks: (BasePresenter) -> Unit = { presenter ->
            /**
             * Give the presenter the module Uri.
             */
            if (presenter is AmaliaModuleUri) {
                presenter.uri = findUri()
            }
        }
        /**
         * The external hooks run after the presenter is created but before initializePresenter() is called.
         */
        ViewModelProviders.of(this, object : AbstractSavedStateViewModelFactory(this, null) {
            // The SavedStateHandle supplied by the saved-state factory is passed to
            // initializePresenter, so values saved in that handle are available to the presenter.
            override fun <VM : ViewModel> create(key: String, modelClass: Class<VM>, handle: SavedStateHandle): VM {
                return CommunityImageUploadPresenter().also(externalHooks).apply {
                    initializePresenter(requireActivity().application, handle)
                } as VM
            }
        })[CommunityImageUploadPresenter::class.java]
    }

    /**
     * The key is the image thumbnail and the value is its uploaded short url.
     */
    private val shortUrlMap = mutableMapOf<String, String>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_community_post_edit
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns true in both branches, so back is always consumed. Only body text counts as unsaved;
     * attached images alone exit without asking. OK in the dialog leads to onConfirmationDialogOK
     * and then exit.
     */
    override fun onBackButtonPressed(): Boolean {
        if (body.text.isPresent()) {
            showConfirmationDialog(null,
                    getString(R.string.module_edit_unsaved_changes))
        } else {
            exit()
        }
        return true
    }

    override fun onConfirmationDialogOK() {
        exit()
    }

    /**
     * Hides the progress dialog first because it can be reached mid-submission. The same
     * cancelled-close action goes to the parent after a successful submit and after cancelling,
     * carrying the join prompt's uri as the result when one is given.
     */
    fun exit(uri: Uri? = null) {
        hideProgressDialog()
        moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
            .withModuleResultUri(uri)
            .forPerson(this.uri)
            .build())
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_community_post -> {
                // A non-empty list means some image is still uploading. For example, with two
                // images and one still in progress, the flag is set and the dialog shown; that
                // image's Uploaded state later calls createPost.
                if (previewImagesLayout.urlsShowingProgress.isEmpty()) {
                    createPost()
                } else {
                    /**
                     * Don't submit the post until all the images have been uploaded.
                     */
                    submitPostAsked = true
                    showProgressDialog(false, R.string.submitting)
                }
                return true
            }
        }
        return false
    }

    /**
     * Clears the flag first, so further Uploaded states do not submit again. The request can only
     * come back through the menu action.
     */
    fun createPost() {
        submitPostAsked = false
        /** A post without images must have a body **/
        if (previewImagesLayout.urls.isEmpty() && body.text.isNotPresent()) {
            hideProgressDialog()
            snackbar(resources.getString(R.string.module_community_body_blank_error))
            return
        }
        // Appends one markdown image line per finished image whose thumbnail has a short url;
        // images missing from the map are dropped. For body "Hi" with short urls s1 and s2 the
        // result is "Hi\n![](s1)\n![](s2)". With no finished images, joinToString still emits the
        // "\n" prefix, so the body gains a trailing newline.
        draftPost.raw = body.text.toString() +
                previewImagesLayout.urlsNotShowingProgress
                    .mapNotNull { url -> shortUrlMap[url] }
                    .joinToString(separator = "\n", prefix = "\n") { shortUrl -> "![](${shortUrl})" }
        postEditViewModel.createPost(draftPost)
    }

    @Subscribe
    fun onVoiceRecognitionDone(event: SpeechEvent.Success) {
        // The spoken text is appended after a space. The cursor then moves to the end and the
        // keyboard is shown again so typing continues after it.
        usedMicrophone = true
        body.append(" " + event.spokenText)
        body.setSelection(body.text.length)
        showKeyboardAndFocus(body.context, body)
    }

    /**
     * Receives states from both the presenter's LiveData and its ephemeral flow. A failure drops
     * any pending submit and hides the dialog, so the user must tap post again.
     */
    private fun onImageUploadStateChanged(state: ViewState?) {
        if (state is CommunityImageUploadState.UploadFailed) {
            hideProgressDialog()
            submitPostAsked = false
        } else if (state is CommunityImageUploadState.Uploaded) {
            // createPost looks up the layout's finished urls in this map, so only images whose url
            // equals this thumbnail string get a link.
            shortUrlMap[state.thumbnail] = state.shortUrl
            if (submitPostAsked && previewImagesLayout.urlsShowingProgress.isEmpty()) {
                createPost()
            }
        }
    }

    @Subscribe
    fun onResourcePickerEvent(event: ResourcePickerEvent) {
        // Picker results aimed at other screens are ignored.
        if (!event.matchTarget(TAG)) return
        if (event.mProcessed) {
            // Only processed image results with a non-empty original path whose file exists start
            // an upload. Other processed results are ignored silently, and failed ones show the
            // picker's error.
            if (event.type == Resource.Type.IMAGE) {
                (event.mResult as ResourceMediaImage?)?.run {
                    val fileOriginal = mFilePathOriginal
                    if (!TextUtils.isEmpty(fileOriginal)) {
                        val imageFile = File(fileOriginal)
                        if (imageFile.exists()) {
                            val thumbnailFile = mFileThumbnail
                            // Needs onViewCreated to have run, since imageUploadViewDelegate is
                            // lateinit and is bound to the presenter there.
                            imageUploadViewDelegate.pushEvent(
                                CommunityImageUploadEvent.ImageUploadRequested(
                                    file = imageFile,
                                    thumbnail = thumbnailFile
                                )
                            )
                        }
                    }
                }
            }
        } else if (event.mFailed) {
            snackbar(event.getErrorMessage(baseActivity))
        }
    }

    override fun onViewCreated(view: View, savedState: Bundle?) {
        super.onViewCreated(view, savedState)
        val viewLifecycleOwner = viewLifecycleOwner

        // The delegate must exist before the presenter binds to it just below.
        imageUploadViewDelegate = CommunityImageUploadDelegate(viewLifecycleOwner, view, previewImagesLayout)

        // bind must precede observing, because the presenter's viewLifecycleOwner is checked for
        // null. One-shot states come through ephemeralStateFlow with nulls filtered out and are
        // collected in viewScope.
        imageUploadPresenter.apply {
            bind(imageUploadViewDelegate)
            viewStateLiveData.observe(checkNotNull(this.viewLifecycleOwner) {
                "You must call bind() prior to propagating states as the view lifecycle owner is required."
            }, Observer(::onImageUploadStateChanged))
            ephemeralStateFlow.filterNotNull()
                .onEach(::onImageUploadStateChanged)
                .launchIn(viewScope)
        }

        /**
         * Init draft post.
         */
        draftPost = Post.createForAdding(ModuleUri.getEntityId(uri), replyToPostNumber())

        // Navigation taps share the back button's unsaved-changes check.
        toolbar.setNavigationOnClickListener { onBackButtonPressed() }

        toolbar.setTitle(R.string.module_community_post_edit_toolbar_title_post)

        toolbar.inflateMenu(R.menu.toolbar_community_post_edit)

        val postMenuItem = toolbar.menu.findItem(R.id.menu_community_post)

        toolbar.setOnMenuItemClickListener(this)

        /**
         * Show voice input only if speech recognition is supported.
         */
        voiceFab.applyVisibility(requireContext().isSpeechRecognitionSupported())

        /**
         * Observe the view model.
         */
        postEditViewModel.userLiveData.observe(viewLifecycleOwner, Observer { user ->
            if (user != null) {
                // Reveals the layout only once a user is known.
                root.show()
                /**
                 * From now on, we can show the keyboard.
                 */
                showKeyboardAndFocus(context, body)

                // Sends the View event keyed by trackOnceId, with the source taken from the uri.
                Analytics.builder()
                    .apply { mEvent.mTrackOnceKey = trackOnceId }
                    .screenInteraction().apply {
                        customProperty("Name", "Add post")
                        customProperty("Action", "View")
                        customProperty("Source", ModuleUri.getSource(uri))
                    }.trackEvent()

                name.text = user.username

                avatar.load(user.smallAvatarUrl())

            } else {
                /**
                 * If the user cannot be loaded and is not a Community user, we display the Community
                 * join prompt to ask the user to join.
                 */
                if (isCommunityUser) {
                    root.show()
                    // A community user whose user object is not loaded still sees the layout and a
                    // sync is requested. A later emission with a user fills the name and avatar.
                    sync(26)
                } else {
                    // Joining passes the prompt's uri to exit as the module result; cancelling
                    // exits without one.
                    showCommunityJoinPrompt(onJoinClicked = { joinUri ->
                        exit(joinUri)
                    }, onCancelClicked = {
                        exit()
                    })
                }
            }
        })
        // A null draft only hides the progress dialog. Otherwise the view model's draft replaces
        // the local one, so the next createPost writes into it.
        postEditViewModel.draftPostLiveData.observe(viewLifecycleOwner, Observer {
            if (it == null) {
                hideProgressDialog()
            } else {
                draftPost = it
            }
        })

        postEditViewModel.topicLiveData.observe(viewLifecycleOwner, Observer {
            it?.run {
                topic = it
            }
        })

        // Maps submission states to the dialog, analytics and snackbars; states not listed are
        // ignored.
        postEditViewModel.viewStatusLiveData.observe(viewLifecycleOwner, Observer {
            when (it) {
                is ViewStateChange.Submitting -> showProgressDialog(false, resources.getString(R.string.submitting))

                is ViewStateChange.SubmitSuccess -> {
                    // Success hides the dialog, syncs the topic's posts, records analytics and
                    // exits. draftPost.topicId must be non-null here, because the !! throws
                    // otherwise.
                    hideProgressDialog()

                    /**
                     * Sync the posts of the related topic.
                     */
                    sync(28, PostsConnector.postsSyncParamArgument(draftPost.topicId!!))

                    /**
                     * Analytics
                     */
                    Analytics.builder()
                            .screenInteraction().apply {
                                customProperty("Name", "Add post")
                                customProperty("Action", "Submit")
                                customProperty("Result", "Success")
                                customProperty("Used microphone", usedMicrophone)
                                customProperty("Source", ModuleUri.getSource(uri))
                            }.trackEvent()
                    AnalyticsEvent.Builder()
                            .itemAdded("Community post").apply {
                                customProperty("Source", ModuleUri.getSource(uri))
                                customProperty("Used microphone", usedMicrophone)
                            }.trackEvent()
                    // Skipped when topicLiveData never delivered a topic.
                    topic?.run {
                        Analytics.getInstance().unionProperty("Categories posted to", categoryId)
                    }
                    Analytics.getInstance().incrementProperty("Post count", 1.0)

                    /**
                     * Leave the fragment.
                     */
                    exit()
                }

                is ViewStateChange.SubmitFailure -> {
                    // Passes the server's full message list, while the other error branches rely
                    // on showError's one-element default.
                    showError(it.errorMessage, it.errorMessages)
                }

                is ViewStateChange.FatalError -> {
                    showError(getString(R.string.error_something_went_wrong))
                }

                is ViewStateChange.NoNetwork -> {
                    showError(getString(R.string.error_no_internet))
                }
                else -> {}
            }
        })
    }

    /**
     * Returns null when the uri carries no Parameters. The value feeds both the view model and
     * Post.createForAdding.
     */
    fun replyToPostNumber(): Int? {
        return ModuleUri.getParcelableArguments<Parameters>(uri, Parameters.KEY)?.replyToPostNumber
    }

    /**
     * The default list wraps the single message, so a null message becomes a list holding one
     * null. Error analytics are sent before the dialog is hidden and the snackbar shown.
     */
    fun showError(errorMessage: String?, errorMessages: List<String?> = listOf(errorMessage)) {
        Analytics.builder()
                .screenInteraction().apply {
                    customProperty("Name", "Add post")
                    customProperty("Action", "Submit")
                    customProperty("Result", "Error")
                    customProperty("Source", ModuleUri.getSource(uri))
                    error(errorMessages)
                }.trackEvent()
        hideProgressDialog()

        snackbar(errorMessage)
    }
}
