/*
 * Binds the adherence screen's views to fields of the fragment and later clears them. The views
 * are a tab strip, two view pagers, an overlapping pane layout, two containers and the two
 * schedule hint views. Every lookup happens in the constructor against one root view, so the
 * fields are ready once it returns. unbind releases them and may be called once.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingPaneLayout;
import com.google.android.material.tabs.TabLayout;
import com.walmart.caredroid.R;

public class AdherenceFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind.
   */
  public AdherenceFragment target;

  public AdherenceFragment_ViewBinding(AdherenceFragment target, View source) {
    this.target = target;

    // A missing view or one of the wrong class makes the helper throw, naming the quoted field in
    // the message.
    target.mFragmentViewPagerTabs = Utils.findRequiredViewAsType(source, R.id.module_adherence_pager_tabs, "field 'mFragmentViewPagerTabs'", TabLayout.class);
    target.mFragmentViewPager = Utils.findRequiredViewAsType(source, R.id.module_adherence_week_day_pager, "field 'mFragmentViewPager'", ViewPager.class);
    target.mOverlappingPaneLayout = Utils.findRequiredViewAsType(source, R.id.module_adherence_overlapping_pane, "field 'mOverlappingPaneLayout'", OverlappingPaneLayout.class);
    target.mAdherenceCalendarViewPager = Utils.findRequiredViewAsType(source, R.id.module_adherence_calendar_pager, "field 'mAdherenceCalendarViewPager'", ViewPager.class);
    target.mStreakCardContainer = Utils.findRequiredViewAsType(source, R.id.module_adherence_streak_card_container, "field 'mStreakCardContainer'", FrameLayout.class);
    target.mCaptureableContainer = Utils.findRequiredViewAsType(source, R.id.module_adherence_captureable_container, "field 'mCaptureableContainer'", LinearLayout.class);
    // The two hint views are bound as plain View, so only their presence is required, not any
    // particular class.
    target.mLeftTab = Utils.findRequiredView(source, R.id.module_adherence_schedule_left_hint, "field 'mLeftTab'");
    target.mRightTab = Utils.findRequiredView(source, R.id.module_adherence_schedule_right_hint, "field 'mRightTab'");
    // The hint circles are only checked for presence; the results are not kept.
    Utils.findRequiredViewAsType(source, R.id.module_adherence_schedule_right_hint_circle, "field 'mRightTabCircle'", ImageView.class);
    Utils.findRequiredViewAsType(source, R.id.module_adherence_schedule_left_hint_circle, "field 'mLeftTabCircle'", ImageView.class);
  }

  @Override
  public void unbind() {
    AdherenceFragment target = this.target;
    // A second unbind finds the reference already null and throws here, before any field is
    // touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFragmentViewPager = null;
    target.mOverlappingPaneLayout = null;
    target.mAdherenceCalendarViewPager = null;
    target.mStreakCardContainer = null;
    target.mCaptureableContainer = null;
    target.mLeftTab = null;
    target.mRightTab = null;
  }
}
