/*
 * Holds the Compose state for the shift screens and runs shift, attendance and batch-settlement
 * work in viewModelScope. Device settlement lists are snapshot state lists, so composables reading
 * them recompose when entries change. uploadSettlement marks a device as failed in local state and
 * then sends an abnormal settlement record plus a log event. fetchAttendanceStatus fills
 * attendanceStatus, which other code reads after that call has finished.
 */
package com.fensaren.module_home.change_schedule.view_model

import attendance.AttendanceStateStore
import app.printer.NoArgAction
import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.TransactionSettleUpdateModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import com.fensaren.project_common.cache.CacheStore
import kotlinx.coroutines.launch
import user.UserRepository
import reporting.ErrorReporter

class ShiftViewModel(
    private val operatorIdProvider: UserRepository,
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val printerRepository: PrinterRepository,
    private val checkoutRepository: CheckoutRepository,
    private val barTabRepository: BarTabRepository,
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * 交接班明细报表的缓存键
     */
    data class ShiftDetailReportCacheKey(val shopId: String, val shiftIds: List<Int>)

    /**
     * Backed by Compose state, so reading isAutoEnabled inside a composable recomposes it when the
     * value changes.
     */
    private val _isAutoEnabled: MutableState<Boolean> = mutableStateOf(false)
    val isAutoEnabled: Boolean get() = _isAutoEnabled.value

    /**
     * 当前批次设备结算结果
     */
    private val _batchSettlementResults = mutableStateListOf<ThirdPartyTerminalItemModel>()
    /**
     * The getter returns the same list object each time, so callers see and can change the live
     * entries.
     */
    val batchSettlementResults: SnapshotStateList<ThirdPartyTerminalItemModel> get() = _batchSettlementResults

    private val shiftDeviceSummaries = mutableStateListOf<ThirdPartyTerminalItemModel>()
    val deviceSummaries: SnapshotStateList<ThirdPartyTerminalItemModel> get() = shiftDeviceSummaries

    /**
     * Set only by a successful fetchAttendanceStatus; it stays null until then and keeps its old
     * value if a later fetch fails.
     */
    var attendanceStatus: AttendanceStatusModel? = null
        private set

    /**
     * Read from AttendanceStateStore on every access, not cached here.
     */
    val isLoggedIn: Boolean get() = AttendanceStateStore.isLoggedIn()

    // 上传异常的批量结算记录，并标记对应设备的结算失败
    fun uploadSettlement(
        autoBatchSettlement: Boolean,
        reasonType: Int,
        terminalItemModel: ThirdPartyTerminalItemModel,
        reasonMessageFallback: String?
    ) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            // A missing payModel gives an amount of 0, and a missing or non-numeric count also
            // gives 0 through toIntOrNull.
            val transactionAmount = terminalItemModel.payModel?.transactionAmount ?: 0L
            val transactionCount = terminalItemModel.payModel?.transactionCount?.toIntOrNull() ?: 0
            val deviceId = terminalItemModel.terminal_id
            val deviceName = terminalItemModel.terminal_name ?: ""
            // Tries the message for reasonType first, then the caller's fallback, then the
            // force-batch title string, so the remark is never null.
            val reasonMessage = getReasonMessage(reasonType) ?: reasonMessageFallback
                ?: StringUtils.getString(R.string.settlement_force_batch_title)
            // Every record sent from here is marked abnormal with zero gateway amount and count.
            val status = "abnormal"
            val gatewayAmount = 0L

            val item = TransactionSettleUpdateModel(
                batchType = if (autoBatchSettlement) "auto" else "manual",
                amount = transactionAmount,
                transactionCount = transactionCount,
                terminalId = deviceId,
                terminalName = deviceName,
                gatewayAmount = 0L,
                gatewayCount = 0,
                device = "pax_si",
                terminalMethod = "payments_hub",
                status = status,
                remark = reasonMessage
            )

            // Flags the device with the same terminal_id as failed before the upload, so the UI
            // shows the error even if the network call is slow; if no entry matches, nothing
            // changes locally.
            shiftSummaries.firstOrNull { it.terminal_id == terminalItemModel.terminal_id }?.let {
                it.batchResult.value = false
                it.errorResult.value = reasonMessage
            }

            changeScheduleRepository.addBatchSettlementRecord(shopId, listOf(item))
            // Logs the same values that were sent, which ties each abnormal record to a shop and
            // device.
            ErrorReporter.report(
                "PAX",
                mutableMapOf(
                    "data" to "addBatchSettlementRecord, status: $status,",
                    "shopName" to ShopUtil.getShopName(shopRepository),
                    "shopStoreCode" to ShopUtil.getStoreCode(shopRepository),
                    "deviceId" to deviceId,
                    "deviceName" to deviceName,
                    "autoBatchSettlement" to autoBatchSettlement,
                    "reasonType" to reasonType,
                    "amount" to transactionAmount,
                    "gatewayAmount" to gatewayAmount,
                    "remark" to reasonMessage,
                ),
            )
        }
    }

    /**
     * Keeps a rolling list of timestamps per ruleId in CacheStore; it changes the cache and
     * returns nothing.
     */
    private suspend fun shouldShowVersionUpgrade(ruleId: String) {
        val cacheKey = "version_upgrade_frequency_$ruleId"
        val now = System.currentTimeMillis()
        // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms; the Long suffix on the last factor keeps
        // the product in Long.
        val oneMonth = 30 * 24 * 60 * 60 * 1000L // 1个月

        // Entries 30 days old or older are dropped before the current time is added.
        val list = loadCachedShiftIds(cacheKey)
            .toMutableList()
            .filter { now - it < oneMonth }
            .toMutableList()
        list.add(now)

        // 最多 100 条
        val finalList = if (list.size > 100) { // 删除最老的数据
            list.takeLast(100)
        } else list

        val toSave = finalList.joinToString(",")
        CacheStore.save(Utils.getApp(), cacheKey, toSave)
    }

    // =========================
    // 1️⃣ 自动结算
    // =========================
    fun enableAutoSettlement(activity: Activity, enable: Boolean, startTime: String) {
        // The work runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            this@ShiftViewModel.enableAutoSettlementCoroutine(enable, this@ShiftViewModel, startTime, activity)
        }
    }

    suspend fun fetchAttendanceStatus() {
        // Without a session or a current user, the call returns at once and attendanceStatus is
        // left as it was.
        if (!AttendanceStateStore.hasSession()) return
        val user: User = AttendanceStateStore.userState().value ?: return
        val shopId = ShopUtil.getShopId2(shopRepository)
        val supplierId = ShopUtil.fetchSupplierId(shopRepository)
        changeScheduleRepository.getAttendanceStatus(shopId, supplierId, user.userId)
            .onSuccess { attendanceStatus = it }
    }

    /**
     * The completion callback is passed on to startShiftCoroutine, which decides when it runs.
     */
    fun startShift(startCashAmount: Long?, onStartShiftCompleted: NoArgAction) {
        viewModelScope.launch {
            this@ShiftViewModel.startShiftCoroutine(startCashAmount, this@ShiftViewModel, onStartShiftCompleted)
        }
    }

}
