/*
 * A contract for models owned by a person through a local id, with shared key names.
 */
package com.evvinex.caredroid.careapp.model

interface BelovedModel {

    companion object {
        const val PERSON_ID = "person_id"
        const val PERSON_LOCAL_ID = "person_local_id"
    }

    var personLocalId: Long
}
