/*
 * The DralaRel (GoFood) calls: the platform's own merchant calls (login by OTP, tokens, the
 * restaurant's open status, orders and their actions), which go out with no url_key and so to the
 * client's base URL, and the app server's calls that take the platform's raw answers in
 * (o2oms/delivery/v1/dralarel/..., "secret:merchant" with url_key as in DeliveryApi). Every answer
 * comes back as an IDeliveryBaseModel, which reads itself from the body (see
 * DeliveryModelTypeAdapterFactory); a failed call throws, and RequestExecutor.call maps it.
 */
package app.dralarel.api

import com.fensaren.data.delivery.common.model.DeliveryPlatformStatusModel
import com.fensaren.data.delivery.common.net.model.IDeliveryBaseModel
import com.fensaren.data.delivery.go_food.model.DralaRelBaseModel
import com.fensaren.data.delivery.go_food.model.DralaRelCheckValidateModel
import com.fensaren.data.delivery.go_food.model.DralaRelValidateModel
import com.fensaren.data.delivery.go_food.model.MerchantConfigModel
import com.fensaren.data.delivery.go_food.model.OpenCloseModel
import com.fensaren.data.delivery.go_food.model.OpenStatusModel
import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.data.delivery.go_food.model.PreparedModel
import com.fensaren.data.delivery.go_food.model.RejectModel
import com.fensaren.data.delivery.go_food.model.RejectRequestModel
import com.fensaren.data.delivery.go_food.model.UserConfigModel
import com.fensaren.module_common.request.base.BaseModel
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

@JvmSuppressWildcards
interface DralaRelApi {
    // 请求登录验证码
    @POST("goid/login/request")
    suspend fun requestLoginOtp(@Body params: Map<String, Any>): IDeliveryBaseModel<DralaRelBaseModel<DralaRelValidateModel>>

    /**
     * The token call with grant_type "otp": the code the user entered against its otp_token.
     */
    @POST("goid/token")
    suspend fun validateToken(@Body params: Map<String, Any>): IDeliveryBaseModel<DralaRelCheckValidateModel<Any>>

    /**
     * The same token call, for any grant_type (the OTP check or "refresh_token").
     */
    @POST("goid/token")
    suspend fun fetchAuthToken(@Body params: Map<String, Any>): IDeliveryBaseModel<DralaRelCheckValidateModel<Any>>

    @DELETE("goid/token")
    suspend fun logout(): IDeliveryBaseModel<Any>

    @GET("mocha/v3/users/config")
    suspend fun getUserConfig(): IDeliveryBaseModel<UserConfigModel>

    @GET("mocha/v3/merchants/config")
    suspend fun getMerchantConfig(): IDeliveryBaseModel<MerchantConfigModel>

    @GET("mocha/v3/restaurants/{restaurant_id}/open_status")
    suspend fun getRestaurantOpenStatus(@Path("restaurant_id") restaurantId: String): IDeliveryBaseModel<OpenStatusModel>

    /**
     * Closes (force_close true, for a while with temporary_close_*) or reopens the restaurant.
     */
    @PATCH("mocha/v3/restaurants/{restaurant_id}")
    suspend fun updateRestaurant(
        @Path("restaurant_id") restaurantId: String,
        @Body params: Map<String, Any>,
    ): IDeliveryBaseModel<OpenCloseModel>

    /**
     * A full order list URL (relative to the base URL), as built by the caller or as the previous
     * page's next_page gives it. The raw body is handed on to the app server.
     */
    @GET
    suspend fun getOrderList(@Url url: String): IDeliveryBaseModel<ResponseBody>

    @GET("mocha/v3/orders/{order_id}")
    suspend fun getOrderDetails(@Path("order_id") orderId: String): IDeliveryBaseModel<ResponseBody>

    @PUT("mocha/v3/orders/{order_id}/accept")
    suspend fun acceptMerchantOrder(@Path("order_id") orderId: String): IDeliveryBaseModel<RejectModel>

    @PUT("mocha/v3/orders/{order_id}/cancel")
    suspend fun cancelOrder(
        @Path("order_id") orderId: String,
        @Body params: RejectRequestModel,
    ): IDeliveryBaseModel<RejectModel>

    /**
     * Food prepared, for an order the customer picks up.
     */
    @PUT("mocha/v3/orders/{order_id}/food_prepared")
    suspend fun markFoodPrepared(
        @Path("order_id") orderId: String,
        @Body params: Map<String, Any>,
    ): IDeliveryBaseModel<PreparedModel>

    /**
     * A merchant action (such as FOOD_PREPARED_FOR_PICKUP) on a delivery order.
     */
    @POST("mocha/v3/orders/{order_id}/merchant_actions")
    suspend fun updateMerchantAction(
        @Path("order_id") orderId: String,
        @Body params: Map<String, Any>,
    ): IDeliveryBaseModel<PreparedModel>

    /**
     * The driver's arrival times of the orders in "orderNumbers"; the raw body is handed on.
     */
    @GET("mocha/v3/orders/driver_arrival_time")
    suspend fun getDriverTime(@QueryMap query: Map<String, String>): IDeliveryBaseModel<ResponseBody>

    // 查询平台服务状态
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    @GET("o2oms/delivery/v1/platform/service_status/{country}")
    suspend fun getPlatformServiceStatus(@Path("country") country: String): IDeliveryBaseModel<BaseModel<DeliveryPlatformStatusModel>>

    /**
     * Pushes one raw page of the platform's order list (the JSON text as a string body); the
     * answer names the orders whose details to push next.
     */
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    @POST("o2oms/delivery/v1/dralarel/order/list/push/{shop_id}/{status}")
    suspend fun pushOrderList(
        @Path("shop_id") shopId: String,
        @Path("status") status: String,
        @Body originData: String,
    ): IDeliveryBaseModel<BaseModel<OrderListPushModel>>

    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    @POST("o2oms/delivery/v1/dralarel/order/detail/push")
    suspend fun pushOrderDetail(@Body params: Map<String, Any>): IDeliveryBaseModel<BaseModel<Any>>

    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    @POST("o2oms/delivery/v1/dralarel/order/driver_arrival/update")
    suspend fun updateDriverArrival(@Body params: Map<String, Any>): IDeliveryBaseModel<BaseModel<Any>>

    /**
     * The orders (shop_id, third_party_store_id) whose details changed on the server's side.
     */
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    @GET("o2oms/delivery/v1/dralarel/order/update_list/query")
    suspend fun queryUpdateList(@QueryMap params: Map<String, String>): IDeliveryBaseModel<BaseModel<OrderListPushModel>>
}
