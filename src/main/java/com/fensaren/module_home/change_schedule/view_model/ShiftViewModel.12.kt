/*
 * Holds the shift-change screen's state in Compose snapshot state and updates it from repository
 * calls launched in viewModelScope. Settlement queries fill a shared list, choose which dialog or
 * toast to show, and then call checkStatus. Upload reports can reload shift info, depending on the
 * result and two flags. checkShiftMode combines the ongoing-shift query, a permission check and
 * the attendance state into an integer mode passed to setShiftMode. Each terminal item carries its
 * own check flag, and the checked total is summed from those flags.
 */
package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.data.change_schedule.model.hasActiveAttendance
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.project_common.net.CommonApiException
import dagger.hilt.android.lifecycle.HiltViewModel
import app.common.util.UserPermissionUtil
import app.common.util.ToastUtil
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import session.UserManager
import user.UserRepository

@HiltViewModel
class ShiftViewModel @Inject constructor(
    private val settingsStore: UserRepository,
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val printerRepository: PrinterRepository,
    private val checkoutRepository: CheckoutRepository,
    private val barTabRepository: BarTabRepository
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Equality covers shopId and the shiftIds list. List equality depends on order, so the same
     * ids in a different order make a different key.
     */
    data class ShiftDetailReportCacheKey(
        val shopId: String,
        val shiftIds: List<String>
    )

    /**
     * Set elsewhere. cancelPendingJob cancels it, then clears it together with loadJobKey, so the
     * two are always reset at the same time.
     */
    var loadJob: Job? = null

    var autoBatchSettlementSetting: AutoBatchSettlementSettingModel? = null

    var attendanceStatus: AttendanceStatusModel? = null

    var isEditing: Boolean = false

    var lastSyncTime = 0L

    private var isChange: MutableState<Any?> = mutableStateOf(null)
    private val errorMessage: MutableState<Any?> = mutableStateOf(null)
    private val paymentState: MutableState<Boolean?> = mutableStateOf(null)
    private val showErrorDialog: MutableState<Any?> = mutableStateOf(null)
    private val showWriteOffDetailData: MutableState<Any?> = mutableStateOf(null)
    private val scanCodeState: MutableState<Any?> = mutableStateOf(null)
    private val settleResultState: MutableState<Any?> = mutableStateOf(null)
    private val selectedType: MutableState<Any?> = mutableStateOf(null)

    private var loadJobKey = ""

    private var clearFlag: MutableState<Any?> = mutableStateOf(null)
    private val showRightPanel2: MutableState<Any?> = mutableStateOf(null)
    private val showSetting: MutableState<Any?> = mutableStateOf(null)
    private val productState: MutableState<Any?> = mutableStateOf(null)
    private val selectAllState = mutableStateOf(false)
    private val shiftInfoValue: MutableState<Any?> = mutableStateOf(null)

    /**
     * Selection is stored on each item's isCheck state rather than in this list. The setters
     * change items in place, and updateTotalCheckedAmount reads those flags.
     */
    private val _terminalList: SnapshotStateList<ThirdPartyTerminalItemModel> = mutableStateListOf()

    private val newestReportModel: MutableState<Any?> = mutableStateOf(null)
    private val _autoFooterState = mutableStateOf(false)
    private val _isDialogShown = mutableStateOf(false)
    private var drawCheck: MutableState<Any?> = mutableStateOf(null)
    private val checkValue: MutableState<Any?> = mutableStateOf(null)
    private val shiftSummarySnapshot: MutableState<Any?> = mutableStateOf(null)

    private var currentCatId: String = ""

    private val ongoingShiftState: MutableState<Any?> = mutableStateOf(null)
    private val combinedState: MutableState<Any?> = mutableStateOf(null)

    private var settleStatusFlow: MutableSharedFlow<*>? = null
    private var pollingStatusFlow: MutableSharedFlow<*>? = null

    private val issueCheckData: MutableState<Any?> = mutableStateOf(null)

    /**
     * Asks the repository for settlement items on the given pay channel and loads them into
     * startCashState. The loading flag is cleared on both the success and the failure path before
     * checkStatus runs.
     */
    fun queryAbnormalSettleItems(payChannel: String, isCashed: Boolean) {
        viewModelScope.launch {
            setLoading(true)

            changeScheduleRepository.isFeatureActive(
                ShopUtil.getShopId2(shopRepository),
                shopOptionNames,
                false,
                payChannel
            ).onSuccess {
                setLoading(false)
                // A null result gives false, because null == true is false. Otherwise it is true
                // when any item's settleStatus is "abnormal".
                val isAbnormal = it?.any { item ->
                    item.settleStatus == "abnormal"
                } == true
                // The list is cleared before adding so it holds only this query's items. A null
                // result leaves it empty.
                startCashState.clear()
                if (it != null) {
                    startCashState.addAll(it)
                }
                // The choice runs in this order. If isCashed is true and there are items, for
                // example two of them, the shift dialog opens even when one is abnormal. If
                // isCashed is false and an item is abnormal, the result dialog opens. Otherwise a
                // success toast is shown.
                if (isCashed && startCashState.isNotEmpty()) {
                    showShiftDialog.value = true
                } else {
                    if (isAbnormal) {
                        showSettlementResultDialog.value = true
                    } else {
                        ToastUtil.showSuccess()
                    }
                }

                checkStatus()
            }.onFailure {
                setLoading(false)
                showSettlementResultDialog.value = true
                startCashState.clear()
                // On failure the result dialog always opens. Only a CommonApiException adds its
                // msg as a single item; any other error leaves the list empty.
                if (it is CommonApiException) {
                    startCashState.add(SettleItem(it.msg))
                }
                checkStatus()
            }
        }
    }

    fun cancelPendingJob() {
        loadJob?.cancel()
        loadJob = null
        loadJobKey = ""
    }

    fun setTerminalChecked(deviceId: String, select: Boolean) {
        // An unknown deviceId changes nothing. If two terminals share an id, only the first one
        // found is updated.
        val terminal = _terminalList.firstOrNull { it.terminal_id == deviceId }
        terminal?.isCheck?.value = select
    }

    fun getPaymentState(): MutableState<Boolean?> {
        return paymentState
    }

    fun isSelectAll(): Boolean {
        return selectAllState.value
    }

    /**
     * The coroutine runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
     */
    fun restartPolling() {
        viewModelScope.launch {
            restartPollingCoroutine()
        }
    }

    fun setAllTerminalsChecked(select: Boolean) {
        _terminalList.forEach { terminal ->
            terminal.isCheck.value = select
        }
    }

    fun getSelectAllState(): MutableState<Any?> {
        return shiftInfoValue
    }

    fun isShowingDialog(): Boolean {
        return _isDialogShown.value
    }

    // 上报 FTP 上传营业数据的结果
    fun reportUploadStatus(
        id: String,
        isSuccess: Boolean,
        skipRefreshOnFailure: Boolean,
        needRefresh: Boolean
    ) {
        viewModelScope.launch {
            // If there is no shop operate setting or no upload setting, host falls back to "" and
            // port to 0. The status is sent as "completed" or "failed" based on isSuccess.
            val params = mapOf(
                "ftp_info" to mapOf(
                    "host" to (getShopOperateSetting()?.upload_business_data_setting?.host ?: ""),
                    "port" to (getShopOperateSetting()?.upload_business_data_setting?.port ?: 0)
                ),
                "id" to id,
                "shop_id" to ShopUtil.getShopId2(shopRepository),
                "upload_method" to "ftp",
                "upload_status" to if (isSuccess) "completed" else "failed"
            )
            // On success, shift info reloads whenever needRefresh is set. On failure it reloads
            // only when needRefresh is set and skipRefreshOnFailure is not.
            changeScheduleRepository.reportUploadResult(params)
                .onSuccess {
                    if (needRefresh) {
                        loadShiftInfo(true)
                    }
                }.onFailure {
                    if (needRefresh && !skipRefreshOnFailure) {
                        loadShiftInfo(true)
                    }
                }
        }
    }

    // 根据班次功能、权限与考勤状态计算换班模式
    suspend fun checkShiftMode() {
        // With no user, the method returns without touching any mode state.
        if (UserManager.userState.value == null) {
            return
        }
        var shiftActive = false
        var hasOngoingShift = false
        val hasPermission = UserPermissionUtil.checkPermission("shift_manage")
        val attendanceEnabled = UserManager.isAttendanceEnabled()
        var attendanceActive = false

        // If the call fails or returns a null model, shiftActive and hasOngoingShift both stay
        // false. shiftActiveState is written only when a model arrives.
        changeScheduleRepository.getOngoingShift(ShopUtil.getShopId2(shopRepository))
            .onSuccess { model ->
                if (model != null) {
                    shiftActive = model.shiftFeatureStatus == "activated" && hasPermission
                    UserManager.shiftActiveState.value = shiftActive
                    hasOngoingShift = model.haveOnGoingShift == true
                }
            }.onFailure {
                shiftActive = false
            }

        // attendanceStatus is refreshed only while attendance is enabled. Otherwise it keeps its
        // previous value.
        if (attendanceEnabled) {
            val status = UserManager.attendanceStatusState.value
            attendanceStatus = status
            attendanceActive = status != null && status.hasActiveAttendance()
        }

        // Nothing is set when the shift mode is locked, or when neither the shift feature nor
        // attendance is on.
        if ((shiftActive || attendanceEnabled) && !UserManager.isShiftModeLocked()) {
            // With both on, the result is 3 for an ongoing shift without active attendance, 0 for
            // an ongoing shift with active attendance, 1 for attendance without a shift, and 2 for
            // neither. With attendance only, the result is 3 if attendance is inactive, otherwise
            // 0. With shift only, an ongoing shift gives 0, otherwise 1.
            val mode = if (shiftActive && attendanceEnabled) {
                if (hasOngoingShift || attendanceActive) {
                    if (hasOngoingShift) {
                        if (!attendanceActive) 3 else 0
                    } else {
                        1
                    }
                } else {
                    2
                }
            } else if (!shiftActive || hasOngoingShift) {
                if (attendanceEnabled && !attendanceActive) 3 else 0
            } else {
                1
            }
            setShiftMode(mode)
        }
    }

    fun getSettleResultState(): MutableState<Any?> {
        return settleResultState
    }

    /**
     * Reads _autoFooterState, so Compose readers recompose when it changes.
     */
    val isAutoSettling: Boolean get() = _autoFooterState.value

    fun updateTotalCheckedAmount() {
        val checkedTids = _terminalList.filter { it.isCheck.value }

        // Sums transactionAmount over the checked terminals, and a missing payModel counts as 0.
        // For example, checked amounts of 1500 and null give 1500, which is passed to
        // setCheckedTotal.
        var total = 0L
        checkedTids.forEach {
            total += (it.payModel?.transactionAmount ?: 0L)
        }
        setCheckedTotal(total)
    }
}
