package com.evvinex.caredroid.careapp.ui.modules.erroralert

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings

/**
 * Per-module stored settings for the error alert (the time it was last dismissed), keyed by the
 * given module name.
 */
class ErrorAlertLocalSettings(context: Context, moduleName: String) : ModuleLocalSettings(context, moduleName)
