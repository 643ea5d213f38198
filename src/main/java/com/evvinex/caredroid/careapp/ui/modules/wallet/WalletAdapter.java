/*
 * Fills the rows of the wallet card list from IdCard items and reuses row views through a
 * ViewHolder stored as a view tag. Preview size and margin are worked out once, in pixels from the
 * display density, when the adapter is built. Each getView call then sizes the image, loads the
 * card's front image or clears it, and writes the label and description.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanCameraHost;
import com.walmart.caredroid.R;

public final class WalletAdapter extends BaseArrayAdapter<IdCard> {

    public final int mPreviewSizeWidth;

    public final int mPreviewSizeHeight;

    public final int mMargin;

    public WalletAdapter(Context context) {
        super(context);

        // Preview width is 0.33 of the scanner's card width in pixels, truncated to int.
        mPreviewSizeWidth = (int) (CardScanCameraHost.getCardSizeWidth(context) * 0.33f);
        // Height first converts 211 dp to whole pixels, then scales by 0.33. At density 2.0 that
        // is 422 px, then 139.26, stored as 139.
        mPreviewSizeHeight = (int) ((int) (context.getResources().getDisplayMetrics().density * 211.0) * 0.33f);
        // 16 dp in pixels; at density 3.0 this is 48 px, used on all four sides of the image.
        mMargin = (int) (16 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView(IdCard card, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A recycled row already carries its holder under R.id.list_item_holder, so only new rows
        // are inflated and bound.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag(R.id.list_item_holder);
        } else {
            convertView = inflate(R.layout.list_item_wallet_card);
            holder = new ViewHolder(convertView);
            convertView.setTag(R.id.list_item_holder, holder);
        }

        // Params are rebuilt on each call, so every row's image gets the same fixed preview size,
        // centred vertically.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mPreviewSizeWidth, mPreviewSizeHeight);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(mMargin, mMargin, mMargin, mMargin);

        final Uri cardImage = ViewGroupUtilsApi14.getFrontImageUri(card, mContext);

        // With no front image the load is skipped, and the recycled row's pending load and image
        // are cleared.
        if (cardImage != null) {
            ViewGroupUtilsApi14.with(mContext)
                    .load(cardImage)
                    .into(holder.mCardImage, null);
        } else {
            ViewGroupUtilsApi14.with(mContext).cancelRequest(holder.mCardImage);
            holder.mCardImage.setImageDrawable(null);
        }
        holder.mCardImage.setLayoutParams(params);
        holder.mCardLabel.setText(card.mLabel);
        holder.mDescription.setText(card.mDescription);

        return convertView;
    }

    public static class ViewHolder {

        @BindView(R.id.list_item_wallet_card_image)
        public ImageView mCardImage;

        @BindView(R.id.list_item_wallet_card_label)
        public TextView mCardLabel;

        @BindView(R.id.list_item_wallet_card_description)
        public TextView mDescription;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
