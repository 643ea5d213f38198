/*
 * Shows community topics and holds back votes and likes until the user joins the community. When
 * the view is created it builds a view delegate, registers it for back presses, binds it to the
 * presenter and sends every presenter state to one handler. A JoinCommunity state marks that
 * joining was requested and keeps any pending vote or like. On the next resume, if the user is now
 * a community user, the fragment pushes a refetch and then replays the held vote and like once.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.transition.closeKeyboardWithDelay
import androidx.transition.findClosestModuleCallback
import androidx.transition.findUri
import androidx.transition.isCommunityUser
import com.evvinex.caredroid.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R

class CommunityTopicsViewerFragment : BaseFragment() {

    /**
     * Equality and hash depend only on requestedPostNumber, so two Parameters(3) are equal and
     * both hash to 3.
     */
    class Parameters(val requestedPostNumber: Int) : Parcelable {

        /**
         * Reads fields in the order writeToParcel writes them, so adding a field means changing
         * both together.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(requestedPostNumber)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Parameters) return false

            if (requestedPostNumber != other.requestedPostNumber) return false

            return true
        }

        override fun hashCode(): Int {
            return requestedPostNumber
        }

        override fun toString() = "Parameters(requestedPostNumber=$requestedPostNumber)"

        companion object {

            /**
             * The canonical class name, for use as a bundle key.
             */
            val KEY = Parameters::class.java.canonicalName

            @JvmField
            val CREATOR = object : Parcelable.Creator<Parameters> {
                override fun createFromParcel(parcel: Parcel): Parameters {
                    return Parameters(parcel)
                }

                override fun newArray(size: Int): Array<Parameters?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    private val presenter: CommunityTopicsViewerPresenter by presenterProviderExt()

    /**
     * The cast only runs on first access and throws if the parent fragment does not implement
     * ModuleCallback.
     */
    private val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }

    private lateinit var delegate: CommunityTopicsViewerViewDelegate

    /**
     * Set by a JoinCommunity state and cleared in onResume, but only once the user has become a
     * community user.
     */
    private var joinAsked = false

    private var pendingVote: CommunityTopicsViewerPresenter.PendingVote? = null

    private var pendingLike: CommunityTopicsViewerPresenter.PendingLike? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_community_posts
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.let {
            CommunityTopicsViewerViewDelegate(viewLifecycleOwner, it).also { delegate ->
                delegate.moduleCallback = this.findClosestModuleCallback()
                delegate.uri = this.findUri()
                // Registered so the delegate can intercept back presses.
                backPressInterceptorsCache.add(delegate)
                this.delegate = delegate
                presenter.bind(delegate)
            }
        }

        // Both regular and ephemeral states are handled by the same callback
        presenter.propagateStatesTo({ onViewStateReceived(it) }, { onViewStateReceived(it) })
    }

    private fun CommunityTopicsViewerPresenter.PendingVote.toEvent() =
        CommunityTopicsViewerViewEvent.CastVote(topic, post, selectedOptions)

    private fun CommunityTopicsViewerPresenter.PendingLike.toEvent() =
        CommunityTopicsViewerViewEvent.LikePost(topic, post)

    /**
     * Other states are ignored. A null pending value in a later JoinCommunity state keeps the
     * earlier held one, and a non-null value replaces it.
     */
    private fun onViewStateReceived(viewState: ViewState) {
        when (viewState) {
            is CommunityTopicsViewerViewState.JoinCommunity -> {
                joinAsked = true
                viewState.pendingVote?.let { pendingVote = it }
                viewState.pendingLike?.let { pendingLike = it }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Replay the actions that were held back until the user joined the community
        if (joinAsked && this.isCommunityUser) {
            joinAsked = false
            delegate.pushEvent(CommunityTopicsViewerViewEvent.RefetchPosts)

            pendingVote?.let {
                delegate.pushEvent(it.toEvent())
                pendingVote = null
            }

            pendingLike?.let {
                delegate.pushEvent(it.toEvent())
                pendingLike = null
            }
        }
        // Runs on every resume, whether or not anything was replayed.
        activity?.closeKeyboardWithDelay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(uri: Uri): CommunityTopicsViewerFragment =
            setupInstance(CommunityTopicsViewerFragment(), uri, false)
    }
}
