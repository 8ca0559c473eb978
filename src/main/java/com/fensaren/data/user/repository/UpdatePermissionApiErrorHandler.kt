/*
 * Fetches permissions for the given user's shop with the "mobile" client value and wraps any
 * failure as a BaseModel<UserPermission> response, clearing the token when the server answers 401.
 */
package com.fensaren.data.user.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.user.model.User
import com.fensaren.data.shop.model.UserPermission
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import user.UserRepository
import retrofit2.HttpException

/**
 *  刷新用户权限异常处理类
 */
class UpdatePermissionApiErrorHandler(
    private val repository: UserRepository,
    private val user: User
) {

    /**
     *  刷新用户权限信息
     */
    suspend operator fun invoke(): BaseModel<UserPermission> {
        return try {
            // A null shopId is sent as an empty string, so the request is still made for a user
            // without a shop.
            repository.userApi.queryPermission(user.shopId ?: "", "mobile")
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            // Failures produce the same BaseModel type as success, so callers must inspect the
            // model rather than catch exceptions.
            ApiException.from(e).toResponse();
        }
    }
}
