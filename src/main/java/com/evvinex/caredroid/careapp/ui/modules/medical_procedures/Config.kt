/*
 * Registers the medical procedures module with the module framework: its name, no analytics type,
 * one sync content type, and a single link route. The route turns a person-and-procedure link into
 * a module edit URI by loading the procedure from local storage, so the procedure must already be
 * stored locally when the link is resolved.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver

class Config(context: Context) : ModuleConfig(context) {

    override fun getName(): String = "medical_procedures"

    override fun getAnalyticsType(): String? = null

    override fun getSyncContentTypes(): Array<Int>? = arrayOf(
            36
    )

    /**
     * A procedure's link (people/<id>/medical_procedures/<id>, as the server's search gives it)
     * opens the procedure in its edit screen, as the procedures list opens it.
     */
    override fun bindUris(matcher: ModuleCiuriMatcher) {
        // The person is not read from the link's second segment; it comes from the stored
        // procedure further down.
        matcher.addURI(ModuleCiUri().segment("people").segment("*").segment("medical_procedures").segment("*").build(),
                object : SimpleModuleViewResolver(mContext, this) {
                    override fun resolveCiUri(uri: Uri): Uri {
                        // If no local procedure has the id taken from the link, resolution fails
                        // with CiuriResolverException and no URI is built.
                        val procedure = getLocalEntity(MedicalProcedure::class.java, ModuleCiUri.getEntityId(getCiUri(uri)))
                                ?: throw CiuriResolverException("Entity missing for ciuri: $uri")
                        // The edit URI addresses the person and procedure by their local ids and
                        // carries the procedure's type as a parameter.
                        return ModuleUri.performActionEdit().withParameter("type", procedure.type)
                                .forPerson(procedure.personLocalId).on("medical_procedures").withId(procedure.localId).build()
                    }
                })
    }
}
