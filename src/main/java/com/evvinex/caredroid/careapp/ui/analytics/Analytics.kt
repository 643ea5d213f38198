package com.evvinex.caredroid.careapp.ui.analytics

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.text.TextUtils
import android.util.Log
import com.evvinex.caredroid.CareDroidAuthorities
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.analytics.AnalyticsDelegate
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.analytics.AnalyticsTracker
import com.evvinex.caredroid.careapp.controller.PlayStoreReviewsController
import com.evvinex.caredroid.careapp.controller.ReferralController
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.evvinex.caredroid.networksupport.NetworkController
import com.evvinex.caredroid.session.SessionChangeCallback
import com.evvinex.caredroid.utils.DateUtils
import com.evvinex.caredroid.utils.PackageManagerUtils
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.walmart.caredroid.R
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Analytics wrapper for Caredroid. This class spawn a singleton for each application wrapping the underline Mixpanel Api
 *
 * DO NOT MODIFY THE CONSTRUCTOR
 */
class Analytics(context: Context, token: String?) : AnalyticsTracker, SessionChangeCallback, ReferralController.Callback {

    @JvmField val mContext: Context
    @JvmField val mPrefs: SharedPreferences
    @JvmField val mValuesPrefs: SharedPreferences
    @JvmField val mLock = Any()
    @JvmField var mSessionCounter = 0
    @JvmField var mAnalyticsSessionActive: Boolean = false
    @JvmField var mSessionSource: String?
    @JvmField var mSessionModuleSource: String? = null
    @JvmField var mSessionReferrer: String?
    @JvmField var mMixPanelApi: MixpanelAPI? = null

    init {
        mContext = context
        AnalyticsDelegate.create(this)
        mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        mValuesPrefs = mContext.getSharedPreferences(PREFS_VALUES_NAME, Context.MODE_PRIVATE)
        mSessionSource = "Icon"
        mSessionReferrer = null
        mSessionCounter = 0
        mAnalyticsSessionActive = false

        // With an empty token no library instance exists and no callbacks are registered. Methods
        // that use the instance without a null check must not be reached in that state.
        if (!TextUtils.isEmpty(token)) {
            mMixPanelApi = MixpanelAPI.getInstance(mContext, token)
            SessionController.getInstance().mSessionCallbacks.add(this)
            ReferralController.getInstance().mReferralCallback.add(this)
            resolveTrackingCode()

            val distinctId = getLocalTrackingId()
            if (distinctId != null) {
                mMixPanelApi!!.identify(distinctId)
                mMixPanelApi!!.getPeople().identify(distinctId)
            }
            getLocalTrackingId()
            restoreReferralProperties()
            setSuperAndPeopleProperties()

            // The first-open stamp is written only once, so later constructions keep the original
            // value.
            if (!mPrefs.contains(LAST_APP_WAS_OPENED_TIMESTAMP)) {
                mPrefs.edit().putLong(LAST_APP_WAS_OPENED_TIMESTAMP, System.currentTimeMillis()).commit()
            }
        }

        // The very-first-run flag clears on the first construction that happens with an active
        // session.
        if (SessionController.getInstance().isSessionActive() && mPrefs.getBoolean(VERY_FIRST_RUN, true)) {
            mPrefs.edit().putBoolean(VERY_FIRST_RUN, false).commit()
        }
    }

    /**
     * @see AnalyticsTracker
     */
    override fun trackEvent(event: AnalyticsEvent?) = synchronized(mLock, {
        if (!shouldTrackInProduction()) {
            return@synchronized
        }
        val eventName = event!!.mTitle
        val properties = event.mProperties

        // A track-once key is stored as "<title>.<key>" in the values prefs. The first call
        // records it and tracks the event; later calls with the same pair are dropped, even across
        // launches.
        if (!TextUtils.isEmpty(event.mTrackOnceKey)) {
            val key = eventName + "." + event.mTrackOnceKey
            if (!mValuesPrefs.contains(key)) {
                // The marker is written before the event is sent, so a send that fails or is
                // suppressed is still never retried.
                mValuesPrefs.edit().putBoolean(key, true).apply()
                trackEvent(eventName, properties)
            }
        } else {
            trackEvent(eventName, properties)
        }
    })

