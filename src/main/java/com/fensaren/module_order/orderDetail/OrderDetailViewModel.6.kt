/*
 * Backs the order detail screen with Compose state and coroutine actions run in viewModelScope.
 * Changing an order's type first checks bar tab authorisation, bar tab selection and staff
 * assignment, then calls the repository, refreshes the table list and prints a change slip.
 * Selecting a dish fills the price input, loading a customer fills the shared customer form, and
 * updateOrderDetail derives the status text and unfinished flag from the shop's order-mode
 * strategy. The lateinit state fields are read directly, so each must be assigned before any
 * method that touches it runs.
 */
package com.fensaren.module_order.orderDetail

import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.exception.BarTabExistException
import com.fensaren.data.bar_tab.exception.BarTabUnOpenException
import com.fensaren.data.order.model.OrderSelectedSeatRecord
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.project_common.net.CommonApiException
import attendance.AttendanceStateStore
import customer.CustomerFormHolder
import event.EventFlowHub
import formatter.StatusTextFormatter
import formatter.formatOrderType
import app.common.util.UserPermissionUtil
import app.common.util.ToastUtil
import kotlinx.coroutines.flow.MutableSharedFlow
import event.AppEventHub
import reporting.ErrorReporter
import app.print3.PrinterHelper
import app.order.status.OrderStrategyFactory
import util.BooleanUtils
import kotlinx.coroutines.launch

class OrderDetailViewModel() : OrderBaseViewModel() {
    //订单号
    private var orderId: String? = null

    private var orderIdState: String? = null
    private var currentTableNum: String? = null
    /**
     * Key under which selectSeat records the chosen seat number.
     */
    private lateinit var currentOrderId: MutableState<String>

    /**
     * Callback kept from handleError when a bar tab already exists, so it can run after the user
     * responds.
     */
    private var listener: (() -> Unit)? = null
    private lateinit var barTabExistState: MutableState<Boolean>
    private lateinit var barTabState2: MutableState<Boolean>

    private lateinit var barTabState: MutableState<Boolean>
    private lateinit var loadingState2: MutableState<Boolean>

    private lateinit var selectedDish: MutableState<DishesItem?>
    private lateinit var originState: MutableState<Int>

    private lateinit var loadStateState: MutableState<Boolean>

    private lateinit var errorState: MutableState<String?>

    private lateinit var priceInputState: MutableState<String>


    private lateinit var dishList: SnapshotStateList<DishesItem>
    private lateinit var cartDishes: SnapshotStateList<DishesItem>

    private lateinit var dishHistory: SnapshotStateList<DishesItem>

    private lateinit var customerPhoneState: MutableState<String>

    private lateinit var customerPhone: MutableState<String>




    private lateinit var cancelOrderState: MutableState<Boolean>

    private lateinit var cancelActionKey: String

    private var printerName: String? = null

    private lateinit var customerStore: CustomerFormHolder

    /**
     * Starts false, so the order counts as finished until updateOrderDetail sets it.
     */
    private var hasUnfinishedOrder : MutableState<Boolean> = mutableStateOf(false)

    private lateinit var eventFlow: MutableSharedFlow<EventModel>

    private lateinit var addCustomerState: MutableState<Boolean>

