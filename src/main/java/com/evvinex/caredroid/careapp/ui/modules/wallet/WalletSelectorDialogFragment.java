/*
 * Shows a cancelable dialog with a grid of card types, either insurance or photo ID, so the user
 * can pick which kind of card image to add. newInstance picks one of two fixed static item lists
 * by group number and stores it in the arguments together with the title and cancel-button
 * resources. onCreate reads these back and builds the adapter, and onCreateDialog inflates and
 * binds the grid and links the adapter to this fragment. Choices and cancellation reach the parent
 * fragment if it implements Listener, and a no-op fallback otherwise; onDestroyView unlinks the
 * adapter and restores the fallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseDialogFragment;
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.walmart.caredroid.R;

import java.util.ArrayList;

/**
 * Wallet selector Dialog, used to show a dialog box to choose the type of image to take
 * when the user is adding a wallet document
 */
public class WalletSelectorDialogFragment extends BaseDialogFragment implements WalletSelectorAdapter.Listener {

    public static final String TAG = WalletSelectorDialogFragment.class.getCanonicalName();
    public static final String KEY_ITEMS = Authorities.createKeyConst(TAG, "items");
    public static final String KEY_TITLE = Authorities.createKeyConst(TAG, "title");
    public static final String KEY_CANCEL_BUTTON = Authorities.createKeyConst(TAG, "cancel");

    /**
     * Filled once in the static block and shared, so every dialog for the same group puts this
     * same list into its arguments.
     */
    public static final ArrayList<WalletSelectorItem> sInsuranceItems = new ArrayList<>();
    public static final ArrayList<WalletSelectorItem> sPhotoIdItems = new ArrayList<>();
    static {
        sInsuranceItems.add(new WalletSelectorItem("Health", R.drawable.illustration_insurance_card_health));
        sInsuranceItems.add(new WalletSelectorItem("Medicare", R.drawable.illustration_insurance_card_medicare));
        sInsuranceItems.add(new WalletSelectorItem("Dental", R.drawable.illustration_insurance_card_dental));
        sInsuranceItems.add(new WalletSelectorItem("Vision", R.drawable.illustration_insurance_card_vision));
        sInsuranceItems.add(new WalletSelectorItem("Other", R.drawable.illustration_insurance_card_other));

        sPhotoIdItems.add(new WalletSelectorItem("Driver's License", R.drawable.illustration_id_card_drivers));
        sPhotoIdItems.add(new WalletSelectorItem("Photo ID", R.drawable.illustration_id_card_photo));
    }

    public interface Listener {
        /**
         * Notifies the listener that a card item is tapped by the user.
         *
         * @param labelSource
         *   The selected item label
         */
        void onCardTypeSelected(String labelSource);

        /**
         * Notifies the listener that the card selector is cancelled.
         */
        void onCardTypeSelectorCancelled();

        /**
         * No-op listener used whenever no parent fragment handles the callbacks, so callers never
         * need a null check.
         */
        Listener FALLBACK = new Listener() {
            @Override
            public void onCardTypeSelected(String labelViewActionUri) {
                // Nothing to do
            }

            @Override
            public void onCardTypeSelectorCancelled() {
                // Nothing to do
            }
        };
    }

    @BindView(R.id.wallet_selector_list)
    public GridView mCardTypeList;

    /**
     * Starts as the fallback and is replaced only in onCreateDialog.
     */
    public Listener mListener = Listener.FALLBACK;

    public WalletSelectorAdapter mAdapter;
    public int mTitleRes;
    public int mCancelButtonRes;
    public ArrayList<WalletSelectorItem> mItems;

    /**
     * Get a new {@link WalletSelectorDialogFragment} instance.
     */
    public static WalletSelectorDialogFragment newInstance(
            int groupCompat,
            int dialogTitleRes,
            int cancelBtnTextRes) {

        final WalletSelectorDialogFragment selectorDialogFragment = new WalletSelectorDialogFragment();
        ArrayList<WalletSelectorItem> items;

        // 0: insurance cards, 1: photo ids
        switch (groupCompat) {
            case 0:
                items = sInsuranceItems;
                break;
            case 1:
                items = sPhotoIdItems;
                break;
            // Any other group number yields an empty list, so the dialog opens with an empty grid.
            default:
                items = new ArrayList<>();
                break;
        }

        final Bundle args = new Bundle();
        // putParcelableArrayList requires WalletSelectorItem to be Parcelable; the list is then
        // kept with the arguments when the fragment is recreated.
        args.putParcelableArrayList(KEY_ITEMS, items);
        args.putInt(KEY_TITLE, dialogTitleRes);
        args.putInt(KEY_CANCEL_BUTTON, cancelBtnTextRes);
        selectorDialogFragment.setArguments(args);

        return selectorDialogFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Called when the dialog is cancelled by back press or an outside touch, as
        // setCancelable(true) allows; the negative button's own handler sends the same callback.
        mListener.onCardTypeSelectorCancelled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Reads what newInstance stored; the arguments are read without a null check, so this
        // fragment must be created through newInstance.
        mItems = args.getParcelableArrayList(KEY_ITEMS);
        mTitleRes = args.getInt(KEY_TITLE);
        mCancelButtonRes = args.getInt(KEY_CANCEL_BUTTON);

        mAdapter = new WalletSelectorAdapter(getContext(), mItems);
    }

    @Override
    public int getLayoutId() {
        // The content view is inflated in onCreateDialog rather than from a layout id.
        return 0;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Activity activity = getActivity();

        // Inflate the view
        final View view = CareDroidTheme.from(activity).inflate(R.layout.dialog_fragment_insurance_selector, null);
        // Binding fills mCardTypeList, which must happen before the grid is configured below.
        mUnbinder = ButterKnife.bind(this, view);

        // Gives the adapter a way back to this dialog, so a cell tap can reach mListener and
        // dismiss the dialog.
        mAdapter.mListener = this;

        final Fragment parentFragment = getParentFragment();
        // Only a parent that implements Listener receives callbacks; otherwise the fallback set on
        // construction stays in place.
        if (parentFragment instanceof Listener) {
            mListener = (Listener) parentFragment;
            if (mListener == null) {
                mListener = Listener.FALLBACK;
            }
        }

        // The grid uses one column in portrait and two in landscape.
        int numColumns = 1;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            numColumns = 2;
        }
        mCardTypeList.setNumColumns(numColumns);
        mCardTypeList.setAdapter(mAdapter);

        // The negative button and a back or outside-touch cancellation both end in
        // onCardTypeSelectorCancelled.
        return new ComponentAlertDialogBuilder(activity)
                .setView(view)
                .setTitle(mTitleRes)
                .setNegativeButton(mCancelButtonRes, (dialog, which) -> mListener.onCardTypeSelectorCancelled())
                .setCancelable(true)
                .create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a tap delivered after the view is gone does nothing and the parent is no
        // longer referenced.
        mAdapter.mListener = null;
        mListener = Listener.FALLBACK;
    }
}