    /**
     * Called from the [SessionController] once the session registration has finished
     */
    override fun onSessionRegistrationFinished() {
        val code = SessionController.getInstance().getTrackingCode()
        val firstLaunchCode = mPrefs.getString(FIRST_LAUNCH_TRACKING_CODE, null)
        val firstLaunch = !TextUtils.isEmpty(firstLaunchCode)

        // When the server's tracking code differs from the locally stored id, the stored identity
        // belongs to someone else. That earlier profile is flagged as abandoned if it came from a
        // first launch, then the push id and the library identity are reset before the new code is
        // adopted.
        if (!TextUtils.equals(code, getLocalTrackingId())) {
            if (firstLaunch) {
                // This runs before reset so the property lands on the old profile, not the new
                // one.
                setPeopleProperty("Abandoned", true)
            }

            mMixPanelApi!!.getPeople().clearPushRegistrationId()
            mMixPanelApi!!.reset()
        }
        // The first-launch code is consumed once, whatever the outcome of the comparison above.
        if (firstLaunch) {
            mPrefs.edit().remove(FIRST_LAUNCH_TRACKING_CODE).commit()
        }
        // These steps follow the same order as construction: store the id, identify with it, then
        // register properties that depend on a non-empty tracking id.
        resolveTrackingCode()

        val distinctId = getLocalTrackingId()
        if (distinctId != null) {
            mMixPanelApi!!.identify(distinctId)
            mMixPanelApi!!.getPeople().identify(distinctId)
        }
        getLocalTrackingId()
        restoreReferralProperties()
        setSuperAndPeopleProperties()
    }

    override fun onReferralControllerChanged(embId: String?, cohort: String?) {
        // Changes to the per-beloved cohort key are ignored here, because only the session and
        // user cohorts feed the referral properties.
        if ("beloved_cohort" != embId) {
            restoreReferralProperties()
        }
    }

    override fun onSessionLogoutFinished() {
        // Pending events are flushed before the scope and status change, so they are sent with the
        // logged-in properties.
        flush()
        clearScope()
        restoreReferralProperties()

        val props = JSONObject()
        put(props, "Status", "Visitor")
        // Logout starts a fresh foreground period, and removing the background stamp makes the
        // next start count its interval from zero.
        mPrefs.edit().putLong(LAST_APP_WAS_OPENED_TIMESTAMP, System.currentTimeMillis()).commit()
        mPrefs.edit().remove(LAST_APP_WAS_IN_BACKGROUND_TIMESTAMP).commit()
        mMixPanelApi!!.registerSuperProperties(props)
    }

    /**
     * Flushes MixPanelAPI data to mixpanel server.
     */
    override fun flush() = synchronized(mLock, {
        if (mMixPanelApi != null) {
            mMixPanelApi!!.flush()
        }
    })

    /**
     * Every tracking path is gated on a non-empty stored tracking id. Nothing is sent until the
     * tracking code has been resolved.
     */
    fun shouldTrackInProduction(): Boolean =!TextUtils.isEmpty(getLocalTrackingId())

    fun getLocalTrackingId(): String? = mPrefs.getString(TRACKING_CODE, null)

    /**
     * Entering scope will raise a flag that gives a [Beloved] context to the following (and preceeding)
     * tracking events until [.clearScope] is called.
     * This Context help target a scope for heat map, classification and visualisation.
     *
     * @param belovedId : [String] Backend Id of the beloved to enter scope
     */
    fun enterScopeForBeloved(belovedId: String?) = synchronized(mLock, {
        updateBelovedCohort(belovedId)
    })

    /**
     * Clears the Scope and return back to the
     *
     * @see .enterScopeForBeloved
     */
    fun clearScope() = synchronized(mLock, {
        updateBelovedCohort(BaseCachedModel.INVALID_SERVER_ID)
    })

