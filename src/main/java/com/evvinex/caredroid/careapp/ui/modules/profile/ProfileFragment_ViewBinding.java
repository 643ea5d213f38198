/*
 * Binds a ProfileFragment's views to its fields and wires its click actions, then undoes that
 * binding. The constructor looks up each required view by id in the inflated source and casts it
 * into the matching fragment field. For five clickable views it keeps the view and installs a
 * debouncing listener that builds a ModuleUri and passes it to target.mCallback. unbind clears the
 * target, nulls the bound fields, removes the listeners and drops the kept views. The listeners
 * read target.mCallback, target.mWalletCards and target.getUri() at click time, not at bind time,
 * so those need valid values only once clicks arrive.
 */
package com.evvinex.caredroid.careapp.ui.modules.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.AvatarProgressCircleView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.walmart.caredroid.R;

import java.util.List;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. It is set by the constructor and nulled by unbind, which treats null as
   * the sign that bindings are already cleared.
   */
  public ProfileFragment target;

  /**
   * Kept only so unbind can detach the click listener from this view; the four fields below serve
   * the same purpose.
   */
  public View viewAvatar;

  public View viewWalletCardRoot;

  public View viewProfileSharing;

  public View viewVaccines;

  public View viewSurgery;

  /**
   * Each findRequired call fails if the id is missing from source. The quoted field and method
   * names are used only to describe the missing view in that failure.
   */
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_root, "field 'mRootLayout'", FrameLayout.class);
    target.mRootScrollContent = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_content_scroll, "field 'mRootScrollContent'", ScrollView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayoutExt.class);
    // The avatar is both a field and a click target, so it is fetched once as a plain View, cast
    // into the field, and the same instance gets the listener.
    view = Utils.findRequiredView(source, R.id.module_home_profile_viewer_avatar, "field 'mAvatarView' and method 'onAvatarRootClickAsked'");
    target.mAvatarView = Utils.castView(view, R.id.module_home_profile_viewer_avatar, "field 'mAvatarView'", AvatarProgressCircleView.class);
    viewAvatar = view;
    // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks, so one tap cannot launch
    // the picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // When network edition is allowed, this asks for an image picker (camera or gallery) with
        // cropping, addressed back to ProfileFragment.TAG. Otherwise only an informational toast
        // is shown and no action is sent.
        if (UiUtils.allowNetworkEdition()) {
          target.mCallback.onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.IMAGE,
              ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY).withTarget(ProfileFragment.TAG)
              .cropImage()).forEveryone().build());
        } else {
          CareDroidToast.showText(target.getBaseActivity(), R.string.offline_content_edition_start, CareDroidToast.Style.INFO);
        }
      }
    });
    target.mPercentComplete = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_percentage_complete, "field 'mPercentComplete'", ComponentSpannableTextView.class);
    target.mContactInfoSection = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_contactinfo_root, "field 'mContactInfoSection'", LinearLayout.class);
    target.mContactNameSection = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_contactname_root, "field 'mContactNameSection'", LinearLayout.class);
    target.mDossierSection = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_dossier_root, "field 'mDossierSection'", LinearLayout.class);
    Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_change_color_img, "field 'mChangeColorImg'", ImageView.class);
    target.mFaithReligionRoot = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_dossier_faith_religion_root, "field 'mFaithReligionRoot'", ViewGroup.class);
    target.mFaithReligionTxt = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_faith_religion_value, "field 'mFaithReligionTxt'", TextView.class);
    target.mContentEdit = Utils.findRequiredViewAsType(source, R.id.profile_sticky_view_action_edit, "field 'mContentEdit'", FloatingActionButton.class);
    target.mWalletCardLabel = Utils.findRequiredViewAsType(source, R.id.module_home_profile_viewer_wallet_card_section_label, "field 'mWalletCardLabel'", TextView.class);
    // The wallet card root has no fragment field; it is bound only for its click handler.
    view = Utils.findRequiredView(source, R.id.module_home_profile_viewer_dossier_wallet_card_root, "method 'onWalletCardsManageClickAsked'");
    viewWalletCardRoot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        List<IdCard> walletCards = target.mWalletCards;
        // With at least one card, the wallet entity opens modally for the person. A null or empty
        // list goes to the card scan flow instead.
        if (walletCards != null && !walletCards.isEmpty()) {
          ModuleCallback callback = target.mCallback;
          ModuleUri uri = ModuleUri.performActionView();
          uri.modal();
          callback.onModuleActionAsked(uri.forPerson(target.getUri()).on("wallet").build());
        } else {
          ModuleCallback callback = target.mCallback;
          ModuleUri uri = ModuleUri.performActionScanCard();
          CardScannersParameters.Builder builder = CardScannersParameters.builder();
          // Builds a scanner list holding a single "Photo ID" scanner configuration. The list is
          // passed to the scan action as a parcelable argument under
          // CardScanFragment.KEY_CARD_SCANNER_PARAMS.
          builder.with(CardScannerParameters.builder("Photo ID").parameters);
          uri.withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS, builder.parameters);
          uri.withParameter("rationale_type", 2);
          // Unlike the wallet branch, which passes the fragment's Uri directly, this branch
          // extracts the person id and entity name from it.
          callback.onModuleActionAsked(uri.forPerson(ModuleUri.getPersonId(target.getUri()))
              .on(ModuleUri.getEntityName(target.getUri())).build());
        }
      }
    });
    // Profile sharing opens the "share_with" entity modally for the current person.
    view = Utils.findRequiredView(source, R.id.module_home_profile_viewer_profile_sharing, "method 'onProfileSharingAsked'");
    viewProfileSharing = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        ModuleCallback callback = target.mCallback;
        ModuleUri uri = ModuleUri.performActionView();
        uri.modal();
        callback.onModuleActionAsked(uri.forPerson(target.getUri()).on("share_with").build());
      }
    });
    // Vaccines and surgery both open the "medical_procedures" entity modally with source=Profile.
    // Only the "type" query value differs between them.
    view = Utils.findRequiredView(source, R.id.module_home_profile_viewer_vaccines, "method 'onVaccinationRecordClicked'");
    viewVaccines = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        ModuleCallback callback = target.mCallback;
        ModuleUri uri = ModuleUri.performActionView();
        uri.modal();
        uri.mBuilder.appendQueryParameter("type", "Vaccination");
        uri.mBuilder.appendQueryParameter("source", "Profile");
        callback.onModuleActionAsked(uri.forPerson(target.getUri()).on("medical_procedures").build());
      }
    });
    view = Utils.findRequiredView(source, R.id.module_home_profile_viewer_surgery, "method 'onSurgeryRecordClicked'");
    viewSurgery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        ModuleCallback callback = target.mCallback;
        ModuleUri uri = ModuleUri.performActionView();
        uri.mBuilder.appendQueryParameter("type", "Surgery");
        uri.modal();
        uri.mBuilder.appendQueryParameter("source", "Profile");
        callback.onModuleActionAsked(uri.forPerson(target.getUri()).on("medical_procedures").build());
      }
    });
  }

  /**
   * After the first call, target is null, so a second call throws IllegalStateException. Clearing
   * the listeners stops the views from keeping this binding, and through it the fragment,
   * reachable.
   */
  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootScrollContent = null;
    target.mSwipeRefresh = null;
    target.mAvatarView = null;
    target.mPercentComplete = null;
    target.mContactInfoSection = null;
    target.mContactNameSection = null;
    target.mDossierSection = null;
    target.mFaithReligionRoot = null;
    target.mFaithReligionTxt = null;
    target.mContentEdit = null;
    target.mWalletCardLabel = null;

    viewAvatar.setOnClickListener(null);
    viewAvatar = null;
    viewWalletCardRoot.setOnClickListener(null);
    viewWalletCardRoot = null;
    viewProfileSharing.setOnClickListener(null);
    viewProfileSharing = null;
    viewVaccines.setOnClickListener(null);
    viewVaccines = null;
    viewSurgery.setOnClickListener(null);
    viewSurgery = null;
  }
}
