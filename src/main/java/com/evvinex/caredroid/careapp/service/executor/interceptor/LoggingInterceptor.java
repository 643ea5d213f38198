package com.evvinex.caredroid.careapp.service.executor.interceptor;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.CareDroidAuthorities;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A custom {@link Interceptor} that logs requests and responses
 * when debug logging is enabled for the "CZHttp" tag
 */
public class LoggingInterceptor implements Interceptor {

    /**
     * {@link android.content.SharedPreferences} file name for the logging state
     */
    public static final String LOG_PREFS = CareDroidAuthorities.createPrefsConst("http_log");

    /**
     * Simple constructor
     *
     * @param context The {@link android.app.Application} {@link Context}
     */
    public LoggingInterceptor(final Context context) {
        // The returned preferences are not kept. The call only makes sure the file exists, and
        // logging depends solely on the tag level.
        context.getSharedPreferences(LOG_PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        Request request = chain.request();
        // Checked on every call, so the "CZHttp" log level can be changed at runtime without
        // rebuilding the client.
        if (Log.isLoggable("CZHttp", Log.DEBUG)) {
            Log.d("CZHttp", "=============================================");
            Log.d("CZHttp", "HTTP REQUEST: " + request);
        }
        // Exceptions from proceed pass through unlogged.
        Response response = chain.proceed(request);
        int code = response.code();
        if (Log.isLoggable("CZHttp", Log.DEBUG)) {
            Log.d("CZHttp", "============================================= " + response);
            Log.d("CZHttp", "HTTP RESPONSE: " + response);
        }

        // 304: not modified
        if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
            if (Log.isLoggable("CZHttp", Log.DEBUG)) {
                Log.d("CZHttp", "Resource has not been modified.");
            }
        }

        // The response is returned untouched. Logging uses only toString, so the body is never
        // consumed here.
        return response;
    }
}
