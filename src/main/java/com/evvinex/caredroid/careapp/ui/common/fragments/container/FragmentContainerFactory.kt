/*
 * Creates or reuses a container fragment inside a parent, keyed by class. It is looked up in the
 * parent's child fragment manager, built by reflection if absent, put into containerId when not
 * yet added, and optionally given the parent as an observer.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments.container

import android.annotation.SuppressLint
import android.net.Uri
import androidx.annotation.IdRes
import androidx.lifecycle.LifecycleObserver
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment

object FragmentContainerFactory {

    @SuppressLint("CommitTransaction")
    fun <T : BaseFragmentContainer<*>> create(
        parentFragment: BaseFragment,
        containerClazz: Class<T>,
        @IdRes containerId: Int,
        uri: Uri,
        exposeMethods: Boolean
    ): T {

        // The observer registration below casts the parent, so exposeMethods fails fast unless the
        // parent is a LifecycleObserver.
        if (exposeMethods && parentFragment !is LifecycleObserver)
            throw IllegalStateException("${parentFragment::class.java.canonicalName} is not " +
                    "a LifecycleObserver.\nYou are only allowed to add modules when the parentFragment " +
                    "container has gone through its lifecycle.\nRemember to remove your observer in onDestroyView")

        val fragmentManager = parentFragment.childFragmentManager
        // The canonical class name as tag allows one container of each class per parent.
        val containerTag = containerClazz.canonicalName
        // Needs a static newInstance(Uri); a new instance copies the parent's retainInstance.
        val fragment = parentFragment.childFragmentManager.findFragmentByTag(containerTag) as BaseFragmentContainer<*>?
                ?: (containerClazz.getMethod("newInstance", Uri::class.java).invoke(null, uri) as T)
                        .apply { retainInstance = parentFragment.retainInstance }

        // An already added fragment, such as a restored one, is not replaced again.
        if (!fragment.isAdded) BaseActivity.commitSafely(parentFragment, fragmentManager.beginTransaction()
                .replace(containerId, fragment, containerTag))

        if (exposeMethods) fragment.mLifecycleRegistry.addObserver(parentFragment as LifecycleObserver)
        return fragment as T
    }
}
