/*
 * Drives the shift settlement and end-of-day screen by holding its Compose state, shared flags and
 * report caches, and by running repository calls in viewModelScope. A settlement submit and the
 * end-of-day status poll both drive the isPrinting flag, which gates any further submits.
 * currentReportJob and currentShopId2 make sure only one status poll runs at a time. Shop reports
 * are cached per shop under a Mutex, and shift and pay-device lists are SnapshotStateLists that
 * Compose observes. Every lateinit property must be assigned before it is first read, or Kotlin
 * throws UninitializedPropertyAccessException.
 */
package com.fensaren.module_home.change_schedule.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockNotCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftNotCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleTipsNotEntryException
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.report.model.EndOfDayStatusModel
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.report.repository.ReportTypes
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import com.fensaren.project_common.model.FrequencyLimit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import user.UserRepository
import app.common.util.ToastUtil

/**
 * Extends ViewModel so its coroutines live in viewModelScope, and implements
 * DefaultLifecycleObserver so it can be registered on a lifecycle.
 */
class ShiftViewModel : ViewModel(), DefaultLifecycleObserver {

    private lateinit var operatorIdProvider: UserRepository

    private lateinit var shopRepository: ShopRepository

    private lateinit var changeScheduleRepository: ChangeScheduleRepository

    private lateinit var printerRepository: PrinterRepository

    private lateinit var checkoutRepository: CheckoutRepository

    private lateinit var barTabRepository: BarTabRepository

    private lateinit var isLoading2: androidx.compose.runtime.MutableState<Boolean>

    /**
     * Returns the current value of isLoading2, so a composable that calls it recomposes when that
     * state changes.
     */
    fun isInitialized(): Boolean {
        return isLoading2.value
    }

    private lateinit var uiState: androidx.compose.runtime.MutableState<Any?>

    private lateinit var shiftState: androidx.compose.runtime.MutableState<Any?>

    private lateinit var batchState: androidx.compose.runtime.MutableState<Any?>

    private lateinit var isPrinting: androidx.compose.runtime.MutableState<Boolean>

    /**
     * startGalneZa refuses to start while this returns true, which stops a second submit
     * during a running settlement or poll.
     */
    fun isRefreshing(): Boolean {
        return isPrinting.value
    }

    private var attendanceActive: Boolean = false

    fun getAttendanceActive(): Boolean {
        return attendanceActive
    }

    /**
     * Holds only successful results, keyed by shop ID, and is read and written only under
     * cacheMutex.
     */
    private lateinit var reportCache: kotlin.collections.MutableMap<kotlin.String, kotlin.collections.List<*>>

    private lateinit var cacheMutex: Mutex

    /**
     * Returns the reports of the given shop, cached per shop.
     *
     * @param shopId The shop ID to load the reports for
     * @return The reports, or null if they could not be loaded
     */
    suspend fun loadShopReports(shopId: String): List<*>? {
        // The lock serializes callers, so two concurrent requests for one shop cause a single
        // fetch: the second caller waits and then reads the cache.
        return cacheMutex.withLock {
            reportCache[shopId]?.let { return@withLock it }
            val reportTypes = ReportTypes.allTypes
            val response = reportRepository.fetchShopReports(shopId, reportTypes)
            // A failed fetch returns null and caches nothing, so the next call for that shop tries
            // again.
            val reportItems = response.getOrNull() ?: return@withLock null
            reportCache[shopId] = reportItems
            reportItems
        }
    }

    private lateinit var detailReportCache: kotlin.collections.MutableMap<com.fensaren.module_home.change_schedule.view_model.ShiftViewModel.ShiftDetailReportCacheKey, Any>

    /**
     * Equality is by shopId and list contents, so ["a","b"] and ["b","a"] for the same shop are
     * different keys.
     */
    data class ShiftDetailReportCacheKey(val shopId: String, val shiftIds: List<String>)

    private var lastLoadTime: Long = 0L

    private var lastRefreshTime: Long = 0L

    private lateinit var isAutoBatchRunning: androidx.compose.runtime.MutableState<Boolean>

    private lateinit var hasPrinter: androidx.compose.runtime.MutableState<Boolean>

    /**
     * The shop ID that currentReportJob is polling, compared with the caller's shopId to avoid
     * restarting a running poll.
     */
    private var currentShopId2: kotlin.String? = null

    private var currentReportJob: kotlinx.coroutines.Job? = null

