/*
 * Shows a web page inside a module screen, with an optional toolbar title and a loading spinner.
 * The page URL and title are read from the fragment's module Uri. The WebView is set up with no
 * caching, JavaScript on and file access off. tel: and mailto: links are handed to other apps.
 * Back, the toolbar's navigation button, or a missing URL all go through exitAsked(), which sends
 * an action Uri to the parent's ModuleCallback. onDestroyView() detaches and destroys the WebView
 * before the base class tears down.
 */
package com.evvinex.caredroid.careapp.ui.modules.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.WebViewScrollableContainer;
import com.evvinex.caredroid.networksupport.NetworkController;
import com.walmart.caredroid.R;

public class WebViewFragment extends BaseFragment {
    public static final String TAG = WebViewFragment.class.getCanonicalName();
    public static final String KEY_TITLE = Authorities.createKeyConst(TAG, "webview.title");
    public static final String KEY_URL = Authorities.createKeyConst(TAG, "webview.url");
    /**
     * Its mScrollableView points at the WebView from onCreateView() until onDestroyView() clears
     * it.
     */
    public final WebViewScrollableContainer mScrollableContainer = new WebViewScrollableContainer();
    @BindView(R.id.module_webview_swipe_refresh) public SwipeRefreshLayoutExt mSwipeRefresh;
    @BindView(R.id.module_webview) public WebView mWebView;
    @BindView(R.id.module_webview_toolbar) public Toolbar mToolbar;
    /**
     * Starts as the fallback so exitAsked() has a callback even before onCreate() picks the
     * parent.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Only the module Uri is stored in the arguments; the title and URL are later looked up from
     * getUri() under KEY_TITLE and KEY_URL.
     */
    public static WebViewFragment newInstance(final Uri uri) {
        final WebViewFragment fragment = new WebViewFragment();
        final Bundle args = new Bundle(1);
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        return fragment;
    }

    public final void exitAsked() {
        final Uri uri;
        // A page opened as a bottom sheet asks for the sheet to close. Any other page reports a
        // cancelled edit. Both are aimed at "web_view" for the person in the current Uri.
        if (ModuleUri.getActionParameters(getUri()).contains("open_bottom_sheet")) {
            uri = ModuleUri.performActionView("close_bottom_sheet").forPerson(getUri()).on("web_view").build();
        } else {
            uri = ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).on("web_view").build();
        }
        this.mCallback.onModuleActionAsked(uri);
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return this.mScrollableContainer;
    }

    @Override
    public boolean onBackButtonPressed() {
        exitAsked();
        // Returning true marks the back press as handled, so the module decides how to leave
        // through exitAsked().
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null parent that does not implement ModuleCallback makes this cast throw
        // ClassCastException.
        final ModuleCallback parentFragment = (ModuleCallback) this.mParentFragment;
        ModuleCallback moduleCallback;
        if (parentFragment == null) {
            moduleCallback = ModuleCallback.Fallback.INSTANCE;
        } else {
            moduleCallback = parentFragment;
        }
        this.mCallback = moduleCallback;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        final String title = ModuleUri.getStringArgument(getUri(), KEY_TITLE);
        // A null or empty title leaves the toolbar's title unchanged.
        if (!TextUtils.isEmpty(title)) {
            this.mToolbar.setTitle(title);
        }
        this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitAsked();
            }
        });
        this.mScrollableContainer.mScrollableView = this.mWebView;
        // The swipe layout is locked and used only as a loading indicator. The spinner shows from
        // the start and is hidden when the page reaches 100 percent.
        this.mSwipeRefresh.setLocked(true);
        this.mSwipeRefresh.setRefreshing(true);
        this.mWebView.getSettings().setBuiltInZoomControls(true);
        this.mWebView.getSettings().setDisplayZoomControls(false);
        this.mWebView.getSettings().setUseWideViewPort(true);
        this.mWebView.getSettings().setSupportZoom(true);
        this.mWebView.getSettings().setLoadWithOverviewMode(true);
        // With app cache off and LOAD_NO_CACHE, every load goes to the network.
        this.mWebView.getSettings().setAppCacheEnabled(false);
        this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        // Pages loaded from file URLs cannot read other files or other origins.
        this.mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        this.mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        this.mWebView.getSettings().setUserAgentString(HttpExecutor.getHttpUserAgent(getActivity()));
        this.mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 40 percent progress the spinner stays on, and at 100 it turns off. The update
                // only happens when ensureView() passes.
                if (WebViewFragment.this.ensureView()) {
                    WebViewFragment.this.mSwipeRefresh.setRefreshing(newProgress != 100);
                }
            }
        });
        this.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Offline failures show only an info toast. Failures while online are also
                // reported as a bug, with the failing URL and description.
                if (!NetworkController.getInstance().isOnline()) {
                    CareDroidToast.showText(WebViewFragment.this.getBaseActivity(), R.string.error_no_internet, CareDroidToast.Style.INFO);
                } else {
                    CareDroidBugReport.report(new IllegalStateException(String.format("Could not load: %s\n%s", new Object[]{failingUrl, description})));
                    CareDroidToast.showText(WebViewFragment.this.getBaseActivity(), R.string.server_unknown_server_error, CareDroidToast.Style.ALERT);
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself, which is what happens for
                // empty and ordinary http links.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                if (!url.startsWith("tel:") && !url.startsWith("mailto:")) {
                    return false;
                }
                // A mailto: or tel: link is opened as an ACTION_VIEW intent so a mail or dialer
                // app can handle it.
                final Intent emailIntent = new Intent("android.intent.action.VIEW");
                emailIntent.setData(Uri.parse(url));
                // If no app handles the link, the tap is ignored.
                try {
                    WebViewFragment.this.startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                }
                // Returns true even when no app was found, so the WebView never tries to load the
                // link itself.
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (this.mWebView != null) {
            // The WebView is removed from its parent and emptied before destroy(), and all of this
            // runs before super.onDestroyView() while mWebView is still set.
            ViewGroup webviewContainer = (ViewGroup) this.mWebView.getParent();
            if (webviewContainer != null) {
                webviewContainer.removeView(this.mWebView);
            }
            if (this.mScrollableContainer != null) {
                this.mScrollableContainer.mScrollableView = null;
            }
            this.mWebView.removeAllViews();
            this.mWebView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a URL argument there is nothing to show, so the fragment asks to exit at once.
        final Uri url = (Uri) ModuleUri.getParcelableArguments(getUri(), KEY_URL);
        if (url != null) {
            this.mWebView.loadUrl(url.toString());
        } else {
            exitAsked();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_webview;
    }
}
