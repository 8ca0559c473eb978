/*
 * Keeps printers and their print work list in the local database and talks to the printing server
 * for print content, receipt templates, cloud printers and settings. Local reads and writes go
 * straight to the DAOs. Server calls run on Dispatchers.IO and turn the response into a Result,
 * where code 0 means success. queryContentAndPrint runs the main print path: it fetches receipt
 * data, flattens it, fetches the template through a shared cache keyed by shop and type, and hands
 * both to PrintLineFactory.parseAndPrint together with this repository. Deleting a printer also
 * drops its connection, its queued work and its status client, all keyed by the same string.
 */
package com.fensaren.data.printer.repository

import androidx.lifecycle.LiveData
import app.dao.PrintWorkListDao
import app.dao.PrinterDao
import app.format.LanguageUtils
import app.print.PrintLineFactory
import app.printer2.PrinterConnectionService
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.printer.exception.EvlaTraNotBind
import com.fensaren.data.printer.exception.EvlaTraOffline
import com.fensaren.data.printer.model.CloudPrinterModel
import com.fensaren.data.printer.model.CustomCurrencySymbolModel
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.model.ReceiptTemplate
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.data.printer.model.UploadPrinterModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import printer.api.PrinterApi

/**
 * printerApi is internal, so it is visible across the module, and the request objects used below
 * take the whole repository as their first argument.
 */
