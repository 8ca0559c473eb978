/*
 * Backs an end-of-shift screen by holding Compose state and StateFlows that show or hide its
 * dialogs, and by calling the shop, shift, cash box and printer repositories. The usual path is
 * prepareShiftEnd, which either opens the tip prompt at once or loads credit card tips first.
 * After that comes payOutCreditCardTips or calcRemainingCash, then setActualCashAndConfirm, and
 * last endShift, which reports the ended shift on ShiftEventBus. Three boolean flags drop repeat
 * calls while a request is running, and each is cleared in a finally block. All work runs in
 * viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
package com.fensaren.module_home.change_schedule.view_model

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.cash_box.repository.CashBoxRepository
import com.fensaren.data.change_schedule.exception.ChangeScheduleHadCurrentShiftException
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeRequestModel
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.change_schedule.repository.getCashDrawerOperateRecords
import com.fensaren.data.change_schedule.repository.getShiftEmployeeCreditCardTips
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.ui.view.OperatorTipItem
import com.fensaren.project_common.cache.CacheKeys
import com.fensaren.project_common.cache.CacheStore

import event.ShiftEventBus

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import app.print.report.PrinterSyncRunner

import reporting.ErrorReporter

import attendance.AttendanceStateStore

import user.UserRepository

import utils.ContextHelper
import app.common.util.ToastUtil
import app.utils.UserSessionStore

/**
 * The repositories are passed in through the constructor. The class is also a
 * DefaultLifecycleObserver, so onResume runs only if an owner registers it.
 */
