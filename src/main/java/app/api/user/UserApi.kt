/*
 * Declares suspend endpoints for user login, logout, PIN login, device login and password
 * validation. Each takes a mutable map of request parameters and returns the response wrapped in
 * BaseModel: device login yields DeviceUserInfo, password validation an untyped payload, and the
 * rest UserInfo.
 */
package app.api.user

import com.fensaren.data.user.model.DeviceUserInfo
import com.fensaren.data.user.model.UserInfo
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * All five methods carry the same two annotation strings and differ only in the relative path, so
 * a change to either string must be made on every declaration; callers must run inside a coroutine
 * because every method suspends.
 */
@JvmSuppressWildcards
interface UserApi {
    /**
     * 用户登录查询
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/user/v2/login")
    suspend fun login(
        @Body params: MutableMap<String, Any>
    ): BaseModel<UserInfo>

    /**
     * 用户退出登录
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/user/v2/logout")
    suspend fun logout(
        @Body params: MutableMap<String, Any>
    ): BaseModel<UserInfo>

    /**
     * 用户Pin登录
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/user/v2/pin_login")
    suspend fun pinLogin(
        @Body params: MutableMap<String, Any>
    ): BaseModel<UserInfo>

    /**
     * 设备登录查询
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/device/v2/login")
    suspend fun deviceLogin(
        @Body params: MutableMap<String, Any>
    ): BaseModel<DeviceUserInfo>


    /**
     * 登录密码验证
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/user/v2/account/pwd/validate")
    suspend fun validatePassword(
        @Body params: MutableMap<String, Any>
    ): BaseModel<Any>
}
