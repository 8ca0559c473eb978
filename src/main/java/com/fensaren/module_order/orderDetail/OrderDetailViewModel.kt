/*
 * Holds the Compose-observable state behind an order detail screen: flags for dialogs, loading,
 * editing, printing, refunding and cancelling, customer and seat data, and shared flows for
 * navigation and refresh events. It extends OrderBaseViewModel and forwards five of its
 * repositories, and it writes inherited state such as orderBySeat, selectedSeat and the sub-order
 * list. updateSeatAndGuestState works out from the shop's order settings, the resume gate and the
 * loaded order whether to show the guest count and whether seats can be selected. It restores the
 * stored seat by orderId, so orderId must already hold the current order. initDisplayState copies
 * the CDS models into the sub-order list and pushes the shop name, operator name and customer into
 * the print cache and event bus.
 */
package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import ext.orFalse
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.cds.CDSManager
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.order.model.OrderSelectedSeatRecord
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder
import com.fensaren.data.order.model.detail_v2.ext.isSeatOrder
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.printer.work.PrintStatusWorkListRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.model.User
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_printer.printer.repository.PrintRepository
import customer.CustomerFormHolder
import app.formstate.ContactFormState
import app.formstate.SearchState
import gate.ResumeGate
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import login.LoginService
import user.UserRepository

/**
 * Takes thirteen dependencies; the shop, dish, bar-tab, operator-id and checkout ones are also
 * handed to OrderBaseViewModel, and the rest are used only here.
 */