    fun startGalneZa(isRequiredTasksCompleted: Boolean) {
        if (!isRefreshing() && isRequiredTasksCompleted) {
            viewModelScope.launch {
                // The flag is raised before the network call, so taps during the request are
                // ignored by the isRefreshing guard.
                setPrintingFlag(true)
                setSettlementCompleted(false)
                val result = changeScheduleRepository.submitGalneZa(ShopUtil.getShopId2(shopRepository))
                result.onSuccess { response ->
                    val settlementId = response?.settlement_id
                    // A success without a settlement ID is handled like a network error and clears
                    // the flag.
                    if (settlementId.isNullOrEmpty()) {
                        setPrintingFlag(false)
                        ToastUtil.showFailureIcon(R.string.common_network_error_tips)
                    } else {
                        // The ID is saved before onSettlementCreated runs, so the follow-up code
                        // can use the stored value.
                        saveSettlementId(settlementId)
                        onSettlementCreated(settlementId)
                    }
                }
                result.onFailure { error ->
                    setPrintingFlag(false)
                    // Known precondition failures each get their own prompt: an open shift,
                    // missing tips, or a clock that is not closed (shown as a dialog instead of a
                    // toast).
                    when (error) {
                        is ChangeScheduleShiftNotCloseException -> ToastUtil.showFailureIcon(R.string.end_please_end_shift_first)
                        is ChangeScheduleTipsNotEntryException -> ToastUtil.showFailureIcon(R.string.end_please_enter_tips_first)
                        is ChangeScheduleClockNotCloseException -> setClockNotCloseDialogVisible(true)
                        else -> ToastUtil.showFailureIcon(R.string.common_network_error_tips)
                    }
                }
            }
        }
    }

    fun pollEndOfDayStatus(shopId: String, isAutoOperate: Boolean) {
        // A shop ID of "0" or an empty one stops any running poll and clears the flag instead of
        // polling.
        if (shopId == "0" || shopId.isEmpty()) {
            setPrintingFlag(false)
            cancelPendingJob()
            return
        }

        // Asking again for the shop already being polled keeps the existing job and only re-raises
        // the flag.
        if (currentReportJob?.isActive == true && currentShopId2 == shopId) {
            setPrintingFlag(true)
            return
        }

        cancelPendingJob()
        currentShopId2 = shopId
        setPrintingFlag(true)

        // The first status query runs after 3 s, then one runs every 3 s plus the request time.
        // The loop returns only once the job is no longer active.
        currentReportJob = viewModelScope.launch {
            // 检查协程是否还在运行
            if (!isActive) return@launch

            // 首次延迟
            delay(3000L)
            while (true) {
                val result = reportRepository.getEndOfDayStatus(ShopUtil.getShopId2(shopRepository), shopId)
                result.onSuccess { response ->
                    getEndOfDayStatusState().value = response
                    setAutoBatchEnabled(true)
                    // Once processing finishes, an automatic run refreshes the current shift,
                    // while a manual run reloads the shift history.
                    if (!response.isProcessing) {
                        if (isAutoOperate) {
                            refreshCurrentShift()
                        } else {
                            reloadShiftHistory()
                        }
                    }
                }
                // A failure turns off auto batch, clears the flag and refreshes the shift state,
                // but the loop keeps polling.
                result.onFailure {
                    setAutoBatchEnabled(false)
                    setPrintingFlag(false)
                    refreshShiftState()
                    ToastUtil.showFailureIcon(R.string.common_network_error_tips)
                }
                if (!isActive) return@launch
                delay(3000L)
            }
        }
    }

    fun removeDeliverySummaryIfDisabled() {
        if (!ShopUtil.hasCourierList()) {
            // Removing a key that is not in the list leaves cachedItems unchanged.
            cachedItems.remove("delivery_summary")
        }
    }

    private lateinit var isAutoEnabled: androidx.compose.runtime.MutableState<Boolean>

    private lateinit var pendingDevices: androidx.compose.runtime.snapshots.SnapshotStateList<com.fensaren.data.checkout.model.PayDeviceListItemModel>

    fun isPrintEnabled2(): Boolean {
        return isAutoEnabled.value
    }

    private var lastSyncTime: Long = 0L

    fun selectAllDevices(selected: Boolean) {
        // A device without transactions is always unchecked, so selecting all never checks it.
        pendingDevices.forEach { it.isCheck.value = if (hasTransactions(it)) selected else false }
    }

    private lateinit var selectedShiftIds: androidx.compose.runtime.snapshots.SnapshotStateList<kotlin.String>

    private lateinit var eventFlow: kotlinx.coroutines.flow.Flow<*>

    private var resultFlow: kotlinx.coroutines.flow.Flow<*>? = null

    /** 获取事件流供订阅 */
    fun getEvents(): kotlinx.coroutines.flow.Flow<*> = eventFlow

