/*
 * Holds the Compose-observable state behind an order detail screen: flags for dialogs, loading,
 * editing, printing, refunding and cancelling, customer and seat data, and shared flows for
 * navigation and refresh events. It extends OrderBaseViewModel and forwards five of its
 * repositories, and it writes inherited state such as orderBySeat, selectedSeat and the sub-order
 * list. updateSeatAndGuestState works out from the shop's order settings, the resume gate and the
 * loaded order whether to show the guest count and whether seats can be selected. It restores the
 * stored seat by orderId, so orderId must already hold the current order. initDisplayState copies
 * the CDS models into cdsModels and pushes the shop name, operator name and customer into the
 * customer display's checkoutState and event bus (orderEventBus).
 */
package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import ext.orFalse
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.cds.CDSManager
import com.fensaren.data.cds.model.CDSModel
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
import display.DisplayStateStore
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import login.LoginService
import user.UserRepository
import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import checkout.navigation.CheckoutRouter
import app.common.util.UserPermissionUtil
import app.common.util.ToastUtil
import event.AppEventHub
import app.order.status.OrderStatus
import app.order.status.OrderStrategyFactory
import android.os.Build
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.exception.PayingBillAddDishException
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.table.exception.GeneratedCodeLimitException
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.createOrderRequestParams
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import app.refresh.OrderListRefresher
import com.fensaren.data.shop.model.OrderStatusFlowSettingModel
import app.order.status.toDisplayText
import printing.LocalPrintHelper
import printing.printOrderTypeConvert
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.data.order.repository.updateOrderStatus
import com.fensaren.data.order.repository.assignCourierWithOperation
import com.fensaren.data.order.repository.assignCourier
import com.fensaren.data.order.repository.changeType
import com.fensaren.data.order.repository.cancelProduct
import com.fensaren.data.order.repository.finishOrder
import com.fensaren.data.order.repository.createOrder
import com.fensaren.data.order.repository.addDishes
import com.fensaren.data.order.repository.getOrderLogs
import com.fensaren.data.order.model.OrderLogModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.shop.model.OnGoingShiftStaffItemModel
import app.utils.OperatorHelper
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.data.table.model.TableCodeModel
import orderprint.OrderPrintCoordinator
import app.print.report.PrinterSyncRunner
import android.content.Intent
import com.fensaren.data.bar_tab.exception.BarTabExistException
import com.fensaren.data.bar_tab.exception.BarTabUnOpenException
import attendance.AttendanceStateStore
import app.order.text.OrderLabels.formatOrderType
import reporting.ErrorReporter
import app.print3.PrinterHelper
import app.printer.PrinterSettings
import util.BooleanUtils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.PreparationPrintModel
import com.fensaren.data.order.model.detail_v2.ext.isFeeV2
import com.fensaren.data.user.model.getRoleName
import kotlinx.coroutines.delay
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import util.isTrue
import com.fensaren.data.order.model.detail_v2.SeatDishListItemModel
import com.fensaren.data.shop.model.CourierInfoModel
import kotlinx.coroutines.flow.MutableStateFlow
import collect.CollectEventSource
import com.fensaren.data.order.exception.OngoingMixPaidOrderNotSupportCancelException
import android.content.Context
import com.fensaren.module_common.ext.emitEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import app.utils.ResourceHelper
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerLocation
import app.utils.UserSessionStore
import events.LoginEvents
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.data.shop.model.ShopFullSettingModel
import lock.ScreenLock
import app.order.status.Order
import page.PageStack

/**
 * Takes thirteen dependencies; the shop, dish, bar-tab, operator-id and checkout ones are also
 * handed to OrderBaseViewModel, and the rest are used only here.
 */
