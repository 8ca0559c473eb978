package app.merchant.api

import com.fensaren.data.user.model.DeviceUserInfo
import com.fensaren.data.user.model.UserInfo
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 用户管理API接口
 *
 * 定义用户相关的所有网络请求接口，包括登录、登出、PIN登录等功能
 * 使用Retrofit注解配置API端点和请求方法
 */
interface MerchantUserApi {

    /**
     * PIN码登录接口
     *
     * @param params 登录参数
     * @return 用户信息响应
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/user/v2/pin_login")
    suspend fun pinLogin(
        @Body params: Map<String, Any>
    ): BaseModel<UserInfo>

    /**
     * 设备登录接口
     *
     * @param params 登录参数
     * @return 设备用户信息响应
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/device/v2/login")
    suspend fun deviceLogin(
        @Body params: Map<String, Any>
    ): BaseModel<DeviceUserInfo>

    /**
     * 密码验证接口
     *
     * @param params 验证参数
     * @return 验证结果响应
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/user/v2/account/pwd/validate")
    suspend fun validatePassword(
        @Body params: Map<String, Any>
    ): BaseModel<Any>

    /**
     * 用户登出接口
     *
     * @param params 登出参数
     * @return 登出响应
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/user/v2/logout")
    suspend fun logout(
        @Body params: Map<String, Any>
    ): BaseModel<UserInfo>

    /**
     * 用户登录接口
     *
     * @param params 登录参数
     * @return BaseModel<UserInfo> 登录成功时返回用户详细信息
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/user/v2/login")
    suspend fun login(
        @Body params: Map<String, Any>
    ): BaseModel<UserInfo>

}
