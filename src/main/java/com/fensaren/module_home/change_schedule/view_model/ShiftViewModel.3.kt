/*
 * Holds the Compose state behind a shift handover screen: verification flags, cash adjustment,
 * upload records, payment devices and third-party terminals. Loading methods call the
 * repositories, often inside viewModelScope, and write their results straight into these state
 * holders for the UI to observe. Concurrent shift refreshes share one run through a
 * CompletableDeferred. Shift detail reports are cached by shop and shift ids, and a request
 * counter discards late results. Batch settlement handles the given devices one after another in a
 * single coroutine.
 */
package com.fensaren.module_home.change_schedule.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.GalneZaModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataRecordModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import user.UserRepository
import terminal.TerminalConnector

class ShiftViewModel(
    private val operatorIdProvider: UserRepository,
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val printerRepository: PrinterRepository,
    private val checkoutRepository: CheckoutRepository,
    private val barTabRepository: BarTabRepository
) : ViewModel(), DefaultLifecycleObserver {
    private var shopOperateSetting: ShopOperateSettingModel? = null
    private var isFirstResume = false
    private var isSettling = false
    /**
     * Raised by every loadShiftDetailReport call; only the coroutine whose captured id still
     * equals this value may publish its reports.
     */
    private var shiftDetailRequestId = 0L
    /**
     * Non-null while refreshShiftsOnce is running, so later callers can await that run instead of
     * starting another.
     */
    private var refreshDeferred: CompletableDeferred<Unit>? = null
    private var lastActionTime = 0L
    private var showCreateShiftDialog = mutableStateOf(false)

    private val isCreating = mutableStateOf(false)
    private val shiftDetailReports = mutableStateOf<Map<String, Any?>>(emptyMap())
    private val createDataError = mutableStateOf(false)
    private val uploadDataList = mutableStateOf<List<UploadBusinessDataRecordModel>>(mutableListOf())
    private val isUploadLoading = mutableStateOf(false)
    /**
     * Entries are never evicted, so they stay for the life of the view model, and only successful
     * fetches are stored.
     */
    private val shiftDetailReportCache =
        mutableMapOf<ShiftDetailReportCacheKey, Map<String, Any?>>()
    private val isCutDishPrinting = mutableStateOf(false)
    private val cutDishPrint = mutableStateOf(false)
    private val hasPendingUpload = mutableStateOf(false)
    /**
     * Built on first access and then reused for the life of the view model.
     */
    val terminalConnector: TerminalConnector by lazy { TerminalConnector() }
    private val verifyAmount = mutableStateOf("")
    private val isFirstVerify = mutableStateOf(false)
    private val isInVerifyStage = mutableStateOf(false)
    private val verifyPosting = mutableStateOf(false)
    private val verifyChecking = mutableStateOf(false)
    private val verifyCalibration = mutableStateOf(false)
    private val cashBalanceSynced = mutableStateOf(false)
    private val pendingItems = mutableListOf<Any>()
    private var statusText: String? = null
    private val settlementTransactionState = mutableStateOf<Any?>(null)
    private val showReasonInput = mutableStateOf(false)

    private val reasonText = mutableStateOf("")
    private val reasonConfirmed = mutableStateOf(false)
    /**
     * With replay 1 and DROP_OLDEST, emitting never suspends, and a new collector at once receives
     * the latest pair.
     */
    private val calibrationFlow: MutableSharedFlow<Pair<Boolean, Activity?>> = MutableSharedFlow(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private var manualSelectedDevices: List<Any?>? = null
    private val thirdPartyTerminals = mutableListOf<ThirdPartyTerminalItemModel>()
    private var settlementDevices: List<Any>? = null
    private val payDeviceList = mutableListOf<PayDeviceListItemModel>()
    private val showCashAdjust = mutableStateOf(false)
    private val cashAdjustType = mutableStateOf(0)
    private val errorMessage = mutableStateOf<String?>(null)
    private var eventFlow: MutableSharedFlow<String>? = null
    /**
     * A snapshot list, so Compose recomposes when devices are added, removed or replaced;
     * payDeviceList above is a plain list that Compose does not observe.
     */
    private val payDeviceStateList = mutableStateListOf<PayDeviceListItemModel>()

    private val canOpenTab = mutableStateOf(true)

    /**
     * Data class equality compares shopId and the list element by element in order, so ids
     * ["a","b"] and ["b","a"] form separate cache entries.
     */
    data class ShiftDetailReportCacheKey(
        val shopId: String,
        val shiftIds: List<String>
    )

    fun setVerifyCalibration(value: Boolean) {
        verifyCalibration.value = value
    }

    fun getUploadDataList(): List<UploadBusinessDataRecordModel> = uploadDataList.value

    fun getDevicesWithTransactions(): List<PayDeviceListItemModel> =
        payDeviceStateList.filter { it.hasTransactions() }

    fun startBatchSettlement(
        activity: Activity,
        paxDevices: List<PayDeviceListItemModel>,
        isAutoBatchSettlement: Boolean
    ): Job = viewModelScope.launch {
        // Devices are handled in list order inside one coroutine, and the returned Job lets the
        // caller wait for the whole run.
        paxDevices.forEach { device ->
            checkoutRepository.batchSettlement(activity, device, isAutoBatchSettlement)
        }
    }

    fun setHasPendingUpload(value: Boolean) {
        hasPendingUpload.value = value
    }

    fun getPayDeviceStateList(): SnapshotStateList<PayDeviceListItemModel> = payDeviceStateList

    fun getPayDeviceList(): List<PayDeviceListItemModel> = payDeviceList

    suspend fun loadThirdPartyTerminals() {
        val shopId = ShopUtil.getShopId(shopRepository)
        val terminals = shopRepository.getThirdPartyTerminalList(shopId, "payments_hub", false)
        // A null result leaves the previous list untouched, while an empty list clears it.
        if (terminals != null) {
            thirdPartyTerminals.clear()
            thirdPartyTerminals.addAll(terminals)
            // Each terminal gets fresh state holders, so earlier selections and batch or error
            // results from a previous load do not carry over.
            for (terminal in thirdPartyTerminals) {
                terminal.isCheck = mutableStateOf(false)
                terminal.batchResult = mutableStateOf(null)
                terminal.errorResult = mutableStateOf(null)
            }
        }
    }

    fun setCutDishPrint(value: Boolean) {
        cutDishPrint.value = value
    }

    fun getSettlementDevices(): List<Any>? = settlementDevices

    fun loadUploadRecords(isShowLoading: Boolean, checkPendingUpload: Boolean) {
        viewModelScope.launch {
            // The list is emptied before the request, so the UI shows no stale records while
            // loading; the loading state is shown only when asked for.
            getUploadRecordList().clear()
            if (isShowLoading) {
                getUploadRecordLoadState().value = LoadState.Loading
            }
            val shopId = ShopUtil.getShopId(shopRepository)
            val result = changeScheduleRepository.getUploadBusinessDataRecords(shopId)
            result.onSuccess { data ->
                getUploadRecordLoadState().value = LoadState.Completed
                data?.items?.let { getUploadRecordList().addAll(it) }
                // Pending means any record status other than "completed", e.g. statuses
                // ["completed","processing"] give true. On failure the flag keeps its old value.
                if (checkPendingUpload) {
                    setHasPendingUpload(
                        getUploadRecordList().any { it.upload_info.status != "completed" }
                    )
                }
            }
            // Loading still ends on failure, which leaves the list empty.
            result.onFailure {
                getUploadRecordLoadState().value = LoadState.Completed
            }
        }
    }

    fun setVerifyPosting(value: Boolean) {
        verifyPosting.value = value
    }

    suspend fun getTerminalDisplayNames(): String {
        val shopId = ShopUtil.getShopId(shopRepository)
        val terminals = shopRepository.getThirdPartyTerminalList(shopId, "payments_hub", false)
        // Names default to empty, and joinToString separates entries with ", ", so names
        // "Front"/null with ids T1/T2 give "Front(T1), (T2)".
        if (terminals?.isNotEmpty() == true) {
            return terminals.joinToString { "${it.terminal_name ?: ""}(${it.terminal_id})" }
        }
        // Reached when the repository returns null or an empty list.
        return StringUtils.getString(R.string.payment_terminal_no_terminal)
    }

    fun restartVerificationWithRecheck() {
        resetVerification()
        setShowVerifyDialog(false)
        // The recheck flag is set before startVerification is called, so that call already sees
        // it.
        setRecheck(true)
        startVerification()
    }

    fun setShowCashAdjust(value: Boolean) {
        showCashAdjust.value = value
    }

    fun getEventFlow(): MutableSharedFlow<String>? = eventFlow

    fun restartVerification() {
        resetVerification()
        setShowVerifyDialog(false)
        startVerification()
    }

    suspend fun refreshShiftsOnce(isShowLoading: Boolean, callback: ((Boolean) -> Unit)?) {
        val running = refreshDeferred
        if (running != null && running.isActive) {
            // A refresh is already in progress: wait for it instead of starting another one
            running.await()
            // If the shared run was cancelled, await throws CancellationException here and the
            // callback is not invoked.
            callback?.invoke(isShiftDataReady())
            return
        }
        val deferred = CompletableDeferred<Unit>()
        refreshDeferred = deferred
        try {
            refreshShifts(isShowLoading)
            deferred.complete(Unit)
        } catch (e: CancellationException) {
            // Cancelling the deferred passes the cancellation on to any callers waiting on it.
            deferred.cancel(e)
            throw e
        } finally {
            // The identity check keeps this run from clearing the deferred of a newer run.
            if (refreshDeferred === deferred) {
                refreshDeferred = null
            }
        }
        // The callback runs only after the refresh returned normally, reporting whether shift data
        // is ready.
        callback?.invoke(isShiftDataReady())
    }

    fun setCashAdjustType(value: Int) {
        cashAdjustType.value = value
    }

    fun getShowCreateShiftDialogState(): MutableState<Boolean> = showCreateShiftDialog

    // A device counts as having transactions when its count parses to a number above zero
    fun PayDeviceListItemModel.hasTransactions(): Boolean {
        // For example, " 3 " trims and parses to 3.0, giving true, and "0.5" also gives true;
        // null, "0" and "abc" give false.
        val count = transactionCount?.trim()?.toDoubleOrNull()
        return count != null && count > 0.0
    }

    fun setInVerifyStage(value: Boolean) {
        isInVerifyStage.value = value
    }

    fun getStatusText(): String? = statusText

    fun hasCheckedDeviceWithTransactions(): Boolean =
        getDevicesWithTransactions().any { it.isCheck.value }

    private suspend fun loadShiftDetailReport(detail: GalneZaModel) {
        // A null or blank shop id on the detail falls back to the current shop id.
        val shopId = detail.shop_id?.takeIf { it.isNotBlank() }
            ?: ShopUtil.getShopId(shopRepository)
        val shiftIds = detail.shift_id_list ?: emptyList()
        // Each request gets a new id so that results of older requests can be dropped
        val requestId = ++shiftDetailRequestId
        // Old reports are cleared before the early return, so an invalid request never leaves
        // another shift's reports on screen, and the loading flag is not set in that case.
        shiftDetailReports.value = emptyMap()
        if (shopId.isEmpty() || shiftIds.isEmpty()) {
            return
        }
        setShiftDetailLoading(true)
        // Runs in a new coroutine, so this function returns before the reports arrive.
        viewModelScope.launch {
            val cacheKey = ShiftDetailReportCacheKey(shopId, shiftIds)
            // A failed fetch yields null and is not cached, so the next call for the same key
            // tries the repository again.
            val reports = shiftDetailReportCache[cacheKey]
                ?: changeScheduleRepository.getShiftDetailReports(shopId, shiftIds).getOrNull()
                    ?.also { shiftDetailReportCache[cacheKey] = it }
            // For example, with calls for shifts A then B, A's coroutine holds id 1 while the
            // counter is 2, so it returns without touching the reports or the loading flag, and
            // B's coroutine clears loading.
            if (requestId != shiftDetailRequestId) {
                return@launch
            }
            // A failed fetch publishes an empty map rather than keeping old reports.
            shiftDetailReports.value = reports ?: emptyMap()
            setShiftDetailLoading(false)
        }
    }

    fun setVerifyChecking(value: Boolean) {
        verifyChecking.value = value
    }

    fun getManualSelectedDevices(): List<Any?>? = manualSelectedDevices
}
