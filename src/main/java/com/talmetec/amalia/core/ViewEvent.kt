package com.talmetec.amalia.core

/**
 * Something a view delegate pushes (a click, an input) for its presenter to handle in
 * [BasePresenter.onViewEvent].
 */
interface ViewEvent
