/*
 * Holds the state of an order detail screen: the order in one of two formats, its switchable
 * payment channels, checkout records, permissions, the refund-inventory choice, and the way into
 * checkout. initPage stores the order id and the isOrderV4 flag before anything loads, because
 * loadOrderDetail, loadPaymentSetting and currentOrderDetail all branch on that flag.
 * loadOrderDetail fills orderDetailV4 or orderDetail3. loadPaymentSetting reads those details to
 * narrow payChannelList, so it needs a loaded order first. selectedChannelIndex and the labels
 * from getPaymentChannelNames both follow payChannelList's order. Compose states drive the UI, and
 * eventFlow tells the page to close when a first load fails.
 */
package com.fensaren.module_order_list.detail.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import app.orderlist.events.OrderListEventHolder
import preference.PreferenceStore
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.PayInfo
import com.fensaren.data.order.model.detail_v2.PayRecord
import com.fensaren.data.order.model.detail_v2.ThirdPartyPaymentInfoList
import com.fensaren.data.order.model.detail_v2.ext.containsPaymentMethods4OnlineRefunds
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.detail_v2.ext.isSeatOrder
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.model.detail_v4.ext.containsPaymentMethods4OnlineRefunds as containsPaymentMethodsV4
import com.fensaren.data.order.model.detail_v4.ext.flatTransactionList as flatTransactionListV4
import com.fensaren.data.order.model.detail_v4.ext.transferToV3
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_checkout.model.refund_not_support_list
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.model.OrderListEventModel
import app.events2.HistoryRefreshEvents
import app.settings.ShopSettingsState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.pricing.PaymentChannels
import app.ext.emitAndAwait
import user.UserRepository
import checkout.navigation.CheckoutRouter
import app.common.util.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil
import app.common.util.UserPermissionUtil

/**
 * Passes five of its six repositories to OrderBaseViewModel and keeps orderRepository for itself,
 * for order reads, sub-order marking and payment-channel updates.
 */