    /**
     * 修改订单类型
     * @param targetType 目标订单类型
     * @param guestCount 就餐人数
     * @param targetBarTabName 目标 bar tab
     */
    fun changeOrderTypetoTable(
        targetType: String,
        employeeId: String?,
        guestCount: Int?,
        targetBarTabName: String?
    ) {
        viewModelScope.launch {
            // The target type is stored before the checks, so a later call that reads
            // getTargetTypeState uses this value even when a check below stops this one.
            getTargetTypeState().value = targetType
            // A missing bar tab or auth amount counts as 0 for the authorisation check.
            val authAmount = getOrderDetailState().value?.bar_tab_info?.auth_amount ?: 0L
            // A bar tab order whose auth amount fails checkAuthAmount raises the authorisation
            // prompt, and the type is left unchanged.
            if (getOrderDetailState().value.isBarTabOrder() && checkAuthAmount(authAmount)) {
                getBarTabAuthState().value = true
                return@launch
            }
            // Moving to a bar tab without a named tab opens the tab picker instead of calling the
            // server.
            if (targetType == "bar_tab" && targetBarTabName == null) {
                getBarTabSelectState().value = true
                return@launch
            }
            // For in-store orders in the eat_first_pay_later mode with no employee, only the
            // customer is loaded and the change is skipped.
            if (targetType == "in-store" &&
                ShopUtil.fetchServiceMethod(shopRepository) == "eat_first_pay_later" &&
                employeeId == null
            ) {
                viewModelScope.launch {
                    getOrderDetailState().value?.order_id?.let { orderId ->
                        loadCustomer(orderId)
                    }
                }
                return@launch
            }
            // Example: take-away with guestCount null and order_by_guest true sends 1. If
            // order_by_guest is false, null is sent.
            var count = guestCount
            if (count == null && targetType == "take-away") {
                count = if (BooleanUtils.isTrue(ShopUtil.getOrderSetting()?.order_by_guest)) 1 else null
            }
            // Loading is hidden on both the success and failure paths below.
            AppEventHub.showLoading()
            orderRepository.changeType(
                getOrderNoState().value,
                ShopUtil.getShopId2(shopRepository),
                getTargetTypeState().value!!,
                employeeId,
                targetBarTabName,
                count
            ).onSuccess { convert ->
                AppEventHub.hideLoading()
                AppEventHub.showToast(StringUtils.getString(R.string.change_successful))
                showError()
                // The refresh event lists the employee id first when it is not empty, and always
                // includes the table id.
                EventFlowHub.flow().emitLogged(
                    EventModel(
                        "event_table_list_refresh",
                        if (employeeId?.isNotEmpty() == true) {
                            listOf(
                                employeeId,
                                getTableId(),
                            )
                        } else {
                            listOf(getTableId())
                        },
                    ),
                )
                // Clears the pending table only after the change has succeeded and the refresh has
                // been sent.
                clearPendingTable()
                val pickUpCode = convert?.target_pick_up_code ?: ""
                // Example: an empty pick-up code prints a single space, and "12" prints "#12".
                val code = when (pickUpCode) {
                    "" -> " "
                    else -> "#${pickUpCode}"
                }
                // Missing fields on the result become empty strings, so formatOrderType always
                // gets three non-null arguments.
                val newOrderType = formatOrderType(
                        convert?.target_type ?: "",
                        convert?.target_table_num ?: "",
                        convert?.target_bar_tab_name ?: ""
                )
                val originalOrderType = formatOrderType(
                        convert?.source_type ?: "",
                        convert?.source_table_num ?: "",
                        convert?.source_bar_tab_name ?: ""
                )
                val operator = convert?.operator ?: ""
                val changeTime = convert?.operate_at ?: ""
                // The slip map always carries all five keys, with empty strings where the result
                // had no value.
                printData(
                    mapOf<String, Any>(
                        "meal_number" to code,
                        "new_order_type" to newOrderType,
                        "original_order_type" to originalOrderType,
                        "operator" to operator,
                        "change_time" to changeTime,
                    )
                )
            }.onFailure {
                // On failure no refresh event is sent and nothing is printed.
                AppEventHub.hideLoading()
                ToastUtil.showFailure()
                showError()
            }
        }
    }

    /**
     * Fetches the customer tied to the order and writes it into the shared form holder.
     */
    fun loadCustomer(orderId: String?) {
        viewModelScope.launch {
            crmRepository.getCustomer(orderId).onSuccess { customer ->
                customer.point_count = customer.point_info?.current_point?.toInt() ?: 0
                getCustomerStore().getCustomerState().value = customer
                // The order state is reloaded after the customer is set, then adding a customer is
                // disabled unless add_customer_in_sale is granted.
                loadOrderState()
                getCustomerStore().getAddCustomerDisabledState().value =
                    !UserPermissionUtil.checkPermission("add_customer_in_sale")
            }
        }
    }

    fun getCustomerStore(): CustomerFormHolder {
        return this.customerStore
    }

    /**
     * Parses the scan using the shop's printer list, and only the scan_type_crm result is acted
     * on.
     */
    fun handleScanResult(data: Intent) {
        viewModelScope.launch {
            printerRepository.getPrinters(ShopUtil.getShopId2(shopRepository)).let { printerList ->
                PrinterHelper.handleScanResult(printerList, data).let { params ->
                    when (params["type"]) {
                        "scan_type_crm" -> {
                            // A CRM scan with no value does nothing.
                            params["value"]?.let { sendEvent(it) }
                        }
                    }
                }
            }
        }
    }

