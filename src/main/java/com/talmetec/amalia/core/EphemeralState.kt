package com.talmetec.amalia.core

/**
 * Marks a [ViewState] as a one-shot signal: it is delivered to the views bound at the time it is
 * pushed and never kept as the presenter's last state.
 */
interface EphemeralState : ViewState
