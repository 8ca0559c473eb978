/*
 * Keeps a shop's print tasks. It turns CustomData into PrintWorkListEntity rows and writes them
 * through the PrintWorkListDao passed into each method. A row's status starts at 0, becomes 1 once
 * assembled models are stored, and becomes 10 when marked complete. Rows can also be deleted or
 * listed for retry. It also holds Compose state for a screen: updatePrintWorkList groups loaded
 * tasks by printer sn, and selectPrinter copies one group into selectedPrintWorkList. Callers must
 * fill printerList and printerMap first, because both are read during selection.
 */
package data.printer.work

import androidx.collection.ArrayMap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.room.Transaction
import com.blankj.utilcode.util.LogUtils
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.module_data.R
import app.dao.PrintWorkListDao
import app.format.ResourceStrings
import app.format.TimestampFormatter
import kotlinx.coroutines.flow.MutableSharedFlow
import util.BooleanUtils

class PrintStatusWorkListRepository {

    private val isPrintingDoneState: MutableState<Boolean> = mutableStateOf(false)
    val isLoadingState = mutableStateOf(false)
    val printerList: ArrayList<PrinterEntity> = arrayListOf()             // 打印机列表
    /**
     * Rebuilt from scratch by each updatePrintWorkList; each list keeps the input order.
     */
    val printWorkMap: MutableMap<String, ArrayList<PrintWorkListEntity>> = mutableMapOf()   // 打印机任务列表 key:打印机 sn
    val printerMap: ArrayMap<String, PrinterEntity> = ArrayMap()          // 打印机列表 key:sn
    val isUniversalPrinterState: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Null means no printer chosen yet, so updatePrintWorkList falls back to the first entry of
     * printerList.
     */
    val selectedPrinterSnState: MutableState<String?> = mutableStateOf(null)                   // 当前选择的打印机 sn

    /**
     * Refilled by selectPrinter from printWorkMap; it is a separate list, so editing printWorkMap
     * later does not change it until the next selection.
     */
    val selectedPrintWorkList: SnapshotStateList<PrintWorkListEntity> = mutableStateListOf() // 当前选中的打印机记录列表

    val printWorkChannel: MutableSharedFlow<PrintWorkListEntity> = MutableSharedFlow()

    suspend fun addPrintWorkList(selvaRioDao: PrintWorkListDao, printerEntity: PrinterEntity, customData: CustomData, shopId: String, receiptSetting: ReceiptSetting? = null, insertCallback: suspend (CustomData) -> Unit) {
        val now = System.currentTimeMillis()
        val formatDate = TimestampFormatter.formatTimestamp(now)
        // Label prints always get the label title. Otherwise order titles are tried first, then
        // kitchen titles. For example, paper_type "kitchen_delivery" gives "" from
        // getOrderReceiptTitle and then the preparation-receipt string. An unknown or null type
        // leaves the remark empty.
        val printReceiptText: String = if (BooleanUtils.isTrue(customData.is_label_print)) {
            ResourceStrings.getStringOrId(R.string.tag_printer_print_label)
        } else {
            getOrderReceiptTitle(receiptSetting?.paper_type).ifEmpty { getKitchenReceiptTitle(receiptSetting?.paper_type) }
        }

        // 添加时间戳
        customData.setAddPrintWorkTimestamp(now)

        // New rows start at status 0, and print_condition is stored as the expiry timestamp.
        val entity = PrintWorkListEntity(
            printerSn = printerEntity.sn,
            shopId = shopId,
            taskId = customData.taskId,
            name = printerEntity.name,
            remark = printReceiptText,
            customData = customData,
            printWorkStatus = 0,
            createdTime = formatDate,
            printWorkExpiredTimestamp = customData.print_condition,
            timestamp = now
        )

        val ids = selvaRioDao.insertAll(entity)
        // If the DAO reports no inserted ids, insertCallback is skipped, so the caller only
        // continues for rows that were stored.
        if (ids.isEmpty()) {
            return
        }

        insertCallback.invoke(customData)
    }

    /**
     * selectedPrinterSnState is left as it is, so the next updatePrintWorkList reselects the same
     * printer.
     */
    fun clearPrintWorkCache() {
        selectedPrintWorkList.clear()
        printWorkMap.clear()
    }

    // 删除已完成的打印记录
    suspend fun deleteOverduePrintWork(selvaRioDao: PrintWorkListDao, shopId: String, time: Long) {
        // 10 is the status value that printWorkComplete writes.
        selvaRioDao.deleteCompleted(time, shopId, 10)
    }

    suspend fun deleteCompletedPrintWork(selvaRioDao: PrintWorkListDao, shopId: String, time: Long) {
        // Unlike deleteOverduePrintWork, no status value is passed to the DAO here.
        selvaRioDao.deleteBefore(time, shopId)
    }

    /**
     * 标记加载完成
     */
    fun markLoadingDone() {
        // Loading ends and the done flag is raised together.
        isLoadingState.value = false
        isPrintingDoneState.value = true
    }

    /**
     * @param printWorkListEntities 打印任务
     */
    fun updatePrintWorkList(printWorkListEntities: List<PrintWorkListEntity>) {
        // Clearing first means printers with no tasks in the input get no entry, and selecting one
        // then shows an empty list.
        printWorkMap.clear()
        printWorkListEntities.forEach { entity ->
            val list = printWorkMap[entity.printerSn] ?: arrayListOf()
            list.add(entity)
            printWorkMap[entity.printerSn] = list
        }

        // 刷新选中打印机的任务列表
        if (selectedPrinterSnState.value == null && printerList.isNotEmpty()) {
            selectPrinter(printerList[0].sn)
        } else {
            selectedPrinterSnState.value?.let { selectPrinter(it) }
        }
    }

