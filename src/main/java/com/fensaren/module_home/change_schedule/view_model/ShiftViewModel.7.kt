/*
 * Holds the state for a shift-change screen as Compose state holders that the UI reads. Each
 * action runs in viewModelScope, calls a repository and writes the result back into that state.
 * Settling a shift may record a batch-settlement upload and always starts scheduled tasks on
 * success, while each known failure type gets its own warning or flag. The batch check resets
 * every terminal's per-item states before reloading transactions, so later checks only see fresh
 * values. The report caches are cleared together with a counter bump so that readers of that
 * counter can react.
 */
package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cache.CacheUtils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockNotCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftNotCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleTipsNotEntryException
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.change_schedule.model.hasUnSupportAuthTransaction
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import user.UserRepository
import app.common.util.ToastUtil

class ShiftViewModel(
    private val operatorIdProvider: UserRepository,
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
    private val checkoutRepository: CheckoutRepository,
    private val barTabRepository: BarTabRepository
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Reading shopId before it has been assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var shopId: String

    private var attendanceStatusRole: AttendanceStatusRoleModel? = null

    private var pendingAttendance: MutableState<Any?> =
        mutableStateOf(null)

    var terminalList = mutableStateOf<List<ThirdPartyTerminalItemModel>>(emptyList())

    internal val shiftInfoList: SnapshotStateList<Any?> = mutableStateListOf()

    internal val batchState = mutableStateOf<Any?>(null)

    private var autoBatchSettlementSetting: AutoBatchSettlementSettingModel? = null

    /**
     * Shows a loading indicator, then folds the settlement Result into either the success path or
     * a per-exception reaction.
     */
    fun settleShift() {
        viewModelScope.launch {
            ToastUtil.showLoading()
            changeScheduleRepository.settleShift(
                ShopUtil.getShopId2(shopRepository)
            ).fold(onSuccess = {
                val batchSettlementUrl = it?.business_data_file_url ?: ""
                val recordId = it?.business_data_upload_record_id ?: ""
                if (batchSettlementUrl.isNotEmpty() && recordId.isNotEmpty()) {
                    // Both the file URL and the record id must be non-empty. A null response turns
                    // both into empty strings, which skips this step, but scheduled tasks still
                    // start.
                    updateShiftFlagsWithDefaults(batchSettlementUrl, recordId, isRetry = false)
                }
                startScheduledTasks()
                ToastUtil.cancel()
            }, onFailure = {
                when (it) {
                    is ChangeScheduleShiftNotCloseException -> {
                        ToastUtil.showFailureIcon(R.string.end_please_end_shift_first)
                    }
                    is ChangeScheduleTipsNotEntryException -> {
                        ToastUtil.showFailureIcon(R.string.end_please_enter_tips_first)
                    }
                    is ChangeScheduleClockNotCloseException -> {
                        // An unclosed clock gets no toast; it sets a visibility flag so the UI can
                        // show its own prompt.
                        setClockNotCloseVisible(true)
                    }
                    else -> {
                        // Any failure not matched above, network or otherwise, gets the same
                        // generic error.
                        ToastUtil.showFailureIcon(R.string.common_network_error_tips)
                    }
                }
            })
        }
    }

    private val isAutoEnabled = mutableStateOf(true)

    private var lastSyncTime = 0L

    internal val printerStatusState = mutableStateOf<Any?>(null)

    internal val batchResult = mutableStateOf<Any?>(null)

    internal val batchState2 = mutableStateOf(1)

    private val isExitConfirmed = mutableStateOf(false)

    internal val errorState = mutableStateOf<String?>(null)

    internal val settlementState = mutableStateOf<Any?>(null)

    internal val reportState = mutableStateOf<Any?>(null)

    internal val summaryState = mutableStateOf<Any?>(null)

    internal val resultState = mutableStateOf<Any?>(null)

    /**
     * A counter that refreshReportCache increments. Its value has no meaning beyond changing, for
     * example going from 0 to 1.
     */
    private val attendanceActive = mutableStateOf(0L)

    /**
     * Data-class equality compares shopId and the list contents in order, so shiftIds ["a","b"]
     * and ["b","a"] are different keys.
     */
    data class ShiftDetailReportCacheKey(
        val shopId: String,
        val shiftIds: List<String>
    )

    private val detailReportCache: MutableMap<ShiftDetailReportCacheKey, Any?> = mutableMapOf()
    private val cache: MutableMap<Any, Any?> = mutableMapOf()

    private var batchJob: Job? = null

    fun refreshReportCache () {
        CacheUtils.clearCaches(detailReportCache, cache)
        // The increment comes after the clear so that anything read in reaction to the change
        // finds the caches already empty.
        attendanceActive.value++
    }

    /**
     * Runs in a fixed order: reset the per-terminal states, reload, recompute the checked total,
     * and only then decide whether settlement may start.
     */
    fun checkBatchSettlement() {
        viewModelScope.launch {
            // Every terminal gets fresh selection and result states before the reload
            shiftSummaries.forEach { model ->
                model.check = mutableStateOf(false)
                model.batchResult = mutableStateOf(null)
                model.errorResult = mutableStateOf(null)
            }
            // This runs after the reset so loaded data is never mixed with earlier check or result
            // states.
            loadTransactions()
            updateTotalCheckedAmount()
            if (shiftItemsList.isNotEmpty()) {
                // The checks are ordered. Unsupported auth transactions win first, then any paying
                // orders (a null count counts as 0), and only otherwise is the settle flag set to
                // true.
                if (hasUnSupportAuthTransaction(shiftItemsList)) {
                    ToastUtil.showPlainRes(R.string.need_old_version_batch)
                } else if ((shiftSummaryState2.value?.paying_order_count ?: 0) > 0) {
                    ToastUtil.showPlainRes(R.string.payment_terminal_batch_disabled_pending)
                } else {
                    shiftSettleState.value = true
                }
            } else {
                // An empty item list after reloading means there is nothing to settle.
                ToastUtil.showPlainRes(R.string.settlement_no_transaction)
            }
        }

    }

    private var collectJob: Job? = null

    private var settleJob: Job? = null

    fun getCollectJob(): Job? {
        return collectJob
    }

    /**
     * An empty list returns false here, even though all() alone would return true for it.
     */
    fun isAllDevicesChecked(): Boolean {
        val targets = payDeviceItems
        return targets.isNotEmpty() && targets.all { it.isCheck.value }
    }

    fun loadSettlementCounts() {
        viewModelScope.launch {
            // Each count is zeroed before its request, so a failed call leaves 0 shown rather than
            // a stale value.
            payingOrderCountState.value = 0
            val pendingCount = orderRepository.getPayingOrderCount(
                shopId = ShopUtil.getShopId2(shopRepository)
            )
            pendingCount.onSuccess {
                payingOrderCountState.value = it
            }
            shiftDetailState.value = 0
            // If the payment times are missing, both bounds fall back to 0L.
            val settlementCount = orderRepository.getSettlementCount(
                shopId = ShopUtil.getShopId2(shopRepository),
                startTime = paymentState.value?.times?.start_time ?: 0L,
                endTime = paymentState.value?.times?.end_time ?: 0L
            )
            settlementCount.onSuccess {
                shiftDetailState.value = it
            }
        }
    }

    fun resetCalculatorOutput() {
        viewModelScope.launch {
            // Puts in a fresh default output model first, then raises the reset flag so observers
            // see the cleared output.
            calculatorOutputState.value = CalculatorOutputModel()
            setCalculatorReset(true)
        }
    }

}
