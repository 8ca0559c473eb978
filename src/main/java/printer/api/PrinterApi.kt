/*
 * Declares Retrofit suspend calls for receipt template settings, test and QR prints, local printer
 * info, print logs, print tasks and print content queries. Every call sends the same delivery
 * secret and url_key headers. The POST calls send a map body, while the two GETs put the shop ID
 * in the path instead. Replies come wrapped in BaseModel: calls that only report an outcome use
 * BaseModel<Any>, the template and printer reads return typed models, and the content and task
 * calls return raw maps.
 */
package printer.api

import com.fensaren.data.printer.model.CloudPrinterModel
import com.fensaren.data.printer.model.CustomCurrencySymbolModel
import com.fensaren.data.printer.model.LocalPrinterModel
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Request bodies here are Map<String, Any?>, so the type allows null values in a request, unlike
 * the inventory calls. Wildcards are suppressed so that Retrofit takes the maps as body types.
 */
@JvmSuppressWildcards
interface PrinterApi {

    /**
     * With BaseModel<Any>, no typed payload is parsed, so the caller gets only the wrapper and an
     * untyped body.
     */
    @POST("calrilio/printer/v1/store_receipts_template_setting/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateReceiptTemplateSetting(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * shopId fills the {shop_id} segment, and Retrofit URL-encodes it because encoded is left
     * false.
     */
    @GET("calrilio/printer/v1/store_receipts_template_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getReceiptTemplate(@Path("shop_id") shopId: String): BaseModel<ReceiptTemplateModel>

    @POST("calrilio/printer/v1/store_receipts_template_setting/print_test")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printTestReceipt(@Body params: Map<String, Any?>): BaseModel<Any>

    @POST("calrilio/printer/v1/local_printer/printer_info/upload")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun uploadLocalPrinterInfo(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * This path sits under the delivery order service rather than the printer service. Its
     * Map<String, Any> reply reaches callers untyped.
     */
    @POST("calrilio/delivery/b/v1/order/print_content/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryDeliveryPrintContent(@Body params: Map<String, Any?>): BaseModel<Map<String, Any>>

    @POST("calrilio/printer/v1/cloud_printer/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listCloudPrinters(@Body params: Map<String, Any?>): BaseModel<CloudPrinterModel>

    /**
     * This reads the v2 template detail into NewReceiptTemplateModel, which is separate from the
     * v1 setting that getReceiptTemplate returns.
     */
    @POST("calrilio/printer/v2/receipts_template/detail")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getReceiptTemplateDetail(@Body params: Map<String, Any?>): BaseModel<NewReceiptTemplateModel>

    @POST("calrilio/printer/v1/cloud_printer/print_qr_code")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printCloudQrCode(@Body params: Map<String, Any?>): BaseModel<Any>

    @GET("calrilio/printer/v1/printer_setting/currency_symbol_print_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getCurrencySymbolPrintSetting(@Path("shop_id") shopId: String): BaseModel<CustomCurrencySymbolModel>

    @POST("calrilio/printer/v1/local_printer/print_log/upload")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun uploadLocalPrintLog(@Body params: Map<String, Any?>): BaseModel<Any>

    @POST("calrilio/printer/v1/local_printer/printer_info/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryLocalPrinterInfo(@Body params: Map<String, Any?>): BaseModel<LocalPrinterModel>

    /**
     * Although this call updates a task, its reply is read as a map, not as BaseModel<Any>.
     */
    @POST("calrilio/printer/v1/local_printer/print_task/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateLocalPrintTask(@Body params: Map<String, Any?>): BaseModel<Map<String, Any>>

    /**
     * Map values here may be null, unlike the reply of queryDeliveryPrintContent, so readers of
     * this result must handle null entries.
     */
    @POST("calrilio/order/b/v3/printer/print_content/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryPrintContent(@Body params: Map<String, Any?>): BaseModel<Map<String, Any?>>
}
