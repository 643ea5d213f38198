/*
 * Binds the promote screen's two buttons to fragment actions and clears them on unbind. The scan
 * button requests camera permission with code 0, which onRequestPermissionsResult handles, or
 * calls startScanner at once if permission is already granted. The decline button exits to home
 * tips.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.promote;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class MedicationsScanPromoteFragment_ViewBinding implements Unbinder {

  public MedicationsScanPromoteFragment target;

  public View actionView;
  public View noThanksActionView;

  public MedicationsScanPromoteFragment_ViewBinding(final MedicationsScanPromoteFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this view, using the given description in the
    // error.
    view = Utils.findRequiredView(source, R.id.module_medications_scan_promote_action, "method 'onScanMedicationsClickAsked'");
    actionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        if (ContextCompat.checkSelfPermission(target.getActivity(),
          Manifest.permission.CAMERA)
          != PackageManager.PERMISSION_GRANTED) {
          target.requestPermissions(
            new String[]{Manifest.permission.CAMERA},
            0);
        } else {
          target.startScanner();
        }
      }
    });
    view = Utils.findRequiredView(source, R.id.module_medications_scan_promote_action_no_thanks, "method 'onScanMedicationsNoThanksClickAsked'");
    noThanksActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exitAsked(target.getHomeModuleUri(null));
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners means a retained view no longer calls into the fragment.
    actionView.setOnClickListener(null);
    actionView = null;
    noThanksActionView.setOnClickListener(null);
    noThanksActionView = null;
  }
}
