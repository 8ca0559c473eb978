/*
 * Sends a password change with the caller-supplied params map and converts failures into a
 * BaseModel response instead of letting them propagate.
 */
package com.fensaren.data.user.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import user.UserRepository
import retrofit2.HttpException

/**
 *  修改密码异常处理类
 */
class ModifyPasswordApiErrorHandler(
    private val repository: UserRepository,
    private val params: Map<String, Any>
) {

    /**
     *  修改密码
     */
    suspend operator fun invoke(): BaseModel<Any> {
        return try {
            // The params map is passed through unchanged, and its keys are not checked here.
            repository.userApi.updatePassword(params)
        } catch (e: Throwable) {
            e.printStackTrace()
            // Only an HTTP 401 clears the stored token; other errors, such as network failures,
            // leave it in place.
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.from(e).toResponse();
        }
    }
}
