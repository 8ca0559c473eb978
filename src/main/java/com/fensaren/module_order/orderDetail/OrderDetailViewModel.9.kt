/*
 * Backs an order detail screen, handling sub-order submission, courier assignment, tax settings
 * and form resets. Each action starts a coroutine in viewModelScope and calls a repository with
 * the shop id from ShopUtil. On success it posts a message through AppEventHub and reloads the
 * order, so orderDetailState shows the server's latest data. The Compose MutableState fields hold
 * UI state that the screen observes. orderDetailState, subOrderIndex2, tableCodeState and the
 * loading helpers come from OrderBaseViewModel.
 */
package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.shop.model.CourierInfoModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import customer.CustomerFormHolder
import event.AppEventHub
import ext.orFalse
import app.formstate.ContactFormState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.common.util.ToastUtil

class OrderDetailViewModel : OrderBaseViewModel() {

    private val cartDishes: SnapshotStateList<CartDishModel> = mutableStateListOf()

    val pickupCheckedCountState: MutableState<Int?> = mutableStateOf(null)

    val canSubmitState: MutableState<Boolean?> = mutableStateOf(null)

    val bottomBarState: ContactFormState = ContactFormState()

    private var barTabState2: MutableState<Boolean?> = mutableStateOf(false)

    var customerPhone: MutableState<String?> = mutableStateOf(null)

    var customerAddress: MutableState<String?> = mutableStateOf(null)

    /**
     * Starts as null, so a collector sees null before any event is emitted.
     */
    var eventFlow: MutableSharedFlow<Event?> = MutableStateFlow(null)

    val loadingState: MutableState<Boolean?> = mutableStateOf(null)

    var customerStore: CustomerFormHolder = CustomerFormHolder()

    var selectedCourierId: String? = null

    val addCustomerState: MutableState<Boolean?> = mutableStateOf(null)

    /**
     * 获取支付设置：服务费是否含税、菜品价格是否含税
     */
    fun loadPaymentConfiguration() {
        viewModelScope.launch {
            val res = ShopUtil.loadPaymentConfiguration(getShopRepository(), true)
            // When the configuration can't be loaded, the tax flags keep their earlier values.
            // Missing nested fields count as false through orFalse.
            if (res != null) {
                serviceFeeTaxableState.value = res.service_fee?.is_taxable.orFalse()
                dishesTaxInclusiveState.value = res.tax_setting?.is_dishes_inclusive_tax.orFalse()
            }
        }
    }

    fun submitOrder() {
        viewModelScope.launch {
            // If no order is loaded or subOrderIndex2 is out of range, getOrNull gives null and an
            // empty id is sent instead of throwing.
            val subOrderId = orderDetailState.value?.newSubOrders?.getOrNull(subOrderIndex2)?.id ?: ""
            val res = getOrderRepository().submitSubOrder(ShopUtil.getShopId2(getShopRepository()), subOrderId)
            if (res.isSuccess) {
                viewModelScope.launch {
                    AppEventHub.showToast(StringUtils.getString(R.string.served_submitted))
                }

                // The cancel flags are set back to false before the reload so the screen leaves
                // cancel mode once submission succeeds.
                productCancelState.value = false
                orderCancelState.value = false
                reloadOrder()
            }
        }
    }

    fun submitSubOrders() {
        val ids: MutableList<String?> = ArrayList()
        viewModelScope.launch {
            // Ids are collected only when new sub-orders exist. Otherwise an empty list is still
            // sent to submitSubOrders.
            if (orderDetailState.value != null && orderDetailState.value?.newSubOrders != null && !orderDetailState.value?.newSubOrders.isNullOrEmpty()) {
                for (subOrder in orderDetailState.value?.newSubOrders!!) {
                    ids.add(subOrder.id)
                }
            }
            val res = getOrderRepository().submitSubOrders(ShopUtil.getShopId2(getShopRepository()), orderDetailState.value?.orderId ?: "", ids)

            if (res.isSuccess) {
                // One message is posted for each submitted id, so three new sub-orders produce
                // three messages.
                for (subOrderId in ids) {
                    viewModelScope.launch {
                        AppEventHub.showToast(StringUtils.getString(R.string.served_submitted))
                    }
                }

                reloadOrder()
            }
        }
    }

    override fun clearState() {
        // The base state is reset first. Then the customer form gets a fresh CustomerModel and the
        // bottom bar selection is cleared.
        super.clearState()
        customerStore.customerState.value = CustomerModel()
        bottomBarState.selected.value = null
    }

    fun assignCourierToOrder(courier: CourierInfoModel) {
        viewModelScope.launch {
            showLoading(StringUtils.getString(R.string.common_loading))
            val shopId = ShopUtil.getShopId2(getShopRepository())
            val res: Result<Any?>
            // The result of canSubmitOrder is passed as the dispatch flag to both repository
            // calls.
            val isDispatch = canSubmitOrder()

            // With no courier on the order yet, the operation-based assignment is used. Otherwise
            // the existing courier is replaced through assignCourier.
            if (orderDetailState.value?.courierInfo?.courierId.isNullOrEmpty()) {
                // 分配配送员
                res = getOrderRepository().assignCourierWithOperation(shopId, tableCodeState.value, isDispatch, 6, courier.id ?: "")
            } else {
                res = getOrderRepository().assignCourier(shopId, tableCodeState.value, courier.id ?: "", isDispatch)
            }

            if (res.isSuccess) {
                hideLoading()
                AppEventHub.showToast(StringUtils.getString(R.string.delivery_courier_already_assigned))
                // This runs in the same coroutine, so the refresh starts only after the message
                // has been posted.
                loadOrderSuspend()
            } else if (res.exceptionOrNull() != null) {
                hideLoading()
                ToastUtil.showFailure()
            }
        }
    }
}
