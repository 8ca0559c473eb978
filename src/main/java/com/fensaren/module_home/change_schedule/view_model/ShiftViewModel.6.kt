/*
 * Loads and holds the data for a shift settlement screen: permissions, shop and payment settings,
 * the column headers of several tables, and the unsettled card transactions of the current shift.
 * initData and loadSettings each start one coroutine on viewModelScope, and the steps inside run
 * in order. loadTransactions reads the shift's start and end times from _shiftState, fetches the
 * unsettled transactions for that window, and matches each pending terminal to its device
 * transaction. The screen watches the results through Compose state lists and _isShowing.
 */
package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.data.change_schedule.model.DeviceTransaction
import com.fensaren.data.change_schedule.model.GalneZaModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import user.UserRepository
import app.utils.UserSessionStore
import ext.orFalse
// Loads the settings, the ongoing-shift permission and the unsettled transactions of the
// current shift, and fills the column titles shown in the lists.
class ShiftViewModel(private val operatorIdProvider: UserRepository, private val shopRepository: ShopRepository, private val changeScheduleRepository: ChangeScheduleRepository, private val printerRepository: PrinterRepository, private val checkoutRepository: CheckoutRepository) : ViewModel(), DefaultLifecycleObserver {
    private var attendanceStatusRole: AttendanceStatusRoleModel?=null
    var lastSyncTime: Long = 0L

    private var isLoading: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Supplies the start and end times to loadTransactions; while it is null, both times become
     * 0L.
     */
    private val _shiftState = mutableStateOf<GalneZaModel?>(null)

    /**
     * The key is a data class, so two keys with the same shop id and the same shift ids in the
     * same order reach the same entry.
     */
    private val cache: MutableMap<ShiftDetailReportCacheKey, Any?> = mutableMapOf()
    private var currentShopId2: String?=null

    /**
     * loadTransactions sets this to Loading, then to Completed whether the fetch succeeds or
     * fails.
     */
    private var _isShowing: MutableState<LoadState> = mutableStateOf(LoadState.Idel)
    private val unsettledTransactions = mutableStateListOf<UnSettledTransactionModel>()
    private var _endOfDayState: MutableState<UnSettledTransactionListModel?> = mutableStateOf(null)
    /**
     * loadSettings removes "tips_summary" and "gift_card_summary" from this list when their
     * features are off; removing a key that is already gone does nothing.
     */
    var cachedItems = mutableListOf<String>()
    /**
     * loadTransactions copies these into terminalItems as the same objects, so setting payModel
     * there also changes the entries in this list.
     */
    private val pendingShiftIds = mutableListOf<ThirdPartyTerminalItemModel>()

    private val terminalItems = mutableStateListOf<ThirdPartyTerminalItemModel>()
    var clockInMessage:String?=null
    private var _settleJob = MutableStateFlow<List<DeviceTransaction>>(emptyList())

    data class ShiftDetailReportCacheKey(val shopId: String, val shiftIds: List<String>)

    private val _lastOpenedShiftId = mutableStateOf(0L)
    /**
     * Stores the given value in _lastOpenedShiftId.
     */
    fun setCheckedTotal(value: Long){
        _lastOpenedShiftId.value = value
    }

    fun getAttendanceRole():AttendanceStatusRoleModel?{
        return attendanceStatusRole
    }

