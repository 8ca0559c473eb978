/*
 * Holds the Compose state behind an order detail screen and runs its actions on viewModelScope:
 * binding or clearing a customer, cancelling the order, resetting seat numbers and the
 * post-checkout lock step. Results reach the UI through mutable state fields, through EventBus and
 * AppEventHub events, and through the caller's callbacks. customerStore is the shared source of
 * the current customer. Its user_id gates customer loading, and a successful load hands off to
 * loadOrderState from the base class. Several getters return the state objects themselves, so
 * writes made by the screen go straight into this view model.
 */
package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import event.AppEventHub
import collect.CollectEventSource
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.exception.OngoingMixPaidOrderNotSupportCancelException
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.ext.postEvent
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.project_common.net.CommonApiException
import customer.CustomerFormHolder
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import ticker.Ticker
import app.common.util.ToastUtil

class OrderDetailViewModel(private val shopRepository: ShopRepository) : OrderBaseViewModel() {
    /**
     * Starts as the NEW status value and is handed out as is by getOrderStatus.
     */
    var orderStatus2 = mutableStateOf(OrderStatus.NEW.value)
    var loadingState = mutableStateOf(false)
    private val paymentState = mutableStateOf(false)
    val addCustomerState = mutableStateOf(false)
    val cancelState2 = mutableStateOf(false)
    /**
     * Built with the default MutableSharedFlow settings, so there is no replay and values emitted
     * while nothing collects are lost.
     */
    var eventFlow = MutableSharedFlow<Any>()
    var currentTableNum:String? = null
    var orderId: String = ""
    var customerPhone= mutableStateOf("")
    private val totalAmount = mutableStateOf(false)
    val orderLoadedState = mutableStateOf(false)



    var currentOrderId = mutableStateOf("")

    val orderDishes: SnapshotStateList<ShopCartModel> = mutableStateListOf()
    val dishList: SnapshotStateList<ShopCartModel> = mutableStateListOf()

    var customerStore = CustomerFormHolder()


    val cartEmptyState = mutableStateOf(false)

    fun getRemarkState(): MutableState<Boolean> {
        return addCustomerState
    }



    /**
     * When clean is true the customer is cleared instead of loaded. When addressIndex points at an
     * existing delivery address of the loaded customer, the order is also placed with that
     * address.
     */
    fun loadCustomerAndAddress(
        clean: Boolean = false,
        addressIndex: Int? = null
    ) {
        val customerId = customerStore.state.value.user_id
        // Nothing happens, not even clearing, when no customer is selected.
        if (customerId.isNullOrEmpty()) return
        // The server is involved only when both an order id and a table number exist. Otherwise
        // the second branch works on local state alone.
        if (currentOrderId.value.isNotEmpty() && currentTableNum?.isNotEmpty() == true) {
            viewModelScope.launch {
                // Binds the customer to the order (or unbinds it when clean) before reloading it
                val customerResult =
                    crmRepository.fetchCustomer(
                        currentTableNum ?: "",
                        tableCodeState.value,
                        ShopUtil.getShopId(shopRepository),
                        if (clean) {
                            null
                        } else {
                            customerId
                        }
                    )
                customerResult.onSuccess {
                    if (clean) {
                        customerStore.state.value = CustomerModel()
                        addressStore.address.value = null
                        // Returning here skips loadOrderState, so clearing does not reload the
                        // order.
                        return@launch
                    }
                    crmRepository.fetchCustomerById(customerId).onSuccess { customer ->
                        customer.point_count = (customer.point_info?.current_point ?: 0L).toInt()
                        customerStore.state.value = customer
                        // getOrNull stops an out-of-range index, such as 3 for a customer with two
                        // addresses, from placing anything.
                        addressIndex?.let { idx ->
                            customer.delivery_address?.getOrNull(idx)?.let { address ->
                                placeOrder(address)
                            }
                        }
                        // Runs after placeOrder, and only when both fetches succeed. A failure at
                        // either fetch leaves the previous customer state in place.
                        loadOrderState()
                    }
                }
            }
            return
        }

        viewModelScope.launch {
            val customerId = customerStore.state.value.user_id ?: ""
            // In this branch clearing is purely local, and no server call unbinds the customer.
            if (clean == true) {
                customerStore.state.value = CustomerModel()
                addressStore.address.value = null
                return@launch
            }

            val customerResult = crmRepository.fetchCustomerById(customerId)
            customerResult.onSuccess { customer ->
                customer.point_count = (customer.point_info?.current_point ?: 0L).toInt()
                customerStore.state.value = customer
                loadOrderState()
            }
        }
    }

