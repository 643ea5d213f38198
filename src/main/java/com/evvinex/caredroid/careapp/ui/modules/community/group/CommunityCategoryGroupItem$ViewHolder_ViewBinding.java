/*
 * Binds the three view fields of a category-group view holder to their views by id on
 * construction, and clears them again on unbind, which may run only once per binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public final class CommunityCategoryGroupItem$ViewHolder_ViewBinding implements Unbinder {
    public CommunityCategoryGroupItem.ViewHolder target;

    public CommunityCategoryGroupItem$ViewHolder_ViewBinding(CommunityCategoryGroupItem.ViewHolder target, View view) {
        this.target = target;
        // A missing view or one of another type makes this lookup throw, naming the field in the
        // message.
        target.name = Utils.findRequiredViewAsType(view, R.id.list_item_community_category_name, "field 'name'", TextView.class);
        target.description = Utils.findRequiredViewAsType(view, R.id.list_item_community_category_description, "field 'description'", TextView.class);
        target.logo = Utils.findRequiredViewAsType(view, R.id.list_item_community_category_logo, "field 'logo'", ImageView.class);
    }

    @Override
    public void unbind() {
        CommunityCategoryGroupItem.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind call hit the check above and throw.
        this.target = null;
        target.name = null;
        target.description = null;
        target.logo = null;
    }
}
