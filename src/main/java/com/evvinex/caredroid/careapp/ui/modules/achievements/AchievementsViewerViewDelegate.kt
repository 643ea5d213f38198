/*
 * Binds an achievement detail screen: toolbar, name, image, description, a criteria list and an
 * optional call-to-action button. Clicks from the toolbar and the button go through
 * AchievementsViewerClickListener, which reads this delegate's fields back. renderViewState fills
 * the views from an AchievementLoaded state and keeps that achievement for the button's click
 * event.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.applyVisibility
import androidx.transition.hide
import androidx.transition.show
import androidx.transition.with
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.ui.components.buttons.PillButton
import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.commons.utils.DiffCallbackImpl
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R

class AchievementsViewerViewDelegate(
        lifecycleOwner: LifecycleOwner,
        rootView: View
) : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {

    val toolbar: Toolbar = findViewById(R.id.module_achievements_viewer_toolbar)
    val name: TextView = findViewById(R.id.module_achievements_viewer_name)
    val image: ImageView = findViewById(R.id.module_achievements_viewer_image)
    val description: TextView = findViewById(R.id.module_achievements_viewer_description)
    val criteriaList: RecyclerView = findViewById(R.id.module_achievements_viewer_criteria_list)
    val cta: PillButton = findViewById(R.id.module_achievements_viewer_cta)

    val itemAdapter = ItemAdapter<AchievementsCriteriaViewItem>()
    /**
     * A single ItemAdapter backs the FastAdapter, so the criteria list shows only
     * AchievementsCriteriaViewItem rows.
     */
    val fastAdapter = FastAdapter.with<IItem<*, *>, ItemAdapter<AchievementsCriteriaViewItem>>(mutableListOf(itemAdapter))
    val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    /**
     * This is set only by renderViewState; the call-to-action click reads it, so it has to be
     * assigned before that button is tapped.
     */
    lateinit var achievement: Achievement

    init {
        // Back/close
        toolbar.setNavigationOnClickListener(AchievementsViewerClickListener(AchievementsViewerClickListener.BACK_CLICKED, this))

        // Criteria list
        with(fastAdapter) {
            // Stable ids let the RecyclerView keep row identity between updates from the diff
            // below.
            setHasStableIds(true)
        }
        with(criteriaList) {
            // Nested scrolling is off so that the list scrolls along with its parent instead of
            // scrolling on its own.
            isNestedScrollingEnabled = false
            layoutManager = linearLayoutManager
            adapter = fastAdapter
        }

        // Cta
        cta.setOnClickListener(AchievementsViewerClickListener(AchievementsViewerClickListener.CTA_CLICKED, this))
    }

    override fun renderViewState(state: ViewState) {
        // Any other state type is ignored, and the views keep whatever they showed before.
        if (state is AchievementsViewerViewState.AchievementLoaded) {
            achievement = state.achievement

            name.text = achievement.name
            description.text = achievement.description


            cta.applyVisibility(achievement.actionButton != null) { cta.text = achievement.actionButton!!.label }

            // With no actionButton the button is hidden; otherwise its label becomes the button
            // text and the button is shown.
            achievement.actionButton?.let {
                cta.text = it.label
                cta.show()
            } ?: cta.hide()

            with(context).load(achievement.imageUri).into(image)

            // A null supportedCriteria list becomes an empty list, which clears any rows left from
            // an earlier state.
            val achievementsCriteriaViewItems = achievement.supportedCriteria?.map {
                AchievementsCriteriaViewItem(it)
            }.orEmpty()

            // The diff util changes only the rows that differ from the current items, instead of
            // rebuilding the whole list.
            FastAdapterDiffUtil.set(itemAdapter, achievementsCriteriaViewItems, DiffCallbackImpl())
        }
    }
}
