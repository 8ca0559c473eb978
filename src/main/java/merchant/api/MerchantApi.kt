/*
 * Declares the merchant-side food-delivery endpoints that Retrofit implements: shop info, login
 * and logout, order detail and cancellation, open and pause status, reports, order lists and order
 * marking. Every method suspends, so callers must use a coroutine. Relative paths resolve against
 * the client's base URL. Map bodies carry `@JvmSuppressWildcards` so Retrofit sees a plain
 * `Map<String, Any>` type and not a wildcard one. Several endpoints return `String`, which leaves
 * parsing the raw body to the caller.
 */
package merchant.api

import com.fensaren.module_delivery.grab_food.model.ShopInfoModel
import com.fensaren.module_delivery.login.model.LoginModel
import com.fensaren.module_delivery.order_detail.model.CancelReasonsModel
import com.fensaren.module_delivery.stores_status.model.ShopNormalToPauseModel
import com.fensaren.module_delivery.stores_status.model.ShopStatusModel
import dateutil.DateUtil
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MerchantApi {
    @GET("food/merchant/v2/merchants")
    suspend fun getShopInfo(): ShopInfoModel

    @GET("food/merchant/v1/order-unchangeable-reasons")
    suspend fun getOrderUnchangeableReasons(
        @Query("locale") locale: String,
        @Query("orderID") orderID: String,
    ): CancelReasonsModel

    /**
     * The fixed header applies only to the login request, unlike every other call here.
     */
    @Headers("grab_food_header_type:grab_food_header_type_login")
    @POST("mex-app/troy/user-profile/v1/login")
    suspend fun login(@Body params: Map<String, @JvmSuppressWildcards Any>): LoginModel

    /**
     * An absolute URL overrides the base URL, so logout always goes to this host whatever the
     * client is set up with.
     */
    @DELETE("https://api.grabpay.com/mex-app/troy/v1/logout/")
    suspend fun logout(): LoginModel


    /**
     * The order detail comes back as an unparsed body string.
     */
    @GET("food/merchant/v3/orders/{orderId}")
    suspend fun getOrderDetail(@Path("orderId") orderId: String): String

    /**
     * `Response<Unit>` gives the caller the status code and headers without parsing a body. Errors
     * therefore have to be checked on the response, not caught as a parsed failure.
     */
    @PUT("food/merchant/v1/cancel-order/{orderId}")
    suspend fun cancelOrder(
        @Path("orderId") orderId: String,
        @Body params: Map<String, @JvmSuppressWildcards Any>,
    ): Response<Unit>

    /**
     * 当前营业状态
     */
    @GET("food/merchant/v3/open-status")
    @Headers("grab_food_business_type:grab_food_business_type_shop")
    suspend fun getOpenStatus(): ShopStatusModel

    /**
     * 修改营业状态
     */
    @PUT("food/merchant/v1/merchant/status")
    suspend fun updateMerchantStatus(@Body params: Map<String, @JvmSuppressWildcards Any>): ShopNormalToPauseModel

    /**
     * 获取暂停状态
     */
    @PUT("food/merchant/v1/merchant-pause/status")
    suspend fun getMerchantPauseStatus(@Body params: Map<String, @JvmSuppressWildcards Any>): Any?

    @GET("food/merchant/v1/reports/daily-pagination")
    suspend fun getDailyReports(
        @Query("pageIndex") pageIndex: Int = 0,
        @Query("pageSize") pageSize: Int = 20,
        @Query("startTime") startTime: String,
    ): String

    /**
     * Takes no parameters and returns the raw body text.
     */
    @GET("food/merchant/v1/scheduled-orders")
    suspend fun getScheduledOrders(): String

    /**
     * Kotlin evaluates default arguments on every call. So with no arguments, this asks for page 0
     * with 20 "Preparing" orders and autoAcceptGroup "1", plus a fresh
     * `DateUtil.currentTimestamp()` value each time.
     */
    @GET("food/merchant/v3/orders-pagination")
    suspend fun getOrdersPagination(
        @Query("pageIndex") pageIndex: Int = 0,
        @Query("pageSize") pageSize: Int = 20,
        @Query("autoAcceptGroup") autoAcceptGroup: String = "1",
        @Query("pageType") pageType: String = "Preparing",
        @Query("timestamp") timestamp: String = DateUtil.currentTimestamp()
    ): String

    /**
     * 标记订单
     */
    @POST("food/merchant/orders/mark")
    suspend fun markOrders(@Body params: Map<String, @JvmSuppressWildcards Any>): Response<Unit>

}
