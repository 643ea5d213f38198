/*
 * Binds a category row's views into its ViewHolder: the constructor sets name and favorite from
 * the row view, and unbind clears them and the target.
 */
package com.evvinex.caredroid.careapp.ui.modules.community;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.ToggleButtonExt;
import com.walmart.caredroid.R;

public final class CommunityCategoryItem$ViewHolder_ViewBinding implements Unbinder {
    public CommunityCategoryItem.ViewHolder target;

    public CommunityCategoryItem$ViewHolder_ViewBinding(CommunityCategoryItem.ViewHolder target, View view) {
        this.target = target;
        // Throws if the id is missing or the view has another type; the quoted text names the
        // field in that error.
        target.name = Utils.findRequiredViewAsType(view, R.id.list_item_community_category_name, "field 'name'", TextView.class);
        target.favorite = Utils.findRequiredViewAsType(view, R.id.list_item_community_category_favorite, "field 'favorite'", ToggleButtonExt.class);
    }

    @Override
    public void unbind() {
        CommunityCategoryItem.ViewHolder target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.name = null;
        target.favorite = null;
    }
}
