/*
 * The login calls of app.api.user.UserApi: account login, PIN login on the shop's device, device
 * login and logout. Code 0 with data is success; any other code fails with the server's message
 * (CommonApiException.msg, which the login screen shows), and a call that gets no answer fails
 * with the message of the ApiException that describes why (e.g. "connect error: ...").
 */
package com.fensaren.data.login.repository

import android.content.Context
import app.api.user.UserApi
import com.fensaren.data.user.model.DeviceUserInfo
import com.fensaren.data.user.model.UserInfo
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException.Companion.apiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.NetworkManager
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class LoginRepository(
    val userApi: UserApi,
    val context: Context,
) {

    /**
     * Logs in with an account and its password; deviceType tells the server which kind of device
     * signs in (e.g. "tablet").
     */
    suspend fun login(account: String, password: String, deviceType: String = "tablet"): Result<UserInfo?> {
        val params = mutableMapOf<String, Any>(
            "account" to account,
            "password" to password,
            "device_type" to deviceType,
        )
        val response = call { userApi.login(params) }
        return toResult(response)
    }

    /**
     * Logs a staff member in with their PIN on the device of the shop shopId.
     */
    suspend fun loginByPin(pinCode: String, shopId: String, deviceType: String = "tablet"): Result<UserInfo> {
        val params = mutableMapOf<String, Any>(
            "pin_code" to pinCode,
            "shop_id" to shopId,
            "device_type" to deviceType,
        )
        val response = call { userApi.pinLogin(params) }
        return toResult(response)
    }

    /**
     * Tells the server that the current token is done with. A failed call does not stop the
     * logout: the caller clears the local session either way.
     */
    suspend fun logout() {
        call { userApi.logout(mutableMapOf()) }
    }

    /**
     * Cancels the calls still running or queued, so that none of them answers after the session
     * is gone.
     */
    suspend fun prepareLogout() {
        NetworkManager.cancelAllRequests("logout")
    }

    /**
     * The device's own user and token for the shop shopId, or null when the server refuses or
     * can't be reached.
     */
    suspend fun getDeviceUserInfo(shopId: String, deviceType: String): DeviceUserInfo? {
        val params = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "device_type" to deviceType,
        )
        val response = call { userApi.deviceLogin(params) }
        return if (response.code == 0) response.data else null
    }

    /**
     * Runs one call on the IO dispatcher; a thrown failure comes back as the error response that
     * ApiException builds, with a 401 ending the session as in the other repositories.
     */
    private suspend fun <T> call(request: suspend () -> BaseModel<T>): BaseModel<T> =
        withContext(Dispatchers.IO) {
            try {
                request()
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (throwable is HttpException && throwable.code() == 401) {
                    TokenManager.invalidateToken()
                }
                throwable.apiException().toResponse()
            }
        }

    private fun toResult(response: BaseModel<UserInfo>): Result<UserInfo> {
        val data = response.data
        return if (response.code == 0 && data != null) {
            Result.success(data)
        } else {
            Result.failure(CommonApiException(response.msg))
        }
    }
}
