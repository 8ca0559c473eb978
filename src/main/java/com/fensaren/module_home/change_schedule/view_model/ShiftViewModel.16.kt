/*
 * Holds the Compose state behind the shift screen and runs shift-report printing. printShift
 * fetches print content from the change-schedule repository and, if needed, adjusts it for the
 * cash drawer. It then syncs the content to the shop's printers through PrinterSyncRunner and
 * dispatches it to a printer on the Default dispatcher. Progress is published on eventFlow as a
 * ShiftPrintDispatchState. batchJob lets only one print run at a time, and onDispatchStarted fires
 * at most once per run.
 */
package com.fensaren.module_home.change_schedule.view_model

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.print.report.PrinterSyncRunner
import app.print.report.ShiftReceiptBuilder
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.printer.exception.EvlaTraNotBind
import com.fensaren.data.printer.exception.EvlaTraOffline
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import user.UserRepository
import app.common.util.ToastUtil

class ShiftViewModel : ViewModel(), DefaultLifecycleObserver {

    private val operatorIdProvider: UserRepository

    private val shopRepository: ShopRepository

    private val changeScheduleRepository: ChangeScheduleRepository

    private val printerRepository: PrinterRepository

    private val checkoutRepository: CheckoutRepository

    private val barTabRepository: BarTabRepository

    /**
     * Returns the shiftState object itself, so a caller that writes its value changes this view
     * model's state directly.
     */
    fun getShiftInfo(): MutableState<Any?> = shiftState

    private var lastSyncTime = 0L

    private var lastLoadTime = 0L

    private var lastRefreshTime = 0L

    private var isInitialized = false

    var currentShopId = ""

    private var currentShiftId: String

    private var staffState: MutableState<Any?>

    private var attendanceState: MutableState<Any?>

    private val staffTotal: MutableState<Any?>

    private val errorMessage: MutableState<Any?>

    private val selectedShift: MutableState<Any?>

    private val shiftState: MutableState<Any?>

    private val clockInMessage: MutableState<Any?>

    private val errorDialog: MutableState<Any?>

    private val isLoading: MutableState<Boolean>

    private val isLoadingMore: MutableState<Boolean>

    private var shiftRecords: List<Any?>

    private val historyShifts: SnapshotStateList<Any?>

    private val hasPrinter: MutableState<Boolean>

    private val hasData: MutableState<Boolean>

    private val summaryState: MutableState<Any?>

    private var listScheduleItems: List<Any?>

    private val detailState: MutableState<Any?>

    private var previewState: MutableState<Any?>

    private val filterState: MutableState<Any?>

    private val dialogState: MutableState<Any?>

    /**
     * Tracks the current print request: printShift sets SUBMITTING, then DISPATCHED or FAILED, and
     * the completion handler can move a stuck SUBMITTING to FAILED.
     */
    private var eventFlow: MutableStateFlow<ShiftPrintDispatchState>

    private var statusFlow: MutableStateFlow<Any?>

    private val tabState: MutableState<Any?>

    private var isRefreshing = false

    /**
     * Holds the running print coroutine; printShift reads isActive on it to refuse a second
     * request while one is in flight.
     */
    private var batchJob: Job? = null

    fun setLoadingMore(value: Boolean) {
        isLoadingMore.value = value
    }

    fun setHasData(value: Boolean) {
        hasData.value = value
    }

    fun getShiftRecords(): List<Any?> = shiftRecords

    /**
     * 单次打印请求的分发状态。
     */
    enum class ShiftPrintDispatchState {
        IDLE,
        SUBMITTING,
        DISPATCHED,
        FAILED,
    }