class OrderDetailViewModel(
    val shopRepository: ShopRepository,
    private val loginService: LoginService,
    private val printRepository: PrintRepository,
    val printerRepository: PrinterRepository,
    private val dishRepository: DishRepository,
    val orderRepository: OrderRepository,
    val crmRepository: CRMRepository,
    val tableRepository: TableRepository,
    val cloudPrinterRepository: CloudPrinterRepository,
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

    var orderId = mutableStateOf("")

    private var isLoading = mutableStateOf(false)

    private var showDetail = mutableStateOf(false)

    private val selectedTabIndex = mutableStateOf(0)

    val remarkState = mutableStateOf("")

    val isTableOrder = mutableStateOf(false)

    /**
     * Starts as "in-store", the same literal that updateSeatAndGuestState compares order types
     * against.
     */
    val orderTypeState = mutableStateOf("in-store")

    private var orderNoteState = mutableStateOf("")

    private var originState = mutableStateOf("merchant")

    /** The order's table number (the detail screen and the customer display show it). */
    val tableNo = mutableStateOf("")

    private var customerPhoneState = mutableStateOf("")

    private val cartDishes = mutableStateListOf<Any>()

    private val dishList = mutableStateListOf<Any>()

    private val dishesTaxInclusive = mutableStateOf(false)

    private val errorState = mutableStateOf(false)

    val serviceFeeTaxable = mutableStateOf(false)

    private val showLoadingDialogState = mutableStateOf(false)

    val orderPrintCache = SearchState()

    private val bottomBarState = ContactFormState()

    // Cancel reason keys and their string resources, in the same order
    private val cancelReasons by lazy {
        listOf("sold_out", "do_not_wanna_eat", "service_time_too_long", "order_wrong")
    }

    /**
     * Built lazily on first access; each resource id sits at the same index as its key in
     * cancelReasons, so both lists must change together.
     */
    val cancelReasonResIds by lazy {
        listOf(
            R.string.order_cancel_sold_out,
            R.string.order_cancel_dont_wanna_eat,
            R.string.order_cancel_serving_too_long,
            R.string.order_cancel_order_wrong
        )
    }

    var isSubmitting = mutableStateOf(false)

    /** While set, the new sub-orders' panel (ToConfirmOrderDetailView) shows over the page. */
    val submitting = mutableStateOf(false)

    private var isPrinting = mutableStateOf(false)

    var errorMessage = mutableStateOf("")

    private var toastMessage = mutableStateOf("")

    private var showPrintConfirm = mutableStateOf(false)

    /** Whether the detail screen's more-actions menu is open. */
    val showMoreMenu = mutableStateOf(false)

    /**
     * A default MutableSharedFlow has no replay and no buffer, so an event emitted while nothing
     * is collecting is dropped and later collectors never see it.
     */
    private var navigationEvents = MutableSharedFlow<String>()

    private val refreshEvents = MutableSharedFlow<String>()

    private val isRefunding = mutableStateOf(false)

    private val isCancelling = mutableStateOf(false)

    private val dishPriceState = mutableStateOf(false)

    private var printerName = ""

    private var printCondition = mutableStateOf<String?>(null)

    private var selectedDishes: List<Any> = ArrayList()

    private val extraItems = ArrayList<Any>()

    private val printerStatusList = mutableStateListOf<Any>()

    private val isFirstLoadState = mutableStateOf(true)

    private val displayShipperInfo = mutableStateOf(false)

    private val discountState = mutableStateOf(false)

    var customerStore = CustomerFormHolder()

    private val paymentState = mutableStateOf(false)

    private val customerPhone = mutableStateOf("")

    private val customerAddress = mutableStateOf("")

    private val displayGuestPax = mutableStateOf(false)

    private val cachedSelectionKeys = mutableStateMapOf<String, Any>()

    private val cancelDialogVisible = mutableStateOf(false)

    var cancelReason = ""

    private var selectedPrinterName = ""

    private val showTipDialog = mutableStateOf(false)

    private val seatChangeDialog = mutableStateOf<Any?>(null)

    private var failedDishIds: List<String> = ArrayList()

    private val addCustomerVisible = mutableStateOf(false)

    /** The PIN digits entered in the authorization dialogs (at most four). */
    val dishHistory = mutableStateListOf<String>()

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
        val gateEnabled = DisplayStateStore.watchCustomDisplayState().value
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
        orderBySeat().value = (orderSetting?.order_by_seat.orFalse() && gateEnabled && orderType == "in-store" ||
            orderSetting?.order_by_guest.orFalse() && orderType == "take-away") && orderDetail.isSeatOrder()
        if (orderBySeat().value) {
            // The record is looked up by the orderId state, not by orderDetail, so the two must
            // refer to the same order.
            val seat = OrderSelectedSeatRecord.get(orderId.value)
            // A missing or blank record falls back to seat 1, so seat mode always starts with a
            // seat selected.
            if (seat.isNullOrBlank()) {
                selectedSeat().value = 1
                return
            }
            // The stored text is parsed with toInt, so the record must hold a decimal integer
            // string.
            selectedSeat().value = seat.toInt()
            return
        }
        // Outside seat mode the selection is cleared to null rather than kept from an earlier
        // order.
        selectedSeat().value = null
    }

    /** The customer displays (CDS) that the detail screen shows the order on. */
    val cdsModels = mutableStateListOf<CDSModel>()

    /** While set, the bottom bar hides its action buttons (no code of this version sets it). */
    val cdsList = mutableStateOf(false)

    /** The shop, operator and customer that the customer display shows beside the order. */
    val orderEventBus = OrderDisplayState()

    private fun initDisplayState() {
        // Runs in viewModelScope, so the work is cancelled when the view model is cleared.
        viewModelScope.launch {
            // Clearing first makes the list a fresh copy of the CDS models rather than adding to
            // earlier entries.
            cdsModels.clear()
            cdsModels.addAll(CDSManager.getCDSList())
            // The shop name is fetched separately for the order's customer-display state
            // (checkoutState, which the main screen copies) and for the event bus.
            checkoutState.setShopName(ShopUtil.getShopName(shopRepository))
            orderEventBus.updateShopName(ShopUtil.getShopName(shopRepository))
            // Without a logged-in user the operator name is set to an empty string.
            orderEventBus.updateOperatorName(currentUser?.nickname ?: "")
            orderEventBus.customer.value = customerStore.customer().value
            // The flag is derived from the customer value assigned just above, so the two always
            // agree after this call.
            orderEventBus.setHasCustomer(orderEventBus.customer.value != null)
        }
    }


    /*
     * Holds the Compose state for one order's detail screen and runs the actions taken on it. advance
     * works out the order's current status through the strategy for the shop's order mode and maps it
     * to an operation code. It then either assigns a courier or sends a status update, merges the
     * returned statuses into orderDetail and re-runs updateOrderDetail. checkOut sends the user
     * to a sub-order dialog, an authorization prompt or the checkout dialog. createBarTab wraps a
     * repository call in the global loading indicator. Both the status update and checkout read
     * orderId, so it must be set before either is called.
     */



    /** 订单详情 */

    var loadingStateHolder: MutableState<Boolean> = mutableStateOf(false)

    val cartStateHolder: SnapshotStateList<Any> = mutableStateListOf()


    var loadingState: MutableState<Boolean> = mutableStateOf(false)

    var flowState: MutableSharedFlow<*>? = null

    /**
     * Set to true by checkOut when the order still has new sub-orders, in place of starting
     * checkout.
     */
    val checkOutDialogState = mutableStateOf(false)

    val barTabExistState = mutableStateOf(false)

    /**
     * Set to true by checkOut when the check_out permission requires authorization.
     */
    val needsConfirmState = mutableStateOf(false)

    val index = mutableStateOf(0)

    /**
     * Observes the print work of the current user's shop, using an empty shop id when there is no
     * user info, and mirrors each emitted list into printerStatusRepository. The observer lives
     * as long as owner, and any exception thrown while looking up the work list is swallowed.
     */
    private fun observePrinterStatus(owner: LifecycleOwner) {
        viewModelScope.launch {
            try {
                val printWorkDao = printerRepository.selvaRioDao
                val info = userRepository.getUserInfo()
                val printers = printWorkDao.observeByShop(info?.user?.shopId ?: "", 10)
                printers.observe(owner) {
                    if (it.isNotEmpty()) {
                        printerStatusRepository.updateEarliestPrintWork(it.toMutableList())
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
            val state = addCustomerState
            // The value is assigned, not flipped: it is true only when the add_customer_in_sale
            // permission needs no authorization.
            state.value = !UserPermissionUtil.checkNoPermission("add_customer_in_sale")
        }
    }

    fun advance() {
        viewModelScope.launch {
            // Without a loaded order, nothing happens and no loading dialog is shown.
            val detail = orderDetail.value ?: return@launch
            showLoading(StringUtils.getString(R.string.common_loading))

            val settings = ShopUtil.getOrderStatusFlowSetting()
            // Falls back to SIMPLE when there are no flow settings or no mode for this order type.
            val mode = settings?.let { ShopUtil.getOrderMode(it, detail.orderType) } ?: OrderMode.SIMPLE

            val action = OrderStrategyFactory
                .strategyFor(mode)
                .resolveStatus(
                    detail.toStatusModel()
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

            val shopId = ShopUtil.resolveShopId(shopRepository)
            orderRepository.updateOrderStatus(
                shopId,
                orderId.value,
                canSubmitOrder(),
                status
            )
                .onSuccess { operation ->
                    // 更新状态
                    orderDetail.value = orderDetail.value?.copy(
                        orderStatus = operation.orderStatus ?: "",
                        mealPrepareStatus = operation.mealPrepareStatus,
                        fulfillmentStatus = operation.fulfillmentStatus,
                        paidStatus = operation.paidStatus
                    )

                    // Re-runs updateOrderDetail so that state derived from the order follows the new
                    // statuses.
                    orderDetail.value?.let { updateOrderDetail(it) }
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

                    hideLoading()

                }
                .onFailure {
                    ToastUtil.showFailure()
                    hideLoading()
                }
        }
    }

    fun checkOut() {
        loadingStateHolder.value = false

        // Unsubmitted sub-orders must be handled in the dialog first, and this branch returns
        // before any coroutine starts.
        val subOrders = orderDetail.value?.newSubOrders
        if (!subOrders.isNullOrEmpty()) {
            checkOutDialogState.value = true
            return
        }

        viewModelScope.launch {
            if (UserPermissionUtil.checkNoPermission("check_out")) {
                needsConfirmState.value = true

            } else {
                // Clears the display's order state before the checkout page opens for this order.
                orderEventBus.clear()
                CheckoutRouter.openCheckout(orderId.value, orderDetail.value.isSeatOrder())
            }
        }
    }

    /**
     * Checks the order out. A bar tab whose authorised amount no longer covers what is unpaid
     * first asks (preAuthDialogVisible) about a further pre-authorisation, unless [checkPreAuth]
     * is false (the dialog's "enter a second pre-authorisation" goes on to checkout).
     */
    fun checkoutOrder(checkPreAuth: Boolean) {
        val detail = orderDetail.value
        val authAmount = detail?.bar_tab_info?.auth_amount ?: 0L
        val unpaid = detail?.fare?.unpaid_total ?: detail?.fare?.receivable_total ?: 0L
        if (checkPreAuth && detail.isBarTabOrder() && authAmount < unpaid) {
            preAuthDialogVisible.value = true
            return
        }
        checkOut()
    }

    /**
     * Shows the global loading indicator, creates a bar tab for the current shop, and then shows a
     * success toast or passes the error to handleError. The indicator is hidden once either result
     * has been handled.
     */
    suspend fun createBarTab(
        customerName: String?,
        transactionId: String? = null,
        transactionId2: String? = null,
        authAmount: Long? = null,
        cardNumber: String? = null,
        cardType: String? = null,
        deviceId: String? = null,
        deviceName: String? = null,
        edcType: String? = null,
        authCode: String? = null,
        entryMethod: String? = null,
        transactionTime: Long? = null,
        rrn: String? = null,
        paySubChannel: String? = null
    ) {
        val msg = StringUtils.getString(R.string.common_loading)
        AppEventHub.showLoading(msg)
        val shopId = ShopUtil.resolveShopId(shopRepository)
        // Arguments follow the repository's order, not this method's, so customerName is passed
        // fifth, after authAmount. The repository takes no rrn or pay sub-channel.
        barTabRepository.createBarTab(
            shopId,
            transactionId,
            transactionId2,
            authAmount,
            customerName ?: "",
            cardNumber,
            cardType,
            deviceId,
            deviceName,
            edcType,
            authCode,
            entryMethod,
            transactionTime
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

    /*
     * Drives an order detail screen through Compose state holders that the UI reads and writes. It
     * runs refund, order placement, table code generation and receipt printing as viewModelScope
     * coroutines. Each action shows a loading indicator and calls a repository. On success it resets
     * the related UI state and emits refresh events on OrderListRefresher and AppEventHub, so the table and
     * order lists reload. Refund and order placement report back through caller callbacks. Inputs such
     * as cart items, the selected dish and the table id are inherited from OrderBaseViewModel.
     */

    val listDish: SnapshotStateList<ShopCartModel> = mutableStateListOf()

    val openAddState: MutableState<Boolean> = mutableStateOf(false)

    val openRefundDialog: MutableState<Boolean> = mutableStateOf(false)

    var finishState: MutableState<Boolean> = mutableStateOf(false)

    var refreshState: MutableState<Boolean> = mutableStateOf(false)

    var eventFlow = MutableSharedFlow<EventModel>()

    var payTotal: MutableState<Double> = mutableStateOf(0.0)

    val openAddDish: MutableState<Boolean> = mutableStateOf(false)

    val completeOpenAmountEdit: MutableState<String?> = mutableStateOf(null)

    val changeOrder: MutableState<Boolean> = mutableStateOf(false)

    var subOrders: List<DishesItem> = emptyList()

    val placeOrderSuccess: MutableState<Boolean> = mutableStateOf(false)

    /** The table's current temporary code (loadTableCode fills it). */
    val tableCodeState: MutableState<TableCodeModel?> = mutableStateOf(null)

    val orderCode: String = ""

    /** The chosen dish-refund reason (an index into cancelReasons) and its free text for "other". */
    val refundReasonIndex = mutableStateOf(0)
    val refundOtherReason = mutableStateOf("")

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
            // refundReasonIndex is an index into cancelReasons, and any index at or past the end
            // falls back to "other". For example, with four entries an index of 4 gives "other" and
            // an index of 1 gives cancelReasons[1].
            val selectedReason = if (refundReasonIndex.value >= cancelReasons.size) "other" else cancelReasons[refundReasonIndex.value]
            // The free-text reason from refundOtherReason is sent only when the chosen reason is
            // "other" and the text is not blank.
            val otherReason = if (selectedReason == "other" && refundOtherReason.value.isNotBlank()) {
                refundOtherReason.value
            } else {
                ""
            }
            val orderedDishId = selectedDish.value?.id ?: ""
            val refundResult = tableRepository.returnDishes(
                ShopUtil.resolveShopId(shopRepository),
                selectedSubOrderId,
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
                    printFoodBackRecord(refundResult.dishRefundRecordId ?: "")
                }
                completeInvoke.invoke()
                // Clearing the selection and the typed reason and closing the dialog lets the next
                // refund start from a blank state.
                selectedDish.value = null
                refundOtherReason.value = ""
                openRefundDialog.value = false
                // 发送事件通知其他界面刷新
                val eventModel = EventModel("event_table_list_refresh", listOf(tableId))
                OrderListRefresher.refreshFlow.emitLogged(eventModel)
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
                // refund, the page stack is cleared and the app navigates to home.
                loadOrderDetails()
                if (orderDetail.value?.status == "PAID") {
                    PageStack.clear()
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
        val value = orderDetail.value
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
                showPermissionDialog().value = true
                return@launch
            }
            if (!ShopUtil.isFareV2Enabled()) {
                ToastUtil.showPlainRes(R.string.common_fee_v1_not_support)
                return@launch
            }
            if (cartItems().size == 0) {
                ToastUtil.showPlainRes(R.string.common_fail)
                return@launch
            }
            showLoading(StringUtils.getString(R.string.common_loading))
            // Each cart line becomes request params. Weighed dishes send their weight rounded to
            // PriceFormatter's scale digits as a Double, and others send null. The seat number is
            // sent only when ordering by seat.
            orderRepository.tableOrderAddDishes(
                ShopUtil.resolveShopId(shopRepository),
                orderId.value,
                orderTypeState.value,
                orderRemark().value,
                cartItems().map { dishModel ->
                    dishModel.createOrderRequestParams(
                        dishModel.openPriceBase.value,
                        if (dishModel.dishModel.is_weight_dishes.orFalse()) PriceFormatter.parseNumber(
                            dishModel.weight.value,
                            PriceFormatter.scaleDigits
                        ).toDouble() else null,
                        if (orderBySeat().value) dishModel.seatNumber else null
                    )
                },
                peopleCount().value
            ).onSuccess { orderResult ->
                CoroutineScope(Dispatchers.IO).launch {
                    // Runs in a separate IO-dispatcher scope rather than viewModelScope, so the
                    // cart reset and events below do not wait for it.
                    placeOrderContinuation(this@OrderDetailViewModel, orderResult)
                }
                // Cart, remark and order state are cleared only on success, so a failed order
                // keeps the cart for another attempt.
                clearCart()
                orderRemark().value = ""
                resetOrderState()
                // The table list refresh is sent only when the order is tied to a table.
                if (tableId.isNotEmpty()) {
                    OrderListRefresher.refreshFlow
                        .emitLogged(EventModel("event_table_list_refresh", listOf(tableId)))
                }
                AppEventHub.eventFlow.emit(EventModel("main_event_refresh_order"))
                // On success hideLoading comes before onResult(true), while the failure path calls
                // onResult(false) first and then hides the indicator.
                hideLoading()
                ToastUtil.showPlainRes(R.string.order_success)
                loadOrder()
                onResult(true)
            }.onFailure {
                // Only these three exceptions reach handleOrderError, the first two along
                // with their failed dish items. Any other failure just reports false.
                when (it) {
                    is OrderDishesInvalidException -> handleOrderError(it, it.failedDishesItems)
                    is OrderDishesOutOfStockException -> handleOrderError(it, it.failedDishesItems)
                    is PayingBillAddDishException -> handleOrderError(it, null)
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
                ShopUtil.resolveShopId(shopRepository),
                "temporary",
                1,
                tableId
            ).onSuccess {
                // The loading toast is dismissed first in both branches, before the code is
                // applied or an error toast appears.
                ToastUtil.cancel()
                PrintTemporaryCodeCoroutine(it, this@OrderDetailViewModel).invoke()
            }.onFailure {
                ToastUtil.cancel()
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
     * Clears the table's temporary codes, then reloads its code (whose temporary ones the order
     * screen's more menu counts).
     */
    fun clearTemporaryCode() {
        viewModelScope.launch {
            ToastUtil.showLoading()
            tableRepository.clearTemporaryCode(ShopUtil.resolveShopId(shopRepository), tableId)
                .onSuccess {
                    ToastUtil.showSuccess()
                    loadTableCode()
                }.onFailure { ToastUtil.showNetworkError() }
        }
    }

    /**
     * 打印订单菜品小票。
     *
     * @param dishesItems 要打印的菜品列表。
     * @param isSubOrder 是否为子订单。
     * @param printCondition 打印条件。
     */
    fun printDishes(dishesItems: List<DishesItem>, isSubOrder: Boolean = false, printCondition: String = "") {
        // Wraps the suspend printKitchenReceiptContinuation so the UI can start printing without
        // its own coroutine. The inner call takes isSubOrder before the dish list.
        viewModelScope.launch {
            printKitchenReceiptContinuation(isSubOrder, this@OrderDetailViewModel, dishesItems)
        }
    }

    /*
     * Backs an order detail screen by holding Compose state for the loaded order, loading a table
     * code, printing receipts and turning the order into a status label. printOrder first prints
     * locally through LocalPrintHelper and then always asks printRepository for a cloud print. It
     * combines both outcomes to show either an error dialog or a "printing" toast. Sub-order printing
     * relies on orderCount pointing into newSubOrders of the current detail.
     * getOrderStatusText reads orderDetail and the shop's status-flow setting, then resolves the
     * status through a mode-specific strategy.
     */
    var selectedPosition: Int? = null
    val orderItems: SnapshotStateList<Any> = mutableStateListOf()
    val selectedItems: SnapshotStateList<Any> = mutableStateListOf()
    val dialogState: MutableState<Any?> = mutableStateOf(null)
    val messageState: MutableState<Any?> = mutableStateOf(null)
    var expandState: MutableState<Any?> = mutableStateOf(null)
    var editState: MutableState<Any?> = mutableStateOf(null)
    var tableId: String = ""
    val summaryState: MutableState<Any?> = mutableStateOf(null)
    val panelState: MutableState<Any?> = mutableStateOf(null)
    val sheetState: MutableState<Any?> = mutableStateOf(null)

    /**
     * Does nothing when tableId is empty. Otherwise it clears tableCodeState before fetching so an
     * old code is not shown, and writes only on success, so a failed fetch leaves it null.
     */
    fun loadTableCode() {
        if (tableId.length > 0) {
            viewModelScope.launch {
                tableCodeState.value = null
                val result = tableRepository.queryTableCode(tableId)
                result.onSuccess { tableCodeState.value = it }
            }
        }
    }

    /** Whether the table's QR code dialog is showing (the detail's top bar opens it). */
    val tableQrState = mutableStateOf(false)

    /** Shows the printer error dialog (no printer reached for a print). */
    val printerErrorDialogState = mutableStateOf(false)

    /**
     * isSubOrder picks the order that is printed locally and, unless the service mode is e_menu,
     * the cloud print scope.
     */
    fun printOrder(isSubOrder: Boolean) {
        viewModelScope.launch {
            // Print scope: whole e-menu order, the selected sub-order or the parent order
            val printScope = if (ShopUtil.getServiceType(shopRepository) == "e_menu") {
                "origin"
            } else if (isSubOrder) {
                "sub"
            } else {
                "parent"
            }
            // With 2 sub-orders and index 2, 2 - 1 < 2 holds, so the coroutine returns before any
            // local or cloud print. A null list counts as 0. A null id on the chosen sub-order
            // falls back to orderIdState.
            val targetOrderId = if (printScope == "sub") {
                val subOrderCount = orderDetail.value?.newSubOrders?.size ?: 0
                if (subOrderCount - 1 < orderCount) {
                    return@launch
                }
                orderDetail.value?.newSubOrders?.getOrNull(orderCount)?.id
                    ?: orderId.value
            } else {
                orderId.value
            }
            // These flags are set by the LocalPrintHelper callbacks and read only after the cloud
            // result arrives.
            var noLocalPrinter = false
            var localPrintFailed = false
            val detail = orderDetail.value
            // With no detail loaded there is no local print, both flags stay false, and only the
            // cloud result decides the outcome.
            if (detail != null) {
                if (!isSubOrder) {
                    val printScene = LocalPrintHelper.getPrintScene(detail.orderType)
                    val printers = printerRepository.getPrinters(ShopUtil.getShopId(shopRepository))
                    LocalPrintHelper.print(
                        printScene,
                        printers,
                        onNoPrinter = { noLocalPrinter = true },
                        onPrintFailed = { localPrintFailed = true },
                        printContent = { printer -> printOrderDetail(printer, detail) }
                    )
                } else {
                    // An out-of-range index skips local printing and leaves both flags false.
                    val subOrder = detail.newSubOrders?.getOrNull(orderCount)
                    if (subOrder != null) {
                        val printScene = LocalPrintHelper.getPrintScene(detail.orderType)
                        val printers = printerRepository.getPrinters(ShopUtil.getShopId(shopRepository))
                        LocalPrintHelper.print(
                            printScene,
                            printers,
                            onNoPrinter = { noLocalPrinter = true },
                            onPrintFailed = { localPrintFailed = true },
                            printContent = { printer ->
                                if (!printSubOrder(printer, subOrder, detail)) {
                                    // A false return from printSubOrder counts as a local failure,
                                    // just like onPrintFailed.
                                    localPrintFailed = true
                                }
                            }
                        )
                    }
                }
            }
            // The cloud print is requested even after a local success. It sends both the parent
            // order id and the target id.
            val resultCode = printRepository.printOrder(
                ShopUtil.getShopId(shopRepository),
                orderId.value,
                subOrderId = targetOrderId.takeIf { it != orderId.value },
                orderLevel = printScope,
                paperTypeList = listOf("customer")
            )
            val printSucceeded = resultCode == 0
            val noCloudPrinter = resultCode == 15006
            val cloudPrinterOffline = resultCode == 27005
            // For example, with no local printer and resultCode 27005 the error dialog opens.
            if (noLocalPrinter && (cloudPrinterOffline || noCloudPrinter)) {
                printerErrorDialogState.value = true
            } else if (!noLocalPrinter && (localPrintFailed || noCloudPrinter) && !printSucceeded) {
                printerErrorDialogState.value = true
            } else {
                ToastUtil.showPlainRes(R.string.printer_printing)
            }
        }
    }

    /**
     * Returns an empty string when no order is loaded.
     */
    fun getOrderStatusText(): String {
        val result = orderDetail.value ?: return ""

        val mode: OrderStatusFlowSettingModel? = ShopUtil.getOrderStatusFlowSetting()
        // Falls back to SIMPLE when there is no flow setting or getOrderMode yields null.
        val finalMode = mode?.let { ShopUtil.getOrderMode(it, result.orderType) } ?: OrderMode.SIMPLE
        val orderModel = result.toStatusModel()
        val factory = OrderStrategyFactory
        val strategy = factory.strategyFor(finalMode)
        val status = strategy.resolveStatus(orderModel)
        val orderStatus = when (status) {
            OrderStatus.Making -> {
                StringUtils.getString(R.string.order_making)
            }
            // Both statuses share the awaiting-delivery label.
            OrderStatus.ProductionComplete, OrderStatus.AwaitingPickup -> {
                StringUtils.getString(R.string.delivery_order_awaiting_delivery)
            }
            OrderStatus.Delivering -> {
                StringUtils.getString(R.string.order_delivering)
            }
            else -> {
                // A fulfilled fulfillment status overrides the strategy's own text with the
                // delivered label.
                if (orderModel.fulfillmentStatus == "fulfilled") {
                    StringUtils.getString(R.string.delivery_order_delivered)
                } else {
                    status.toDisplayText()
                }
            }
        }
        return orderStatus
    }

    /*
     * Holds the Compose state for an order detail screen and runs the actions on it: listing the
     * order's dishes from its sub-orders, choosing which order-type tabs to offer, printing, and
     * adding the cart item to the order. Each action starts a coroutine in viewModelScope and hands
     * work to the base view model and the repositories. submitCartDish is the main path. It snapshots
     * the cart, builds one request item, calls orderRepository.addDishes, and on success reloads the
     * detail and emits refresh events to the table and main event hubs. The pending cart, cart model
     * and loading dialog are cleared afterwards whatever the outcome.
     */


    val subOrderList = mutableStateListOf<SubOrderModel>()

    /** The order's status-flow status as display text (updateOrderDetail sets it). */
    val statusText = mutableStateOf("")

    val needStopTimerState = mutableStateOf(false)

    val hasUnfinishedOrder = mutableStateOf(false)

    val seatNumberEnabled = mutableStateOf(false)

    val isRetryState = mutableStateOf(false)

    val amountState = mutableStateOf(false)

    val creatingMto = mutableStateOf(false)

    val mtoInfoUpdated = mutableStateOf(false)

    val memberInfoVisible = mutableStateOf(false)

    val pageTag: String = ""

    // Dishes of the new sub-orders (plus the earlier ones unless isSubOrder), one per spuId
    fun getDistinctDishes(isSubOrder: Boolean): List<DishesItem> {
        val subOrders = ArrayList<SubOrderModel>()
        if (isSubOrder) {
            subOrders.addAll(orderDetail.value?.newSubOrders?.map { it } ?: emptyList())
        } else {
            subOrders.addAll(orderDetail.value?.newSubOrders?.map { it } ?: emptyList())
            subOrders.addAll(orderDetail.value?.hisSubOrders?.map { it } ?: emptyList())
        }
        // distinctBy keeps the first dish per spuId, and new sub-orders are added first, so a new
        // dish wins. For example, if both lists hold spuId A, only the new sub-order's A is
        // returned; sub-orders whose items are null add nothing.
        return subOrders
            .flatMap { it.dishesItems ?: emptyList() }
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
            val orderId = orderDetail.value?.orderId.orEmpty()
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
            if (orderTypeState.value == "in-store" && !orderDetail.value.isBarTabOrder()) null
            else "in-store"
        } else null
        val carryOut = if (ShopUtil.supportsTakeAway()) {
            if (orderTypeState.value == "take-away") null else "take-away"
        } else null
        // orFalse treats a missing bar tab setting as closed, and an order that is already a bar
        // tab is not offered the tab again.
        val barTab = if (barTabSetting.value?.is_open.orFalse() && !orderDetail.value.isBarTabOrder()) "bar_tab" else null
        // Tabs come in the order eat-in, take-away, bar tab. For example, with both dine-in and
        // take-away supported, type "take-away" and bar tab closed, the result is ["in-store"].
        return listOfNotNull(eatIn, carryOut, barTab)
    }

    fun generateTableCode(generateTableCodeModel: GenerateTableCodeModel) {
        viewModelScope.launch {
            PrintTemporaryCodeCoroutine(generateTableCodeModel, this@OrderDetailViewModel).invoke()
        }
    }

    /** Handles one scanned or entered code: a customer code ("<code>,uc") or a dish code. */
    fun sendEvent(data: Any?) {
        viewModelScope.launch {
            CustomerLookupTask(data, this@OrderDetailViewModel).run()
        }
    }

    /** Handles a scanned customer code ("<code>,uc"): the customer is looked up and attached. */
    fun handleCrmScanValue(scanResult: Any?) {
        viewModelScope.launch {
            CrmScanResultHandler(scanResult, this@OrderDetailViewModel).invoke()
        }
    }

    fun submitCartDish(onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // This exits before the loading dialog is shown, so there is nothing to dismiss.
            if (editingCartModel == null) {
                ToastUtil.showFailureIcon(R.string.common_fail)
                return@launch
            }
            // The snapshot stays as the pending cart while the request runs and is cleared once it
            // has finished.
            setPendingCart(currentCartSnapshot())
            // Only a positive selected seat overwrites the cart's seatNumber; null or zero leaves the
            // existing value.
            selectedSeat().value?.let { count ->
                if (count > 0) {
                    editingCartModel?.seatNumber = count.toString()
                }
            }
            showLoading(StringUtils.getString(R.string.common_loading))
            val cart = editingCartModel ?: return@launch
            val shopId = ShopUtil.fetchShopId(shopRepository)
            val remark = orderRemark().value
            val phone = customerPhoneState.value
            val diningType = orderTypeState.value
            val openPrice = cart.openPriceBase.value
            // Only weighted dishes send a weight, parsed from the text field at scaleDigits; other
            // dishes send null.
            val weight = if (cart.dishModel.is_weight_dishes.orFalse()) {
                PriceFormatter.parseNumber(cart.weight.value, PriceFormatter.scaleDigits).toDouble()
            } else {
                null
            }
            val items = listOf(
                cart.createOrderRequestParams(
                    openPrice,
                    weight,
                    if (seatModeEnabled.value) cart.seatNumber else null
                )
            )
            orderRepository.addDishes(shopId, remark, phone, diningType, items, peopleCount().value)
                .onSuccess { model ->
                    selectedDish.value = null
                    // handleOrderCreated runs in its own coroutine, so the refresh steps below do
                    // not wait for it.
                    viewModelScope.launch {
                        handleOrderCreated(model)
                    }
                    orderRemark().value = ""
                    loadOrder()
                    // The table list refresh is skipped for orders without a table.
                    if (tableId.isNotEmpty()) {
                        OrderListRefresher.refreshFlow.emitLogged(EventModel("event_table_list_refresh", listOf(tableId)))
                    }
                    AppEventHub.eventFlow.emit(EventModel("main_event_refresh_order"))
                    loadOrderState()
                    onResult(true)
                }
                .onFailure { error ->
                    when (error) {
                        is OrderDishesInvalidException -> handleOrderError(error, error.failedDishesItems)
                        is OrderDishesOutOfStockException -> handleOrderError(error, error.failedDishesItems)
                        is PayingBillAddDishException -> handleOrderError(error, null)
                    }
                    onResult(false)
                }
            // This cleanup runs after either outcome, but only after onResult has already been
            // called.
            setPendingCart(null)
            editingCartModel = null
            hideLoading()
        }
    }

    /*
     * Backs the order detail screen with Compose state and coroutine actions run in viewModelScope.
     * Changing an order's type first checks bar tab authorisation, bar tab selection and staff
     * assignment, then calls the repository, refreshes the table list and prints a change slip.
     * Selecting a dish fills the price input, loading a customer fills the shared customer form, and
     * updateOrderDetail derives the status text and unfinished flag from the shop's order-mode
     * strategy.
     */


    /**
     * Callback kept from handleError when a bar tab already exists, so it can run after the user
     * responds.
     */
    private var listener: (() -> Unit)? = null
    private val barTabState2: MutableState<Boolean> = mutableStateOf(false)

    private val barTabState: MutableState<Boolean> = mutableStateOf(false)
    /** Shown while a dish is selected (its actions are offered). */
    val dialogShown: MutableState<Boolean> = mutableStateOf(false)

    val selectedDish: MutableState<DishesItem?> = mutableStateOf(null)

    /** The sub-order of the selected dish; a dish refund is sent for it. */
    var selectedSubOrderId = ""


    private val priceInputState: MutableState<String> = mutableStateOf("")




    private val cancelOrderState: MutableState<Boolean> = mutableStateOf(false)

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
            val authAmount = orderDetail.value?.bar_tab_info?.auth_amount ?: 0L
            // A bar tab order whose auth amount fails checkAuthAmount raises the authorisation
            // prompt, and the type is left unchanged.
            if (orderDetail.value.isBarTabOrder() && checkAuthAmount(authAmount)) {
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
                    orderDetail.value?.crm_user?.user_id?.takeIf { it.isNotEmpty() }?.let { crmUserId ->
                        loadCustomer(crmUserId)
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
                orderId.value,
                ShopUtil.resolveShopId(shopRepository),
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
                OrderListRefresher.refreshFlow.emitLogged(
                    EventModel(
                        "event_table_list_refresh",
                        if (employeeId?.isNotEmpty() == true) {
                            listOf(
                                employeeId,
                                tableId,
                            )
                        } else {
                            listOf(tableId)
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
    fun loadCustomer(userId: String?) {
        viewModelScope.launch {
            crmRepository.getCustomer(ShopUtil.getShopId(shopRepository), userId.orEmpty()).onSuccess { customer ->
                customer.point_count = customer.point_info?.current_point?.toInt() ?: 0
                customerStore.customer().value = customer
                // The order state is reloaded after the customer is set, then adding a customer is
                // disabled unless add_customer_in_sale is granted.
                loadOrderState()
                addCustomerState.value =
                    UserPermissionUtil.checkPermission("add_customer_in_sale")
            }
        }
    }

    @JvmName("customerFormHolder")
    fun getCustomerStore(): CustomerFormHolder {
        return this.customerStore
    }

    /**
     * Parses the scan using the shop's printer list, and only the scan_type_crm result is acted
     * on.
     */
    fun handleScanResult(data: Intent) {
        viewModelScope.launch {
            printerRepository.getPrinters(ShopUtil.resolveShopId(shopRepository)).let { printerList ->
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
        selectedDish.value = dish
        selectedSubOrderId = orderId
        dialogShown.value = true
        val item = selectedDish.value!!
        // Open-price weighed dishes use weight_sale_price and all others use sale_price. A dish
        // without fare leaves the amount at 0.
        var amount = 0L
        if (item.is_open_price && BooleanUtils.isTrue(item.is_weight_dishes)) {
            item.fare?.let { amount = it.weight_sale_price }
        } else {
            item.fare?.let { amount = it.sale_price }
        }
        // The price input holds the raw amount as a string, and the open-price calculator starts
        // from the same amount.
        priceInputState.value = amount.toString()
        updateCalculator(amount)
        // For a weighed dish, the weight is scaled by the weight unit and truncated to a Long. For
        // example, 1.5 with a factor of 100 gives 150.
        if (BooleanUtils.isTrue(item.is_weight_dishes)) {
            val weight = item.weight
            if (weight != null) {
                selectSeatPrice((weight.toDouble() * PriceFormatter.scaleFactor).toLong())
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
        return orderId.value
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
        selectedEmployeeId = employeeId
        printerName = orderId
        loadCourierList()
        cancelOrderState.value = true
    }

    /** The employee that setEmployeeAndOrder chose for the order. */
    private var selectedEmployeeId = ""

    fun getCurrentTableNum(): String?{
        return tableNo.value
    }

    /**
     * All four conditions must hold. A null or empty userId always yields false because isTrue
     * receives null or false.
     */
    fun canAuthorizeUser(userId: String?): Boolean {
        return !AttendanceStateStore.isShiftModeLocked()
                && AttendanceStateStore.isEnabled.value
                && AttendanceStateStore.currentUser.value?.userId == userId
                && BooleanUtils.isTrue(userId?.isNotEmpty())
    }

    /**
     * @param seatNumber 选择的座位号
     */
    fun selectSeat(seatNumber: Int) {
        selectedSeat().value = seatNumber
        // The seat is recorded as a string under orderId, which must already hold the current
        // order.
        OrderSelectedSeatRecord.add(orderId.value, seatNumber.toString())
    }

    fun getSelectedSeats(): SnapshotStateList<String>{
        return this.dishHistory
    }

    /**
     * Price and print data are loaded before the status is derived.
     */
    fun updateOrderDetail(orderDetail: OrderDetailModel) {
        loadPaymentConfiguration()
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
        val orderStatus = strategy.resolveStatus(orderStatusModel)
        statusText.value = orderStatus.toDisplayText()
        // The order is flagged as unfinished whenever the strategy does not report it fulfilled.
        hasUnfinishedOrder.value = !strategy.isFulfilled(orderStatusModel)
    }

    /*
     * Backs an order detail screen, building on state inherited from OrderBaseViewModel. initData
     * clears that state, fills it from the navigation arguments and the logged-in user, then loads the
     * order and related data, all inside one coroutine so the steps run in the order written.
     * printKitchenReceipt submits a kitchen print with up to three attempts and, on success, may also
     * print a preparation ticket. hasFeesOrTaxes reads the loaded orderDetail.
     */

    /** 订单栏当前子类型，打印时作为 subType 提交 */
    val orderBarTab: MutableState<String> = mutableStateOf("")

    val expandedState: MutableState<Boolean> = mutableStateOf(false)

    /** The operator (logged-in user) and the order's pick-up code, as initData sets them. */
    val operatorNameState = mutableStateOf("")
    val operatorRoleState = mutableStateOf("")
    val pickUpCodeState = mutableStateOf("")

    /** 初始化时传入的列表，每次初始化都会先清空 */
    val selectedIdList: MutableList<String> = mutableListOf()

    var targetPosition: Int? = null

    var onFinishAction: (() -> Unit)? = null

    // --- Init ---

    /**
     * 初始化订单详情页数据，并依次加载页面各部分内容
     */
    fun initData(
        id: String,
        status: String,
        tableId: String,
        tableNum: String,
        pickUpCode: String,
        isEditable: Boolean,
        type: String,
        origin: String,
        idList: ArrayList<String>?,
        orderNote: String?,
        guestName: String?,
        customer: CustomerModel?
    ) {
        viewModelScope.launch {
            // Runs before any assignment below, so its reset cannot overwrite the values written
            // for this order.
            resetState()
            // The customer display shows the shop name.
            checkoutState.setShopName(ShopUtil.getShopName(shopRepository))
            orderId.value = id
            // An empty type or origin keeps the current state value instead of storing an empty
            // string.
            if (type.isNotEmpty()) {
                orderTypeState.value = type
            }
            if (origin.isNotEmpty()) {
                originState.value = origin
            }
            setupTabs()

            // 获取当前登录用户，作为操作人信息
            currentUser = userRepository.getUserInfo()?.user
            // With no loaded user, the operator name becomes empty, and getRoleName receives the
            // nullable currentUser as is.
            operatorNameState.value = currentUser?.nickname.orEmpty()
            operatorRoleState.value = currentUser?.getRoleName().orEmpty()

            orderStatusState.value = status
            // Clearing first keeps ids from an earlier initData call from piling up; a null idList
            // leaves the list empty.
            selectedIdList.clear()
            if (idList != null) {
                selectedIdList.addAll(idList)
            }
            tableNo.value = tableNum
            pickUpCodeState.value = pickUpCode
            this@OrderDetailViewModel.tableId = tableId
            isTableOrder.value = isEditable
            // A null note or guest name is stored as an empty string.
            orderNoteState.value = orderNote ?: ""
            barTabName().value = guestName ?: ""

            // These loads start only after every state value above is set; the customer is bound
            // last, and only when one was passed.
            loadOrderDetails()
            refreshScreen2()
            fetchOrderLogs()
            loadPaymentConfiguration()
            updatePrinterConfig()
            observeOrderUpdates()
            if (customer != null) {
                onCustomerLogin(customer, true)
            }
        }
    }

    // --- Printing ---

    /**
     * 发送后厨小票打印（含重试机制）
     *
     * 流程：
     * 1. 构建 OrderPrintModel 数据对象
     * 2. 未开启打印检查或为礼品卡订单时直接返回
     * 3. 调用 printOrder() 提交打印请求，失败最多重试 3 次，每次间隔 500ms
     * 4. 成功后根据 printTypes 触发备餐单打印并上报埋点
     * 5. 全部失败则上报埋点并提示用户
     */
    fun printKitchenReceipt() {
        // 线上订单（origin 为 applet 或 online_ordering）使用"接单"打印策略，其余为"新单自动确认"
        val isDelivery = orderDetail.value?.origin in listOf("applet", "online_ordering")
        // For example, origin "applet" gives "online" with "accept_online_order", while a null or
        // any other origin gives "in_store" with "new_order_auto_confirm".
        val orderSource = if (isDelivery) "online" else "in_store"
        val printCondition = if (isDelivery) {
            "accept_online_order"
        } else {
            "new_order_auto_confirm"
        }

        // 构建打印参数
        val orderPrintModel = OrderPrintModel().apply {
            // Each field falls back to an empty string when the detail or its nested objects are
            // not loaded.
            this.orderId = orderDetail.value?.orderId.orEmpty()
            this.orderType = orderSource
            this.subType = orderBarTab.value
            this.tableId = orderDetail.value?.table?.table_id.orEmpty()
            this.subOrderId = ""
            this.labelExtendId = ""
            this.operatorId = currentUser?.userId.orEmpty()
            this.orderSource = orderDetail.value?.origin.orEmpty()
        }

        viewModelScope.launch {
            // --- 未开启打印或为礼品卡订单时不打印 ---
            if (!PrinterSettings.isPrinterEnabled() || orderDetail.value?.isGiftCardOrder() == true) {
                return@launch
            }

            // --- 重试机制：最多 3 次，间隔 500ms ---
            var retryCount = 0
            val maxRetries = 3
            var printResult: Result<Any?>? = null

            // Attempt one has no delay, and each later attempt waits 500 ms. If all three fail,
            // the attempts run at roughly 0, 500 and 1000 ms and retryCount ends at 3. A success
            // on the second attempt breaks with retryCount 1, which is the value logged.
            do {
                if (retryCount > 0) {
                    delay(500)
                }
                // The request uses orderId.value and the coarse "online"/"in_store" source, not
                // the fields of orderPrintModel.
                printResult = orderRepository.printOrder(
                    ShopUtil.getShopId(shopRepository),
                    orderId.value,
                    orderSource
                )
                if (printResult.isSuccess) {
                    break
                }
                retryCount++
            } while (retryCount < maxRetries)

            // The do-while always assigns printResult at least once, so only isSuccess decides the
            // branch.
            if (printResult != null && printResult.isSuccess) {
                // --- 打印成功 ---
                printLoading = false

                // 检查是否需要根据打印策略额外触发备餐单打印
                val printTypes = ShopUtil.getReceiptsToPrint(shopRepository, orderPrintModel.orderSource, printCondition)
                if (printTypes.contains("preparation")) {
                    // The preparation model copies every field from orderPrintModel and adds
                    // printCondition.
                    val beiFanModel = PreparationPrintModel(
                        orderPrintModel.orderId,
                        orderPrintModel.orderType,
                        orderPrintModel.subType,
                        orderPrintModel.tableId,
                        orderPrintModel.subOrderId,
                        labelExtendId = orderPrintModel.labelExtendId,
                        operatorId = orderPrintModel.operatorId,
                        orderSource = orderPrintModel.orderSource,
                        printCondition = printCondition
                    )
                    ShopUtil.autoPrintOrder(shopRepository, printCondition, null, labelPrintModel = beiFanModel)
                }

                // Runs only after a successful print, once any preparation print has been
                // submitted.
                refreshScreen2()

                // 上报打印成功埋点
                ErrorReporter.report(
                    event = "Print",
                    data = mapOf(
                        "func" to "sendKitchenReceiptPrint",
                        "msg" to "sendKitchenReceiptPrint success",
                        "orderId" to orderId.value,
                        "orderType" to orderSource,
                        "retryCount" to retryCount
                    ),
                    upload = true
                )
            } else {
                // --- 打印最终失败 ---
                val errorMsg = printResult?.exceptionOrNull()?.message ?: "Unknown error"
                val analyticsExtra = mutableMapOf<String, Any?>(
                    "func" to "sendKitchenReceiptPrint",
                    "msg" to "sendKitchenReceiptPrint failed after ${maxRetries} retries",
                    "exception" to errorMsg,
                    "orderId" to orderId.value
                )
                // These entries are added only on failure, so the exception event carries more
                // context than the success event.
                analyticsExtra["shopId"] = ShopUtil.getShopId(shopRepository)
                analyticsExtra["orderType"] = orderSource
                analyticsExtra["printCondition"] = printCondition

                ErrorReporter.report(
                    event = "Exception",
                    data = analyticsExtra,
                    upload = true
                )

                // Shown only after all attempts fail, following the exception event.
                ToastUtil.showPlainRes(R.string.order_kitchen_receipt_print_failed)
            }
        }
    }

    // --- Fees & Taxes ---

    /**
     * 判断当前订单是否包含手续费或税费
     *
     * 依次检查：
     * 1. fare.additional_costs 中的杂费项
     * 2. payment.offline_payment.unpaid_service_fee.tax（线下未收手续费中的税）
     * 3. fare.service_fee > 0（订单级手续费）
     * 4. fare.package_fee > 0（包装费）
     * 5. fare.taxes / fare.dishes_taxes（税明细）
     */
    fun hasFeesOrTaxes(): Boolean {
        // A null detail makes every check below false, so the result is false.
        val state = orderDetail.value
        // 税明细（fee_v2 / fee_v1 分别存放在不同字段）
        val taxesList = if (state?.isFeeV2() == true) {
            state.fare?.taxes
        } else {
            state?.fare?.dishes_taxes
        }
        // 1. 杂费明细（additional_costs）
        val fareAdditionalCosts = state?.fare?.additional_costs
        // Any non-empty additional_costs list counts, whatever its amounts.
        val hasAndCosts = state != null
                && state.fare != null
                && !fareAdditionalCosts.isNullOrEmpty()
        if (hasAndCosts) return true

        // 2. 未付手续费中的税（offline_payment）
        val offlineTax = state?.payment?.offline_payment?.unpaid_service_fee?.tax
        // Any non-null tax object counts, even one whose amount may be zero.
        if (offlineTax != null) return true

        // 3. 订单级服务费 / 4. package fee
        val serviceFeeAmount = state?.fare?.service_fee?.amount ?: 0L
        // A missing service fee amount is treated as 0L, and only a strictly positive amount
        // counts; the package fee follows the same rule.
        if (serviceFeeAmount > 0) return true
        val packageFeeValue = state?.fare?.package_fee ?: 0L
        if (packageFeeValue > 0) return true

        // 5. 税明细（最后兜底）
        return !taxesList.isNullOrEmpty()
    }

    /*
     * Holds the Compose state behind an order detail screen and keeps it in step with the order
     * repository. loadOrderDetails is the central path: it fetches the order for orderId.value
     * and the current shop, publishes it to orderDetail, then derives the
     * guest count, print flag, seat-grouped dishes and linked customer from it. Because it reads
     * orderId.value, that value must hold the order id before any load. loadInitialData and the
     * sub-order actions call into this path or into loadOrder, which runs it in a new coroutine. After
     * a successful reload the screen hears through eventFlow, and other screens through MainEventBus
     * and OrderListRefresher.
     */

    /**
     * Index into newSubOrders that submitNewSubOrders acts on; an index past the end gives a null
     * sub-order, and an empty id is then sent.
     */
    var subOrderIndex = 0

    var headerState = mutableStateOf<Any?>(null)
        private set

    var tipsState = mutableStateOf<Any?>(null)
        private set

    var seatSelectableState = mutableStateOf<Boolean>(false)
        private set

    var editingState = mutableStateOf<Any?>(null)
        private set
    val orderSavedState = mutableStateOf(false)

    var checkoutCodeText = ""

    val noticeState = mutableStateOf<Any?>(null)

    val guestCountVisibleState = mutableStateOf(true)

    /// 按座位号分组的菜品
    val seatDishMap = mutableStateMapOf<String, List<SeatDishListItemModel>>()

    var selectedCourierId: String = ""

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
            val userList = loginService.getUserInfo()
            currentUser = userList?.user
            checkoutCodeText = checkoutCode ?: ""
            loadOrderDetails()
            updatePermission()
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
     * On failure only loadState changes, so the previously shown order stays in place.
     */
    suspend fun loadOrderDetails() {
        val result = orderRepository.getParentOrderDetail(
            orderId.value, ShopUtil.getShopId(shopRepository), true
        )
        if (result.isSuccess) {
            val data = result.getOrNull()!!
            orderDetail.value = data
            setOrderDetail(data)
            // An order with no diner count is shown with one guest.
            peopleCount().value = data.quantity?.number_of_diners ?: 1
            tableNo.value = data.table?.table_num ?: ""
            if (orderDetail.value?.status == "CANCELLED") {
                //通知清理当前桌位
                eventFlow.emitLogged(EventModel("event_clean_table_success"))
            }
            // Sent on every successful load, cancelled orders included, so other screens refresh
            // their order data.
            AppEventHub.eventFlow.emit(EventModel("main_event_refresh_order"))
            // Pending new sub-orders mark the status as to_confirm. The print flag set next is
            // true only when kitchenStatus is false, so a null kitchenStatus leaves printLoading
            // false.
            if (orderDetail.value?.newSubOrders?.isNotEmpty() == true) {
                orderStatus.value = "to_confirm"
            }
            //判断新菜品是否正在打印
            printLoading = !(orderDetail.value?.kitchenStatus ?: true)
            updateSeatAndGuestState(data)
            if (seatModeEnabled.value) {
                val map = mutableMapOf<String, MutableList<SeatDishListItemModel>>()
                // Only dishes with status normal or paid and a non-blank seat_number are grouped,
                // across all history sub-orders. For example, seat "2" dishes from two sub-orders
                // end up in one list under "2", while dishes with no seat are left out.
                data.hisSubOrders?.forEach { subOrder ->
                    subOrder.dishesItems?.forEach { itemDish ->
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
                seatDishMap.clear()
                seatDishMap.putAll(map)
            } else {
                // With seat mode off, the grouping is emptied so stale seats do not remain.
                seatDishMap.clear()
            }
            resetSeatNumbers()

            val crmUserId = data.crm_user?.user_id
            // A non-empty CRM user id loads that customer. Otherwise the customer form and phone
            // are reset, so a customer from a previous order does not carry over.
            if ((crmUserId?.isNotEmpty()).isTrue()) {
                loadCustomer(crmUserId!!)
            } else {
                customerStore.customer().value = CustomerModel()
                customerPhone.value = ""
            }

            // Only a bar tab order's tab (name, pre-auths) is taken into the bar-tab state; for any
            // other order type the pre-auth list is cleared.
            updateBarTabInfo(if (orderDetail.value.isBarTabOrder()) orderDetail.value else null)
            if (orderDetail.value.isGiftCardOrder()) {
                setupGiftCard()
            }
            loadOrderState()
            updateOrderDetail(data)
            loadState.value = LoadState.Completed
        } else {
            loadState.value = LoadState.Completed
        }
    }

    /**
     * Reports a missing courier only when dishesTaxInclusive is true and the order's courier id is
     * null or empty; otherwise it always returns false.
     */
    fun isCourierMissing(): Boolean {
        val taxInclusive = orderDetail.value
        return if (dishesTaxInclusive.value) {
            taxInclusive?.courierInfo?.courierId.isNullOrEmpty()
        } else {
            false
        }
    }

    fun submitNewSubOrders() {
        viewModelScope.launch {
            val subOrders = orderDetail.value?.newSubOrders
            val subOrder = subOrders?.getOrNull(subOrderIndex)
            // On success the cancel and seat-select flags are reset. loadOrder then reloads in its
            // own coroutine, so this one does not wait for the new data.
            val result = orderRepository.subOrderCancel(subOrder?.id ?: "")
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
            if (!orderDetail.value?.newSubOrders.isNullOrEmpty()) {
                orderDetail.value?.newSubOrders!!.forEach { subOrders ->
                    subOrderIds.add(subOrders.id)
                }
            }
            val shopId = ShopUtil.getShopId(shopRepository)
            val orderId = orderDetail.value?.orderId ?: ""
            val result = orderRepository.subOrderConfirmAll(
                shopId = shopId,
                orderId = orderId,
                subOrderList = subOrderIds.filterNotNull()
            )
            if (result.isSuccess) {
                loadOrder()
                // A table list refresh is sent only when the order has a non-empty table id, and
                // it carries tableId.
                if ((orderDetail.value?.table?.table_id?.isNotEmpty()).isTrue()) {
                    OrderListRefresher.refreshFlow.emitLogged(
                        EventModel(
                            "event_table_list_refresh",
                            listOf(tableId)
                        )
                    )
                }
                AppEventHub.eventFlow.emit(EventModel("main_event_refresh_order"))
            }
        }
    }

    /*
     * Backs an order detail screen, handling sub-order submission, courier assignment, tax settings
     * and form resets. Each action starts a coroutine in viewModelScope and calls a repository with
     * the shop id from ShopUtil. On success it posts a message through AppEventHub and reloads the
     * order, so orderDetail shows the server's latest data. The Compose MutableState fields hold
     * UI state that the screen observes. orderDetail, orderCount, tableCodeState and the
     * loading helpers come from OrderBaseViewModel.
     */

    val pickupCheckedCountState: MutableState<Int?> = mutableStateOf(null)

    val canSubmitState: MutableState<Boolean?> = mutableStateOf(null)

    /**
     * 获取支付设置：服务费是否含税、菜品价格是否含税
     */
    fun loadPaymentConfiguration() {
        viewModelScope.launch {
            val res = ShopUtil.loadPaymentConfiguration(shopRepository, true)
            // When the configuration can't be loaded, the tax flags keep their earlier values.
            // Missing nested fields count as false through orFalse.
            if (res != null) {
                serviceFeeTaxable.value = res.service_fee?.is_taxable.orFalse()
                dishesTaxInclusive.value = res.tax_setting?.is_dishes_inclusive_tax.orFalse()
            }
        }
    }

    fun submitOrder() {
        viewModelScope.launch {
            // If no order is loaded or orderCount is out of range, getOrNull gives null and an
            // empty id is sent instead of throwing.
            val subOrderId = orderDetail.value?.newSubOrders?.getOrNull(orderCount)?.id ?: ""
            val res = orderRepository.subOrderConfirm(ShopUtil.resolveShopId(shopRepository), subOrderId)
            if (res.isSuccess) {
                viewModelScope.launch {
                    AppEventHub.showToast(StringUtils.getString(R.string.served_submitted))
                }

                // The cancel flags are set back to false before the reload so the screen leaves
                // cancel mode once submission succeeds.
                productCancelState.value = false
                cancelOrderState.value = false
                loadOrder()
            }
        }
    }

    /** Rejects every pending new sub-order of the order at once, then reloads the detail. */
    fun subOrderCancelAll() {
        viewModelScope.launch {
            val ids = orderDetail.value?.newSubOrders?.map { it.id }.orEmpty()
            val res = orderRepository.subOrderCancelAll(ShopUtil.resolveShopId(shopRepository), orderDetail.value?.orderId ?: "", ids)
            if (res.isSuccess) {
                loadOrder()
            }
        }
    }

    fun submitSubOrders() {
        val ids: MutableList<String?> = ArrayList()
        viewModelScope.launch {
            // Ids are collected only when new sub-orders exist. Otherwise an empty list is still
            // sent to submitSubOrders.
            if (orderDetail.value != null && orderDetail.value?.newSubOrders != null && !orderDetail.value?.newSubOrders.isNullOrEmpty()) {
                for (subOrder in orderDetail.value?.newSubOrders!!) {
                    ids.add(subOrder.id)
                }
            }
            val res = orderRepository.subOrderConfirmAll(ShopUtil.resolveShopId(shopRepository), orderDetail.value?.orderId ?: "", ids.filterNotNull())

            if (res.isSuccess) {
                // One message is posted for each submitted id, so three new sub-orders produce
                // three messages.
                for (subOrderId in ids) {
                    viewModelScope.launch {
                        AppEventHub.showToast(StringUtils.getString(R.string.served_submitted))
                    }
                }

                loadOrder()
            }
        }
    }

    override fun resetState() {
        // The base state is reset first. Then the customer form gets a fresh CustomerModel and the
        // bottom bar selection is cleared.
        super.resetState()
        customerStore.customer().value = CustomerModel()
        bottomBarState.selected.value = null
    }

    fun assignCourierToOrder(courier: CourierInfoModel) {
        viewModelScope.launch {
            showLoading(StringUtils.getString(R.string.common_loading))
            val shopId = ShopUtil.resolveShopId(shopRepository)
            val res: Result<Any?>
            // The result of canSubmitOrder is passed as the dispatch flag to both repository
            // calls.
            val isDispatch = canSubmitOrder()

            // With no courier on the order yet, the operation-based assignment is used. Otherwise
            // the existing courier is replaced through assignCourier.
            if (orderDetail.value?.courierInfo?.courierId.isNullOrEmpty()) {
                // 分配配送员
                res = orderRepository.assignCourierWithOperation(shopId, orderId.value, isDispatch, 6, courier.id ?: "")
            } else {
                res = orderRepository.assignCourier(shopId, orderId.value, courier.id ?: "", isDispatch)
            }

            if (res.isSuccess) {
                hideLoading()
                AppEventHub.showToast(StringUtils.getString(R.string.delivery_courier_already_assigned))
                // This runs in the same coroutine, so the refresh starts only after the message
                // has been posted.
                loadOrderDetails()
            } else if (res.exceptionOrNull() != null) {
                hideLoading()
                ToastUtil.showFailure()
            }
        }
    }

    /*
     * Holds the Compose state behind an order detail screen and runs its actions on viewModelScope:
     * binding or clearing a customer, cancelling the order, resetting seat numbers and the
     * post-checkout lock step. Results reach the UI through mutable state fields, through EventBus and
     * AppEventHub events, and through the caller's callbacks. customerStore is the shared source of
     * the current customer. Its user_id gates customer loading, and a successful load hands off to
     * loadOrderState from the base class. Several getters return the state objects themselves, so
     * writes made by the screen go straight into this view model.
     */
    /**
     * Starts as the new-order status ("new") and is handed out as is by getOrderStatus.
     */
    var orderStatus2 = mutableStateOf("new")
    val showCheckPermission = mutableStateOf(false)
    private val totalAmount = mutableStateOf(false)
    val orderLoadedState = mutableStateOf(false)

    val orderDishes: SnapshotStateList<ShopCartModel> = mutableStateListOf()


    val cartEmptyState = mutableStateOf(false)

    @JvmName("remarkCustomerState")
    fun getRemarkState(): MutableState<Boolean> {
        return isSelectingExtra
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
        val customerId = customerStore.customer().value.user_id
        // Nothing happens, not even clearing, when no customer is selected.
        if (customerId.isNullOrEmpty()) return
        // The server is involved only when both an order id and a table number exist. Otherwise
        // the second branch works on local state alone.
        if (orderId.value.isNotEmpty() && tableNo.value.isNotEmpty()) {
            viewModelScope.launch {
                // Binds the customer to the order (or unbinds it when clean) before reloading it
                val customerResult =
                    crmRepository.associateOrder(
                        orderId.value,
                        orderTypeState.value,
                        customerId,
                        clean
                    )
                customerResult.onSuccess {
                    if (clean) {
                        customerStore.customer().value = CustomerModel()
                        customerAddress.value = ""
                        // Returning here skips loadOrderState, so clearing does not reload the
                        // order.
                        return@launch
                    }
                    crmRepository.customerDetail(customerId).onSuccess { customer ->
                        customer.point_count = (customer.point_info?.current_point ?: 0L).toInt()
                        customerStore.customer().value = customer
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
            val customerId = customerStore.customer().value.user_id ?: ""
            // In this branch clearing is purely local, and no server call unbinds the customer.
            if (clean == true) {
                customerStore.customer().value = CustomerModel()
                customerAddress.value = ""
                return@launch
            }

            val customerResult = crmRepository.customerDetail(customerId)
            customerResult.onSuccess { customer ->
                customer.point_count = (customer.point_info?.current_point ?: 0L).toInt()
                customerStore.customer().value = customer
                loadOrderState()
            }
        }
    }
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
        return showCheckPermission
    }

    @JvmName("cancelReasonResIdList")
    fun getCancelReasonResIds(): List<Int> {
        return cancelReasonResIdsLazy.value
    }



    /**
     * Shows a loading message, then cancels through orderRepository with the shop id and order
     * id. It reports the outcome through events, toasts and one of the two callbacks, and
     * resetInput runs once on either path.
     */
    fun cancelOrder(reasonEnum: String,
                    reasonMessage: String,
                    pinCode: String,
                    sucInvoke: () -> Unit,
                    failInvoke: () -> Unit){
        viewModelScope.launch {
            showLoading(StringUtils.getString(R.string.common_loading))
            val result = orderRepository.orderCancel(
                ShopUtil.getShopId(shopRepository), orderId.value, reasonEnum, reasonMessage, pinCode)
            result.onSuccess { cancelResultModel ->
                if(!result.getOrNull()?.foodBackRecordId.isNullOrEmpty()){
                    // Printing runs in its own coroutine, so the refresh events and sucInvoke do
                    // not wait for it.
                    viewModelScope.launch {
                        printFoodBackRecord(cancelResultModel?.foodBackRecordId ?: "")
                    }
                }
                // The table list refresh carries tableId so listeners know which table changed.
                OrderListRefresher.refreshFlow.emitLogged(EventModel(event = "event_table_list_refresh", data = listOf(tableId)))
                AppEventHub.eventFlow.emit(
                    EventModel(event = "main_event_refresh_order")
                )
                eventFlow.emitLogged(EventModel(event = "event_clean_table_success", data = true))
                sucInvoke.invoke()
            }
            // The two toast checks are independent. An error of neither type shows no message but
            // still posts the failure event and calls failInvoke.
            result.onFailure {
                eventFlow.emitLogged(EventModel(event = "event_clean_table_failed"))
                (it as? CommonApiException)?.msg?.also { message ->
                    ToastUtil.showPlainToast(message)
                }
                (it as? OngoingMixPaidOrderNotSupportCancelException)?.let {
                    ToastUtil.showPlainRes(R.string.cancel_order_has_mix_paid)
                }
                failInvoke.invoke()
                resetInput()
            }.onSuccess {
                resetInput()

            }
        }
    }

    /**
     * Prints the food-back (cancelled dishes) ticket of [foodBackRecordId] for the current order,
     * through the "cancel_product" print condition.
     */
    private suspend fun printFoodBackRecord(foodBackRecordId: String) {
        ShopUtil.autoPrintOrder(
            shopRepository, "cancel_product",
            OrderPrintModel().apply {
                orderId = this@OrderDetailViewModel.orderId.value
                orderType = "in_store"
                subType = orderDetail.value?.orderType ?: ""
                tableId = orderDetail.value?.table?.table_id ?: ""
                extendId = foodBackRecordId
            }
        )
    }

    fun getOrderId2(): String {
        return orderId.value
    }

    /**
     * Seat numbers are cleared on every cart dish only when seatNumberEnabled is false, and the
     * seat groups of the cart are rebuilt in both cases. (loadOrderDetails calls this after it has
     * set the diner count; a full resetState here set it back to one guest and emptied the cart on
     * every reload.)
     */
    fun resetSeatNumbers() {
        val disable = seatNumberEnabled.value
        if (!disable) {
            cartItems().forEach {
                it.seatNumber = null
            }
        }

        rebuildSeatCartMap()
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
        // The steps below run in this order: the delay, closing the pages above the main screen,
        // navigation to home, and then the start of event collection.
        delay(800)
        PageStack.clear()

        AppEventHub.navigate(
            "home",
        )
        CollectEventSource.start()
    }

    /**
     * Left empty: a refresh request does nothing here.
     */
    fun onRefresh() {}

    fun getTotalAmount(): MutableState<Boolean> {
        return totalAmount
    }

    /*
     * Holds the Compose-observable state of an order detail screen and runs its server actions.
     * setOrderDetail copies a loaded OrderDetailModel into flat state fields, and
     * placeOrderButtonUpdater works out from the same model whether the order can still take dishes.
     * cancelProduct and updateDishPrice call OrderRepository inside viewModelScope; on success they
     * print, broadcast refresh events and show toasts. printEvents carries results to the print-status
     * observer that onCreate registers.
     */
    val orderStateValue = mutableStateOf("")
    var tableState = mutableStateOf("")
    var cancelReasonState = mutableStateOf(false)
    val secondaryButtonState = mutableStateOf(false)

    /**
     * The replay of 1 keeps the latest event, so a collector that subscribes after the emit still
     * gets, for example, the clean-table success sent by cancelProduct.
     */
    var printEvents = MutableSharedFlow<EventModel>(1)

    /**
     * orderPrintCache is reset to page 1 before refreshAfterSave runs.
     */
    fun loadOrderState() {
        viewModelScope.launch{
            orderPrintCache.page = 1
            refreshAfterSave()
        }
    }

    /**
     * 检查自动锁定屏幕，下单后回到首页
     */
    suspend fun checkAutoLockThenGoHome() {
        val companySetting = ShopUtil.getShopFullSetting(shopRepository)
        // The safe-call chain gives null when any level of the setting is absent, and only a value
        // that isTrue accepts lets the lock go ahead.
        val autoLockEnabled = companySetting?.operate_setting?.auto_lock_screen_setting?.after_order_dishes
        if (!autoLockEnabled.isTrue()) return
        // Everything after this waits 800 ms, and the order matters: the pages above the main
        // screen close, then the app navigates home, then the screen locks.
        delay(800)
        PageStack.clear()
        AppEventHub.navigate("home")
        ScreenLock.lock()
    }

    fun placeOrderButtonUpdater(detail: OrderDetailModel) {
        viewModelScope.launch {
            // Whether the order can still take dishes: the place_order permission and a status
            // that the shop's order-mode strategy still lets be edited.
            PlaceOrderButtonUpdater(detail, this@OrderDetailViewModel).run()
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // The owner is passed so that print-status observation follows this lifecycle.
        observePrinterStatus(owner = owner)
    }

    fun printOrderDetail(
        it: OrderDetailModel
    ) {
        // Only whether the order can still take dishes is refreshed here (placeOrderButtonUpdater);
        // nothing is sent to a printer.
        viewModelScope.launch {
            placeOrderButtonUpdater(it)
        }
    }

    fun cancelProduct(
        orderId: String,
        reason: String?,
        pinCode: String,
        success: (() -> Unit)?,
        fail: (() -> Unit)?
    ) {
        viewModelScope.launch {
            // The loading indicator is hidden straight after the request returns, whatever the
            // result code.
            showLoading(StringUtils.getString(R.string.common_loading))
            val result = orderRepository.cancelProduct(getCompanyId(), ShopUtil.getShopId(shopRepository), orderId, reason, pinCode)
            hideLoading()
            // A code of 0 counts as success.
            if (result.code == 0){
                val orderPrintModel = OrderPrintModel()
                orderPrintModel.orderId = orderId
                // The cancel print is always typed "online"; its sub-type is the loaded order's
                // type, or empty when no order is loaded.
                orderPrintModel.orderType = "online"
                orderPrintModel.subType = orderDetail.value?.orderType.orEmpty()
                orderPrintModel.extendId = ""
                orderPrintModel.operatorId = OperatorHelper.getOperatorId()
                orderPrintModel.orderSource = originState.value
                ShopUtil.printOrder(shopRepository, "cancel_product", orderPrintModel)
                // After printing, the table list is told to refresh for the current table, the
                // main order list is refreshed, and then the clean-table success is emitted on
                // printEvents.
                OrderListRefresher.refreshFlow.emitLogged(EventModel("event_table_list_refresh", listOf(tableId)))
                AppEventHub.eventFlow.emit(EventModel("main_event_refresh_order"))
                printEvents.emitEvent(EventModel("event_clean_table_success", true))
                success?.invoke()
            }else{
                // Code 29002 shows the permission message. Any other failure shows the server msg,
                // or the generic failure text if msg is null. fail runs for every non-zero code.
                if (result.code == 29002){
                    AppEventHub.showToast(StringUtils.getString(com.fensaren.module_data.R.string.prmission_insufficient_tips))
                }else{
                    if (result.msg != null){
                        AppEventHub.showToast(result.msg!!)
                    }else {
                        AppEventHub.showToast(ResourceHelper.getString(com.fensaren.module_order.R.string.common_fail))
                    }
                }
                fail?.invoke()
            }
        }
    }

    /**
     * Nulls become empty strings, and order_sub_type is trimmed. customerAddress receives the
     * pick-up code and checkoutCodeText the table id. For an order with no table, tableState and
     * checkoutCodeText become "" and cancelReasonState becomes false.
     */
    fun setOrderDetail(it: OrderDetailModel) {
        orderTypeState.value = it.orderType
        orderNoteState.value = it.order_sub_type?.trim() ?: ""
        originState.value = it.origin.orEmpty()
        tableState.value = it.table?.table_num ?: ""
        customerAddress.value = it.pickUpCode ?: ""
        checkoutCodeText = it.table?.table_id ?: ""
        cancelReasonState.value = it.table != null
        barTabId = it.bar_tab_id
        barTabName().value = it.bar_tab_info?.customer_name ?: ""
    }

    fun updateDishPrice(
        dishesItemId: String,
        dishOriginPrice: Long?,
        dishNewPrice: Double?
    ) {
        viewModelScope.launch {
            // The open price is sent as a Long and the weight as a Double, for the dish of this
            // order.
            val result = orderRepository.updateOpenPrice(ShopUtil.getShopId(shopRepository), orderId.value, dishesItemId, dishOriginPrice, dishNewPrice)
            result.onSuccess {
                loadOrder()
                errorState.value = false
                ToastUtil.showPlainRes(R.string.order_price_changed_success)
            }
            // On failure only a toast is shown, and errorState keeps its previous value.
            result.onFailure {
                ToastUtil.showFailure()
            }
        }
    }

    /*
     * Holds the Compose state for an order detail screen and turns user actions into `OrderRepository`
     * calls, each run in a `viewModelScope` coroutine. The actions are placing the order, cancelling
     * the order or one dish, changing the diner count and finishing the order. Each action first calls
     * `UserSessionStore.isDenied`. When that returns true, nothing is sent: the arguments are
     * stored and a base-class flag is raised so a later confirmation step can finish the job. After a
     * successful request the order is reloaded so the state matches the server. `updatePrinterConfig`
     * copies this screen state into the inherited `printInfo` and reads `customerStore`.
     */

    val popupState = mutableStateOf<Any?>(null)

    val courierInfoState = mutableStateOf<Any?>(null)

    val tipState = mutableStateOf<Any?>(null)

    val bannerState = mutableStateOf<Any?>(null)

    val confirmState = mutableStateOf<Any?>(null)


    /**
     * Returns the private `orderStatus` itself, so callers can also write to it.
     */
    val orderStatusState: MutableState<String>
        get() = orderStatus


    fun getStatusText(): String {
        return statusText.value
    }

    /** The status text as state, so the ordering list can follow each fresh detail load. */
    fun getPrintStatusText(): MutableState<String> = statusText

    /** Rebuilds the seat lists from the cart once a fresh detail has come in. */
    fun confirmVisible() {
        refreshCart()
    }


    /** Whether the dish-cancel (product cancel) confirmation is showing. */
    val productCancelState = mutableStateOf(false)

    @JvmName("productCancelDialogState")
    fun getProductCancelState(): MutableState<Boolean> {
        return productCancelState
    }

    /**
     * 更新打印信息
     */
    fun updatePrinterConfig() {
        printInfo.shop = ShopUtil.getCurrentShop()
        printInfo.orderNumber = pickUpCodeState.value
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
        printInfo.orderDetailState = orderDetail

        // This overrides the `orderType` set from `orderTypeState` a few lines above; it must run
        // after that line or the choice would be lost.
        if (printInfo.canChooseOrderType()) {
            printInfo.orderType = if (tableId.isEmpty()) "take-away" else "in-store"
        }

        bottomBarState.selected.value = customerStore.customer().value.takeIf { !it.user_id.isNullOrEmpty() }
        bottomBarState.enabled = bottomBarState.selected.value != null
    }

    fun changeQuantity(value: Int) {
        // The new value is set locally before the request and is not restored if it fails; for
        // example, `value` 3 is shown and sent as 3, and success shows a toast and reloads.
        viewModelScope.launch {
            peopleCount().value = value
            val updateResult = orderRepository.updateNumberOfDiners(
                orderId.value, ShopUtil.resolveShopId(
                    shopRepository
                ), peopleCount().value
            )
            if (updateResult.isSuccess) {
                ToastUtil.showPlainRes(R.string.change_successfully)
                loadOrder()
            }
        }
    }

    /**
     * 是否在店内下的订单
     */
    fun isInStoreOrder(): Boolean {
        // A missing origin counts as "merchant", so an order whose detail is not loaded yet counts
        // as in-store. For example, origin "app" with order type "delivery" returns false.
        val origin = orderDetail.value?.origin ?: "merchant"
        val orderType = orderDetail.value?.orderType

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
                ShopUtil.resolveShopId(shopRepository), (orderDetail.value?.orderId ?: "")
            )

            if (loadOrderResult.isSuccess) {
                loadOrder()
                ToastUtil.cancel()
                // 刷新桌位列表
                OrderListRefresher.refreshFlow.emitLogged(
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

    /** The reason kept while the cancel waits for authorization. */
    private var cancelReasonEnum = ""
    private var cancelReasonMessage = ""

    /**
     * 取消订单
     */
    fun cancelOrder(reasonEnum: String, reasonMessage: String) {
        viewModelScope.launch {
            // 权限检查
            if (UserSessionStore.isDenied("cancel_order")) {
                // The reason is stored so the confirmation step can submit it once the flag is
                // handled.
                cancelReasonEnum = reasonEnum
                cancelReasonMessage = reasonMessage

                cancelOrderState.value =
                    true
            } else {
                // Table and scan orders go through the table-specific cancel, and `reasonMessage`
                // is replaced by an empty string there.
                // A scan order is one the customer placed from the table's QR code (origin "applet").
                if (orderDetail.value?.flag?.is_table_order == true ||
                    orderDetail.value?.origin == "applet"
                ) {
                    cancelOrder(reasonEnum, "", "", {}, {})
                } else {
                    cancelOrder(reasonEnum, reasonMessage, "", {}, {})
                }
            }
        }
    }

    /**
     * 取消菜品
     */
    /** The dish whose cancel waits for authorization. */
    private var cancelProductIndex = 0

    fun cancelProduct(index: Int) {
        viewModelScope.launch {
            // 权限检查
            if (UserSessionStore.isDenied("cancel_product")) {
                // The index is stored for the confirmation step and the dish is not cancelled yet.
                cancelProductIndex = index
                productCancelState.value = true
            } else {
                // Cancels the dish directly with empty callbacks, so the result is not reported
                // from here.
                submitCancelProduct(index, onSuccess = {}, onFailure = {})
            }
        }
    }

    /*
     * Drives the order detail screen. Each public action launches a coroutine in viewModelScope, calls
     * a shop, order, bar tab or table repository, and writes the outcome into Compose state holders so
     * the UI recomposes. Any loading indicator is shown before a remote call and dismissed on both the
     * success and the failure branch. Each Result is checked twice, with isSuccess and then
     * exceptionOrNull, and only one of the two branches can match.
     */

    /**
     * accept/rejectSubOrder use this value as the index into newSubOrders.
     */
    fun getToConfirmSubOrderIndex(): Int = orderCount

    /** Index into newSubOrders of the sub-order the to-confirm view shows and acts on. */
    var orderCount: Int = 0
    private val selectedItemsMap: SnapshotStateMap<String, List<Any?>> = mutableStateMapOf()
    private val pendingSelection: MutableState<Any?> = mutableStateOf(null)
    private val inputText: MutableState<String> = mutableStateOf("")

    /**
     * Yields the table id only when seat numbers are enabled: enabled with table "7" gives "7",
     * and disabled with "7" gives null.
     */
    fun getSelectedTableId(): String? {
        return if (seatNumberEnabled.value && tableId.isNotEmpty()) {
            tableId
        } else {
            null
        }
    }

    fun assignCourier() {
        viewModelScope.launch {
            if (UserSessionStore.isDenied("assign_courier")) {
                hideLoading()
                AppEventHub.showToast(StringUtils.getString(R.string.permission_no_assign_courier))
                return@launch
            }
            showLoading(StringUtils.getString(R.string.common_loading))
            val courierResult: Result<List<CourierInfoModel>?> =
                shopRepository.getCourierList(ShopUtil.resolveShopId(shopRepository))
            // On success the fetched couriers replace shopCouriers, and then the last entry decides
            // whether to assign directly or let the user pick.
            if (courierResult.isSuccess) {
                val courierList: List<CourierInfoModel> = courierResult.getOrNull() ?: emptyList()
                hideLoading()
                // Clearing before addAll leaves exactly the fetched couriers, with no entries from
                // an earlier call.
                shopCouriers.clear()
                shopCouriers.addAll(courierList)
                val current: CourierInfoModel? = shopCouriers.lastOrNull()
                // With couriers [A, B] where B has is_open_shift set, B is assigned at once. If
                // B's shift is not open, the picker dialog opens instead.
                when {
                    shopCouriers.isEmpty() -> {
                        AppEventHub.showToast(StringUtils.getString(R.string.delivery_courier_after_starts_shift))
                    }

                    current != null && current.is_open_shift.isTrue() -> {
                        assignCourierToOrder(current)
                    }

                    else -> {
                        courierDialogVisible().value = true
                    }
                }
            }
            if (courierResult.exceptionOrNull() != null) {
                hideLoading()
                ToastUtil.showFailure()
            }
        }
    }

    /** Set once the shown new sub-order has been confirmed or rejected. */
    val subOrderHandled = mutableStateOf(false)

    /** Whether the to-confirm view is in abnormal mode (the shown sub-order is marked abnormal). */
    val dialogVisible = mutableStateOf(false)

    /** Marks the shown new sub-order abnormal; on success the view enters abnormal mode and reloads. */
    fun markAbnormal() {
        viewModelScope.launch {
            val subOrderId = orderDetail.value?.newSubOrders?.getOrNull(orderCount)?.id ?: return@launch
            orderRepository.subOrderMarkAbnormal(subOrderId)
                .onSuccess {
                    dialogVisible.value = true
                    loadOrder()
                }
                .onFailure { ToastUtil.showFailure() }
        }
    }

    /** Marks the shown new sub-order normal again; on success the view leaves abnormal mode and reloads. */
    fun markNormal() {
        viewModelScope.launch {
            val subOrderId = orderDetail.value?.newSubOrders?.getOrNull(orderCount)?.id ?: return@launch
            orderRepository.subOrderMarkNormal(subOrderId)
                .onSuccess {
                    dialogVisible.value = false
                    loadOrder()
                }
                .onFailure { ToastUtil.showFailure() }
        }
    }

    fun rejectSubOrder() {
        viewModelScope.launch {
            val detail: OrderDetailModel? = orderDetail.value
            // A missing detail, missing newSubOrders or an out-of-range index all fall back to an
            // empty id rather than throwing.
            val subOrderId: String = detail?.newSubOrders?.getOrNull(getToConfirmSubOrderIndex())?.id ?: ""
            val result: Result<Any?> = orderRepository.subOrderCancel(subOrderId)
            if (result.isSuccess) {
                // Marks the sub-order handled before reloading the detail. A failed request
                // changes no state.
                subOrderHandled.value = true
                loadOrder()
            }
        }
    }

    fun acceptSubOrder() {
        viewModelScope.launch {
            val detail: OrderDetailModel? = orderDetail.value
            val subOrderId: String = detail?.newSubOrders?.getOrNull(getToConfirmSubOrderIndex())?.id ?: ""
            val result: Result<Any?> = orderRepository.subOrderConfirm(ShopUtil.resolveShopId(shopRepository), subOrderId)
            if (result.isSuccess) {
                subOrderHandled.value = true
                loadOrder()
            }
        }
    }

    /**
     * The dialog is closed first so it is gone before the assignment runs.
     */
    fun assignCourier(courier: CourierInfoModel) {
        dismissCourierDialog()
        assignCourierToOrder(courier)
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
                barTabRepository.checkBarTabExist(ShopUtil.resolveShopId(shopRepository), barTabName().value)
            if (result.isSuccess) {
                AppEventHub.hideLoading()
                // With a current table the user is asked to confirm via the bar_tab alert; without
                // one the tab is created directly.
                if (currentTable().value != null) {
                    showAlertDefault("bar_tab", currentValue = barTabName().value)
                } else {
                    viewModelScope.launch { createBarTab(barTabName().value) }
                }
            }
            if (result.exceptionOrNull() != null) {
                AppEventHub.hideLoading()
                // The callback closes the bar tab dialog and re-enables submission so the user can
                // pick another name.
                handleError(BarTabExistException()) {
                    milaNixVisible().value = false
                    barTabSubmitEnabled().value = true
                }
            }
        }
    }

    fun onCustomerLogin(data: CustomerModel, autoLogin: Boolean) {
        // The same customer is written to both the bottom bar and the customer form holder, so
        // both views show the logged-in customer.
        bottomBarState.enabled = true
        bottomBarState.phone = ""
        bottomBarState.selected.value = data
        customerStore.customer().value = data
        displayForm.customer.value = data
        loadOrderState()
        // LoginEvents are emitted only for a manual login, not when autoLogin is true.
        if (!autoLogin) {
            LoginEvents.emit()
        }
    }

    fun loadCourierList() {
        viewModelScope.launch {
            val courierResult = shopRepository.getCourierList(ShopUtil.resolveShopId(shopRepository))
            if (courierResult.isSuccess) {
                val couriers = courierResult.getOrNull() ?: emptyList()
                val dataList = shopCouriers
                dataList.clear()
                dataList.addAll(couriers)
            }
        }
    }

    // Numeric keys of the groups that still hold items
    fun getSelectedItemIds(): Set<Int> = buildSet {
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
    fun OrderDetailModel.toStatusModel(): Order {
        return Order(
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
                tableRepository.closeTable(ShopUtil.resolveShopId(shopRepository), tableId)
            if (result.isSuccess) {
                // The table list refresh is sent on both outcomes, so the table screen is refreshed
                // even when clearing fails.
                OrderListRefresher.refreshFlow.emitLogged(EventModel("event_table_list_refresh", listOf(tableId)))
                ToastUtil.showSuccess()
            }
            if (result.exceptionOrNull() != null) {
                OrderListRefresher.refreshFlow.emitLogged(EventModel("event_table_list_refresh", listOf(tableId)))
                ToastUtil.showFailure()
            }
        }
    }

    @JvmName("panelStateHolder")
    fun getPanelState(): MutableState<Any?> = panelState


    /**
     * 下发订单
     */
    fun placeOrder(address: CustomerDeliveryAddress) {
        viewModelScope.launch {
            // 权限检查
            if (UserSessionStore.isDenied("place_order")) {
                // When the check returns true, only the confirmation flag is raised and the
                // address is not kept, so the caller must call `placeOrder` again.
                needsConfirmState.value = true
                return@launch
            }

            // 地址上的联系人、电话、备注优先，为空时取位置信息里的
            var customerLocation = address.location?.copy(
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
                shopUuid = ShopUtil.resolveShopId(shopRepository),
                orderUuid = orderId.value,
                customerLocation = customerLocation,
                canSubmitOrder = canSubmitOrder()
            )

            // On success both loading indicators are hidden and the order is reloaded, so the
            // status reflects the created order.
            if (result.isSuccess) {
                hideLoading()

                ToastUtil.cancel()

                // 刷新订单详情
                loadOrderDetails()
            } else {
                val error = result.exceptionOrNull() ?: return@launch
                // Even after a failure the order is reloaded, so the screen shows the server's
                // current state.
                hideLoading()

                // 刷新订单详情
                loadOrderDetails()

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

    // ---- The pieces that the order-detail members above call: courier delivery, the order-type
    // change, the cart submit, the order log and updates, and the local receipt prints.

    /** Whether the shop delivers with its own couriers (sent as the dispatch flag). */
    fun canSubmitOrder(): Boolean = ShopUtil.hasCourierList()

    /** A finished own-delivery order without a courier goes to courier assignment first. */
    fun shouldAssignCourier(): Boolean =
        canSubmitOrder() && orderDetail.value?.courierInfo?.courierId.isNullOrEmpty()

    /** The shop's own couriers, as last fetched (the courier picker lists them). */
    val shopCouriers = mutableStateListOf<CourierInfoModel>()

    private val courierDialogState = mutableStateOf(false)

    fun courierDialogVisible(): MutableState<Boolean> = courierDialogState

    fun dismissCourierDialog() {
        courierDialogState.value = false
    }

    /** After an order is placed the edited cart line, the selected dish and seat start anew. */
    fun resetOrderState() {
        editingCartModel = null
        selectedDish.value = null
        selectedSeat().value = null
        pendingCart.value = null
    }

    /** Prints the order's customer receipt on [printer]. */
    suspend fun printOrderDetail(printer: PrinterEntity, detail: OrderDetailModel) {
        PrintOrderFlow(this, detail)(1, printer.sn, printer, null)
    }

    /** Prints [subOrder] on [printer]; false when the printer reported a failure. */
    suspend fun printSubOrder(printer: PrinterEntity, subOrder: SubOrderModel, detail: OrderDetailModel): Boolean {
        val failed = Ref.BooleanRef()
        printSubOrderContinuation(this, subOrder, detail, failed, 1, printer.sn, printer, null)
        return !failed.element
    }

    /** The cart line kept while submitCartDish's request runs. */
    val pendingCart = mutableStateOf<ShopCartModel?>(null)

    fun setPendingCart(cart: ShopCartModel?) {
        pendingCart.value = cart
    }

    /** A copy of the edited cart line, so edits during the request don't change what was sent. */
    fun currentCartSnapshot(): ShopCartModel? = editingCartModel?.copy()

    /** A newly created order's dishes go to the kitchen printers (the step placeOrder takes). */
    suspend fun handleOrderCreated(model: OrderCreateResultModel) {
        placeOrderContinuation(this, model)
    }

    // The order-type change: its target type, and the bar-tab authorisation and selection prompts.
    private val targetTypeState = mutableStateOf<String?>(null)

    fun getTargetTypeState(): MutableState<String?> = targetTypeState

    private val barTabAuthState = mutableStateOf(false)

    fun getBarTabAuthState(): MutableState<Boolean> = barTabAuthState

    private val barTabSelectState = mutableStateOf(false)

    fun getBarTabSelectState(): MutableState<Boolean> = barTabSelectState

    /** A bar tab with a pre-authorisation still open must be settled before the order's type changes. */
    fun checkAuthAmount(authAmount: Long): Boolean = hasPendingPreAuth(authAmount)

    /** Ends an order-type change: its authorisation and selection prompts close. */
    fun showError() {
        barTabAuthState.value = false
        barTabSelectState.value = false
    }

    /** The table an order is being moved to, while that change is pending. */
    private val pendingTableState = mutableStateOf<String?>(null)

    fun currentTable(): MutableState<String?> = pendingTableState

    fun clearPendingTable() {
        pendingTableState.value = null
    }

    // The bar-tab name dialog of switchTab.
    private val barTabSubmitState = mutableStateOf(true)

    fun barTabSubmitEnabled(): MutableState<Boolean> = barTabSubmitState

    private val barTabDialogState = mutableStateOf(false)

    /** Whether the bar-tab name dialog is open. */
    fun milaNixVisible(): MutableState<Boolean> = barTabDialogState

    /** The confirmation the screen shows: its kind ("bar_tab") and the value it confirms. */
    val alertState = mutableStateOf<Pair<String, String>?>(null)

    fun showAlertDefault(type: String, currentValue: String = "") {
        alertState.value = type to currentValue
    }

    /** For a weighed dish the price input and the calculator start from its scaled weight. */
    fun selectSeatPrice(scaledWeight: Long) {
        priceInputState.value = scaledWeight.toString()
        updateCalculator(scaledWeight)
    }

    /** The order types the opened order can switch to (getOrderTypeTabs). */
    val orderTypeTabs = mutableStateListOf<String>()

    fun setupTabs() {
        orderTypeTabs.clear()
        orderTypeTabs.addAll(getOrderTypeTabs())
    }

    /** The order's operation log, as the server lists it. */
    val orderLogs = mutableStateListOf<OrderLogModel>()

    suspend fun fetchOrderLogs() {
        orderRepository.getOrderLogs(ShopUtil.getShopId(shopRepository), orderId.value).onSuccess {
            orderLogs.clear()
            orderLogs.addAll(it)
        }
    }

    private var orderUpdatesJob: Job? = null

    /** Reloads the detail whenever the table list is told that this order's table changed. */
    fun observeOrderUpdates() {
        if (orderUpdatesJob?.isActive == true) return
        orderUpdatesJob = viewModelScope.launch {
            OrderListRefresher.refreshFlow.collect { event ->
                val ids = event.data as? List<*> ?: return@collect
                if (event.event == "event_table_list_refresh" && tableId.isNotEmpty() && tableId in ids) {
                    loadOrderDetails()
                }
            }
        }
    }

    /** The staff member loadEmployeeById looked up among those on shift (null when not on shift). */
    val employeeState = mutableStateOf<OnGoingShiftStaffItemModel?>(null)

    suspend fun fetchEmployee(employeeId: String) {
        shopRepository.getOnGoingShiftStaffs(ShopUtil.getShopId(shopRepository)).onSuccess { staff ->
            employeeState.value = staff.firstOrNull { it.user_id == employeeId }
        }
    }

    /** The staff picker of the cart panel and the staff on shift it lists. */
    val showSelectAccountDialog = mutableStateOf(false)
    val shiftStaffList = mutableStateListOf<OnGoingShiftStaffItemModel>()

    /** Hands the order to the picked staff member, then closes the picker. */
    fun assignStaff(userId: String?) {
        viewModelScope.launch {
            TransferOrderCoroutine(userId, this@OrderDetailViewModel).invoke()
            showSelectAccountDialog.value = false
        }
    }

    /** Sets the return panel's price input (cleared when the panel closes). */
    fun updateReturnInput(text: String) {
        priceInputState.value = text
    }

    /**
     * After a change was saved (a customer bound, the detail reloaded) the order's log is read
     * again from its first page; the detail itself is not reloaded here, since loadOrderDetails
     * ends with loadOrderState.
     */
    suspend fun refreshAfterSave() {
        fetchOrderLogs()
    }

    /** Records are kept per company: the user's supplier, else the shop. */
    private suspend fun getCompanyId(): String =
        loginService.getUserInfo()?.user?.supplierId ?: ShopUtil.getShopId(shopRepository)

    /** Cancels the [index]th dish of the order's sent dishes for the chosen cancel reason. */
    fun submitCancelProduct(index: Int, onSuccess: () -> Unit, onFailure: () -> Unit) {
        val dish = orderDetail.value?.hisSubOrders.orEmpty()
            .flatMap { it.dishesItems.orEmpty() }
            .getOrNull(index)
        if (dish == null) {
            onFailure()
            return
        }
        cancelProduct(dish.id, cancelReason, "", onSuccess, onFailure)
    }

    /** What the receipt printing of this screen reads (updatePrinterConfig fills it). */
    val printInfo = OrderPrintInfo()

    // The order detail page's names for the flags of its authorization (PIN) dialogs.
    /** The cancel-order authorization dialog (CheckCancelOrderDetailDialog); cancelOrder opens it. */
    val isBillRequested: MutableState<Boolean> get() = cancelOrderState

    /** The dish-cancel authorization dialog (CheckCancelItemDetailDialog); cancelProduct opens it. */
    val isPaymentPending: MutableState<Boolean> get() = productCancelState

    /** The dish-refund authorization dialog (CheckPermissionDialog). */
    val barTabOrder: MutableState<Boolean> = mutableStateOf(false)

    /** The notice that a split-checkout order can't be cancelled as a whole (CancelOrderDisableDialog). */
    val isCustomerAdded: MutableState<Boolean> = mutableStateOf(false)

    /** The reason of the cancel that waits for authorization (cancelOrder stored it): its key ... */
    val cancelReasonKey: String
        @JvmName("cancelReasonKey") get() = cancelReasonEnum

    /** ... and its text, which the cancel-order authorization dialog shows and submits. */
    val cancelReasonText: String get() = cancelReasonMessage

    /** After the order was cancelled: back to the main screen, locked if the shop asks for it. */
    fun backToShop() {
        viewModelScope.launch { lockScreenAfterCancelOrder() }
    }

    fun reload() = loadOrder()

    /** How many of the selected dish the refund that waits for authorization returns. */
    var pendingRefundQuantity: Int? = null

    /**
     * Returns [quantity] of the selected dish (the refund dialog's confirm). When the cancel_product
     * permission needs authorization the PIN dialog (barTabOrder) asks for it first.
     */
    fun checkPermissionDishRefund(quantity: Int) {
        pendingRefundQuantity = quantity
        viewModelScope.launch {
            if (UserSessionStore.isDenied("cancel_product")) {
                barTabOrder.value = true
            } else {
                refundDish(quantity, "", {}, {})
            }
        }
    }

    /** The open-price dishes of the order going to checkout, confirmed in a dialog first. */
    val checkoutEnabled: MutableState<Boolean> = mutableStateOf(false)
    val openPriceList = mutableStateListOf<com.fensaren.data.order.model.detail_v2.OpenPriceListModel>()

    /**
     * The checkout button: the order's open-price dishes are listed for confirmation first (changed
     * prices on top); without any the order goes on to checkout at once.
     */
    fun loadOpenPriceList() {
        viewModelScope.launch {
            val items = orderRepository.getOpenPriceList(ShopUtil.getShopId(shopRepository), orderId.value)
                .getOrNull()?.items.orEmpty()
            if (items.isEmpty()) {
                checkoutOrder(true)
                return@launch
            }
            openPriceList.clear()
            openPriceList.addAll(items.sortedWith(OpenPriceComparator<Any>()))
            checkoutEnabled.value = true
        }
    }

    /** The open prices are confirmed: on to checkout. */
    fun confirmOpenPrice() {
        checkoutEnabled.value = false
        checkoutOrder(true)
    }
}
