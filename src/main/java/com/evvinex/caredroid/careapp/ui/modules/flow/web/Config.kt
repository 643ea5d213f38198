/*
 * Supplies only the module name and a null analytics type; everything else comes from
 * ModuleConfig.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

/**
 * Module config for "web_flow": its "edit" action opens WebFlowFragment (see ModulesProvider).
 * It binds no CiUri; the webflow URIs are bound by the "flow" module, whose FlowResolver
 * delegates to WebFlowResolver.
 */
class Config(context: Context) : ModuleConfig(context) {

    /**
     * Must match the module key WebFlowResolver and WebFlowFragment build URIs with.
     */
    override fun getName(): String = "web_flow"

    /**
     * Null means no analytics category is reported for this module.
     */
    override fun getAnalyticsType(): String? = null
}