    /**
     * 获取厨房单标题
     */
    fun getKitchenReceiptTitle(paperType: String?): String {
        // The preparation and delivery kitchen types share the same preparation-receipt string.
        return when (paperType) {
            "kitchen_preparation" -> ResourceStrings.getStringOrId(R.string.print_preparation_receipt)
            "kitchen_delivery" -> ResourceStrings.getStringOrId(R.string.print_preparation_receipt)
            "kitchen_remove_dish" -> ResourceStrings.getStringOrId(R.string.print_remove_dishes_receipt)
            else -> ""
        }
    }

    /**
     * 获取订单小票标题
     */
    fun getOrderReceiptTitle(orderReceipt: String?): String {
        // Two keys map to the dine-in title. Anything unmatched returns "", which addPrintWorkList
        // uses to fall through to the kitchen titles.
        return when (orderReceipt) {
            "customer_dine_in", "dine_in_order_receipt" -> ResourceStrings.getStringOrId(R.string.dine_in_order_receipt)
            "customer_take_away" -> ResourceStrings.getStringOrId(R.string.takeaway_order_receipt)
            "customer_delivery" -> ResourceStrings.getStringOrId(R.string.delivery_order_receipt)
            "checkout" -> ResourceStrings.getStringOrId(R.string.print_check_out_receipt)
            "pre_checkout" -> ResourceStrings.getStringOrId(R.string.print_prepaid_receipt)
            "customer_self_pick_up" -> ResourceStrings.getStringOrId(R.string.print_self_pick_up_order_receipt)
            "customer_self_delivery" -> ResourceStrings.getStringOrId(R.string.print_self_delivery_order_receipt)
            "report" -> ResourceStrings.getStringOrId(R.string.print_report_receipt)
            "temporary_table_code" -> ResourceStrings.getStringOrId(R.string.code_temporary_code)
            else -> ""
        }
    }

    /**
     * 打印任务组装数据
     */
    suspend fun printAssemblyComplete(selvaRioDao: PrintWorkListDao, printTaskId: String, shopId: String, models: String, printSn: String) {
        val printWorkEntity = selvaRioDao.findTask(shopId, printTaskId, printSn)
        LogUtils.i("打印组装数据 printAssemblyComplete" + printTaskId + "  printSn " + printSn)
        // A missing row is logged and then ignored.
        printWorkEntity ?: return

        // Without this guard, a late assembly for an already printed task would set it back to
        // status 1.
        if (printWorkEntity.printWorkStatus == 10) {
            return // 已打印成功的不再更新
        }

        printWorkEntity.printWorkStatus = 1

        // 组装后的打印数据
        printWorkEntity.models = models
        selvaRioDao.update(printWorkEntity)
        LogUtils.i("打印组装数据 updatePrintWork" + printTaskId + "  printSn " + printSn)
    }

    /**
     * 标记打印工作完成
     */
    @Transaction
    suspend fun printWorkCompleteAsync(selvaRioDao: PrintWorkListDao, printTaskId: String, shopId: String, printSn: String) {
        // Only delegates, so both entry points set the same status.
        printWorkComplete(selvaRioDao, printTaskId, shopId, printSn)
    }

    /**
     * 标记打印工作完成
     */
    @Transaction
    suspend fun printWorkComplete(selvaRioDao: PrintWorkListDao, printTaskId: String, shopId: String, printSn: String) {
        // A missing row is ignored. Otherwise status 10 is written regardless of the current
        // status.
        selvaRioDao.findTask(shopId, printTaskId, printSn)?.let {
            it.printWorkStatus = 10

            selvaRioDao.update(it)
        }
    }

    suspend fun printWorkUpdateFailRetry(selvaRioDao: PrintWorkListDao, printTaskId: String, shopId: String, retry: Boolean, printSn: String) {
        // Only the retry flag changes; the status stays as it was.
        selvaRioDao.findTask(shopId, printTaskId, printSn)?.let {
            it.printWorkFailRetry = retry

            selvaRioDao.update(it)
        }
    }

    fun getRetryPrintWorkList(selvaRioDao: PrintWorkListDao, shopId: String, printerSn: String, time: Long): List<PrintWorkListEntity> {
        // The DAO receives status 10 and retry flag true together with the printer sn and the
        // time.
        return selvaRioDao.findRetryable(shopId, 10, true, printerSn, time)
    }

    /**
     * @param printSn 选中的打印机 sn
     */
    fun selectPrinter(printSn: String) {
        // The sn is stored before the list is rebuilt, so the selection state and the list stay
        // matched.
        selectedPrinterSnState.value = printSn
        selectedPrintWorkList.clear()
        printWorkMap[printSn]?.let {
            selectedPrintWorkList.addAll(it)
        }

        // True only when the brand is "universal" and the type is "lan" or "usb". For example,
        // brand "universal" with type "usb" gives true, and an sn missing from printerMap gives
        // false.
        this.isUniversalPrinterState.value = printerMap[printSn]?.printer_brand == "universal" &&
                (printerMap[printSn]?.printer_type == "lan" || printerMap[printSn]?.printer_type == "usb")
    }

    private var pendingIndex: Int? = 0

    fun setPendingIndex(index: Int?) {
        pendingIndex = index
    }
}
