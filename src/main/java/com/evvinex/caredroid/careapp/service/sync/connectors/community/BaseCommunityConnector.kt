package com.evvinex.caredroid.careapp.service.sync.connectors.community

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.BaseCommunityCachedModel
import com.evvinex.caredroid.careapp.service.api.base.ModuleApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector

/**
 * Connector of one community model; its API is the subclass's companion object, which fetches and
 * stores through Retrofit.
 */
abstract class BaseCommunityConnector<T : BaseCommunityCachedModel, S : BaseCachedModel>(api: ModuleApi<T, S>?) : BaseModuleConnector<T, S>(api, false)