    /**
     * 触发交班记录打印，任务运行在 viewModelScope 中。
     */
    fun printShift(
        shiftId: String?,
        shiftInfo: ShiftInfoItemModel,
        cashDrawerId: Long?,
        cashDrawerAmount: Long,
        onDispatchStarted: (() -> Unit)? = null,
    ) {
        // 上一次打印仍在进行时只提示，不重复派发。
        if (batchJob?.isActive == true) {
            ToastUtil.showPlainRes(R.string.printer_printing)
            return
        }
        batchJob = viewModelScope.launch {
            // Latch so that DISPATCHED and the callback happen once, even though
            // signalDispatchStarted can be called from the sync content lambda, after a successful
            // local print and in the final else branch.
            var dispatchSignaled = false
            fun signalDispatchStarted() {
                if (!dispatchSignaled) {
                    dispatchSignaled = true
                    eventFlow.value = ShiftPrintDispatchState.DISPATCHED
                    onDispatchStarted?.invoke()
                }
            }
            // Set before any suspending work, so observers see the request in flight and the
            // completion handler can tell that the job ended before any outcome was published.
            eventFlow.value = ShiftPrintDispatchState.SUBMITTING
            val application: Application = Utils.getApp()
            // Print shift types come from loadPrintShiftTypes, and getListScheduleItems is used
            // only when that returns null.
            val scheduleItems = loadPrintShiftTypes(application)
                ?: getListScheduleItems()
            ToastUtil.showLoading()

            var historyPushed = false
            var historyFailed = false
            var cloudOffline = false
            var cloudUnbound = false
            var localPrinted = false
            // A null or empty shiftId gives a failure Result without a repository call, so the
            // check after the sync block sets historyFailed and shows the load-failed toast.
            val shiftResult = if (shiftId.isNullOrEmpty()) {
                Result.failure(IllegalArgumentException("shift_id is required"))
            } else {
                val shopId = ShopUtil.getShopId2(shopRepository)
                changeScheduleRepository.getShiftPrintContent(shopId, shiftId, scheduleItems)
            }
            var printContent = shiftResult.getOrNull()
            if (shiftResult.isSuccess && printContent != null) {
                // The content passes through unchanged only when there is no drawer id and the
                // amount is zero. For example, a null id with an amount of 500 still goes through
                // adjustCashDrawer.
                val adjustedContent = if (cashDrawerId == null && cashDrawerAmount == 0L) {
                    printContent
                } else {
                    ShiftReceiptBuilder.adjustCashDrawer(
                        printContent,
                        cashDrawerId,
                        cashDrawerAmount,
                    )
                }
                val printers = printerRepository.getPrinters(
                    ShopUtil.getShopId2(shopRepository),
                )
                // Reached only when content was fetched. The callbacks record whether the report
                // sync succeeded or failed, and the trailing lambda signals dispatch when the
                // runner asks for the content.
                PrinterSyncRunner.syncReport(
                    "report",
                    printers,

                    onSuccess = { historyPushed = true },

                    onError = { historyFailed = true },
                ) {
                    // 小票开始下发时标记已派发
                    signalDispatchStarted()
                    adjustedContent
                }
            }

            // A success that returns null content sets neither historyPushed nor historyFailed.
            if (shiftResult.isFailure) {
                historyFailed = true
                ToastUtil.showFailure()
            }

            // Runs whether or not the content fetch succeeded, with scheduleItems and the raw
            // shiftId.
            val printResult = withContext(Dispatchers.Default) {
                dispatchToPrinter(
                    shiftItems = scheduleItems,
                    shiftCode = shiftId,
                )
            }
            if (printResult.isSuccess) {
                localPrinted = true
                signalDispatchStarted()
                ToastUtil.showPlainRes(R.string.printer_printing)
            }
            // Only EvlaTraOffline and EvlaTraNotBind are recorded. Any other error leaves
            // every flag unchanged.
            printResult.exceptionOrNull()?.let { error ->
                when (error) {
                    is EvlaTraOffline -> cloudOffline = true
                    is EvlaTraNotBind -> cloudUnbound = true
                }
            }
            when {
                // Example: an empty shiftId followed by a EvlaTraNotBind dispatch error gives
                // historyFailed true, with historyPushed and localPrinted false. The first branch
                // fails, the second matches through historyFailed, and the state becomes FAILED.
                historyPushed && (cloudUnbound || cloudOffline) -> {
                    hasPrinter.value = true
                    eventFlow.value = ShiftPrintDispatchState.FAILED
                }
                !historyPushed && (historyFailed || cloudOffline) && !localPrinted -> {
                    hasPrinter.value = true
                    eventFlow.value = ShiftPrintDispatchState.FAILED
                }
                else -> {
                    ToastUtil.showPlainRes(R.string.printer_printing)
                    signalDispatchStarted()
                }
            }
        }.also { job: Job ->
            job.invokeOnCompletion { throwable: Throwable? ->
                // 任务异常结束时不停留在提交中状态
                if (throwable != null && eventFlow.value == ShiftPrintDispatchState.SUBMITTING) {
                    eventFlow.value = ShiftPrintDispatchState.FAILED
                }
            }
        }
    }

    /**
     * 交班详情报表的缓存键。
     */
    data class ShiftDetailReportCacheKey(
        val shopId: String,
        val shiftIds: List<String>,
    )
}