class OrderDetailViewModel(
    private val shopRepository: ShopRepository,
    private val checkoutRepository: CheckoutRepository,
    private val dishRepository: DishRepository,
    private val barTabRepository: BarTabRepository,
    private val userRepository: UserRepository,
    private val orderRepository: OrderRepository,
) : OrderBaseViewModel(shopRepository, dishRepository, barTabRepository, userRepository, checkoutRepository) {


    /**
     * 支付配置
     */
    var paymentConfiguration: PaymentConfigurationModel? = null

    /**
     * 是否由账单列表进入
     */
    var isFromListPage = false


    /**
     * 是否有带议价的商品
     */
    var hasOpenPriceList = mutableStateOf(false)

    /**
     * 议价商品列表
     */
    val openPriceList = mutableStateListOf<OpenPriceListModel>()

    /**
     * 店铺运营设置
     */
    var shopOperateSetting: ShopOperateSettingModel? = null

    /**
     * 侧边类型index
     */
    var detailIndexState = mutableStateOf(0)

    /**
     * 页面加载状态
     */
    var detailLoadState by mutableStateOf(LoadState.Loading)

    /**
     * 切换支付方式
     */
    val payChannelList = mutableStateListOf<PayChannelListModel>()
    /**
     * changePaymentChannel and changePaymentMethod read this record, and its checkout_record_id
     * becomes the request's record id, or an empty string when the record or id is null.
     */
    var payRecord: PayRecord? = null
    /**
     * Its pay_channel is the channel that changePaymentMethod reports as the one being replaced,
     * or an empty string when null.
     */
    var payInfo: PayInfo? = null
    /**
     * Position in payChannelList of the channel the user picked; null makes both change methods
     * return without a request, so a value must lie within the list as it stands when they run.
     */
    var selectedChannelIndex: Int? = null

    /**
     * 订单详情加载任务
     */
    private var orderDetailJob: Job? = null

    var pendingDetailIndex = 0

    /**
     * 订单id
     */
    var orderDetailId = ""

    /**
     * 详细是否已加载
     */
    var detailLoaded by mutableStateOf(false)

    /**
     * 详情刷新
     */
    var detailRefreshing by mutableStateOf(false)

    /**
     * 订单详情
     */
    var orderDetail3 by mutableStateOf(OrderDetailModel())

    /**
     * 订单详情v4
     */
    var orderDetailV4 by mutableStateOf(OrderDetailV4())

    /**
     * 事件通知
     */
    val eventFlow = MutableSharedFlow<EventModel>()

    /**
     * 列表中所选订单的桌号/取餐号
     */
    val tableOrMealNumState = mutableStateOf("")

    /**
     * 订单状态
     */
    val statusState = mutableStateOf("")

    /**
     * 结账记录
     */
    var checkoutHistoryList = mutableListOf<CheckoutHistoryModel>()
    /**
     * True only after the latest successful loadCheckoutHistory returned a non-empty list, and
     * getHistoryDialogData returns nothing while it is false.
     */
    val hasCheckoutHistory = mutableStateOf(false)

    /**
     * 是否有退款权限
     */
    val canRefund = mutableStateOf(true)

    /**
     * 无结账权限弹窗
     */
    val showNoPermissionDialog = mutableStateOf(false)

    /**
     * 订单详情抽屉 / 结账记录弹窗 / 小费录入弹窗 (the history detail panel's bottom bar opens them)
     */
    private val detailDrawerVisible = mutableStateOf(false)
    private val historyDialogVisible = mutableStateOf(false)
    private val tipsInputVisible = mutableStateOf(false)

    /**
     * Each getter returns the state object itself rather than its value, so the UI can open or
     * close the panel by writing to it.
     */
    fun getShowDetailDrawer(): MutableState<Boolean> = detailDrawerVisible

    fun getShowHistoryDialog(): MutableState<Boolean> = historyDialogVisible

    fun getShowTipsInput(): MutableState<Boolean> = tipsInputVisible

    /**
     * The checkout records of the shown order, as [loadCheckoutHistory] loaded them (empty until then).
     */
    fun getHistoryDialogData(): List<CheckoutHistoryModel> =
        if (hasCheckoutHistory.value) checkoutHistoryList.toList() else emptyList()

    /**
     * Whether an order's detail is loaded (a detail with no order id is the empty one before any load).
     */
    fun hasOrderDetail(): Boolean = orderDetail3.orderId.isNotEmpty()

    private var pageOpened by mutableStateOf(true)

    /**
     * 是否开启了存货联动
     */
    var isInventoryLinkActive by mutableStateOf(true)

    /**
     * 退款回补库存
     */
    var selectRefundInventory: MutableState<Boolean?> = mutableStateOf(null)

    /**
     * 是否有修改支付方式的权限
     */
    var canChangePaymentMethod = mutableStateOf(false)

    var refundFlag = mutableStateOf(false)

    /**
     * 是否需要输入人数的开关
     */
    val requiresGuestCount = mutableStateOf(false)

    /**
     * 电子发票
     */
    val eInvoiceSetting = mutableStateOf<EInvoiceSettingModel?>(null)

    val paymentStatus = mutableStateOf("")

    /**
     * 是否为order v4
     */
    val isOrderV4 = mutableStateOf(false)

    /**
     * 当前订单详情
     */
    val currentOrderDetail: OrderDetailModel
        get() = if (isOrderV4.value) {
            // Converts on every read, so the result always reflects the orderDetailV4 held at that
            // moment.
            orderDetailV4.transferToV3()
        } else {
            orderDetail3
        }

    /**
     * 加载经典模式订单商品带议价列表
     */
    fun loadOpenPriceList() {
        // Goes to checkout directly when the order has no open-price items or the request fails;
        // otherwise it sets hasOpenPriceList so the UI shows those items first.
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val result = orderRepository.getOpenPriceList(shopId, orderDetailId)
            result.onSuccess {
                // Clearing first means a reload replaces the list instead of appending duplicates.
                openPriceList.clear()
                it?.items?.forEach { item ->
                    openPriceList.add(item)
                }
                if (openPriceList.size > 0) {
                    if (openPriceList.size > 1) {
                        // The key is true for items whose is_change_price is false, and false
                        // sorts before true, so those items go last. For example, [false, true,
                        // null] gives keys [true, false, false] and the order [true, null, false],
                        // since sortBy is stable.
                        openPriceList.sortBy { dish -> dish.is_change_price == false }
                    }
                    hasOpenPriceList.value = true
                } else {
                    // For a bar tab order the seat flag is forced to false, and the bar tab
                    // customer name goes along with the order id.
                    CheckoutRouter.openCheckout(
                        orderDetailId,
                        if (orderDetail3.isBarTabOrder()) false else orderDetail3.isSeatOrder(),
                        orderDetail3.bar_tab_info?.customer_name
                    )
                }
            }
            result.onFailure {
                CheckoutRouter.openCheckout(
                    orderDetailId,
                    if (orderDetail3.isBarTabOrder()) false else orderDetail3.isSeatOrder(),
                    orderDetail3.bar_tab_info?.customer_name
                )
            }
        }
    }

    /**
     * 加载订单详情
     */
    fun loadOrderDetail(orderDetailId: String, isInitAndRefunded: Boolean) {
        // Stored before the request so other calls use this id at once; a successful response then
        // replaces it with the id the server returns.
        this.orderDetailId = orderDetailId
        detailLoadState = LoadState.Loading
        // Stops an earlier load that is still running, so its results cannot be written after this
        // newer one's.
        orderDetailJob?.cancel()
        orderDetailJob = viewModelScope.launch {
            // Reset to false here and set to true only at the end of a successful load that was
            // asked to refresh, so observers see a change on each such load.
            detailRefreshing = false
            if (isOrderV4.value) {
                val requestResult =
                    orderRepository.getOrderDetailByOrderIdV4(orderDetailId, ShopUtil.getShopId(shopRepository))
                requestResult.onSuccess {
                    this@OrderDetailViewModel.orderDetailId = it.order_id
                    orderDetailV4 = it
                    statusState.value = it.status ?: ""

                    // The parent detail is also fetched in v4 mode because loadOpenPriceList and
                    // the bar tab checks read orderDetail3 whatever the format.
                    val rep =
                        orderRepository.getParentOrderDetail(orderDetailId, ShopUtil.getShopId(shopRepository), false)
                    // A failed parent-detail request is ignored, and orderDetail3 keeps its
                    // previous value.
                    if (rep.isSuccess) {
                        val detail = rep.getOrThrow()
                        orderDetail3 = detail
                    }
                }
                // Runs after the first onSuccess block returns, so the state is marked complete
                // only once both details are assigned.
                requestResult.onSuccess {
                    detailLoadState = LoadState.Completed
                    updateRequiresGuestCount()
                    detailLoaded = true
                    if (isInitAndRefunded) {
                        detailRefreshing = true
                    }
                }
                // On failure the state stays Loading; an earlier loaded detail only clears
                // detailLoaded, while a failed first load tells the page to close.
                requestResult.onFailure {
                    detailLoadState = LoadState.Loading
                    if (detailLoaded) {
                        detailLoaded = false
                    } else {
                        // Launched in viewModelScope instead of inside orderDetailJob, so
                        // cancelling the load job does not drop the close event.
                        viewModelScope.launch {
                            eventFlow.emitAndAwait(
                                EventModel("event_finish_order_detail_page", orderDetailId)
                            )
                        }
                    }
                }
            } else {
                // In the classic format the parent detail is the primary source, and the v4
                // request only adds bills.
                val requestResult =
                    orderRepository.getParentOrderDetail(orderDetailId, ShopUtil.getShopId(shopRepository), false)
                requestResult.onSuccess {
                    val detail = it
                    this@OrderDetailViewModel.orderDetailId = detail.orderId
                    orderDetail3 = detail

                    // With bills enabled, the v4 detail is fetched only to copy its bill_list.
                    if (ShopSettingsState.isBillEnabled) {
                        val v4result = orderRepository.getOrderDetailByOrderIdV4(
                            this@OrderDetailViewModel.orderDetailId,
                            ShopUtil.getShopId(shopRepository)
                        )
                        v4result.onSuccess { v4detail ->
                            if (v4detail.order_id == orderDetailId) {
                                // This assigns into the existing orderDetail3 object instead of
                                // replacing it.
                                orderDetail3.billList = v4detail.bill_list
                            }
                        }
                    }
                    // Bar tab orders also pass the detail to updateBarTabInfo from the base class.
                    if (orderDetail3.isBarTabOrder()) {
                        //展示bar tab信息
                        updateBarTabInfo(orderDetail3)
                    }
                    statusState.value = detail.status
                }
                requestResult.onSuccess {
                    detailLoadState = LoadState.Completed
                    updateRequiresGuestCount()
                    detailLoaded = true
                    if (isInitAndRefunded) {
                        detailRefreshing = true
                    }
                }
                requestResult.onFailure {
                    detailLoadState = LoadState.Loading
                    if (detailLoaded) {
                        detailLoaded = false
                    } else {
                        viewModelScope.launch {
                            eventFlow.emitAndAwait(
                                EventModel("event_finish_order_detail_page", orderDetailId)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * 加载支付配置
     */
    fun loadPaymentSetting(): Job {
        // Returns the job so that callers such as getPaymentChannelNames can wait for
        // payChannelList to be filled.
        return viewModelScope.launch {
            paymentConfiguration = ShopUtil.loadPaymentConfiguration(shopRepository, true)
            payChannelList.clear()
            paymentConfiguration?.payChannelList?.forEach {
                // The first pass keeps channels that are open and not in refund_not_support_list.
                if (it.is_open && !refund_not_support_list.contains(it.enum)) {
                    payChannelList.add(it)
                }
            }
            // Whether the order was paid through an online channel is read from whichever detail
            // format is active.
            val hasOnlinePaymentMethod = when (isOrderV4.value) {
                true -> orderDetailV4.containsPaymentMethodsV4()
                false -> orderDetail3.containsPaymentMethods4OnlineRefunds()
            }
            val platforms = when (isOrderV4.value) {
                true -> {
                    // In v4 mode the flattened transactions become ThirdPartyPaymentInfoList
                    // entries that carry only channel and sub-channel, matching the shape the
                    // classic detail already holds.
                    orderDetailV4.flatTransactionListV4()?.map {
                        ThirdPartyPaymentInfoList(
                            pay_channel = it.pay_channel,
                            pay_sub_channel = it.pay_sub_channel
                        )
                    }
                }

                false -> orderDetail3.third_party_payment_info_list
            }
            // When the order has an online payment, the first pass is replaced by the configured
            // channels that match one of the order's platforms, and that list is filtered only by
            // this matching.
            if (hasOnlinePaymentMethod) {
                val list =
                    paymentConfiguration?.payChannelList?.filter { payChannelItem ->
                        platforms?.any {
                            // This writes "card_present" into the platform entry itself before it
                            // is compared.
                            if (it.platform == "ady") {
                                it.pay_sub_channel = "card_present"
                            }
                            // A platform matches a channel when platform equals enum and, if the
                            // sub-channel is set, it equals method_enum. A platform with an empty
                            // sub-channel matches every channel of that enum, while sub-channel
                            // "card_present" matches only the channel whose method_enum is
                            // "card_present".
                            it.platform == payChannelItem.enum && if (!it.pay_sub_channel.isNullOrEmpty()) {
                                it.pay_sub_channel == payChannelItem.method_enum
                            } else {
                                true
                            }
                        } ?: false
                    } ?: emptyList()
                payChannelList.clear()
                payChannelList.addAll(list)
            }
        }
    }

    /**
     * 获取可用的支付方式
     */
    suspend fun getPaymentChannelNames(): List<String> {
        // The names are read once the reload has filled payChannelList, so each name's position is
        // its channel's index there.
        loadPaymentSetting().join()
        return mutableListOf<String>().also { tempList ->
            payChannelList.forEach { payChannelListModelItem ->
                val type = payChannelListModelItem.enum
                // Channels with an enum get a label from PaymentChannels using the enum and
                // method_enum; channels without one fall back to their name, or an empty string.
                val channelName = if (type.isNullOrEmpty().not()) {
                    PaymentChannels.getPayChannelLabel(
                        type!!, payChannelListModelItem.method_enum
                    )
                } else payChannelListModelItem.name.orEmpty()
                tempList.add(channelName)
            }
        }
    }

    /**
     * 加载退款权限
     */
    fun loadRefundPermission() {
        viewModelScope.launch {
            // Does nothing while shop settings are still loading, and it only ever sets canRefund
            // to false, never back to true.
            if (ShopSettingsState.loadingFlow.value) {
                return@launch
            }
            if (UserPermissionUtil.checkNoPermission("refund")) {
                canRefund.value = false
            }
        }
    }

    /**
     * 加载子订单详情
     */
    fun loadSubOrderDetail(subOrderId: String) {
        // Sets no orderDetailJob, so this load is separate from the cancelling done in
        // loadOrderDetail.
        detailLoadState = LoadState.Loading
        viewModelScope.launch {
            detailRefreshing = false
            val shopId = ShopUtil.getShopId(shopRepository)
            val requestResult = orderRepository.getNewSubOrderDetail(subOrderId, shopId)
            requestResult.onSuccess {
                detailLoadState = LoadState.Completed
                orderDetailId = it.id
                statusState.value = it.status.orEmpty()
                // The sub-order is wrapped in a new empty OrderDetailModel as its only sub-order,
                // so the screen reads it like a parent order's detail.
                orderDetail3 = OrderDetailModel()
                orderDetail3.subOrders = listOf(it)
                // Set to true after every successful sub-order load, because the state was reset
                // to false at the start.
                detailRefreshing = true
            }
            requestResult.onFailure {
                detailLoadState = LoadState.Loading
            }
        }
    }

    /**
     * 是否需要输入人数的开关更新
     */
    fun updateRequiresGuestCount() {
        val model = ShopUtil.getOrderSetting()
        // Only an explicit true from the order setting turns the requirement on, and a null
        // setting counts as false.
        requiresGuestCount.value = model?.requires_guest_count == true
    }

    /**
     * The fields are assigned before the coroutine starts, so loadOrderDetail sees the right id
     * and format. The permission check and the payment configuration load finish before the detail
     * load begins.
     */
    fun initPage(FromListPage: Boolean = false, orderId: String, isOrderV4: Boolean = false, refund: Boolean) {
        orderDetailId = orderId
        isFromListPage = FromListPage
        this.isOrderV4.value = isOrderV4
        viewModelScope.launch {
            canChangePaymentMethod.value =
                UserPermissionUtil.checkPermission("change_payment_method")
            paymentConfiguration = ShopUtil.loadPaymentConfiguration(shopRepository, true)
            // The refund argument becomes isInitAndRefunded, so a refund entry flips
            // detailRefreshing once the detail arrives.
            loadOrderDetail(orderId, refund)
        }
    }


    fun initPageData() {
        viewModelScope.launch {
            canChangePaymentMethod.value =
                UserPermissionUtil.checkPermission("change_payment_method")
            shopOperateSetting = ShopUtil.loadOperateSetting(shopRepository, true)
            eInvoiceSetting.value = ShopUtil.loadEInvoiceSetting(shopRepository)
            // Only the status "activated" turns inventory linking on.
            isInventoryLinkActive =
                shopOperateSetting?.inventory_link_status == "activated"
            // Without inventory linking the refund-inventory choice is null; with it, the stored
            // preference is restored, defaulting to false.
            if (isInventoryLinkActive.not()) {
                selectRefundInventory.value = null
            } else {
                selectRefundInventory.value = PreferenceStore.get(
                    Utils.getApp(),
                    "preference_key_select_refund_inventory",
                    false
                )
            }
        }
    }

    /**
     * 标记请求异常
     */
    fun markAsAbnormal(subOrderId: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            val result = orderRepository.subOrderMarkAbnormal(subOrderId)
            result.onSuccess {
                // Reloads with isInitAndRefunded set to true so the screen refreshes.
                // loadOrderDetail returns as soon as its job is launched, so onSuccess runs before
                // the reload completes.
                loadOrderDetail(orderDetailId, true)
                onSuccess()
            }
        }
    }

    /**
     * 改变详细index
     */
    fun setDetailIndex(index: Int) {
        viewModelScope.launch {
            detailIndexState.value = index
            // Setting the index also signals the history list through HistoryRefreshEvents.
            HistoryRefreshEvents.emitRefreshHistoryListSelectDetail()
        }
    }

    /**
     * 改变已修改过的支付方式
     */
    fun changePaymentChannel() {
        viewModelScope.launch {
            val index = selectedChannelIndex ?: return@launch
            val item = payChannelList[index]
            // The channel is sent as its enum, or as its name when it has no enum.
            val paymentChannel = if (item.enum.isNullOrEmpty().not()) item.enum!! else item.name.orEmpty()
            val recordId = payRecord?.checkout_record_id ?: ""
            // Unlike changePaymentMethod, this request takes its from-channel from
            // change_info.change_method and goes through orderChangeChannelUpdate.
            val fromChannel = payRecord?.change_info?.change_method ?: ""
            val shopId = ShopUtil.getShopId(shopRepository)
            val r = orderRepository.orderChangeChannelUpdate(recordId, paymentChannel, fromChannel, shopId)
            r.onSuccess {
                ToastUtil.showIconResToast(R.string.common_success, R.drawable.ic_common_success)
                // On success, an event asking the history list to refresh is put on the shared
                // holder.
                OrderListEventHolder.eventFlow.value =
                    OrderListEventModel("event_history_list_refresh")
            }
            r.onFailure {
                ToastUtil.showIconResToast(R.string.common_fail, R.drawable.ic_common_failure)
            }
        }
    }

    /**
     * 改变支付方式
     */
    fun changePaymentMethod() {
        viewModelScope.launch {
            val index = selectedChannelIndex ?: return@launch
            val item = payChannelList[index]
            val paymentChannel = if (item.enum.isNullOrEmpty().not()) item.enum!! else item.name.orEmpty()
            val recordId = payRecord?.checkout_record_id ?: ""
            // The from-channel here is the original payment channel taken from payInfo.
            val fromChannel = payInfo?.pay_channel ?: ""
            val shopId = ShopUtil.getShopId(shopRepository)
            val r = orderRepository.orderPayChannelUpdate(recordId, paymentChannel, fromChannel, shopId)
            r.onSuccess {
                ToastUtil.showIconResToast(R.string.common_success, R.drawable.ic_common_success)
                OrderListEventHolder.eventFlow.value =
                    OrderListEventModel("event_history_list_refresh")
            }
            r.onFailure {
                ToastUtil.showIconResToast(R.string.common_fail, R.drawable.ic_common_failure)
            }
        }
    }

    /**
     * 加载经典模式订单结账记录
     */
    fun loadCheckoutHistory() {
        viewModelScope.launch {
            val result = checkoutRepository.getCheckoutHistory(orderDetailId, ShopUtil.getShopId(shopRepository))
            // A failed request leaves the earlier list and flag as they were.
            result.onSuccess {
                // A null or empty result clears the earlier list and hasCheckoutHistory.
                checkoutHistoryList.clear()
                hasCheckoutHistory.value = false
                if (!it.isNullOrEmpty()) {
                    checkoutHistoryList.addAll(it)
                    hasCheckoutHistory.value = true
                }
            }
        }
    }

    /**
     * 存货联动-用户选择是否回补库存
     */
    fun setupSelectRefundInventory(select: Boolean) {
        viewModelScope.launch {
            selectRefundInventory.value = select
            // Persisting the choice lets initPageData restore it the next time the page opens
            // while inventory linking is active.
            PreferenceStore.put(Utils.getApp(), "preference_key_select_refund_inventory", select)
        }
    }

    /**
     * 前往结账页
     */
    fun gotoCheckoutPage() {
        viewModelScope.launch {
            // Without checkout permission a dialog is shown; otherwise loadOpenPriceList decides
            // between the open-price items and checkout.
            if (UserPermissionUtil.checkNoPermission("check_out")) {
                showNoPermissionDialog.value = true
            } else {
                loadOpenPriceList()
            }
        }
    }

    /**
     * 获取订单列表中展示的表头list
     */
    fun orderListHeaderList(): List<Int> {
        val list = mutableListOf<Int>()
        list.addAll(
            listOf(
                R.string.order_list_header_id,
                R.string.order_list_header_table_or_meal_number,
                R.string.order_list_header_type,
                R.string.order_list_header_payment_method,
                R.string.order_list_header_status
            )
        )
        // The cashier and tips columns come between status and the time columns, and only when
        // symbolPrefix is true, which gives ten headers instead of eight.
        if (PriceFormatter.symbolPrefix) {
            list.addAll(
                listOf(
                    R.string.order_cashier,
                    R.string.tips_tips_status,
                )
            )
        }
        list.addAll(
            listOf(
                R.string.common_recent_update,
                R.string.order_list_header_order_time,
                R.string.order_list_header_payment_time,
            )
        )
        return list
    }
}
