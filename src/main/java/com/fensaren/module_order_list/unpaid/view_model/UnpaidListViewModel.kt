/*
 * Drives an unpaid-orders screen with two paged lists: tab 0 holds sub-orders with status
 * UNCONFIRMED and tab 1 holds parent orders with status UNPAID. initPage picks the starting tab
 * from the shop's service method, builds both lists, loads the unconfirmed count, the history
 * permission and the shop version state. Each list keeps a mutable parameter map (orderListParam
 * for tab 0, extras for tab 1) that refresh functions rewrite in place before calling refresh on
 * the matching LazyPagingItems. Confirming or flagging the selected sub-order goes through
 * subOrderOperate and then refreshes the sub-order list and the count.
 */
package com.fensaren.module_order_list.unpaid.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import checkout.navigation.CheckoutRouter
import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.model.OrderListFilterModel
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.view_model.OrderListBaseViewModel
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import app.expiration.ExpiredConfigRepository
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import param.buildOrderListParam
import param.buildSubOrderListParam
import app.address.state.AddressFormState
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.TimeFormatUtil
import app.common.util.ToastUtil
import app.common.util.UserPermissionUtil

/**
 * Most functions launch their own coroutine in viewModelScope, so calls made one after another
 * only start in that order; they do not wait for each other.
 */
