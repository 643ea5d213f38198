package com.evvinex.caredroid.auth.procedures

import android.content.Context

/**
 * context is a plain constructor parameter, not a stored property.
 */
class WalmartAppCredentialChecker(context: Context)
