/*
 * Supplies grid cells for the wallet card-type selector: each cell shows a WalletSelectorItem's
 * label and icon. A tap reports that label to the hosting dialog's listener and closes the dialog.
 * Views are recycled through a ViewHolder stored in the view tag, and the hosting dialog sets and
 * clears mListener around its view lifetime.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.walmart.caredroid.R;

import java.util.List;

/**
 * The Wallet selector bottom sheet adapter, used to display the different id card image available.
 */
public class WalletSelectorAdapter extends ArrayAdapter<WalletSelectorItem> {

    /**
     * The same layout id goes to the ArrayAdapter constructor and to inflation in getView.
     */
    private static final int LAYOUT_ID = R.layout.insurance_selector_item;

    public LayoutInflater mLayoutInflater;
    /**
     * While null, taps are ignored; when set it must be a WalletSelectorDialogFragment, because
     * the click handler casts it.
     */
    public Listener mListener;

    public static class ViewHolder {

        public ImageView mImage;
        public TextView mTitle;
    }

    /**
     * Implemented by the selector dialog that hosts the card type grid.
     */
    public interface Listener {
    }

    public WalletSelectorAdapter(Context context, List<WalletSelectorItem> items) {
        super(context, WalletSelectorAdapter.LAYOUT_ID, items);
        mLayoutInflater = CareDroidTheme.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final WalletSelectorItem item = getItem(position);

        // Only a fresh view gets a holder; recycled views already carry one in their tag, so the
        // id lookups happen once per view.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(WalletSelectorAdapter.LAYOUT_ID, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.mImage = convertView.findViewById(R.id.insurance_selector_item_image);
            holder.mTitle = convertView.findViewById(R.id.insurance_selector_item_title);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.mTitle.setText(item.cardLabel);
        holder.mImage.setImageResource(item.iconRes);

        // The listener is replaced on each bind, so a recycled view reports the item it now shows
        // and not the one it showed before.
        convertView.setOnClickListener(view -> {
                    if (mListener != null) {
                        // Forward the tapped label to the dialog's listener, then close the dialog
                        WalletSelectorDialogFragment fragment = (WalletSelectorDialogFragment) mListener;
                        fragment.mListener.onCardTypeSelected(item.cardLabel);
                        fragment.dismiss();
                    }
                }
        );

        return convertView;
    }
}