class OrderDetailViewModel(
    private val shopRepository: ShopRepository,
    private val loginService: LoginService,
    private val printRepository: PrintRepository,
    private val printerRepository: PrinterRepository,
    private val dishRepository: DishRepository,
    private val orderRepository: OrderRepository,
    private val crmRepository: CRMRepository,
    private val tableRepository: TableRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
    private val barTabRepository: BarTabRepository,
    private val userRepository: UserRepository,
    private val checkoutRepository: CheckoutRepository,
    private val printerStatusRepository: PrintStatusWorkListRepository
) : OrderBaseViewModel(
    shopRepository,
    dishRepository,
    barTabRepository,
    userRepository,
    checkoutRepository
) {

    private var pendingPosition: Int? = null

    private var pendingAction: (() -> Unit)? = null

    private var pageIndex: Int = 0

    private var currentUser: User? = null

    private val orderStatus = mutableStateOf("")

    private var orderId = mutableStateOf("")

    private var orderDetail = mutableStateOf<OrderDetailModel?>(null)

    private var isLoading = mutableStateOf(false)

    private var orderNote: String = ""

    private var showDetail = mutableStateOf(false)

    private val selectedTabIndex = mutableStateOf(0)

    private val remarkState = mutableStateOf("")

    private var isEditing = mutableStateOf(false)

    /**
     * Starts as "in-store", the same literal that updateSeatAndGuestState compares order types
     * against.
     */
    private var orderTypeState = mutableStateOf("in-store")

    private var orderNoteState = mutableStateOf("")

    private var originState = mutableStateOf("merchant")

    private var currentTableNum = ""

    private var customerPhoneState = mutableStateOf("")

    private val cartDishes = mutableStateListOf<Any>()

    private val dishList = mutableStateListOf<Any>()

    private val dishesTaxInclusive = mutableStateOf(false)

    private val errorState = mutableStateOf(false)

    private val serviceFeeTaxable = mutableStateOf(false)

    private val showLoadingDialogState = mutableStateOf(false)

    private val orderPrintCache = SearchState()

    private val bottomBarState = ContactFormState()

    // Cancel reason keys and their string resources, in the same order
    private val cancelReasons by lazy {
        listOf("sold_out", "do_not_wanna_eat", "service_time_too_long", "order_wrong")
    }

    /**
     * Built lazily on first access; each resource id sits at the same index as its key in
     * cancelReasons, so both lists must change together.
     */
    private val cancelReasonResIds by lazy {
        listOf(
            R.string.order_cancel_sold_out,
            R.string.order_cancel_dont_wanna_eat,
            R.string.order_cancel_serving_too_long,
            R.string.order_cancel_order_wrong
        )
    }

    private var isSubmitting = mutableStateOf(false)

    private var isPrinting = mutableStateOf(false)

    private var errorMessage = mutableStateOf("")

    private var toastMessage = mutableStateOf("")

    private var showPrintConfirm = mutableStateOf(false)

    private var showMoreMenu = mutableStateOf(false)

    /**
     * A default MutableSharedFlow has no replay and no buffer, so an event emitted while nothing
     * is collecting is dropped and later collectors never see it.
     */
    private var navigationEvents = MutableSharedFlow<String>()

    private val refreshEvents = MutableSharedFlow<String>()

    private val isRefunding = mutableStateOf(false)

    private val isCancelling = mutableStateOf(false)

    private val dishPriceState = mutableStateOf(false)

    private val loadState = mutableStateOf(LoadState.NoLoading)

    private var printerName = ""

    private var printCondition = mutableStateOf<String?>(null)

    private var selectedDishes: List<Any> = ArrayList()

    private val loadingText = mutableStateOf("")

    private val extraItems = ArrayList<Any>()

    private val printerStatusList = mutableStateListOf<Any>()

    private val isFirstLoadState = mutableStateOf(true)

    private val displayShipperInfo = mutableStateOf(false)

    private val discountState = mutableStateOf(false)

    private var customerStore = CustomerFormHolder()

    private val paymentState = mutableStateOf(false)

    private val customerPhone = mutableStateOf("")

    private val customerAddress = mutableStateOf("")

    private val displayGuestPax = mutableStateOf(false)

    private val cachedSelectionKeys = mutableStateMapOf<String, Any>()

    private val cancelDialogVisible = mutableStateOf(false)

    private var cancelReason = ""

    private var selectedPrinterName = ""

    private val showTipDialog = mutableStateOf(false)

    private val seatChangeDialog = mutableStateOf<Any?>(null)

    private var failedDishIds: List<String> = ArrayList()

    private val addCustomerVisible = mutableStateOf(false)

    private val dishHistory = mutableStateListOf<Any>()

    private val showOrderCancelDialog = mutableStateOf(false)

    private var courierId: String = ""

    private var pickupOrderId = ""

    private val emptyCartAlert = mutableStateOf(false)

    private val barTabBinded = mutableStateOf(false)

    private val unpaidBarTabId = mutableStateOf("")

    private val showCreateDialog = mutableStateOf(false)

    private val paymentDialogVisibleState = mutableStateOf("")

    private val showConfirmDialog = mutableStateOf(false)

    private val printExpanded = mutableStateOf(false)

    /**
     * Fixed key "cancel", kept here so the same literal is used wherever the cancel action is
     * matched.
     */
    private val cancelActionKey = "cancel"

    // Guest count and seat selection depend on the shop's order settings and the order type
    private fun updateSeatAndGuestState(orderDetail: OrderDetailModel) {
        // Reads the gate's current value once, so this state only updates when the method is
        // called again.
        val gateEnabled = ResumeGate.enabledState.value
        val orderSetting = ShopUtil.getOrderSetting()
        val orderType = orderDetail.orderType
        // Guest count shows only if the setting asks for it, the gate is on, there is at least one
        // diner, and the order is neither gift-card nor bar-tab; for example 4 diners gives true,
        // while a null quantity counts as 0 and gives false.
        displayGuestPax.value = orderSetting?.requires_guest_count.orFalse() && gateEnabled &&
            (orderDetail.quantity?.number_of_diners ?: 0) > 0 &&
            !orderDetail.isGiftCardOrder() && !orderDetail.isBarTabOrder()
        // Because && binds tighter than ||, this reads (order_by_seat, gate on, "in-store") or
        // (order_by_guest, "take-away"), and then the order must also be a seat order; a take-away
        // order with order_by_guest set therefore qualifies even when the gate is off.
        orderBySeat.value = (orderSetting?.order_by_seat.orFalse() && gateEnabled && orderType == "in-store" ||
            orderSetting?.order_by_guest.orFalse() && orderType == "take-away") && orderDetail.isSeatOrder()
        if (orderBySeat.value) {
            // The record is looked up by the orderId state, not by orderDetail, so the two must
            // refer to the same order.
            val seat = OrderSelectedSeatRecord.get(orderId.value)
            // A missing or blank record falls back to seat 1, so seat mode always starts with a
            // seat selected.
            if (seat.isNullOrBlank()) {
                selectedSeat.value = 1
                return
            }
            // The stored text is parsed with toInt, so the record must hold a decimal integer
            // string.
            selectedSeat.value = seat.toInt()
            return
        }
        // Outside seat mode the selection is cleared to null rather than kept from an earlier
        // order.
        selectedSeat.value = null
    }

    private fun initDisplayState() {
        // Runs in viewModelScope, so the work is cancelled when the view model is cleared.
        viewModelScope.launch {
            // Clearing first makes the list a fresh copy of the CDS models rather than adding to
            // earlier entries.
            getSubOrderList().clear()
            getSubOrderList().addAll(CDSManager.getModels())
            // The shop name is fetched separately for the print cache and for the event bus.
            getOrderPrintCache().updateShopName(ShopUtil.getShopName(shopRepository))
            getOrderEventBus().updateShopName(ShopUtil.getShopName(shopRepository))
            // Without a logged-in user the operator name is set to an empty string.
            getOrderEventBus().updateOperatorName(currentUser?.nickname ?: "")
            getOrderEventBus().customer.value = getCustomerStateHolder().selectedCustomer.value
            // The flag is derived from the customer value assigned just above, so the two always
            // agree after this call.
            getOrderEventBus().setHasCustomer(getOrderEventBus().customer.value != null)
        }
    }

}
