/*
 * Navigation choices for flows, with Next as the only case.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.base

sealed class FlowNavigation {
    object Next : FlowNavigation()
}
