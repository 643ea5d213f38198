package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings

/**
 * Settings stored separately for each moduleName.
 */
class CommunityTopicsViewerLocalSettings(context: Context, moduleName: String) : ModuleLocalSettings(context, moduleName)
