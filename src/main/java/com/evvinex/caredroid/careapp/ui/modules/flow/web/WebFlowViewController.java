/*
 * Keeps one process-wide controller that preloads a prefetch page in a WebView and links a web
 * flow page to native card capture. After createInstance on the main thread, attach hands it a
 * WebView: the settings are applied, WebView events go through a WebFlowClientRouter whose lists
 * start with the controller's own listeners, and a JavaScript bridge is hooked up. loadPrefetchUrl
 * and the page listeners move mPrefetchState from 0 to 1 to 2 and notify the weakly held callback,
 * and detach resets the state to 0. Otto @Subscribe handlers start a prefetch when connectivity
 * returns, and after a card sync they reload cards so pending captures can be reported to the
 * page.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCaptureCardImagesCompleted;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCaptureDriverLicenseCompleted;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.evvinex.caredroid.networksupport.NetworkController;
import com.evvinex.caredroid.networksupport.events.NetworkStatusChangeEvent;
import com.evvinex.caredroid.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class WebFlowViewController {

    /**
     * Shared key for the cards query: it starts the loader in onSyncInsuranceCardsStatusChanged
     * and picks out that loader's result in onContentRestored.
     */
    public static final long INSURANCE_LOADER_ID = Authorities.createLoaderId(WebFlowViewController.class.getSimpleName(), "insuranceCardLoader");

    public static final String PREFS_NAME_WEB_FLOW_VIEW_CONTROLLER = CareDroidAuthorities.createPrefsConst("web_flow_view_controller_prefs");

    public static WebFlowViewController sInstance;
    public static final Object sLock = new Object();

    public final Context mContext;
    public final String mPrefetchUrl;

    /**
     * Client session ids of captures still waiting for a stored card; an id leaves its set once
     * its card is reported to the page, so each capture is reported at most once.
     */
    public final HashSet<String> mCaptureCardImagesSessionIds = new HashSet<>();
    public final HashSet<String> mCaptureDriversLicenseSessionIds = new HashSet<>();

    public final AndroidJavaScriptBridge mJavaScriptBridge;

    /**
     * Set to false on page start and to true on page finish; onProgressChanged reads it so that
     * completion is accepted even below 100%.
     */
    public boolean mPageFinished;
    /**
     * While this is true, loadPrefetchUrl does nothing unless forced.
     */
    public boolean mWebViewInUse;
    public boolean mWebViewCreated;
    public WebView mWebView;
    // 0: not loaded, 1: loading, 2: loaded
    public int mPrefetchState;
    /**
     * Held weakly, so the controller does not keep the listener alive; if the referent is cleared
     * or collected, no completion call is made.
     */
    public WeakReference<WebViewPrefetchCallback> mCallback;

    public final SharedPreferences mPrefs;

    public final WebFlowClientRouter mWebOfferClientRouter;
    public final CardsLoader mCardsLoader;

    public final WebChromeClientCallbacks mWebChromeClient = new WebChromeClientCallbacks() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage != null) {
                consoleMessage.message();
            }
            return false;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Prefetch counts as loaded only when the view's current URL equals mPrefetchUrl
            // exactly: <domain>/prefetch/ matches, while <domain>/prefetch or a redirect target
            // does not. Unlike onPageFinished there is no check for state 2, so progress events
            // can notify the callback more than once for a single load.
            if (progress == 100 || mPageFinished) {
                if (TextUtils.equals(view.getUrl(), mPrefetchUrl)) {
                    mPrefetchState = 2;
                    if (mCallback != null && mCallback.get() != null) {
                        mCallback.get().onWebViewPrefetchComplete();
                    }
                }
            }
        }
    };

    /**
     * The neutral answers (false and null) let listeners registered after this one, which sits
     * first in the router lists, still intercept or override requests.
     */
    public final WebViewClientCallbacks mWebViewClientCallbacks = new WebViewClientCallbacks() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return null;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            mPageFinished = true;
            // Here completion is reported once per load, because state 2 is set before the
            // callback runs and causes repeats to be skipped.
            if (TextUtils.equals(webView.getUrl(), mPrefetchUrl)) {
                if (mPrefetchState != 2) {
                    mPrefetchState = 2;
                    if (mCallback != null && mCallback.get() != null) {
                        mCallback.get().onWebViewPrefetchComplete();
                    }
                }
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            mPageFinished = false;
        }
    };

    public WebFlowViewController(Context context) {
        mContext = context;
        // The prefetch address is the configured domain followed by /prefetch/ and stays fixed for
        // the life of the controller.
        mPrefetchUrl = SettingsController.getInstance().getCzDomain() + "/prefetch/";

        // Construction from any other thread throws AssertionError; createInstance calls this
        // constructor while holding sLock, so createInstance must be called on the main thread
        // too.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new AssertionError("This method is expected to be called on the main thread.");
        }

        mJavaScriptBridge = new AndroidJavaScriptBridge();

        mContext.getDir("appcache", 0).getPath();
        mContext.getDir("databases", 0).getPath();

        mPrefs = mContext.getSharedPreferences(PREFS_NAME_WEB_FLOW_VIEW_CONTROLLER, 0);
        mWebOfferClientRouter = new WebFlowClientRouter();
        mCardsLoader = new CardsLoader();
    }

    /**
     * The first caller's context is kept, and the contexts passed by later calls are ignored.
     */
    public static WebFlowViewController createInstance(final Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new WebFlowViewController(context);
            }

            return sInstance;
        }
    }

    public static WebFlowViewController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("Must call createInstance() first");
            } else {
                return sInstance;
            }
        }
    }

    /**
     * Caching, app cache, database storage and zoom are turned off, JavaScript and DOM storage are
     * turned on, and the user agent comes from HttpExecutor.getHttpUserAgent.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void applySettings(WebView wv) {
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setSupportZoom(false);
        wv.getSettings().setBuiltInZoomControls(false);
        wv.getSettings().setDisplayZoomControls(false);
        wv.getSettings().setUseWideViewPort(false);
        wv.getSettings().setLoadWithOverviewMode(false);
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        wv.getSettings().setUserAgentString(HttpExecutor.getHttpUserAgent(mContext));
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setDatabaseEnabled(false);
        wv.getSettings().setDomStorageEnabled(true);
    }

    @Subscribe
    public void onNetworkStatusChangeEvent(NetworkStatusChangeEvent event) {
        // A retry happens only when nothing is loaded or loading (state 0). Passing force skips
        // the in-use check, so when a view is attached and the state is 0, the prefetch page is
        // loaded into that view.
        if (event.mIsConnected && mPrefetchState == 0) {
            loadPrefetchUrl(true);
        }
    }

    /**
     * Takes over the given web view: it gets the controller's settings and the router's clients, with
     * the controller's own listeners first, and is marked in use so no prefetch replaces its page.
     */
    public void attach(final WebView webView) {
        mWebView = webView;
        mWebViewCreated = true;
        mWebViewInUse = true;
        applySettings(webView);
        // Inserted at index 0 so that these listeners run before any added through the register
        // methods; the contains check stops repeated attaches from adding duplicates.
        if (!mWebOfferClientRouter.mWebViewClientCallbacksList.contains(mWebViewClientCallbacks)) {
            mWebOfferClientRouter.mWebViewClientCallbacksList.add(0, mWebViewClientCallbacks);
        }
        if (!mWebOfferClientRouter.mWebChromeClientCallbacksList.contains(mWebChromeClient)) {
            mWebOfferClientRouter.mWebChromeClientCallbacksList.add(0, mWebChromeClient);
        }
        webView.setWebViewClient(mWebOfferClientRouter.mWebViewClient);
        webView.setWebChromeClient(mWebOfferClientRouter.mWebChromeClient);
        mJavaScriptBridge.attach(webView, new WebFlowOptions());
    }

    /**
     * Lets go of the attached web view; the next attach loads the prefetch page again.
     */
    public void detach() {
        // With state 0 and no view, loadPrefetchUrl does nothing until the next attach; the router
        // lists keep all their listeners.
        clearPrefetchCallback();
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        mWebView = null;
        mWebViewInUse = false;
        mPageFinished = false;
        mPrefetchState = 0;
    }

    /**
     * Appended after the controller's own listener and any earlier ones; a listener already in the
     * list is not added twice, and removal matches by equals.
     */
    public void registerWebOfferWebViewClient(final WebViewClientCallbacks callbacks) {
        if (!mWebOfferClientRouter.mWebViewClientCallbacksList.contains(callbacks)) {
            mWebOfferClientRouter.mWebViewClientCallbacksList.add(callbacks);
        }
    }

    public void unregisterWebOfferWebViewClient(final WebViewClientCallbacks callbacks) {
        mWebOfferClientRouter.mWebViewClientCallbacksList.remove(callbacks);
    }

    public void registerWebOfferWebChromeClient(final WebChromeClientCallbacks callbacks) {
        if (!mWebOfferClientRouter.mWebChromeClientCallbacksList.contains(callbacks)) {
            mWebOfferClientRouter.mWebChromeClientCallbacksList.add(callbacks);
        }
    }

    public void unregisterWebOfferWebChromeClient(final WebChromeClientCallbacks callbacks) {
        mWebOfferClientRouter.mWebChromeClientCallbacksList.remove(callbacks);
    }

    public void clearPrefetchCallback() {
        if (mCallback != null) {
            // The referent is cleared but the reference is kept, so later get() calls return null
            // and completion is not reported.
            mCallback.clear();
        }
    }

    public void loadPrefetchUrl(boolean force) {
        // A load starts only when the view is not in use or force is set, a view is attached, the
        // network is online and no load is running. State 2 does not block a reload, so a finished
        // prefetch can be loaded again.
        if (!mWebViewInUse || force) {
            if (mWebView != null && NetworkController.getInstance().isOnline()) {
                if (!(mPrefetchState == 1)) {
                    mPrefetchState = 1;
                    mPageFinished = false;
                    mWebView.loadUrl(mPrefetchUrl);
                }
            }
        }
    }

    @Subscribe
    public void onSyncInsuranceCardsStatusChanged(CardsSyncEvent event) {
        // Cards are reloaded only after a complete (progress 100) and successful sync, only while
        // a capture is pending, and not while the same loader is already running.
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult)) {
            if (!mCaptureCardImagesSessionIds.isEmpty() || !mCaptureDriversLicenseSessionIds.isEmpty()) {
                if (!Content.get().edit().isLoading(INSURANCE_LOADER_ID)) {
                    Content.get().edit().perform(INSURANCE_LOADER_ID, mCardsLoader, null);
                }
            }
        }
    }

    @Subscribe
    public void onContentRestored(ContentOperationEvent event) {

        if (event.mLoaderId == INSURANCE_LOADER_ID) {

            // Runs only for this controller's loader id and only after a successful query; cards
            // without a session id or an id are skipped.
            if (event.isSuccess() && mCardsLoader.mCards != null) {
                ArrayList<IdCard> toDelete = new ArrayList<>();
                toDelete.addAll(mCardsLoader.mCards);
                for (IdCard card : toDelete) {
                    if (!TextUtils.isEmpty(card.mClientSessionId) && !TextUtils.isEmpty(card.getId())) {
                        // A session id found in both sets is reported only as card images, because
                        // the branches exclude each other.
                        if (mCaptureCardImagesSessionIds.contains(card.mClientSessionId)) {
                            mJavaScriptBridge.dispatch("captureCardImagesCompleted", WebFlowJsCaptureCardImagesCompleted.class, new
                                    WebFlowJsCaptureCardImagesCompleted(card.getId(), card.mClientSessionId, null), true);
                            mCaptureCardImagesSessionIds.remove(card.mClientSessionId);
                        } else if (mCaptureDriversLicenseSessionIds.contains(card.mClientSessionId)) {
                            mJavaScriptBridge.dispatch("captureDriverLicenseCompleted", WebFlowJsCaptureDriverLicenseCompleted.class, new
                                    WebFlowJsCaptureDriverLicenseCompleted(card.getId(), card.mClientSessionId, null), true);
                            mCaptureDriversLicenseSessionIds.remove(card.mClientSessionId);
                        }
                    }
                }

            }
        }
    }

    /**
     * Loads every IdCard row whose id column is not null into mCards. mCards stays null until the
     * first successful run, and an SQLException is rethrown as an unchecked exception.
     */
    public static final class CardsLoader implements RunnableExt {

        public List<IdCard> mCards;

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            try {
                QueryBuilder queryBuilder = Content.get().getBaseDao(IdCard.class).queryBuilder();
                queryBuilder.where().isNotNull("id");
                mCards = queryBuilder.query();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Called when the prefetch page finishes loading, through the weak reference in mCallback.
     */
    public interface WebViewPrefetchCallback {
        void onWebViewPrefetchComplete();
    }

}
