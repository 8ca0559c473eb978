/*
 * Holds the Compose state for an order detail screen and runs the actions on it: listing the
 * order's dishes from its sub-orders, choosing which order-type tabs to offer, printing, and
 * adding the cart item to the order. Each action starts a coroutine in viewModelScope and hands
 * work to the base view model and the repositories. submitCartDish is the main path. It snapshots
 * the cart, builds one request item, calls orderRepository.addDishes, and on success reloads the
 * detail and emits refresh events to the table and main event hubs. The pending cart, cart model
 * and loading dialog are cleared afterwards whatever the outcome.
 */
package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import event.AppEventHub
import ext.orFalse
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.exception.PayingBillAddDishException
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.createOrderRequestParams
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import orderprint.OrderPrintCoordinator
import app.print.report.PrinterSyncRunner
import tableevent.TableEventHub
import app.common.util.ToastUtil

class OrderDetailViewModel : OrderBaseViewModel() {

    private val orderRepository: OrderRepository
    private val tableRepository: TableRepository

    var orderDetailState = mutableStateOf<OrderDetailModel?>(null)

    var cancelActionKey = ""

    /**
     * getOrderTypeTabs compares this value with the literals "in-store" and "take-away", so it
     * must hold one of those strings for those tabs to be hidden.
     */
    var orderTypeState = mutableStateOf("in-store")

    var originState = mutableStateOf<String?>(null)

    val dishList = mutableStateListOf<ShopCartModel>()

    val subOrderList = mutableStateListOf<SubOrderModel>()

    val needStopTimerState = mutableStateOf(false)

    val hasUnfinishedOrder = mutableStateOf(false)

    val addCustomerState = mutableStateOf(false)

    var showLoadingDialogState = mutableStateOf(false)

    var dishesTaxInclusive = mutableStateOf(true)

    var needsConfirmState = mutableStateOf(false)

    /**
     * With no replay, events emitted while nothing collects are lost, and the extra buffer of 10
     * lets emit return without suspending while collectors lag behind.
     */
    var eventFlow = MutableSharedFlow<EventModel>(extraBufferCapacity = 10)

    val refreshEvents = MutableSharedFlow<EventModel>(extraBufferCapacity = 10)

    val errorState = mutableStateOf<Any?>(null)

    val loadingState = mutableStateOf(false)

    val seatNumberEnabled = mutableStateOf<Int?>(null)

    var orderNote: String = ""

    val isRetryState = mutableStateOf(false)

    val amountState = mutableStateOf(false)

    val creatingMto = mutableStateOf(false)

    val mtoInfoUpdated = mutableStateOf(false)

    val memberInfoVisible = mutableStateOf(false)

    val pageTag: String

    // Dishes of the new sub-orders (plus the earlier ones unless isSubOrder), one per spuId
    fun getDistinctDishes(isSubOrder: Boolean): List<DishesItem> {
        val subOrders = ArrayList<SubOrderModel>()
        if (isSubOrder) {
            subOrders.addAll(orderDetailState.value?.newSubOrders?.map { it } ?: emptyList())
        } else {
            subOrders.addAll(orderDetailState.value?.newSubOrders?.map { it } ?: emptyList())
            subOrders.addAll(orderDetailState.value?.hisSubOrders?.map { it } ?: emptyList())
        }
        // distinctBy keeps the first dish per spuId, and new sub-orders are added first, so a new
        // dish wins. For example, if both lists hold spuId A, only the new sub-order's A is
        // returned; sub-orders whose items are null add nothing.
        return subOrders
            .flatMap { it.dishesItems.items ?: emptyList() }
            .distinctBy { it.spuId }
    }

    fun printData(printData: Map<String, Any>) {
        viewModelScope.launch {
            // The shop's printers are fetched before the job is handed to PrinterSyncRunner, and
            // nothing needs to happen when it finishes, so onFinish is empty.
            PrinterSyncRunner.run(
                "order_type_convert",
                printerRepository.getPrinters(ShopUtil.fetchShopId(shopRepository)),
                notify = true,
                onFinish = {}
            ) {
                printOrderTypeConvert(printData)
            }
        }
    }

