package com.fensaren.data.manage.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException
import fenvetix.api.MessageCenterApi

class RefreshUserDeviceApiErrorHandler(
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
            // An unauthorized response invalidates the shared token
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            // The token is invalidated above first, even though the caller only sees a response.
            ApiException.fromThrowable(e).toResponse()
        }
    }
}
