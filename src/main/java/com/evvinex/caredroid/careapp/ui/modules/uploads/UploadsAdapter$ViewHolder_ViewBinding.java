/*
 * Binds the list-row views of UploadsAdapter.ViewHolder by id and later clears them again. The
 * constructor fills every field, failing if a view is missing or of the wrong type; unbind nulls
 * them and can run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class UploadsAdapter$ViewHolder_ViewBinding implements Unbinder {
	public UploadsAdapter.ViewHolder target;

	public UploadsAdapter$ViewHolder_ViewBinding(UploadsAdapter.ViewHolder target, View source) {
		this.target = target;

		target.mHeading = Utils.findRequiredViewAsType(source, R.id.list_item_upload_heading, "field 'mHeading'", TextView.class);
		target.mBody = Utils.findRequiredViewAsType(source, R.id.list_item_upload_body, "field 'mBody'", TextView.class);
		target.mRoot = Utils.findRequiredViewAsType(source, R.id.list_item_upload_info_root, "field 'mRoot'", FrameLayout.class);
		target.mInfoBtn = Utils.findRequiredViewAsType(source, R.id.list_item_upload_info_button, "field 'mInfoBtn'", ImageButton.class);
		// The status view is bound as a plain View, with no type check.
		target.mStatus = Utils.findRequiredView(source, R.id.list_item_upload_status, "field 'mStatus'");
	}

	@Override
	public void unbind() {
		UploadsAdapter.ViewHolder target = this.target;
		// A second unbind throws, because target is cleared on the first call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mHeading = null;
		target.mBody = null;
		target.mRoot = null;
		target.mInfoBtn = null;
		target.mStatus = null;
	}
}
