/*
 * A text field that suggests places as the user types, fetched from the Google Places web API, in
 * a dropdown whose last row is a "powered by Google" image. AddressFilter runs on the filter
 * worker thread. Under three characters it only reorders places picked earlier. Otherwise it calls
 * nearby search or autocomplete and moves earlier picks to the front. The filter records the typed
 * text up to the cursor in mPrefix, which the adapter reads to bold matches in each row. Clicking
 * a row caches that place by id and requests its details with this field's request token.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.model.google.AddressItem;
import com.evvinex.caredroid.careapp.model.google.AutocompleteRequest;
import com.evvinex.caredroid.careapp.model.google.AutocompleteResponse;
import com.evvinex.caredroid.careapp.model.google.BaseGooglePlacesResponse;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.model.google.NearbySearchRequest;
import com.evvinex.caredroid.careapp.model.google.NearbySearchResponse;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.googleplaces.PlaceDetailsService;
import com.evvinex.caredroid.careapp.service.googleplaces.PlacesApi;
import com.evvinex.caredroid.careapp.ui.components.common.BoldArrayAdapter;
import com.evvinex.caredroid.careapp.ui.utils.SpanFormatter;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.networksupport.NetworkController;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An {@link AutoCompleteTextView} that auto-completes Google addresses/hospitals/locations etc.
 */
public class AddressEditText extends ClearEditText implements AdapterView.OnItemClickListener {

    /**
     * The final row of its list is always the attribution image; the filter provides a sentinel
     * item for that row.
     */
    public class AddressAdapter extends BoldArrayAdapter {

        public class ViewHolder {

            @BindView(R.id.result_text) public TextView mPrimaryTextView;

            @BindView(R.id.result_text_secondary) public TextView mSecondaryTextView;

            public ViewHolder(final View view) {
                super();
                ButterKnife.bind(this, view);
            }

        }

        public AddressAdapter(Context context) {
            // Starts with no rows; the list is replaced each time the filter publishes results.
            super(context, R.layout.autocomplete_result_item, R.id.result_text, new AddressItem[0]);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Not all items are enabled, because the logo row cannot be selected.
            return false;
        }

        @Override
        public AddressFilter getFilter() {
            // Created once on first use and reused for every later filtering pass.
            if (mFilter == null) {
                mFilter = new AddressFilter();
            }
            return (AddressFilter) mFilter;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks the logo row. getViewTypeCount adds one type on top of the parent's
            // count, so the list recycles logo and text rows separately.
            return isGoogleLogo(position) ? 1 : 0;
        }

        @Override
        public String getPrefix() {
            return mPrefix;
        }

        @Override
        public String getValueForItem(final Object item) {
            return ((AddressItem) item).getPrimaryText();
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            if (isGoogleLogo(position)) {
                // convertView can be reused as-is, because the list only hands back a recycled
                // view of the same type.
                final View view = convertView != null ? convertView : mLayoutInflater.inflate(R.layout.simple_list_item_image, parent, false);
                final ImageView imageView = (ImageView) view.findViewById(android.R.id.icon);
                imageView.setImageResource(R.drawable.powered_by_google);
                return view;
            } else {
                View view = convertView;
                if (view == null) {
                    view = mLayoutInflater.inflate(mLayoutId, parent, false);
                }
                // A text view id of 0 means the whole row view is the TextView.
                final TextView textView = mTextViewId == 0 ? (TextView) view : (TextView) view.findViewById(mTextViewId);
                textView.setText(SpanFormatter.applyBoldSpan(getPrefix(), getValueForItem(getItem(position)), mColor));

                // The holder is kept as the row's tag, so view binding runs only once per recycled
                // row.
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                if (viewHolder == null) {
                    viewHolder = new ViewHolder(view);
                }
                final String secondary = ((AddressItem) getItem(position)).getSecondaryText();
                // The secondary line is hidden when the item has no secondary text.
                ViewUtils.toggleVisibility(!TextUtils.isEmpty(secondary), viewHolder.mSecondaryTextView);
                viewHolder.mSecondaryTextView.setText(secondary);
                view.setTag(viewHolder);

                return view;
            }
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount() + 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return !isGoogleLogo(position);
        }

        public final boolean isGoogleLogo(final int position) {
            // The last position holds the sentinel the filter appends. With an empty list this
            // compares against -1 and never matches.
            return position == getCount() - 1;
        }

    }