    /**
     * Sets various super properties about the current user to be joined to
     * all future event tracking calls out of this instance of the library.
     *
     * @see .makePeoplePropertiesFromSuperProperties
     */
    fun setSuperAndPeopleProperties() {
        val controller = SessionController.getInstance()
        val isSessionActive = controller.isSessionActive()
        var personId: String? = controller.getPersonId()
        // The person id is dropped for visitors, so no last name is attached to a logged-out
        // profile.
        if (!isSessionActive) {
            personId = null
        }

        val webViewVersion = PackageManagerUtils.appPackageData(mContext, "com.google.android.webview").appVersion
        val chromeVersion = PackageManagerUtils.appPackageData(mContext, "com.android.chrome").appVersion
        var baseProperties = JSONObject()
        try {
            if (isSessionActive) {
                baseProperties.put("Status", "User")
            } else {
                baseProperties.put("Status", "Visitor")
            }
            baseProperties.put("Webview version", webViewVersion)
            baseProperties.put("Chrome version", chromeVersion)
            baseProperties.put("Version", "1.0.0.7")
            baseProperties.put("Device Info", PlatformUtils.collectDeviceInfos())
            baseProperties.put("Device", if (mContext.resources.getBoolean(R.bool.is_tablet)) "Android Tablet" else "Android Phone")

            // People properties are set only once a tracking id exists. The super properties below
            // are registered regardless, and this happens even if building them failed partway.
            if (shouldTrackInProduction()) {
                val peopleProperties = makePeoplePropertiesFromSuperProperties(baseProperties, personId)
                mMixPanelApi!!.getPeople().set(peopleProperties)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mMixPanelApi!!.registerSuperProperties(baseProperties)
        registerSessionSuperProperties()
    }

    /**
     * Sets various properties about the current user to be joined to
     * all people tracking calls. It does a little bit of manual introspection
     * to get some telemetry about his device physical settings.
     *
     * @param superProperties Must be superProperties previously set from [.setSuperAndPeopleProperties]
     * @param personName      Person id of the active session, stored as the last name
     * @return JSONObject
     */
    fun makePeoplePropertiesFromSuperProperties(superProperties: JSONObject, personName: String?): JSONObject {
        // Copying through a string round trip keeps the people-only keys below out of the shared
        // super-properties object.
        val peopleProperties = JSONObject(superProperties.toString())
        if (!TextUtils.isEmpty(personName)) {
            peopleProperties.put("\$last_name", personName)
        }
        peopleProperties.put("Google Play Services version", PlatformUtils.getPlayServicesApiVersion(mContext))

        val activityManager = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val openglVersionString: String? = activityManager?.deviceConfigurationInfo?.glEsVersion

        // An empty or unavailable GL version is reported as "unknown" instead of being left out.
        peopleProperties.put("Supported OpenGL version", if (TextUtils.isEmpty(openglVersionString)) "unknown" else openglVersionString)
        peopleProperties.put("Installed on SD Card", isAppInstalledOnSDCard())
        peopleProperties.put("Preferred content size", mContext.resources.configuration.fontScale)
        return peopleProperties
    }

    /**
     * Whether the application is installed on external storage; false if it can't be determined.
     */
    private fun isAppInstalledOnSDCard(): Boolean {
        try {
            val packageInfo = mContext.applicationContext.packageManager.getPackageInfo(mContext.packageName, 0)
            // Any lookup failure falls through and reports false.
            return packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_EXTERNAL_STORAGE != 0
        } catch (e: Exception) {
            // noop
        }
        return false
    }

    /**
     * Set the Identity of the applications
     * Resolve the user's current mixPanelId to merge anonymous backlog with his [SessionController]
     */
    fun resolveTrackingCode() {
        val code = SessionController.getInstance().getTrackingCode()
        // A logged-in session uses the server tracking code. Otherwise the library's own anonymous
        // distinct id is stored, so visitor events still have an id.
        if (SessionController.getInstance().isSessionActive()) {
            setLocalTrackingId(code)
        } else {
            setLocalTrackingId(mMixPanelApi!!.getDistinctId())
        }
    }

    /**
     * Set the Cohort properties for the current session if available.
     */
    fun restoreReferralProperties() {
        if (!shouldTrackInProduction()) {
            return
        }
        val controller = ReferralController.getInstance()
        val utmProps = JSONObject()
        val props = JSONObject()
        val wellcome = controller.getSessionCohort()
        val reconnect = controller.getCohort()
        val utmSource = controller.getSource()
        val utmMdium = controller.getMedium()
        val utmCampaign = controller.getCampaign()

        // The cohort source depends on login state: the session cohort while logged in, the stored
        // cohort otherwise. UTM values are set once, so the first attribution a profile receives
        // is kept.
        if (SessionController.getInstance().isSessionActive()) {
            if (!TextUtils.isEmpty(wellcome)) {
                put(props, "User cohort", wellcome)
            }
        } else {
            if (!TextUtils.isEmpty(reconnect)) {
                put(props, "User cohort", reconnect)
            }
        }
        if (!TextUtils.isEmpty(utmSource)) {
            put(utmProps, "utm_source", utmSource)
        }
        if (!TextUtils.isEmpty(utmMdium)) {
            put(utmProps, "utm_medium", utmMdium)
        }
        if (!TextUtils.isEmpty(utmCampaign)) {
            put(utmProps, "utm_campaign", utmCampaign)
        }

        mMixPanelApi!!.getPeople().setOnce(utmProps)
        mMixPanelApi!!.registerSuperProperties(props)
    }

    /**
     * Set User trackingCode to be used for local tracking calls
     */
    fun setLocalTrackingId(code: String?) {
        // The formatted string is discarded. Only the crash-report extra and the stored preference
        // take effect.
        String.format("setLocalTrackingId(%s)", code)
        CareDroidBugReport.addCrashExtraData("analytics_id", code)
        // commit is used so the id is on disk before later reads in the same call chain.
        mPrefs.edit().putString(TRACKING_CODE, code).commit()
    }

    /**
     * Scope is a contextual informations passed to future tracking events after entering Scope
     * The internal graph update a simple profile Id based on the
     *
     * @param belovedId : [String] Backend Id of the beloved to enter scope
     */
    fun updateBelovedCohort(belovedId: String?) = if (mMixPanelApi != null) {
        val cohort = ReferralController.getInstance().getCohort(belovedId)

        if (TextUtils.isEmpty(cohort)) {
            mMixPanelApi!!.unregisterSuperProperty("Beloved cohort")
        } else {
            val superProperties = JSONObject()
            put(superProperties, "Beloved cohort", cohort)
            mMixPanelApi!!.registerSuperProperties(superProperties)
        }
    } else {
        Unit
    }

    fun onActivityStart(): Unit = synchronized(mLock, {
        if (!mAnalyticsSessionActive) {
            startAnalyticsSession()
        }
        // This runs after the session check, so the first activity sees the counter at 0 and
        // starts the session before it counts itself.
        ++mSessionCounter
    })

    fun onActivityStop() = synchronized(mLock, {
        // decrement the counter and knowing that every activity that was previously started will have an 'onStop()' call
        if (--mSessionCounter == 0 && mAnalyticsSessionActive) {
            stopAnalyticsSession()
            mSessionSource = "Icon"
            mSessionModuleSource = ""
            registerSessionSuperProperties()
        }
    })

    /**
     * Track when a user opens the app, which means when an activity's [android.app.Activity.onStart] is called
     * and this activity is the first activity that gets opened.
     */
    @SuppressLint("CommitPrefEdits")
    fun startAnalyticsSession() = synchronized(mLock, {
        // The flag is raised first, so a nested start call cannot begin a second session.
        mAnalyticsSessionActive = true

        // With no stored background time this falls back to now, so the interval is zero and a
        // fresh install never counts as a new session on its first start.
        val lastBackgroundTime = mPrefs.getLong(LAST_APP_WAS_IN_BACKGROUND_TIMESTAMP, System.currentTimeMillis())
        val now = System.currentTimeMillis()
        val backgroundInterval = now - lastBackgroundTime
        // Without an open stamp the background stamp is used, so the session length comes out as
        // 0.
        val lastForegroundTime = mPrefs.getLong(LAST_APP_WAS_OPENED_TIMESTAMP, lastBackgroundTime)
        // Session length runs from the last foreground stamp to the last background stamp, in
        // whole seconds; abs keeps it positive if the stamps are out of order. For example, opened
        // at 10:00:00 and backgrounded at 10:12:30 gives 750 s, which is 12 min 30 s below.
        val sessionLength = Math.abs(lastBackgroundTime - lastForegroundTime) / 1000

        val background = Date(lastBackgroundTime).toString()
        val foreground = Date(lastForegroundTime).toString()
        val appRestored = Date(now).toString()

        val backTimeMin = backgroundInterval / 1000 / 60
        val backTimeSec = backgroundInterval / 1000 % 60
        val sessionMin = sessionLength / 60
        val sessionSec = sessionLength % 60

        // a new session only starts after 900 seconds in the background
        if (backgroundInterval >= TimeUnit.SECONDS.toMillis(900)) {
            val props = JSONObject()
            try {
                props.put("Session length", sessionLength)
            } catch (ignore: JSONException) {
            }

            // These values are computed but not used in any output.
            val measure = sessionLength / 60
            val scale = sessionLength % 60
            if (SessionController.getInstance().isSessionActive()) {
                // Session count and the review counter advance only for logged-in users.
                incrementProperty(SESSION_COUNT, 1.0)
                trackSessionExternal()
            }
            // Re-stamping the open time here makes the next session length run from this start,
            // not from the first launch.
            mPrefs.edit().putLong(LAST_APP_WAS_OPENED_TIMESTAMP, System.currentTimeMillis()).commit()
        }

        // track app opening
        if (!mPrefs.contains(LAST_APP_WAS_OPENED_TIMESTAMP)) {
            mPrefs.edit().putLong(LAST_APP_WAS_OPENED_TIMESTAMP, System.currentTimeMillis()).commit()
        }
        val builder = builder().trace()
        builder.customProperty("Name", "App foregrounded")
        trackEvent(builder.build())
    })

    /**
     * Marks the app as gone to the background and records when it was last used.
     */
    @SuppressLint("CommitPrefEdits")
    fun stopAnalyticsSession() = synchronized(mLock, {
        mAnalyticsSessionActive = false
        mPrefs.edit().putLong(LAST_APP_WAS_IN_BACKGROUND_TIMESTAMP, System.currentTimeMillis()).commit()
        if (shouldTrackInProduction()) {
            setPeopleProperty("Last used app at", DateUtils.getTimestampFromMillis(System.currentTimeMillis()))
        }
    })

    /**
     * Counts the session for the Play Store review prompt.
     */
    fun trackSessionExternal() {
        var store = PlayStoreReviewsController.sharedPrefs
        // Increment Session Count
        store.edit().putLong("num_sessions", PlayStoreReviewsController.numSessions + 1L).apply()

        // Make user eligible when session count reaches chosen value
        if (PlayStoreReviewsController.numSessions == 10L) {
            store = PlayStoreReviewsController.sharedPrefs
            store.edit().putBoolean(ELIGIBLE, true).apply()
            PlayStoreReviewsController.fetchReviewInfo()
        }
    }

    /**
     * Adds the given value to the list property in the people record of the current user.
     * See [People Analytics API documentation](https://mixpanel.com/help/reference/people)
     * See also [MixpanelAPI.People.union]
     * See also [MixpanelAPI.People.increment]
     * See also [MixpanelAPI.People.append]
     * See also [MixpanelAPI.reset]`
     *
     * @param propertyName  The name of the Mixpanel property. This must be a [String].
     * @param propertyValue The new property value. This must be an [java.util.Collection] or an [Object] that can be handled by [JSONArray].
     */
    fun unionProperty(propertyName: String?, propertyValue: Any?) = synchronized(mLock, {
        if (mMixPanelApi != null && shouldTrackInProduction()) {
            val values = JSONArray()
            values.put(propertyValue)
            mMixPanelApi!!.getPeople().union(propertyName, values)
        }
    })

    /**
     * Increments the current record of the current user.
     * List operations are not supported.
     * See [People Analytics API documentation](https://mixpanel.com/help/reference/people)
     * See also [MixpanelAPI.People.union]
     * See also [MixpanelAPI.People.increment]
     * See also [MixpanelAPI.People.append]
     * See also [MixpanelAPI.reset]`
     *
     * @param propertyName The name of the Mixpanel property
     * @param value        The new property value
     */
    fun incrementProperty(propertyName: String?, value: Double) = synchronized(mLock, {
        if (mMixPanelApi != null && shouldTrackInProduction()) {
            mMixPanelApi!!.getPeople().increment(propertyName, value)
        }
    })

    /**
     * Sets the value of a given a given property in the people record of the current user.
     * If the property exists, it is overwritten.
     * List operations are not supported.
     * <pre>String properties will allow full-text searching within the Mixpanel interface.</pre>
     * See [People Analytics API documentation](https://mixpanel.com/help/reference/people)
     * See also [MixpanelAPI.People.union]
     * See also [MixpanelAPI.People.increment]
     * See also [MixpanelAPI.People.append]
     * See also [MixpanelAPI.reset]`
     * [MixpanelAPI.People.identify] must
     * be called before this method will take effect.
     *
     * @param propertyName  The name of the Mixpanel property. This must be a [String].
     * @param propertyValue The new property value.
     */
    fun setPeopleProperty(propertyName: String?, propertyValue: Any?) = synchronized(mLock, {
        if (mMixPanelApi != null && shouldTrackInProduction()) {
            mMixPanelApi!!.getPeople().set(propertyName, propertyValue)
        }
    })

    fun setPeoplePropertiesOnce(propertyName: Map<String, Any>?) = synchronized(mLock, {
        if (mMixPanelApi != null && shouldTrackInProduction()) {
            mMixPanelApi!!.getPeople().setOnceMap(propertyName)
        }
    })

    fun showNotification(activity: Activity?) {
        if (mMixPanelApi == null || !NetworkController.getInstance().isOnline()) {
            return
        }
        val lastShown = mPrefs.getLong(LAST_INAPP_NOTIFICATION_SHOWN, 0L)
        val now = System.currentTimeMillis()
        // In-app notifications are shown at most once per 900 seconds, and only while online. The
        // stamp is written only when a notification is actually shown.
        if (now - lastShown > TimeUnit.SECONDS.toMillis(900)) {
            val notification = mMixPanelApi!!.getPeople().getNotificationIfAvailable()
            if (notification != null) {
                mPrefs.edit().putLong(LAST_INAPP_NOTIFICATION_SHOWN, now).commit()
                mMixPanelApi!!.getPeople().showGivenNotification(notification, activity)
            }
        }
    }

    /**
     * Tracks the event with its properties, stamped with the current time and the online state.
     */
    fun trackEvent(eventName: String?, properties: JSONObject?) = synchronized(mLock, {
        if (!shouldTrackInProduction()) {
            return@synchronized
        }
        // Every event gets the send time in ms and the online state. When the caller passes null
        // properties, a new object is created.
        val props = put(put(properties, "Event timestamp", System.currentTimeMillis()), "Is online",
                NetworkController.getInstance().isOnline())
        val trace = " --> " + GsonFactory.prettyPrint(props)
        mMixPanelApi!!.track(eventName, props)
    })

    /**
     * Used to identify a used feature inside the Application
     *
     * @param name    : [String] The name of the feature activated
     * @param eventType : [String] The event type of the feature activated
     */
    fun trackFeature(name: String?, eventType: String?) {
        val props = JSONObject()
        put(props, "Name", name)
        put(props, "Action", eventType)
        trackEvent("Feature used", props)
    }

    fun trackItemInitialized(eventTypeDescription: String?, eventType: String?, source: String?, what: String?) {
        try {
            val props = JSONObject()
            props.put("Action", eventType)
            props.put("Source", source)
            props.put("View", what) // view when event fires
            trackModuleEvent("Item initialized", eventTypeDescription, props)
        } catch (e: Exception) {
            Log.e("Analytics", e.toString())
        }
    }

    fun trackModuleViewed(eventType: String?, showAll: Boolean, event: JSONObject?) {
        val newEvent = event ?: JSONObject()
        put(newEvent, "Type", eventType)
        put(newEvent, "All beloveds", showAll)
        trackEvent("Index viewed", newEvent)
    }

    fun trackModuleEvent(eventTypeDescription: String?, eventType: String?, event: JSONObject?) {
        val newEvent = event ?: JSONObject()
        put(newEvent, "Type", eventType)
        trackEvent(eventTypeDescription, newEvent)
    }

    /**
     * Marks a tracker the current user records for the first time: its analytics code joins the
     * list of trackers in the people record.
     */
    fun trackNewTracker(analyticsCode: Int) {
        unionProperty("Trackers used", analyticsCode)
    }

    /**
     * The super properties joined to every event, as a map; empty while Mixpanel is not set up.
     */
    fun getAllEventProperties(): Map<String, Any?> {
        val properties = HashMap<String, Any?>()
        val superProperties = mMixPanelApi?.getSuperProperties() ?: return properties
        for (key in superProperties.keys()) {
            properties[key] = superProperties.opt(key)
        }
        return properties
    }

    fun registerSessionSuperProperties() {
        val source = mSessionSource
        if (shouldTrackInProduction()) {
            mMixPanelApi?.registerSuperProperties(put(null, "Session Source", source))
        }

        val moduleSource = mSessionModuleSource
        if (shouldTrackInProduction()) {
            mMixPanelApi?.registerSuperProperties(put(null, "Session module source", moduleSource))
        }

        // A referrer is registered only when present; otherwise it is unregistered so it does not
        // stick to later events.
        if (TextUtils.isEmpty(mSessionReferrer)) {
            mMixPanelApi?.unregisterSuperProperty("Session Referrer")
        } else {
            mMixPanelApi?.registerSuperProperties(put(null, "Session Referrer", mSessionReferrer))
        }
    }

    /**
     * This never throws. A null object yields a new one, and a failed put is logged with the
     * object returned unchanged.
     */
    override fun put(properties: JSONObject?, tag: String?, `object`: Any?): JSONObject {
        var properties = properties
        if (properties == null) {
            properties = JSONObject()
        }
        try {
            properties!!.put(tag, `object`)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return properties
    }

    companion object {
        @JvmField val PREFS_NAME = CareDroidAuthorities.createPrefsConst("analytics_prefs")
        @JvmField val PREFS_VALUES_NAME = CareDroidAuthorities.createPrefsConst("analytics_values_prefs")

        private val FIRST_LAUNCH_TRACKING_CODE = "firstLaunchTrackingCode"
        private val TRACKING_CODE = "trackingCode"
        private val LAST_INAPP_NOTIFICATION_SHOWN = "lastInappNotificationShown"
        private val VERY_FIRST_RUN = "veryFirstActivityStart"
        private val SESSION_COUNT = "Session count"
        val LAST_APP_WAS_IN_BACKGROUND_TIMESTAMP = "lastActivityStop"
        val LAST_APP_WAS_OPENED_TIMESTAMP = "lastActivityStart"

        @JvmField var sWrapperInstance: Analytics? = null

        val ELIGIBLE = "eligible"

        @JvmStatic
        fun builder(): AnalyticsEvent.Builder = AnalyticsEvent.Builder()

        @JvmStatic
        fun getInstance(): Analytics = sWrapperInstance ?: throw IllegalStateException("Analytics instance invalid")
    }

}