class UnpaidListViewModel(
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository
) : OrderListBaseViewModel(){
    // 状态与选中索引
    val tabIndex = mutableStateOf(0);  // 0-未审核订单, 1-未结账订单
    /**
     * Index into the current tab's list; switchTab resets it to 0, and the detail and confirm
     * paths check it against itemCount before reading an item.
     */
    var selectedIndex = mutableStateOf(0);
    // 所有需要初始化的loading状态
    val loadingStates:Array<MutableState<Boolean>>
            = arrayOf(
                isRefreshing,
                isSearchVisible
            )

    /**
     * Switching tabs also clears the search text, so the new tab's list starts unfiltered by
     * keyword.
     */
    fun switchTab(index: Int) {
        tabIndex.value = index
        selectedIndex.value = 0
        updateSearchText("")
    }

    // 未审核子订单入参
    var orderListParam:MutableMap<String,Any> = mutableMapOf()

    // 未结账账订单入参
    private suspend fun getOrderListParam(keyword: String?, orderTypes: List<String>?, payType:String?):MutableMap<String,Any>{

        // The shop id is fetched again on every call instead of being cached in the view model.
        val shopId = ShopUtil.getShopId(shopRepository);

        // The status is fixed, so this map always requests unpaid parent orders; only keyword,
        // type and payment method vary.
        val orderStatus = listOf("UNPAID")

        return orderRepository.buildOrderListParam(
            shopId,
            keyword,
            if (orderTypes.isNullOrEmpty()) null else typeFilterValues.getOrNull(0),
            orderStatus,
            payType
        )
    }

    var subOrderConfirmed:MutableState<Boolean> = mutableStateOf(false)
    var unConfirmedCount:MutableState<Int> = mutableStateOf(0)

    var orderMode:String= "";

    var orderTypes:List<String> = listOf();
    val orderTypeLabelRes = mutableStateOf(R.string.order_type);

    /**
     * Stores the built map in extras and then builds the parent-order flow from that same map, so
     * refreshOrder can update it later without creating a new flow.
     */
    fun getOrderUnpaidList(keyword: String? = null, orderTypes: List<String>? = null, payType:String? = null) {
        viewModelScope.launch {
            val param = getOrderListParam(keyword, orderTypes, payType)
            extras = param
            val data = orderRepository.getParentOrderList(this@UnpaidListViewModel.extras)
            pagingData = data
        }
    }

    /**
     * Builds the UNCONFIRMED sub-order map and flow; as in getOrderListParam, the type passed is
     * the first entry of typeFilterValues, used only when orderTypes is non-empty.
     */
    fun getSubOrderToConfirmList(keyword: String? = null, orderTypes: List<String>? = null) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            orderListParam = orderRepository.buildSubOrderListParam(
                shopId,
                keyword,
                if (orderTypes.isNullOrEmpty()) null else typeFilterValues.getOrNull(0),
                "UNCONFIRMED",
                null
            )
            pagingData3 = orderRepository.getSubOrderList(orderListParam)
        }
    }

    /**
     * Fields are reused for version data: city holds the shop name, postcode the version name,
     * addressId the whole days remaining, isDefault the expired flag and isLoading the flag for
     * showing the expiry prompt.
     */
    var shopVersionState = AddressFormState();

    /**
     * 刷新商店版本信息
     */
    private fun getShopVersion() {
        // The empty exception handler swallows every failure, so a failed version load leaves the
        // state at the values written before the failure.
        viewModelScope.launch(Dispatchers.Default+ CoroutineExceptionHandler { _, _ ->
        }) {
            shopVersionState.isLoading.value = false
            shopVersionState.isDefault.value = false
            shopVersionState.city.value = ShopUtil.getShopName(shopRepository)
            val shopVersion = ShopUtil.loadShopVersion(shopRepository, true, null)
            if (shopVersion != null) {
                // 取最早到期的版本
                val shopVersionItem = try {
                    // minBy throws NoSuchElementException on an empty list; the catch turns that
                    // into null, so a shop with no version items gets an empty name and an expiry
                    // base of 0.
                    shopVersion.items.minBy { it.expireAt }
                } catch (e: NoSuchElementException) {
                    null
                }
                val expireAt = shopVersionItem?.expireAt?.toLong()
                // Milliseconds from the start of today to expiry, e.g. an expiry 3 days and 5
                // hours after today's start gives 3 full days below.
                var curExpireAt = (expireAt ?: 0L) - TimeFormatUtil.getTodayStartMillis()
                // 是否过期
                if (shopVersionItem?.status == "expired") {
                    // A version whose status is "expired" is forced to -1 ms, which divides to 0
                    // days but still counts as expired in the check below.
                    curExpireAt = -1L
                }
                shopVersionState.postcode.value = shopVersionItem?.versionName ?: ""
                // 剩余时间
                shopVersionState.addressId.value = curExpireAt / (1000 * 60 * 60 * 24)
                val config = ExpiredConfigRepository.getExpiredConfigAt(2)
                if(curExpireAt < 0L) {
                    val days = config?.left_expiration_days?: 0
                    shopVersionState.isDefault.value = true //提示版本过期
                    // With the config missing the threshold is 0, so an expired version with 0 or
                    // fewer days left still turns the prompt on.
                    if (shopVersionState.addressId.value <= days) {
                        shopVersionState.isLoading.value = true
                    }
                }
            }
        }
    }

    val checkoutEnabled = mutableStateOf(false)

    /**
     * 结账提示: raised when checkout is asked for while sub-orders still wait for confirmation
     * (eat first, pay later: UnPaidBottomOperateView's onConfirmOrder); UnpaidListPage's CheckOutTip
     * shows the warning until it is dismissed.
     */
    val initialLoading = mutableStateOf(false)

    val operationVisible = mutableStateOf(false)

    // 是否看历史
    val historyEnabled = mutableStateOf(false);

    // 确认成功后最后确认的订单id
    var lastConfirmedSubOrderId:String = "";

    /**
     * 打开结算页面
     * @param goBack 是否是返回
     * @param onNoPermission 没有权限时的逻辑
     */
    fun openCheckView(goBack:Boolean,onNoPermission:()->Unit) {
        viewModelScope.launch {
            val permissionDenied = UserPermissionUtil.checkNoPermission("check_out");
            if (permissionDenied) {
                onNoPermission();
            } else {
                // Passes the order id saved by the last confirmation with openView set; it is an
                // empty string until such a confirmation succeeds.
                CheckoutRouter.openCheckout(
                    lastConfirmedSubOrderId,
                    goBack
                )
            }
        }
    }

    fun initPage() {
        viewModelScope.launch {
            orderMode = ShopUtil.getServiceMethod(shopRepository)
            // Only "eat_first_pay_later" shops open on the sub-order confirmation tab; any other
            // mode, including an empty string, opens the unpaid tab.
            if(orderMode == "eat_first_pay_later") {
                tabIndex.value = 0;
            } else {
                tabIndex.value = 1;
            }

            getOrderUnpaidList()
            getSubOrderToConfirmList()
            subOrderUnConfirmCount()
            // The load state is set right after the list functions launch their coroutines, so it
            // does not wait for the lists or the count to arrive.
            setLoadState(LoadState.Completed)
            historyEnabled.value = !UserPermissionUtil.checkNoPermission("view_history_order")
            getShopVersion()
        }
    }

    /**
     * 当前Tab对应的列表
     */
    fun currentPagingItems(): LazyPagingItems<OrderItemModel>? {
        // Tab 0 reads the sub-order list kept in this class; any other tab reads lazyPagingItems.
        return if (tabIndex.value == 0) pagingItems else lazyPagingItems
    }

    /**
     * 刷新当前列表
     */
    fun refreshCurrentList() {
        if(tabIndex.value == 0){
            pagingItems?.refresh()
        }else{
            lazyPagingItems?.refresh()
        }
    }

    fun refreshAll(){
        //  刷新子订单
        //  刷新未确认数量
        //  刷新父订单
        //  刷新版本信息
        refreshSubOrder()
        subOrderUnConfirmCount()
        refreshOrder()
        getShopVersion()
    }

    /**
     * Rebuilds the parent-order map from the current search text, type filter and payment method,
     * then copies it into extras in place so the map instance given to getParentOrderList stays
     * the same.
     */
    fun refreshOrder() {
        viewModelScope.launch {
            // 更新筛选值
            val param = getOrderListParam(
                searchText.value,
                typeFilterValues,
                paymentMethodValue
            )
            extras.clear()
            extras.putAll(param)
            lazyPagingItems?.refresh()
        }
    }

    fun refreshSubOrder() {
        viewModelScope.launch {
            // The map is cleared before the shop id lookup suspends and is refilled only after the
            // new parameters are built.
            orderListParam.clear()
            val params = orderListParam
            val shopId = ShopUtil.getShopId(shopRepository)
            val param = orderRepository.buildSubOrderListParam(
                shopId,
                searchText.value,
                if(orderTypes.isEmpty()) null else orderTypes.getOrNull(0),
                "UNCONFIRMED",
                null
            )
            params.putAll(param)
            pagingItems?.refresh()
        }
    }

    // 获取到订单详情
    fun openOrderDetail(
        detailViewModel: OrderDetailViewModel,
        pagingItems: LazyPagingItems<OrderItemModel>?
    ) {
        // A null list or an out-of-range index marks the detail as not loaded; a null item at a
        // valid index leaves the detail state unchanged.
        if (pagingItems != null && pagingItems.itemCount > selectedIndex.value) {
            val orderItem = pagingItems.get(selectedIndex.value)
            if (orderItem != null) {
                if(tabIndex.value == 0){
                    // Sub-orders load by sub_order_id; parent orders load by order_id.
                    detailViewModel.loadSubOrderDetail(orderItem.sub_order_id)
                }else{
                    detailViewModel.loadOrderDetail(orderItem.order_id,true);
                }
            }
        } else {
            detailViewModel.detailLoaded = false;
        }
    }

    /**
     * 确认子订单
     */
    fun subOrderConfirm(
        openView: Boolean,
        orderDetail: OrderDetailModel,
    ) {
        // The action runs only when tab 0 is active and an item exists at selectedIndex.
        subOrderOperate { subOrderId, orderId ->
            val shopId = ShopUtil.getShopId(shopRepository)
            // 确认订单
            val result = orderRepository.subOrderConfirm(shopId, subOrderId)
            // 确认成功
            if (result.isSuccess) {
                val orderType = orderDetail.orderType
                // 自动打印本地单据
                viewModelScope.launch {
                    val printModel = OrderPrintModel()
                    printModel.orderId = orderId
                    printModel.orderType = "in_store"
                    printModel.subType = if (tabIndex.value == 0) {
                        orderDetail.subOrders?.lastOrNull()?.type ?: ""
                    } else {
                        orderDetail.orderType
                    }
                    printModel.tableId = orderDetail.table?.table_id ?: ""
                    printModel.subOrderId = subOrderId
                    ShopUtil.printOrder(shopRepository, "new_order_manual_confirm", printModel)
                }
                // 更新UI
                withContext(Dispatchers.Main) {
                    if (openView) {
                        subOrderConfirmed.value = true
                        // Stores the parent order id, not the sub-order id; openCheckView passes
                        // this value to the checkout page.
                        lastConfirmedSubOrderId = orderId;
                    } else {
                        ToastUtil.showPlainRes(R.string.successfully_confirmed)
                    }
                    //  刷新子订单
                    refreshSubOrder()
                    // 修改数量
                    subOrderUnConfirmCount()
                }
            }
        }
    }

    fun subOrderMarkAbnormal() {
        subOrderOperate { subOrderId, _ ->
            val result = orderRepository.subOrderMarkAbnormal(subOrderId)

            if (result.isSuccess) {
                ToastUtil.showPlainRes(R.string.successfully_marked_abnormal)
                refreshSubOrder()
                subOrderUnConfirmCount()
            }
        }
    }

    /**
     * Shared guard for sub-order actions: the selected item is read in the launched coroutine, and
     * its sub-order id and order id are passed to the action.
     */
    fun subOrderOperate(action: suspend (subOrderId:String, orderId:String) -> Unit){
        viewModelScope.launch {
            currentPagingItems()?.let {
                if (it.itemCount > selectedIndex.value) {
                    val item = it.get(selectedIndex.value)
                    if(item != null && tabIndex.value == 0) {
                        action(item.sub_order_id, item.order_id)
                    }
                }
            }
        }
    }

    /**
     * 更新未确认订单数量
     */
    fun subOrderUnConfirmCount() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val result = orderRepository.getUnconfirmedSubOrderQuantity(shopId)

            if (result.isSuccess) {
                // A failed request keeps the previous count; a successful result with no value
                // sets it to 0.
                unConfirmedCount.value = result.getOrNull() ?: 0
            }
        }
    }

    /**
     * On tab 0 only the Type filter is applied here; other filter types change nothing but still
     * trigger onFilterChanged. Tab 1 uses the base class handling.
     */
    override fun applyFilter(select: OrderListFilterModel) {
        if (tabIndex.value == 0) {
            // 订单类型筛选项对应的类型值
            val typeMap by lazy {
                mapOf(
                    FilterSubType.TypeAll to null,
                    FilterSubType.TypeDineIn to listOf("in-store"),
                    FilterSubType.TypeTakeAway to listOf("take-away"),
                    FilterSubType.TypeDelivery to listOf("merchant-delivered")
                )
            }
            when (select.filterType) {
                FilterType.Type -> {
                    // TypeAll maps to null, which the elvis turns into an empty list;
                    // refreshSubOrder then sends no type.
                    orderTypes = typeMap[select.filterSubType] ?: listOf()
                    // The default label is shown for TypeAll; any other choice shows its own
                    // string resource.
                    orderTypeLabelRes.value = if (select.filterSubType == FilterSubType.TypeAll) {
                        R.string.order_type
                    } else {
                        select.stringRes
                    }
                }
                else -> {}
            }
            onFilterChanged()
        } else {
            super.applyFilter(select)
        }
    }

    /**
     * Tab 0 refreshes the sub-orders and the unconfirmed count, since filtering changes both; tab
     * 1 only rebuilds and refreshes the parent orders.
     */
    override fun onFilterChanged() {
        if (tabIndex.value == 0) {
            refreshSubOrder()
            subOrderUnConfirmCount()
        } else {
            refreshOrder()
        }
    }

    /**
     * Flow built by getSubOrderToConfirmList for tab 0.
     */
    var pagingData3: Flow<PagingData<OrderItemModel>>? = null
    /**
     * Collected tab 0 list; this class only reads and refreshes it and never assigns it.
     */
    var pagingItems: LazyPagingItems<OrderItemModel>? = null
}