    fun printOrder() {
        viewModelScope.launch {
            val coordinator = OrderPrintCoordinator(
                orderRepository,
                shopRepository,
                printerRepository,
                cloudPrinterRepository
            )
            // When no detail has loaded yet, the empty string is passed as the id.
            val orderId = orderDetailState.value?.orderId.orEmpty()
            // The two callbacks set dishPriceState and show the printing toast; the coordinator
            // decides when each one runs.
            coordinator.print(
                orderId,
                { dishPriceState.value = true },
                { ToastUtil.showPlainRes(R.string.printer_printing) }
            )
        }
    }

    // Order types the current order can still be switched to
    fun getOrderTypeTabs(): List<String> {
        val eatIn = if (ShopUtil.supportsDineIn()) {
            // The eat-in tab is hidden only for a plain in-store order; an in-store order that is
            // also a bar tab still gets it, so the order can leave the bar tab.
            if (orderTypeState.value == "in-store" && !orderDetailState.value.isBarTabOrder()) null
            else "in-store"
        } else null
        val carryOut = if (ShopUtil.supportsTakeAway()) {
            if (orderTypeState.value == "take-away") null else "take-away"
        } else null
        // orFalse treats a missing bar tab setting as closed, and an order that is already a bar
        // tab is not offered the tab again.
        val barTab = if (barTabSettingState.value?.is_open.orFalse() && !orderDetailState.value.isBarTabOrder()) "bar_tab" else null
        // Tabs come in the order eat-in, take-away, bar tab. For example, with both dine-in and
        // take-away supported, type "take-away" and bar tab closed, the result is ["in-store"].
        return listOfNotNull(eatIn, carryOut, barTab)
    }

    fun generateTableCode(generateTableCodeModel: GenerateTableCodeModel) {
        viewModelScope.launch {
            applyTableCode(generateTableCodeModel)
        }
    }

    fun sendEvent(data: Any?) {
        viewModelScope.launch {
            handleEvent(data)
        }
    }

    fun submitCartDish(onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // This exits before the loading dialog is shown, so there is nothing to dismiss.
            if (cartModel == null) {
                ToastUtil.showFailureIcon(R.string.common_fail)
                return@launch
            }
            // The snapshot stays as the pending cart while the request runs and is cleared once it
            // has finished.
            setPendingCart(currentCartSnapshot())
            // Only a positive seat count overwrites the cart's seatNumber; null or zero leaves the
            // existing value.
            seatCountState.value?.let { count ->
                if (count > 0) {
                    cartModel?.seatNumber = count.toString()
                }
            }
            showLoadingDialog(StringUtils.getString(R.string.common_loading))
            val cart = cartModel ?: return@launch
            val shopId = ShopUtil.fetchShopId(shopRepository)
            val remark = orderRemarkState.value
            val phone = customerPhoneState.value
            val diningType = diningTypeState.value
            val openPrice = cart.openPriceBase.value
            // Only weighted dishes send a weight, parsed from the text field at weightScale; other
            // dishes send null.
            val weight = if (cart.dishModel.is_weight_dishes.orFalse()) {
                PriceFormatter.parseNumber(cart.weight.value, PriceFormatter.weightScale).toDouble()
            } else {
                null
            }
            val items = listOf(
                cart.createOrderRequestParams(
                    openPrice,
                    weight,
                    if (seatNumberVisibleState.value) cart.seatNumber else null
                )
            )
            orderRepository.addDishes(shopId, remark, phone, diningType, items, guestCountState.value)
                .onSuccess { model ->
                    editingDishState.value = null
                    // handleOrderCreated runs in its own coroutine, so the refresh steps below do
                    // not wait for it.
                    viewModelScope.launch {
                        handleOrderCreated(model)
                    }
                    setOrderRemark("")
                    loadOrderDetail()
                    // The table list refresh is skipped for orders without a table code.
                    if (tableCode.isNotEmpty()) {
                        TableEventHub.tableEventFlow.emitLogged(EventModel("event_table_list_refresh", listOf(tableCode)))
                    }
                    AppEventHub.eventFlow.emit(EventModel("main_event_refresh_order"))
                    refreshOrderState()
                    onResult(true)
                }
                .onFailure { error ->
                    when (error) {
                        is OrderDishesInvalidException -> handleFailedDishes(error, error.failedDishesItems)
                        is OrderDishesOutOfStockException -> handleFailedDishes(error, error.failedDishesItems)
                        is PayingBillAddDishException -> handleFailedDishes(error)
                    }
                    onResult(false)
                }
            // This cleanup runs after either outcome, but only after onResult has already been
            // called.
            setPendingCart(null)
            updateCartModel(null)
            dismissLoadingDialog()
        }
    }
}
