package com.evvinex.caredroid.sharedpref

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import androidx.transition.appendStringSet
import androidx.transition.set

/**
 * Base for preference files; with sanitize on, the file name is recorded so clearAll can wipe it
 * later.
 */
abstract class ManagedSharedPreferences(prefName: String, sanitize: Boolean = true) {

    /**
     * context and sanitizerPref must be assigned before any subclass is built or clearAll runs, or
     * lateinit access throws.
     */
    companion object {
        @JvmStatic
        @Volatile
        lateinit var context: Context

        @JvmStatic
        lateinit var sanitizerPref: SharedPreferences

        /**
         * Clears every preference file registered for sanitizing.
         */
        @JvmStatic
        @SuppressLint("ApplySharedPref")
        fun clearAll() {
            // The cast assumes the stored set is a HashSet; on a first run the default empty set
            // makes the loop do nothing.
            val prefsToSanitize = sanitizerPref.getStringSet("prefs_to_sanitize", hashSetOf<String>()) as HashSet<String>

            for (prefToSanitize in prefsToSanitize) {
                // commit rather than apply, so every file is wiped synchronously before clearAll
                // returns.
                context.getSharedPreferences(prefToSanitize, Context.MODE_PRIVATE)!!.edit().clear().commit()
            }
        }
    }

    /**
     * Runs before prefs is built, so a file is registered for sanitizing even if opening it later
     * fails.
     */
    init {
        if (sanitize) {
            sanitizerPref.appendStringSet("prefs_to_sanitize", prefName)
        }
    }

    val prefs: SharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)!!

    /**
     * Stores [value] under [key] with the setter for its type (String, Int, Long, Float, Boolean or
     * a string set).
     */
    fun setBy(key: String, value: Any) {
        prefs.edit().set(key, value).apply()
    }
}
