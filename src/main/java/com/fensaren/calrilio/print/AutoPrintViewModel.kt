package com.fensaren.calrilio.print

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import app.events.AppWebSocketManager
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.printer.work.PrintStatusWorkListRepository
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.OrderPrintChannelHelper
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_common.ws.WebSocketHub
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.project_common.new_printer.connectStatus.PrintTaskState
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import events.PrintWorkEvents
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.print3.PrinterHelper
import reporting.ErrorReporter
import user.UserRepository
import java.util.concurrent.Executors

/**
 * ViewModel that also acts as a lifecycle observer: once added to an owner it starts watching the
 * shop's print work list and printer status streams from onCreate, and retryPrint re-sends a
 * single stored print work to its printer using that printer's order or kitchen settings.
 */
class AutoPrintViewModel constructor(
    val shopRepository: ShopRepository,
    val printerRepository: PrinterRepository,
    val deliveryRepository: DeliveryRepository,
    val orderRepository: OrderRepository,
    val userRepository: UserRepository,
    val printStatusWorkListRepository: PrintStatusWorkListRepository,
    val printDispatcher: PrintJobScheduler
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Filled asynchronously by loadShopSettings and stays null until that coroutine has finished.
     */
    private var shopOperateSetting: ShopOperateSettingModel? = null
    /**
     * The shared PrinterStatusManager singleton, fetched once when the ViewModel is created.
     */
    private val printerStatusManager = PrinterStatusManager.getInstance()
    private val printing: MutableState<Boolean> = mutableStateOf(false)
    private val singleThreadDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private var printWorkJob: Job? = null

    /**
     * Each onCreate of an owner starts a new set of subscriptions tied to that owner, so the
     * ViewModel has to be registered as an observer of the owner for any auto-print handling to
     * begin.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        subscribePrintWork(owner)
    }

    // ─────────────────────────────────────────────
    // 订阅打印任务
    // ─────────────────────────────────────────────

    private fun subscribePrintWork(owner: LifecycleOwner) {
        // All subscriptions run in one viewModelScope coroutine, which runs on the main
        // dispatcher, so LiveData.observe is called on the main thread. The try/catch covers only
        // the LiveData setup; if the DAO query throws, the exception is swallowed and the flow
        // collection below still starts.
        printWorkJob?.cancel()
        printWorkJob = viewModelScope.launch {
            try {
                // The work list is scoped to the shop id from the current user info, and an empty
                // string is used when no user info is available.
                val printWorkListLiveData = printerRepository.selvaRioDao.observeByShop(userRepository.getUserInfo()?.user?.shopId ?: "", 10)
                // The observer is bound to the owner's lifecycle, so updates stop when that owner
                // is destroyed, independent of the ViewModel's own scope.
                printWorkListLiveData.observe(owner) { printWorks ->
                    if (printWorks.isNotEmpty()) {
                        printStatusWorkListRepository.updateEarliestPrintWork(printWorks.toMutableList())
                    } else {
                        // An empty work list clears the earliest waiting job's printer, so none
                        // outlives the works it belonged to.
                        PrinterStatusManager.getInstance().currentEarliestPrintParam.clear()
                    }
                }
            } catch (e: Exception) { }

            // Every state change of a print task is synced to the back office; a failed task is
            // marked for the printer status service to resend; a printed one completes its work
            // (PrinterStatusManager.taskFlow is the one stream of task changes).
            PrinterStatusManager.getInstance().taskFlow().collectWithLifecycle(owner) { printerStatusSync(this@AutoPrintViewModel, it) }
            PrinterStatusManager.getInstance().taskFlow().filter { it.state == PrintTaskState.failed }.buffer().collectWithLifecycle(owner) { printStatusUpdater(this@AutoPrintViewModel, it) }
            // Work resent from the print work list that carries custom data instead of models.
            PrintWorkEvents.customDataFlow().buffer().collectWithLifecycle(owner) { printWorkLaunchAction(it, this@AutoPrintViewModel) }
            // Print messages pushed to this device (new orders, kitchen tickets, labels).
            AppWebSocketManager.printerPrint.buffer().collectWithLifecycle(owner) { PrintTaskFilter(viewModelScope, this@AutoPrintViewModel).emit(it) }
            // Print jobs this tablet queued itself (ShopUtil.autoPrintOrder, the label prints): each
            // printed as an internal message of its receipt type (printType), task (printId) and
            // sub-order (subOrderId, the extend id).
            WebSocketHub.retryPrintChannel.receiveAsFlow().collectWithLifecycle(owner) { job ->
                val message = job.copy(receiptType = job.printType, taskId = job.printId, extend_id = job.subOrderId, is_label_print = job.printType == "label", isInternalMessage = true)
                viewModelScope.launch(Dispatchers.Default) { InternalMessagePrintCoroutine(message, this@AutoPrintViewModel).run() }
            }
            PrinterStatusManager.getInstance().taskFlow().filter { it.state == PrintTaskState.printed }.buffer().flowOn(Dispatchers.IO).collectWithLifecycle(owner) { delayedPrintStatusSync(this@AutoPrintViewModel, it) }
            // A plain collect, so this call suspends until viewModelScope ends or an owner is created again.
            // PrintWorkCollector launches each print in viewModelScope, so a print under way is not
            // cancelled with this collection.
            printStatusWorkListRepository.getEventFlow().filterIsInstance<PrintWorkListEntity>().buffer().collect(PrintWorkCollector(viewModelScope, this@AutoPrintViewModel))
        }
    }

    /**
     * Runs in the background and returns at once; callers reading shopOperateSetting right after
     * may still see null.
     */
    fun loadShopSettings() {
        viewModelScope.launch {
            shopOperateSetting = ShopUtil.loadOperateSetting(shopRepository, false)
        }
    }

    // ─────────────────────────────────────────────
    // 重试处理
    // ─────────────────────────────────────────────

    fun retryPrint(printWork: PrintWorkListEntity) {
        // Runs on the IO dispatcher because it does repository lookups and print calls. Nothing is
        // returned; every failure is reported through ErrorReporter or skipped silently.
        viewModelScope.launch(Dispatchers.IO) {
            val printer = printerRepository.getPrinterBySn(ShopUtil.resolveShopId(shopRepository), printWork.printerSn.orEmpty())
            // A work whose printer serial no longer matches a stored printer for the shop is
            // reported immediately and abandoned.
            if (printer == null) {
                val shopId = ShopUtil.resolveShopId(shopRepository)
                ErrorReporter.report("Print", mapOf("func" to "print", "msg" to "没有找到打印机", "shopId" to shopId, "sn" to printWork.printerSn), upload = true)
                return@launch
            }
            // A work with no custom data is dropped without any report.
            val custom = printWork.customData ?: return@launch

            // The resolved paper type has two uses: it picks which receipt entries are printed,
            // and it is passed on to printReceipt. A null receiptType is treated as an empty
            // string here and in the branch test below.
            val paperTypeInt = PrinterHelper.resolvePrintType(custom.print_condition.orEmpty(), custom.receiptType ?: "", custom)
            val receiptType = custom.receiptType ?: ""

            // Receipt types "remove_dish_receipt" and "preparation" take the kitchen path further
            // down. Every other type, including a missing one, takes the order-setting path in
            // this block.
            if (receiptType != "remove_dish_receipt" && receiptType != "preparation") {
                // A null or empty list is reported without stopping here. A null list ends the
                // retry at the next step, while an empty one just leaves the loop with nothing to
                // print.
                if (printer.print_setting.order_setting_list.isNullOrEmpty()) {
                    ErrorReporter.report(
                        "Print",
                        mapOf(
                            "func" to "retryHandlePrint",
                            "msg" to "printer.print_setting.order_setting_list.isNullOrEmpty()",
                            "printerSn" to printer.sn,
                            "printerName" to printer.name,
                            "orderId" to custom.order_id,
                            "deviceType" to custom.device_type,
                            "printCondition" to custom.print_condition,
                            "receiptType" to custom.receiptType,
                            "taskId" to custom.taskId,
                            "trigger_source" to custom.trigger_source,
                            "isInternalMessage" to custom.isInternalMessage
                        )
                    )
                }

                val orderSettingList = printer.print_setting.order_setting_list ?: return@launch
                for (orderSetting in orderSettingList) {
                    // User id and device id do not change between iterations; they are recomputed
                    // for each order setting.
                    val userId = userRepository.getUserInfo()?.user?.userId
                    val deviceId = DeviceUtils.getUniqueDeviceId()
                    val canPrint = OrderPrintChannelHelper.shouldPrint(
                        printRangeMode = orderSetting.printRangeMode,
                        channelSetting = orderSetting.printChannelSetting,
                        legacyIsPrintOtherDeviceOrder = orderSetting.isPrintOtherDeviceOrder,
                        legacyIsPrintNotMerchantPlaceOrder = orderSetting.isPrintNotMerchantPlaceOrder,
                        customData = custom,
                        currentUserId = userId,
                        currentDeviceId = deviceId
                    )
                    // In the order path, as in the kitchen path below, a setting whose range does
                    // not match is skipped and the next order setting is tried.
                    if (!canPrint) {
                        ErrorReporter.report("Print", mapOf(
                            "func" to "retryHandlePrint",
                            "msg" to "打印范围设置不匹配，跳过",
                            "printerSn" to printer.sn,
                            "printerName" to printer.name,
                            "orderId" to custom.order_id,
                            "deviceType" to custom.device_type,
                            "printCondition" to custom.print_condition,
                            "receiptType" to custom.receiptType,
                            "taskId" to custom.taskId,
                            "trigger_source" to custom.trigger_source,
                            "order_source" to custom.order_source,
                            "isInternalMessage" to custom.isInternalMessage
                        ))
                        continue
                    }

                    val receiptList = orderSetting.receipt_setting
                    // A setting with no receipt list is reported and the next order setting is
                    // tried.
                    if (receiptList == null) {
                        ErrorReporter.report(
                            "Print",
                            mapOf(
                                "func" to "retryHandlePrint",
                                "printType" to "auto",
                                "phase" to "failed",
                                "errMsg" to "orderSetting.receipt_setting?.filter { it.paper_type == paperType && it.count > 0 } == null",
                                "printerSn" to printer.sn,
                                "printerName" to printer.name,
                                "orderId" to custom.order_id,
                                "deviceType" to custom.device_type,
                                "printCondition" to custom.print_condition,
                                "receiptType" to custom.receiptType,
                                "taskId" to custom.taskId,
                                "trigger_source" to custom.trigger_source,
                                "isInternalMessage" to custom.isInternalMessage
                            )
                        )
                        continue
                    }

                    // Only receipt entries for the resolved paper type with a positive count are
                    // printed, each `count` times. For example, entries (type A, 2), (type A, 0)
                    // and (type B, 1) with resolved type A lead to one printReceipt call with
                    // times = 2.
                    for (receipt in receiptList.filter { it.paper_type == paperTypeInt && it.count > 0 }) {
                        // The order id is passed as both orderId and subOrderId. The failure
                        // callback logs and reports the message. The cancel callback starts a
                        // RetryPrintAction in this same coroutine's scope, so that work is
                        // cancelled along with it.
                        printerRepository.queryContentAndPrint(
                            shopId = ShopUtil.resolveShopId(shopRepository),
                            orderId = custom.order_id.orEmpty(),
                            subOrderId = custom.order_id.orEmpty(),
                            receiptType = paperTypeInt,
                            printCondition = custom.print_condition.orEmpty(),
                            extendId = custom.extend_id.orEmpty(),
                            printerEntity = printer,
                            count = receipt.count,
                            is_delivery = PrinterHelper.shouldPrintReceipt(custom, paperTypeInt, custom.print_condition.orEmpty()),
                            taskId = custom.taskId,
                            addPrintWorkTime = custom.addPrintWorkTimestamp,
                            onFailure = { msg -> logPrintError(custom, msg) },
                            cancelPrintingCall = { retryWithAction(this@launch, custom, paperTypeInt, printer, receipt) }
                        )
                        // A "done" report is sent for each receipt entry as soon as its
                        // printReceipt call returns.
                        ErrorReporter.report(
                            "print",
                            mapOf(
                                "func" to "retryHandlePrint",
                                "phase" to "done",
                                "printType" to "auto",
                                "shopId" to ShopUtil.resolveShopId(shopRepository),
                                "orderId" to custom.order_id,
                                "subOrderId" to custom.order_id,
                                "paperType" to paperTypeInt,
                                "printCondition" to custom.print_condition,
                                "printerEntity" to printer,
                                "extendId" to custom.extend_id,
                                "count" to receipt.count,
                                "is_delivery" to PrinterHelper.shouldPrintReceipt(custom, paperTypeInt, custom.print_condition.orEmpty()),
                                "taskId" to custom.taskId,
                                "addPrintWorkTime" to custom.addPrintWorkTimestamp,
                            )
                        )
                    }
                }
                // Keeps order receipts from falling through to the kitchen path.
                return@launch
            }

            val userId = userRepository.getUserInfo()?.user?.userId
            val deviceId = DeviceUtils.getUniqueDeviceId()
            // A printer with no kitchen settings ends the retry without any report.
            val kitchenSettings = printer.print_setting.kitchen_setting_list ?: return@launch

            for (setting in kitchenSettings) {
                val canPrint = OrderPrintChannelHelper.shouldPrint(
                    kitchenSetting = setting,
                    customData = custom,
                    currentUserId = userId,
                    currentDeviceId = deviceId
                )
                // A kitchen setting whose range does not match is reported and skipped, and the
                // remaining kitchen settings are still checked.
                if (!canPrint) {
                    ErrorReporter.report("Print", mapOf(
                        "func" to "retryHandlePrint",
                        "msg" to "后厨打印范围设置不匹配，跳过",
                        "printerSn" to printer.sn,
                        "printerName" to printer.name,
                        "orderId" to custom.order_id,
                        "trigger_source" to custom.trigger_source,
                        "order_source" to custom.order_source,
                        "taskId" to custom.taskId
                    ))
                    continue
                }

                // Kitchen settings without a receipt list are skipped without a report. The same
                // paper-type and positive-count filter applies as in the order path.
                val receiptList = setting.receipt_setting ?: continue
                for (receipt in receiptList.filter { it.paper_type == paperTypeInt && it.count > 0 }) {
                    // Kitchen printing also passes the matching setting, platform data, and an
                    // aggregation flag that is true only when sub_type is "thirdparty_sync". No
                    // failure or cancel callbacks are given here.
                    printerRepository.queryContentAndPrint(
                        shopId = ShopUtil.resolveShopId(shopRepository),
                        orderId = custom.order_id.orEmpty(),
                        receiptType = paperTypeInt,
                        printCondition = custom.print_condition.orEmpty(),
                        extendId = custom.extend_id.orEmpty(),
                        printerEntity = printer,
                        kitchenSetting = setting,
                        count = receipt.count,
                        is_delivery = PrinterHelper.shouldPrintReceipt(custom, paperTypeInt, custom.print_condition.orEmpty()),
                        isThirdDelivery = custom.sub_type == "thirdparty_sync",
                        platform = custom.platform,
                        sync_to_platform = custom.syncPlatform,
                        taskId = custom.taskId,
                        addPrintWorkTime = custom.addPrintWorkTimestamp
                    )
                }
            }
        }
    }

    /**
     * Launches on IO within the caller's scope, so the new work is cancelled together with that
     * scope. It constructs a RetryPrintAction from the same custom data, paper type, printer and
     * receipt entry that the cancelled print used.
     */
    private fun retryWithAction(scope: CoroutineScope, custom: CustomData, paperType: String, printer: PrinterEntity, receipt: ReceiptSetting) {
        scope.launch(Dispatchers.IO) {
            retryPrintAction(custom, paperType, printer, receipt)
        }
    }

    /**
     * Writes the message to Logcat under the tag "print" and sends an immediate report that
     * includes the custom data as converted by GsonUtils.toJson.
     */
    private fun logPrintError(custom: CustomData, msg: String) {
        Log.e("print", msg)
        ErrorReporter.report("print", mapOf(
            "func" to "retryHandlePrint",
            "err msg" to msg,
            "CustomData" to GsonUtils.toJson(custom)
        ), upload = true)
    }

    /**
     * Collects the flow in the owner's lifecycle scope while the owner is at least created,
     * handing each value to action; a failing value is reported and collection goes on.
     */
    private fun <T> Flow<T>.collectWithLifecycle(owner: LifecycleOwner, action: suspend (T) -> Unit) {
        val flow = this
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                flow.collect { value ->
                    try {
                        action(value)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        ErrorReporter.report("Exception", mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (value?.javaClass?.simpleName ?: "null"),
                        ), upload = true)
                    }
                }
            }
        }
    }

}
