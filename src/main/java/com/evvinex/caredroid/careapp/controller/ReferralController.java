package com.evvinex.caredroid.careapp.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps referral, UTM, partner, voucher and cohort values in one private preference file, shared
 * by the process through one instance; every read and write takes sLock.
 */
public class ReferralController
{
	// Preference file name
	public static final String REFERRAL = CareDroidAuthorities.createPrefsConst("referral");

	// Preference keys
	private static final String KEY_ACCOUNT_VOUCHER = "accountVoucher";
	private static final String KEY_APP_BACKGROUNDED = "appBackgrounded";
	/**
	 * Holds the whole cohort map as one JSON string, written again in full on each updateCohort
	 * call.
	 */
	private static final String KEY_BELOVED_COHORTS = "beloved_cohorts";
	private static final String KEY_CAMPAIGN = "campaign";
	private static final String KEY_COHORT = "cohort";
	private static final String KEY_MEDIUM = "medium";
	private static final String KEY_PARTNER = "partner";
	private static final String KEY_REFERRAL = "referral";
	/**
	 * Session values are removed by clearSessionValues; the other keys stay until overwritten.
	 */
	private static final String KEY_SESSION_COHORT = "session_cohort";
	private static final String KEY_SOURCE = "source";

	// Url Params
	private static final String URL_PARAM_ACCOUNT_VOUCHER = "account_voucher";
	/**
	 * These names are matched exactly as they appear in the query string; changing one stops
	 * update from picking that value up.
	 */
	private static final String URL_PARAM_COHORT = "cohort";
	private static final String URL_PARAM_PARTNER = "partner";
	private static final String URL_PARAM_REFERRAL = "referral";
	private static final String URL_PARAM_UTM_CAMPAIGN = "utm_campaign";
	private static final String URL_PARAM_UTM_MEDIUM = "utm_medium";
	private static final String URL_PARAM_UTM_SOURCE = "utm_source";

	// Singleton members
	public static       ReferralController sInstance;
	public static final Object             sLock = new Object();

	// Cohort values mapped by name
	public CohortMap mCohortMap;

	// All objects that want to subscribe for the changes on the keys used by ReferralController
	public final Set<Callback> mReferralCallback;

	// Reference to the preference used
	public final SharedPreferences mPrefs;

	/**
	 * Creates the instance.
	 *
	 * @param context
	 */
	public static void createInstance(final Context context)
	{
		// The check and the assignment are both inside the lock, so two threads racing here still
		// build only one controller.
		synchronized (sLock)
		{
			if (sInstance == null)
			{
				// Keeps the application context so the singleton does not hold on to an activity.
				sInstance = new ReferralController(context.getApplicationContext());
			}
		}
	}

	/**
	 * Gets the current instance.
	 * You must call {@link #createInstance(Context)} first to get a valid one.
	 *
	 * @return the instance
	 * @throws IllegalStateException if the instance is not existing.
	 */
	public static ReferralController getInstance()
	{
		// Takes the same lock as createInstance so a caller never sees a half-assigned instance.
		synchronized (sLock)
		{
			if (sInstance == null)
			{
				throw new IllegalStateException("Call createInstance()");
			}
			return sInstance;
		}
	}

	/**
	 * Initialization normally done through {@link #createInstance(Context)}
	 */
	public ReferralController(final Context context)
	{
		mPrefs = context.getSharedPreferences(REFERRAL, Context.MODE_PRIVATE);

		// Synchronized set so adding and removing callbacks is thread safe.
		mReferralCallback = Collections.synchronizedSet(new HashSet<Callback>());

		// Try to retrieve the stored cohorts if we have some.
		final String cohorts = mPrefs.getString(KEY_BELOVED_COHORTS, null);
		// With nothing stored the JSON string is null, so the parsed map can be null and is
		// replaced by an empty one below.
		mCohortMap = GsonFactory.getCacheFactory().fromJson(cohorts, CohortMap.TYPE);

		if (mCohortMap == null)
		{
			mCohortMap = new CohortMap();
		}
	}

	/**
	 * Clears the values obtained by the referrer for the current session.
	 * This should be called when we know that a session is stopped
	 */
	public void clearSessionValues()
	{
		synchronized (sLock)
		{
			// The in-memory map is cleared together with its stored JSON, so a later updateCohort
			// does not write old entries back.
			mCohortMap.clear();

			final SharedPreferences.Editor editor = mPrefs.edit();
			editor.remove(KEY_SESSION_COHORT);
			editor.remove(KEY_BELOVED_COHORTS);
			// Written synchronously so the session values are gone before this call returns.
			editor.commit();
		}
	}

