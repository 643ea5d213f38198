/*
 * Binds PhotoViewActivity's drawer, pager, toolbar and share button views in the ButterKnife
 * style. The constructor runs the base bindings first, then looks each view up in the source by id
 * and stores it on the target. unbind clears this class's fields first and the base ones last.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.LockableDrawerLayout;
import com.evvinex.caredroid.careapp.ui.view.LockableViewPager;
import com.walmart.caredroid.R;

public class PhotoViewActivity_ViewBinding extends BaseActivity_ViewBinding {
  public PhotoViewActivity target;

  @UiThread
  public PhotoViewActivity_ViewBinding(PhotoViewActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws when the id is missing or the view has another type; the quoted text
    // names the field in that error.
    target.drawerRoot = Utils.findRequiredViewAsType(source, R.id.photo_view_drawer_root, "field 'drawerRoot'", LockableDrawerLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.photo_view_pager, "field 'viewPager'", LockableViewPager.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.photo_view_toolbar, "field 'toolbar'", Toolbar.class);
    target.shareButtonView = Utils.findRequiredViewAsType(source, R.id.photo_view_share_button, "field 'shareButtonView'", ImageView.class);
  }

  @Override
  public void unbind() {
    PhotoViewActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerRoot = null;
    target.viewPager = null;
    target.toolbar = null;
    target.shareButtonView = null;

    super.unbind();
  }
}
