/*
 * Wires the wallet fragment's views and list-item listeners onto a WalletFragment from an inflated
 * layout, and undoes that wiring on unbind. The constructor looks up the card list, quick-return
 * layout, toolbar and swipe-refresh views and assigns them into the fragment's fields. It also
 * installs tap and long-press handlers on the list; each maps the row position to an adapter item
 * and then acts through the fragment. unbind may run only once: it clears the fragment's view
 * fields and detaches both list listeners, and a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.insurance.CardActionMode;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.walmart.caredroid.R;

/**
 * Wallet fragment view binding
 */
public class WalletFragment_ViewBinding implements Unbinder {

    public WalletFragment target;

    /**
     * Kept so unbind can detach the listeners from the same list view after the fragment's field
     * has been cleared.
     */
    public View viewWalletList;

    public WalletFragment_ViewBinding(final WalletFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks the list id; the description string names the field and both
        // handlers in that error.
        view = Utils.findRequiredView(source, R.id.module_wallet_list, "field 'mWalletCardsList', method 'onWalletCardClickAsked', and method 'onInsuranceCardLongClickAsked'");
        target.mWalletCardsList = Utils.castView(view, R.id.module_wallet_list, "field 'mWalletCardsList'", ListView.class);
        viewWalletList = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                // The list has a header row, so positions after it are shifted by one
                BaseCachedModel item = (IdCard) target.mWalletAdapter.getItem(p2 != 0 ? p2 - 1 : p2);
                // A tap opens the viewer action for this card, with a URI built from the
                // fragment's person, the wallet entity and the card's local id.
                if (item != null) {
                    target.mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(target.getUri())
                            .on("wallet").withId(item.getLocalId()).build());
                }
            }
        });
        ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> p0, View p1, int p2, long p3) {
                // Uses the same position mapping as a tap: row 3 reads adapter item 2, while rows
                // 0 and 1 both read item 0.
                IdCard item = (IdCard) target.mWalletAdapter.getItem(p2 != 0 ? p2 - 1 : p2);
                boolean handled = false;
                if (item != null) {
                    // A long press on a card starts a CardActionMode whose result URI names this
                    // card, with the fragment as its host.
                    target.startActionMode(new CardActionMode(target.getActivity(),
                            ModuleUri.performResult().forPerson(target.getUri()).on("wallet")
                                    .withId(item.getLocalId()).build(), target, item));
                    handled = true;
                }
                // Returning false when no item was found lets the list treat the long press as
                // unhandled.
                return handled;
            }
        });
        target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_wallet_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_wallet_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_wallet_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    }

    @Override
    public void unbind() {
        WalletFragment target = this.target;
        // A null target means unbind already ran.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mWalletCardsList = null;
        target.mQuickReturnLayout = null;
        target.mToolbar = null;
        target.mSwipeRefreshLayout = null;

        ((AdapterView<?>) viewWalletList).setOnItemClickListener(null);
        ((AdapterView<?>) viewWalletList).setOnItemLongClickListener(null);
        viewWalletList = null;

    }
}
