/*
 * Drives the order detail screen. Each public action launches a coroutine in viewModelScope, calls
 * a shop, order, bar tab or table repository, and writes the outcome into Compose state holders so
 * the UI recomposes. Any loading indicator is shown before a remote call and dismissed on both the
 * success and the failure branch. Each Result is checked twice, with isSuccess and then
 * exceptionOrNull, and only one of the two branches can match. The lateinit state holders must be
 * assigned before any method reads them, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.fensaren.module_order.orderDetail

import event.AppEventHub
import events.LoginEvents
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.viewModelScope
import customer.CustomerFormHolder
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.exception.BarTabExistException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.shop.model.CourierInfoModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import lock.ScreenLock
import app.order.status.OrderStatusInfo
import app.formstate.CustomerLoginState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import page.PageStack
import app.common.util.ToastUtil
import app.utils.UserSessionStore
import util.isTrue
class OrderDetailViewModel : OrderBaseViewModel() {

    /**
     * Supplies the shop id passed to every courier, bar tab and table request in this class.
     */
    private lateinit var shopRepository: ShopRepository

    /**
     * accept/rejectSubOrder use this value as the index into newSubOrders.
     */
    fun getSubOrderIndex2(): Int = pendingRequestCode

    private var pendingRequestCode: Int = 0

    private lateinit var originState: MutableState<Int?>
    private lateinit var cartDishes: SnapshotStateList<CourierInfoModel>
    private lateinit var bottomBarState: CustomerLoginState
    private lateinit var sheetState: MutableState<Any?>
    private lateinit var dialogState: MutableState<Any?>
    private lateinit var eventFlow: MutableSharedFlow<*>
    private lateinit var tipState: MutableState<Any?>
    private lateinit var panelState: MutableState<Any?>
    private lateinit var customerStore: CustomerFormHolder
    private lateinit var seatNumberEnabled: MutableState<Boolean>
    private lateinit var selectedItemsMap: SnapshotStateMap<String, List<Any?>>
    private lateinit var pendingSelection: MutableState<Any?>
    private lateinit var remarkState: MutableState<Any?>
    private lateinit var inputText: MutableState<String>

    /**
     * Yields a table id only when seat numbers are enabled: enabled with originState 7 gives 7,
     * and disabled with 7 gives null.
     */
    fun getSelectedTableId(): Int? {
        return if (seatNumberEnabled.value && originState.value != null) {
            originState.value
        } else {
            null
        }
    }

    fun assignCourier() {
        viewModelScope.launch {
            if (UserSessionStore.checkPermission("assign_courier")) {
                dismissLoading()
                AppEventHub.showToast(StringUtils.getString(R.string.permission_no_assign_courier))
                return@launch
            }
            showLoading(StringUtils.getString(R.string.common_loading))
            val courierResult: Result<List<CourierInfoModel>?> =
                shopRepository.getCourierInfoList(ShopUtil.getShopId2(shopRepository))
            // On success the courier list replaces the cart list, and then the last entry decides
            // whether to assign directly or let the user pick.
            if (courierResult.isSuccess) {
                val courierList: List<CourierInfoModel> = courierResult.getOrNull() ?: emptyList()
                dismissLoading()
                // Clearing before addAll leaves exactly the fetched couriers, with no entries from
                // an earlier call.
                getCartList().clear()
                getCartList().addAll(courierList)
                val current: CourierInfoModel? = getCartList().lastOrNull()
                // With couriers [A, B] where B has is_open_shift set, B is assigned at once. If
                // B's shift is not open, the picker dialog opens instead.
                when {
                    getCartList().isEmpty() -> {
                        AppEventHub.showToast(StringUtils.getString(R.string.delivery_courier_after_starts_shift))
                    }

                    current != null && current.is_open_shift.isTrue() -> {
                        assignToCourier(current)
                    }

                    else -> {
                        courierDialogVisible().value = true
                    }
                }
            }
            if (courierResult.exceptionOrNull() != null) {
                dismissLoading()
                ToastUtil.showFailure()
            }
        }
    }

    fun rejectSubOrder() {
        viewModelScope.launch {
            val detail: OrderDetailModel? = orderDetail().value
            // A missing detail, missing newSubOrders or an out-of-range index all fall back to an
            // empty id rather than throwing.
            val subOrderId: String = detail?.newSubOrders?.getOrNull(getSubOrderIndex2())?.id ?: ""
            val result: Result<Any?> = orderRepository.rejectSubOrder(subOrderId)
            if (result.isSuccess) {
                // Marks the sub-order handled before reloading the detail. A failed request
                // changes no state.
                subOrderHandled().value = true
                loadOrderDetail()
            }
        }
    }

    fun acceptSubOrder() {
        viewModelScope.launch {
            val detail: OrderDetailModel? = orderDetail().value
            val subOrderId: String = detail?.newSubOrders?.getOrNull(getSubOrderIndex2())?.id ?: ""
            val result: Result<Any?> = orderRepository.acceptSubOrder(subOrderId)
            if (result.isSuccess) {
                subOrderHandled().value = true
                loadOrderDetail()
            }
        }
    }

    /**
     * The dialog is closed first so it is gone before the assignment runs.
     */
    fun assignCourier(courier: CourierInfoModel) {
        dismissCourierDialog()
        assignToCourier(courier)
    }

    /**
     * 买单切换tab
     */
    fun switchTab(tabName: String) {
        viewModelScope.launch {
            barTabName().value = tabName
            // Submission stays disabled while the name is checked. Only the failure branch below
            // re-enables it.
            barTabSubmitEnabled().value = false
            AppEventHub.showLoading(StringUtils.getString(R.string.common_loading))
            val result: Result<Any?> =
                barTabRepository.checkBarTabName(ShopUtil.getShopId2(shopRepository), barTabName().value)
            if (result.isSuccess) {
                AppEventHub.hideLoading()
                // With a current table the user is asked to confirm via the bar_tab alert; without
                // one the tab is created directly.
                if (currentTable().value != null) {
                    showAlertDefault("bar_tab", currentValue = barTabName().value)
                } else {
                    viewModelScope.launch { createBarTab() }
                }
            }
            if (result.exceptionOrNull() != null) {
                AppEventHub.hideLoading()
                // The callback closes the bar tab dialog and re-enables submission so the user can
                // pick another name.
                onOrderError(BarTabExistException()) {
                    milaNixVisible().value = false
                    barTabSubmitEnabled().value = true
                }
            }
        }
    }

    fun onCustomerLogin(data: CustomerModel, autoLogin: Boolean) {
        // The same customer is written to both the bottom bar and the customer form holder, so
        // both views show the logged-in customer.
        bottomBarState.setLoggedIn(true)
        bottomBarState.setInputText("")
        bottomBarState.getCustomer().value = data
        customerStore.customer().value = data
        refreshOrderState()
        // LoginEvents are emitted only for a manual login, not when autoLogin is true.
        if (!autoLogin) {
            LoginEvents.emit()
        }
    }

    fun loadCourierList() {
        viewModelScope.launch {
            val courierResult = shopRepository.getCourierList(ShopUtil.getShopId2(shopRepository))
            if (courierResult.isSuccess) {
                val couriers = courierResult.getOrNull() ?: emptyList()
                val dataList = getSubOrders()
                dataList.clear()
                dataList.addAll(couriers)
            }
        }
    }

    // Numeric keys of the groups that still hold items
    override fun getSelectedItemIds(): Set<Int> = buildSet {
        // For {"3": [a], "x": [b], "5": []} the result is {3}: "5" is skipped as empty and "x"
        // does not parse.
        for ((key, items) in selectedItemsMap) {
            if (items.isNotEmpty()) {
                key.toIntOrNull()?.let { add(it) }
            }
        }
    }

    // Locks the screen after a cancelled order when the shop setting asks for it
    suspend fun lockScreenAfterCancelOrder() {
        val setting: ShopFullSettingModel? = ShopUtil.getShopFullSetting(shopRepository)
        // Returns at once unless the shop's after_cancel_order setting passes isTrue.
        if (!setting?.operate_setting?.auto_lock_screen_setting?.after_cancel_order.isTrue()) {
            return
        }
        // Waits 800 ms, then clears the screen stack and navigates home before locking, so the
        // lock sits over the home screen.
        delay(800L)
        PageStack.clear()
        AppEventHub.navigate("home")
        ScreenLock.lock()
    }

    fun resetInput() {
        pendingSelection.value = null
        inputText.value = ""
    }

    /**
     * Null meal-prepare or paid status becomes an empty string. orderStatus and fulfillmentStatus
     * pass through unchanged.
     */
    fun OrderDetailModel.toStatusModel(): OrderStatusInfo {
        return OrderStatusInfo(
            orderStatus,
            mealPrepareStatus ?: "",
            paidStatus ?: "",
            fulfillmentStatus
        )
    }

    fun clearTable() {
        viewModelScope.launch {
            ToastUtil.showLoading()
            val result: Result<Any?> =
                tableRepository.clearTable(ShopUtil.getShopId2(shopRepository), getTableId())
            if (result.isSuccess) {
                // onTableActionFinished runs on both outcomes, so the table screen is refreshed
                // even when clearing fails.
                onTableActionFinished()
                ToastUtil.showSuccess()
            }
            if (result.exceptionOrNull() != null) {
                onTableActionFinished()
                ToastUtil.showFailure()
            }
        }
    }

    fun getPanelState(): MutableState<Any?> = panelState
}