    val barTabState2 = mutableStateOf(false)
    /**
     * Read once on first access. Null entries are dropped, and a missing array yields an empty
     * list.
     */
    val cancelReasonsLazy = lazy {
        StringUtils.getStringArray(R.array.cancel_reasons)?.filterNotNull() ?: emptyList()
    }
    val cancelReasonResIdsLazy = lazy {
        // Callers receive the IDs in this order, with the other reason last.
        listOf(
            R.string.order_cancel_reason_create_error,
            R.string.order_cancel_reason_customer_pre_cancel,
            R.string.order_cancel_reason_continue_order,
            R.string.order_cancel_reason_customer_not_interested,
            R.string.order_cancel_reason_customer_no_longer_coming,
            R.string.order_cancel_reason_other
        )
    }
    fun getCancelState(): MutableState<Boolean>{
        return cancelState2
    }

    fun getCancelReasonResIds(): List<Int> {
        return cancelReasonResIdsLazy.value
    }



    /**
     * Shows a loading message, then cancels through orderRepository with the shop id and table
     * code. It reports the outcome through events, toasts and one of the two callbacks, and reset
     * runs once on either path.
     */
    fun cancelOrder(reasonEnum: String,
                    reasonMessage: String,
                    pinCode: String,
                    sucInvoke: () -> Unit,
                    failInvoke: () -> Unit){
        viewModelScope.launch {
            showLoading(StringUtils.getString(R.string.common_loading))
            val result = orderRepository.cancel(
                ShopUtil.getShopId(shopRepository), tableCodeState.value, reasonEnum, reasonMessage, pinCode)
            result.onSuccess { cancelResultModel ->
                if(result.getOrNull()?.foodBackRecordId.isNullOrEmpty().not()){
                    // Printing runs in its own coroutine, so the refresh events and sucInvoke do
                    // not wait for it.
                    viewModelScope.launch {
                        printFoodBackRecord(cancelResultModel)
                    }
                }
                // The table list refresh carries tableId so listeners know which table changed.
                AppEventHub.eventFlow.postEvent(EventModel(event = "event_table_list_refresh", data = listOf(tableId)))
                AppEventHub.eventFlow.emit(
                    EventModel(event = "main_event_refresh_order")
                )
                printEvents.postEvent(EventModel(event = "event_clean_table_success", data = true))
                sucInvoke.invoke()
            }
            // The two toast checks are independent. An error of neither type shows no message but
            // still posts the failure event and calls failInvoke.
            result.onFailure {
                printEvents.postEvent(EventModel(event = "event_clean_table_failed"))
                (it as? CommonApiException)?.msg?.also { it1 ->
                    ToastUtil.showPlainToast(it1)
                }
                (it as? OngoingMixPaidOrderNotSupportCancelException)?.let {
                    ToastUtil.showPlainRes(R.string.cancel_order_has_mix_paid)
                }
                failInvoke.invoke()
                reset()
            }.onSuccess {
                reset()

            }
        }
    }

    fun getOrderId2(): String {
        return orderId
    }

    /**
     * Seat numbers are cleared on every cart dish only when seatNumberEnabled is false, and
     * resetState runs in both cases.
     */
    fun resetSeatNumbers() {
        val disable = seatNumberEnabled.value
        if (!disable) {
            cartDishes.forEach {
                it.seatNumber = null
            }
        }

        resetState()
    }

    fun getSeatList(): List<String> {
        return cancelReasonsLazy.value
    }

    fun getOrderStatus(): MutableState<String> {
        return orderStatus2
    }



    fun loadEmployeeById(employeeId: String) {
        viewModelScope.launch {
            fetchEmployee(employeeId)
        }

    }

    fun getPaymentState(): MutableState<Boolean> {
        return barTabState2
    }

    /**
     * Returns at once unless the after_checkout auto-lock setting is exactly true, so a missing
     * setting counts as off.
     */
    suspend fun handleAfterCheckout() {
        val shopFullSetting = ShopUtil.getShopFullSetting(shopRepository)

        val autoLockScreenState = shopFullSetting?.operate_setting
            ?.auto_lock_screen_setting?.after_checkout

        if (autoLockScreenState != true) {
            return
        }
        // The steps below run in this order: the delay, the tick, navigation to home, and then the
        // start of event collection.
        delay(800)
        Ticker.tick()

        AppEventHub.navigate(
            "home",
        )
        CollectEventSource.start()
    }

    /**
     * Left empty, so a refresh request from the base class does nothing here.
     */
    override fun onRefresh() {}

    fun getTotalAmount(): MutableState<Boolean> {
        return totalAmount
    }

}
