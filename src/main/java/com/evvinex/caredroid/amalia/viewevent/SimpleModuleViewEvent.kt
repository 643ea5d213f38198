/*
 * Declares the only view event a simple module sends: a refresh request.
 */
package com.evvinex.caredroid.amalia.viewevent

import com.talmetec.amalia.core.ViewEvent

sealed class SimpleModuleViewEvent: ViewEvent {

    object RefreshRequest : SimpleModuleViewEvent()

}
