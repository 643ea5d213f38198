/*
 * Renders the screen for editing a tracker's targets and turns the user's input back into a
 * settings object. On TrackerSettingsLoaded it picks copy for self-care or someone else, sets the
 * tracker's footer text with an optional clickable link, keeps the settings and writes each stored
 * target value into the matching measurement fragment. On save it rebuilds the targets from the
 * fragments and pushes SaveTrackerSettings for the presenter to store. trackerSettings is set only
 * by rendering, so saving works only after a TrackerSettingsLoaded state has been rendered.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.target

import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.transition.isPresent
import androidx.transition.isSelfCareBeloved

import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.model.TrackerTarget
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentEditAppBar
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentEditAppbarInteractions
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R

class TrackerTargetEditViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View)
    : BaseCaredroidViewDelegate(lifecycleOwner, rootView), ComponentEditAppbarInteractions {

    /** App bars */
    override lateinit var componentAppBar: ComponentEditAppBar

    /** Views */
    private val headline = findViewById<TextView>(R.id.module_tracker_target_edit_headline)
    /**
     * Body text, switched together with the headline between self-care and someone-else copy.
     */
    private val body = findViewById<TextView>(R.id.module_tracker_target_edit_body)
    /**
     * Footer with the tracker's recommendations; part of it may be made clickable.
     */
    private val recommendations = findViewById<ComponentSpannableTextView>(R.id.module_tracker_target_edit_recommendations)

    /**
     * Same URI-derived tracker type the presenter uses, so both sides address the same tracker.
     */
    val trackerType by lazy { ModuleUri.getEntityIdString(uri) }
    /**
     * Throws if the registry has no tracker for this type; rendering depends on it existing.
     */
    val tracker by lazy { TrackingRegistry.getInstance().getTracker(trackerType)!! }
    /**
     * The instance received in the last loaded state; save edits and sends back this same object.
     */
    private lateinit var trackerSettings: TrackerSettings
    /**
     * Fragments keyed by measurement type; insertion order is the order targets are rebuilt on
     * save. This class only reads the map.
     */
    val fragments = LinkedHashMap<String, BaseMeasurementFragment<*>>()

    /*
     * Init/destroy methods
     */

    init {
        // Wires the edit app bar so cancel and save reach the callbacks below.
        setupEditAppBar(rootView)
    }

    /*
     * Override methods
     */

    override fun onComponentEditAppBarCancelClicked() {
        // Cancel closes the edit and passes the module result URI derived from uri, with nothing
        // saved.
        moduleCallback.onModuleActionAsked(ModuleUri
            .performActionEditCloseCancelled()
            .apply { withModuleResultUri(ModuleUri.getModuleResultUri(uri)) }
            .forPerson(uri)
            .on("tracking_target")
            .build())
    }

    override fun onComponentEditAppBarSaveClicked() {
        // Targets are rebuilt from scratch, so types whose fragment is missing or invalid are
        // dropped from the saved settings.
        trackerSettings.targets?.clear()

        // Re-sync the tracker settings instance based on existing fragments
        fragments.forEach { (measurementType, fragment) ->
            if (fragment.isValueValid) {
                // Example: a valid fragment holding 7.5 gives TrackerTarget(type, 7.5f); a valid
                // fragment with a null value falls to run and gives TrackerTarget(type, null).
                fragment.getValue()?.toString()?.toFloat()?.let { value ->
                    trackerSettings.targets.add(TrackerTarget(measurementType, value))
                } ?: run {
                    trackerSettings.targets.add(TrackerTarget(measurementType, null))
                }
            }
        }

        // Tell component controller this settings instance has been edited, and should be passed to the callback
        pushEvent(TrackerTargetEditViewEvent.SaveTrackerSettings(moduleCallback, trackerSettings))
    }

    /*
     * Render methods
     */

    override fun renderViewState(state: ViewState) {
        when (state) {
            is TrackerTargetEditViewState.TrackerSettingsLoaded -> {
                // Self-care persons get first-person copy; everyone else gets the someone
                // variants.
                if (state.person.isSelfCareBeloved()) {
                    headline.text = getString(R.string.module_tracking_target_edit_headline)
                    body.text = getString(R.string.module_tracking_target_edit_body)
                } else {
                    headline.text = getString(R.string.module_tracking_target_edit_headline_someone)
                    body.text = getString(R.string.module_tracking_target_edit_body_someone)
                }

                // The footer copy comes from the tracker's info provider and is set on each
                // render.
                val infoProvider = tracker.mInfoProvider
                recommendations.text = infoProvider.targetsFooterCopy(context)

                val infoClickablePart: String? = infoProvider.targetsFooterClickablePartCopy(context)
                val infoClickablePartLink: String? = infoProvider.targetsFooterClickablePartLink(context)
                // The link is applied only when both the clickable part and its URL are present;
                // otherwise the footer stays plain text.
                if (infoClickablePart.isPresent() && infoClickablePartLink.isPresent()) {
                    recommendations.clickify(CareDroidTheme.getInstance().colorSecondary, object : ComponentSpannableTextView.ClickifyListener {
                        override fun onClick(view: View, index: Int, textLink: String) {
                            // Tapping the clickable part opens a web view bottom sheet for the
                            // person with the parsed link as its URL argument.
                            moduleCallback.onModuleActionAsked(ModuleUri.performActionView("open_bottom_sheet")
                                .apply { withParcelableArgument(WebViewFragment.KEY_URL, Uri.parse(infoClickablePartLink)) }
                                .forPerson(uri)
                                .on("web_view")
                                .build())
                        }
                    }, infoClickablePart)
                }

                // Stored before restoring fragments so a later save rebuilds targets on this
                // instance.
                trackerSettings = state.trackerSettings

                // For each target in the different settings (those having set a specific goal),
                // we will set the fragments values to their stored value.
                trackerSettings.targets.forEach { target ->
                    fragments[target.type]?.takeIf { it.ensureView() }?.let { fragment ->
                        try {
                            // A null value means no goal and leaves the fragment untouched;
                            // otherwise the value is formatted by the fragment's data type.
                            target.value?.let { value ->
                                fragment.setFieldsFromMeasurement(fragment.dataType.getValueAsString(value.toFloat()))
                            }
                        } catch (e: Exception) {
                            // A failing restore is reported and skipped, so the remaining targets
                            // are still filled.
                            CareDroidBugReport.report(
                                "Error when trying to restore ${target.type} measurement with value `${target.value}`", e)
                        }
                    }
                }
            }
        }
    }
}
