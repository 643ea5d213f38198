/*
 * Account authenticator that AccountManager calls for the app's account type. Adding an account
 * does not create one here; it returns an intent that restarts the app at LandingActivity so
 * sign-in runs through the app's own screens. getAuthToken rejects any token type other than the
 * account-type string and, when the account has a password, only asks SessionController for the
 * session, returning null either way. editProperties throws, confirmCredentials, getAuthTokenLabel
 * and updateCredentials return null, and hasFeatures reports false.
 */
package com.evvinex.caredroid.careapp.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.walmart.caredroid.R;

/**
 * Base authenticator for EvviNex
 */
public class Authenticator extends AbstractAccountAuthenticator
{
    public static final String TAG = Authenticator.class.getSimpleName();

    /**
     * Used for string resources, AccountManager access and building the restart intent.
     */
    public final Context mContext;

    public Authenticator(final Context context)
    {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType)
    {
        // Editing authenticator properties is not offered; every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse response,
                             final String accountType,
                             final String authTokenType,
                             final String[] requiredFeatures,
                             final Bundle options)
    {
        // AccountManager launches the intent placed under KEY_INTENT, which sends the user to
        // LandingActivity instead of adding an account directly.
        Intent intent = IntentUtils.createRestartAppIntent(mContext, LandingActivity.class, false);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(final AccountAuthenticatorResponse response,
                                     final Account account,
                                     final Bundle options)
    {
        // No confirmation is done; a null result is returned for every account.
        return null;
    }

    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response,
                               final Account account,
                               final String authTokenType,
                               final Bundle options)
    {
        Log.e(TAG, "getAuthToken(): NOT IMPLEMENTED....!!!!!!! SHOULD NEVER HAPPENS..!!!!!");
        // The expected token type is the same string resource used as the account type; any other
        // value gets a bundle with an error message.
        if (!authTokenType.equals(mContext.getString(R.string.cz_authority_account)))
        {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "Invalid EvviNex authTokenType");
            return result;
        }

        final AccountManager accountManager = AccountManager.get(mContext);
        final String password = accountManager.getPassword(account);
        // Without a stored password no session lookup is attempted.
        if (password != null)
        {
            try
            {
                // The returned session is not used; a failure is passed to
                // CareAppException.manageException rather than to the caller.
                SessionController.getInstance().getSession();
            }
            catch (final Exception exception)
            {
                CareAppException.manageException(mContext,
                        TAG,
                        "Error while trying to get the token from the authenticator service.",
                        exception,
                        null);
            }
        }

        // No token is ever returned, whether or not the session lookup succeeded.
        return null;
    }

    @Override
    public String getAuthTokenLabel(final String authTokenType)
    {
        return null;
    }

    @Override
    public Bundle updateCredentials(final AccountAuthenticatorResponse response,
                                    final Account account,
                                    final String authTokenType,
                                    final Bundle options)
    {
        return null;
    }

    @Override
    public Bundle hasFeatures(final AccountAuthenticatorResponse response,
                              final Account account,
                              final String[] features)
    {
        final Bundle result = new Bundle();
        // Every feature query, whatever the feature list, answers false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
