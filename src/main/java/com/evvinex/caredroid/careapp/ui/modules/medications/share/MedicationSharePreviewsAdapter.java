/*
 * Backs a grid of medication share previews, building one row per Preview in mPreviewList; each
 * row shows a title and either a WebView holding the preview HTML or a no-content panel. The
 * owning fragment fills mPreviewList, flips mInvalidate and calls notifyDataSetChanged, and
 * getView reads both to decide whether to reuse a recycled row or inflate a new one. A
 * PreviewHolder is stored as each row's tag and configures the WebView once. Its two client
 * classes write the load state back into the holder, and getView reads that state to skip
 * reloading a page that already finished.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.networksupport.NetworkController;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.List;

public final class MedicationSharePreviewsAdapter extends BaseAdapter
{
    public final Context mContext;

    public final LayoutInflater mInflater;

    public final List<Preview> mPreviewList = new ArrayList<>();

    /**
     * While true, getView never reuses convertView and always reloads the page, so every row is
     * rebuilt from the current previews; the fragment sets it when a new fetch starts and clears
     * it when the fetch completes.
     */
    public boolean mInvalidate = false;

    /**
     * Constructor.
     */
    public MedicationSharePreviewsAdapter(Context context)
    {
        mContext = context;
        mInflater = CareDroidTheme.from(context);
    }

    // region BaseAdapter
    @Override
    public int getCount()
    {
        return mPreviewList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mPreviewList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the index, so it names whatever preview sits at that position now, not a
        // particular preview across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView;
        PreviewHolder holder;

        final Preview preview = mPreviewList.get(position);
        // A recycled row is reused only outside an invalidation, and its holder comes back from
        // the tag set when the row was first inflated.
        if (convertView != null && !mInvalidate)
        {
            rowView = convertView;
            holder = (PreviewHolder) rowView.getTag();
        }
        else
        {
            // With a null parent the layout's own root params are not applied, so explicit
            // AbsListView params are set below before the row goes into the grid.
            rowView = mInflater.inflate(R.layout.list_item_medication_share_preview, null);
            holder = new PreviewHolder(mContext, rowView, preview);

            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Each cell is half the screen wide and square plus 50 pixels for the title; on a 1080
            // pixel wide screen the row is 540 by 590 pixels.
            int svgSize = (dm.widthPixels / 2);

            rowView.setLayoutParams(new AbsListView.LayoutParams(svgSize, svgSize + 50));
            rowView.setTag(holder);
        }

        // A row whose WebView already reported full progress for this preview is not reloaded, so
        // scrolling back to it keeps the page.
        if (!holder.mHasBeenLoaded || mInvalidate || holder.mPreview != preview)
        {
            // Storing the new preview lets the identity check above detect when a recycled row is
            // later asked to show a different preview.
            holder.mPreview = preview;
            holder.mPreviewContent.setInitialScale(100);
            // The "base64" encoding argument makes the WebView decode the string before rendering,
            // so getEncodedHtml must return base64 text.
            holder.mPreviewContent.loadData(preview.getEncodedHtml(), "text/html", "base64");
            holder.mPreviewTitle.setText(preview.mTitleResId);
        }

        return rowView;
    }
    // endregion

    public static class PreviewHolder
    {
        public Preview mPreview;

        /**
         * Written only by the two client classes below: true once progress reaches 100, false
         * again on any received error.
         */
        public boolean mHasBeenLoaded = false;

        public View mPreviewNoContent;

        public TextView mPreviewNoContentText;

        public WebView mPreviewContent;

        public TextView mPreviewTitle;

        /**
         * Constructor, will setup the {@link WebView} inside the holder according to the given {@link Preview}.
         */
        @SuppressLint("SetJavaScriptEnabled")
        public PreviewHolder(Context context, View rootView, Preview preview)
        {
            mPreview = preview;

            mPreviewNoContent = rootView.findViewById(R.id.list_item_medication_share_preview_no_content_root);
            mPreviewNoContentText = (TextView) rootView.findViewById(R.id.list_item_medication_share_preview_no_content_text);
            mPreviewContent = (WebView) rootView.findViewById(R.id.list_item_medication_share_preview_content);
            mPreviewTitle = (TextView) rootView.findViewById(R.id.list_item_medication_share_preview_title);
            // The choice between the WebView and the no-content panel is made once, from the
            // preview given at construction; getView never changes these visibilities afterwards.
            if(mPreview.m500Error)
            {
                mPreviewContent.setVisibility(View.GONE);
                mPreviewNoContent.setVisibility(View.VISIBLE);
            }
            else
            {
                // Setup WebView
                mPreviewContent.setVisibility(View.VISIBLE);
                mPreviewNoContent.setVisibility(View.GONE);
                // Both clients keep a reference to this holder so page progress and errors can
                // update its fields and views.
                mPreviewContent.setWebChromeClient(new PreviewWebChromeClient(this));
                mPreviewContent.setWebViewClient(new PreviewWebClient(this));

                // Setup WebView content
                final WebSettings webSettings = mPreviewContent.getSettings();
                // A fully transparent colour lets the row background show through around the
                // rendered page.
                mPreviewContent.setBackgroundColor(0x00000000);

                webSettings.setBuiltInZoomControls(false);

                webSettings.setDisplayZoomControls(false);

                webSettings.setSupportZoom(true);
                webSettings.setUseWideViewPort(true);

                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                webSettings.setUserAgentString(HttpExecutor.getHttpUserAgent(context));

                webSettings.setAppCacheEnabled(false);
                // With caching off, each loadData call renders from the supplied string instead of
                // reusing stored content.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                webSettings.setJavaScriptEnabled(true);
            }
        }

        public static final class PreviewWebChromeClient extends WebChromeClient
        {
            public final PreviewHolder mPreviewHolder;

            public PreviewWebChromeClient(PreviewHolder previewHolder)
            {
                this.mPreviewHolder = previewHolder;
            }

            // region WebChromeClient
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // Every progress callback overwrites the flag, so a page at 60 sets it false and
                // only the final 100 leaves it true.
                mPreviewHolder.mHasBeenLoaded = progress == 100;
            }
            // endregion
        }

        public static final class PreviewWebClient extends WebViewClient
        {
            public final PreviewHolder mPreviewHolder;

            public PreviewWebClient(PreviewHolder previewHolder)
            {
                this.mPreviewHolder = previewHolder;
            }

            // region WebViewClient
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Clearing the flag makes the next getView for this row call loadData again; the
                // message chosen below depends on whether NetworkController reports the device
                // online.
                mPreviewHolder.mHasBeenLoaded = false;
                if(!NetworkController.getInstance().isOnline())
                {
                    if(mPreviewHolder.mPreviewNoContentText != null)
                    {
                        mPreviewHolder.mPreviewNoContentText.setText(R.string.module_medication_share_preview_error_no_network);
                    }
                }
                else
                {
                    if(mPreviewHolder.mPreviewNoContentText != null)
                    {
                        mPreviewHolder.mPreviewNoContentText.setText(R.string.module_medication_share_preview_error_not_available);
                    }
                }
            }
            // endregion
        }
    }
}