    /**
     * Each header list is cleared before it is filled, so calling this again does not duplicate
     * headers. Money headers end with the currency prefix in parentheses; with a prefix of "$",
     * the amount header becomes the common_amount text followed by "($)".
     */
    fun initData(){
        viewModelScope.launch {
            isInitLoading = true
            ongoingShiftState.value = UserSessionStore.checkPermission("view_ongoing_shifts")
            shopOperateSetting = ShopUtil.loadOperateSetting(shopRepository, true)
            // orFalse turns a missing setting anywhere along the chain into false.
            isUploadBusinessData = shopOperateSetting?.upload_business_data_setting?.is_upload_business_data.orFalse()
             shifts.clear()
             shifts.addAll(listOf("No.",
                 StringUtils.getString(R.string.table_meal_number),
                 StringUtils.getString(R.string.end_transaction_ID),
                 StringUtils.getString(R.string.print_card_types),
                 StringUtils.getString(R.string.order_status),
                 StringUtils.getString(R.string.common_amount)+"("+PriceFormatter.getCurrencyPrefix()+")",
                 StringUtils.getString(R.string.settlement_device),
                 StringUtils.getString(R.string.tips_tips)+"("+PriceFormatter.getCurrencyPrefix()+")",
                 StringUtils.getString(R.string.common_time),
                 StringUtils.getString(R.string.settlement_error_message)))
             payDevices.clear()
             payDevices.addAll(listOf(StringUtils.getString(R.string.table_meal_number),
                 StringUtils.getString(R.string.bill_number_transaction_id),
                 StringUtils.getString(R.string.common_amount)+"("+PriceFormatter.getCurrencyPrefix()+")",
                 StringUtils.getString(R.string.settlement_device),
                 StringUtils.getString(R.string.tips_tips)+"("+PriceFormatter.getCurrencyPrefix()+")",
                 StringUtils.getString(R.string.common_time),
                 StringUtils.getString(R.string.settlement_error_message)))
             fetcheddevices.clear()
             fetcheddevices.addAll(listOf("No.",
                 StringUtils.getString(R.string.table_meal_number),
                 StringUtils.getString(R.string.order_status),
                 StringUtils.getString(R.string.common_amount)+"("+PriceFormatter.getCurrencyPrefix()+")",
                 StringUtils.getString(R.string.settlement_device),
                 StringUtils.getString(R.string.common_time)))
             shifts2.clear()
             shifts2.addAll(listOf(StringUtils.getString(R.string.common_mall),
                 StringUtils.getString(R.string.end_document),
                 StringUtils.getString(R.string.end_status),
                 StringUtils.getString(R.string.end_time),
                 StringUtils.getString(R.string.end_operation)))

            // Runs only after all header lists are filled, inside the same coroutine.
            dispatchPendingPrints()

            // Becomes false if the payment configuration, cc_cost or enable is null.
            ccCostEnabledState.value = (ShopUtil.loadPaymentConfiguration(shopRepository, true))?.cc_cost?.enable?:false
        }

    }

    /**
     * Wraps the suspend loadTransactions in a coroutine so it can be called from a plain function.
     */
    fun refreshSettlement() {
        viewModelScope.launch {
            loadTransactions()
        }
    }

    fun loadSettings(){
        // Set before the coroutine starts, so the screen shows loading at once.
        isLoading.value =true
        viewModelScope.launch {
            isSettingsLoading = true
            ongoingShiftState.value = UserSessionStore.checkPermission("view_ongoing_shifts")
            if(!PriceFormatter.isEnabled()) {
                cachedItems.remove("tips_summary")
            }

            val giftCardSetting = ShopUtil.loadCompanySetting(shopRepository)?.gift_card_setting
            // The gift card summary is dropped when there is no setting or when is_open is false;
            // a null is_open keeps the summary but sets giftCardOpenState to false below.
            if (giftCardSetting == null || giftCardSetting.is_open == false) {
                cachedItems.remove("gift_card_summary")
            }
            giftCardOpenState.value = giftCardSetting?.is_open.orFalse()
            // prepareShiftPrint finishes before the shift list is loaded with the true argument.
            prepareShiftPrint()
            loadShiftsWithCallback(true)
        }
    }

    suspend fun loadTransactions(){
        // Cleared at the start, so the list stays empty while the fetch runs and after a failure.
        unsettledTransactions.clear()
        _isShowing.value = LoadState.Loading
        var shopId2 =ShopUtil.getShopId2(shopRepository)
        // With no shift loaded, the query covers the window from 0 to 0.
        var start = _shiftState.value?.times?.start_time?:0L
        var end = _shiftState.value?.times?.end_time?:0L
        changeScheduleRepository.fetchUnsettledTransactions(shopId2,start,end).onSuccess { data->
            _isShowing.value = LoadState.Completed
            _endOfDayState.value = data
            // Cleared again just before filling, so only this response's items end up in the list.
            unsettledTransactions.clear()
                // A null response gives an empty device list, so no terminal finds a match below.
                _settleJob.value = data?.deviceItems ?: emptyList()

                data?.items?.let { unsettledTransactions.addAll(it) }

                terminalItems.clear()
                // Rebuilt from the pending terminals on every load, so matches from earlier loads
                // do not remain.
                terminalItems.addAll(pendingShiftIds)

                // Example: with pending terminals A, B and C and device items for A and C only,
                // B's payModel stays null and B is removed, leaving A and C. find takes the first
                // device item whose id matches.
                if (terminalItems.isNotEmpty()) {
                    // Attach each terminal's transaction of this shift, then drop the terminals that match none.
                    terminalItems.forEach { pending ->
                        val matchedTransaction = _settleJob.value.find { pending.terminal_id == it.deviceId }
                        pending.payModel = matchedTransaction
                    }
                    terminalItems.removeAll { pending ->
                        pending.payModel == null
                    }
                }

        }.onFailure {
            // On failure, _endOfDayState and the device list keep their earlier values, while both
            // item lists stay cleared.
            _isShowing.value = LoadState.Completed
        }
    }
}
