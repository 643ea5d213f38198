/*
 * MaterialCardView whose default style attribute, when none is passed, is the theme's
 * cardViewStyle; JvmOverloads lets XML inflation use it.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.card.MaterialCardView
import com.walmart.caredroid.R

class CardViewExt @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.cardViewStyle)
    : MaterialCardView(context, attrs, defStyleAttr)
