/*
 * Key names for the registration request's annotations. They must be compile-time constants
 * because annotation arguments require them. JvmName fixes the Java facade class name.
 */
@file:JvmName("UserRegistrationRequestKt")

package com.evvinex.caredroid.careapp.model.auth

const val CAMPAIGN = "campaign"

const val COHORT = "cohort"

const val DEVICE = "device"

/**
 * A value, not a key: every request built with the default root sends it as the device field.
 */
const val DEVICE_ANDROID = "Android"

const val SIGN_UP_ROOT = "caregiver_signup"

const val TIMEZONE = "time_zone"

const val APPSFLYER_ADVERTISING_ID = "appsflyer_advertising_id"

const val APPSFLYER_APPLICATION_ID = "appsflyer_application_id"

const val APPSFLYER_DEVICE_ID = "appsflyer_device_id"

const val MEDIUM = "medium"

const val REFERRAL = "referral"

const val SOURCE = "source"

const val TRACKING_CODE = "tracking_code"
