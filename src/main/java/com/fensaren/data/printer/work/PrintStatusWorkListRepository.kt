/*
 * Keeps print jobs in the database through PrintWorkListDao and holds Compose-observable state for a
 * screen that lists jobs per printer. A job is inserted by addPrintWork with printWorkStatus 0.
 * assemblePrintWork then stores the print data and moves it to 1. setPrintWorkCompleted or
 * updatePrintWorkStatus moves it to 10, which assemblePrintWork treats as finished and skips. The
 * getters return the live maps, lists and states rather than copies, so callers fill
 * printerEntities and workListsByPrintSn. selectPrinter then copies the chosen printer's jobs into
 * visibleWorks and sets the LAN/USB flag.
 */
package com.fensaren.data.printer.work

import androidx.collection.ArrayMap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import app.printing.PrintingDataFormat
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.module_data.R
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrinterInfoPair

import app.dao.PrintWorkListDao
import app.format.TimestampFormatter

import app.utils.ResourceHelper

import kotlinx.coroutines.flow.MutableSharedFlow

import util.isTrue
import reporting.ErrorReporter

class PrintStatusWorkListRepository {
    /**
     * Created with default settings, so it has no replay buffer and late collectors miss earlier
     * events; nothing in this class emits to it, that is left to holders of getEventFlow.
     */
    private val eventFlow = MutableSharedFlow<Any>()

    /**
     * Printer entities keyed by serial number, filled by callers; selectPrinter reads brand and
     * type from here.
     */
    private val printerEntities = ArrayMap<String, PrinterEntity>()

    /**
     * Job lists keyed by printer serial number; selectPrinter copies one entry into visibleWorks,
     * so later edits to these lists show only after selectPrinter runs again.
     */
    private val workListsByPrintSn =
        mutableMapOf<String, ArrayList<PrintWorkListEntity>>()

    /**
     * Null until selectPrinter is first called.
     */
    private val selectedPrintSn = mutableStateOf<String?>(null)

    private val idleState = mutableStateOf(false)

    /** The print queue dialog (the home page's print work list) is open. */
    private val dialogVisibleState = mutableStateOf(false)

    private val busyState = mutableStateOf(false)

    private val pendingWorks = arrayListOf<PrinterEntity>()

    /**
     * Snapshot list so Compose recomposes when selectPrinter clears and refills it.
     */
    private val visibleWorks = mutableStateListOf<PrintWorkListEntity>()

    private var printWorkStatus: Int? = 0

    /**
     * True only when the selected printer's entity exists, its brand is universal and its type is
     * lan or usb.
     */
    val isLanOrUsbPrinter = mutableStateOf(false)

