/*
 * Calls the account-cancellation endpoint and turns any thrown error into a BaseModel response, so
 * callers get a result object instead of an exception.
 */
package com.fensaren.data.user.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import user.UserRepository
import retrofit2.HttpException

/**
 * 注销账号异常处理类
 */
class DeleteAccountApiErrorHandler(private val repository: UserRepository) {

    /**
     *  注销用户
     */
    suspend operator fun invoke(): BaseModel<Any> {
        return try {
            repository.userApi.cancelAccount()
        } catch (e: Throwable) {
            e.printStackTrace()
            // HTTP 401 means the request was unauthorized, so the stored token is invalidated
            // before the error response is built.
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.from(e).toResponse();
        }
    }
}
