/*
 * Shows a community profile card. When no community API key is stored it shows a join prompt, and
 * once the view model publishes a user it switches to the profile with avatar, name, like and post
 * counts, and unread notifications. The view model is scoped to the activity's ViewModelStore, so
 * cards in the same activity share one instance, created with the application and with its
 * listeners registered. onViewCreated also starts a content sync for the card's uri, and the two
 * click handlers turn taps into module action uris passed to the callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.transition.activityOrThrow
import androidx.transition.applyVisibility
import androidx.transition.hide
import androidx.transition.isNotPresent
import androidx.transition.show
import butterknife.BindView
import butterknife.OnClick
import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityCategoryViewFragment
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView
import com.evvinex.caredroid.careapp.ui.view.CardViewExt
import com.evvinex.caredroid.careapp.utils.communityAvatarUrl
import com.walmart.caredroid.R

class CommunityProfileCardFragment: CardFragment() {

    companion object {
        val TAG = CommunityProfileCardFragment::class.java.canonicalName
    }

    /**
     * This lazy is unsynchronized and is first read in onViewCreated. The factory runs only when
     * the activity's store has no instance yet, so registerListeners is called once per activity
     * store rather than once per fragment.
     */
    private val communityProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val factory = object : ViewModelProvider.Factory {
            override fun <VM : ViewModel> create(viewModelClazz: Class<VM>): VM {
                @Suppress("UNCHECKED_CAST")
                return CommunityProfileViewModel().also {
                    it.application = this@CommunityProfileCardFragment.activityOrThrow().application as CareDroidApplication
                    it.registerListeners()
                } as VM
            }
        }
        ViewModelProvider(this.activityOrThrow().viewModelStore, factory).get(CommunityProfileViewModel::class.java)
    }

    //region Views

    @BindView(R.id.module_community_join_container) @JvmField var joinContainer: CardViewExt? = null

    @BindView(R.id.module_community_profile_container) @JvmField var profileContainer: CardViewExt? = null
    @BindView(R.id.module_community_avatar) @JvmField var avatar: AvatarCircleView? = null
    @BindView(R.id.module_community_username) @JvmField var username: TextView? = null
    @BindView(R.id.module_community_summary_container) @JvmField var summaryContainer: LinearLayout? = null
    @BindView(R.id.module_community_user_likes) @JvmField var likes: TextView? = null
    @BindView(R.id.module_community_user_posts) @JvmField var posts: TextView? = null
    @BindView(R.id.module_community_user_notifications) @JvmField var notifications: TextView? = null
    @BindView(R.id.module_community_user_notifications_red_dot) @JvmField var notificationsRedDot: ImageView? = null

    //endregion

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no key the join card shows; with a key neither container is toggled here, so the
        // layout's default state stays until the observer delivers a user.
        if (AccountServiceHelper.getCommunityApiKey(context).isNotPresent()) {
            joinContainer!!.show()
            profileContainer!!.hide()
        }

        // Observing with viewLifecycleOwner stops updates after the view is destroyed, so the
        // callback never touches views that are gone.
        communityProfileViewModel.userLiveData.observe(viewLifecycleOwner, Observer {
            // A null user is ignored, so the card keeps whatever it showed before.
            it?.let {
                joinContainer!!.hide()
                profileContainer!!.show()

                avatar!!.load(communityAvatarUrl(it.avatarTemplate, 120))
                username!!.text = it.username
                // Without a summary the counts row is hidden, and the likes and posts texts keep
                // their previous values.
                summaryContainer!!.applyVisibility(it.userSummary != null)
                it.userSummary?.apply {
                    likes!!.text = likesReceived.toString()
                    posts!!.text = postAndTopicCount.toString()

                }
                notifications!!.text = it.unreadNotifications.toString()
                // Any count other than zero, negative values included, shows the red dot.
                when (it.unreadNotifications) {
                    0 -> notificationsRedDot!!.hide()
                    else -> notificationsRedDot!!.show()
                }
            }
        })

        // Sync community content, for the person when the uri points to one
        val contentTypes = arrayOf(26)
        // For a uri that is not a module uri, nothing is synced.
        if (ModuleUri.isModuleUri(uri)) {
            if (ModuleUri.isPeopleUri(uri)) {
                UiUtils.sync(context, ModuleUri.getPersonId(uri), *contentTypes)
            } else {
                UiUtils.syncWithContentType(context, *contentTypes)
            }
        }
    }

    override fun getCardLayout(): Int = R.layout.card_community_profile

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @OnClick(R.id.module_community_join_container)
    fun onJoinClicked() {
        val actionUri = ModuleUri.performActionEdit()
                .withSource(if ((mCardsWrapper?.mParentClazz ?: BaseFragment::class.java) == CommunityCategoryViewFragment::class.java) "Community home" else null)
                .modal()
                .forPerson(uri)
                .on("community")
                .build()
        mCallback.onModuleActionAsked(actionUri)
    }

    @OnClick(R.id.module_community_profile_container)
    fun onProfileClicked() {
        val actionUri = ModuleUri.performActionView()
                .modal()
                .forPerson(uri)
                .on("community_profile")
                .build()
        mCallback.onModuleActionAsked(actionUri)
    }
}
