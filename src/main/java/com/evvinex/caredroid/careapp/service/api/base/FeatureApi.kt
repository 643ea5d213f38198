/*
 * Holds a Context and a feature name, plus a private log tag, and declares no methods.
 */
package com.evvinex.caredroid.careapp.service.api.base

import android.content.Context

import androidx.transition.tagId

internal class FeatureApi(val context: Context, val featureName: String) {

    companion object {
        private val TAG: String = this.tagId
    }

}
