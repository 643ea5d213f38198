/*
 * A JSON handler whose parse reads nothing from the response, so handling succeeds without
 * touching the body; BaseJsonHandler still fetches Content before calling it.
 */
package com.evvinex.caredroid.careapp.service.executor.handler;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

public class VoidHandler extends BaseJsonHandler {

    @Override
    public void parse(Context context, HttpRequest request,
                      HttpResponse response, Content content) {
        // Nothing to do
    }

}
