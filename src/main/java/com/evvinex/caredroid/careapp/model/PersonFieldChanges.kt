/*
 * Collects the names of changed fields for six related sections of a person record. At
 * construction it derives flags for an avatar change, a name-like contact change, a person id
 * change and whether any section changed at all. containsAny tests every section against a set of
 * field names.
 */
package com.evvinex.caredroid.careapp.model

class PersonFieldChanges(
        val personChangedFields: Set<String>,
        val contactChangedFields: Set<String>,
        val settingsChangedFields: Set<String>,
        val dossierChangedFields: Set<String>,
        val caregiverChangedFields: Set<String>,
        val customerDetailFieldChanges: Set<String>
    ) {

    companion object {
        val FILTERED_ANNOTATION_FIELDS = hashSetOf("updated_at")
    }

    private val relatedFieldChanges = listOf(personChangedFields, contactChangedFields, settingsChangedFields, dossierChangedFields, caregiverChangedFields, customerDetailFieldChanges)
    val profileAvatarChanged = contactChangedFields.any { it in listOf("avatar_medium") }
    val nameChanged = contactChangedFields.any { it in listOf("name", "called_by", "best_name", "company_name") }
    val personIdChanged = personChangedFields.contains("_id")
    /**
     * True as soon as any one of the six sets is non-empty.
     */
    val changesPresent = relatedFieldChanges.any({ it.any() })

    fun containsAny(targets: Set<String>) = relatedFieldChanges.any { it.any { it in targets } }
}
