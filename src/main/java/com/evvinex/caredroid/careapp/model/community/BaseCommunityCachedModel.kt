package com.evvinex.caredroid.careapp.model.community

import com.evvinex.caredroid.careapp.model.Reference
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel

/**
 * Base cached model for community model
 */
abstract class BaseCommunityCachedModel : BaseCachedModel() {

    /**
     * Numeric form of the string id
     */
    val longId: Long
        get() = id.toLong()

    /**
     * Community models take no parent local id from a reference, so this is deliberately a no-op.
     */
    override fun setParentLocalId(reference: Reference) {
        // Nothing to do here
    }
}
