/*
 * Holds the Compose state behind an order detail screen and keeps it in step with the order
 * repository. loadOrderDetails is the central path: it fetches the order for currentOrderId.value
 * and the current shop, publishes it to orderDetailState and selectedOrderState, then derives the
 * guest count, print flag, seat-grouped dishes and linked customer from it. Because it reads
 * currentOrderId.value, that value must hold the order id before any load. loadInitialData and the
 * sub-order actions call into this path or into loadOrder, which runs it in a new coroutine. After
 * a successful reload the screen hears through eventFlow, and other screens through MainEventBus
 * and TableEventBus.
 */
package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import util.isTrue
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SeatDishListItemModel
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import customerform.CustomerFormHolder
import event.AppEventHub
import app.formstate.ContactFormState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import login.LoginService
import statemap.StateMapUtil
import tableevent.TableEventBus

class OrderDetailViewModel(
    private val loginService: LoginService,
    private val orderRepository: OrderRepository,
    private val shopRepository: ShopRepository,
) : OrderBaseViewModel() {

    /**
     * Index into newSubOrders that submitNewSubOrders acts on; an index past the end gives a null
     * sub-order, and an empty id is then sent.
     */
    var subOrderIndex = 0

    private val orderStatus = mutableStateOf<String?>(null)

    var currentOrderId = mutableStateOf("")
        private set

    var orderDetailState = mutableStateOf<OrderDetailModel?>(null)
        private set

    var orderNote: String = ""

    var headerState = mutableStateOf<Any?>(null)
        private set

    var dialogState = mutableStateOf<Any?>(null)
        private set

    var sheetState = mutableStateOf<Any?>(null)
        private set

    var tipsState = mutableStateOf<Any?>(null)
        private set

    var currentTableNum = ""

    private val cartDishes = mutableStateListOf<DishesItem>()
    val dishList = mutableStateListOf<DishesItem>()

    val dishesTaxInclusive = mutableStateOf(false)

    val customerPhone = ContactFormState()

    var barTabState2 = mutableStateOf<Any?>(
        null
    )
        private set

    var seatSelectableState = mutableStateOf<Boolean>(false)
        private set

    var editingState = mutableStateOf<Any?>(null)
        private set

    /**
     * One-shot events for the screen, for example event_clean_table_success when the loaded order
     * is cancelled.
     */
    var eventFlow = MutableSharedFlow<EventModel>()
        private set
    val orderSavedState = mutableStateOf(false)
    val loadStateState = mutableStateOf<LoadState>(LoadState.Completed)

    var checkoutCodeText = ""

    val noticeState = mutableStateOf<Any?>(null)

    var customerStore = CustomerFormHolder(CustomerModel())

    val seatNumberEnabled = mutableStateOf(false)

    val guestCountVisibleState = mutableStateOf(true)

    /// 按座位号分组的菜品
    val dishCountMap = mutableStateMapOf<String, List<SeatDishListItemModel>>()
    /**
     * Filled by addDishHistory, which stops adding once four entries are held.
     */
    val dishHistory = mutableStateListOf<String>()

    var selectedCourierId: String = ""

    var orderId = ""

    var currentUser by mutableStateOf<User?>(null)
        private set

    val extraInfoState = mutableStateOf<Any?>(null)

    /**
     * Set by loadOrderDetails from the order's kitchenStatus.
     */
    var printLoading by mutableStateOf(false)

    /**
     * Steps run in order in one coroutine, so currentUser and checkoutCodeText are set before the
     * reloads start. The customer login runs last, with true, only when a customer was passed. A
     * null checkout code is stored as an empty string.
     */
    fun loadInitialData(checkoutCode: String?, customer: CustomerModel?) {
        viewModelScope.launch {
            val userList = loginService.fetchUserInfo()
            currentUser = userList?.user
            checkoutCodeText = checkoutCode ?: ""
            reloadOrderData()
            reloadUserSession()
            loadOrderState()
            if (customer != null) {
                onCustomerLogin(customer, true)
            }
        }
    }

    fun loadOrder() {
        viewModelScope.launch {
            loadOrderDetails()
        }
    }

    /**
     * Keeps the first four codes only; later calls are ignored, and the same code can be added
     * more than once.
     */
    fun addDishHistory(code: String) {
        if (dishHistory.size < 4) {
            dishHistory.add(code)
        }
    }

    /**
     * On failure only loadStateState changes, so the previously shown order stays in place.
     */
    suspend fun loadOrderDetails() {
        val orderDetail = orderRepository.getOrderDetail(
            currentOrderId.value, ShopUtil.getShopId(shopRepository), true
        )
        if (orderDetail.isSuccess) {
            val data = orderDetail.getOrNull()!!
            orderDetailState.value = data
            this.selectedOrderState.value = data
            applyOrderDetail(data)
            // An order with no diner count is shown with one guest.
            this.guestCountState.value = data.quantity?.number_of_diners ?: 1
            currentTableNum = data.firstBillId
            if (orderDetailState.value?.status == "CANCELLED") {
                //通知清理当前桌位
                eventFlow.emitLogged(EventModel("event_clean_table_success"))
            }
            // Sent on every successful load, cancelled orders included, so other screens refresh
            // their order data.
            AppEventHub.eventFlow.emit(EventModel("main_event_refresh_order"))
            // Pending new sub-orders mark the status as to_confirm. The print flag set next is
            // true only when kitchenStatus is false, so a null kitchenStatus leaves printLoading
            // false.
            if (orderDetailState.value?.newSubOrders?.isNotEmpty() == true) {
                orderStatus.value = "to_confirm"
            }
            //判断新菜品是否正在打印
            printLoading = !(orderDetailState.value?.kitchenStatus ?: true)
            updateSeatVisibility(data)
            if (seatModeEnabled.value) {
                val map = mutableMapOf<String, MutableList<SeatDishListItemModel>>()
                // Only dishes with status normal or paid and a non-blank seat_number are grouped,
                // across all history sub-orders. For example, seat "2" dishes from two sub-orders
                // end up in one list under "2", while dishes with no seat are left out.
                data.hisSubOrders?.forEach { subOrder ->
                    subOrder.dishesItems.items?.forEach { itemDish ->
                        if (itemDish.status == "normal" || itemDish.status == "paid") {
                            val seatNumber = itemDish.seat_number
                            if (!seatNumber.isNullOrBlank()) {
                                val list =
                                    map.getOrPut(seatNumber) { mutableListOf() }
                                list.add(
                                    SeatDishListItemModel(
                                        seatNumber,
                                        subOrder,
                                        itemDish
                                    )
                                )
                            }
                        }
                    }
                }
                StateMapUtil.update(
                    dishCountMap,
                    map
                )
            } else {
                // With seat mode off, the grouping is emptied so stale seats do not remain.
                StateMapUtil.update(dishCountMap, emptyMap())
            }
            resetSeatNumbers()

            val crmUserId = data.crm_user?.user_id
            // A non-empty CRM user id loads that customer. Otherwise the customer form and phone
            // are reset, so a customer from a previous order does not carry over.
            if ((crmUserId?.isNotEmpty()).isTrue()) {
                loadCustomer(crmUserId!!)
            } else {
                customerStore.state.value = CustomerModel()
                customerPhone.state.value = null
            }

            // Only a bar tab order becomes the active order; for any other order type the active
            // order is cleared with null.
            this.setActiveOrder(if (orderDetailState.value.isBarTabOrder()) selectedOrderState.value else null)
            if (orderDetailState.value.isGiftCardOrder()) {
                onGiftCardOrder()
            }
            loadOrderState()
            updateOrderDetail(data)
            loadStateState.value = LoadState.Completed
        } else {
            loadStateState.value = LoadState.Completed
        }
    }

    /**
     * Reports a missing courier only when dishesTaxInclusive is true and the order's courier id is
     * null or empty; otherwise it always returns false.
     */
    fun isCourierMissing(): Boolean {
        val taxInclusive = orderDetailState.value
        return if (dishesTaxInclusive.value) {
            taxInclusive?.courierInfo?.courierId.isNullOrEmpty()
        } else {
            false
        }
    }

    fun submitNewSubOrders() {
        viewModelScope.launch {
            val subOrders = orderDetailState.value?.newSubOrders
            val subOrder = subOrders?.getOrNull(subOrderIndex)
            // On success the cancel and seat-select flags are reset. loadOrder then reloads in its
            // own coroutine, so this one does not wait for the new data.
            val result = orderRepository.cancelSubOrder(subOrderId = subOrder?.id ?: "")
            if (result.isSuccess) {
                productCancelState.value = false
                seatSelectableState.value = false
                loadOrder()
            }
        }
    }

    fun clearNewSubOrders() {
        // Collects the ids of every pending new sub-order; with none pending, an empty list is
        // still submitted.
        val subOrderIds = arrayListOf<String?>()
        viewModelScope.launch {
            if (!orderDetailState.value?.newSubOrders.isNullOrEmpty()) {
                orderDetailState.value?.newSubOrders!!.forEach { subOrders ->
                    subOrderIds.add(subOrders.id)
                }
            }
            val shopId = ShopUtil.getShopId(shopRepository)
            val orderId = orderDetailState.value?.orderId ?: ""
            val result = orderRepository.submitSubOrders(
                shopId = shopId,
                orderId = orderId,
                subOrder = subOrderIds
            )
            if (result.isSuccess) {
                loadOrder()
                // A table list refresh is sent only when the order has a non-empty table id, and
                // it carries currentTableId().
                if ((orderDetailState.value?.table?.table_id?.isNotEmpty()).isTrue()) {
                    TableEventBus.events.emitLogged(
                        EventModel(
                            "event_table_list_refresh",
                            listOf(currentTableId())
                        )
                    )
                }
                AppEventHub.eventFlow.emit(EventModel("main_event_refresh_order"))
            }
        }
    }
}
