/*
 * Holds the Compose state for an order detail screen and turns user actions into `OrderRepository`
 * calls, each run in a `viewModelScope` coroutine. The actions are placing the order, cancelling
 * the order or one dish, changing the diner count and finishing the order. Each action first calls
 * `UserSessionStore.checkPermission`. When that returns true, nothing is sent: the arguments are
 * stored and a base-class flag is raised so a later confirmation step can finish the job. After a
 * successful request the order is reloaded so the state matches the server. `updatePrinterConfig`
 * copies this screen state into the inherited `printInfo` and reads `customerStore`, which is
 * lateinit and must be assigned first.
 */
package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import util.isTrue
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerLocation
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.project_common.net.CommonApiException
import customerstore.CustomerStore
import eventbus.TableEventBus
import event.AppEventHub
import app.formstate.ContactFormState
import app.common.util.ToastUtil
import app.utils.UserSessionStore
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * 订单详情
 */
class OrderDetailViewModel : OrderBaseViewModel() {

    // 订单状态
    private val orderStatus = mutableStateOf("")

    // 订单详情
    var orderDetailState = mutableStateOf<OrderDetailModel?>(null)

    /**
     * Only ever read, through `getStatusText`.
     */
    private var orderNote = ""

    /**
     * Read only by `updatePrinterConfig`: when `printInfo` allows choosing an order type, true
     * prints as "take-away" and false as "in-store".
     */
    var selectedDish = mutableStateOf(false)

    // 订单类型
    var orderTypeState = mutableStateOf<String?>(null)

    var orderNoteState = mutableStateOf<String?>(null)

    val cartDishes = mutableStateListOf<Any>()

    /**
     * `updatePrinterConfig` mirrors the `customerStore` selection into this and enables it only
     * when something is selected.
     */
    val bottomBarState = ContactFormState()

    /**
     * Exposed to callers only through `getProductCancelState`.
     */
    private var barTabState2 = mutableStateOf<Any?>(null)

    /**
     * `customerPhone`, `customerAddress`, `discountState` and `courierInfoState` are copied into
     * `printInfo` by `updatePrinterConfig`.
     */
    var customerPhone = mutableStateOf<String?>(null)

    var customerAddress = mutableStateOf<String?>(null)

    var cancelReasonState = mutableStateOf<String?>(null)

    // 事件流
    var eventFlow = MutableSharedFlow<EventModel>()

    val popupState = mutableStateOf<Any?>(null)

    val courierInfoState = mutableStateOf<Any?>(null)

    val discountState = mutableStateOf<Any?>(null)

    lateinit var customerStore: CustomerStore

    val sheetState = mutableStateOf<Any?>(null)

    val dialogState = mutableStateOf<Any?>(null)

    val tipState = mutableStateOf<Any?>(null)

    val bannerState = mutableStateOf<Any?>(null)

    val confirmState = mutableStateOf<Any?>(null)

    // 订单仓库
    private lateinit var orderRepository: OrderRepository

    // 云打印机仓库
    lateinit var cloudPrinterRepository: CloudPrinterRepository

    /**
     * 下发订单
     */
    fun placeOrder(address: CustomerDeliveryAddress) {
        viewModelScope.launch {
            // 权限检查
            if (UserSessionStore.checkPermission("place_order")) {
                // When the check returns true, only the confirmation flag is raised and the
                // address is not kept, so the caller must call `placeOrder` again.
                needsConfirmState.value = true
                return@launch
            }

            // 地址上的联系人、电话、备注优先，为空时取位置信息里的
            var customerLocation1 = address.location?.copy(
                name = address.contact_name
                    ?: address.location?.name,
                mobile = address.contact_number
                    ?: address.location?.mobile,
                notes = address.notes?.takeIf { it.isNotEmpty() }
                    ?: address.location?.notes
            ) ?: CustomerLocation(
                name = address.contact_name,
                mobile = address.contact_number,
                notes = address.notes
            )

            showLoading(StringUtils.getString(R.string.common_loading))

            // The location built above falls back only on null, except notes. An empty
            // `contact_name` is kept as is, while empty notes fall back to `location.notes`. For
            // example, `contact_name` null and `location.name` "A" gives name "A".
            val result = orderRepository.createOrder(
                shopUuid = ShopUtil.getShopId2(shopRepository),
                orderUuid = orderUuidState.value,
                customerLocation = customerLocation1,
                canSubmitOrder = canSubmitOrder()
            )

            // On success both loading indicators are hidden and the order is reloaded, so the
            // status reflects the created order.
            if (result.isSuccess) {
                hideLoading()

                ToastUtil.cancel()

                // 刷新订单详情
                loadOrderSuspend()
            } else {
                val error = result.exceptionOrNull() ?: return@launch
                // Even after a failure the order is reloaded, so the screen shows the server's
                // current state.
                hideLoading()

                // 刷新订单详情
                loadOrderSuspend()

                // Only a `CommonApiException` with a non-null `msg` is shown to the user; other
                // errors show no message.
                if (error is CommonApiException) {
                    error.msg?.let {
                        AppEventHub.showToast(it)
                    }
                }
            }
        }
    }