    suspend fun addPrintWork(
        selvaRioDao: PrintWorkListDao,
        printerEntity: PrinterEntity,
        customData: CustomData,
        shopId: String,
        printSetting: ReceiptSetting? = null,
        onSuccess: suspend (CustomData) -> Unit
    ) {
        val createTime = System.currentTimeMillis()
        val createTimeStr = TimestampFormatter.formatTimestamp(createTime)
        val printerSn = printerEntity.sn
        val printerName = printerEntity.name
        // Label prints get the label name; otherwise the order receipt name is tried first and the
        // kitchen name is the fallback, e.g. kitchen_remove_dish gives an empty order name and
        // then the remove-dishes name, while an unknown or null paper_type ends as an empty
        // string.
        val receiptType = if (customData.is_label_print.isTrue()) {
            ResourceHelper.getString(R.string.tag_printer_print_label)
        } else {
            var receiptType = getOrderReceiptName(printSetting?.paper_type)
            if (receiptType.isEmpty()) {
                receiptType = getKitchenReceiptName(printSetting?.paper_type)
            }
            receiptType
        }
        // Uses the same timestamp as the entity's addWorkTimestamp, and customData is stored
        // inside the entity, so both carry one creation time.
        customData.addPrintWorkTimestamp = createTime

        // Only universal-brand printers are checked: if PrinterStatusManager has no status for the
        // serial, or any status other than connected, the job counts as Failed at once and is
        // reported; other brands always start as Pending.
        var status = "Pending"
        if (printerEntity.printer_brand == "universal") {
            val printerStatusMap = PrinterStatusManager.instance.statusMap
            val printerStatus = printerStatusMap[printerSn]
            if (printerStatus != PrinterStatus.connected) {
                status = "Failed"
                ErrorReporter.report(
                    "print", mapOf(
                        "func" to "addPrintWorkList",
                        "printType" to "auto",
                        "phase" to "insert_to_db",
                        "err msg" to "printJobStatus = print_status_failed",
                        "printerSn" to printerSn,
                        "addWorkTimestamp" to createTime,
                        "orderId" to customData.order_id,
                        "deviceType" to customData.device_type,
                        "printCondition" to customData.print_condition,
                        "receiptType" to customData.receiptType,
                        "taskId" to customData.taskId,
                        "trigger_source" to customData.trigger_source,
                        "isInternalMessage" to customData.isInternalMessage
                    ),
                    upload = true
                )
            }
        }

        // The job is keyed by its taskId (printId, and customData's taskId that findTask looks up),
        // not by order_id; the receipt name is kept in orderType, which the print queue shows;
        // status 0 marks a job not yet assembled. The table has no column for the Pending/Failed
        // state: a job failed at once is reported above.
        val workListEntity = PrintWorkListEntity(
            shopId = shopId,
            printerSn = printerSn,
            printerName = printerName,
            orderType = receiptType,
            printId = customData.taskId,
            customData = customData,
            printWorkStatus = 0,
            addWorkTime = createTimeStr,
            addWorkTimestamp = createTime,
        )
        // A non-empty insert result counts as success and only then is onSuccess called; otherwise
        // a toast is shown and the failure is reported instead.
        val data = selvaRioDao.insertAll(workListEntity)
        if (data.isNotEmpty()) {
            onSuccess(customData)
        } else {
            ToastUtils.showLong("insert print work to database failed!")
            ErrorReporter.report(
                "print", mapOf(
                    "func" to "addPrintWorkList",
                    "printType" to "auto",
                    "phase" to "failed",
                    "err msg" to "insert print work to database failed!",
                    "printerSn" to printerSn,
                    "addWorkTimestamp" to createTime,
                    "orderId" to customData.order_id,
                    "deviceType" to customData.device_type,
                    "printCondition" to customData.print_condition,
                    "receiptType" to customData.receiptType,
                    "taskId" to customData.taskId,
                    "trigger_source" to customData.trigger_source,
                    "isInternalMessage" to customData.isInternalMessage
                ),
                upload = true
            )
        }
    }

    suspend fun updatePrintWorkStatus(
        selvaRioDao: PrintWorkListDao,
        shopId: String,
        time: Long,
    ) {
        // Clears the shop's jobs added before time that reached status 10, the completed value
        // that setPrintWorkCompleted writes.
        selvaRioDao.deleteCompleted(time, shopId, 10)
    }

    suspend fun deletePrintWork(
        selvaRioDao: PrintWorkListDao,
        shopId: String,
        time: Long,
    ) {
        // Removes every job of the shop added before time, whatever its status.
        selvaRioDao.deleteBefore(time, shopId)
    }

    /**
     * Sets both flags together so idle and busy never read true at the same time after this call.
     */
    fun markBusy() {
        idleState.value = false
        busyState.value = true
    }

    fun getEventFlow(): MutableSharedFlow<Any> {
        return eventFlow
    }

    fun getPrinterEntities(): ArrayMap<String, PrinterEntity> {
        return printerEntities
    }

    fun getWorkListsByPrintSn(): MutableMap<String, ArrayList<PrintWorkListEntity>> {
        return workListsByPrintSn
    }

    fun getVisibleWorks(): SnapshotStateList<PrintWorkListEntity> {
        return visibleWorks
    }

