/*
 * Replaces ContentResolver.requestSync in tests that list this class among their @Config shadows.
 * Each call's extras are appended to REQUESTED and then passed on to Robolectric's own shadow, so
 * its usual record still happens.
 */
package com.evvinex.caredroid.careapp.ui.modules.community;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Android's sync manager as the community tests see it: every sync the app requests is kept (the
 * plain shadow keeps only the last one), so a test can run the one a screen asked for.
 */
@Implements(ContentResolver.class)
public class RequestedSyncs extends ShadowContentResolver {

    /**
     * Static and shared across tests; CopyOnWriteArrayList lets app threads add entries while a
     * test iterates. Nothing here ever clears it.
     */
    static final List<Bundle> REQUESTED = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        REQUESTED.add(extras);
        ShadowContentResolver.requestSync(account, authority, extras);
    }
}