    private lateinit var deviceSelectState: androidx.compose.runtime.MutableState<Boolean>

    private lateinit var shiftInfoList: androidx.compose.runtime.snapshots.SnapshotStateList<com.fensaren.data.change_schedule.model.ShiftInfoItemModel>

    /**
     * When the IDs match position by position, items are replaced in place so the list object
     * stays the same and only those slots change. Example: [A,B] with [A',B'] updates in place,
     * [A,B] with [B,A] clears and refills, and two empty lists change nothing.
     */
    fun updateShiftInfoList(items: List<ShiftInfoItemModel>) {
        if (shiftInfoList.size == items.size) {
            // Same shifts in the same order: update the items in place, otherwise replace the list
            if (shiftInfoList.indices.all { shiftInfoList[it].id == items[it].id }) {
                items.forEachIndexed { index, item ->
                    shiftInfoList[index] = item
                }
            } else {
                shiftInfoList.clear()
                shiftInfoList.addAll(items)
            }
            return
        }
        shiftInfoList.clear()
        shiftInfoList.addAll(items)
    }

    private lateinit var reportRepository: com.fensaren.data.report.repository.ReportRepository

    private lateinit var coroutineScopeState: kotlin.Lazy<*>

    fun changeSelectTerminalList(activity: Activity, onCompletion: () -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            val selectedTerminals = getThirdPartyTerminalList().filter { it.isCheck.value }
            // invokeOnCompletion fires whether settlement succeeds, fails or is cancelled. Because
            // the handler cannot suspend, postCheckedReportType is started in a new coroutine.
            settleAutoBatch(activity, selectedTerminals, false).invokeOnCompletion {
                viewModelScope.launch {
                    postCheckedReportType(onCompletion)
                }
            }
        }
    }

    private lateinit var headerState: androidx.compose.runtime.MutableState<Any?>

    fun getHeaderState(): androidx.compose.runtime.MutableState<Any?> {
        return headerState
    }

    private lateinit var endOfDayState: androidx.compose.runtime.MutableState<com.fensaren.data.report.model.EndOfDayStatusModel?>

    private lateinit var autoSettleState: androidx.compose.runtime.MutableState<Any?>

    /**
     * The save runs in the background, and its result is not checked.
     */
    fun saveAutoBatchSettlementSetting(model: AutoBatchSettlementSettingModel) {
        viewModelScope.launch {
            changeScheduleRepository.saveAutoBatchSettlementSetting(model)
        }
    }

    private lateinit var batchState2: androidx.compose.runtime.MutableState<Any?>

    /**
     * Counts stored timestamps under "version_upgrade_frequency_" plus ruleId that are younger
     * than the window. timeWindow is taken as seconds and multiplied by 1000. A null limit, null
     * maxCount, zero or negative values all return false.
     */
    suspend fun isFrequencyLimitReached(ruleId: String, frequencyLimit: FrequencyLimit?): Boolean {
        if (frequencyLimit == null) return false
        val maxCount = frequencyLimit.maxCount ?: return false
        val timeWindowMillis = (frequencyLimit.timeWindow ?: 0L) * 1000
        if (maxCount <= 0 || timeWindowMillis <= 0L) return false
        val records = getFrequencyRecords("version_upgrade_frequency_$ruleId")
        val now = System.currentTimeMillis()
        // Example: maxCount 3, window 60 gives 60000 ms. Records 10 s, 30 s and 70 s old give a
        // count of 2, so the result is false. A record exactly 60 s old is not counted because the
        // comparison is strict.
        return records.count { now - it < timeWindowMillis } >= maxCount
    }

    private lateinit var fetchedDevices: kotlin.collections.List<*>

    fun getFetchedDevices(): kotlin.collections.List<*> {
        return fetchedDevices
    }

    private lateinit var reportList: androidx.compose.runtime.snapshots.SnapshotStateList<Any>

    private lateinit var dialogState: androidx.compose.runtime.MutableState<Any?>

    private lateinit var selectedState: androidx.compose.runtime.MutableState<Any?>

    /**
     * String keys that removeDeliverySummaryIfDisabled edits in place by removing
     * "delivery_summary".
     */
    private lateinit var cachedItems: kotlin.collections.MutableList<kotlin.String>

    private lateinit var defaultItems: kotlin.collections.List<*>

    private lateinit var tabState: androidx.compose.runtime.MutableState<Any?>

    private lateinit var tipsState: androidx.compose.runtime.MutableState<Any?>

    private lateinit var summaryState: androidx.compose.runtime.MutableState<Any?>

    /**
     * Kept separately from currentShopId2, which only tracks the shop being polled.
     */
    private lateinit var currentShopId: kotlin.String
}
