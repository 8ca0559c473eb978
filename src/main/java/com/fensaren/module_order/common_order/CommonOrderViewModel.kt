/*
 * Drives an order-entry screen. It holds Compose state for the order type, table, meal number,
 * customer and delivery platform, builds a create-order request from the cart, and then handles
 * receipts, seat records, screen lock and state reset. initOrderParams seeds this state from the
 * opening parameters, and must run before placeOrder. placeOrder sends the order and either
 * reports back through onClick or, for checkout, stores the order id that checkFinishAfterCheckout
 * later reads. Most public methods launch in viewModelScope, so they return before their state
 * changes take effect.
 */
package com.fensaren.module_order.common_order

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import event.AppEventHub
import attendance.AttendanceStateStore
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.crm.model.CustomerConsigneeInfoModel
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.OrderSelectedSeatRecord
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.data.cds.model.CDSModel
import app.customer.CustomerFormState
import app.customer.InputState
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.printer.work.PrintStatusWorkListRepository
import com.fensaren.data.shop.model.DeliveryPlatformModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.data.table.model.EmptyTableListModel
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.model.resolveSubType
import com.fensaren.data.table.model.resolveSubTypeShow
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.checkPermission
import app.print2.DataCacheUtil
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.createOrderRequestParams
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import customer.CustomerFormHolder
import display.DisplayStateStore
import ext.orFalse
import app.common.util.ToastUtil
import app.utils.UserSessionStore
import app.utils.OperatorHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lock.ScreenLock
import login.LoginService
import user.UserRepository
import page.PageStack
import checkout.navigation.CheckoutRouter
import app.print3.PrinterHelper
import reporting.ErrorReporter
import kotlin.time.Duration.Companion.milliseconds

/**
 * Cart, seat, bar-tab, platform and price state live in OrderBaseViewModel and are reached through
 * accessors such as cartItems(), orderBySeat() and selectedPlatform(). printerRepository and
 * printRepository have the same type but separate roles: the first is used to parse scans and the
 * second to observe print work.
 */
