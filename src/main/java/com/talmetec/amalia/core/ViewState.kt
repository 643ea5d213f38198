package com.talmetec.amalia.core

/**
 * Something a presenter emits for its view delegates to render. States are kept: the last one is
 * given again to a view that binds later, unless the state is also an [EphemeralState].
 */
interface ViewState
