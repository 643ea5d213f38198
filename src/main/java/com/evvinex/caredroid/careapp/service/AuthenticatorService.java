/*
 * onCreate builds one Authenticator for the service instance, and onBind returns that
 * Authenticator's binder for every intent, so all bindings share it.
 */
package com.evvinex.caredroid.careapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the app's {@link Authenticator} to Android's account manager, which binds this service for
 * the app's account type (res/xml/authenticator.xml); the sync adapter runs on that account.
 */
public class AuthenticatorService extends Service
{
    private Authenticator mAuthenticator;

    @Override
    public void onCreate()
    {
        // Built in onCreate, which Android runs before any onBind, so onBind never sees it null.
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mAuthenticator.getIBinder();
    }
}
