/*
 * Drives an order detail screen through Compose state holders that the UI reads and writes. It
 * runs refund, order placement, table code generation and receipt printing as viewModelScope
 * coroutines. Each action shows a loading indicator and calls a repository. On success it resets
 * the related UI state and emits refresh events on TableEventBus and AppEventHub, so the table and
 * order lists reload. Refund and order placement report back through caller callbacks. Inputs such
 * as cart items, the selected dish and the table id are inherited from OrderBaseViewModel.
 */
package com.fensaren.module_order.orderDetail

import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import event.AppEventHub
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.exception.PayingBillAddDishException
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.table.exception.GeneratedCodeLimitException
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.createOrderRequestParams
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.project_common.net.CommonApiException
import ext.orFalse
import app.common.util.UserPermissionUtil
import app.common.util.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import ordercache.OrderCache
import tableevent.TableEventBus

/**
 * 订单详情 ViewModel。
 *
 * 负责退菜、下单以及桌码生成等操作。
 */
class OrderDetailViewModel(
    private val orderRepository: OrderRepository
) : OrderBaseViewModel() {

    /**
     * Holds the loaded order. isNormalOrder checks it, and refundDish reads its status after
     * reloading to decide whether to leave the screen.
     */
    var orderDetailState: MutableState<OrderDetailModel?> = mutableStateOf(null)

    var loadingState: MutableState<Boolean> = mutableStateOf(false)

    val listDish: SnapshotStateList<ShopCartModel> = mutableStateListOf()

    val openAddState: MutableState<Boolean> = mutableStateOf(false)

    val addCustomerState: MutableState<Boolean> = mutableStateOf(false)

    val openRefundDialog: MutableState<Boolean> = mutableStateOf(false)

    var finishState: MutableState<Boolean> = mutableStateOf(false)

    var refreshState: MutableState<Boolean> = mutableStateOf(false)

    var eventFlow = MutableSharedFlow<EventModel>()

    var payTotal: MutableState<Double> = mutableStateOf(0.0)

    val openAddDish: MutableState<Boolean> = mutableStateOf(false)

    val completeOpenAmountEdit: MutableState<String?> = mutableStateOf(null)

    val changeOrder: MutableState<Boolean> = mutableStateOf(false)

    var subOrders: List<DishesItem> = emptyList()

    /**
     * Used as a stack: removeLastDish pops the newest entry and clearDishHistory empties it.
     */
    val dishHistory: SnapshotStateList<String> = mutableStateListOf()

    val placeOrderSuccess: MutableState<Boolean> = mutableStateOf(false)

    val tableCodeState: MutableState<Boolean> = mutableStateOf(false)

    val orderCode: String = ""

    /**
     * 退菜。成功后通知桌台列表和订单列表刷新，并重新加载订单详情。
     */
    fun refundDish(
        quantity: Int,
        pinCode: String,
        completeInvoke: () -> Unit,
        failInvoke: () -> Unit
    ) {
        viewModelScope.launch {
            showLoading(StringUtils.getString(R.string.common_loading))
            // totalAmount.value is used as an index into seatList, and any index at or past the
            // end falls back to "other". For example, with three entries an index of 3 gives
            // "other" and an index of 1 gives seatList[1].
            val selectedReason = if (totalAmount.value >= seatList.size) "other" else seatList[totalAmount.value]
            // The free-text reason from tableListState is sent only when the chosen reason is
            // "Other reason" and the text is not blank.
            val otherReason = if (selectedReason == "Other reason" && tableListState.value.isNotBlank()) {
                tableListState.value
            } else {
                ""
            }
            val orderedDishId = selectedDish.value?.id ?: ""
            val refundResult = tableRepository.refundDishes(
                ShopUtil.getShopId2(shopRepository),
                orderId,
                orderedDishId,
                quantity,
                otherReason,
                selectedReason,
                pinCode
            )
            // Set inside onSuccess and checked afterwards, so the reload and navigation run only
            // after the success callbacks and events have finished.
            var success = false
            refundResult.onSuccess { refundResult ->
                viewModelScope.launch {
                    refundDishResult(refundResult)
                }
                completeInvoke.invoke()
                // Clearing the selection and the typed reason and closing the dialog lets the next
                // refund start from a blank state.
                selectedDish.value = null
                setTableListState("")
                openRefundDialog.value = false
                // 发送事件通知其他界面刷新
                val eventModel = EventModel("event_table_list_refresh", listOf(tableId))
                TableEventBus.refreshFlow().emitLogged(eventModel)
                AppEventHub.eventFlow.emit(EventModel("main_event_refresh_order"))
                success = true
            }.onFailure {
                failInvoke.invoke()
                if (it is CommonApiException) {
                    it.msg?.let { msg -> ToastUtil.showPlainToast(msg) }
                } else {
                    ToastUtil.showFailureIcon(R.string.dishes_refund_failed)
                }
            }

            if (success) {
                // Reloads the detail so the new status is known. If the status is "PAID" after the
                // refund, OrderCache is cleared and the app navigates to home.
                loadOrderSuspend()
                if (orderDetailState.value?.status == "PAID") {
                    OrderCache.clear()
                    AppEventHub.navigate("home")
                }
                hideLoading()
            } else {
                hideLoading()
            }
        }
    }

    fun removeLastDish() {
        if (dishHistory.isEmpty()) return
        // removeLast is used only on Vanilla Ice Cream and newer. Older versions remove the same
        // last element through removeAt(lastIndex), and the empty check above keeps both paths
        // from throwing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            dishHistory.removeLast()
        } else {
            dishHistory.removeAt(dishHistory.lastIndex)
        }
    }

    fun clearDishHistory() {
        if (dishHistory.isNotEmpty()) dishHistory.clear()
    }

    /**
     * 关闭退菜弹窗。
     */
    fun dismissRefundDialog() {
        openRefundDialog.value = false
    }

    /**
     * 订单存在且不是礼品卡订单。
     */
    fun isNormalOrder(): Boolean {
        val value = orderDetailState.value
        // Returns false when no detail has been loaded yet, so a missing order is treated the same
        // as a gift card order.
        return value != null && !value.isGiftCardOrder()
    }

    // ─── 下单 ──────────────────────────────────────────────────────────

    /**
     * 执行下单请求。
     */
    fun placeOrder(onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // These three guards run before showLoading, so an early return never leaves the
            // indicator visible. A restricted user gets the authorization dialog instead of a
            // toast.
            if (UserPermissionUtil.checkNoPermission("place_order")) {
                authorizationDialogState.value = true
                return@launch
            }
            if (!ShopUtil.isFareV2Enabled()) {
                ToastUtil.showPlainRes(R.string.common_fee_v1_not_support)
                return@launch
            }
            if (cartItems.size == 0) {
                ToastUtil.showPlainRes(R.string.common_fail)
                return@launch
            }
            showLoading(StringUtils.getString(R.string.common_loading))
            // Each cart line becomes request params. Weighed dishes send their weight rounded to
            // PriceFormatter's scale digits as a Double, and others send null. The seat number is
            // sent only when seat numbers are shown.
            orderRepository.placeOrder(
                ShopUtil.getShopId2(shopRepository),
                customerPhone.value,
                customerName.value,
                orderRemark.value,
                cartItems.map { dishModel ->
                    dishModel.createOrderRequestParams(
                        dishModel.openPriceBase.value,
                        if (dishModel.dishModel.is_weight_dishes().orFalse()) PriceFormatter.toDecimal(
                            dishModel.weight.value,
                            PriceFormatter.getScaleDigits()
                        ).toDouble() else null,
                        if (showSeatNumber.value) dishModel.seatNumber else null
                    )
                },
                guestNumber.value
            ).onSuccess { orderResult ->
                CoroutineScope(Dispatchers.IO).launch {
                    // Runs in a separate IO-dispatcher scope rather than viewModelScope, so the
                    // cart reset and events below do not wait for it.
                    placeOrderResult(orderResult)
                }
                // Cart, remark and order state are cleared only on success, so a failed order
                // keeps the cart for another attempt.
                clearCart()
                updateRemark("")
                resetOrderState()
                // The table list refresh is sent only when the order is tied to a table.
                if (tableId.isNotEmpty()) {
                    TableEventBus.refreshFlow()
                        .emitLogged(EventModel("event_table_list_refresh", listOf(tableId)))
                }
                AppEventHub.eventFlow.emit(EventModel("main_event_refresh_order"))
                // On success hideLoading comes before onResult(true), while the failure path calls
                // onResult(false) first and then hides the indicator.
                hideLoading()
                ToastUtil.showPlainRes(R.string.order_success)
                refreshAfterOrder()
                onResult(true)
            }.onFailure {
                // Only these three exceptions reach mHandleOrderDishesFailed, the first two along
                // with their failed dish items. Any other failure just reports false.
                when (it) {
                    is OrderDishesInvalidException -> mHandleOrderDishesFailed(it, it.failedDishesItems)
                    is OrderDishesOutOfStockException -> mHandleOrderDishesFailed(it, it.failedDishesItems)
                    is PayingBillAddDishException -> mHandleOrderDishesFailed(it)
                }
                onResult(false)
                hideLoading()
            }
        }
    }

    /**
     * 为桌台生成临时桌码。
     */
    fun generateTableCode() {
        viewModelScope.launch {
            ToastUtil.showLoading()
            tableRepository.generateTableCode(
                ShopUtil.getShopId2(shopRepository),
                "temporary",
                1,
                tableId
            ).onSuccess {
                // The loading toast is dismissed first in both branches, before the code is
                // applied or an error toast appears.
                dismissLoadingToast()
                applyTableCode(it)
            }.onFailure {
                dismissLoadingToast()
                // Hitting the code limit gets a specific warning, and every other error shows the
                // generic error toast.
                when (it) {
                    is GeneratedCodeLimitException -> {
                        ToastUtil.showFailureIcon(R.string.code_add_limit)
                    }

                    else -> {
                        ToastUtil.showFailure()
                    }
                }
            }
        }
    }

    /**
     * 打印订单菜品小票。
     *
     * @param dishesItems 要打印的菜品列表。
     * @param isSubOrder 是否为子订单。
     * @param printCondition 打印条件。
     */
    fun printDishes(dishesItems: List<DishesItem>, isSubOrder: Boolean, printCondition: String) {
        // Wraps the suspend printDishesCoroutine so the UI can start printing without its own
        // coroutine. The inner call takes isSubOrder before the dish list.
        viewModelScope.launch {
            printDishesCoroutine(isSubOrder, dishesItems, printCondition)
        }
    }
}