class PrinterRepository constructor(
    private val printerDao: PrinterDao,
    internal val printerApi: PrinterApi,
    val selvaRioDao: PrintWorkListDao
) {

    /**
     * Template details per shop and template type, shared by the whole app and cleared when the
     * shop's receipt templates are set up anew, so server-side template changes are then fetched
     * again.
     */
    private val receiptTemplateCache = PrinterTemplateCache.instance()

    suspend fun savePrinter(printer: PrinterEntity) {
        printerDao.insertPrinter(printer)
    }

    /**
     * Checks a printer's QR code with the server and reports only success or failure, with no
     * payload.
     */
    suspend fun evlaTraQRCode(shopId: String, printerId: String, qrCodeUrl: String): Result<Any?> {
        val result = withContext(Dispatchers.IO) {
            // Arguments go in the order shop, QR code URL, printer id, which differs from this
            // method's own parameter order.
            evlaTraQRCodeCall(shopId, qrCodeUrl, printerId)
        }
        // Only code 0 succeeds, with null as the value; any other code fails carrying the server's
        // message.
        return if (result.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException(result.msg))
        }
    }

    /**
     * The row is removed first. The connection, work list and status manager are then addressed by
     * printerId.toString(), so id 7 clears everything registered under "7".
     */
    suspend fun deletePrinter(printerId: Int, shopId: String) {
        printerDao.deleteById(printerId)
        PrinterConnectionService.disconnect(printerId.toString())
        selvaRioDao.deleteByPrinter(printerId.toString(), shopId)
        PrinterStatusManager.getInstance().removePrinterClient(printerId.toString())
    }

    //通过sn删除打印机
    suspend fun deletePrinter(shopId: String, sn: String) {
        // Same four steps as the id variant, but every store is addressed by the serial number
        // instead.
        printerDao.deleteByShopIdAndSn(shopId, sn)
        PrinterConnectionService.disconnect(sn)
        selvaRioDao.deleteByPrinter(sn, shopId)
        PrinterStatusManager.getInstance().removePrinterClient(sn)
    }

    /**
     * Drops every print task of the shop still in the local work list, printed or not, so none of
     * them is assembled or resent afterwards.
     */
    suspend fun clearPrintTasks(shopId: String) {
        withContext(Dispatchers.IO) {
            // The largest Long serves as the cutoff, so no entry of the shop can be newer than it.
            selvaRioDao.deleteBefore(Long.MAX_VALUE, shopId)
        }
    }

    /**
     * Puts the chosen jobs of one printer back in line for printing: each is marked for fail-retry
     * with its retry count cleared, so the printer status service resends it, and the jobs are
     * returned for a printer that prints them at once. Ids with no job are skipped.
     */
    suspend fun printJobs(printIds: List<String>, printerSn: String, shopId: String): List<PrintWorkListEntity> {
        return withContext(Dispatchers.IO) {
            // Each id is looked up together with printerSn and shopId, so an id that belongs to
            // another printer also yields no job.
            printIds.mapNotNull { printId ->
                selvaRioDao.findTask(shopId, printId, printerSn)?.also { job ->
                    job.printWorkFailRetry = true
                    // When customData is null, the retry count is left as it was and only the flag
                    // is set.
                    job.customData?.retry_count = 0
                    // Both changes are saved before the job goes into the returned list, so the
                    // stored row and the returned object agree.
                    selvaRioDao.update(job)
                }
            }
        }
    }

    /** Removes the chosen jobs of one printer from the work list and returns how many went. */
    suspend fun deleteJobs(printIds: List<String>, printerSn: String, shopId: String): Int {
        return withContext(Dispatchers.IO) {
            // Adds up the count each deleteJob call returns. An empty list gives 0, and ids that
            // match nothing add 0.
            printIds.sumOf { selvaRioDao.deleteJob(it, printerSn, shopId) }
        }
    }

    /**
     * Printers whose command type is "tspl" in this shop.
     */
    suspend fun getTsplPrinters(shopId: String): List<PrinterEntity> {
        return printerDao.findPrintersByCommandType(shopId, "tspl")
    }

    suspend fun getPrinters(shopId: String): List<PrinterEntity> {
        return printerDao.findPrintersByShopId(shopId)
    }

    fun observePrinters(shopId: String): LiveData<List<PrinterEntity>> {
        return printerDao.observePrintersByShopId(shopId)
    }

    /**
     * isRetry defaults to true, so a plain call lists the shop's printers marked for retry.
     */
    suspend fun fetchPrinters(shopId: String, isRetry: Boolean = true): List<PrinterEntity> {
        return printerDao.findRetryPrintersByShopId(shopId, isRetry)
    }

    /**
     * 获取自定义币种
     * @param shopId
     */
    suspend fun getCustomCurrencySymbol(shopId: String): Result<CustomCurrencySymbolModel> {
        val result = withContext(Dispatchers.IO){
            customCurrencySymbolCall(shopId)
        }
        // Success needs both code 0 and non-null data. A failure carries no server message here.
        return if (result.code == 0 && result.data != null){
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }


    suspend fun getPrinterById(id: Int): PrinterEntity? {
        return printerDao.findById(id)
    }

    suspend fun getPrinterBySn(shopId: String, sn: String): PrinterEntity? {
        return printerDao.findByShopIdAndSn(shopId, sn);
    }

    suspend fun getUniversalReceiptPrinters(shopId: String): List<PrinterEntity> {
        return printerDao.findPrintersByCommandType(shopId, "universal_receipt")
    }
    fun observeUniversalReceiptPrinters(shopId: String): LiveData<List<PrinterEntity>> {
        return printerDao.observePrintersByCommandType(shopId, "universal_receipt")
    }

    /**
     * 打印机测试打印
     * @param shopId 门店id
     * @param printerId 打印机的 Entity Id
     * @param templateModel 票据模板
     */
    suspend fun printerTest(
        shopId: String,
        printerId: String,
        templateModel: ReceiptTemplate
    ): Result<Boolean> {
        // The request body holds the template object itself, next to the shop and printer ids.
        val extra = mutableMapOf<String , Any>()
        extra["shop_id"] = shopId
        extra["printer_id"] = printerId
        extra["template"] = templateModel
        val result = withContext(Dispatchers.IO) {
            printerTestCall(extra)
        }
        // Two server codes map to EvlaTraOffline and EvlaTraNotBind so callers can tell them
        // apart. Any other non-zero code gives a plain CommonApiException.
        return when(result.code) {
            0 -> Result.success(true)
            15006 -> Result.failure(EvlaTraOffline())
            27005 -> Result.failure(EvlaTraNotBind())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 获取云打印机
     * @param shopId
     */
    suspend fun queryCloudPrinter(
        shopId: String
    ): Result<CloudPrinterModel> {
        val extra = mutableMapOf<String , Any>()
        extra["shop_id"] = shopId
        // Only the first page of up to 100 entries is requested, and no further pages are fetched.
        extra["page_size"] = 100
        extra["page_num"] = 1
        val result = withContext(Dispatchers.IO) {
            cloudPrinterQueryCall(extra)
        }
        return if (result.code == 0 && result.data != null)
            Result.success(result.data!!)
        else
            Result.failure(CommonApiException())
    }

    suspend fun queryContentAndPrint(
        shopId: String,
        orderId: String = "",
        subOrderId: String = "",
        receiptType: String,
        printCondition: String = "",
        extendId: String = "",
        printerEntity: PrinterEntity,
        count: Int = 1,
        kitchenSetting: KitchenSetting? = null,
        is_delivery: Boolean = false,  // 是否为外卖专送
        printSpuIds: List<String> = emptyList(), // 指定SPU ID
        onFailure: ((errorMsg: String) -> Unit)? = null,
        taskId: String? = null,
        addPrintWorkTime: Long? = 0L, // 补发打印原任务添加时间
        isThirdDelivery: Boolean = false, // 是否为第三方外卖
        platform: String? = null, // 第三方外卖平台
        sync_to_platform: String? = null, // 订单同步的平台
        cancelPrintingCall: (() -> Unit)? = null // 内容已交给打印机后调用（补打结束）
    ) {
        // The app language is read once per call and sent with the content request, unless it is
        // empty.
        val language = LanguageUtils.getAppLanguage();
        // 查询打印内容
        val printDataResult =
            queryPrintContent(
                shopId,
                receiptType,
                orderId,
                printCondition,
                extendId,
                language,
                is_delivery,
                printSpuIds,
                platform,
                sync_to_platform
            )
        // If either query fails, onFailure gets the message and parseAndPrint is skipped.
        // cancelPrintingCall is not run in that case.
        if (printDataResult.isSuccess) {
            val printData = printDataResult.getOrThrow()
            // 查询模板内容
            val templateResult = queryReceiptsTemplateDetail(shopId, receiptType)
            if (templateResult.isSuccess) {
                // The repository is passed along with both results. The template is taken with
                // getOrNull even though success was just checked.
                PrintLineFactory.parseAndPrint(
                    this,
                    count,
                    printData,
                    templateResult.getOrNull(),
                    printerEntity,
                    kitchenSetting,
                    shopId = shopId,
                    orderId = orderId,
                    subOrderId = subOrderId,
                    taskId = taskId,
                    receiptType = receiptType,
                    addPrintWorkTime = addPrintWorkTime,
                    is_delivery = is_delivery,
                    isThirdDelivery = isThirdDelivery
                )
                // Runs only on the success path, after parseAndPrint returns.
                cancelPrintingCall?.invoke()
            } else {
                templateResult.exceptionOrNull()?.let {
                    // Both query methods build their failures only from CommonApiException, so the
                    // cast holds for them. A null msg is reported as an empty string.
                    onFailure?.invoke((it as CommonApiException).msg ?: "")
                }
            }
        } else {
            printDataResult.exceptionOrNull()?.let {
                onFailure?.invoke((it as CommonApiException).msg ?: "")
            }
        }
    }

    //查询打印内容
    private suspend fun queryPrintContent(
        shopId: String,
        receiptType: String,
        orderId: String,
        printCondition: String,
        extendId: String,
        language: String,
        is_delivery: Boolean,
        printSpuIds: List<String>,
        platform: String? = null,
        syncToPlatform: String? = null
    ): Result<Map<String, Any>> {
        // The server knows no kitchen_remove_dish content, so it is requested as food_back.
        val finalReceiptType = if (receiptType == "kitchen_remove_dish") "food_back" else receiptType
        val extra = mutableMapOf<String , Any>()
        extra["shop_id"] = shopId
        extra["receipt_type"] = finalReceiptType
        // Empty strings, lists and nulls are left out of the body entirely rather than sent empty.
        if (orderId.isNotEmpty()) {
            extra["order_id"] = orderId
        }
        if (printCondition.isNotEmpty()) {
            extra["print_condition"] = printCondition
        }
        if (extendId.isNotEmpty()) {
            extra["extend_id"] = extendId
        }
        if (language.isNotEmpty()) {
            extra["language"] = language
        }
        if (printSpuIds.isNotEmpty()) {
            extra["print_spu_ids"] = printSpuIds
        }
        if (!platform.isNullOrEmpty()) {
            extra["platform"] = platform
        }
        if (!syncToPlatform.isNullOrEmpty()) {
            extra["sync_to_platform"] = syncToPlatform
        }
        val result = withContext(Dispatchers.IO) {
            // Delivery orders use a separate content endpoint that takes the same body.
            if (is_delivery) {
                deliveryPrintContentCall(extra)
            } else {
                printContentCall(extra)
            }
        }
        return if (result.code == 0 && result.data != null) {
            // 展开 Map 类型的数据项，保留 List 类型的数据项
            val extractedData = linkedMapOf<String, Any>()
            // Nested maps are merged into one flat map and top-level lists are kept under their
            // key; other values are dropped. For example, {"order":{"id":1},"items":[a],"count":3}
            // becomes {"id":1,"items":[a]}. A key repeated across nested maps keeps the value of
            // the map merged last, and the linked map preserves insertion order.
            for (key in result.data!!.keys) {
                val v = result.data!![key]
                when (v) {
                    is Map<*, *> -> {
                        @Suppress("UNCHECKED_CAST")
                        extractedData.putAll(v as Map<String, Any>)
                    }
                    is List<*> -> {
                        @Suppress("UNCHECKED_CAST")
                        extractedData[key] = v as List<*>
                    }
                    else -> {
                        // 忽略其他类型的数据
                    }
                }
            }
            Result.success(extractedData)

        } else {
            // The whole response is serialized into the message so onFailure can show what the
            // server sent.
            Result.failure(CommonApiException("response: ${GsonUtils.toJson(result)}"))
        }
    }

    //获取打印机票据配置
    suspend fun queryReceiptSetting(shopId: String): Result<ReceiptTemplateModel> {
        // Unlike the template detail, this setting is fetched from the server on every call.
        val result = withContext(Dispatchers.IO) {
            receiptTemplateCall(shopId)
        }
        return if (result.code == 0 && result.data != null) {
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    //获取打印票据模板详情
    suspend fun queryReceiptsTemplateDetail(shopId: String, templateType: String): Result<NewReceiptTemplateModel> {
        // 退菜模板使用 food_back 作为 key
        val finalTemplateType = if (templateType == "kitchen_remove_dish") "food_back" else templateType
        // The body sends the mapped type, so kitchen_remove_dish fetches the food_back template.
        val extra = mutableMapOf(
            "shop_id" to shopId,
            "template_type" to finalTemplateType
        )

        // 生成缓存键
        val cacheKey = "${shopId}_$templateType"
        
        // 检查缓存
        receiptTemplateCache[cacheKey]?.let { 
            // The cache key uses the unmapped templateType, so kitchen_remove_dish and food_back
            // get separate entries even though they fetch the same template.
            return Result.success(it)
        }
        
        // 缓存未命中，请求API
        val result = withContext(Dispatchers.IO) {
            // The request object is built from the repository and the body, then invoked as a
            // function on the IO dispatcher.
            ReceiptTemplateDetailRequest(this@PrinterRepository, extra)()
        }
        
        // Only a successful, non-null response is cached. A failure stores nothing, so the next
        // call asks the server again.
        return if (result.code == 0 && result.data != null) {
            // 存储到缓存
            receiptTemplateCache[cacheKey] = result.data!!
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException("response: ${GsonUtils.toJson(result)}"))
        }
    }

    //同步打印任务状态
    suspend fun syncPrintTaskStatus(shopId: String, status: String, taskId: String): Result<Any> {
        // Reports a print task's status to the server. Only code 0 succeeds, and the empty-string
        // value carries no data.
        val extra = mutableMapOf(
            "shop_id" to shopId,
            "status" to status,
            "task_id" to taskId
        )
        val result = withContext(Dispatchers.IO) {
            SyncPrintTaskStatusRequest(this@PrinterRepository, extra)()
        }
        return if (result.code == 0) {
            Result.success("")
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 上传pad本地存储的打印机设置
     * @param shopId 门店id
     */
    suspend fun uploadLocalPrinterSetting(
        shopId: String,
        printer: List<UploadPrinterModel>,
        autoSetting: String,
        systemSource: String = "tablet"
    ): Result<Boolean> {
        // The device manufacturer and model are added to the body. systemSource defaults to
        // "tablet".
        val extra = mapOf(
            "auto_print_setting_origin_data" to autoSetting,
            "device_brand" to DeviceUtils.getManufacturer(),
            "device_model" to DeviceUtils.getModel(),
            "shop_id" to shopId,
            "system_source" to systemSource,
            "printer_list" to printer
        )
        val result = withContext(Dispatchers.IO) {
            uploadLocalPrinterSettingCall(extra)
        }
        // Every non-zero code gives the same message-less CommonApiException.
        return when (result.code) {
            0 -> Result.success(true)
            else -> Result.failure(CommonApiException())
        }
    }

    // 向外界提供 解析打印内容任务的状态文案
    val parseStageMessages = mapOf(
        1 to "WebSocket 下发打印请求",
        2 to "进入后厨打印配置",
        3 to "进入前台打印配置",
        4 to "请求到打印数据",
        5 to "请求到打印模板数据",
        6 to "开始解析打印模板数据",
        99 to "失败原因：",
        100 to "解析成功，开始打印",
    )

    // 向外界提供 打印内容任务的状态文案
    val printStageMessages = mapOf(
        1 to "WebSocket 下发打印请求",
        2 to "进入打印配置",
        3 to "请求delivery订单成功",
        4 to "请求sub_order订单成功",
        99 to "失败原因：",
        100 to "解析成功，开始打印",
    )
}
