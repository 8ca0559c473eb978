/*
 * Declares suspend endpoints for user login, logout, PIN login, device login and password
 * validation. Each takes a mutable map of request parameters and returns the response wrapped in
 * BaseModel: device login yields DeviceUserInfo, password validation an untyped payload, and the
 * rest UserInfo.
 */
package app.api.user

import com.fensaren.data.user.model.DeviceUserInfo
import com.fensaren.data.user.model.UserInfo
import com.fensaren.project_common.model.BaseModel
import tk.a_2
import tk.k_2
import tk.o_2

/**
 * All five methods carry the same two annotation strings and differ only in the relative path, so
 * a change to either string must be made on every declaration; callers must run inside a coroutine
 * because every method suspends.
 */
interface UserApi {
    /**
     * 用户登录查询
     */
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    @o_2("o2oms/user/v2/login")
    suspend fun login(
        @a_2 params: MutableMap<String, Any>
    ): BaseModel<UserInfo>

    /**
     * 用户退出登录
     */
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    @o_2("o2oms/user/v2/logout")
    suspend fun logout(
        @a_2 params: MutableMap<String, Any>
    ): BaseModel<UserInfo>

    /**
     * 用户Pin登录
     */
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    @o_2("o2oms/user/v2/pin_login")
    suspend fun pinLogin(
        @a_2 params: MutableMap<String, Any>
    ): BaseModel<UserInfo>

    /**
     * 设备登录查询
     */
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    @o_2("o2oms/device/v2/login")
    suspend fun deviceLogin(
        @a_2 params: MutableMap<String, Any>
    ): BaseModel<DeviceUserInfo>


    /**
     * 登录密码验证
     */
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    @o_2("o2oms/user/v2/account/pwd/validate")
    suspend fun validatePassword(
        @a_2 params: MutableMap<String, Any>
    ): BaseModel<Any>
}
