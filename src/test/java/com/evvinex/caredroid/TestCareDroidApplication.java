package com.evvinex.caredroid;

import com.evvinex.caredroid.careapp.content.Content;

/**
 * The app's Application for tests (robolectric.properties names it). Robolectric creates the
 * Application again for every test in the same class loader, so the theme that the previous test's
 * Application made once and for all is let go before the app makes its own. Android creates the
 * app's content provider (which opens the database) before the Application; Robolectric only when
 * it is first asked for, so it is asked for first, once per run.
 */
public class TestCareDroidApplication extends CareDroidApplication {

    @Override
    public void onCreate() {
        CareDroidTheme.sInstance = null;
        try {
            Content.get();
        } catch (IllegalStateException notCreatedYet) {
            getContentResolver().acquireContentProviderClient("com.walmart.caredroid.content").close();
        }
        super.onCreate();
    }
}
