package com.evvinex.caredroid;

import com.squareup.picasso.Callback;

public class CareDroidPicasso$Fallback implements Callback {
    /**
     * Shared no-op callback for loads whose outcome is ignored.
     */
    public static final Callback INSTANCE = new CareDroidPicasso$Fallback();

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(Exception e) {

    }
}
