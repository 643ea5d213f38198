/*
 * Binds the scan preview's image and description views and wires its two buttons. Accept notifies
 * the fragment's callback. Retake first removes the scan from the current session and only then
 * reports the rejection. Both handlers read target.mCallback when the click happens, so a callback
 * assigned after binding still takes effect. unbind clears the fields and listeners once and
 * throws on a second call.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.walmart.caredroid.R;

public class CardScanPreviewFragment_ViewBinding
    implements Unbinder
{
    public CardScanPreviewFragment target;

    public View view7f0a0793;

    public View view7f0a0799;

    public CardScanPreviewFragment_ViewBinding(final CardScanPreviewFragment target, final View source)
    {
        this.target = target;

        View view;
        target.mScanImageView = Utils.findRequiredViewAsType(source, R.id.preview_scan_view_image, "field 'mScanImageView'", ImageView.class);
        target.mImageDescription = Utils.findRequiredViewAsType(source, R.id.preview_scan_image_description, "field 'mImageDescription'", TextView.class);
        view = Utils.findRequiredView(source, R.id.preview_scan_accept_btn, "method 'onAcceptClick'");
        view7f0a0793 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(final View clickedView)
            {
                // The callback is read when the click happens, so by default it is the no-op
                // FALLBACK.
                target.mCallback.onImageAccepted();
            }
        });
        view = Utils.findRequiredView(source, R.id.preview_scan_retake_btn, "method 'onRetakeClick'");
        view7f0a0799 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(final View clickedView)
            {
                // The scan is dropped from the session before the rejection is reported, so the
                // callback already sees a session without it.
                ScanSessionManager.get(target.getActivity()).mSession.removeScan(target.mScanInfo);
                target.mCallback.onImageRejected();
            }
        });
    }

    @Override
    public void unbind()
    {
        final CardScanPreviewFragment target = this.target;
        if (target == null)
        {
            // This guards against a second unbind, because the target is cleared below.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mScanImageView = null;
        target.mImageDescription = null;

        // Detaching the listeners drops their references to the fragment.
        view7f0a0793.setOnClickListener(null);
        view7f0a0793 = null;
        view7f0a0799.setOnClickListener(null);
        view7f0a0799 = null;
    }
}
