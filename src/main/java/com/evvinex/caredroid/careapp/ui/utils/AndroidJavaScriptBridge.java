/*
 * Connects a page running in a WebView to native code in both directions. attach enables
 * JavaScript and exposes an Interface object under the name "AndroidWebViewJavascriptBridge". The
 * page calls registerHandler to map its callback names to numeric ids, and calls callHandler to
 * post an Event onto the app's event bus; the handler passed to attach turns the options text into
 * an object first. The native side answers through dispatch, which turns a Return subclass into
 * JSON with Gson and runs jsBridge.dispatchCallback(id, json) in the page. The WebView is held
 * weakly, so the bridge does not keep it alive.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.squareup.otto.Produce;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class AndroidJavaScriptBridge {

    /**
     * Filled only from JavaScript through registerHandler and cleared by init, so it holds the ids
     * of the page that is currently loaded.
     */
    public final HashMap<String, Integer> mMethodsTable;
    public WeakReference<WebView> mWebViewRef;
    public OptionsHandler mOptionsHandler;

    public AndroidJavaScriptBridge() {
        mMethodsTable = new HashMap<>();
    }

    /**
     * Loads the JavaScriptInterface into a given WebView.
     *
     * @param webView {@link WebView}.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public void attach(final WebView webView, OptionsHandler optionsHandler) {
        mWebViewRef = new WeakReference<>(webView);
        mOptionsHandler = optionsHandler;
        // JavaScript is enabled before the interface is added, so page scripts can reach the
        // object as soon as they run.
        mWebViewRef.get().getSettings().setJavaScriptEnabled(true);
        mWebViewRef.get().addJavascriptInterface(new Interface(), "AndroidWebViewJavascriptBridge");
    }

    /**
     * Calling method.
     *
     * @param url JavaScript code.
     */
    public void call(final String url) {
        // If the WebView has been garbage collected, the call is dropped silently and no callback
        // reaches the page.
        if (mWebViewRef.get() != null) {
            mWebViewRef.get().loadUrl(url);
        }
    }

    public <T extends Return> void dispatch(final String methodName, final Class<T> classOfT, final T ret, boolean isSuccess) {
        // A name the page never registered is ignored, so no callback runs for it.
        if (mMethodsTable.containsKey(methodName)) {
            dispatch(
                    mMethodsTable.get(methodName),
                    classOfT,
                    ret,
                    isSuccess);
        }
    }

    public <T extends Return> void dispatch(final int methodId, final Class<T> classOfT, final T ret, boolean isSuccess) {
        // Maps the flag to a status string: true sends "succeeded" and false sends "failed". The
        // status is written into ret before it is serialized.
        dispatch(
                methodId,
                classOfT,
                ret,
                isSuccess ? Return.STATUS_SUCCEEDED : Return.STATUS_FAILED);
    }

    /**
     * Message dispatching to HTML API.
     *
     * @param result A Java object
     * @param <T>    Must extend the base class {@link com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge.Return}
     */
    @SuppressLint("DefaultLocale")
    public <T extends Return> void dispatch(final int methodId, final Class<T> classOfT, final T result) {
        // The status already on result is sent as it is. For methodId 7 this runs "javascript:
        // jsBridge.dispatchCallback(7, <json of result>);".
        call(String.format("javascript: jsBridge.dispatchCallback(%d, %s);", methodId, GsonFactory.getCacheFactory().toJson(result, classOfT)));
    }

    /**
     * Message dispatching to HTML API.
     *
     * @param result A Java object
     * @param status Return status
     * @param <T>    Must extend the base class {@link com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge.Return}
     */
    @SuppressLint("DefaultLocale")
    public <T extends Return> void dispatch(final int methodId, final Class<T> classOfT, final T result, final String status) {
        // This overwrites the status on the caller's own object, so the object keeps the new
        // status after the call.
        result.mStatus = status;
        call(String.format("javascript: jsBridge.dispatchCallback(%d, %s);", methodId, GsonFactory.getCacheFactory().toJson(result, classOfT)));
    }

    /**
     * Base JavaScript interface. Every public API will have added this interface.
     */
    public class Interface {

        /**
         * Initialisation method call from JavaScript.
         *
         * @param object Initialisation Json data.
         */
        @JavascriptInterface
        public void init(final Object object) {
            final String jsonString = "init(): object=" + object;

            // A page that starts again drops every id it registered before, so stale ids cannot be
            // reached by name.
            mMethodsTable.clear();
        }

        /**
         * Native method call from JavaScript.
         */
        @JavascriptInterface
        public void callHandler(final String methodName, final String options, final int callbackMethodId) {
            // A null or empty method name posts nothing. Methods marked @JavascriptInterface are
            // invoked on a thread that the WebView owns, not on the UI thread.
            if (!TextUtils.isEmpty(methodName)) {
                // mOptionsHandler is set in attach before the interface is exposed, so it is
                // present whenever the page can reach this call.
                EventProvider.BUS.post(Event.handle(methodName, mOptionsHandler.fromBridge(options), callbackMethodId));
            }
        }

        /**
         * Native method storage.
         */
        @JavascriptInterface
        public void registerHandler(final String methodName, final int methodId) {
            // Registering the same name again replaces its earlier id.
            mMethodsTable.put(methodName, methodId);
        }
    }

    /**
     * Turns the options JSON from the page into the object that bus subscribers read from
     * Event.mOptions.
     */
    public static abstract class OptionsHandler<T> {

        public abstract T fromBridge(final String json);

    }

    /**
     * Carries a page request across the bus. A subscriber can pass mCallbackMethodId to dispatch
     * to answer that request.
     */
    public static class Event {

        public final String mMethodName;

        public final int mCallbackMethodId;

        public final Object mOptions;

        public Event(final String methodName, final Object calendarEvent, final int callbackMethodId) {
            mMethodName = methodName;
            mOptions = calendarEvent;
            mCallbackMethodId = callbackMethodId;
        }

        @Produce
        public static Event handle(final String methodName, final Object calendarEvent, final int callbackMethodId) {
            return new Event(methodName, calendarEvent, callbackMethodId);
        }

    }

    /**
     * Base for every result sent back to the page. The constants are the status values that the
     * page receives in the "status" field.
     */
    public static class Return {

        public static final String STATUS_CANCELED = "canceled";
        public static final String STATUS_ERROR = "error";
        public static final String STATUS_FAILED = "failed";
        public static final String STATUS_SUCCEEDED = "succeeded";

        /**
         * Result status sent back to JavaScript.
         */
        @SerializedName("status")
        public String mStatus;
    }
}
