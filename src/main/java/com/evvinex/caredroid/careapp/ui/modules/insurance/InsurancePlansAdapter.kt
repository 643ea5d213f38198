/*
 * Binds InsurancePlan items to list rows, each showing a thumbnail of the card's front image, a
 * label, and the provider name or description. Thumbnail size and margin are computed once per
 * adapter from screen density. A ViewHolder stored as a keyed view tag caches each row's child
 * views.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.transition.getFrontImageUri
import androidx.transition.with
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanCameraHost
import com.walmart.caredroid.R

class InsurancePlansAdapter(context: Context) : BaseArrayAdapter<InsurancePlan>(context) {

    /**
     * Thumbnail width is a third of the scanner's card width, truncated to whole pixels.
     */
    val previewSizeWidth = (CardScanCameraHost.getCardSizeWidth(context) * 0.33f).toInt()
    /**
     * 211 dp is turned into pixels and then cut to a third; at density 2.0 that is 422 px, and 422
     * × 0.33 = 139.26, so 139 px.
     */
    val previewSizeHeight = ((context.resources.displayMetrics.density * 211.0).toInt() * 0.33f).toInt()

    /**
     * 16 dp in pixels, applied on all four sides of the thumbnail; at density 2.0 this is 32 px.
     */
    val margin = (16 * context.resources.displayMetrics.density).toInt()

    override fun getView(plan: InsurancePlan, recycledView: View?, group: ViewGroup?): View {
        val view = recycledView ?: inflate(R.layout.list_item_insurance_plan)
        val holder: ViewHolder = if (view.tag != null) {
            view.getTag(R.id.list_item_holder) as ViewHolder
        } else {
            ViewHolder(view)
                .also { view.setTag(R.id.list_item_holder, it) }
        }

        // Fill data
        val lp = RelativeLayout.LayoutParams(previewSizeWidth, previewSizeHeight)
        // Fresh layout params on every bind fix the thumbnail's size and keep it vertically
        // centred in the RelativeLayout row.
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        lp.setMargins(margin, margin, margin, margin)
        val frontUri = plan.getFrontImageUri(mContext)
        // With no front image, the thumbnail is cleared, and a load still running for the row's
        // previous plan is cancelled.
        if (frontUri != null) {
            with(mContext).load(frontUri).into(holder.mCardImage, null)
        } else {
            with(mContext).cancelRequest(holder.mCardImage)
            holder.mCardImage.setImageDrawable(null)
        }
        holder.mCardImage.layoutParams = lp
        holder.mCardLabel.text = plan.getLabel()
        // The provider name wins, and the description is shown only when the provider name is
        // null.
        holder.mDescription.text = plan.insuranceProviderName ?: plan.description

        return view
    }

    class ViewHolder(view: View) {

        var mCardLabel: TextView = view.findViewById(R.id.list_item_insurance_plan_label)

        var mDescription: TextView = view.findViewById(R.id.list_item_insurance_plan_description)

        var mCardImage: ImageView = view.findViewById(R.id.list_item_insurance_plan_image)

    }

}
