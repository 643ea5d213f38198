/*
 * Turns a row click in the community home lists into an event on the home view delegate. The
 * constructor's type value picks which item class the clicked row is cast to and which event is
 * pushed. The listener always returns true, so the click is reported as handled.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.home

import android.view.View
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityCategoryItem
import com.evvinex.caredroid.careapp.ui.modules.community.group.CommunityCategoryGroupItem
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.listeners.OnClickListener

/** Click listener shared by categories (type 0) and category groups (type 1). */
class CategoryClickListener<Item : IItem<*, *>>(
        private val type: Int,
        private val delegate: Any
) : OnClickListener<IItem<*, *>> {

    /**
     * The delegate and the clicked item are cast without checks. A row of another item class, or a
     * delegate that is not a CommunityHomeViewDelegate, throws ClassCastException instead of being
     * skipped.
     */
    override fun onClick(v: View?, adapter: IAdapter<IItem<*, *>>, item: IItem<*, *>?, position: Int): Boolean {
        return when (type) {
            0 -> {
                (delegate as CommunityHomeViewDelegate).pushEvent(CommunityHomeEvent.CategoryClicked((item as CommunityCategoryItem).category))
                true
            }
            1 -> {
                (delegate as CommunityHomeViewDelegate).pushEvent(CommunityHomeEvent.CategoryGroupClicked((item as CommunityCategoryGroupItem).categoryGroup.categoryId))
                true
            }
            else -> throw NullPointerException()
        }
    }
}
