/*
 * Declares a Retrofit service for delivery work. It reads platform status, authorised merchants,
 * unclosed orders and their count, order detail and refund channels. It posts order pushes, status
 * and action updates, prints, shop info, next steps and refunds. Each call is a suspend function,
 * so Retrofit runs it inside a coroutine and either returns the decoded BaseModel wrapper or
 * throws when the request fails. POST calls send a loose string-keyed map as the body, while GET
 * calls pass their keys as path segments or query parameters. The interface itself holds no state.
 */
package app.delivery.api2

import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.delivery.common.model.DeliveryPlatformStatusModel
import com.fensaren.data.delivery.common.model.RefundAllowChannelModel
import com.fensaren.data.delivery.common.model.RefundNotAllowChannelModel
import com.fensaren.export_delivery.model.AuthMerchantListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.common.model.VeltaLiaOrderListPushModel
import com.fensaren.module_delivery.order_detail.model.OrderIdListModel
import com.fensaren.module_delivery.order_list.model.DeliveryListModel
import com.fensaren.module_delivery.order_list.model.OrderQuantityModel

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every endpoint pairs a "secret:" tag with the same url_key. Paths under o2oms use the merchant
 * secret and paths under calrilio use the delivery secret, so keep that pairing when adding calls.
 */
interface DeliveryApi {
    // 查询平台服务状态
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    /**
     * The country value fills the last path segment, and Retrofit URL-encodes it, so a slash
     * inside it does not split into extra segments.
     */
    @GET("o2oms/delivery/v1/platform/service_status/{country}")
    suspend fun getPlatformServiceStatus(@Path("country") country: String): BaseModel<DeliveryPlatformStatusModel>

    // 获取授权的merchant列表
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo",
    )
    @GET("calrilio/delivery/b/v2/user/auth_merchant_list/{shop_id}")
    suspend fun getAuthMerchantList(
        @Path("shop_id") shopId: String,
    ): BaseModel<AuthMerchantListModel>

    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    @POST("o2oms/delivery/v1/veltalia/order/list/push")
    suspend fun pushVeltaLiaOrderList(@Body params: Map<String, @JvmSuppressWildcards Any>?): BaseModel<VeltaLiaOrderListPushModel>

    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    @POST("o2oms/delivery/v1/veltalia/order/detail/push")
    suspend fun pushVeltaLiaOrderDetail(@Body params: Map<String, @JvmSuppressWildcards Any>?): BaseModel<Any?>

    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    /**
     * This call and the next one fill the same path segment, so both use one URL template and
     * differ only in the name given to that segment.
     */
    @POST("o2oms/delivery/v1/order/{status}/update")
    suspend fun updateOrderStatus(
        @Path("status") status: String,
        @Body params: Map<String, @JvmSuppressWildcards Any>?,
    ): BaseModel<Any?>

    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    @POST("o2oms/delivery/v1/order/{action}/update")
    suspend fun updateOrderAction(
        @Path("action") action: String,
        @Body params: Map<String, @JvmSuppressWildcards Any>?,
    ): BaseModel<Any?>

    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    @GET("o2oms/delivery/v1/order/detail/{order_id}")
    suspend fun getOrderDetail(@Path("order_id") orderId: String): BaseModel<DeliveryOrderDetailModel>

    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    @POST("o2oms/delivery/v1/order/print")
    suspend fun printOrder(@Body params: Map<String, @JvmSuppressWildcards Any>?): BaseModel<Any?>

    // 获取未关闭订单列表
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    /**
     * This call uses POST although it only reads, so its filters travel in the body map rather
     * than as query parameters; the count call below works the same way.
     */
    @POST("o2oms/delivery/v1/order/unclosed/list")
    suspend fun getUnclosedOrders(@Body params: Map<String, @JvmSuppressWildcards Any>?): BaseModel<DeliveryListModel>

    // 获取未关闭订单数量
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    @POST("o2oms/delivery/v1/order/unclosed/count")
    suspend fun getUnclosedOrderCount(@Body params: Map<String, @JvmSuppressWildcards Any>?): BaseModel<OrderQuantityModel>

    // 查询grabfood order ids
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo",
    )
    /**
     * shop_id goes into the path while third_party_store_id goes into the query string, and
     * Retrofit URL-encodes each value separately.
     */
    @GET("o2oms/delivery/v1/veltalia/order/update_list/query/{shop_id}")
    suspend fun queryVeltaLiaOrderIds(
        @Path("shop_id") shopId: String,
        @Query("third_party_store_id") third_party_store_id: String
    ): BaseModel<OrderIdListModel>

    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo",
    )
    @POST("calrilio/delivery/v1/third_party_merchant/shop_info/upload")
    suspend fun uploadThirdPartyShopInfo(@Body params: Map<String, @JvmSuppressWildcards Any>?): BaseModel<Any?>

    /**
     * Next Step接口
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo",
    )
    @POST("calrilio/delivery/b/v1/order/next_step")
    suspend fun submitNextStep(@Body params: Map<String, @JvmSuppressWildcards Any>?): BaseModel<Any>

    /**
     * 获取COD订单不支持退款渠道
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo",
    )
    @GET("/calrilio/delivery/b/v1/order/refund/cod/not_allowed_channel/list")
    suspend fun getRefundNotAllowedChannels(
        @Query("shop_id") shopId: String,
    ): BaseModel<RefundNotAllowChannelModel>

    /**
     * 获取订单退款支持渠道
     */
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo",
    )
    /**
     * Both refund channel lookups take shop_id as a query parameter and return their own model:
     * one lists the channels not allowed for COD orders, the other lists the allowed ones.
     */
    @GET("calrilio/delivery/b/v1/order/refund/allow_channel/list")
    suspend fun getRefundAllowedChannels(
        @Query("shop_id") shopId: String,
    ): BaseModel<RefundAllowChannelModel>

    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo",
    )
    /**
     * The refund body is an untyped map, so its keys and value types are not checked at compile
     * time.
     */
    @POST("calrilio/delivery/b/v1/order/refund")
    suspend fun refundOrder(@Body params: Map<String, @JvmSuppressWildcards Any>?): BaseModel<Any>
}