class ShiftManagementViewModel(
    private val changeScheduleRepository: ChangeScheduleRepository,
    //获取shopId
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    //本地打印机数据刷新
    private val printerRepository: PrinterRepository,
    private val cashBoxRepository: CashBoxRepository
) : ViewModel(), DefaultLifecycleObserver {
    /**
     * Set while loadCreditCardTips is running, so a second call made meanwhile is dropped rather
     * than queued.
     */
    private var submitting = false
    /**
     * Set while a payout request is running. calcRemainingCash also checks it, so it never sums
     * payout records while a payout may still be added.
     */
    private var payingOut = false
    private var remainingInProgress = false
    /**
     * Holds the result of the view_ongoing_shifts permission check in fetchOngoingShifts, not
     * whether a request is running.
     */
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()
    private val _shifts = MutableStateFlow<List<ShiftInfoItemModel>>(emptyList())
    val shifts: StateFlow<List<ShiftInfoItemModel>> = _shifts.asStateFlow()

    private val _selectedShiftId = MutableStateFlow<String?>(null)
    val selectedShiftId: StateFlow<String?> = _selectedShiftId.asStateFlow()
    private val _loadState = MutableStateFlow(LoadState.NoLoading)
    val loadState:StateFlow<LoadState> = _loadState.asStateFlow()
    val loadingState = mutableStateOf(false)
    val shiftIdState = mutableStateOf("")
    /**
     * Written only by prepareShiftEnd and read later by payOutCreditCardTips. Until
     * prepareShiftEnd has run, a payout is sent with the empty default.
     */
    var shiftId = ""
    val tipsItemsState = mutableStateOf(
        listOf<OperatorTipItem>()
    )
    val actualCashMutableState = mutableStateOf(false)
    val toggleState = mutableStateOf(false)
    val nicknameState = mutableStateOf("")

    val selectedShiftState = mutableStateOf<String?>(null)

    private val _showNoticeFlow = MutableStateFlow(false)
    val showNoticeFlow = _showNoticeFlow.asStateFlow()

    val showPromptState = mutableStateOf<Boolean>(false)

    val amountState = mutableStateOf<Long>(0)
    val expectedCashState = mutableStateOf<Long?>(null)
    val creditCardTipsList = mutableStateListOf<OperatorTipItem>()
    val totalTipsState = mutableStateOf(0L)
    private val _confirmCashDialogFlowState = MutableStateFlow<Boolean>(false)
    val confirmCashDialogFlowState = _confirmCashDialogFlowState.asStateFlow()
    private val _cashDialogFlowState = MutableStateFlow<Boolean>(false)
    val cashDialogFlowState = _cashDialogFlowState.asStateFlow()
    private val _endDialogFlow = MutableStateFlow<Boolean>(false)
    val endDialogFlow = _endDialogFlow.asStateFlow()
    /**
     * Holds the actual cash passed to setActualCashAndConfirm, so the confirm dialog can show it.
     */
    private val _remainingCashFlow = MutableStateFlow(0L)
    val remainingCashFlow = _remainingCashFlow.asStateFlow()
    val actualCashInputState = mutableStateOf(0L)
    /**
     * Read from AttendanceStateStore on every access, so a change in offline mode shows up without
     * reloading.
     */
    val isOfflineMode: Boolean
        get() = AttendanceStateStore.isOfflineMode()

    fun dismissShowPrompt() {
        showPromptState.value = false
    }

    fun dismissConfirmCash() {
        _confirmCashDialogFlowState.value = false
    }

    fun dismissEndDialogFlag() {
        _endDialogFlow.value = false
    }

    fun dismissCancelDialogFlag() {
        _showNoticeFlow.value = false
    }

    fun dismissCashDialogFlag() {
        _cashDialogFlowState.value = false
    }

    /**
     * Runs the permission check and the nickname load once at creation; onResume repeats the
     * permission check.
     */
    init {
        viewModelScope.launch {
            fetchOngoingShifts()
        }
        loadUserNickname()
    }

    /**
     * Blank operator names become "-" and missing amounts become 0. The total prefers the server's
     * total_amount and otherwise sums the items, so amounts 300 and 200 with no total give 500.
     * The prompt opens only on success; on failure only an error toast appears.
     */
    fun loadCreditCardTips(shiftId: String) {
        if (submitting) return
        submitting = true
        viewModelScope.launch {
            try {
                ToastUtil.showLoading()
                val shopId = ShopUtil.resolveShopId(shopRepository)
                val result = changeScheduleRepository.getShiftEmployeeCreditCardTips(
                    shopId,
                    shiftId
                )
                result.onSuccess { response ->
                    val items = (response.items ?: emptyList()).map { item ->
                        OperatorTipItem(
                            name = item.operator_name?.takeIf { it.isNotBlank() } ?: "-",
                            amount = item.amount ?: 0L
                        )
                    }
                    // The list is cleared and refilled in place because creditCardTipsList is a
                    // snapshot list that Compose reads directly.
                    creditCardTipsList.clear()
                    creditCardTipsList.addAll(items)
                    totalTipsState.value = response.total_amount ?: items.sumOf { it.amount }
                    showPromptState.value = true
                }.onFailure {
                    ToastUtil.showFailure()
                }
            } finally {
                submitting = false
            }
        }
    }

    /**
     * ContextHelper is set up from the given context before any repository call. The printers
     * fetched for the shop are synced locally first, and then the cash box is synced.
     */
    fun reloadPrintData(context: Context?,showLoading: Boolean) {
        viewModelScope.launch {
            if (showLoading){
                ToastUtil.showLoading()
            }
            context?.let { ContextHelper.init(it) }
            val shopId = ShopUtil.resolveShopId(shopRepository)
            val result = printerRepository.getPrinters(shopId)
            // 刷新本地打印机数据
            PrinterSyncRunner.syncPrinters(result)
            //获取shopId
            val shopId2 = ShopUtil.resolveShopId(shopRepository)
            cashBoxRepository.getCashDrawerOperationSetting(shopId2)
        }
    }

    /**
     * The tip list is cleared and the total starts at amount, so the prompt shows the plain amount
     * when credit card tips are off or shiftId is blank. If a tips request is already running,
     * loadCreditCardTips returns early and this call does not open the prompt.
     */
    fun prepareShiftEnd(amount: Long, expectedCash: Long?, shiftId:String) {
        this.shiftId = shiftId
        amountState.value = amount
        expectedCashState.value = expectedCash
        totalTipsState.value = amount
        creditCardTipsList.clear()
        if (AttendanceStateStore.isCreditCardTipsEnabled() && shiftId.isNotBlank()) {
            loadCreditCardTips(shiftId)
        } else {
            showPromptState.value = true
        }
    }

    /**
     * An amount of zero or less is ignored. The payout is recorded against the stored shiftId as a
     * cc_tips pay_out operation, and onSuccess runs only after the prompt has been hidden.
     */
    fun payOutCreditCardTips(amount: Long, onSuccess: () -> Unit) {
        if (amount <= 0 || payingOut) return
        payingOut = true
        viewModelScope.launch {
            try {
                ToastUtil.showLoading()
                val shopId = ShopUtil.resolveShopId(shopRepository)
                val result = cashBoxRepository.operationCashBox(
                    shopId,
                    amount,
                    "cc_tips",
                    "pay_out"
                )

                result.onSuccess {
                    showPromptState.value = false
                    onSuccess()
                }.onFailure {
                    ToastUtil.showFailure()
                }
            } finally {
                payingOut = false
            }
        }
    }

    /**
     * Saves the list as JSON under a fixed preference key. A failure is reported only when that
     * key is in CacheKeys.monitoredKeys(); otherwise it is dropped without notice.
     */
    fun printShiftType(context: Context,printType: List<Long>) {
        viewModelScope.launch {
            val key = "preference_key_new_print_shift_type"
            try {
                val jsonStr = GsonUtils.toJson(printType)
                CacheStore.putString(context,key, jsonStr)
            } catch (e: Exception) {
                if (CacheKeys.monitoredKeys().contains(key)) {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "func" to "saveModel",
                            "key" to key,
                            "errName" to e::class.java.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
        }
    }
    fun setActualCashAndConfirm(actualCash: Long){
        _remainingCashFlow.value = actualCash
        _confirmCashDialogFlowState.value = true
    }
    fun openEndDialog() {
        _endDialogFlow.value = true
    }

    fun openCancelDialog() {
        _showNoticeFlow.value = true
    }

    fun openCashDialog(actualCash: Long) {
        actualCashInputState.value = actualCash
        _cashDialogFlowState.value = true
    }
    /**
     * When shiftId is blank or remaining is zero or less, onRemaining is called at once with
     * remaining clamped at zero, so -50 gives 0. Otherwise the cc_tips pay_out records are fetched
     * and their amounts subtracted. For example, remaining 1000 with records of 300 and 200 gives
     * 500, and a total over 1000 gives 0.
     */
    fun calcRemainingCash(
        shiftId: String,
        amount: Long,
        remaining: Long,
        onRemaining: (Long) -> Unit
    ) {
        if (shiftId.isBlank() || remaining <= 0L) {
            onRemaining(remaining.coerceAtLeast(0L))
            return
        }
        // A call made while another calculation or a payout is running returns without ever
        // calling onRemaining.
        if (remainingInProgress || payingOut) return
        remainingInProgress = true
        viewModelScope.launch {
            try {
                ToastUtil.showLoading()
                val shopId = ShopUtil.resolveShopId(shopRepository)
                val result = changeScheduleRepository.getCashDrawerOperateRecords(
                    CashDrawerOperateRecodeRequestModel(
                        shop_id = shopId,
                        shift_id = shiftId,
                        operation_type = "pay_out",
                        page = 1,
                        page_size = 100
                    )
                )
                // Only the first page of up to 100 records is summed. A record with no amount
                // counts as 0.
                result.onSuccess { records ->
                    // 扣除已支出的记录金额
                    val totalAmount = records.filter { it.notes == "cc_tips" }.sumOf { it.amount ?: 0L }
                    onRemaining((remaining - totalAmount).coerceAtLeast(0L))
                }.onFailure {
                    // On failure onRemaining is never called, so the caller keeps its old value.
                    ToastUtil.showFailure()
                }
            } finally {
                remainingInProgress = false
            }
        }
    }

    /**
     * Only checks the view_ongoing_shifts permission and publishes it through _loading; no shifts
     * are fetched here.
     */
    private suspend fun fetchOngoingShifts() {
        //这里判断是否有权限拉取
        val hasPermission = UserSessionStore.checkPermission("view_ongoing_shifts")
        _loading.value = hasPermission
    }


    /**
     * There is no guard against repeat calls here, unlike the tips and payout methods. Every
     * outcome closes the cash confirm dialog.
     */
    fun endShift(sessionId: Long, cashBoxId: Long, shiftId: String) {
        viewModelScope.launch {
            ToastUtil.showLoading()
            val shopId = ShopUtil.resolveShopId(shopRepository)
            val result = changeScheduleRepository.shiftEnd(
                sessionId,
                cashBoxId,
                shiftId,
                shopId
            )

            result.onSuccess {
                ShiftEventBus.shiftEndedFlow().emit(shiftId)
                dismissConfirmCash()
                openEndDialog()
            }.onFailure { throwable ->
                if (throwable is ChangeScheduleHadCurrentShiftException) {
                    dismissConfirmCash()
                    ToastUtil.showPlainRes(R.string.shift_end_has_ended)
                    openEndDialog()
                    ShiftEventBus.shiftEndedFlow().emit(shiftId)
                } else {
                    dismissConfirmCash()
                    ToastUtil.showFailure()
                }
            }
        }
    }


    /**
     * The nickname changes only when both the user info and its user are non-null; otherwise it
     * stays empty.
     */
    private fun loadUserNickname() {
        viewModelScope.launch {
            userRepository.getUserInfo()?.user?.let { user ->
                nicknameState.value = user.nickname.orEmpty()
            }
        }
    }

    /**
     * Checks the permission again on each resume, so a change made while the screen was in the
     * background is picked up.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        viewModelScope.launch {
            fetchOngoingShifts()
        }
    }
}
