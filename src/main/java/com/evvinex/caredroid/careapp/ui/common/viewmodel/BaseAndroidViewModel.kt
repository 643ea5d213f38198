/*
 * Adds string-resource lookup through an application field that must be assigned before getString
 * is called, as the factory does.
 */
package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.annotation.StringRes
import com.evvinex.caredroid.CareDroidApplication

abstract class BaseAndroidViewModel : BaseViewModel() {
    lateinit var application: CareDroidApplication
    fun getString(@StringRes id: Int) = application.getString(id)
}
