/*
 * Shared placeholder content that wraps an anonymous ViewState overriding nothing.
 */
@file:JvmName("EmbeddedContentBuilderKt")

package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.embedded

import com.talmetec.amalia.core.ViewState

val EmptyEmbeddedContent = EmbeddedContent(object : ViewState {})
