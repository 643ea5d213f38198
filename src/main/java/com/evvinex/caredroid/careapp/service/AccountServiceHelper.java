/*
 * Keeps per-user values (the session, two API keys and the force-sync-on-startup parameters) as
 * string user data on the first account of the app's own account type, using AccountManager. The
 * key and force-sync accessors, migrateOldKeys, delete and singleton creation synchronize on the
 * shared sLock, while getAccount, getSession, deleteSession, hasMismatchAccounts and
 * getPrimaryEmail do not. When no such account exists, writers do nothing and readers return null.
 * Force-sync parameters are stored as JSON through the Gson cache factory, and migrateOldKeys
 * copies values from prefixed keys to the current ones before refreshing SessionController's
 * cached session.
 */
package com.evvinex.caredroid.careapp.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.session.AndroidSyncAdapterHelper;
import com.google.gson.annotations.SerializedName;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helper class to read and write the user data stored on the EvviNex account.
 */
public final class AccountServiceHelper implements AndroidSyncAdapterHelper
{
    /**
     * Single monitor guarding the synchronized accessors and the lazy creation of sInstance.
     */
    public static final Object sLock = new Object();

    /**
     * Created lazily by getAndroidSyncAdapterHelper and then reused.
     */
    public static AccountServiceHelper sInstance = null;

    //region accessors
    public static void resetForceSyncOnStartupType(final Context context)
    {
        synchronized (sLock)
        {
            final Account account = getAccount(context);
            if (account != null)
            {
                final AccountManager accountManager = AccountManager.get(context);
                // After a null is written, getForceSyncOnStartupType reads an empty value and
                // falls back to the default parameters.
                accountManager.setUserData(account, "forceSyncOnStartup", null);
            }
        }
    }

    public static void setForceSyncOnStartupType(final Context context, final ForceSyncOnStartupParameters type)
    {
        synchronized (sLock)
        {
            final Account account = getAccount(context);
            if (account != null)
            {
                final AccountManager accountManager = AccountManager.get(context);
                // The parameters are written as JSON so the nested content-type list survives as
                // one string.
                accountManager.setUserData(account,
                        "forceSyncOnStartup",
                        GsonFactory.getCacheFactory().toJson(type));
            }
        }
    }

    public static ForceSyncOnStartupParameters getForceSyncOnStartupType(final Context context)
    {
        synchronized (sLock)
        {
            // Stays null only when no account of the app's type exists.
            ForceSyncOnStartupParameters type = null;

            final Account account = getAccount(context);
            if (account != null)
            {
                final AccountManager accountManager = AccountManager.get(context);
                final String parameters = accountManager.getUserData(account, "forceSyncOnStartup");
                if (!TextUtils.isEmpty(parameters))
                {
                    // The JSON field names come from the SerializedName annotations on
                    // ForceSyncOnStartupParameters.
                    type = GsonFactory.getCacheFactory().fromJson(parameters, ForceSyncOnStartupParameters.class);
                }
                else
                {
                    // Default when nothing is stored: both flags false and a contentTypes list of
                    // [0], which is not the [-1] that build uses for an empty argument list.
                    type = ForceSyncOnStartupParameters.build(false, false, 0);
                }
            }

            return type;
        }
    }

    public static void setCommunityApiKey(final Context context, final String key)
    {
        synchronized (sLock)
        {
            final Account account = getAccount(context);
            if (account != null)
            {
                final AccountManager accountManager = AccountManager.get(context);
                accountManager.setUserData(account,
                        "communityApiKey",
                        key);
            }
        }
    }

    public static String getCommunityApiKey(final Context context)
    {
        synchronized (sLock)
        {
            String key = null;

            final Account account = getAccount(context);
            if (account != null)
            {
                final AccountManager accountManager = AccountManager.get(context);
                // Null when there is no account or the key was never set.
                key = accountManager.getUserData(account, "communityApiKey");
            }

            return key;
        }
    }

    public static void setGoogleApiKey(final Context context, final String key)
    {
        synchronized (sLock)
        {
            final Account account = getAccount(context);
            if (account != null)
            {
                final AccountManager accountManager = AccountManager.get(context);
                // The Google API key lives under the plain "key" name, which migrateOldKeys also
                // fills.
                accountManager.setUserData(account,
                        "key",
                        key);
            }
        }
    }

    public static String getGoogleApiKey(final Context context)
    {
        synchronized (sLock)
        {
            String key = null;

            final Account account = getAccount(context);
            if (account != null)
            {
                final AccountManager accountManager = AccountManager.get(context);
                key = accountManager.getUserData(account, "key");
            }
            return key;
        }
    }

    /**
     * Copies the user data stored under the old prefixed keys to the current keys.
     */
    public static void migrateOldKeys(final Context context)
    {
        synchronized (sLock)
        {
            final AccountManager am = AccountManager.get(context);
            final Account account = getAccount(context);
            if (account != null)
            {
                final String session = am.getUserData(account, "com.evvinex.caredroid.carecore.key.a.session");
                final String googleApiKey = am.getUserData(account, "com.evvinex.caredroid.carecore.key.a.key");
                final String forceSyncOnStartup = am.getUserData(account, "com.evvinex.caredroid.carecore.key.a.forceSyncOnStartup");
                final String communityApiKey = am.getUserData(account, "com.evvinex.caredroid.carecore.key.a.communityApiKey");

                // Each old value is written as read, including null when an old prefixed key is
                // absent.
                am.setUserData(account, "session", session);
                am.setUserData(account, "key", googleApiKey);
                am.setUserData(account, "forceSyncOnStartup", forceSyncOnStartup);
                am.setUserData(account, "communityApiKey", communityApiKey);

                // refresh session cache
                SessionController sc = SessionController.getInstance();
                // The session is re-read with SessionController's own context from the "session"
                // entry written just above, replacing its in-memory copy.
                sc.mSession = getSession(sc.mContext);
            }
        }
    }

