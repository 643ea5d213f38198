package com.evvinex.caredroid.careapp.service.sync.connectors.community

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.BaseCommunityCachedModel
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector

abstract class BaseCommunityConnector<T : BaseCommunityCachedModel, S : BaseCachedModel> : BaseModuleConnector<T, S>(null, false)