	public boolean getAppBackgrounded()
	{
		synchronized (sLock)
		{
			return mPrefs.getBoolean(KEY_APP_BACKGROUNDED, false);
		}
	}

	/**
	 * Gets the Campaign related to a referral url used to install the application.
	 *
	 * @return the UTM campaign or null.
	 */
	public String getCampaign()
	{
		synchronized (sLock)
		{
			return mPrefs.getString(KEY_CAMPAIGN, null);
		}
	}

	/**
	 * Reads only the in-memory map, which holds what was stored at construction plus later
	 * updateCohort calls; returns null for an unknown name.
	 */
	public String getCohort(final String name)
	{
		synchronized (sLock)
		{
			return mCohortMap.get(name);
		}
	}

	/**
	 * Gets the Medium related to a referral url used to install the application.
	 *
	 * @return the UTM medium or null.
	 */
	public String getMedium()
	{
		synchronized (sLock)
		{
			return mPrefs.getString(KEY_MEDIUM, null);
		}
	}

	/**
	 * Gets the referral code used to install the application.
	 *
	 * @return the referrer code as a string or null.
	 */
	public String getReferral()
	{
		synchronized (sLock)
		{
			return mPrefs.getString(KEY_REFERRAL, null);
		}
	}

	/**
	 * Gets the cohort we are currently for the session.
	 *
	 * @return the session cohort
	 */
	public String getSessionCohort()
	{
		synchronized (sLock)
		{
			return mPrefs.getString(KEY_SESSION_COHORT, null);
		}
	}

	/**
	 * Gets the Source related to a referral url used to install the application.
	 *
	 * @return the UTM source or null.
	 */
	public String getSource()
	{
		synchronized (sLock)
		{
			return mPrefs.getString(KEY_SOURCE, null);
		}
	}

	/**
	 * Notifies all {@link Callback} about the store of a preference.
	 *
	 * @param key the key used for this preference edit.
	 * @param value the value for the given key.
	 */
	public final void onReferralControllerChanged(final String key, final String value)
	{
		// Iterating a synchronized set needs its own monitor held by hand; callbacks run on the
		// calling thread while both locks are held, so a callback that blocks stalls every reader
		// and writer here.
		synchronized (mReferralCallback)
		{
			for (final Callback callback : mReferralCallback)
			{
				callback.onReferralControllerChanged(key, value);
			}
		}
	}

	/**
	 * Adds an account voucher coming from an url.
	 *
	 * @param accountVoucher the voucher tied to this url with {@link #URL_PARAM_ACCOUNT_VOUCHER}.
	 */
	public final void setAccountVoucher(final String accountVoucher)
	{
		synchronized (sLock)
		{
			final SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(KEY_ACCOUNT_VOUCHER, accountVoucher);
			// Unlike the other setters this write is asynchronous, so listeners may hear of the
			// voucher before it reaches disk.
			editor.apply();

			onReferralControllerChanged(KEY_ACCOUNT_VOUCHER, accountVoucher);
		}
	}

	public void setAppBackgrounded(final boolean appBackgrounded)
	{
		synchronized (sLock)
		{
			mPrefs.edit().putBoolean(KEY_APP_BACKGROUNDED, appBackgrounded).apply();
		}
	}

	/**
	 * Adds a campaign name.
	 *
	 * @param campaign
	 */
	public void setCampaign(final String campaign)
	{
		synchronized (sLock)
		{
			// A null value stores no string, so the getter then returns null, as for a key never
			// set.
			final SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(KEY_CAMPAIGN, campaign);
			editor.commit();

			onReferralControllerChanged(KEY_CAMPAIGN, campaign);
		}
	}

	/**
	 * Adds a cohort from an url.
	 *
	 * @param cohort the cohort tied to this url with {@link #URL_PARAM_COHORT}.
	 */
	public void setCohort(final String cohort)
	{
		synchronized (sLock)
		{
			final SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(KEY_COHORT, cohort);
			editor.commit();

			onReferralControllerChanged(KEY_COHORT, cohort);
		}
	}

	/**
	 * Adds a medium name.
	 *
	 * @param medium
	 */
	public void setMedium(final String medium)
	{
		synchronized (sLock)
		{
			final SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(KEY_MEDIUM, medium);
			editor.commit();

			onReferralControllerChanged(KEY_MEDIUM, medium);
		}
	}

