/*
 * Drives a shift-change screen: it picks the shop's default card-payment channel to load shifts,
 * and prints a shift settlement report through a local sync path and then a cloud path. Screen
 * state lives in Compose mutable state fields, so UI that reads them recomposes when these methods
 * write them. Work runs in viewModelScope, so it is cancelled when the ViewModel is cleared. The
 * settlement flow gathers per-path flags and only afterwards decides between a failure dialog and
 * a printing toast.
 */
package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.exception.EvlaTraNotBind
import com.fensaren.data.printer.exception.EvlaTraOffline
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.report.model.EndOfDayStatusModel
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.print.report.PrinterSyncRunner
import user.UserRepository
import app.common.util.ToastUtil

/**
 * DefaultLifecycleObserver callbacks all have empty default bodies, and none are overridden here,
 * so registering this as an observer has no effect on its own.
 */
class ShiftViewModel(
    private val operatorIdProvider: UserRepository,
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val printerRepository: PrinterRepository,
    private val orderRepository: OrderRepository,
    private val checkoutRepository: CheckoutRepository,
    private val barTabRepository: BarTabRepository,
    private val reportRepository: ReportRepository
) : ViewModel(), DefaultLifecycleObserver {

    private var settleJob: Job? = null
    private var isInitialized = false
    private var isRefreshing = false
    private var lastLoadTime = 0L
    private var lastSyncTime = 0L
    private var lastRefreshTime = 0L
    private var shiftState: MutableState<Any?> = mutableStateOf(null)
    private var selectedShift: MutableState<Any?> = mutableStateOf(null)
    private val isLoading = mutableStateOf(false)
    /**
     * Backed by Compose state through the delegate, so assigning it recomposes any UI that reads
     * it.
     */
    var printDispatchFailure by mutableStateOf(false)
    private val hasData = mutableStateOf(false)
    private val attendanceActive = mutableStateOf(false)
    private val clockInMessage = mutableStateOf("")
    private val deviceState = mutableStateOf<Any?>(null)
    private val batchState = mutableStateOf<Any?>(null)
    private val isPrinting = mutableStateOf(false)
    private val errorState = mutableStateOf<String?>(null)
    private val autoSettleState = mutableStateOf(false)
    /**
     * Key equality comes from the data class, so the same shop with the same shift ids in a
     * different order is a separate cache entry.
     */
    private val shiftDetailReportCache = mutableMapOf<ShiftDetailReportCacheKey, Any>()
    private val reportCache = mutableMapOf<String, Any>()
    private val summaryCache = mutableMapOf<String, Any>()
    /**
     * printGalneZa reads this once per call to decide the report mode flag it passes on.
     */
    val endOfDayStatus = mutableStateOf<EndOfDayStatusModel?>(null)
    private val isAllSelected = mutableStateOf(false)
    /**
     * An empty value makes printGalneZa take the same branch as an end of day that is
     * still processing.
     */
    private var currentShopId = ""
    private val printerEntities = mutableStateListOf<Any>()
    private var pendingAttendance: MutableState<Any?> = mutableStateOf(null)
    private val batchResult = mutableStateOf<String?>(null)
    var ongoingShiftState: MutableState<Any?> = mutableStateOf(null)
    private var pendingShifts: List<ShiftInfoItemModel> = emptyList()
    private val selectedShiftIds = mutableStateListOf<String>()
    private val isPrinterConnected = mutableStateOf(false)
    private val printerKeyword = mutableStateOf("")
    private val errorMessage = mutableStateOf("")
    val historyLoadState = mutableStateOf<Any?>(null)
    private val isReportLoading = mutableStateOf(false)
    private val endOfDayState = mutableStateOf(false)
    private val isListRefreshing = mutableStateOf(false)
    var isPrintPreparing by mutableStateOf(false)
    private var shopIdState: MutableState<String> = mutableStateOf("")
    private val selectedShiftState = mutableStateOf<Any?>(null)
    private val fetchedDevices = mutableListOf<Any>()
    private val shiftRecords = mutableListOf<Any>()
    private val terminalItems = mutableStateListOf<ThirdPartyTerminalItemModel>()
    private val terminalState = mutableStateOf<Any?>(null)
    private val reportRecords = mutableListOf<Any>()
    private var pendingShopId: String? = null
    private var pendingShiftId: String? = null
    private val settleState = mutableStateOf<Any?>(null)
    private var activeFlow: MutableSharedFlow<*>? = null
    private val printerItems = mutableStateListOf<Any>()
    private val batchingState = mutableStateOf<Any?>(null)

    // Cache key for the detail report of a set of shifts in a shop.
    data class ShiftDetailReportCacheKey(
        val shopId: String,
        val shiftIds: List<String>
    )

    /**
     * Sets the loading state, resolves the shop and its payment configuration, keeps the first
     * matching channel in printer state, and loads the shift list for it.
     */
    private fun loadDefaultPayChannel() {
        viewModelScope.launch {
            getCurrentShiftState().value = LoadState.Loading

            val shopId = ShopUtil.getShopId2(shopRepository)

            val payConfig = ShopUtil.loadPaymentConfiguration(shopRepository, false, shopId)

            // firstOrNull keeps list order, so when several channels match, the earliest wins; the
            // result is null if the config, its list, or any match is missing.
            val defaultPayChannel = payConfig?.payChannelList?.firstOrNull { channel ->
                com.fensaren.data.shop.model.isDeJaVooPay(channel) ||
                        com.fensaren.data.shop.model.isWyndMePay(channel) ||
                        com.fensaren.data.shop.model.isWalLeePay(channel) ||
                        com.fensaren.data.shop.model.isStripePay(channel) ||
                        com.fensaren.data.shop.model.isSunbayPay(channel)
            }

            // Written even when null, so a shop with no matching channel clears any channel kept
            // from an earlier call.
            getPrinterState().value = defaultPayChannel

            // 加载选中的班次
            (getPrinterState().value as PayChannelListModel?)?.let {
                // Missing enum values become empty strings instead of skipping the load.
                val payEnum = it.enum ?: ""
                val methodEnum = it.method_enum ?: ""
                loadShiftList(payEnum, methodEnum)
            }

            // Reached whether or not a channel matched, so the state leaves Loading even when
            // loadShiftList was skipped, unless an earlier step throws.
            getCurrentShiftState().value = LoadState.Completed
        }
    }

    fun printGalneZa() {
        // Captured once, so a later change to currentShopId does not affect a run that is already
        // under way.
        val shopId = currentShopId
        // True when no shop is set or the end of day is still processing
        val isRestaurant = shopId.isEmpty() || endOfDayStatus.value?.isProcessing == true

        viewModelScope.launch {
            // These flags are read only at the end, so a callback from syncAndPrint counts only if
            // it has fired by then.
            var syncPrinted = false
            var syncPrintError = false
            var syncClosed = false
            var syncNotBind = false

            ToastUtil.showLoading()

            // Phase 1: sync report (always attempted)
            val reportResult = withContext(Dispatchers.IO) {
                // Runs on the IO dispatcher; a success holding null data is treated as an error,
                // just like a failure.
                loadShiftReport(shopId, isRestaurant)
            }

            reportResult.onSuccess { data ->
                if (data == null) {
                    syncPrintError = true
                    ToastUtil.showFailure()
                } else {
                    // Printers are fetched for the shop id resolved again from ShopUtil, not for
                    // the captured shopId.
                    val printers = printerRepository.fetchPrinters(
                        ShopUtil.getShopId2(shopRepository)
                    )
                    PrinterSyncRunner.syncAndPrint(
                        triggerSource = "report",
                        mPrinters = printers,
                        onPrintSuccess = { syncPrinted = true },
                        onPrintFailed = { syncPrintError = true }
                    ) {
                        // The sales report is prepared before the shift report is printed inside
                        // the sync block.
                        reportRepository.prepareSalesReport()
                        printShiftReport(data)
                    }
                }
            }
            // Any failure from loadShiftReport marks a sync error and shows the error toast.
            reportResult.onFailure {
                syncPrintError = true
                ToastUtil.showFailure()
            }

            // Phase 2: cloud print
            var cloudSuccess = false
            // The cloud phase always runs, whatever the outcome of the sync phase.
            val cloudResult = withContext(Dispatchers.IO) {
                printShift(shopId, isRestaurant)
            }
            cloudResult.onSuccess {
                cloudSuccess = true
                ToastUtil.showPlainRes(R.string.printer_printing)
            }
            // Only offline and not-bound errors set a flag; any other error leaves every flag
            // unchanged, so it can lead to a dialog only if the sync phase already failed.
            cloudResult.onFailure { error ->
                when (error) {
                    is EvlaTraOffline -> syncClosed = true
                    is EvlaTraNotBind -> syncNotBind = true
                    else -> Unit
                }
            }

            // Evaluate dialog
            val shouldShow = when {
                // Sync printed but can't print again
                syncPrinted && (syncNotBind || syncClosed) -> true
                // Sync had error or closed, and cloud print did not succeed
                !syncPrinted && (syncPrintError || syncClosed)
                        && !cloudSuccess -> true
                else -> false
            }

            // Example: if the sync print succeeded and the cloud reported not bound, the dialog is
            // shown. If sync errored and cloud succeeded, there is no dialog, and the printing
            // toast appears here as well as after the cloud success. If sync errored and cloud
            // failed with an unflagged error, the dialog is shown.
            if (shouldShow) {
                getShiftPrintState().value = true
            } else {
                ToastUtil.showPlainRes(R.string.printer_printing)
            }
        }
    }

}