    /**
     * The {@code AddressFilter} makes a request to the Google Places API endpoint for autocompleting and returning the
     * results as a {@link List<AddressItem>} just like a list of local suggestions.
     */
    public class AddressFilter extends Filter {

        public final PlacesApi mApi = new PlacesApi();

        /**
         * While false, filtering returns an empty result and leaves mPrefix untouched.
         */
        public boolean mSuggestionsEnabled = true;

        public AddressFilter() {
            super();
        }

        @Override
        public CharSequence convertResultToString(final Object result) {
            return mAdapter.getValueForItem((AddressItem) result);
        }

        @Override
        public FilterResults performFiltering(final CharSequence prefix) {
            if (!mSuggestionsEnabled) {
                return new FilterResults();
            }

            List<AddressItem> responseItems = new ArrayList<>();

            if (TextUtils.isEmpty(prefix)) {
                // Empty input clears the highlight prefix and produces no rows.
                mPrefix = "";
            } else if (prefix.length() < 3) {
                // The highlight prefix stops at the cursor, capped at the input length. Typing
                // "ab" with the cursor after "a" gives "a".
                final int position = Math.min(getSelectionEnd(), prefix.length());
                mPrefix = getText().toString().substring(0, position);
                // Short input never calls the network; it only offers places the user has clicked
                // before.
                responseItems.addAll(mCachedResults.values());
                Collections.sort(responseItems, new Comparator() {

                    @Override
                    public int compare(final Object lhs, final Object rhs) {
                        final String rhsValue = ((AddressItem) rhs).getPrimaryText();
                        final String lhsValue = ((AddressItem) lhs).getPrimaryText();
                        final int rhsIndex = rhsValue == null ? -1 : rhsValue.toLowerCase().indexOf(mPrefix.toLowerCase());
                        final int lhsIndex = lhsValue == null ? -1 : lhsValue.toLowerCase().indexOf(mPrefix.toLowerCase());
                        // Earlier match positions sort first, and items with no match or null text
                        // sort last. With prefix "ma", "Main" (index 0) comes before "Omaha"
                        // (index 1). Both operands lie between 0 and Integer.MAX_VALUE, so the
                        // subtraction cannot overflow.
                        return (lhsIndex == -1 ? Integer.MAX_VALUE : lhsIndex) - (rhsIndex == -1 ? Integer.MAX_VALUE : rhsIndex);
                    }
                });
            } else if (!TextUtils.isEmpty(mKey) && mQuotaRemaining && NetworkController.getInstance().isOnline()) {
                final String queryString = prefix.toString();
                final int position = Math.min(getSelectionEnd(), prefix.length());
                mPrefix = getText().toString().substring(0, position);

                try {
                    final BaseGooglePlacesResponse response;
                    // Nearby search needs both the flag and a location bias; otherwise
                    // autocomplete is used with the place types and the cursor offset.
                    if (mUseNearbySearch && mLocationBias != null) {
                        final NearbySearchRequest request = NearbySearchRequest.builder() //
                                .keyword(queryString) //
                                .key(mKey) //
                                .infoSuggestion(mLocationBias) //
                                .build();
                        NearbySearchResponse nearbySearchResponse = mApi.nearbySearchGet(request);
                        response = nearbySearchResponse;
                        responseItems.addAll(nearbySearchResponse.getResults());
                    } else {
                        final AutocompleteRequest request = AutocompleteRequest.builder() //
                                .input(queryString) //
                                .key(mKey) //
                                .types(mTypes) //
                                .offset(position) //
                                .infoSuggestion(mLocationBias) //
                                .build();
                        AutocompleteResponse autocompleteResponse = mApi.autocompleteGet(request);
                        response = autocompleteResponse;
                        responseItems.addAll(autocompleteResponse.getPredictions());
                    }
                    // After a response reports OVER_QUERY_LIMIT, later passes skip the network
                    // branch while mQuotaRemaining stays false.
                    mQuotaRemaining = !"OVER_QUERY_LIMIT".equals(response.getStatus());
                } catch (final Exception exception) {
                    // The failure is only logged, and any items added before it are still shown.
                    Log.w(TAG, "Could not autocomplete address", exception);
                }

                // Put cached results first
                final List<AddressItem> items = new ArrayList<>();
                for (final AddressItem addressItem : responseItems) {
                    if (mCachedResults.containsKey(addressItem.getPlaceId())) {
                        // Each cached item is inserted at the front, which reverses their relative
                        // order. The response [A, B(cached), C(cached)] becomes [C, B, A].
                        items.add(0, addressItem);
                    } else {
                        items.add(addressItem);
                    }
                }
                responseItems = items;
            }
            if (!responseItems.isEmpty()) {
                // The sentinel becomes the logo row. It is added only when there are real rows, so
                // an empty result shows no logo.
                responseItems.add(mEmptyAddressItem);
            }

            final FilterResults filterResult = new FilterResults();
            filterResult.values = responseItems;
            filterResult.count = responseItems.size();
            return filterResult;
        }

