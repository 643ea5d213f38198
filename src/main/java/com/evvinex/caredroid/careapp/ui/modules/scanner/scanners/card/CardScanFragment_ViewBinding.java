/*
 * Binds the card-scan fragment's views and click handlers in the ButterKnife style. The
 * constructor looks up each required view in the source layout, stores it in a field of the target
 * fragment, and attaches debouncing click listeners to the skip and shutter buttons. unbind
 * reverses all of this. It may run only once, because the cleared target field marks the binding
 * as finished and a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.buttons.PillButton;
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.walmart.caredroid.R;

public class CardScanFragment_ViewBinding
    implements Unbinder
{
    public CardScanFragment target;

    /**
     * The two clickable views are kept so that unbind can detach their listeners.
     */
    public View view7f0a01b4;

    public View view7f0a01ad;

    public CardScanFragment_ViewBinding(final CardScanFragment target, final View source)
    {
        this.target = target;

        View view;
        // If a view is missing or has the wrong type, the find fails with an exception, and the
        // quoted field text appears in that message.
        target.mCameraView = Utils.findRequiredViewAsType(source, R.id.fragment_scan_card_camera, "field 'mCameraView'", CameraView.class);
        target.mIDCardScanViewFinder = Utils.findRequiredViewAsType(source, R.id.fragment_scan_card_view_finder, "field 'mIDCardScanViewFinder'", CardScanFinderView.class);
        target.mContentOverlapRoot = Utils.findRequiredView(source, R.id.fragment_scan_card_overlap_anchor, "field 'mContentOverlapRoot'");
        target.mCardTitleRoot = Utils.findRequiredView(source, R.id.fragment_scan_card_title_root, "field 'mCardTitleRoot'");
        target.mCardTitle = Utils.findRequiredViewAsType(source, R.id.fragment_scan_card_title, "field 'mCardTitle'", ComponentSpannableTextView.class);
        view = Utils.findRequiredView(source, R.id.fragment_scan_card_skip, "field 'mSkipButton' and method 'onSkipClicked'");
        target.mSkipButton = Utils.castView(view, R.id.fragment_scan_card_skip, "field 'mSkipButton'", PillButton.class);
        view7f0a01b4 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(final View clickedView)
            {
                // Skip saves and exits. It passes true when the target's mCardSaveFilterStep is on
                // the front side, and false otherwise.
                target.saveAndExit(target.mCardSaveFilterStep.mCurrentSide == CardScanInfo.Side.FRONT);
            }
        });
        target.mBottomInstructionText = Utils.findRequiredViewAsType(source, R.id.fragment_scan_card_instruction_text, "field 'mBottomInstructionText'", TextView.class);
        target.mNoticePopup = Utils.findRequiredViewAsType(source, R.id.fragment_scan_card_notice_popup_text, "field 'mNoticePopup'", TextView.class);
        target.mShutterRoot = Utils.findRequiredViewAsType(source, R.id.fragment_scan_card_control_shot_bton_root, "field 'mShutterRoot'", FrameLayout.class);
        target.mShutterBtonProgress = Utils.findRequiredViewAsType(source, R.id.fragment_scan_card_control_shot_bton_progress, "field 'mShutterBtonProgress'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.fragment_scan_card_control_shot_bton, "field 'mShutterBton' and method 'onShotButtonClicked'");
        target.mShutterBton = Utils.castView(view, R.id.fragment_scan_card_control_shot_bton, "field 'mShutterBton'", ImageView.class);
        view7f0a01ad = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(final View clickedView)
            {
                // A tap does nothing without a camera host or while a save is running. The saving
                // flag is set before the start-saving message is posted, so further taps are
                // ignored until something clears it. The shutter then switches to its progress
                // state.
                if ((target.mCameraHost != null) && (!target.mIsSaving.get()))
                {
                    target.mIsSaving.set(true);
                    target.mCommandHandler.sendMessage(target.mCommandHandler.obtainMessage(R.id.preview_command_start_saving));
                    target.switchShutterToProgress(true, true);
                }
            }
        });
    }

    @Override
    public void unbind()
    {
        final CardScanFragment target = this.target;
        if (target == null)
        {
            // A second unbind, or an unbind after clearing, fails here instead of detaching
            // listeners twice.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // The view references are cleared so the fragment no longer holds views after unbinding.
        target.mCameraView = null;
        target.mIDCardScanViewFinder = null;
        target.mContentOverlapRoot = null;
        target.mCardTitleRoot = null;
        target.mCardTitle = null;
        target.mSkipButton = null;
        target.mBottomInstructionText = null;
        target.mNoticePopup = null;
        target.mShutterRoot = null;
        target.mShutterBtonProgress = null;
        target.mShutterBton = null;

        // The listeners are removed so the views no longer point back to the fragment through
        // their click handlers.
        view7f0a01b4.setOnClickListener(null);
        view7f0a01b4 = null;
        view7f0a01ad.setOnClickListener(null);
        view7f0a01ad = null;
    }
}
