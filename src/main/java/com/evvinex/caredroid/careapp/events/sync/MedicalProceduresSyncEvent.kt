/*
 * Sealed set of medical-procedure sync phases: a start, a finish and a failure. localId and the
 * exception are plain constructor parameters, not properties, so receivers learn only the phase
 * from the subtype.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException

sealed class MedicalProceduresSyncEvent(localId: Long) {

    class StartMedicalProceduresSyncEvent(localId: Long) : MedicalProceduresSyncEvent(localId)

    class FinishMedicalProceduresSyncEvent(localId: Long) : MedicalProceduresSyncEvent(localId)

    class FailureMedicalProceduresSyncEvent(localId: Long, exception: CareDroidException) : MedicalProceduresSyncEvent(localId)

}
