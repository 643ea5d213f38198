/*
 * Shows a community member's profile: avatar, username, optional like and post counts, and a
 * sorted list of notifications, each of which opens its topic through the parent's module
 * callback. Data comes from a view model held in the activity's store. The fragment observes its
 * profile and view-state live data, requests syncs when the view is created, and syncs again after
 * a successful submit. Avatar changes arrive as Otto picker events, and a cropped image file is
 * uploaded once the view model delivers a non-null user. The id and name from the latest profile
 * are kept across state saves.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindString
import butterknife.BindView
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.careapp.content.modelext.community.getTopicCiUri
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView
import com.evvinex.caredroid.careapp.utils.communityAvatarUrl
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.squareup.otto.Subscribe
import com.walmart.caredroid.R
import java.io.File
import androidx.transition.activityOrThrow
import androidx.transition.applyVisibility
import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil
import androidx.transition.snackbar
import androidx.transition.snackbarCheckInternet
import androidx.transition.snackbarSomethingWentWrong

class CommunityProfileFragment : BaseFragment() {

    companion object {
        /**
         * Also serves as the target name that picker events must match before
         * onResourcePickerEvent handles them.
         */
        @JvmField val TAG = CommunityProfileFragment::class.java.canonicalName

        private const val KEY_USER_ID = "userId"
        private const val KEY_USER_NAME = "userName"
        private const val EXTRA_SOURCE = "source"

        @JvmStatic fun newInstance(uri: Uri) : CommunityProfileFragment {
            val f = CommunityProfileFragment()
            BaseFragment.setupInstance(f, uri, false)
            return f
        }
    }

    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar
    @BindView(R.id.avatar)
    lateinit var avatar: AvatarCircleView
    @BindView(R.id.summary_container)
    lateinit var summaryContainer: LinearLayout
    @BindView(R.id.username)
    lateinit var username: TextView
    @BindView(R.id.likes)
    lateinit var likes: TextView
    @BindView(R.id.posts)
    lateinit var posts: TextView

    @BindView(R.id.recycler_view)
    lateinit var recyclerView: RecyclerView

    @BindString(R.string.label_attach_media_processing)
    lateinit var processingText: String
    @BindString(R.string.toast_no_internet_try_later)
    lateinit var noInternetText: String

    /**
     * Resolved on first use, which throws if the parent fragment is missing or does not implement
     * ModuleCallback.
     */
    val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }

    /**
     * Set only by onProfileChange or restored in onCreate, and read only behind isInitialized
     * checks.
     */
    lateinit var communityUserId: String
    lateinit var communityUsername: String

    /**
     * Wraps itemAdapter, which holds one CommunityNotificationItem per notification in the current
     * profile.
     */
    lateinit var fastAdapter: FastAdapter<IItem<out Any?, *>>
    lateinit var itemAdapter: ItemAdapter<CommunityNotificationItem>

    // Shared with the activity, so the view model outlives this fragment
    val communityProfileViewModel: CommunityProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // The factory runs only when the activity's store has no instance yet, so application is
        // set and registerListeners is called once per store. Later fragments get the existing
        // instance.
        ViewModelProvider(activityOrThrow().viewModelStore, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <VM : ViewModel> create(viewModelClazz: Class<VM>): VM =
                CommunityProfileViewModel().apply {
                    application = activityOrThrow().application as CareDroidApplication
                    registerListeners()
                } as VM
        }).get(CommunityProfileViewModel::class.java)
    }

    /**
     * Always reports the back press as handled, and leaves closing to the parent through exit.
     */
    override fun onBackButtonPressed() = true.also { exit() }

    override fun getLayoutId() = R.layout.fragment_module_community_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savedInstanceState?.let {
            // The saved bundle holds these keys only if a profile was delivered before saving;
            // otherwise the fields stay unset until the first profile change.
            it.getString(KEY_USER_ID)?.let { id -> communityUserId = id }
            it.getString(KEY_USER_NAME)?.let { name -> communityUsername = name }
        }
    }

    /**
     * The base implementation is not called, so only these two keys are written, and only once a
     * profile has been delivered.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (::communityUserId.isInitialized) outState.putString(KEY_USER_ID, communityUserId)
        if (::communityUsername.isInitialized) outState.putString(KEY_USER_NAME, communityUsername)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.setNavigationOnClickListener { exit() }

        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.isNestedScrollingEnabled = false

        itemAdapter = ItemAdapter()

        fastAdapter = FastAdapter.with<IItem<out Any?, *>, ItemAdapter<CommunityNotificationItem>>(itemAdapter).apply {
            // onBind attaches the listener only to a notification row's container. Other holders
            // return null and get no click handling.
            withEventHook(object : ClickEventHook<IItem<out Any?, *>>() {
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    if (viewHolder is CommunityNotificationItem.ViewHolder) {
                        return viewHolder.container
                    }
                    return null
                }

                override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<IItem<out Any?, *>>, item: IItem<out Any?, *>) {
                    if (item is CommunityNotificationItem) {
                        // A notification without a topic CI uri is ignored. Otherwise the parent
                        // is asked to open it, tagged with the profile as source and the
                        // fragment's uri as the person.
                        item.notification.getTopicCiUri()?.let {
                            moduleCallback.onModuleActionAsked(ModuleUri.performActionCiUri(it.toString()).withArgument(EXTRA_SOURCE, "Community profile").forPerson(uri).build())
                        }
                    }
                }
            })
        }

        recyclerView.adapter = fastAdapter

        // Bound to the view lifecycle, so both observers are dropped in onDestroyView and added
        // again, without duplicates, on the next onViewCreated.
        communityProfileViewModel.profileLiveData.observe(viewLifecycleOwner, Observer(::onProfileChange))
        communityProfileViewModel.viewStatusLiveData.observe(viewLifecycleOwner, Observer(::onViewStateChanged))

        // Both syncs run on every view creation. Only sync(26) is repeated after a successful
        // submit.
        sync(29)
        sync(26)

        Analytics.builder().itemViewed("Community profile").trackEvent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onProfileChange(userAndNotifications: CommunityProfileViewModel.UserAndNotifications) {
        val user = userAndNotifications.user

        // Kept so that onSaveInstanceState has values to write.
        communityUserId = user.id
        communityUsername = user.username

        // The avatar URL is requested at size 120.
        avatar.load(communityAvatarUrl(user.avatarTemplate, 120))
        username.text = user.username

        // With no summary, the container is hidden and the counts keep whatever text they had
        // before.
        summaryContainer.applyVisibility(user.userSummary != null)

        user.userSummary?.let {
            // The count serves as both the plural selector and the format argument. For example, 1
            // picks the singular form and fills in 1.
            likes.text = resources.getQuantityString(R.plurals.module_community_profile_user_likes, it.likesReceived, it.likesReceived)
            posts.text = resources.getQuantityString(R.plurals.module_community_profile_user_posts, it.postAndTopicCount, it.postAndTopicCount)
        }

        // Sorted with the comparator, each notification is paired with the user, and the result is
        // diffed against the current rows. Only changed rows update, and an empty list clears the
        // adapter.
        FastAdapterDiffUtil.set(itemAdapter, userAndNotifications.notifications.sortedWith(CommunityNotificationComparator()).map { CommunityNotificationItem(user, it) }, CommunityNotificationsDiffCallback())
    }

    private fun onViewStateChanged(viewState: ViewStateChange) {
        // Every state, including those that fall to the else branch, first closes any progress
        // dialog.
        hideProgressDialog()

        when (viewState) {
            is ViewStateChange.NoNetwork -> {
                snackbarCheckInternet()
            }
            is ViewStateChange.FatalError -> {
                snackbarSomethingWentWrong()
            }
            is ViewStateChange.SubmitSuccess -> {
                // Always reload ...
                sync(26)
            }
            is ViewStateChange.SubmitFailure -> {
                snackbar(viewState.errorMessage)
            }
            else -> {}
        }
    }

    @Subscribe
    fun onResourcePickerEvent(event: ResourcePickerEvent) {
        // Events aimed at other targets are ignored.
        if (!event.matchTarget(TAG)) return

        if (event.mCancelled) {
            hideProgressDialog()
            return
        }

        if (event.isProcessing) {
            // The dialog opens only when mProcessing is 0, so further processing events do not
            // reopen it.
            if (event.mProcessing == 0) {
                showProgressDialog(false, processingText)
            }
        } else if (event.mProcessed) {
            hideProgressDialog()

            when (event.type) {
                Resource.Type.IMAGE -> {
                    (event.mResult as ResourceMediaImage?)?.let {
                        // If the cropped path is null, empty or does not exist, nothing follows
                        // beyond the dialog already being hidden.
                        if (!it.fileCropped.isNullOrEmpty()) {
                            File(it.fileCropped).let { file ->
                                if (file.exists()) {
                                    Analytics.builder().featureUsed("Update community avatar").trackEvent()

                                    // The avatar is uploaded and shown once, as soon as a user
                                    // value is delivered; the observer then goes, so the user
                                    // sync that follows the upload does not upload it again.
                                    communityProfileViewModel.userLiveData.observe(viewLifecycleOwner, object : Observer<CommunityUser?> {
                                        override fun onChanged(value: CommunityUser?) {
                                            value?.let { user ->
                                                communityProfileViewModel.userLiveData.removeObserver(this)
                                                communityProfileViewModel.uploadAvatar(file, user)
                                                // Shows the local file at once instead of waiting
                                                // for the upload.
                                                avatar.load(file.absolutePath)
                                            }
                                        }
                                    })
                                }
                            }
                        }
                    }
                }
                else -> {
                }
            }
        } else if (event.mFailed) {
            // The error text is resolved through the base activity.
            snackbar(event.getErrorMessage(baseActivity))
            hideProgressDialog()
        }
    }

    fun exit() {
        // Reports closing as an edit cancelled for this fragment's person uri. The parent decides
        // what follows.
        moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(uri).build())
    }
}
