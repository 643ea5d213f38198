/*
 * Opens as an activity of its own and attaches the host fragments. Only on a first creation does
 * it load the navigation uri's module inline into the host fragment. Closing plays the animations
 * the caller passed, so the modal leaves the way the caller chose.
 */
package com.evvinex.caredroid.careapp.ui.activity

import android.os.Bundle
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.ui.modules.ActivityAnimationOptions

/**
 * Shows a module asked as modal (see [BaseActivity.showModule]) over the activity that asked for
 * it: the module of [BaseActivity.EXTRA_NAVIGATION_URI] loads in the content host, and its end
 * returns its result to that activity under [MODULE_REQUEST_ID].
 */
class ModalActivity : BaseActivity() {

    /**
     * The caller's animations for closing, from [BaseActivity.EXTRA_RETURN_ACTIVITY_OPTIONS].
     */
    private var mReturnActivityAnimationOptions: ActivityAnimationOptions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The options travel as a Bundle extra that holds a parcelable under the same key. A
        // missing bundle or entry leaves them null, and finish then keeps the default transition.
        mReturnActivityAnimationOptions = intent
                .getBundleExtra(EXTRA_RETURN_ACTIVITY_OPTIONS)
                ?.getParcelable(EXTRA_RETURN_ACTIVITY_OPTIONS)
        // The fragments are attached before loading, since the load goes into
        // mModuleHostViewFragment.
        attachHostFragments()
        // After a recreation the host fragment restores the module it showed.
        if (savedInstanceState == null) {
            val uri = uri
            if (uri != null) {
                loadInline(uri, mModuleHostViewFragment)
            }
        }
    }

    override fun finish() {
        super.finish()
        // Calling overridePendingTransition right after super.finish sets the transition used for
        // this closing.
        mReturnActivityAnimationOptions?.let {
            overridePendingTransition(it.enterAnimResId, it.exitAnimResId)
        }
    }

    companion object {
        @JvmField
        val TAG: String = ModalActivity::class.java.simpleName

        /**
         * The request code under which the modal's result comes back to the activity that opened it.
         */
        @JvmField
        val MODULE_REQUEST_ID = Authorities.createRequestId(TAG, "module")

        /**
         * The result extra holding the [ModuleRequestEndClickData] of the click that ended the module.
         */
        @JvmField
        val MODULE_REQUEST_END_CLICK_DATA = Authorities.createExtraConst("module_request_end_click_data")

        /**
         * Whether the module was asked with the bottom navigation (its uri's "withBottomNav").
         */
        @JvmField
        val EXTRA_WITH_BOTTOM_NAV = Authorities.createExtraConst("with_bottom_nav")
    }
}
