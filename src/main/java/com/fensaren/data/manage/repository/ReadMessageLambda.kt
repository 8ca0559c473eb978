package com.fensaren.data.manage.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import app.network2.AuthManager
import retrofit2.HttpException
import fenvetix.api.MessageCenterApi

class ReadMessageLambda(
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
            // Unauthorized responses are reported to the auth manager
            if (e is HttpException && e.code() == 401) {
                AuthManager.onUnauthorized()
            }
            // The 401 report above runs first, so the auth manager is notified even though the
            // caller only sees a response.
            ApiException.fromThrowable(e).toResponse()
        }
    }
}
