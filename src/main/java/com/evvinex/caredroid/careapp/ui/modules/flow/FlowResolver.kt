/*
 * Module resolver for flow CI URIs that hands resolution to a new WebFlowResolver and adds network
 * and failure handling around it. Before resolving, it checks connectivity; when offline it shows
 * an alert toast, tracks a "Trace" analytics event with the offer name and a reason, and returns
 * true. After resolving, a failed result triggers the same toast-and-trace pattern, with the
 * exception message as the reason. The companion builds the make-offer and web flow URI patterns
 * and concrete make-offer URIs.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.analytics.AnalyticsDelegate
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.flow.web.WebFlowResolver
import com.evvinex.caredroid.networksupport.NetworkController
import com.walmart.caredroid.R
import org.json.JSONObject
import java.util.Arrays
import java.util.Collections

open class FlowResolver(context: Context, config: ModuleConfig)
    : ModuleResolver(context, config) {

    /**
     * Read-only list holding one WebFlowResolver built from this resolver's context and config.
     */
    @JvmField
    var mFlowResolvers: List<BaseFlowResolverDelegate> = Collections.unmodifiableList(
            Arrays.asList(WebFlowResolver(mAppContext, mConfig))

    )

    override fun resolveCiUri(moduleUri: Uri): Uri {
        // A new delegate is built on every call, not taken from mFlowResolvers.
        val flowResolver = WebFlowResolver(mAppContext, mConfig)

        return flowResolver.resolveCiUri(moduleUri)
    }

    override fun preResolveCiUri(activity: BaseActivity, moduleUri: Uri): Boolean {

        // When offline, the offer name is read from the CI URI derived from moduleUri.
        if (!NetworkController.getInstance().isOnline) {
            CareDroidToast.showText(activity, R.string.error_check_internet, CareDroidToast.Style.ALERT)

            val event = AnalyticsEvent.Builder().mEvent
            event.mTitle = "Trace"
            AnalyticsDelegate.INSTANCE.analyticsTracker.put(event.mProperties,
                    "Name", BaseFlowResolverDelegate.getOfferName(getCiUri(moduleUri)))
            AnalyticsDelegate.INSTANCE.analyticsTracker.put(event.mProperties,
                    "Reason", "No network connection")
            Analytics.getInstance().trackEvent(event)

            // Returns true only in the offline case; when online it returns false without showing
            // anything.
            return true
        }
        return false
    }

    override fun postResolveCiUri(activity: BaseActivity, moduleUri: Uri, resolvedCiUri: Uri,
                                  result: ModuleResolver.Result) {

        // Only failures are reported; a successful result leaves this method silent.
        if (!result.mIsSuccess) {
            CareDroidToast.showText(activity, R.string.error_something_went_wrong, CareDroidToast.Style.ALERT)

            val event = AnalyticsEvent.Builder().mEvent
            event.mTitle = "Trace"
            AnalyticsDelegate.INSTANCE.analyticsTracker.put(event.mProperties,
                    "Name", BaseFlowResolverDelegate.getOfferName(resolvedCiUri))
            AnalyticsDelegate.INSTANCE.analyticsTracker.put(event.mProperties,
                    "Reason", result.mException.message)
            Analytics.getInstance().trackEvent(event)
        }
    }

    companion object {
        @JvmField
        val MAKE_OFFER_CIURI: Uri =
                ModuleCiUri().segment("make_offer").segment("*").build()
        @JvmField
        val WEBFLOWS_URI: Uri =
                ModuleCiUri().segment("people").segment("*").segment("webflows").build()

        /**
         * For example, "gold" builds segments make_offer/gold, whose second segment getOfferName
         * returns as "gold".
         */
        @JvmStatic
        fun generateMakeOfferCiUri(offerName: String): Uri =
                ModuleCiUri().segment("make_offer").segment(offerName).build()
    }
}