        @Override
        public void publishResults(final CharSequence constraint, final FilterResults filterResult) {
            // This runs on the UI thread and swaps the adapter's list wholesale before redrawing.
            mAdapter.mObjects = (List) filterResult.values;
            mAdapter.notifyDataSetChanged();
        }

    }

    public static final String TAG = AddressEditText.class.getSimpleName();

    public AddressAdapter      mAdapter;

    /**
     * Places the user has clicked, keyed by place id. Reused for short-input suggestions and to
     * rank network results.
     */
    public Map<String, AddressItem> mCachedResults;

    public AddressFilter       mFilter;

    public String              mKey;

    public InfoSuggestion mLocationBias;

    /**
     * The typed text up to the cursor, written by the filter and read by the adapter to bold
     * matching text.
     */
    public String              mPrefix = "";

    /**
     * This sentinel has a null id and null texts and only fills the logo row. Its primary text,
     * used as its display value, is null.
     */
    public AddressItem mEmptyAddressItem = new AddressItem() {
        @Override
        public String getPlaceId() {
            return null;
        }

        @Override
        public String getPrimaryText() {
            return null;
        }

        @Override
        public String getSecondaryText() {
            return null;
        }
    };

    /**
     * Cleared when the Places API reports OVER_QUERY_LIMIT, which turns off network lookups.
     */
    public boolean             mQuotaRemaining = true;

    /**
     * Created once per view and sent with every place-details request from this field.
     */
    public int                 mPlacesRequestToken;

    public boolean             mUseNearbySearch;

    public String              mTypes;


    public AddressEditText(Context context) {
        super(context);
        init();
    }

    public AddressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressWarnings("UnusedDeclaration")
    public AddressEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        CareDroidTheme.createInstanceForEditMode(this);
        mKey = AccountServiceHelper.getGoogleApiKey(getContext());
        mAdapter = new AddressAdapter(getContext());
        mCachedResults = new HashMap<>();
        // A threshold of 1 starts filtering from the first typed character; the filter itself
        // decides when to query the network.
        setThreshold(1);
        setAdapter(mAdapter);
        setOnItemClickListener(this);
        mPlacesRequestToken = Authorities.createItemId();
    }

    @Override
    public boolean isFloatingEnabled() {
        return false;
    }

    public int getPlacesRequestToken() {
        return mPlacesRequestToken;
    }

    @Override
    public AddressAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public AddressFilter getFilter() {
        return mAdapter.getFilter();
    }

    @Override
    public String getTrimmedText() {
        return ClearEditText.getTrimmedText(this);
    }


    @Override
    public void onItemClick(final AdapterView<?> adapter, View view, int position, long id) {
        AddressItem addressItem = (AddressItem) mAdapter.getItem(position);
        // Clicking the same place again replaces its cache entry; the disabled logo row cannot be
        // clicked.
        mCachedResults.put(addressItem.getPlaceId(), addressItem);
        PlaceDetailsService.fetchPlaceDetails(getContext(), addressItem.getPlaceId(), mPlacesRequestToken);
    }

    public void setLocationBias(InfoSuggestion locationBias) {
        // Used by the next filtering pass, both to bias autocomplete and as the anchor for nearby
        // search.
        mLocationBias = locationBias;
    }

    /**
     * Passed to autocomplete requests only; nearby search ignores it.
     */
    public void setTypes(String types) {
        mTypes = types;
    }

    public void setUseNearbySearch(boolean useNearbySearch) {
        // Takes effect only when a location bias is also set.
        mUseNearbySearch = useNearbySearch;
    }
}