    /**
     * Returns the private `orderStatus` itself, so callers can also write to it.
     */
    val orderStatusState: MutableState<String>
        get() = orderStatus


    fun getStatusText(): String {
        return orderNote
    }


    fun getProductCancelState(): MutableState<Any?> {
        return barTabState2
    }

    /**
     * 更新打印信息
     */
    fun updatePrinterConfig() {
        printInfo.shop = currentShop()
        printInfo.orderNumber = orderNumberState.value
        printInfo.discount.value = discountState.value
        printInfo.courierInfo.value = courierInfoState.value
        // For example, status "to_confirm" gives `isOrdering` false and `isToConfirm` true; any
        // other status except "ordering" leaves both false.
        printInfo.isOrdering = orderStatus.value == "ordering"
        printInfo.isToConfirm = orderStatus.value == "to_confirm"
        printInfo.customerPhone = customerPhone.value
        printInfo.orderType = orderTypeState.value
        printInfo.orderNote = orderNoteState.value
        printInfo.customerAddress = customerAddress.value
        // The state object is passed, not its value, so `printInfo` sees later updates to the
        // detail.
        printInfo.orderDetailState = orderDetailState

        // This overrides the `orderType` set from `orderTypeState` a few lines above; it must run
        // after that line or the choice would be lost.
        if (printInfo.canChooseOrderType()) {
            printInfo.orderType = if (selectedDish.value) "take-away" else "in-store"
        }

        bottomBarState.selected.value = customerStore.selected.value
        bottomBarState.enabled = bottomBarState.selected.value != null
    }

    fun changeQuantity(value: Int) {
        // A call is ignored while `dinerCount` is null. Otherwise the new value is set locally
        // before the request and is not restored if it fails; for example, `value` 3 is shown and
        // sent as 3, and success shows a toast and reloads.
        if (dinerCount.value != null) {
            viewModelScope.launch {
                dinerCount.value = value
                val updateOrderData0 = orderRepository.updateDinerCount(
                    orderUuidState.value, ShopUtil.getShopId2(
                        shopRepository
                    ), dinerCount.value ?: 1
                )
                if (updateOrderData0.isSuccess) {
                    ToastUtil.showPlainRes(R.string.change_successfully)
                    loadOrder()
                }
            }
        }
    }

    /**
     * 是否在店内下的订单
     */
    fun isInStoreOrder(): Boolean {
        // A missing origin counts as "merchant", so an order whose detail is not loaded yet counts
        // as in-store. For example, origin "app" with order type "delivery" returns false.
        val origin = orderDetailState.value?.origin ?: "merchant"
        val orderType = orderDetailState.value?.orderType

        return origin == "merchant" ||
                origin == "kiosk" ||
                orderType == "in-store"
    }

    fun refreshTableList() {
        viewModelScope.launch {
            // Sends `finishOrder` for the order, with an empty id when no detail is loaded. Only
            // on success does it reload, hide the loading toast and notify the table list and the
            // main order list; on failure it does nothing.
            val loadOrderResult = orderRepository.finishOrder(
                ShopUtil.getShopId2(shopRepository), (orderDetail.value?.orderId ?: "")
            )

            if (loadOrderResult.isSuccess) {
                loadOrder()
                ToastUtil.cancel()
                // 刷新桌位列表
                TableEventBus.events.emitLogged(
                    EventModel(
                        "event_table_list_refresh",
                        listOf(orderDetail.value?.table?.table_id ?: "")
                    )
                )
                AppEventHub.eventFlow.emit(
                    EventModel(
                        "main_event_refresh_order"
                    )
                )
            }
        }
    }

    /**
     * 取消订单
     */
    fun cancelOrder(reasonEnum: String, reasonMessage: String) {
        viewModelScope.launch {
            // 权限检查
            if (UserSessionStore.checkPermission("cancel_order")) {
                // The reason is stored so the confirmation step can submit it once the flag is
                // handled.
                cancelReasonEnum = reasonEnum
                cancelReasonMessage = reasonMessage

                cancelOrderState.value =
                    true
            } else {
                // Table and scan orders go through the table-specific cancel, and `reasonMessage`
                // is replaced by an empty string there.
                if (orderDetail.value?.isTableOrder().isTrue() ||
                    orderDetail.value?.isScanOrder().isTrue()
                ) {
                    submitCancelOrderWithTable(
                        orderUuidState.value,
                        reasonEnum,
                        ""
                    )
                } else {
                    submitCancelOrder(reasonEnum, reasonMessage)
                }
            }
        }
    }

    /**
     * 取消菜品
     */
    fun cancelProduct(index: Int) {
        viewModelScope.launch {
            // 权限检查
            if (UserSessionStore.checkPermission("cancel_product")) {
                // The index is stored for the confirmation step and the dish is not cancelled yet.
                cancelProductIndex = index
                cancelProductState.value = true
            } else {
                // Cancels the dish directly with empty callbacks, so the result is not reported
                // from here.
                submitCancelProduct(index, onSuccess = {}, onFailure = {})
            }
        }
    }
}
