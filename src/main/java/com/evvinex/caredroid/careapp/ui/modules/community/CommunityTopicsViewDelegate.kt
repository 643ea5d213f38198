/*
 * Renders view states for the community topics screen by matching favorite-change success and
 * failure states.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoriteState
import com.talmetec.amalia.core.ViewState

class CommunityTopicsViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View)
    : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {

    override fun renderViewState(state: ViewState) {
        // Both branches have empty bodies. Because the when is a statement, any other state falls
        // through without error.
        when (state) {
            is CommunityFavoriteState.FavoriteChangeSuccess -> {

            }

            is CommunityFavoriteState.FavoriteChangeFailed -> {

            }
        }
    }
}
