/*
 * Backs the print-job screen: it holds Compose state for refresh, loading, search and status
 * filter, and a set of selected job keys that the print and delete actions read when they are not
 * working on a single job. Printing first sends the chosen ids to the printer repository, then,
 * for universal printers, turns the returned jobs into printer commands through assemblyPrintTask.
 * Connecting picks a path by brand and connection type, and a finished connection schedules a
 * delayed reprint of recent jobs from the cached printWorkList, so that list should be filled
 * before a connection completes.
 */
package com.fensaren.module_printer.printer.job.viewModel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.printing.PrintingDataFormat
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.LabelValueBean
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.model.PrintJobKey
import com.fensaren.module_printer.printer.model.toKey
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import event.AppEventHub
import com.fensaren.module_common.model.EventModel
import events.PrintWorkEvents
import util.isTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.printer.BluetoothHelper
import app.printer2.PrinterService
import app.printer2.PrinterConnectionService
import kotlinx.coroutines.Dispatchers
import app.utils.ResourceHelper
import app.common.util.ToastUtil
import util.StringChecks

/**
 * shopRepository is only used to resolve the shop id sent with every print and delete request.
 */
class PrintJobFragmentViewModel(
     private val shopRepository: ShopRepository,
     private val printRepository: PrinterRepository
) : ViewModel() {

    // ======================== UI 状态 ========================

    /** 下拉刷新状态 */
    val refreshing = mutableStateOf(false)

    /** 当前选中的 key 集合（用于勾选模式） */
    val selectedKeys = mutableStateOf<Set<PrintJobKey>>(emptySet())

    /** 是否显示加载动画 */
    val showLoading = mutableStateOf(false)

    /** 是否显示搜索弹窗 */
    val dialogVisible = mutableStateOf(false)

    /** 搜索关键字 */
    var filterText = ""

    /** 当前页码 */
    var pageIndex = 0

    /** 是否正在打印 */
    var isPrinting = false

    /** 已打印数量 */
    val printedCount = mutableStateOf(0)

    /** 当前筛选的状态值 */
    val selectedStatus = mutableStateOf(
        LabelValueBean(
            label = ResourceHelper.getString(R.string.transaction_all_status),
            value = ""
        )
    )

    /** 打印任务列表缓存 */
    var printWorkList: List<PrintWorkListEntity>? = null

    /** 状态选项列表 */
    val statusOptions = listOf(
        LabelValueBean(ResourceHelper.getString(R.string.transaction_all_status), ""),
        LabelValueBean(ResourceHelper.getString(R.string.print_failed), "Failed"),
        LabelValueBean(ResourceHelper.getString(R.string.print_pending), "Pending"),
        LabelValueBean(ResourceHelper.getString(R.string.print_expired), "Expired")
    )

    // ======================== 选择管理 ========================

    /** 判断打印任务是否被选中 */
    fun isSelected(job: PrintWorkListEntity): Boolean {
        // Jobs are compared by the key from toKey, so two entity objects with the same key count
        // as one selection.
        return selectedKeys.value.contains(job.toKey())
    }

    /** 切换打印任务选中状态 */
    fun toggleSelected(job: PrintWorkListEntity) {
        val key = job.toKey()
        val current = selectedKeys.value
        // A new set is always assigned instead of changing the old one, so the state sees a new
        // value and the UI recomposes; a present key is removed, otherwise added.
        selectedKeys.value = if (key in current) {
            current - key
        } else {
            current + key
        }
    }

    /** 清空所有选中项 */
    fun clearSelectedKeys() {
        selectedKeys.value = emptySet()
    }

    /** 根据给定的打印任务列表更新选中集合 */
    fun updateSelectedKeys(currentPrintList: List<PrintWorkListEntity>?) {
        if (currentPrintList != null) {
            // Replaces the whole selection with every job in the list, acting as select all; a
            // null list leaves the selection as it is.
            selectedKeys.value = currentPrintList.map { it.toKey() }.toSet()
        }
    }

    // ======================== 打印操作 ========================

    /** 打印指定任务（单个或选中的多个） */
    fun printJobs(isPrintSingle: Boolean, printer: PrinterEntity,printId: String?) {
        viewModelScope.launch(Dispatchers.Default) {
            // 如果不是单个打印且没有选中项，提示选择订单
            if (!isPrintSingle && selectedKeys.value.isEmpty()) {
                ToastUtil.showPlainRes(R.string.print_select_order)
                return@launch
            }

            // 如果是单个打印但没有传入 ID，提示选择订单
            if (isPrintSingle && printId.isNullOrEmpty()) {
                ToastUtil.showPlainRes(R.string.print_select_order)
                return@launch
            }

            // 检查打印机连接状态
            val status = PrinterStatusManager.instance
                .statusMap[printer.sn]

            // A printer with no entry in statuses() yields null, which also fails this check and
            // shows the error toast.
            if (status != PrinterStatus.connected) {
                ToastUtil.showFailureIcon(R.string.printer_failed_content)
                return@launch
            }

            ToastUtil.showPlainRes(R.string.printer_printing)
            // printId!! cannot throw here because the single case with a null or empty id has
            // already returned above.
            val selectIds: List<String> = if(isPrintSingle){
                listOf(printId!!)
            }else{
                selectedKeys.value.map { it.printId }
            }
            // 调用仓库接口进行打印
            val currentSuccessList = printRepository.printJobs(
                selectIds,
                printer.sn,
                ShopUtil.resolveShopId(shopRepository)
            )

            // Universal 打印机需要先建立连接
            if (printer.printer_brand == "universal") {
                // Only universal printers print locally after the repository call; for other
                // brands that call is the last step. A serial that is an IP address must be
                // connected over LAN first; if its connection is busy, nothing prints and no toast
                // appears.
                if (StringChecks.isIpAddress(printer.sn)) {
                    val connectionManager = PrinterConnectionManager
                    if (!connectionManager.isBusy(printer.sn)) {
                        connectionManager.connectAsync(
                            PrinterInfoModel(printer.sn, PrinterConnectType.lan),
                            false,
                            {
                                // 打印成功
                                ToastUtil.showSuccess(R.string.common_print_success)
                                // Runs only in the first callback of connectAsync, so the jobs
                                // returned by the repository are printed after the connection is
                                // set up.
                                assemblyPrintTask(currentSuccessList)
                            },
                            {
                                // 打印失败
                                ToastUtil.showFailureIcon(R.string.printer_failed_title)
                            }
                        )
                    }
                } else {
                    // A universal printer whose serial is not an IP address prints the returned
                    // jobs at once, with no connection step.
                    assemblyPrintTask(currentSuccessList)
                }
            }
        }
    }

    // ======================== 打印数据组装 ========================

    /** 将打印任务列表转换为实际的打印指令 */
    private fun assemblyPrintTask(printWorkList: List<PrintWorkListEntity>) {
        for (entity in printWorkList) {
            // Each entity either carries a JSON models payload or falls back to customData; an
            // entity with neither is skipped.
            val modelsJson = entity.models
            if (!modelsJson.isNullOrEmpty() && modelsJson.length > 0) {
                // 解析 JSON 格式的打印数据
                val printingDataFormat = Gson().fromJson<PrintingDataFormat>(
                    entity.models,
                    object : TypeToken<PrintingDataFormat>() {}.type
                )

                // A missing count means one copy; a count of zero or less runs the loop zero
                // times, so nothing is printed.
                val copies = printingDataFormat.count ?: 1

                // 按份数循环打印
                for (i in 0 until copies) {
                    // With more than one copy each gets its own task id: taskId T1 with count 3
                    // gives T1_0, T1_1 and T1_2, count 1 keeps T1, and an empty taskId is sent as
                    // an empty string. Resolution falls back to 180dpi, print mode to an empty
                    // string.
                    PrinterService.printModels(
                        printingDataFormat.models,
                        printingDataFormat.deviceSn,
                        printingDataFormat.brand,
                        printingDataFormat.printWidth,
                        printingDataFormat.connectType,
                        printingDataFormat.shopId,
                        printingDataFormat.orderId,
                        printingDataFormat.subOrderId,
                        if (printingDataFormat.taskId.isNullOrEmpty()) ""
                        else if (copies <= 1) printingDataFormat.taskId
                        else "${printingDataFormat.taskId}_$i",
                        entity.addWorkTimestamp,
                        true,
                        printingDataFormat.printMode ?: "",
                        printingDataFormat.printerResolution ?: "180dpi",
                        printingDataFormat.manuallyPaperWidthPx
                    )
                }
            } else if (entity.customData != null) {
                // 发送自定义数据事件
                viewModelScope.launch {
                    // emit suspends, so it runs in its own coroutine because assemblyPrintTask is
                    // not a suspend function.
                    PrintWorkEvents.customDataFlow().emit(entity)
                }
            }
        }
    }

    // ======================== 打印机连接 ========================

    /** 连接指定打印机 */
    fun connectPrinter(printer: PrinterEntity) {
        viewModelScope.launch(Dispatchers.Default) {
            // Star printers skip the type checks and the brand default connection below.
            if (printer.printer_brand == "star") {
                PrinterConnectionService.connectStarPrinter(printer, Utils.getApp())
            } else {
                if (printer.printer_type == "bluetooth") {
                    // 检查蓝牙权限
                    if (!BluetoothHelper.hasConnectPermission()) {
                        // The permission request goes out as an event for the UI, and the return
                        // also skips the brand default connection further down.
                        viewModelScope.launch {
                            AppEventHub.eventFlow.emitLogged(EventModel("event_request_bluetooth_permission"))
                        }
                        ToastUtil.showPlainRes(R.string.print_authorize_bluetooth)
                        return@launch
                    }

                    if (BluetoothHelper.refreshAdapter()) {
                        // 连接已配对的蓝牙设备
                        BluetoothHelper.getBondedDevices()?.forEach { bluetoothDevice ->
                            if (bluetoothDevice.address == printer.sn) {
                                // The printer serial is matched against paired device addresses;
                                // each match gets a connect call whose second callback schedules
                                // the stale job check.
                                PrinterConnectionService.connectBluetooth(bluetoothDevice, {}, {
                                    scheduleStaleJobCheck()
                                })
                            }
                        }
                    } else {
                        ToastUtil.showPlainRes(R.string.turn_on_bluetooth_tips)
                    }
                } else if (printer.printer_type == PrinterConnectType.lan.toString()) {
                    // 连接局域网打印机
                    PrinterConnectionManager.connectAsync(
                        PrinterInfoModel(printer.sn, PrinterConnectType.lan),
                        false,
                        { scheduleStaleJobCheck() },
                        {}
                    )
                } else if (printer.printer_type == PrinterConnectType.usb.toString()) {
                    // 连接 USB 打印机
                    PrinterConnectionService.connectPrinterAsync(
                        printer,
                        { scheduleStaleJobCheck() }
                    )
                }

                // 连接品牌默认打印机
                PrinterConnectionService.connectBrandAsync(printer.printer_brand) {}
            }
        }
    }

    /** 延迟检查是否有未完成的打印任务（5秒后自动重新打印） */
    private fun scheduleStaleJobCheck() {
        // Waits five seconds, then reprints jobs still held in printWorkList; a null or empty list
        // does nothing and shows no toast.
        viewModelScope.launch(Dispatchers.Default) {
            delay(5000)
            if (printWorkList?.isNotEmpty().isTrue()) {
                // 过滤 10 分钟内的任务重新打印
                val fiveMinutesAgo = System.currentTimeMillis() - 600000
                printWorkList?.let { jobs ->
                    val recentJobs = jobs.filter { it.addWorkTimestamp > fiveMinutesAgo }
                    assemblyPrintTask(recentJobs)
                }
                // Shown whenever the list was non-empty, even if no job passed the time filter.
                ToastUtil.showPlainRes(R.string.printer_printing)
            }
        }
    }

    // ======================== 删除操作 ========================

    /** 删除指定打印任务（单个或选中的多个） */
    fun deletePrintJobs(isDeleteSingle: Boolean, printerSn: String, printId: String?) {
        // Same selection rules as printJobs: a batch delete needs a selected key, a single delete
        // a non-empty printId.
        viewModelScope.launch(Dispatchers.Default) {
            // 如果不是单个删除且没有选中项，提示选择
            if (!isDeleteSingle && selectedKeys.value.isEmpty()) {
                ToastUtil.showPlainRes(R.string.print_select_order)
                return@launch
            }

            // 如果是单个删除但没有传入 ID，提示选择
            if (isDeleteSingle && printId.isNullOrEmpty()) {
                ToastUtil.showPlainRes(R.string.print_select_order)
                return@launch
            }

            // 调用仓库接口删除任务
            val deleteCount = printRepository.deleteJobs(
                if (isDeleteSingle) listOf(printId!!)
                else selectedKeys.value.map { it.printId },
                printerSn,
                ShopUtil.resolveShopId(shopRepository)
            )

            // The repository returns how many jobs were removed; zero shows no message.
            if (deleteCount > 0) {
                ToastUtil.showSuccess(R.string.print_removed)
            }
        }
    }
}
