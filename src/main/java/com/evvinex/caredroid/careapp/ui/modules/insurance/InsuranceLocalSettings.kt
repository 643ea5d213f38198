/*
 * Local settings for the insurance module, adding nothing beyond ModuleLocalSettings except its
 * own type.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings

class InsuranceLocalSettings(context: Context, moduleName: String) : ModuleLocalSettings(context, moduleName)
