package com.evvinex.caredroid.careapp.ui.modules.home

import androidx.fragment.app.Fragment
import com.evvinex.caredroid.careapp.content.presenters.RemindersSupportPresenter
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertPresenter

/**
 * The in-app error alert presenter of [fragment]: kept in the fragment's view model store, given
 * the fragment's module uri when it is created.
 */
fun provideErrorAlertPresenter(fragment: Fragment): ErrorAlertPresenter =
    ErrorAlertPresenterProvider(ErrorAlertPresenterUriSetter(fragment), fragment, fragment, fragment.arguments)()
        as ErrorAlertPresenter

/**
 * The reminders support presenter of [fragment]: kept in the fragment's view model store, given
 * the fragment's module uri when it is created.
 */
fun provideRemindersSupportPresenter(fragment: Fragment): RemindersSupportPresenter =
    RemindersSupportPresenterProvider(RemindersSupportPresenterUriSetter(fragment), fragment, fragment, fragment.arguments)()
        as RemindersSupportPresenter
