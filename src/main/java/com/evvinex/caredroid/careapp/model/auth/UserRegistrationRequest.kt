/*
 * Builds the sign-up request body. The attribution, cohort and time-zone values are nested into a
 * CaregiverRoot serialized under "caregiver_signup", with the device fixed to "Android". The
 * fallback tracking code goes to the top-level "tracking_code" key. Plain constructor parameters
 * are not fields, so Gson writes only caregiverRoot and trackingCode.
 */
package com.evvinex.caredroid.careapp.model.auth

import com.google.gson.annotations.SerializedName

/**
 * Passing caregiverRoot or trackingCode explicitly overrides its default, and the parameters that
 * default would have used are then ignored.
 */
class UserRegistrationRequest(fallbackTrackingCode: String?,
                              appsFlyerApplicationId: String?,
                              appsFlyerDeviceId: String?,
                              advertisingId: String?,
                              timeZone: String,
                              cohort: String?,
                              referral: String?,
                              source: String?,
                              medium: String?,
                              campaign: String?,
                              @SerializedName(SIGN_UP_ROOT)
                              val caregiverRoot: CaregiverRoot = CaregiverRoot(DEVICE_ANDROID, appsFlyerApplicationId, appsFlyerDeviceId, advertisingId, timeZone,
                                                                               cohort, referral, source, medium, campaign),
                              @SerializedName(TRACKING_CODE)
                              val trackingCode: String? = fallbackTrackingCode) {

    /**
     * Gson reads the private fields by reflection and writes each under its constant key. Null
     * values are left out unless the Gson instance is set to serialize nulls.
     */
    data class CaregiverRoot(@SerializedName(DEVICE) private val device: String,
                             @SerializedName(APPSFLYER_APPLICATION_ID) private val appsFlyerApplicationId: String?,
                             @SerializedName(APPSFLYER_DEVICE_ID) private val appsFlyerDeviceId: String?,
                             @SerializedName(APPSFLYER_ADVERTISING_ID) private val advertisingId: String?,
                             @SerializedName(TIMEZONE) private val timezone: String,
                             @SerializedName(COHORT) private val cohort: String?,
                             @SerializedName(REFERRAL) private val referral: String?,
                             @SerializedName(SOURCE) private val source: String?,
                             @SerializedName(MEDIUM) private val medium: String?,
                             @SerializedName(CAMPAIGN) private val campaign: String?)
}
