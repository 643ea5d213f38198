/*
 * Base for flow resolver delegates that sorts module CI URIs into make-offer or web flow types,
 * pulls the offer name from either, and wraps resolution in a blocking progress dialog.
 * preResolveCiUri creates and shows the dialog on the activity's mProgressDialog field and returns
 * false. postResolveCiUri dismisses that dialog and clears the field afterwards. The two hooks
 * share that field as their only state.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow

import android.app.ProgressDialog
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.walmart.caredroid.R

abstract class BaseFlowResolverDelegate (context: Context, config: ModuleConfig)
    : ModuleResolver(context, config) {

    companion object {
        /**
         * Only the first path segment is checked: "make_offer" gives MAKE_OFFER_CIURI, and any
         * other value gives WEBFLOW_CIURI.
         */
        fun getCiUriType(ciUri: Uri): Int =
                if (TextUtils.equals(ModuleCiUri.getSegment(ciUri, 0), "make_offer")) CiUriType.MAKE_OFFER_CIURI
                else CiUriType.WEBFLOW_CIURI

        // Web flow URIs carry the offer name as a query parameter, make-offer URIs as a path segment.
        @JvmStatic
        fun getOfferName(ciUri: Uri): String? {
            val type = getCiUriType(ciUri)
            return when (type) {
                CiUriType.WEBFLOW_CIURI -> ciUri.getQueryParameter("name")
                CiUriType.MAKE_OFFER_CIURI -> ModuleCiUri.getSegment(ciUri, 1)
                else -> ModuleCiUri.getSegment(ciUri, 1)
            }
        }
    }

    /**
     * Integer constants grouped under an annotation class; getCiUriType returns only these two
     * values.
     */
    annotation class CiUriType {
        companion object {
            const val MAKE_OFFER_CIURI = 0
            const val WEBFLOW_CIURI = 1
        }
    }

    override fun preResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri): Boolean {
        val loadingMessage = baseActivity.getString(R.string.loading)

        // The dialog is created only when the field is null, so a repeated call does not stack a
        // second dialog. It is non-cancelable, so it stays up until postResolveCiUri dismisses it.
        if (baseActivity.mProgressDialog == null) {
            baseActivity.mProgressDialog = ProgressDialog(baseActivity)
            baseActivity.mProgressDialog!!.setMessage(loadingMessage)
            baseActivity.mProgressDialog!!.setCancelable(false)
            baseActivity.mProgressDialog!!.show()
        }
        return false
    }

    override fun postResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri,
                                  ciUri: Uri, result: ModuleResolver.Result) {
        // For a destroyed activity the dialog is neither dismissed nor cleared.
        if (baseActivity.isDestroyed) return
        if (baseActivity.mProgressDialog != null) {
            baseActivity.mProgressDialog!!.dismiss()
            baseActivity.mProgressDialog = null
        }
    }
}
