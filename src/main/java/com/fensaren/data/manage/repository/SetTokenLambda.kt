package com.fensaren.data.manage.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import app.network2.AuthManager
import retrofit2.HttpException
import fenvetix.api.MessageCenterApi

class SetTokenLambda(
    private val messageCenterApi: MessageCenterApi,
    private val params: Map<String, @JvmSuppressWildcards Any>
) {
    /**
     * Request failures never propagate; they come back as an error BaseModel, so callers inspect
     * the result rather than catch.
     */
    suspend operator fun invoke(): BaseModel<Any> {
        return try {
            messageCenterApi.refreshUserDevice(params)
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