    fun getPendingWorks(): ArrayList<PrinterEntity> {
        return pendingWorks
    }

    fun getLanOrUsbPrinter(): MutableState<Boolean> {
        return isLanOrUsbPrinter
    }

    fun getSelectedPrintSn(): MutableState<String?> {
        return selectedPrintSn
    }

    fun getIdleState(): MutableState<Boolean> {
        return idleState
    }

    fun dialogVisible(): MutableState<Boolean> {
        return dialogVisibleState
    }

    /** Empties the print queue's job lists: the selected printer's and every printer's. */
    fun clearPrintWorkCache() {
        visibleWorks.clear()
        workListsByPrintSn.clear()
    }

    /**
     * Maps kitchen paper types to display names; both preparation and delivery share one string,
     * and anything else gives an empty string that addPrintWork keeps as is.
     */
    fun getKitchenReceiptName(paper_type: String?): String {
        return when (paper_type) {
            "kitchen_preparation", "kitchen_delivery" -> ResourceHelper.getString(R.string.print_preparation_receipt)
            "kitchen_remove_dish" -> ResourceHelper.getString(R.string.print_remove_dishes_receipt)
            else -> ""
        }
    }

    /**
     * Maps customer, checkout, refund and report paper types to display names; an empty result
     * makes addPrintWork try getKitchenReceiptName.
     */
    fun getOrderReceiptName(paper_type: String?): String {
        return when (paper_type) {
            "customer_dine_in", "dine_in_order_receipt" -> ResourceHelper.getString(R.string.dine_in_order_receipt)
            "customer_take_away" -> ResourceHelper.getString(R.string.takeaway_order_receipt)
            "customer_self_pick_up" -> ResourceHelper.getString(R.string.print_self_pick_up_order_receipt)
            "customer_delivery" -> ResourceHelper.getString(R.string.delivery_order_receipt)
            "customer_self_delivery" -> ResourceHelper.getString(R.string.print_self_delivery_order_receipt)
            "temporary_table_code" -> ResourceHelper.getString(R.string.code_temporary_code)
            "checkout" -> ResourceHelper.getString(R.string.print_check_out_receipt)
            "refund" -> ResourceHelper.getString(R.string.print_refound_receipt)
            "pre_checkout" -> ResourceHelper.getString(R.string.print_prepaid_receipt)
            "report" -> ResourceHelper.getString(R.string.print_report_receipt)
            else -> ""
        }
    }


    fun updateEarliestPrintWork(printWorkListEntities: MutableList<PrintWorkListEntity>) {
        // Cleared first, so the map stays empty when no printer status is known or no non-label
        // job exists.
        PrinterStatusManager.instance.currentEarliestPrintParam.clear()
        if (PrinterStatusManager.instance.statusMap.isNotEmpty()) {
            // Jobs with null customData fail the comparison with false and are left out along with
            // label prints.
            val filter = printWorkListEntities.filter { it.customData?.is_label_print == false }
            // Keeps the single job with the smallest addWorkTimestamp, e.g. jobs at 1000 and 900
            // leave the 900 job, stored under its printWorkStatus with its printer serial and name.
            val earliestTicket = filter.minByOrNull { it.addWorkTimestamp }
            earliestTicket?.let {
                PrinterStatusManager.instance.currentEarliestPrintParam[it.printWorkStatus] = listOf(
                    PrinterInfoPair(
                        it.printerSn,
                        it.printerName
                    )
                )
            }
        }
    }

