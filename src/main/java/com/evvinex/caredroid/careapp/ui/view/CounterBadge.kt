/*
 * Badge kind that BadgeView.setBadge handles through its setCount path.
 */
package com.evvinex.caredroid.careapp.ui.view

class CounterBadge : Badge()
