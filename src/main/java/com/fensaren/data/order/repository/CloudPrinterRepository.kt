/*
 * Sends cloud-print jobs (order dispatch, takeaway and order labels, day-end reports) and reads
 * the shop's cloud auto-print settings through PrintApi. Each method builds a parameter map, runs
 * the API call on the IO dispatcher and turns any thrown error into a response object instead of
 * rethrowing. It then maps the response code to a Result. When a print call fails with HTTP 401,
 * the token is invalidated and a lambda repeating that call is saved in lastPrintTask.
 * reloadLastPrintTask runs it later.
 */
package com.fensaren.data.order.repository

import app.evlatra.PrintApi
import com.fensaren.data.order.exception.CloudPrinterEmptyException
import com.fensaren.data.order.exception.CloudPrinterOfflineException
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fensaren.project_common.net.TokenManager
import app.print2.DataCacheUtil
import retrofit2.HttpException

/**
 * 云打印相关接口
 */
class CloudPrinterRepository (
    private val cloudPrinterApi: PrintApi
){

    /** 因登录失效（401）未完成的最后一个云打印任务；重新登录并加载店铺后由 reloadLastPrintTask 重发 */
    private var lastPrintTask: (suspend () -> Result<Unit?>)? = null

    /**
     * Only one pending task is kept: each new 401 overwrites the previous one. The field is
     * cleared before the task runs, so a task that hits 401 again can store itself anew without
     * being wiped afterwards. The task's Result is discarded, and nothing happens when no task is
     * stored.
     */
    suspend fun reloadLastPrintTask() {
        val task = lastPrintTask ?: return
        lastPrintTask = null
        task()
    }

    /**
     * 云打印 派餐接口
     * @param shopId
     */
    suspend fun printOrder(shopId: String, orderId: String? = null, subOrderId: String? = null ,orderLevel: String? = null ,paperType: String? = null,printSpuIds: MutableList<String>? = null,extendId: String? = null): Result<Unit?> {
        // shop_id is always sent. Each optional value is added only when it is non-null and
        // non-blank, so an empty string and null both mean the key is absent.
        val params = mutableMapOf<String, Any>("shop_id" to shopId)
        if (!orderId.isNullOrBlank()) {
            params["order_id"] = orderId
        }
        if (!subOrderId.isNullOrBlank()) {
            params["sub_order_id"] = subOrderId
        }
        if (!orderLevel.isNullOrBlank()) {
            params["order_level"] = orderLevel
        }
        // The single paper type is sent as a one-element list under paper_type_list, e.g. "80mm"
        // becomes ["80mm"].
        if (!paperType.isNullOrEmpty()) {
            params["paper_type_list"] = listOf(paperType)
        }
        if (!printSpuIds.isNullOrEmpty()) {
            params["print_spu_ids"] = printSpuIds
        }
        if (!extendId.isNullOrBlank()) {
            params["extend_id"] = extendId
        }
        // Every Throwable is caught here and converted by ApiException.from(...).toResponse() into
        // a BaseModel, so the code mapping below handles network failures as well as server
        // replies.
        val response: BaseModel<Any> = withContext(Dispatchers.IO) {
            try {
                cloudPrinterApi.printOrder(params = params)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                // The retry lambda captures the same arguments, so reloadLastPrintTask repeats
                // this exact job; non-401 failures are not stored.
                if (throwable is HttpException && throwable.code() == 401) {
                    TokenManager.invalidateToken()
                    lastPrintTask = { printOrder(shopId, orderId, subOrderId, orderLevel, paperType, printSpuIds, extendId) }
                }
                ApiException.from(throwable).toResponse()
            }
        }
        // Code 0 means success; 15006 maps to the printer-offline exception and 27005 to the
        // printer-empty exception. Every other code, including those produced from caught
        // exceptions, becomes CommonApiException.
        return when (response.code) {
            0 -> {
                Result.success(null)
            }
            15006 -> Result.failure(CloudPrinterOfflineException())
            27005 -> Result.failure(CloudPrinterEmptyException())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 云打印小票接口  外带
     * @param shopId
     * @param orderId orderId
     */
    suspend fun deliveryPrintTag(shopId: String,  orderId: String?): Result<Unit?> {
        val params = mutableMapOf<String, Any>("shop_id" to shopId)
        if (!orderId.isNullOrBlank()) {
            params["order_id"] = orderId
        }
        // This follows the same flow as printOrder but calls the delivery-label endpoint, with
        // order_id as the only optional field.
        val response: BaseModel<Any> = withContext(Dispatchers.IO) {
            try {
                cloudPrinterApi.printDeliveryLabel(params = params)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (throwable is HttpException && throwable.code() == 401) {
                    TokenManager.invalidateToken()
                    lastPrintTask = { deliveryPrintTag(shopId, orderId) }
                }
                ApiException.from(throwable).toResponse()
            }
        }
        return when (response.code) {
            0 -> Result.success(null)
            15006 -> Result.failure(CloudPrinterOfflineException())
            27005 -> Result.failure(CloudPrinterEmptyException())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 云打印小票接口
     * @param shopId
     * @param orderId orderId
     */
    suspend fun printTag(shopId: String,  orderId: String?): Result<Unit?> {
        val params = mutableMapOf<String, Any>("shop_id" to shopId)
        if (!orderId.isNullOrBlank()) {
            params["order_id"] = orderId
        }
        // Same flow as deliveryPrintTag, but this calls the order-label endpoint.
        val response: BaseModel<Any> = withContext(Dispatchers.IO) {
            try {
                cloudPrinterApi.printOrderLabel(params = params)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (throwable is HttpException && throwable.code() == 401) {
                    TokenManager.invalidateToken()
                    lastPrintTask = { printTag(shopId, orderId) }
                }
                ApiException.from(throwable).toResponse()
            }
        }
        return when (response.code) {
            0 -> Result.success(null)
            15006 -> Result.failure(CloudPrinterOfflineException())
            27005 -> Result.failure(CloudPrinterEmptyException())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 云打印 结账自动打印设置结果
     */
    suspend fun getCloudAutoPrintSetting(
        shopId: String,
    ): Result<Map<String, Any?>> {
        // A 401 here invalidates the token but stores no retry, because only print jobs are
        // replayed.
        val response: BaseModel<Map<String, Any?>> = withContext(Dispatchers.IO) {
            try {
                cloudPrinterApi.getCloudAutoPrintSetting(shopId)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (throwable is HttpException && throwable.code() == 401) {
                    TokenManager.invalidateToken()
                }
                ApiException.from(throwable).toResponse()
            }
        }
        // Success needs both code 0 and non-null data; code 0 with null data is treated as a
        // failure.
        return if(response.code==0&&response.data!=null){
            Result.success(response.data!!)
        } else
            Result.failure(CommonApiException())
    }

    /**
     *云打印 请求当前商户配置的云打印结账设置，判断结账是否需要自动打印
     */
    suspend fun getCloudIsCloseAutoPrintCheckout(shopId: String):Boolean{

        // The settings list is read through DataCacheUtil, which receives this repository and the
        // shopId; it may return null.
        val list=DataCacheUtil.getCloudAutoPrintSetting(this, shopId)

        // This walks the list to the entry named "checkout", then its print_receipts list, then
        // that list's "checkout" entry and its is_open flag. The result is true only when is_open
        // is exactly false. A missing list, entry or flag, a non-Boolean value, or true all give
        // false, e.g. is_open=false gives true and an absent is_open gives false.
        return list?.run {
           val map= firstOrNull { it["name"]=="checkout" }
            val printReceipts=map?.get("print_receipts") as? List<Map<String,Any?>>
            printReceipts?.run {
                val printReceiptsNode= firstOrNull { it["name"]=="checkout" }
                val  isOpen=printReceiptsNode?.get("is_open") as? Boolean
                isOpen==false
            }
        } ?:false
    }

    /**
     * 云打印任务 日结打印
     * @param shopId 商户id
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param language 打印语言
     * @param reportTypes 打印类型
     */
    suspend fun newPrintReport(
        shopId: String,
        startTime: Long,
        endTime: Long,
        language: String,
        reportTypes:List<String>,
        isV3Report: Boolean,
    ): Result<Unit?> {
        // All five fields are always sent; an empty reportTypes list is still included as-is.
        val params = mapOf(
            "shop_id" to shopId,
            "start_time" to startTime,
            "end_time" to endTime,
            "language" to language,
            "report_types" to reportTypes,
            )
        val response: BaseModel<Any> = withContext(Dispatchers.IO) {
            try {
                // isV3Report only chooses the endpoint; both versions receive the same parameter
                // map.
                if (isV3Report) cloudPrinterApi.printReportV3(params) else cloudPrinterApi.printReportV2(params)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (throwable is HttpException && throwable.code() == 401) {
                    TokenManager.invalidateToken()
                    // The stored retry keeps isV3Report, so a replay hits the same report endpoint
                    // version.
                    lastPrintTask = { newPrintReport(shopId, startTime, endTime, language, reportTypes, isV3Report) }
                }
                ApiException.from(throwable).toResponse()
            }
        }
        return when (response.code) {
            0 -> Result.success(null)
            15006 -> Result.failure(CloudPrinterOfflineException())
            27005 ->Result.failure(CloudPrinterEmptyException())

            else -> Result.failure(CommonApiException())
        }
    }
}
