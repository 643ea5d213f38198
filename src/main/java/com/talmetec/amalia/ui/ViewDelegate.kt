package com.talmetec.amalia.ui

/**
 * A view that renders the states of a presenter; [BaseViewDelegate] is the one to extend. A
 * presenter gets the delegate bound to it in
 * [com.talmetec.amalia.core.BasePresenter.onBindViewDelegate].
 */
interface ViewDelegate
