/*
 * Connects the debug screen's five action buttons to the fragment's click handlers and later
 * disconnects them. The constructor looks up each button by id, keeps a reference to it, and
 * installs a debouncing listener that calls the matching fragment method. unbind clears the
 * target, removes every listener and drops the view references. A second unbind call throws
 * IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.auth

import android.view.View

import butterknife.Unbinder
import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Utils

import com.walmart.caredroid.R

class WelcomePageDebugFragment_ViewBinding : Unbinder {
    /**
     * Non-null only between construction and the first unbind, which uses it to detect repeated
     * calls.
     */
    private var target: WelcomePageDebugFragment? = null

    private var clearAppDataButton: View? = null
    private var getInstallReferrerButton: View? = null
    private var crashIncompatibleClassChangeButton: View? = null
    private var crashRuntimeExceptionButton: View? = null
    private var crashRuntimeExceptionDelayedButton: View? = null

    constructor(target: WelcomePageDebugFragment, source: View) {
        this.target = target

        var view: View
        // findRequiredView throws when the id is absent from source; the string names the bound
        // handler for that error message.
        view = Utils.findRequiredView(source, R.id.welcome_page_debug_clear_app_data_btn, "method 'onDeleteAppDataClicked'")
        clearAppDataButton = view
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap runs the
        // handler once.
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                target.onDeleteAppDataClicked()
            }
        })
        view = Utils.findRequiredView(source, R.id.welcome_page_debug_get_install_referrer, "method 'onGetInstallReferrer'")
        getInstallReferrerButton = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                target.onGetInstallReferrer()
            }
        })
        view = Utils.findRequiredView(source, R.id.welcome_page_debug_crash_incompatible_class_change, "method 'onRequestIncompatibleClassChangeErrorCrash'")
        crashIncompatibleClassChangeButton = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                target.onRequestIncompatibleClassChangeErrorCrash()
            }
        })
        view = Utils.findRequiredView(source, R.id.welcome_page_debug_crash_runtime_exception, "method 'onRequestRuntimeException'")
        crashRuntimeExceptionButton = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                target.onRequestRuntimeException()
            }
        })
        view = Utils.findRequiredView(source, R.id.welcome_page_debug_crash_runtime_exception_delayed, "method 'onRequestRuntimeExceptionDelayed'")
        crashRuntimeExceptionDelayedButton = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                target.onRequestRuntimeExceptionDelayed()
            }
        })
    }

    override fun unbind() {
        val target = this.target
        if (target == null) {
            throw IllegalStateException("Bindings already cleared.")
        } else {
            // Cleared first, so any later unbind fails at the null check instead of dereferencing
            // views that were already set to null.
            this.target = null


            // Removing each listener drops the anonymous objects that capture the fragment, so the
            // views stop referencing it.
            clearAppDataButton!!.setOnClickListener(null)
            clearAppDataButton = null
            getInstallReferrerButton!!.setOnClickListener(null)
            getInstallReferrerButton = null
            crashIncompatibleClassChangeButton!!.setOnClickListener(null)
            crashIncompatibleClassChangeButton = null
            crashRuntimeExceptionButton!!.setOnClickListener(null)
            crashRuntimeExceptionButton = null
            crashRuntimeExceptionDelayedButton!!.setOnClickListener(null)
            crashRuntimeExceptionDelayedButton = null
        }
    }
}
