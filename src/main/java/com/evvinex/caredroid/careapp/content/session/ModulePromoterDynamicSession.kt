package com.evvinex.caredroid.careapp.content.session

/**
 * The session during which the module promoter card keeps promoting the module [key].
 */
class ModulePromoterDynamicSession(startMillis: Long, durationMillis: Long, key: String) :
        DynamicSession(startMillis, durationMillis, key)
