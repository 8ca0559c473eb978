package com.fensaren.data.manage.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException
import fenvetix.api.MessageCenterApi

class MarkMessagesReadApiErrorHandler(
    private val messageCenterApi: MessageCenterApi,
    private val params: Map<String, @JvmSuppressWildcards Any>
) {
    /**
     * Never throws for request failures: every error comes back as a BaseModel, so callers must
     * check its code instead of catching.
     */
    suspend operator fun invoke(): BaseModel<Any> {
        return try {
            messageCenterApi.markMessagesRead(params)
        } catch (e: Throwable) {
            e.printStackTrace()
            // An unauthorized response invalidates the shared token
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            // The token is invalidated above first, even though the caller only sees a response.
            ApiException.fromThrowable(e).toResponse()
        }
    }
}
