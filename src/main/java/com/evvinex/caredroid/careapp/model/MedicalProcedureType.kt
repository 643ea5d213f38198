/*
 * Holds the procedure type strings stored in the type column and the list the app supports.
 */
package com.evvinex.caredroid.careapp.model

/**
 * The medical procedure types the app can show and edit, as stored in the type column.
 */
object MedicalProcedureType {

    const val SURGERY = "Surgery"
    const val VACCINATION = "Vaccination"

    @JvmField
    val SUPPORTED: List<String> = listOf(SURGERY, VACCINATION)
}
