/*
 * Declares the Retrofit suspend endpoints for the print service: order and delivery printing,
 * order and delivery labels, report printing in three versions, cloud printer listing, and reading
 * a shop's cloud auto-print setting. Every POST sends an untyped map as its body, and every
 * response comes wrapped in BaseModel. Each request also carries a secret header and the same
 * url_key header. @JvmSuppressWildcards keeps Map<String, Any?> free of Java wildcards, so
 * Retrofit sees plain generic types.
 */
package app.evlatra

import com.fensaren.data.order.model.cloud_print.CloudPrinterListModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 打印相关 API
 *
 */
@JvmSuppressWildcards
interface PrintApi {

    /**
     * 打印订单
     */
    @POST("o2oms/dishes_order/v2/order/print")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun printOrder(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>
    /**
     * In this interface, o2oms paths use secret:merchant and calrilio paths use secret:delivery.
     * Keep that pairing when adding endpoints.
     */
    @POST("calrilio/order/b/v3/printer/label/print")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printOrderLabel(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>
    /**
     * This posts to the delivery label path, while printOrderLabel posts to the order label path.
     * Both send the same kind of map body.
     */
    @POST("calrilio/delivery/b/v1/printer/label/print")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printDeliveryLabel(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>
    /**
     * Because this is an o2oms path, it uses the merchant secret rather than the delivery one.
     */
    @POST("o2oms/delivery/v1/order/print")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun printDeliveryOrder(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * This is the only POST whose payload is typed (CloudPrinterListModel) rather than Any.
     */
    @POST("calrilio/printer/v1/cloud_printer/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listCloudPrinters(
        @Body params: Map<String, Any?>
    ): BaseModel<CloudPrinterListModel>

    @POST("calrilio/report/v3/report/print")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printReportV3(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>

    /**
     * This is the only GET. shopId fills the {shop_id} path segment, and the setting comes back as
     * a raw map.
     */
    @GET("calrilio/printer/v1/printer_setting/cloud/auto_print/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getCloudAutoPrintSetting(
        @Path("shop_id") shopId: String
    ): BaseModel<Map<String, Any?>>
    /**
     * The v2 and v1 report endpoints take the same map body as printReportV3, and the caller
     * chooses the version.
     */
    @POST("calrilio/report/v2/report/print")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printReportV2(@Body params: Map<String, Any?>): BaseModel<Any>
    @POST("calrilio/report/v1/report/print")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printReportV1(@Body params: Map<String, Any?>): BaseModel<Any>
}
