package com.evvinex.caredroid.careapp.amalia

import com.talmetec.amalia.core.BasePresenter
import kotlinx.coroutines.CoroutineScope

/** The presenter's main-thread scope, cancelled when the presenter is destroyed. */
val BasePresenter.mainScope: CoroutineScope
    get() = this.mainScope

/** The presenter's background scope, cancelled when the presenter is destroyed. */
val BasePresenter.defaultScope: CoroutineScope
    get() = this.defaultScope
