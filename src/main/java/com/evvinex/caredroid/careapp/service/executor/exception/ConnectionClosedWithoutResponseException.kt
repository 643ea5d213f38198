/*
 * Marks a response with status 444 as a ServerException. It has a fixed message and keeps the
 * given HttpResponse and RestStatus.
 */
package com.evvinex.caredroid.careapp.service.executor.exception

import com.evvinex.caredroid.careapp.model.base.RestStatus
import com.evvinex.caredroid.careapp.service.executor.HttpResponse

class ConnectionClosedWithoutResponseException(response: HttpResponse,
                                               restStatus: RestStatus) : ServerException(response, restStatus, "Unexpected 444 error")