    suspend fun assemblePrintWork(
        selvaRioDao: PrintWorkListDao,
        orderId: String,
        shopId: String,
        data: String,
        printerSn: String
    ) {
        // Looked up by shop, the job's task id (passed as orderId) and printer serial, the same triple
        // used by the completion and retry updates.
        val printWorkListEntity = selvaRioDao.findTask(shopId, orderId, printerSn)
        LogUtils.i("打印组装数据 printAssemblyComplete" + orderId + "  printSn " + printerSn)

        // Parsed before the lookup result is checked, so parsing runs even when the job is missing
        // or already finished.
        val printingDataFormat = GsonUtils.fromJson<PrintingDataFormat>(
            data,
            object : TypeToken<PrintingDataFormat>() {}.type
        )

        if (printWorkListEntity == null) {
            return
        }

        // Status 10 marks a work that has already been completed
        if (printWorkListEntity.printWorkStatus == 10) {
            return
        }

        // Status 1 marks an assembled job: models keeps the raw JSON and orderInfo the parsed
        // tableInfo, then the entity is written back with update.
        printWorkListEntity.printWorkStatus = 1
        printWorkListEntity.models = data
        printWorkListEntity.orderInfo = printingDataFormat.tableInfo
        selvaRioDao.update(printWorkListEntity)

        LogUtils.i("打印组装数据 updatePrintWork" + orderId + "  printSn " + printerSn)
    }

    suspend fun completePrintWork(selvaRioDao: PrintWorkListDao, orderId: String, shopId: String, printerSn: String) {
        // Only forwards to setPrintWorkCompleted with the same arguments.
        setPrintWorkCompleted(selvaRioDao, orderId, shopId, printerSn)
    }

    suspend fun setPrintWorkCompleted(selvaRioDao: PrintWorkListDao, orderId: String, shopId: String, printerSn: String) {
        // Nothing is written when no job matches the shop, order and serial.
        val printWorkListEntity = selvaRioDao.findTask(shopId, orderId, printerSn)
        printWorkListEntity?.let {
            it.printWorkStatus = 10
            selvaRioDao.update(it)
        }
    }

    suspend fun updatePrintWorkFailRetry(selvaRioDao: PrintWorkListDao, orderId: String, shopId: String, printWorkFailRetry: Boolean, printerSn: String){
        // Changes only the fail-retry flag and writes the entity back; a missing job is ignored.
        val printWorkEntity = selvaRioDao.findTask(shopId, orderId, printerSn)
        printWorkEntity?.let {
            it.printWorkFailRetry = printWorkFailRetry
            selvaRioDao.update(it)
        }
    }

    suspend fun updatePrintWorkStatusAt(
        selvaRioDao: PrintWorkListDao,
        shopId: String,
        printerSn: String,
        updateAt: Long,
        retryFailed: Boolean = false,
    ): List<PrintWorkListEntity> {
        // The printer's unfinished jobs (status below 10) marked for fail-retry and added before
        // updateAt. retryFailed (the printer could not be reached) counts one more failed retry
        // on each of them.
        val works = selvaRioDao.findRetryable(shopId, 10, true, printerSn, updateAt)
        if (retryFailed) {
            works.forEach { work ->
                work.customData?.let { it.retry_count = (it.retry_count ?: 0) + 1 }
                selvaRioDao.update(work)
            }
        }
        return works
    }

    fun queryCompletedPrintWorks(
        selvaRioDao: PrintWorkListDao,
        shopId: String,
        printerSn: String,
        updateAt: Long
    ): List<PrintWorkListEntity> {
        // Not suspending, so it runs the DAO query on the caller's thread: the same unfinished,
        // fail-retry jobs of the printer added before updateAt.
        return selvaRioDao.findRetryable(shopId, 10, true, printerSn, updateAt)
    }

    fun selectPrinter(printSn: String) {
        selectedPrintSn.value = printSn
        // Cleared before refilling, so a serial with no entry in workListsByPrintSn leaves the
        // visible list empty rather than showing the previous printer's jobs.
        visibleWorks.clear()
        workListsByPrintSn[printSn]?.let { visibleWorks.addAll(it) }
        val printerEntity = printerEntities[printSn]
        val printerType = printerEntity?.printer_type
        isLanOrUsbPrinter.value = printerEntity?.printer_brand == "universal" && (printerType == "lan" || printerType == "usb")
    }

}
