/*
 * Shows the sound catalogue as one RadioGroup that is rebuilt from scratch on every Render state.
 * Each category adds a 48dp title row, followed by a 48dp radio button for each non-null track,
 * and a 16dp spacer closes the list. Each radio's view id is mapped to its track in
 * viewIdGroupMap. The group's checked-change listener uses this map to turn a checked id back into
 * a track and push SelectSound to the presenter. Tapping the toolbar's navigation icon asks the
 * module callback to close the edit as cancelled for this person.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

import androidx.transition.inflate
import androidx.transition.getPx
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.settings.notifications.NotificationSoundViewEvent.SelectSound
import com.evvinex.caredroid.careapp.ui.modules.settings.notifications.NotificationSoundViewState.Render
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R

class NotificationSoundsViewDelegate(lifecycleOwner: LifecycleOwner,
                                     view: View)
    : BaseCaredroidViewDelegate(lifecycleOwner, view) {

    val toolbar: Toolbar = findViewById(R.id.module_notification_sounds_toolbar)
    val group: RadioGroup = findViewById(R.id.module_notification_sounds_list_group)
    /**
     * Holds only ids of track radios from the latest render; title rows and the spacer are never
     * keys.
     */
    val viewIdGroupMap: SparseArray<NotificationTrack> = SparseArray()

    init {
        toolbar.setNavigationOnClickListener {
            moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(uri).build())
        }
    }

    override fun renderViewState(state: ViewState) {
        when (state) {
            is Render -> {
                val categories = state.notificationCategories
                val selected = state.selectedTracked
                // Views and map are cleared together so no id from a removed row can still resolve
                // to a track.
                group.removeAllViews()
                viewIdGroupMap.clear()
                for (category in categories) {
                    val categoryTitle = context.inflate<TextView>(
                        R.layout.list_item_notification_sound_category, null, false) as TextView
                    categoryTitle.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(48))
                    categoryTitle.text = category.title
                    group.addView(categoryTitle)
                    // A category with a null or empty track list shows just its title.
                    for (track in category.tracks.orEmpty().filterNotNull()) {
                        val trackRadio = context.inflate<RadioButton>(
                            R.layout.list_item_notification_sound_track, null, false) as RadioButton
                        trackRadio.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(48))
                        trackRadio.text = track.title
                        trackRadio.tag = track
                        group.addView(trackRadio)
                        // Tracks match the saved selection by resource name, not by object
                        // identity, so a freshly parsed catalogue still shows the stored choice as
                        // checked. Ticked once added (the group has given the row its id), so the
                        // group holds it as its checked row; before the row is in the map, so an
                        // earlier render's listener ignores it.
                        trackRadio.isChecked = track.resource == selected.resource
                        viewIdGroupMap.append(trackRadio.id, track)
                    }
                }
                // The trailing 16dp spacer adds bottom padding after the last track.
                val space = Space(context)
                space.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(16))
                group.addView(space)
                // Setting the listener again on each render replaces the earlier one. Any checked
                // id missing from the map, such as -1 after a cleared check, yields null and
                // pushes nothing.
                group.setOnCheckedChangeListener { radioGroup, checkedId ->
                    val selectedTrack = viewIdGroupMap[checkedId]
                    selectedTrack?.let {
                        pushEvent(SelectSound(selectedTrack))
                    }
                }
            }
        }
    }
}
