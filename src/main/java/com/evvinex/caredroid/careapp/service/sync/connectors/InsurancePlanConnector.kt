/*
 * Syncs each Person's insurance plans through InsurancePlanApi and ties each plan to the photo
 * upload of a scanner session. Before a plan is posted or put, setCardPhotoAttributesIfUploaded
 * finds the ScanSessionTransfer for the plan's clientSessionId. When that transfer is finished, it
 * copies the temporary front and back uploads into cardPhotoAttributes. After the base request,
 * deleteSessionIfPhotoUploaded repeats the same lookup and deletes the scan session. Start, finish
 * and failure of a person's sync are posted on the EventProvider bus, keyed by that person's
 * localId.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import android.content.Context
import androidx.transition.tagId
import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.InsurancePlanSyncEvent
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.dao.ScanSessionTransferDao
import com.evvinex.caredroid.careapp.service.api.InsurancePlanApi
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager
import com.walmart.caredroid.R

class InsurancePlanConnector : BelovedModuleConnector<Person, InsurancePlan, InsurancePlanApi>(BaseModuleConnector.Companion.tagId, InsurancePlanApi(), "person_local_id", false) {

  /**
   * Post failures produce no broadcast here; only put failures are handled.
   */
  override fun broadcastPostException(context: Context, content: Content, e: Exception, insurancePlan: InsurancePlan) {
  }

  override fun broadcastPutException(context: Context, content: Content, e: Exception, insurancePlan: InsurancePlan) {
    // Only a NotFoundException is surfaced, through AppHelper.postEntityGone with a localized
    // message. Any other put error produces no event from this method.
    if (e is NotFoundException) {
      val message = context.getString(R.string.module_insurance_plans_sync_modification_discards)
      AppHelper.postEntityGone(message, EventProvider.BUS)
    }
  }

  /**
   * Does nothing when the plan has no clientSessionId or when no transfer row matches it. Only the
   * first row whose scan_session_id equals the session id is checked.
   */
  fun deleteSessionIfPhotoUploaded(context: Context, model: InsurancePlan) {
    model.clientSessionId?.let { sessionId ->
      val dao = Content.get()
          .getBaseDao(ScanSessionTransfer::class.java) as ScanSessionTransferDao
      val qb = dao.queryBuilder()
      qb.where().eq("scan_session_id", sessionId)
      val transfer = dao.queryForFirst(qb.prepare())

      // State 3 marks a finished upload
      if (transfer != null && transfer.mState == ScanSessionTransfer.STATE_FINISHED.toLong()) {
        // If the base post or put throws, this method is never reached and the scan session is
        // kept.
        ScanSessionManager.get(context).deleteSession(model.clientSessionId)
      }
    }
  }

  override fun onFailed(beloved: Person, e: Exception) {
    // The message is a fixed prefix with the person's local id appended, and the original
    // exception is wrapped as the cause.
    val message = AppHelper.appendLocalId(beloved, AppHelper.newStringBuilder("Error while loading the insurance cards for the id="))
    EventProvider.BUS.post(InsurancePlanSyncEvent.failed(beloved.localId, CareAppException(message, e)))
  }

  override fun onFinish(beloved: Person) {
    EventProvider.BUS.post(InsurancePlanSyncEvent.finish(beloved.localId))
  }

  override fun onStart(beloved: Person) {
    EventProvider.BUS.post(InsurancePlanSyncEvent.start(beloved.localId))
  }

  override fun postEntity(context: Context, content: Content, session: Session, parameters: SyncParameters, person: Person, insurancePlan: InsurancePlan) {
    // Order matters here. The attributes are set before the base call sends the plan, and the
    // session is deleted only after that call returns without throwing.
    setCardPhotoAttributesIfUploaded(insurancePlan)
    super.postEntity(context, content, session, parameters, person, insurancePlan)
    deleteSessionIfPhotoUploaded(context, insurancePlan)
  }

  override fun putEntity(context: Context, content: Content, session: Session, parameters: SyncParameters, person: Person, insurancePlan: InsurancePlan) {
    // Follows the same order as postEntity, so an updated plan also carries the finished upload's
    // photo attributes.
    setCardPhotoAttributesIfUploaded(insurancePlan)
    super.putEntity(context, content, session, parameters, person, insurancePlan)
    deleteSessionIfPhotoUploaded(context, insurancePlan)
  }

  fun setCardPhotoAttributesIfUploaded(model: InsurancePlan) {
    model.clientSessionId?.let { sessionId ->
      val dao = Content.get().getBaseDao(ScanSessionTransfer::class.java) as ScanSessionTransferDao
      val qb = dao.queryBuilder()
      qb.where().eq("scan_session_id", sessionId)
      val transfer = dao.queryForFirst(qb.prepare())

      // State 3 marks a finished upload
      if (transfer != null && transfer.mState == ScanSessionTransfer.STATE_FINISHED.toLong()) {
        // For example, a plan whose transfer is finished gets CardPhotoAttributes built from its
        // frontPhotoTemporaryUpload and backPhotoTemporaryUpload. With an unfinished or missing
        // transfer, the existing attributes are left unchanged.
        model.cardPhotoAttributes = InsurancePlan.CardPhotoAttributes(model.frontPhotoTemporaryUpload, model.backPhotoTemporaryUpload)
      }
    }
  }
}
