/*
 * Holds the shift screen's Compose state and drives staff clock-in, the end-of-day settlement
 * status check, shift record upload and the upgrade popup check. Each public action launches a
 * coroutine in viewModelScope and calls a repository. It then writes the result into MutableState
 * fields that the UI observes, or shows toasts and loading through UiFeedback. Clock-in builds its
 * request from the current user in AttendanceStateStore plus the chosen attendance status and
 * role, so those should be set before clockIn runs. The settlement total is derived from
 * checkedDevices, whose per-item check flags are snapshot state themselves.
 */
package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockConflictTimeException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockDuplicateException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockNoRoleException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockPINNotSetException
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.exception.AssignToEmployeePermissionException
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import app.print2.DataCacheUtil
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import com.fensaren.project_common.model.UpgradePopupModel
import attendance.AttendanceStateStore
import app.format.TimezoneDateManager
import user.UserRepository
import app.utils.UiFeedback
import util.BooleanUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ShiftViewModel : ViewModel(), DefaultLifecycleObserver {
    private val cacheStore: UserRepository
    private val shopRepository: ShopRepository
    private val changeScheduleRepository: ChangeScheduleRepository
    private val printerRepository: PrinterRepository
    private val checkoutRepository: CheckoutRepository
    private val barTabRepository: BarTabRepository

    private var shiftState: MutableState<Any?>
    private val autoEnabledState: MutableState<Any?>
    private val attendanceStatusState: MutableState<Any?>
    private val errorState: MutableState<Boolean>
    private var pendingDevices: List<*>? = null
    private val shiftOpeningState: MutableState<Boolean>
    private val dialogState: MutableState<Any?>
    private val autoSettleState: MutableState<Boolean>
    private val attendanceRoleState: MutableState<Any?>
    private val clockInEnabledState: MutableState<Any?>
    private val clockInVisibleState: MutableState<Any?>
    val clockInResultState: MutableState<Any?>
    private val clockInErrorState: MutableState<Any?>
    private val batchCaptureFlag: MutableState<Boolean>
    private val checkoutState: MutableState<Any?>

    // Shown when clocking in fails for an unexpected reason
    val clockInFailedState: MutableState<Boolean>

    private val batchState: MutableState<Any?>
    private var settleJob: Job? = null
    /**
     * Devices offered for settlement. Each item's isCheck is its own state, so toggling a check
     * does not change this list, and updateSelectedAmount must be called again to refresh the
     * total.
     */
    private val checkedDevices: SnapshotStateList<PayDeviceListItemModel>
    private val loadingState: MutableState<Any?>

    var shopOperateSetting: ShopOperateSettingModel? = null

    private var attendanceStatus: AttendanceStatusModel? = null

    var clockInStaffName: String = ""
    var clockInMessage: String = ""

    private var lastLoadTime = 0L
    private var lastSyncTime = 0L
    private var isRefreshing = false
    private var isInitialized = false

    // 升级弹窗
    private var upgradePopup: UpgradePopupModel? = null

    /**
     * Equality compares shopId and the shiftIds list element by element, so the same ids in a
     * different order give a different key.
     */
    data class ShiftDetailReportCacheKey(val shopId: String, val shiftIds: List<String>)

    /**
     * Fetches the popup config for the "tablet" client by shop and distributor id and keeps it in
     * upgradePopup. It returns early when the config has no rule.
     */
    suspend fun loadUpgradePopup() {
        val shopId = ShopUtil.getShopId2(shopRepository)
        val distributorId = ShopUtil.fetchDistributorId(shopRepository)

        upgradePopup = DataCacheUtil.getUpgradePopup(shopRepository, "tablet", shopId, distributorId)
        val rule = upgradePopup?.rule ?: return
        val ruleId = rule.id ?: ""
        /**
         * Only closable rules are checked against their frequency limit. A rule that cannot be
         * closed never counts as limited, so it shows every time it is hit.
         */
        val checkFrequency = if (BooleanUtils.isTrue(rule.canClose)) {
            checkFrequencyLimit(ruleId, rule.frequencyLimit)
        } else {
            false
        }
        val isHit = BooleanUtils.isTrue(upgradePopup?.isHit)
        /**
         * All three must hold: the rule is hit, it is not frequency-limited, and the popup is not
         * suppressed. Otherwise nothing changes.
         */
        if (isHit && !checkFrequency && !AttendanceStateStore.isPopupSuppressed()) {
            setSyncing(true)
        }
    }

    fun isBatchCapture(): Boolean = batchCaptureFlag.value

    fun setErrorState(value: Boolean) {
        errorState.value = value
    }

    // Sums the transaction amounts of the checked devices that can be settled
    fun updateSelectedAmount() {
        // Example: checked settleable devices with amounts 500 and null plus an unchecked one with
        // 900 give 500 + 0 = 500. The unchecked device is skipped and the null amount counts as
        // zero.
        val total = checkedDevices
            .filter { it.isCheck.value && it.isSettleable() }
            .sumOf { it.transactionAmount ?: 0L }
        setSelectedTotalAmount(total)
    }

    fun clockIn() {
        // Loading is shown before the request. Every branch that ends the flow needs to dismiss
        // it.
        viewModelScope.launch {
            UiFeedback.showLoading()
            val params = mutableMapOf<String, Any?>()
            // With no current user, shop and supplier ids are sent as empty strings rather than
            // left out.
            params["shop_id"] = AttendanceStateStore.currentUser().value?.shopId ?: ""
            params["supplier_id"] = AttendanceStateStore.currentUser().value?.supplierId ?: ""
            val external = mutableMapOf<String, Any?>()
            // When no status or role is selected, its keys are left out of params, and external is
            // still sent, possibly empty.
            currentAttendanceStatus?.let { status ->
                params["punch_staff_id"] = status.user_id ?: ""
                external["user_id"] = status.external?.user_id ?: ""
                external["user_name"] = status.external?.user_name ?: ""
            }
            currentAttendanceRole?.let { role ->
                external["role_id"] = role.id
                external["role_name"] = role.name
                params["punch_role_id"] = role.id
            }
            params["external"] = external
            changeScheduleRepository.punchClock(true, params)
                .onSuccess { result ->
                    UiFeedback.dismissLoading()
                    // The display name falls back from nickname to account to an empty string.
                    clockInStaffName = currentAttendanceStatus?.nickname
                        ?: currentAttendanceStatus?.account
                        ?: ""
                    // A punch at 14:05:09 reads "02:05:09 PM" under the 12-hour setting and
                    // "14:05:09" otherwise.
                    val pattern = if (TimezoneDateManager.isUse12HourClock()) "hh:mm:ss a" else "HH:mm:ss"
                    clockInMessage = StringUtils.getString(
                        R.string.attendance_clock_in_at,
                        TimezoneDateManager.formatMillis(result.punch_time, pattern)
                    )
                    clockInSuccessState.value = true
                    // The status is refreshed after the success flag is set, so the UI shows the
                    // new clocked-in state.
                    refreshAttendanceStatus()
                }
                .onFailure { error ->
                    when (error) {
                        is AssignToEmployeePermissionException -> UiFeedback.showErrorToast(R.string.pin_code_invalid)
                        is ChangeScheduleClockNoRoleException -> UiFeedback.showErrorToast(R.string.attendance_clock_no_role)
                        is ChangeScheduleClockConflictTimeException -> UiFeedback.showErrorToast(R.string.attendance_clock_conflicts_time)
                        is ChangeScheduleClockDuplicateException -> UiFeedback.showErrorToast(R.string.attendance_clock_duplicate_clock)
                        is ChangeScheduleClockPINNotSetException -> UiFeedback.showErrorToast(R.string.attendance_clock_pin_not_set)
                        else -> {
                            UiFeedback.dismissLoading()
                            clockInFailedState.value = true
                        }
                    }
                }
        }
    }

    fun isShiftOpening(): Boolean = shiftOpeningState.value

    fun uploadShiftRecord(
        url: String,
        recordId: String,
        isUploadCompleted: Boolean,
        showLoading: Boolean,
        uploadUseApi: Boolean
    ) {
        viewModelScope.launch {
            // The arguments are passed in a different order from this method's parameters, so keep
            // the positions aligned when changing either signature.
            performRecordUpload(uploadUseApi, showLoading, recordId, url, isUploadCompleted)
        }
    }

    fun checkEndOfDayStatus() {
        // The end-of-day dialog is hidden before the request, so it stays closed if the request
        // fails.
        setEndOfDayDialogVisible(false)
        viewModelScope.launch {
            reportRepository.getEndOfDayStatus(ShopUtil.getShopId2(shopRepository))
                .onSuccess { status ->
                    endOfDayStatusState.value = status
                    // With no settlement running, polling is flagged on and processing off without
                    // starting a poll.
                    if (!status.isProcessing) {
                        setPollingEndOfDay(true)
                        setEndOfDayProcessing(false)
                    } else {
                        val bizId = status.biz_id
                        // A settlement is still running: follow it by its business id
                        if (bizId.isNotBlank() && bizId != "0") {
                            // The id is saved and polling is flagged before pollEndOfDayStatus
                            // starts. A blank id or "0" cannot be followed and only gets the
                            // network error tip.
                            saveEndOfDayBizId(bizId)
                            setPollingEndOfDay(true)
                            pollEndOfDayStatus(bizId)
                        } else {
                            UiFeedback.showTipToast(R.string.common_network_error_tips)
                        }
                    }
                }
                .onFailure {
                    // A failed status request changes no state and only shows the tip toast.
                    UiFeedback.showTipToast(R.string.common_network_error_tips)
                }
        }
    }

    fun isAutoSettle(): Boolean = autoSettleState.value
}
