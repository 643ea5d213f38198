/*
 * Loads a stored insurance plan by local id and, separately, runs OCR provider detection on the
 * front-card scan metadata saved in scanner settings. Both public loaders start work through
 * inBackground, query the database there, then switch to UI_DISPATCHER to publish into LiveData.
 * When a provider recognizes the card, its extracted values are copied onto the plan and saved
 * before the Result is posted.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import androidx.lifecycle.MutableLiveData
import androidx.transition.isPresent
import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.OcrMetadata
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.OcrProvider
import com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.providers.HumanaOcrProvider
import com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.providers.InvalidOcrProvider
import com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.providers.UnitedOcrProvider
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanInfo
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.evvinex.caredroid.ktx.inBackground
import com.evvinex.caredroid.utils.DateUtils
import kotlinx.coroutines.withContext

class InsuranceScannerViewModel : BaseAndroidViewModel() {
    val insurancePlanResultLiveData = MutableLiveData<Result>()
    val insurancePlanLiveData = MutableLiveData<InsurancePlan>()

    /**
     * Holds the OCR metadata JSON, keyed per person, client session and card side.
     */
    private val scannerLocalSettings = AppHelper.moduleSettingsFor("scanner") as ScannerLocalSettings

    fun loadInsurancePlanById(insurancePlanLocalId: Long) {
        inBackground {
            loadInsurancePlanByIdInBackground(insurancePlanLocalId)
        }
    }

    /**
     * Posts only when a row with that _id exists; otherwise insurancePlanLiveData keeps its
     * previous value and observers get nothing.
     */
    private suspend fun loadInsurancePlanByIdInBackground(insurancePlanLocalId: Long) {
        val queryBuilder = AppHelper.queryBuilderFor(InsurancePlan::class.java)
        val where = queryBuilder.where()
        where.eq("_id", insurancePlanLocalId)
        val insurancePlan = queryBuilder.queryForFirst()

        if (insurancePlan != null) {
            withContext(UI_DISPATCHER) {
                insurancePlanLiveData.value = insurancePlan
            }
        }
    }

    fun loadOcrResult(insurancePlanLocalId: Long, personLocalId: Long) {
        inBackground {
            loadOcrResultInBackground(insurancePlanLocalId, personLocalId)
        }
    }

    /**
     * Always posts a Result: if no plan matches, it keeps its defaults, with a null plan,
     * isProviderIdentified false and InvalidOcrProvider.
     */
    private suspend fun loadOcrResultInBackground(insurancePlanLocalId: Long, personLocalId: Long) {
        val result = Result()
        val baseDao = Content.get().getBaseDao(InsurancePlan::class.java)
        val where = baseDao.queryBuilder().where()
        val candidates: List<InsurancePlan>? = baseDao.query(
                where.eq("_id", insurancePlanLocalId).prepare()
        )

        if (candidates.isPresent()) {
            val insurancePlan = candidates!!.first()
            // The key combines the person id, the plan's clientSessionId and the FRONT side; a
            // null parse result selects InvalidOcrProvider below.
            val ocrCardMetadata = GsonFactory.getCacheFactory().fromJson(
                    scannerLocalSettings.getString(
                            scannerLocalSettings.buildOcrCardMetadataKey(
                                    personLocalId, insurancePlan.clientSessionId, CardScanInfo.Side.FRONT
                            )
                    ),
                    OcrMetadata::class.java
            )
            // First known provider that recognizes the front card, InvalidOcrProvider if none does
            val provider = if (ocrCardMetadata != null) {
                // Providers are tried in providersClazz order and the first whose detect() returns
                // true wins; a class missing from the when below throws IllegalStateException
                // through error.
                OcrProvider.providersClazz.firstNotNullOfOrNull { providerClazz ->
                    val provider = when (providerClazz) {
                        HumanaOcrProvider::class -> HumanaOcrProvider(ocrCardMetadata)
                        UnitedOcrProvider::class -> UnitedOcrProvider(ocrCardMetadata)
                        else -> error("Unknown provider clazz: $providerClazz")
                    }
                    provider.takeIf { it.detect() }
                } ?: InvalidOcrProvider
            } else {
                InvalidOcrProvider
            }
            result.ocrProvider = provider
            // A provider counts as identified only if it is something other than the
            // InvalidOcrProvider object.
            result.isProviderIdentified = provider !is InvalidOcrProvider

            if (result.isProviderIdentified) {
                // extract runs before the reads below, which take memberId, cardIssued and
                // providerName from the same provider.
                provider.extract()
                insurancePlan.insuranceProviderId = result.ocrProvider.providerId
                insurancePlan.memberId = result.ocrProvider.memberId.value
                // The card issue date is converted to the server's date form before it is stored
                // on the plan.
                insurancePlan.cardIssuedOn = DateUtils.convertDateToServerDate(result.ocrProvider.cardIssued.value)
                insurancePlan.name = result.ocrProvider.providerName.value
                // The plan is written back only when a provider was identified; otherwise it is
                // returned unchanged.
                baseDao.update(insurancePlan)
            }

            result.insurancePlan = insurancePlan
        }

        // LiveData.value must be set on the main thread, so the result is posted from
        // UI_DISPATCHER.
        withContext(UI_DISPATCHER) {
            insurancePlanResultLiveData.value = result
        }
    }

    /**
     * Mutable holder delivered to observers; its defaults describe the case where no plan or
     * provider was found.
     */
    data class Result(
            var insurancePlan: InsurancePlan? = null,
            var frontCardMetadata: OcrMetadata? = null,
            var isProviderIdentified: Boolean = false,
            var ocrProvider: OcrProvider = InvalidOcrProvider
    )
}
