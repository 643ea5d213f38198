package com.talmetec.amalia.ext

import com.talmetec.amalia.core.BasePresenter
import kotlinx.coroutines.CoroutineScope

/** The presenter's main-thread scope ([BasePresenter.mainScope]). */
val BasePresenter.mainScope: CoroutineScope
    get() = this.mainScope

/** The presenter's background scope ([BasePresenter.defaultScope]). */
val BasePresenter.defaultScope: CoroutineScope
    get() = this.defaultScope