	/**
	 * Adds a partner from an url.
	 *
	 * @param partner the partner tied to this url with {@link #URL_PARAM_PARTNER}.
	 */
	public void setPartner(final String partner)
	{
		synchronized (sLock)
		{
			final SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(KEY_PARTNER, partner);
			editor.commit();

			onReferralControllerChanged(KEY_PARTNER, partner);
		}
	}

	/**
	 * Adds a referral code.
	 *
	 * @param referral
	 */
	public void setReferral(final String referral)
	{
		synchronized (sLock)
		{
			final SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(KEY_REFERRAL, referral);
			editor.commit();

			onReferralControllerChanged(KEY_REFERRAL, referral);
		}
	}

	/**
	 * Adds a source name.
	 *
	 * @param source
	 */
	public void setSource(final String source)
	{
		synchronized (sLock)
		{
			final SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(KEY_SOURCE, source);
			editor.commit();

			onReferralControllerChanged(KEY_SOURCE, source);
		}
	}

	/**
	 * Copies each recognised query parameter into preferences. A parameter that is absent or empty
	 * leaves the stored value unchanged, so a later link without that parameter never erases it.
	 */
	public void update(final Uri parsed)
	{
		synchronized (sLock)
		{
			// Uri.EMPTY is compared by identity; any other empty Uri is still parsed and simply
			// yields no parameters.
			if (parsed != null && parsed != Uri.EMPTY)
			{
				final String cohort      = parsed.getQueryParameter(URL_PARAM_COHORT);
				final String referral    = parsed.getQueryParameter(URL_PARAM_REFERRAL);
				final String partner     = parsed.getQueryParameter(URL_PARAM_PARTNER);
				final String source      = parsed.getQueryParameter(URL_PARAM_UTM_SOURCE);
				final String medium      = parsed.getQueryParameter(URL_PARAM_UTM_MEDIUM);
				final String campaign    = parsed.getQueryParameter(URL_PARAM_UTM_CAMPAIGN);
				final String accVouchers = parsed.getQueryParameter(URL_PARAM_ACCOUNT_VOUCHER);

				if (!TextUtils.isEmpty(cohort))
				{
					// Each setter takes sLock again, which Java allows because the lock is
					// reentrant; every setter commits on its own and notifies on its own.
					setCohort(cohort);
				}
				if (!TextUtils.isEmpty(referral))
				{
					setReferral(referral);
				}
				if (!TextUtils.isEmpty(partner))
				{
					setPartner(partner);
				}
				if (!TextUtils.isEmpty(source))
				{
					setSource(source);
				}
				if (!TextUtils.isEmpty(medium))
				{
					setMedium(medium);
				}
				if (!TextUtils.isEmpty(campaign))
				{
					setCampaign(campaign);
				}
				if (!TextUtils.isEmpty(accVouchers))
				{
					setAccountVoucher(accVouchers);
				}
			}
		}
	}

	/**
	 * Adds or replaces one named cohort and saves the whole map; listeners receive the name, not
	 * the cohort value.
	 */
	public void updateCohort(final String name, final String cohort)
	{
		synchronized (sLock)
		{
			mCohortMap.put(name, cohort);

			final String cohorts = GsonFactory.getCacheFactory().toJson(mCohortMap);
			final SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(KEY_BELOVED_COHORTS, cohorts);
			editor.commit();

			onReferralControllerChanged("beloved_cohort", name);
		}
	}

	/**
	 * Adds the cohort we want to have for this session only
	 *
	 * @param cohort the session cohort.
	 */
	public void updateSessionCohort(final String cohort)
	{
		synchronized (sLock)
		{
			final SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(KEY_SESSION_COHORT, cohort);
			editor.commit();

			onReferralControllerChanged(KEY_SESSION_COHORT, cohort);
		}
	}

	public String getCohort()
	{
		synchronized (sLock)
		{
			return mPrefs.getString(KEY_COHORT, null);
		}
	}

	/**
	 * Inner class used to serialize & deserialize the map of cohorts stored in the preferences.
	 */
	public static class CohortMap extends HashMap<String, String>
	{
		/**
		 * Keeps the concrete generic type, so Gson builds a CohortMap rather than a plain map.
		 */
		public static final Type TYPE = new TypeToken<CohortMap>(){}.getType();

		public CohortMap()
		{
		}
	}

	/**
	 * Callback used to notify when the referral controller values have change.
	 */
	public interface Callback
	{
		/**
		 * Notify the caller that the preference for the given key changed.
		 *
		 * @param key
		 * @param value
		 */
		void onReferralControllerChanged(final String key, final String value);
	}
}
