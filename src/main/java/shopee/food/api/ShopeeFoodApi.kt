/*
 * Declares Retrofit suspend endpoints for a merchant's account on an external food-delivery
 * platform and for the app's own delivery backend. Endpoints with absolute URLs bypass the
 * client's base URL and cover OTP and password login, opening and pausing the store, order actions
 * and order queries. The relative ones reach the backend, which receives order lists and details
 * pushed from the app and returns IDs of orders needing an update. Raw ResponseBody results leave
 * parsing to the caller, while typed results go through the client's converter.
 */
package shopee.food.api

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
 * Stops Kotlin from writing wildcard generics such as Map<String, ? extends Object> into the Java
 * signatures Retrofit reads by reflection, so the Map<String, Any> bodies below keep a concrete
 * type the converter can serialize.
 */
@JvmSuppressWildcards
interface ShopeeFoodApi {

    // 验证短信验证码
    @POST("https://shopee.com.my/api/v4/account/business/verify_otp")
    suspend fun verifyOtp(@Body map: Map<String, Any>): ShopeeBaseModel<ShopeeValidateModel>

    // 验证链接
    @GET("https://partner.shopee.com.my/login/auth")
    @Headers("grab_food_header_type:grab_food_header_type_login")
    suspend fun loginAuth(
        @Query("spc_clientid") spcId: String,
        @Query("state") state: String,
        @Query("code") code: String
    ): ResponseBody

    // 关闭店铺
    @POST("https://foody.shopee.com.my/api/seller/store/opening-status/action/pause")
    suspend fun pauseStore(@Body map: Map<String, Any>): BaseModel<Any>

    // 开启店铺
    @POST("https://foody.shopee.com.my/api/seller/store/opening-status/action/open")
    suspend fun openStore(@Body map: Map<String, Any>): BaseModel<Any>

    /**
     * Uses the same logout path as logoutBusiness, but on a different host, and expects the app's
     * BaseModel envelope instead of ShopeeBaseModel.
     */
    @POST("https://foody.shopee.com.my/api/v4/account/business/logout")
    suspend fun logoutStore(@Body map: Map<String, Any>): BaseModel<Any>

    @POST("https://foody.shopee.com.my/api/seller/orders/{order_id}/action/ready")
    suspend fun markOrderReady(@Path("order_id") orderId: String, @Body body: String): BaseModel<Any>

    @POST("https://shopee.com.my/api/v4/account/business/logout")
    suspend fun logoutBusiness(): ShopeeBaseModel<Any>

    // 发短信验证码
    @Headers("grab_food_header_type:grab_food_header_type_login")
    @POST("https://shopee.com.my/api/v4/account/business/send_otp")
    suspend fun sendOtp(@Body map: Map<String, Any>): ShopeeBaseModel<ShopeePhoneModel>

    @POST("https://shopee.com.my/api/v4/account/business/get_otp_settings")
    suspend fun getOtpSettings(@Body map: Map<String, Any>): ShopeeBaseModel<ShopeePhoneModel>

    // 登录
    @Headers("grab_food_header_type:grab_food_header_type_login")
    @POST("https://shopee.com.my/api/v4/account/business/login_otp")
    suspend fun loginWithOtp(@Body map: Map<String, Any>): ShopeeBaseModel<LoginUserNonceModel>

    // 账密登录
    @Headers("grab_food_header_type:grab_food_header_type_login")
    @POST("https://shopee.com.my/api/v4/account/business/login")
    suspend fun loginWithPayload(@Body requestStr: JsonObject): ShopeeBaseModel<LoginUserNonceModel>

    /*取消订单*/
    @POST("https://foody.shopee.com.my/api/seller/orders/{orderId}/action/cancel")
    suspend fun cancelOrder(@Path("orderId") orderId: String, @Body map: Map<String, Any?>): ShopeeBaseModel<Any>

    /*确认取餐*/
    @POST("https://foody.shopee.co.id/api/seller/orders/{orderId}/action/received")
    suspend fun markOrderReceived(@Path("orderId") orderId: String, @Body map: Map<String, Any?>): ShopeeBaseModel<Any>

    // 接单
    @POST("https://foody.shopee.co.id/api/seller/orders/{orderId}/action/confirm")
    suspend fun confirmOrder(@Path("orderId") orderId: String, @Body map: Map<String, Any?>): ShopeeBaseModel<Any>

    /**
     * Returns the page content unparsed; the caller must read and close the ResponseBody.
     */
    @GET("https://partner.shopee.com.my/templates/partner-subapp")
    suspend fun getPartnerSubapp(): ResponseBody

    @GET("https://foody.shopee.com.my/api/seller/store")
    suspend fun getStore(): ResponseBody

    @GET("https://foody.shopee.com.my/api/seller/orders")
    suspend fun getOrders(@QueryMap map: Map<String, Any?>): ResponseBody

    @GET("https://foody.shopee.com.my/api/seller/orders")
    suspend fun queryOrders(@QueryMap map: Map<String, Any?>): ResponseBody

    @GET("https://foody.shopee.com.my/api/seller/orders")
    suspend fun listOrders(@QueryMap map: Map<String, Any?>): ResponseBody

    @GET("https://foody.shopee.com.my/api/seller/orders/{orderId}")
    suspend fun getOrderDetail(@Path("orderId") orderId: String): ResponseBody

    @POST("https://mwsa.wallet.airpay.com.my/api/v2/merchant/store_login")
    suspend fun loginStoreWallet(@Body map: MutableMap<String, Any>): ShopeeBaseModel<Any>

    @POST("https://app.partner.shopee.com.my/mss/app-api/PartnerRNServer/GetStoreList")
    suspend fun getStoreList(@Body map: MutableMap<String, Any?>): ShopeeBaseModel<ShopeeShopModel>

    @POST("https://app.partner.shopee.com.my/mss/app-api/PartnerRNServer/GetStoreDetailForRn")
    suspend fun getStoreDetail(): ShopeeBaseModel<ShopeeMerchantInfoModel>

    /**
     * A leading slash resolves the path from the root of the base URL's host and drops any path
     * the base URL has. The backend calls without a slash are appended to the base URL's path
     * instead. The secret and url_key headers are sent as literal values.
     */
    @POST("/calrilio/delivery/b/v1/user/unbinddeliverymerchant")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun unbindDeliveryMerchant(): BaseModel<Any>

    /**
     * shop_id goes into the path, while the store ID travels as the third_party_store_id query
     * parameter.
     */
    @GET("calrilio/delivery/v1/shopeefood/order/update_list/query/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryOrderUpdateList(@Path("shop_id") shopId: String, @Query("third_party_store_id") storeId: String): BaseModel<OrderIdListModel>

    @POST("calrilio/delivery/v1/shopeefood/order/detail/push")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun pushOrderDetail(@Body map: Map<String, Any?>): BaseModel<Any>

    @POST("calrilio/delivery/v1/shopeefood/order/list/push")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun pushOrderList(@Body map: Map<String, Any?>): BaseModel<ShopeeFoodOrderListPushModel>

    /**
     * Root-relative like unbindDeliveryMerchant, so it also ignores any path in the base URL.
     */
    @POST("/calrilio/delivery/b/v1/user/queryencryptpassword")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryEncryptedPassword(@Body map: Map<String, Any?>): BaseModel<LoginSuccessModel>
}
