/*
 * Renders one AchievementCriteria as a FastAdapter row in one of two forms: a progress bar with a
 * label, or a checkmark with an optional icon. The layout, the view type and the view holder all
 * branch on the same isTypeProgressBar() check, so an item always gets the holder that matches its
 * layout. The sealed ViewHolder base gives both holders an empty unbind. Each holder finds its
 * views once and fills them in bindView.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.transition.applyVisibility
import androidx.transition.createVectorTintedDrawable
import androidx.transition.setInvisible
import androidx.transition.show
import com.evvinex.caredroid.careapp.model.AchievementCriteria
import com.evvinex.caredroid.careapp.ui.view.ProgressIndicatorView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.walmart.caredroid.R

class AchievementsCriteriaViewItem(
    val criteria: AchievementCriteria
) : AbstractItem<AchievementsCriteriaViewItem, AchievementsCriteriaViewItem.ViewHolder>() {

    override fun getLayoutRes(): Int = if (criteria.isTypeProgressBar()) {
            R.layout.list_item_achievement_criteria_progress_bar
        } else {
            R.layout.list_item_achievement_criteria_checkmark
        }

    /**
     * Criteria with equal hash codes get the same identifier.
     */
    override fun getIdentifier(): Long = criteria.hashCode().toLong()

    /**
     * The two layouts need distinct view types so that a recycled holder is never bound to the
     * other layout.
     */
    override fun getType(): Int = if (criteria.isTypeProgressBar()) {
            1
        } else {
            0
        }

    override fun getViewHolder(v: View) = if (criteria.isTypeProgressBar()) ProgressBarViewHolder(v) else CheckmarkViewHolder(v)

    sealed class ViewHolder(
        view: View
    ) : FastAdapter.ViewHolder<AchievementsCriteriaViewItem>(view) {
        override fun unbindView(item: AchievementsCriteriaViewItem) = Unit
    }

    class ProgressBarViewHolder(
        view: View
    ) : AchievementsCriteriaViewItem.ViewHolder(view) {

        val label: TextView = view.findViewById(R.id.list_item_achievement_criteria_label)
        val progress: ProgressIndicatorView = view.findViewById(R.id.list_item_achievement_criteria_proress)
        val progressLabel: TextView = view.findViewById(R.id.list_item_achievement_criteria_proress_label)

        override fun bindView(item: AchievementsCriteriaViewItem, payloads: List<Any>) {
            item.criteria.apply {
                this@ProgressBarViewHolder.label.text = this.label
                this@ProgressBarViewHolder.progressLabel.text = this.progressLabel
                // A null progress skips setProgress entirely.
                this.progress?.let {
                    this@ProgressBarViewHolder.progress.setProgress(it.toFloat())
                }
            }
        }
    }

    class CheckmarkViewHolder(
        view: View
    ) : AchievementsCriteriaViewItem.ViewHolder(view) {

        val label: TextView = view.findViewById(R.id.list_item_achievement_criteria_label)
        val checkmark: ImageView = view.findViewById(R.id.list_item_achievement_criteria_checkmark)
        val icon: ImageView = view.findViewById(R.id.list_item_achievement_criteria_icon)

        val context: Context = itemView.context
        val resources: Resources = context.resources

        override fun bindView(item: AchievementsCriteriaViewItem, payloads: List<Any>) {
            item.criteria.apply {
                this@CheckmarkViewHolder.label.text = this.label
                checkmark.apply {
                    // Shown only when completed is exactly true; null counts as not completed.
                    this.applyVisibility(item.criteria.completed == true)
                }
                // icon holds a drawable resource name resolved at runtime. A null or unknown name
                // gives 0.
                val iconResId = icon?.let { resources.getIdentifier(it, "drawable", context.packageName) } ?: 0
                if (iconResId != 0) {
                    this@CheckmarkViewHolder.icon.show()
                    // The drawable is tinted with color_secondary before it is shown.
                    context.createVectorTintedDrawable(iconResId, R.color.color_secondary).apply {
                        this@CheckmarkViewHolder.icon.setImageDrawable(this)
                    }
                } else {
                    // Used when no drawable was found for the name.
                    this@CheckmarkViewHolder.icon.setInvisible()
                }
            }
        }
    }
}
