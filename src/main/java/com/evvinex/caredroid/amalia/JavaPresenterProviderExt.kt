/*
 * Lets Java fragments get a presenter through providePresenter at once instead of through a lazy
 * delegate, with the same PresenterUriSetter as presenterProviderExt. The key is KEY_PREFIX plus
 * the creator's class name, so it stays apart from the bare class-name keys that
 * presenterProviderExt uses.
 */
package com.evvinex.caredroid.amalia

import androidx.fragment.app.Fragment
import com.talmetec.amalia.core.BasePresenter
import com.talmetec.amalia.core.providePresenter

/**
 * [presenterProviderExt] for callers that cannot use a reified type (Java): returns the presenter
 * at once. The presenter is stored under its creator's class, so one creator gives one presenter
 * per fragment.
 */
object JavaPresenterProviderExt {

    @JvmStatic
    fun <T : BasePresenter> provide(fragment: Fragment, presenterCreator: () -> T): T =
        providePresenter(fragment, KEY_PREFIX + presenterCreator.javaClass.name, PresenterUriSetter(fragment), presenterCreator)

    private const val KEY_PREFIX = "JavaPresenterProviderExt:"
}
