/*
 * Holds the Compose state for one order's detail screen and runs the actions taken on it. advance
 * works out the order's current status through the strategy for the shop's order mode and maps it
 * to an operation code. It then either assigns a courier or sends a status update, merges the
 * returned statuses into orderDetailStateHolder and re-runs onOrderLoaded. checkOut sends the user
 * to a sub-order dialog, an authorization prompt or the checkout dialog. createBarTab wraps a
 * repository call in the global loading indicator. Both the status update and checkout read
 * trackId, so it must be set before either is called.
 */
package com.fensaren.module_order.orderDetail

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.isSeatOrder
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import checkout.CheckoutDialogHelper
import app.common.util.UserPermissionUtil
import app.common.util.ToastUtil
import event.AppEventHub
import app.order.status.OrderStatus
import app.order.status.OrderStrategyFactory
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Every screen field is a Compose MutableState or snapshot list, so writing to it from these
 * methods recomposes any UI that reads it.
 */
class OrderDetailViewModel(app: Application) : OrderBaseViewModel(app) {

    private val shopRepository: ShopRepository = ShopRepository.getInstance()

    private val barTabRepository = BarTabRepository()

    /** 订单详情 */
    var orderDetailStateHolder: MutableState<OrderDetailModel?> = mutableStateOf(null)

    var loadingStateHolder: MutableState<Boolean> = mutableStateOf(false)

    val cartStateHolder: SnapshotStateList<Any> = mutableStateListOf()

    /**
     * Identifies the order for updateOrderStatus and CheckoutDialogHelper.show, and is empty until
     * the screen sets it.
     */
    val trackId = mutableStateOf("")

    var loadingState: MutableState<Boolean> = mutableStateOf(false)

    var errorState: MutableState<Boolean> = mutableStateOf(false)

    var flowState: MutableSharedFlow<*>? = null

    /**
     * Set to true by checkOut when the order still has new sub-orders, in place of starting
     * checkout.
     */
    val checkOutDialogState = mutableStateOf(false)

    val customerPhoneState = mutableStateOf("")

    val addCustomerState = mutableStateOf(false)

    val barTabExistState = mutableStateOf(false)

    /**
     * Set to true by checkOut when the check_out permission requires authorization.
     */
    val needsConfirmState = mutableStateOf(false)

    val index = mutableStateOf(0)

    /**
     * Loads the printers for the current user's shop, using an empty shop id when there is no user
     * info, and mirrors each emitted list into printStatusWorkListRepository. The observer lives
     * as long as owner, and any exception thrown while looking up the printers is swallowed.
     */
    private fun observePrinterStatus(owner: LifecycleOwner) {
        viewModelScope.launch {
            try {
                val printerDao = hardwarePrinterViewModel.getPrinterDao()
                val info = userRepository.getUserInfo()
                val printers = printerDao.getPrintersByShopId(info?.user?.shopId ?: "")
                printers.observe(owner) {
                    if (it.isNotEmpty()) {
                        printStatusWorkListRepository.updatePrinters(it)
                    } else {
                        // An empty printer list clears the shared status map, so no stale statuses
                        // stay behind.
                        PrinterStatusManager.getInstance().statusMap.clear()
                    }
                }
            } catch (e: Exception) {
                // 打印机状态监听失败时忽略
            }
        }
    }

    fun toggleAddCustomer() {
        viewModelScope.launch {
            val state = customerStateHolder.getAddCustomerState()
            // The value is assigned, not flipped: it is true only when the add_customer_in_sale
            // permission needs no authorization.
            state.value = !UserPermissionUtil.checkNoPermission("add_customer_in_sale")
        }
    }

