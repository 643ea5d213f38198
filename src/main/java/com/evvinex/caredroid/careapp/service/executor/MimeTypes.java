/*
 * Holds shared OkHttp media types, and the private constructor keeps the holder from being
 * instantiated.
 */
package com.evvinex.caredroid.careapp.service.executor;

import okhttp3.MediaType;

/**
 * Media types of the request parts the client sends.
 */
public final class MimeTypes {

    public static final MediaType MEDIA_TYPE_TEXT_PLAIN = MediaType.get("text/plain; charset=utf-8");

    private MimeTypes() {
    }
}
