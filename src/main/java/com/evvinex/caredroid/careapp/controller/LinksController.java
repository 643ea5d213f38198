/*
 * Holds one LinksController that reads five link URLs from string resources when it is built and
 * serves them afterwards. createInstance must run before getInstance, which throws otherwise.
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.Context;

import com.walmart.caredroid.R;

public class LinksController {

    public final Context mContext;

    public static LinksController sInstance;
    public static Object sLock = new Object();

    public String mRequestMyPersonalInfoLink;
    public String mDoNotSellMyPersonalInfoLink;
    public String mPrivacyPolicyLink;
    public String mTermsOfUseLink;
    public String mHelpCenterAndFaqLink;

    /**
     * The strings are resolved once and cached in fields, so later resource or locale changes do
     * not reach an instance that already exists.
     */
    public LinksController(Context context) {
        mContext = context;
        mPrivacyPolicyLink = mContext.getString(R.string.link_privacy_policy);
        mRequestMyPersonalInfoLink = mContext.getString(R.string.link_request_my_personal_info);
        mDoNotSellMyPersonalInfoLink = mContext.getString(R.string.link_do_not_sell_my_personal_info);
        mTermsOfUseLink = mContext.getString(R.string.link_terms_of_use);
        mHelpCenterAndFaqLink = mContext.getString(R.string.link_help_center_and_faq);
    }

    /**
     * Stores the first caller's context as given, and later calls return that same instance
     * without using their context.
     */
    public static synchronized LinksController createInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new LinksController(context);
        }
        return sInstance;
    }

    public String getPrivacyPolicyLink() {
        return mPrivacyPolicyLink;
    }

    public String getTermsOfUseLink() {
        return mTermsOfUseLink;
    }

    public static LinksController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("LinksController instance invalid");
            }
            return sInstance;
        }
    }

}