class CommonOrderViewModel(
    private val shopRepository: ShopRepository,
    private val loginService: LoginService,
    private val dishRepository: DishRepository,
    private val orderRepository: OrderRepository,
    private val crmRepository: CRMRepository,
    private val barTabRepository: BarTabRepository,
    private val userRepository: UserRepository,
    private val tableRepository: TableRepository,
    private val printerRepository: PrinterRepository,
    private val checkoutRepository: CheckoutRepository,
    private val printRepository: PrinterRepository,
    private val printerStatusRepository: PrintStatusWorkListRepository
) : OrderBaseViewModel(shopRepository, dishRepository, barTabRepository, userRepository, checkoutRepository) {

    /**
     * Set by initOrderParams from loginService's user info; stays null until that coroutine
     * reaches it.
     */
    var user: User? = null

    /**
     * Observed by Compose. Values set here are "in-store", "take-away" and "self_delivery", and
     * "bar_tab" is also checked. It drives table checks, seat rules, the print type and whether
     * the page finishes after checkout.
     */
    var orderType: String by mutableStateOf("in-store")

    /**
     * Filled from ShopUtil.getServiceMethod in initOrderParams. The value "eat_first_pay_later" makes a
     * table mandatory for in-store orders that are not gift cards.
     */
    var payType = mutableStateOf("")

    /**
     * Table passed in by the opening parameters. When non-empty it wins over the table picked from
     * tableList. Both tableId and tableNum are cleared when a platform other than in-store is
     * chosen.
     */
    var tableId: String = ""
    var tableNum: String = ""

    /**
     * Computed only in updateSeatSettings from the shop order setting, customer display state,
     * order type, gift card flag and bar tab.
     */
    val guestCountRequired = mutableStateOf(false)
    /**
     * Optional. When not blank, placeOrder requires it to contain only ASCII letters and digits.
     */
    var mealNumber = mutableStateOf("")
    /**
     * Holds a table_num, not an id. The id is found by matching this value against tableList. When
     * non-empty, it overrides tableNum in syncOrderInfo.
     */
    var selectedTableNum = mutableStateOf("")
    var guestSelectable = mutableStateOf(false)

    /**
     * Replaced as a whole by loadEmptyTables, and read by index through selectedTableIndex.
     */
    val tableList = mutableStateListOf<TableListItemModel>()

    /** Whether the table picker over the order screen is open; the cart header opens it. */
    val showTableDialog = mutableStateOf(false)

    /**
     * Whether the "the cart still holds dishes, leave?" confirmation is shown: back on the order
     * screen raises it while the cart is not empty.
     */
    val tableQrState = mutableStateOf(false)
    var loadingMore = mutableStateOf(false)

    // (外卖名称、线下、外带)
    val deliveryPlatforms: MutableList<DeliveryPlatformModel> = ArrayList()
    /**
     * The customer's user_id and delivery_address feed the consignee info in placeOrder. The form
     * is reset after an order when the page stays open.
     */
    var customerForm = CustomerFormHolder()
    /**
     * Index into the customer's delivery_address list. It is used only for self_delivery orders,
     * and an out-of-range index yields no address.
     */
    val addressIndex = mutableStateOf<Int?>(null)

    // 跳转到收银页面需要用的orderId
    private var orderId = ""

    // 结账后是否需要结束页面
    private var finishAfterCheckout = true

    /**
     * Set true when a non-checkout order was created but all three kitchen receipt attempts
     * failed. It replaces the success toast.
     */
    val showKitchenPrintFailed = mutableStateOf(false)

    // 是否是礼品卡
    var isGiftCard by mutableStateOf(false)

    /**
     * Resolved from the opening parameters in initOrderParams, and "" when there are none. subType
     * is sent with createOrder, and subTypeShow is copied into orderInfo.
     */
    var subType: String = ""
    var subTypeShow: String = ""

    /**
     * 获取桌台ID
     */
    fun selectedTableId(): String {
        // Returns "" when selectedTableNum matches no table, so callers treat "" as no table
        // chosen.
        val index = selectedTableIndex()
        return if (index >= 0 && index < tableList.size) {
            tableList[index].table_id
        } else {
            ""
        }
    }

    /**
     * Scans the whole list and keeps the last match, so duplicate table numbers resolve to the
     * highest index. Returns -1 when nothing matches.
     */
    fun selectedTableIndex(): Int {
        var index = -1
        tableList.forEachIndexed { idx, it ->
            if (it.table_num == this.selectedTableNum.value) {
                index = idx
            }
        }
        return index
    }

    fun selectedSeatNumber(): Int? {
        // Returns null when not ordering by seat. Otherwise it returns the chosen seat, falling
        // back to 1 when none is set.
        return if (orderBySeat().value) selectedSeat().value ?: 1 else null
    }

    fun canViewAll(): Boolean {
        return !isGiftCard
    }

    /**
     * The * quantifier lets an empty string pass. For example, "A12" matches but "A-12" does not.
     * placeOrder only calls this for non-blank input.
     */
    fun isValidMealNumber(pickMealNumber: String): Boolean {
        val regex = "^[A-Za-z0-9]*$"
        val tableNoPattern = Regex(regex)
        return tableNoPattern.matches(pickMealNumber)
    }

    /**
     * 结账后根据配置决定是否结束页面
     */
    fun checkFinishAfterCheckout(activity: Activity?) {
        // Opens checkout for the order id saved by a checkout placeOrder, then decides whether
        // to finish the activity.
        viewModelScope.launch {
            CheckoutRouter.openCheckout(orderId, orderBySeat().value)
            finishIfNeeded(activity)
        }
    }

    /** The finishing half of checkFinishAfterCheckout, once the bill is open. */
    private fun finishIfNeeded(activity: Activity?) {
        viewModelScope.launch {
            val fullSetting = ShopUtil.getShopFullSetting(shopRepository)
            val whereToBackAfterCheckout =
                CacheStore.fetchString(Utils.getApp(), "where_to_back_after_checkout", "")
            val afterCheckoutSetting = fullSetting?.operate_setting?.auto_lock_screen_setting?.after_checkout
            // Any one condition is enough. For example, an in-store order with the customer
            // display on finishes even when the return target is not "order_center" and the
            // after_checkout setting is off. Bar-tab orders always finish.
            val shouldFinish = whereToBackAfterCheckout == "order_center"
                    || afterCheckoutSetting.orFalse()
                    || (orderType == "in-store" && DisplayStateStore.watchCustomDisplayState().value)
                    || orderType == "bar_tab"
            // Kept for placeOrder: while this holds its initial true, placeOrder skips clearing
            // the cart and inputs after a checkout order.
            finishAfterCheckout = shouldFinish
            if (finishAfterCheckout) {
                activity?.finish()
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Starts print-status observation tied to the owner's lifecycle, so updates stop when the
        // owner is destroyed.
        this.observePrintStatus(owner)
    }

    private fun observePrintStatus(owner: LifecycleOwner) {
        viewModelScope.launch {
            try {
                // A missing user gives shop id "". Any exception while getting the DAO or user
                // info is swallowed, and no observer is added in that case.
                val printWorkDao = printRepository.selvaRioDao
                val shopId = userRepository.getUserInfo()?.user?.shopId ?: ""
                // A non-empty work list is pushed to the status repository. An empty list clears
                // the shared printer status map of PrinterStatusManager instead.
                printWorkDao.observeByShop(shopId, 10).observe(owner) { list ->
                    if (list.isNotEmpty()) {
                        printerStatusRepository.updateEarliestPrintWork(list.toMutableList())
                    } else {
                        PrinterStatusManager.getInstance().statusMap.clear()
                    }
                }
            } catch (e: Exception) {
                // 监听失败时忽略
            }
        }
    }

    /**
     * Order matters: tableNum is written first so that a non-empty selectedTableNum can overwrite
     * it.
     */
    override fun syncOrderInfo() {
        super.syncOrderInfo()
        orderInfo().setTableNum(tableNum)
        if (this.selectedTableNum.value.isNotEmpty()) {
            orderInfo().setTableNum(selectedTableNum.value)
        }
        orderInfo().setBarTabName(barTabName().value)
        orderInfo().setOrderType(orderType)
        orderInfo().setSubTypeShow(subTypeShow)
        orderInfo().setMealNumber(this.mealNumber.value)
    }

    /**
     * 下单
     */
    fun placeOrder(isCheckout: Boolean = false, onClick: (Boolean) -> Unit = {}) {
        // Guards run in a fixed order: authorization, fee support, table, meal number, then cart.
        // Each failing guard shows a message or the permission dialog, calls onClick(false) and
        // returns before loading is shown.
        viewModelScope.launch {
            if (UserSessionStore.isDenied("place_order")) {
                showPermissionDialog().value = true
                onClick(false)
                return@launch
            }
            if (!ShopUtil.isFareV2Enabled()) {
                ToastUtil.showPlainRes(R.string.common_fee_v1_not_support)
                onClick(false)
                return@launch
            }
            // Example: pay-later, in-store, no tableId passed in and no matching table selected
            // leads to the table_empty_tips1 toast and no order is sent.
            if (payType.value == "eat_first_pay_later" && orderType == "in-store" && !isGiftCard) {
                val selectedTableId = selectedTableId()
                if (tableId.isEmpty() && selectedTableId.isEmpty()) {
                    ToastUtil.showPlainRes(R.string.table_empty_tips1)
                    onClick(false)
                    return@launch
                }
            }
            if (!mealNumber.value.isBlank()) {
                if (!isValidMealNumber(mealNumber.value)) {
                    ToastUtil.showPlainRes(R.string.order_input_meal_number_error)
                    onClick(false)
                    return@launch
                }
            }
            if (cartItems().isEmpty()) {
                ToastUtil.showPlainRes(R.string.common_fail)
                onClick(false)
                return@launch
            }
            // Loading appears only after all guards pass. It is hidden at the end after both the
            // success and failure branches.
            showLoading(StringUtils.getString(R.string.common_loading))
            isSubmitting.value = true
            val isSelfDelivery = orderType == "self_delivery"
            val deliveryAddresses = customerForm.customer().value.delivery_address ?: emptyList()
            val selectedAddressIndex = addressIndex.value
            // An address is picked only for self_delivery with an index set. getOrNull turns an
            // out-of-range index into null rather than throwing.
            val address = if (isSelfDelivery && selectedAddressIndex != null) {
                deliveryAddresses.getOrNull(selectedAddressIndex)
            } else {
                null
            }
            // Null when there is no address and no non-empty customer user_id. Otherwise the
            // address fields may each be null. For example, take-away with a known customer sends
            // consignee info carrying only the user_id.
            val consigneeInfo =
                if (address == null && !customerForm.customer().value.user_id?.let { it.isNotEmpty() }.orFalse()) {
                    null
                } else {
                    CustomerConsigneeInfoModel(
                        address?.location,
                        address?.contact_name,
                        address?.contact_number,
                        customerForm.customer().value.user_id
                    )
                }
            val shopId = ShopUtil.resolveShopId(shopRepository)
            // A table passed in wins. Otherwise the id matched from tableList is used, which may
            // be "".
            val orderTableId = tableId.ifEmpty { selectedTableId() }
            val barTabId = barTabId()
            val remark = orderRemark().value
            // The platform name is sent only for self_delivery, while is_customized is sent for
            // every order type.
            val platform = if (isSelfDelivery) selectedPlatform().value?.platform ?: "" else ""
            val isCustomized = selectedPlatform().value?.is_customized
            // Weight is parsed at the weight scale only for weighted dishes, and the seat number
            // is sent only when ordering by seat. Both are null otherwise.
            val items = cartItems().map { item ->
                val weight = if (item.dishModel.is_weight_dishes.orFalse()) {
                    PriceFormatter.parseNumber(item.weight.value, PriceFormatter.scaleDigits).toDouble()
                } else {
                    null
                }
                val seatNumber = if (orderBySeat().value) item.seatNumber else null
                item.createOrderRequestParams(item.openPriceBase.value, weight, seatNumber)
            }
            val result = orderRepository.orderCreate(
                shopId, items, orderType, orderTableId, platform, isCustomized, remark,
                mealNumber.value, peopleCount().value, consigneeInfo, barTabId, "v2",
                isGiftCard = isGiftCard, subType = subType
            )
            result.onSuccess { createResult ->
                var printOrderType = ""
                val printCondition: String
                val printSubType: String
                // A self_delivery order on any platform other than "self_delivery" prints as an
                // online manual-input order. Everything else prints as in-store. Example:
                // orderType "take-away" gives sub type "take-away" and condition
                // "new_order_auto_confirm", while "bar_tab" maps to sub type "in_store".
                if (isSelfDelivery && selectedPlatform().value?.platform != "self_delivery") {
                    printOrderType = "online"
                    printCondition = "thirdparty_new_order_input"
                    printSubType = "manual_input"
                } else {
                    printOrderType = "in_store"
                    printSubType = orderType.takeIf { it != "bar_tab" } ?: "in_store"
                    printCondition = "new_order_auto_confirm"
                }
                val printModel = OrderPrintModel()
                printModel.orderId = createResult.order_id ?: ""
                printModel.orderType = printOrderType
                printModel.subType = printSubType
                printModel.tableId = tableId.ifEmpty { selectedTableId() }
                // subOrderId is filled only when a table id came from the opening parameters.
                // labelExtendId always takes sub_order_id.
                printModel.subOrderId = if (tableId.isNotEmpty()) createResult.sub_order_id ?: "" else ""
                printModel.labelExtendId = createResult.sub_order_id ?: ""
                printModel.operatorId = OperatorHelper.getOperatorId()
                printModel.orderSource = if (printOrderType == "online") "manual" else "merchant"
                // Gift card and checkout orders never send the kitchen receipt here.
                val printPreparation = !isGiftCard && !isCheckout
                val receiptsToPrint =
                    ShopUtil.getReceiptsToPrint(shopRepository, printModel.orderSource, printCondition)
                var kitchenPrintFailed = false
                // Up to three attempts with a 500 ms wait between them and none after the last
                // one, so the worst case adds 1 s of waiting. The success log records the
                // zero-based attempt index.
                if (printPreparation && receiptsToPrint.contains("preparation")) {
                    // 厨房单打印失败时重试
                    val maxRetries = 3
                    var lastResult: Result<*>? = null
                    var attempt = 0
                    while (attempt < maxRetries) {
                        val printResult = orderRepository.printOrder(
                            ShopUtil.resolveShopId(shopRepository),
                            createResult.order_id ?: "",
                            printOrderType
                        )
                        lastResult = printResult
                        if (printResult.isSuccess) {
                            ErrorReporter.log(
                                "Print",
                                mapOf(
                                    "func" to "placeOrder",
                                    "msg" to "sendKitchenReceiptPrint success",
                                    "orderPrintModel" to printModel,
                                    "printCondition" to printCondition,
                                    "receiptsToPrint" to receiptsToPrint,
                                    "retryCount" to attempt
                                ),
                                upload = true
                            )
                            break
                        }
                        attempt++
                        if (attempt < maxRetries) {
                            delay(500.milliseconds)
                        }
                    }
                    // lastResult is always set once the loop has run. A failure here means all
                    // three attempts failed.
                    if (lastResult != null && lastResult.isFailure) {
                        val exception = lastResult.exceptionOrNull()
                        ErrorReporter.log(
                            "Exception",
                            mapOf(
                                "func" to "placeOrder",
                                "msg" to "sendKitchenReceiptPrint failed after $maxRetries retries",
                                "exception" to (exception?.message ?: "Unknown error"),
                                "orderId" to (createResult.order_id ?: ""),
                                "shopId" to ShopUtil.resolveShopId(shopRepository),
                                "orderPrintModel" to printModel,
                                "printCondition" to printCondition,
                                "receiptsToPrint" to receiptsToPrint
                            ),
                            upload = true
                        )
                        kitchenPrintFailed = true
                    }
                } else {
                    ErrorReporter.log(
                        "Print",
                        mapOf(
                            "func" to "placeOrder",
                            "msg" to "not sendKitchenReceiptPrint",
                            "printPreparation" to printPreparation.toString(),
                            "isGiftCard" to isGiftCard.toString(),
                            "isCheckout" to isCheckout.toString(),
                            "orderPrintModel" to printModel,
                            "printCondition" to printCondition,
                            "receiptsToPrint" to receiptsToPrint
                        ),
                        upload = true
                    )
                }
                // receiptTypes is null only when the kitchen receipt applied and did not fail. In
                // every other case, including gift cards, checkout and a failed kitchen send,
                // listOf("preparation") is passed.
                ShopUtil.printOrder(
                    shopRepository,
                    printCondition,
                    printModel,
                    receiptTypes = if (printPreparation && !kitchenPrintFailed) null else listOf("preparation")
                )
                // The chosen seat is stored against the new order id only when ordering by seat
                // and a seat is set.
                if (orderBySeat().value) {
                    selectedSeat().value?.toString()?.let { seat ->
                        OrderSelectedSeatRecord.add(createResult.order_id ?: "", seat)
                    }
                }
                // Non-checkout orders emit the CRM event, then show either the kitchen-failure
                // flag or the success toast.
                if (!isCheckout) {
                    AppEventHub.eventFlow.emitLogged(EventModel("crm_event_unlogin_customer"))
                    if (kitchenPrintFailed) {
                        showKitchenPrintFailed.value = true
                    } else {
                        ToastUtil.showPlainRes(R.string.order_success)
                    }
                } else {
                    // Checkout keeps the order id for checkFinishAfterCheckout. When check_out
                    // needs authorization, the permission dialog opens and onClick is not called
                    // on this path.
                    orderId = createResult.order_id ?: ""
                    if (UserSessionStore.isDenied("check_out")) {
                        showPermissionDialog().value = true
                    } else {
                        onClick(true)
                    }
                }
                // Clears the cart and inputs so the next order starts fresh. The seat and people
                // count go back to 1 when ordering by seat.
                if (!isCheckout || !finishAfterCheckout) {
                    clearCart()
                    selectedTableNum.value = ""
                    mealNumber.value = ""
                    orderRemark().value = ""
                    customerForm.customerSearch().setExpanded(false)
                    customerForm.customer().value = CustomerModel()
                    if (orderBySeat().value) {
                        peopleCount().value = 1
                        selectedSeat().value = 1
                        refreshCart()
                    }
                }
                // lockScreenIfNeeded may wait 800 ms and navigate home before onClick(true) runs.
                if (!isCheckout) {
                    lockScreenIfNeeded()
                    onClick(true)
                }
            }.onFailure { e ->
                if (e is OrderDishesInvalidException) {
                    handleOrderError(e, e.failedDishesItems)
                }
                onClick(false)
            }
            isSubmitting.value = false
            hideLoading()
        }
    }

    private suspend fun lockScreenIfNeeded() {
        // Does nothing unless the shop's after_order_dishes auto-lock setting is on. Otherwise it
        // waits 800 ms, clears the page stack, navigates home and locks the screen.
        val fullSetting = ShopUtil.getShopFullSetting(shopRepository)
        if (!fullSetting?.operate_setting?.auto_lock_screen_setting?.after_order_dishes.orFalse()) {
            return
        }
        delay(800L)
        PageStack.clear()
        AppEventHub.navigate("home")
        ScreenLock.lock()
    }

    /**
     * 更新外卖列表状态
     */
    fun selectDeliveryPlatform(d: DeliveryPlatformModel?) {
        // Works on a copy of the cached order-type choice and saves it back after refreshing the
        // price. A null platform changes nothing but still refreshes the price and saves the
        // unchanged copy.
        viewModelScope.launch {
            val orderChooseHolder = shopRepository.getChooseOrderTypeCache()
            val temp = orderChooseHolder.copy()
            if (d != null) {
                when (d.platform) {
                    "take-away" -> {
                        orderType = "take-away"
                        selectedPlatform().value = d
                        temp.platform = "take-away"
                    }

                    "in-store" -> {
                        orderType = "in-store"
                        selectedPlatform().value = d
                        temp.platform = "in-store"
                    }

                    else -> {
                        // Any platform name other than take-away or in-store, including the fixed
                        // "self_delivery" entry, makes the order self_delivery and stores that
                        // name in the cache.
                        orderType = "self_delivery"
                        selectedPlatform().value = d
                        temp.platform = d.platform
                    }
                }

                //清除桌台
                if (d.platform != "in-store") {
                    selectedTableNum.value = ""
                    tableId = ""
                    tableNum = ""
                }
            }
            refreshPrice()
            shopRepository.saveChooseOrderTypeCache(temp)
        }
    }

    /**
     * Launched, so the customer appears after the current call returns.
     */
    fun setCustomer(data: CustomerModel) {
        viewModelScope.launch {
            customerForm.customer().value = data
            // The customer panel's state and the self-delivery address follow the customer.
            DefaultAddressCoroutine(data, this@CommonOrderViewModel).run()
            displayGreeting.setText(data.name.orEmpty())
            displayForm.customer.value = data.takeIf { !it.user_id.isNullOrEmpty() }
        }
    }

    /**
     * 获取桌台列表
     */
    fun loadEmptyTables() {
        // Fetches on the IO dispatcher. On failure the old list is kept, and on success it is
        // replaced, becoming empty when empty_table_list is null.
        viewModelScope.launch {
            val res = withContext(Dispatchers.IO) {
                tableRepository.queryAllEmptyTableList(ShopUtil.resolveShopId(shopRepository))
            }
            if (res.isSuccess) {
                val result = res.getOrNull() as EmptyTableListModel
                tableList.clear()
                result.empty_table_list?.forEach { tl -> tableList.add(tl) }
            }
        }
    }

    /**
     * Does nothing without a bar tab id. A null result keeps the previous barTabSetting.
     */
    suspend fun loadBarTabSetting() {
        if (!this.barTabId().isNullOrBlank()) {
            val shopId = ShopUtil.resolveShopId(shopRepository)
            val data = barTabRepository.getBarTabSetting(shopId).getOrNull()
            if (data != null) {
                barTabSetting().value = data
            }
        }
    }

    /**
     * 查询配置，platform 为 in-store/take-away/{自配送平台名称}
     * in-store -> 线下入座
     * take-away -> 外带
     * {自配送平台名称} -> self_delivery
     * */
    suspend fun loadDeliveryPlatforms() {
        // The list always starts with a fixed "self_delivery" entry, followed only by platforms
        // whose status is "on".
        deliveryPlatforms.clear()
        deliveryPlatforms.add(DeliveryPlatformModel("self_delivery"))
        val shopId = ShopUtil.resolveShopId(shopRepository)
        val shopSetting = shopRepository.getDeliverySettingPad(
            shopId
        )
        if (shopSetting != null && !shopSetting.delivery_platforms.isNullOrEmpty()) {
            deliveryPlatforms.addAll(shopSetting.delivery_platforms!!.filter { it.status == "on" })
        }

        selectedPlatform().value = deliveryPlatforms.firstOrNull()
        val setting = shopRepository.getChooseOrderTypeCache()
        // Prefers the platform saved in the order-type cache and falls back to the first entry,
        // which is the fixed self_delivery one.
        selectedPlatform().value = deliveryPlatforms.firstOrNull {
            it.platform == setting.platform
        } ?: deliveryPlatforms.firstOrNull()
        // This launches a coroutine, so its orderType change can land after the assignments below.
        // Both map the same platform to the same order type.
        selectDeliveryPlatform(selectedPlatform().value)

        // 选择下单类型
        val selected = selectedPlatform().value
        if (selected?.platform == "in-store") {
            orderType = "in-store"
        } else if (selected?.platform == "take-away") {
            orderType = "take-away"
        } else if (selected?.platform != null) {
            orderType = "self_delivery"
        }
    }

    fun updateSeatSettings() {
        // Example: requires_guest_count is on, the customer display is on and the order is
        // in-store with no gift card or bar tab, so a guest count is required. A take-away order
        // never requires one.
        val isEnableTableService = DisplayStateStore.watchCustomDisplayState().value
        val orderSetting = ShopUtil.getOrderSetting()
        this.guestCountRequired.value = orderSetting?.requires_guest_count.orFalse()
                && isEnableTableService
                && orderType == "in-store"
                && !isGiftCard
                && barTabId().isNullOrEmpty()
        // Seat ordering applies to in-store orders with order_by_seat and the customer display on,
        // or to take-away orders with order_by_guest. Gift cards and bar tabs always turn it off.
        orderBySeat().value =
            ((orderSetting?.order_by_seat.orFalse()
                    && isEnableTableService
                    && orderType == "in-store")
                    || (orderSetting?.order_by_guest.orFalse()
                    && orderType == "take-away"))
                    && !isGiftCard
                    && barTabId().isNullOrEmpty()
        // Resets the chosen seat to 1 whenever seat ordering is on.
        if (orderBySeat().value) {
            selectedSeat().value = 1
        }
    }

    /**
     * 根据开单参数初始化订单信息
     */
    fun initOrderParams(d: EmptyPlaceOrderParamsModel?) {
        // Missing parameters, or a missing orderType, default the order to in-store.
        viewModelScope.launch {
            if (d == null || d.orderType == null) {
                orderType = "in-store"
            } else {
                orderType = d.orderType
            }

            this@CommonOrderViewModel.subTypeShow =
                (if (d != null) {
                    d.resolveSubTypeShow()
                } else {
                    null
                }) ?: ""
            this@CommonOrderViewModel.subType =
                (if (d != null) {
                    d.resolveSubType()
                } else {
                    null
                }) ?: ""

            // 获取外卖列表
            if (this@CommonOrderViewModel.orderType == "self_delivery") {
                // Runs before resetState, and it also calls selectDeliveryPlatform, which writes
                // orderType and the platform cache.
                this@CommonOrderViewModel.loadDeliveryPlatforms()
            }
            super.resetState()
            val userInfo = loginService.getUserInfo()
            this@CommonOrderViewModel.user = userInfo?.user
            payType.value = ShopUtil.getServiceMethod(shopRepository)
            this@CommonOrderViewModel.isGiftCard = d?.isGiftCard ?: false
            this@CommonOrderViewModel.tableId = d?.tableId ?: ""
            this@CommonOrderViewModel.tableNum = d?.tableNum ?: ""
            // A null or empty name becomes "".
            this@CommonOrderViewModel.barTabName().value =
                d?.barTabName?.let { if (it.isNullOrEmpty()) "" else it } ?: ""
            this@CommonOrderViewModel.barTabId = d?.barTabId
            this@CommonOrderViewModel.preAuthAmount().value = d?.barTabPreAuthAmount ?: 0L
            this@CommonOrderViewModel.barTabStatus().value = d?.barTabStatus
            this@CommonOrderViewModel.preAuthList().clear()
            d?.pre_auth_list?.let {
                this@CommonOrderViewModel.preAuthList().addAll(it)
            }
            d?.customerModel?.let {
                this@CommonOrderViewModel.setCustomer(it)
            }
            // Must follow the gift card and bar tab id assignments, because the seat rules read
            // both.
            this@CommonOrderViewModel.updateSeatSettings()
            if (!d?.barTabName.isNullOrEmpty()) {
                this@CommonOrderViewModel.barTabName().value = "${d?.barTabName}"
            }
            // Runs after setBarTabId, since it loads nothing without a bar tab id.
            this@CommonOrderViewModel.loadBarTabSetting()
            // Applied after updateSeatSettings, so a passed-in diner count survives the seat
            // reset.
            d?.selroRexNumber?.let {
                this@CommonOrderViewModel.peopleCount().value = it
            }

            val paymentConfiguration = ShopUtil.loadPaymentConfiguration(shopRepository, true)
            if (paymentConfiguration != null) {
                // The print setting is copied into orderInfo only when a payment configuration
                // could be loaded.
                orderInfo().setPrintSetting(receiptPrintSetting())
            }

            if (this@CommonOrderViewModel.isGiftCard) {
                this@CommonOrderViewModel.setupGiftCard()
            }

            // Empty tables are loaded only for in-store orders that are not gift cards and only
            // while the customer display is off.
            if (!DisplayStateStore.watchCustomDisplayState().value && this@CommonOrderViewModel.orderType == "in-store" && !this@CommonOrderViewModel.isGiftCard) {
                loadEmptyTables()
            }
            refreshCart()
            refreshPrice()
        }
    }

    /**
     * bar tab 显示
     */
    fun refreshBarTab() {
        // Without the all_ongoing_order_view permission, only the current user's bar tabs are
        // fetched. A null user or a bar tab missing from the list leaves the state unchanged.
        viewModelScope.launch {
            val currentUser = AttendanceStateStore.currentUser.value
            val currentUserId =
                if (!currentUser.checkPermission("all_ongoing_order_view")) {
                    currentUser?.userId
                } else {
                    null
                }
            val shopId = ShopUtil.resolveShopId(shopRepository)
            val barTabList =
                barTabRepository.getBarTabList(shopId, "", userId = currentUserId).getOrNull()
            val targetBarTab = barTabList?.firstOrNull { it.id == barTabId() }
            if (targetBarTab != null) {
                preAuthAmount().value = targetBarTab.auth_amount ?: 0L
                barTabStatus().value = targetBarTab.status
                preAuthList().clear()
                targetBarTab.pre_auth_list?.let {
                    preAuthList().addAll(it)
                }
            }
        }
    }

    /**
     * 扫码后的数据
     */
    fun handleScanResult(data: Intent) {
        // Parses the scan against the shop's printers. A null type is ignored, "scan_type_crm"
        // searches for a customer, and any other type is treated as a dish code.
        viewModelScope.launch {
            val scanDataCrm = printerRepository.getPrinters(
                ShopUtil.resolveShopId(shopRepository)
            ).let {
                PrinterHelper.handleScanResult(it, data)
            }

            when (scanDataCrm["type"]) {
                null -> Unit

                "scan_type_crm" -> {
                    val customerId = scanDataCrm["value"]
                    if (customerId != null) {
                        searchCustomer(customerId)
                    }
                }

                else -> {
                    val barcodeId = scanDataCrm["value"]
                    if (barcodeId != null) {
                        addScannedDish(barcodeId.toString())
                    }
                }
            }
        }
    }

    /**
     * A dish barcode read by the scan gun: the dish with that code goes into the cart.
     */
    fun onScanCode(code: String) {
        viewModelScope.launch {
            addScannedDish(code)
        }
    }

    private suspend fun addScannedDish(code: String) {
        val entity = findDishByCode(code)
        // A dish is added only when its dishes_code starts with the scanned value.
        // Otherwise an error toast is shown.
        if (entity == null || !entity.dishes_code.startsWith(code)) {
            // 扫码后没有找到对应的商品
            ToastUtil.showFailureIcon(R.string.scan_add_fail)
        } else {
            addToShopCart(entity)
        }
    }

    fun searchCustomer(data: Any?) {
        viewModelScope.launch {
            // Kotlin's toString turns a null argument into the text "null". Only a successful
            // search replaces the customer, and failures are ignored.
            crmRepository.getCustomer(ShopUtil.resolveShopId(shopRepository), data.toString())
                .onSuccess { setCustomer(it) }
        }
    }

    /** Whether the diner-count dialog over the order screen is open (the cart header's people count). */
    val swipeCardPending = mutableStateOf(false)

    /** True while placeOrder sends the order: the cart header's order fields are locked meanwhile. */
    val isSubmitting = mutableStateOf(false)

    /** Whether the cart header's order fields (table, guests, seats) may still be changed. */
    val isEditable: State<Boolean> = derivedStateOf { !isSubmitting.value && !isOrderPlaced }

    /** Whether this screen's order was created and waits for checkout (placeOrder kept its id). */
    val isOrderPlaced: Boolean
        get() = orderId.isNotEmpty()

    /** The phone of the customer logged into the order, "" without one. */
    val customerPhone: String
        get() = customerForm.customer().value.phone.orEmpty()

    /** The cart header's title: the bar tab's name for a bar-tab order, else the order's sub type. */
    val orderTitle: String
        get() = if (!barTabId().isNullOrEmpty()) barTabName().value else subTypeShow

    /** Orders without a table (take-away, delivery) are called by a meal number, asked in the cart header. */
    val isOrderNumberRequired: Boolean
        get() = orderType != "in-store" && !isGiftCard

    /** The seats the cart header offers when ordering by seat: one per diner. */
    val selectedSeats: List<Int>
        get() = if (orderBySeat().value) (1..maxOf(peopleCount().value, 1)).toList() else emptyList()

    /** The seats holding dishes in the cart: they can't be dropped by lowering the diner count. */
    val lockedSeats: List<Int>
        get() = cartSeatMap.filterValues { it.isNotEmpty() }.keys.mapNotNull { it.toIntOrNull() }

    /** Makes [seat] the one new dishes go to. */
    fun switchSeat(seat: Int) {
        selectedSeat().value = seat
        refreshCart()
    }

    /** Whether the cart header's more-actions menu is open. */
    val showMoreDialog = mutableStateOf(false)

    /** The bar tab's payment: "auth" once a pre-authorisation covers it. */
    val paymentMethod = mutableStateOf("")

    /** Whether the close-bar-tab confirmation is shown (the bar tab dialog's close, pre-auth covering the order). */
    val showCloseMilaNix = mutableStateOf(false)

    /** The customer's delivery address chosen for a self-delivery order (an index into delivery_address). */
    val selfDeliveryOption: MutableState<Int?>
        get() = addressIndex

    /** The cart's notice banner: the last order went through but its kitchen ticket did not print. */
    val noticeText: State<String> = derivedStateOf {
        if (showKitchenPrintFailed.value) StringUtils.getString(R.string.order_success_but_kitchen_print_failed) else ""
    }

    /** Whether the notice banner's full text is shown in a dialog. */
    val showNoticeDialog = mutableStateOf(false)

    /** The open-price dishes of the order going to checkout, to confirm before the bill opens. */
    val openPriceVisibleState = mutableStateOf(false)
    val openPriceList = mutableStateListOf<OpenPriceListModel>()

    /** Called with true once the open prices are confirmed (see [checkOpenPriceBeforeCheckout]). */
    var onPriceCallback: ((Boolean) -> Unit)? = null
        private set

    fun setOnPriceCallback(callback: ((Boolean) -> Unit)?) {
        onPriceCallback = callback
    }

    /** Opens the bill of the order placeOrder created for checkout. */
    fun toCheckoutPage() {
        CheckoutRouter.openCheckout(orderId, orderBySeat().value)
    }

    /**
     * After a checkout order was created: its open-price dishes are listed for confirmation first
     * (the page's confirm dialog opens the bill), else the bill opens at once. Either way the page
     * then finishes as checkFinishAfterCheckout decides.
     */
    fun checkOpenPriceBeforeCheckout(activity: Activity?) {
        viewModelScope.launch {
            val items = orderRepository.getOpenPriceList(ShopUtil.getShopId(shopRepository), orderId)
                .getOrNull()?.items.orEmpty()
            if (items.isEmpty()) {
                checkFinishAfterCheckout(activity)
                return@launch
            }
            openPriceList.clear()
            // Changed prices first, as the order detail's confirm list shows them.
            openPriceList.addAll(items.sortedBy { it.is_change_price == false })
            setOnPriceCallback { confirmed ->
                if (confirmed) finishIfNeeded(activity)
            }
            openPriceVisibleState.value = true
        }
    }

    /** The customer displays (CDSManager's list) on which the order activity shows this order. */
    val customerDisplays = mutableStateListOf<CDSModel>()
}