    fun advance() {
        viewModelScope.launch {
            // Without a loaded order, nothing happens and no loading dialog is shown.
            val detail = orderDetailStateHolder.value ?: return@launch
            showLoadingDialog(StringUtils.getString(R.string.common_loading))

            val settings = ShopUtil.getOrderStatusFlowSetting()
            // Falls back to SIMPLE when there are no flow settings or no mode for this order type.
            val mode = settings?.let { ShopUtil.getOrderMode(it, detail.orderType) } ?: OrderMode.SIMPLE

            val action = OrderStrategyFactory
                .strategyFor(mode)
                .resolveStatus(
                    computeOrderSummary(detail)
                )
            // 根据当前订单状态决定下一步操作码
            val status = when (action) {
                // For example, in DELIVERY mode a finished order becomes code 6, and in any other
                // mode it becomes 5.
                OrderStatus.ProductionComplete -> if (mode == OrderMode.DELIVERY) 6 else 5
                OrderStatus.Making -> 4
                OrderStatus.AwaitingPickup -> 5
                OrderStatus.Delivering -> 7
                else -> 0
            }

            // In delivery mode a finished order can go to courier assignment, which takes the
            // place of the status update.
            val onAssignCourier = action == OrderStatus.ProductionComplete && mode == OrderMode.DELIVERY &&
                shouldAssignCourier()

            if (onAssignCourier) {
                assignCourier()
                return@launch
            }

            val shopId = ShopUtil.getShopId2(shopRepository)
            orderRepository.updateOrderStatus(
                shopId,
                trackId.value,
                canSubmitOrder(),
                status
            )
                .onSuccess { operation ->
                    // 更新状态
                    orderDetailStateHolder.value = orderDetailStateHolder.value?.copy(
                        orderStatus = operation.orderStatus ?: "",
                        mealPrepareStatus = operation.mealPrepareStatus,
                        fulfillmentStatus = operation.fulfillmentStatus,
                        paidStatus = operation.paidStatus
                    )

                    // Re-runs onOrderLoaded so that state derived from the order follows the new
                    // statuses.
                    orderDetailStateHolder.value?.let { onOrderLoaded(it) }
                    // The message follows the code that was sent. Code 5 reads as out for delivery
                    // in DELIVERY mode and as picked up in other modes, and code 0 gives an empty
                    // message.
                    val msg = when (status) {
                        7 -> StringUtils.getString(R.string.order_send_to_customer)

                        6 -> StringUtils.getString(R.string.order_is_out_for_delivery)

                        5 -> {
                            if (mode == OrderMode.DELIVERY) {
                                StringUtils.getString(R.string.order_is_out_for_delivery)
                            } else {
                                StringUtils.getString(R.string.order_picked_up)
                            }
                        }

                        4 -> StringUtils.getString(R.string.order_is_ready)
                        else -> ""
                    }
                    ToastUtil.showPlainToast(msg)

                    hideLoadingDialog()

                }
                .onFailure {
                    ToastUtil.showFailure()
                    hideLoadingDialog()
                }
        }
    }

    fun checkOut() {
        loadingStateHolder.value = false

        // Unsubmitted sub-orders must be handled in the dialog first, and this branch returns
        // before any coroutine starts.
        val subOrders = orderDetailStateHolder.value?.newSubOrders
        if (!subOrders.isNullOrEmpty()) {
            checkOutDialogState.value = true
            return
        }

        viewModelScope.launch {
            if (UserPermissionUtil.checkNoPermission("check_out")) {
                needsConfirmState.value = true

            } else {
                // Clears pending order events before the checkout dialog opens for this order.
                getOrderEventBus().clear()
                CheckoutDialogHelper.show(trackId.value, orderDetailStateHolder.value.isSeatOrder())
            }
        }
    }

    /**
     * Shows the global loading indicator, creates a bar tab for the current shop, and then shows a
     * success toast or passes the error to handleError. The indicator is hidden once either result
     * has been handled.
     */
    suspend fun createBarTab(
        customerName: String?,
        transactionId: String?,
        transactionId2: String?,
        authAmount: Long?,
        cardNumber: String?,
        cardType: String?,
        deviceId: String?,
        deviceName: String?,
        edcType: String?,
        authCode: String?,
        entryMethod: String?,
        transactionTime: Long?,
        rrn: String?,
        paySubChannel: String?
    ) {
        val msg = StringUtils.getString(R.string.common_loading)
        AppEventHub.showLoading(msg)
        val shopId = ShopUtil.getShopId2(shopRepository)
        // Arguments follow the repository's order, not this method's, so customerName is passed
        // fourth, after authAmount.
        barTabRepository.createBarTab(
            shopId,
            transactionId,
            transactionId2,
            authAmount,
            customerName,
            cardNumber,
            cardType,
            deviceId,
            deviceName,
            edcType,
            authCode,
            entryMethod,
            transactionTime,
            rrn,
            paySubChannel
        )
            .onSuccess {
                ToastUtil.showSuccess(R.string.common_success)
            }
            .onFailure {
                handleError(it) {
                }
            }
        AppEventHub.hideLoading()
    }

}
