/*
 * Keeps a global string-keyed PersistentViewModel cache that clear() tears down and empties.
 */
package androidx.lifecycle

import com.evvinex.caredroid.careapp.ui.common.viewmodel.PersistentViewModel
import java.util.HashMap

object PersistentViewModelProvider {
    @JvmField
    val viewModelCache = HashMap<String, PersistentViewModel>()

    @JvmStatic
    fun clear() {
        // The cast throws unless every cached entry is a ViewModel.
        viewModelCache.values.forEach { (it as ViewModel).onCleared() }
        viewModelCache.clear()
    }
}
