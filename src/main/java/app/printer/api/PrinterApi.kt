package app.printer.api

import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_printer.printer.model.OfflinePrinterModel
import com.fensaren.module_printer.printer.model.PrintReceiptModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 打印机与配置相关接口 (wildcards suppressed so that Retrofit takes the maps as body types)
 */
@JvmSuppressWildcards
interface PrinterApi {

    /** 查询离线云打印机 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v2/printer/offline_cloud_printer/query")
    suspend fun queryOfflinePrinters(
        @Body params: Map<String, Any?>
    ): BaseModel<BaseListModel<OfflinePrinterModel>>

    /** 提交订单打印 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_order/v2/order/print")
    suspend fun submitPrintOrder(
        @Body params: Map<String, Any?>
    ): BaseModel<Any?>

    /** 查询小票信息 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_order/v2/print_receipt/query")
    suspend fun queryPrintReceipt(
        @Body params: Map<String, Any?>
    ): BaseModel<PrintReceiptModel>

    /** 更新打印设置 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v2/print_setting/update")
    suspend fun updatePrintSetting(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>
}
