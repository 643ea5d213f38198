/*
 * Shows one Achievement as a FastAdapter list row. The item supplies the identifier, layout and
 * view type, and its ViewHolder looks up the row views and two text colours once, then fills them
 * in bindView. Completion state drives the row: an unfinished achievement shows its progress
 * indicator with a normal-coloured label. A completed one hides the indicator, greys the label and
 * shows the completion date.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.ui.view.ProgressIndicatorView
import com.evvinex.caredroid.utils.DateUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.walmart.caredroid.R
import androidx.transition.applyVisibility
import androidx.transition.with

class AchievementsViewItem(val achievement: Achievement) : AbstractItem<AchievementsViewItem, AchievementsViewItem.ViewHolder>() {
    override fun getIdentifier(): Long {
        // Derived from the hash of the id, so two different ids with equal hash codes get the same
        // identifier.
        return achievement.id.hashCode().toLong()
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun getLayoutRes(): Int {
        return R.layout.list_item_achievement
    }

    override fun getType(): Int {
        // The root view id serves as the constant view type that tells this row kind apart in the
        // adapter.
        return R.id.list_item_achievement_root
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<AchievementsViewItem>(view) {
        private val image: ImageView = view.findViewById(R.id.list_item_achievement_image)
        private val name: TextView = view.findViewById(R.id.list_item_achievement_name)
        private val progress: ProgressIndicatorView = view.findViewById(R.id.list_item_achievement_progress)
        private val progressLabel: TextView = view.findViewById(R.id.list_item_achievement_progress_label)
        private val completedDate: TextView = view.findViewById(R.id.list_item_achievement_completed_date)

        /**
         * Both colours are resolved once per holder and reused on every bind instead of being
         * looked up per row.
         */
        private val colorLightText = ContextCompat.getColor(view.context, R.color.color_disabled)
        private val colorText = view.context.getColor(R.color.color_on_surface)

        override fun bindView(item: AchievementsViewItem, payloads: MutableList<Any>) {
            val achievement = item.achievement

            name.text = achievement.name
            // The indicator and the completed date use opposite conditions, so exactly one of them
            // is visible for any achievement.
            progress.applyVisibility(!achievement.isCompleted)
            progress.setProgress(achievement.progress)
            progressLabel.setTextColor(if (achievement.isCompleted) colorLightText else colorText)
            progressLabel.text = achievement.progressLabel
            completedDate.applyVisibility(achievement.isCompleted)
            // When completedAt is null, the date text keeps whatever it held before. It is
            // formatted as a local date with the MM_DD_YYYY pattern.
            achievement.completedAt?.let { completedAt ->
                completedDate.text = DateUtils.getDateTimeFromTimestamp(completedAt).toLocalDate().toString(DateUtils.MM_DD_YYYY)
            }

            // The image is loaded from imageUri into the row's ImageView through a loader scoped
            // to the item view's context.
            with(itemView.context)
                    .load(achievement.imageUri)
                    .into(image)
        }

        override fun unbindView(item: AchievementsViewItem) {

        }
    }
}
