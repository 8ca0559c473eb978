/*
 * Declares the merchant backend's HTTP calls as Retrofit suspend functions: login and logout, shop
 * info, open and pause status, order lists, order detail, marking and cancelling orders, and daily
 * reports. Each call suspends until its response arrives. Calls typed with a model or String get
 * the parsed body, and a non-2xx status throws. Calls typed Response<Unit> return the status for
 * the caller to check with isSuccessful. Relative paths resolve against the base URL of whichever
 * Retrofit instance creates this interface. The @Headers entries add a fixed header only to login
 * and open-status requests.
 */
package app.delivery.api

import app.utils.DateTimeUtils
import com.fensaren.module_delivery.grab_food.model.ShopInfoModel
import com.fensaren.module_delivery.login.model.LoginModel
import com.fensaren.module_delivery.order_detail.model.CancelReasonsModel
import com.fensaren.module_delivery.stores_status.model.ShopNormalToPauseModel
import com.fensaren.module_delivery.stores_status.model.ShopStatusModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime. Logout uses an absolute URL, so it bypasses the
 * base URL. The order-list defaults, including the timestamp, are recomputed on every call that
 * leaves them out, so page 0 with 20 "Preparing" orders is fetched with a fresh timestamp.
 */
interface MerchantApi {

    /**
     * 登录接口
     */
    @POST("mex-app/troy/user-profile/v1/login")
    @Headers("grab_food_header_type:grab_food_header_type_login")
    suspend fun login(@Body params:Map<String,Any>): LoginModel

    /**
     * 登出接口
     */
    @DELETE("https://api.grabpay.com/mex-app/troy/v1/logout/")
    suspend fun logout():LoginModel

    /**
     * The merchant is not passed as a parameter; the result depends only on the request as
     * Retrofit sends it.
     */
    @GET("food/merchant/v2/merchants")
    suspend fun getShopInfo(): ShopInfoModel

    /**
     * Typed as String, so callers get the raw body text and must parse it themselves.
     */
    @GET("food/merchant/v1/scheduled-orders")
    suspend fun getScheduledOrders(): String

    /**
     *获取门店开关状态接口
     */
    @GET("food/merchant/v3/open-status")
    @Headers("grab_food_business_type:grab_food_business_type_shop")
    suspend fun getOpenStatus():ShopStatusModel

    /**
     *切换门店开关状态接口
     */
    @PUT("food/merchant/v1/merchant/status")
    suspend fun updateShopStatus(@Body params:Map<String,Any>):ShopNormalToPauseModel

    /**
     * 获取正在制作和已准备好的所有订单
     */
    @GET("food/merchant/v3/orders-pagination")
    suspend fun getPrepareAndReadyList(
        @Query("pageIndex") pageIndex:Int=0,
        @Query("pageSize") pageSize:Int = 20,
        @Query("autoAcceptGroup") autoAcceptGroup:String = "1",
        @Query("pageType") pageType:String = "Preparing",
        @Query("timestamp") timestamp:String = DateTimeUtils.formatTimestamp()
    ):String

    /**
     * 切换门店暂停状态接口
     */
    @PUT("food/merchant/v1/merchant-pause/status")
    suspend fun updatePauseStatus(@Body params:Map<String,Any>): Any

    /**
     * 标记订单
     */
    @POST("food/merchant/orders/mark")
    suspend fun markOrders(@Body params:Map<String,Any>): Response<Unit>

    /**
     * 获取每日报表
     */
    @GET("food/merchant/v1/reports/daily-pagination")
    suspend fun getDailyReports(
        @Query("pageIndex") pageIndex:Int,
        @Query("pageSize") pageSize:Int,
        @Query("startTime") startTime:String,
    ):String

    /**
     * 获取详情
     */
    @GET("food/merchant/v3/orders/{orderId}")
    suspend fun getOrderDetail(@Path("orderId") orderId:String):String

    /**
     * 取消订单
     */
    @PUT("food/merchant/v1/cancel-order/{orderId}")
    suspend fun cancelOrder(@Path("orderId") orderId:String, @Body params:Map<String,Any>):Response<Unit>

    /**
     * 获取取消订单原因
     */
    @GET("food/merchant/v1/order-unchangeable-reasons")
    suspend fun getCancelReasons(@Query("locale") locale:String,
                                 @Query("orderID") orderID:String):CancelReasonsModel
}
