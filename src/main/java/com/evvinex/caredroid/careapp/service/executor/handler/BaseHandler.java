package com.evvinex.caredroid.careapp.service.executor.handler;

import android.content.Context;

import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;

import java.util.ArrayList;

/**
 * A response handler picked by content type. It also collects cookies to send with the call that
 * will use it.
 */
public abstract class BaseHandler {

    public ArrayList<String> mCookies = null;

    public abstract void handleResponse(Context context, HttpRequest request, HttpResponse response)
            throws HandlerException;

    /**
     * this method returns the content-type treated by this handler
     *
     * @return the content-type handled
     */
    abstract public String getContentType();

    /**
     * Add a cookie to add to the present HTTP call
     *
     * @param cookie string cookie
     */
    public void setCookie(final String cookie) {
        // The cookie list is created lazily, so mCookies stays null until the first cookie is set.
        // Readers must check for null.
        if (mCookies == null) {
            mCookies = new ArrayList<>();
        }

        // Duplicates are kept and insertion order is preserved.
        mCookies.add(cookie);
    }
}
