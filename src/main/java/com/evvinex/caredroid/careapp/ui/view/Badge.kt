/*
 * Sealed root of the badge kinds that BadgeView.setBadge switches on.
 */
package com.evvinex.caredroid.careapp.ui.view

sealed class Badge