    /**
     * Only the first account of the type named by the string resource is ever used; null when none
     * exists.
     */
    public static Account getAccount(final Context context)
    {
        final AccountManager accountManager = AccountManager.get(context);
        final String accountType = context.getString(R.string.cz_authority_account);

        final Account[] accounts = accountManager.getAccountsByType(accountType);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * Returns null when there is no account, when the stored string is empty, or when anything
     * throws; an empty value on an existing account is reported as an IllegalStateException.
     */
    public static Session getSession(final Context context)
    {
        Session session = null;
        try
        {
            final AccountManager accountManager = AccountManager.get(context);
            final String accountType = context.getString(R.string.cz_authority_account);

            final Account[] accounts = accountManager.getAccountsByType(accountType);
            if (accounts.length != 0)
            {
                final String userData = accountManager.getUserData(accounts[0], "session");
                if (!TextUtils.isEmpty(userData))
                {
                    session = Session.deserialize(userData);
                }
                else
                {
                    IllegalStateException exception = new IllegalStateException("Accounts length is 1 but user data is missing." +
                            " key = " + "session");
                    CareDroidBugReport.report(exception);
                }
            }
        }
        catch (Exception e)
        {
            CareDroidBugReport.report("Failed to get session from account", e);
        }

        return session;
    }

    public static void deleteSession(final Context context)
    {
        final AccountManager accountManager = AccountManager.get(context);
        final String accountType = context.getString(R.string.cz_authority_account);

        final Account[] accounts = accountManager.getAccountsByType(accountType);
        if (accounts.length != 0)
        {
            // Only the session entry of the first account is cleared; the account itself and its
            // other user data stay.
            accountManager.setUserData(accounts[0], "session", null);
        }
    }

    /**
     * In case accounts length is zero but we have some session or
     * accounts length is one but we do not have a session.
     *
     * @param context the context.
     * @param session the session.
     * @return true if an unexpected state is detected, false if ok (no mismatch).
     */
    public static boolean hasMismatchAccounts(final Context context, final Session session)
    {
        final AccountManager accountManager = AccountManager.get(context);
        final String accountType = context.getString(R.string.cz_authority_account);

        final Account[] accounts = accountManager.getAccountsByType(accountType);
        // Example: a session with 0 accounts gives true, no session with 1 account gives true, and
        // a session with 1 account or no session with 0 accounts gives false.
        return (session != null && accounts.length == 0) || (session == null && accounts.length != 0);
    }

    public static String getPrimaryEmail(final Context context)
    {
        final AccountManager accountManager = AccountManager.get(context);

        // Reads the first account of the Google account type and strips any newline characters
        // from its name.
        final Account[] accounts = accountManager.getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name.replace("\n", "") : null;
    }

    public static void delete(final Context context)
    {
        synchronized (sLock)
        {
            final AccountManager accountManager = AccountManager.get(context);
            final String type = context.getString(R.string.cz_authority_account);
            final Account[] accounts = AccountManager.get(context).getAccountsByType(type);

            // Each account is removed separately, so a failure on one is reported and the loop
            // still removes the rest.
            for (final Account account : accounts)
            {
                try
                {
                    accountManager.removeAccountExplicitly(account);
                }
                catch (Exception e)
                {
                    CareDroidBugReport.report("Failed to remove account", e);
                }
            }
        }
    }
    //endregion

    //region public helper methods
    public static AndroidSyncAdapterHelper getAndroidSyncAdapterHelper()
    {
        // Synchronized so concurrent first calls cannot create two instances.
        synchronized (sLock)
        {
            if (sInstance == null)
            {
                sInstance = new AccountServiceHelper();
            }
            return sInstance;
        }
    }
    //endregion

    public static final class ForceSyncOnStartupParameters
    {
        /**
         * SerializedName fixes the JSON keys, so renaming these Java fields does not break values
         * already stored on the account.
         */
        @SerializedName("forceSyncUserByContentType")
        public boolean mForceSyncUserByContentType;

        @SerializedName("forceSyncUserByPrefetch")
        public boolean mForceSyncUserByPrefetch;

        @SerializedName("contentTypes")
        public ArrayList<Integer> mContentTypes;

        public ForceSyncOnStartupParameters(final boolean forceSyncUserByContentType,
                                            final boolean forceSyncUserByPrefetch,
                                            final ArrayList<Integer> contentTypes)
        {
            mForceSyncUserByContentType = forceSyncUserByContentType;
            mForceSyncUserByPrefetch = forceSyncUserByPrefetch;
            mContentTypes = contentTypes;
        }

        /**
         * Content types are optional varargs; an empty or null list becomes the single entry -1.
         */
        public static ForceSyncOnStartupParameters build(final boolean forceSyncUserByContentType,
                                                         final boolean forceSnycUserByPrefetch,
                                                         final Integer... contentTypes)
        {
            ArrayList<Integer> types;
            // Example: build(true, false) gives contentTypes [-1], while build(true, false, 3, 5)
            // gives [3, 5].
            if (contentTypes == null || contentTypes.length == 0)
            {
                types = new ArrayList<Integer>();
                types.add(-1);
            }
            else
            {
                // Copied into an ArrayList because Arrays.asList returns a fixed-size list backed
                // by the array.
                types = new ArrayList<>(Arrays.asList(contentTypes));
            }

            return new ForceSyncOnStartupParameters(forceSyncUserByContentType,
                    forceSnycUserByPrefetch,
                    types);
        }
    }
}