    /**
     * 选中某个商品
     */
    fun selectDish(orderId: String, dish: DishesItem) {
        // Only dishes with status normal or paid can be selected, and any other status returns
        // before state changes.
        if(dish.status != "normal" && dish.status != "paid" ) return
        getSelectedDishState().value = dish
        this@OrderDetailViewModel.orderId = orderId
        loadingState2.value = true
        val item = getSelectedDishState().value!!
        // Open-price weighed dishes use weight_sale_price and all others use sale_price. A dish
        // without fare leaves the amount at 0.
        var amount = 0L
        if (item.is_open_price && BooleanUtils.isTrue(item.is_weight_dishes)) {
            item.fare?.let { amount = it.weight_sale_price }
        } else {
            item.fare?.let { amount = it.sale_price }
        }
        // The price input holds the raw amount as a string, while formatPrice is used only for
        // printing.
        priceInputState.value = amount.toString()
        printOrderDetailPrice(formatPrice(amount))
        // For a weighed dish, the weight is scaled by the weight unit and truncated to a Long. For
        // example, 1.5 with a factor of 100 gives 150.
        if (BooleanUtils.isTrue(item.is_weight_dishes)) {
            val weight = item.weight
            if (weight != null) {
                selectSeatPrice((weight.toDouble() * PriceFormatter.getWeightUnit()).toLong())
                return
            }
            // Only reached when a weighed dish has no weight, and the report is uploaded.
            ErrorReporter.report(
                "Exception",
                mapOf(
                    "func" to "seatDishListClickDishItem",
                    "msg" to "shopCartModel.weight.value.toDoubleOrNull() is null",
                    "weight" to item.weight
                ),
                upload = true
            )
        }
    }

    fun getOrderIdState(): String?{
        return this.orderIdState
    }
    /**
     * Maps a failure to UI feedback. Only the bar-tab-exists case sets state and keeps the
     * listener, and every other case shows a toast.
     */
    fun handleError(ex: Throwable?, listener: (() -> Unit)?) {
        when (ex) {
            is BarTabExistException -> {
                // The listener is saved only in this branch, so a later call with another
                // exception keeps the previous listener.
                barTabExistState.value = true
                this.listener = listener
            }

            is BarTabUnOpenException -> {
                val msg = StringUtils.getString(R.string.bar_tab_is_close)
                ToastUtil.showPlainToast(msg)
            }

            is CommonApiException -> {
                val errorMsg = ex.msg
                // A blank or null server message falls back to the generic failure text.
                if (errorMsg?.isNotBlank() == true) {
                    ToastUtil.showPlainToast(errorMsg)
                } else {
                    val msg = StringUtils.getString(R.string.common_fail)
                    ToastUtil.showPlainToast(msg)
                }
            }

            else -> {
                val msg = StringUtils.getString(R.string.common_fail)
                ToastUtil.showPlainToast(msg)
            }
        }
    }

    /**
     * Stores the two ids, loads the courier list, then opens the cancel state.
     */
    fun setEmployeeAndOrder(employeeId: String, orderId: String) {
        cancelActionKey = employeeId
        printerName = orderId
        loadCourierList()
        cancelOrderState.value = true
    }

    fun getCurrentTableNum(): String?{
        return this.currentTableNum
    }

    /**
     * All four conditions must hold. A null or empty userId always yields false because isTrue
     * receives null or false.
     */
    fun canAuthorizeUser(userId: String?): Boolean {
        return !AttendanceStateStore.isLocked()
                && AttendanceStateStore.getEnabledState().value
                && AttendanceStateStore.isAuthorizedUser(userId)
                && BooleanUtils.isTrue(userId?.isNotEmpty())
    }

    /**
     * @param seatNumber 选择的座位号
     */
    fun selectSeat(seatNumber: Int) {
        getSeatNumberState().value = seatNumber
        // The seat is recorded as a string under currentOrderId, which must already be
        // initialised.
        OrderSelectedSeatRecord.add(currentOrderId.value, seatNumber.toString())
    }

    fun getSelectedSeats(): SnapshotStateList<DishesItem>{
        return this.dishHistory
    }

    /**
     * Price and print data are loaded before the status is derived.
     */
    fun updateOrderDetail(orderDetail: OrderDetailModel) {
        loadPriceInfo(orderDetail)
        printOrderDetail(orderDetail)

        val setting = ShopUtil.getOrderStatusFlowSetting()
        // Without a status flow setting, or when no mode matches the order type, the SIMPLE mode
        // is used.
        val orderMode = if (setting == null) {
            OrderMode.SIMPLE
        } else {
            ShopUtil.getOrderMode(setting, orderDetail.orderType) ?: OrderMode.SIMPLE
        }
        val strategy = OrderStrategyFactory.strategyFor(orderMode)
        val orderStatusModel = orderDetail.toStatusModel()
        // One strategy supplies both the status text and the finished check, so the two stay
        // consistent for the same status model.
        val orderStatus = strategy.statusOf(orderStatusModel)
        getStatusTextState().value = StatusTextFormatter.format(useShortStatusText(), orderStatus, orderMode)
        // The order is flagged as unfinished whenever the strategy does not report it finished.
        getUnfinishedOrderState().value = !strategy.isFinished(orderStatusModel)
    }
}
