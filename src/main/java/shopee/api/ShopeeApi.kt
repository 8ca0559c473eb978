package shopee.api

import com.google.gson.JsonObject
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.order_detail.model.OrderIdListModel
import com.fensaren.module_delivery.shopee_food.login.model.LoginSuccessModel
import com.fensaren.module_delivery.shopee_food.login.model.LoginUserNonceModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeMerchantInfoModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeePhoneModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeShopModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeValidateModel
import com.fensaren.module_delivery.shopee_food.order.model.ShopeeFoodOrderListPushModel

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 网络层
 */
interface ShopeeApi {

    /**
     * Paths without a scheme, like this one and the other calrilio calls, resolve against the
     * Retrofit base URL. The Shopee calls give full https URLs, which Retrofit uses unchanged
     * whatever the base URL is. The leading slash here makes the path start at the host root,
     * dropping any path segment the base URL carries. Calrilio paths without the slash are
     * appended below the base URL's path instead. The secret and url_key headers are fixed per
     * method and sent on every call. Suspend methods typed with a model throw on a non-2xx status
     * rather than returning it. Methods returning ResponseBody hand back the raw body, which the
     * caller must consume or close so the connection is released.
     */
    @POST("/calrilio/delivery/b/v1/user/queryencryptpassword")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryEncryptedPassword(@Body params: Map<String, Any>): BaseModel<LoginSuccessModel>

    /**
     * Retrofit URL-encodes shop_id into the path, so a slash inside it is escaped rather than
     * starting a new segment. The third-party store id travels as a query parameter instead.
     * Neither parameter is nullable, so callers must pass a string even when no id is known.
     */
    @GET("calrilio/delivery/v1/shopeefood/order/update_list/query/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryOrderUpdateList(
        @Path("shop_id") shopId: String,
        @Query("third_party_store_id") third_party_store_id: String
    ): BaseModel<OrderIdListModel>

    /**
     * 执行shopee登录
     */
    @POST("https://shopee.com.my/api/v4/account/business/login")
    @Headers("grab_food_header_type:grab_food_header_type_login")
    suspend fun login(@Body requestStr: JsonObject): ShopeeBaseModel<LoginUserNonceModel>

    /**
     * 发送验证码
     */
    @POST("https://shopee.com.my/api/v4/account/business/send_otp")
    @Headers("grab_food_header_type:grab_food_header_type_login")
    suspend fun sendOtp(@Body params: Map<String, Any>): ShopeeBaseModel<ShopeePhoneModel>

    /** 验证码登录 */
    @POST("https://shopee.com.my/api/v4/account/business/login_otp")
    @Headers("grab_food_header_type:grab_food_header_type_login")
    suspend fun loginOtp(@Body params: Map<String, Any>): ShopeeBaseModel<LoginUserNonceModel>

    /** 获取二次验证设置 */
    @POST("https://shopee.com.my/api/v4/account/business/get_otp_settings")
    suspend fun getOtpSettings(@Body params: Map<String, Any>): ShopeeBaseModel<ShopeePhoneModel>

    /**
     * 验证二次验证码
     */
    @POST("https://shopee.com.my/api/v4/account/business/verify_otp")
    suspend fun verifyOtp(@Body params: Map<String, Any>): ShopeeBaseModel<ShopeeValidateModel>

    /**
     * 用户授权
     */
    @GET("https://partner.shopee.com.my/login/auth")
    @Headers("grab_food_header_type:grab_food_header_type_login")
    suspend fun authorize(
        @Query("spc_clientid") spc_clientid: String,
        @Query("state") state: String,
        @Query("code") code: String
    ): ResponseBody

    /**
     * 获取店铺信息
     */
    @POST("https://app.partner.shopee.com.my/mss/app-api/PartnerRNServer/GetStoreDetailForRn")
    suspend fun getStoreDetail(): ShopeeBaseModel<ShopeeMerchantInfoModel>

    /**
     * 获取merchant的shopList
     */
    @POST("https://app.partner.shopee.com.my/mss/app-api/PartnerRNServer/GetStoreList")
    suspend fun getStoreList(@Body params: Map<String, Any>): ShopeeBaseModel<ShopeeShopModel>


    /**
     * 获取外卖订单
     */
    @GET("https://foody.shopee.com.my/api/seller/orders")
    suspend fun fetchOrders(@QueryMap params: Map<String, Any>): ResponseBody

    /**
     * 按查询参数获取外卖订单
     */
    @GET("https://foody.shopee.com.my/api/seller/orders")
    suspend fun queryOrders(@QueryMap params: Map<String, Any>): ResponseBody

    /**
     * 接收一个订单
     */
    @POST("https://foody.shopee.co.id/api/seller/orders/{orderId}/action/received")
    suspend fun markOrderReceived(@Path("orderId") orderId: String, @Body params: Map<String, Any>): ShopeeBaseModel<Any>

    /**
     * 取消一个订单
     */
    @POST("https://foody.shopee.com.my/api/seller/orders/{orderId}/action/cancel")
    suspend fun cancelOrder(@Path("orderId") orderId: String, @Body params: Map<String, Any>): ShopeeBaseModel<Any>

    /**
     * 标记外卖订单已备好
     */
    @POST("https://foody.shopee.com.my/api/seller/orders/{order_id}/action/ready")
    suspend fun markOrderReady(@Path("order_id") orderId: String, @Body body: String): BaseModel<Any>

    /**
     * 获取外卖的商户信息
     */
    @GET("https://foody.shopee.com.my/api/seller/store")
    suspend fun getStore(): ResponseBody

    /** shopee登出 */
    @POST("https://shopee.com.my/api/v4/account/business/logout")
    suspend fun logout(): ShopeeBaseModel<Any?>

    /** 获取partner-subapp页面 */
    @GET("https://partner.shopee.com.my/templates/partner-subapp")
    suspend fun getPartnerTemplate(): ResponseBody

    /** 暂停营业 */
    @POST("https://foody.shopee.com.my/api/seller/store/opening-status/action/pause")
    suspend fun pauseStore(@Body params: Map<String, Any>): BaseModel<Any>

    /** 开始营业 */
    @POST("https://foody.shopee.com.my/api/seller/store/opening-status/action/open")
    suspend fun openStore(@Body params: Map<String, Any>): BaseModel<Any>

    /**
     * 推送订单列表
     */
    @POST("calrilio/delivery/v1/shopeefood/order/list/push")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun pushOrderList(@Body params: Map<String, Any>): BaseModel<ShopeeFoodOrderListPushModel>

    /**
     * 接单
     */
    @POST("https://foody.shopee.co.id/api/seller/orders/{orderId}/action/confirm")
    suspend fun confirmOrder(@Path("orderId") orderId: String, @Body params: Map<String, Any>): ShopeeBaseModel<Any>

    /**
     * 订单详情
     */
    @GET("https://foody.shopee.com.my/api/seller/orders/{orderId}")
    suspend fun getOrderDetail(@Path("orderId") orderId: String): ResponseBody

    /**
     * 推送订单详情
     */
    @POST("calrilio/delivery/v1/shopeefood/order/detail/push")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun pushOrderDetail(@Body params: Map<String, Any>): BaseModel<Any>


}
