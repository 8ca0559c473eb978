/*
 * Holds the home screen's state for a shop's ongoing orders and drives its loading. loadHomeData
 * runs loadShopSettings, which reads shop, delivery and permission settings into observable
 * Compose state and feature flags, then loads order counts, builds the order paging flow and
 * triggers a refresh; checkShopVersion runs alongside to fill versionState. Order lists come from
 * two paging flows, one for the filtered list and one for search, each backed by a parameter map
 * that the refresh methods rewrite in place before refreshing the paging items. Count results feed
 * filter availability, which keeps selectedFilterIndex on a filter with orders, and the delivery
 * filter can switch to a courier-grouped view loaded separately.
 */
package com.fensaren.module_home.new_ui

import user.UserRepository
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems
import checkout.CheckoutRouter
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.delivery.calrilio.repository.DeliverySettingRepository
import com.fensaren.data.order.data_source.OngoingOrderPageInfo
import com.fensaren.data.order.model.CourierProcessingOrderModel
import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.OngoingOrderCountModel
import com.fensaren.data.order.model.OngoingOrderItemModel
import com.fensaren.data.order.model.OrderListFilterModel
import com.fensaren.data.order.model.CalriLioOngoingOrderListModel
import com.fensaren.data.order.model.ThirdPartyOngoingOrderCountModel
import com.fensaren.data.order.model.detail_v2.OrderCourierInfoModel
import com.fensaren.data.order.model.isOrderPaid
import com.fensaren.data.order.model.isSelfDelivery
import com.fensaren.data.order.model.isSelfPickUp
import com.fensaren.data.order.model.isThirdParty
import com.fensaren.data.order.model.transferCalriLioOngoingOrderToOngoingOrder
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.checkPermission
import app.print2.DataCacheUtil
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.model.hasToConfirm
import com.fensaren.module_common.model.mapOrderStatusModel
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.project_common.cache.PreferenceCache
import com.fensaren.project_common.net.RequestTrace
import app.common.util.UserPermissionUtil
import common.ServerTime
import app.expiration.ExpiredConfigRepository
import ext.orFalse
import feature.HomeFeatureState
import guide.HomeGuide
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import locale.RegionUtil
import query.buildUnpaidOrderQuery
import reporting.ErrorReporter
import orders.OrderDetailRouter
import orders.TableOrderRouter
import orderstatus.OrderStatusAction
import app.order.status.OrderStrategyFactory
import router.DeliveryRouter
import session.UserSession
import theme.ColorOrderAll
import theme.ColorOrderDelivery
import theme.ColorOrderDineIn
import theme.ColorOrderSelfPickUp
import theme.ColorOrderTakeAway
import app.address.state.AddressFormState
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.ceil

/**
 * Also a lifecycle observer: onResume rechecks the battery optimization exemption, but it only
 * runs when this object is added as an observer to a lifecycle.
 */
class HomeViewModel(
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    private val deliverySettingRepository: DeliverySettingRepository,
    private val barTabRepository: BarTabRepository,
    private val orderRepository: OrderRepository,
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Latest operate settings read by loadShopSettings; null until then, and every flag derived
     * from it falls back to false while it is null.
     */
    private var shopOperateSetting: ShopOperateSettingModel? = null

    /**
     * Built by initOrderPaging and cached in viewModelScope so collectors share the loaded pages;
     * null until loadShopSettings has run.
     */
    var orderPagingFlow: Flow<PagingData<OngoingOrderItemModel>>? = null
        private set
    /**
     * Never assigned in this class; refreshOrders refreshes it only when it is non-null and logs
     * whether it was present.
     */
    var orderPagingItems: LazyPagingItems<OngoingOrderItemModel>? = null
    /**
     * Built by initSearchPaging; isSearchReady turns true only after this has been assigned.
     */
    var searchPagingFlow: Flow<PagingData<OngoingOrderItemModel>>? = null
    var searchPagingItems: LazyPagingItems<OngoingOrderItemModel>? = null

    val loadState: MutableState<LoadState> = mutableStateOf(LoadState.Loading)
    val isSearchReady = mutableStateOf(false)
    /**
     * Read by initOrderPaging and by both search builders, but not by the flat-list rebuild in
     * refreshOrders.
     */
    var keyword = mutableStateOf("")
        private set
    /**
     * Index into the list from getFilterModels, where 0 is the all-orders filter;
     * ensureSelectedFilterAvailable moves it when the chosen filter has no orders.
     */
    val selectedFilterIndex = mutableStateOf(0)
    /**
     * The same map instance is handed to the order paging flow; the refresh methods clear and
     * refill it instead of replacing it, so the flow keeps holding this object.
     */
    private var requestParams: MutableMap<String, Any?> = LinkedHashMap()
    /**
     * Shared by both refresh methods so every trace id gets a distinct suffix, even for two
     * refreshes started in the same millisecond.
     */
    private val requestCounter = AtomicLong(0L)
    private var searchRequestParams: MutableMap<String, Any?> = LinkedHashMap()

    /**
     * True while the delivery filter shows the courier-grouped view; set by refreshOrders on every
     * refresh.
     */
    val isDeliveryGrouping = mutableStateOf(false)
    val isDeliveryLoading = mutableStateOf(false)
    /**
     * This counter and the ones and lists below are filled by loadDeliveryProcessingOrders and
     * reset by clearDeliveryData.
     */
    val pendingCount = mutableStateOf(0)
    val unpaidFulfilledCount = mutableStateOf(0)
    val deliveringCount = mutableStateOf(0)
    val availableCourierCount = mutableStateOf(0)
    val pendingAssignmentItems: SnapshotStateList<OngoingOrderItemModel> = mutableStateListOf()
    val unpaidFulfilledItems: SnapshotStateList<OngoingOrderItemModel> = mutableStateListOf()
    val courierGroups: SnapshotStateList<CourierOrderGroup> = mutableStateListOf()

    /**
     * Filled by loadOrderCount and by the paging callbacks; null reads as zero in every count and
     * availability check.
     */
    val orderCount = mutableStateOf<OngoingOrderCountModel?>(null)
    val thirdPartyOrderCount = mutableStateOf<ThirdPartyOngoingOrderCountModel?>(null)
    val currentTab = mutableStateOf("new_home")
    /**
     * Set in loadShopSettings; buildOrderEntries returns nothing when both this and canPlaceOrder
     * are false.
     */
    private val canViewTable = mutableStateOf(false)
    private val canPlaceOrder = mutableStateOf(false)
    var versionState = AddressFormState()
        private set
    var requiresGuestCount = mutableStateOf(false)
        private set
    val isOrderByGuest = mutableStateOf(false)
    val needCheckoutAuthorization = mutableStateOf(false)
    /**
     * Starts true and is replaced by the real check in onResume and after each refreshOrders run.
     */
    val batteryOptimizationIgnored = mutableStateOf(true)
    val isShiftActive = mutableStateOf(true)
    val isDeliveryActivated = mutableStateOf(false)
    val isIvuOpen = mutableStateOf(false)
    /**
     * Starts at -1 and becomes 0 or the loaded value after the first onCalriLioListLoaded call.
     */
    val ivuNumberCount = mutableStateOf(-1)
    val showShiftTip = mutableStateOf(false)
    val handleOrderCount = mutableStateOf(0)
    val timeoutOrderCount = mutableStateOf(0)
    val unhandledOrderCount = mutableStateOf(0)
    /**
     * Rebuilt by updateOrderEntries, which loadShopSettings calls only after the permission flags
     * it depends on are set.
     */
    val orderEntries = mutableStateOf<List<OrderEntry>>(emptyList())

    /**
     * Runs on Dispatchers.Default and fills versionState; loadHomeData starts it alongside
     * loadShopSettings, so the two run concurrently.
     */
    private fun checkShopVersion() {
        // Failures of the version check are ignored
        viewModelScope.launch(Dispatchers.Default + CoroutineExceptionHandler { _, _ -> }) {
            // Flags are cleared first so an earlier result does not stay visible when this run
            // finds no version model or fails part way.
            versionState.isLoading.value = false
            versionState.isDefault.value = false
            versionState.city.value = ShopUtil.getShopName(shopRepository)
            val versionModel = ShopUtil.loadShopVersion(shopRepository, true, null)
            if (versionModel != null) {
                // The item that expires first decides the remaining time
                val earliestItem = try {
                    // minBy throws NoSuchElementException on an empty item list; catching it makes
                    // an empty list behave like having no item.
                    versionModel.items.minBy { it.expireAt.orEmpty() }
                } catch (e: NoSuchElementException) {
                    null
                }
                // A missing item or expire_at gives 0 here, so the remaining time turns negative
                // and the version counts as expired; a non-numeric value makes toLong throw,
                // ending the run after the flags were reset.
                val expireAt = earliestItem?.expireAt?.toLong()
                var remainingMillis = (expireAt ?: 0L) - ServerTime.now()
                // An item already marked expired is forced to -1 whatever its timestamp says,
                // which always lands in the expired branch below.
                if (earliestItem?.status == "expired") {
                    remainingMillis = -1L
                }
                versionState.postcode.value = earliestItem?.versionName ?: ""
                // Rounds up to whole days: 1.5 days (129600000 ms) gives 2. At -1 ms the ceil of a
                // tiny negative is 0, so isExpired, not the day count, marks expiry.
                versionState.addressId.value = ceil(remainingMillis.toDouble() / 86400000).toLong()
                // Days before expiry at which the reminder shows; example: with 7, 5 remaining
                // days show the reminder and 8 do not. Without a config it is 0, so only a day
                // count of exactly 0 qualifies.
                val reminderDays = ExpiredConfigRepository.getExpiredConfigAt(0)?.left_expiration_days ?: 0
                if (remainingMillis < 0L) {
                    versionState.isDefault.value = true
                    versionState.isLoading.value = true
                } else {
                    val remainingDays = versionState.addressId.value
                    if (remainingDays in 0L..reminderDays.toLong()) {
                        versionState.isLoading.value = true
                    }
                }
            }
        }
    }

    fun showGuide() {
        HomeGuide.show()
    }

    /**
     * Wrapper so non-suspending callers can rerun loadShopSettings, which also rebuilds the order
     * list and counts.
     */
    fun reloadShopSettings() {
        viewModelScope.launch {
            loadShopSettings()
        }
    }

    /**
     * Routes a tapped order: payable orders go to checkout or the table payment screen, all others
     * to the detail screen for their kind.
     */
    fun onOrderClick(order: OngoingOrderItemModel, isToCheckout: Boolean = false) {
        val flowSetting = ShopUtil.getOrderStatusFlowSetting()
        // The mode comes from the shop's flow setting for this order type; without a setting the
        // simple mode is assumed.
        val orderMode = flowSetting?.let { ShopUtil.getOrderMode(it, order.order_type) } ?: OrderMode.SIMPLE
        val isToPay =
            if (OrderStrategyFactory.create(orderMode).getNextAction(order.mapOrderStatusModel()) == OrderStatusAction.Finish) {
                listOf("kiosk", "e-menu").contains(order.origin)
            } else {
                !order.isOrderPaid()
            }
        if (isToPay) {
            // Direct checkout is used only when the caller asks for it and the order needs no
            // confirmation; every other payable order falls through to the table screen.
            if (isToCheckout && !order.hasToConfirm()) {
                viewModelScope.launch {
                    // When authorization is required, the flag is raised for the UI to handle
                    // instead of opening checkout.
                    if (UserPermissionUtil.checkNoPermission("check_out")) {
                        needCheckoutAuthorization.value = true
                    } else {
                        // The second argument is true only when ordering by guest is on and the
                        // order has at least one diner; a null diner count counts as 0.
                        CheckoutRouter.open(
                            order.order_id,
                            isOrderByGuest.value && (order.number_of_diners ?: 0) > 0,
                        )
                    }
                }
                return
            }
            // Null table number, table id, pick-up code and origin are passed as empty strings.
            TableOrderRouter.open(
                order.table_num ?: "",
                "to_pay",
                order.order_id,
                order.table_id ?: "",
                order.pick_up_code ?: "",
                order.is_table_order,
                order.order_type,
                order.origin ?: "",
                barTabName = order.bar_tab_name,
            )
            return
        }
        // Third-party is checked before the self pick-up and self delivery cases, so a third-party
        // order never reaches those routes.
        if (order.isThirdParty()) {
            DeliveryRouter.toThirdPartyOrderDetail(order.order_id)
            return
        }
        // Orders that are neither self pick-up nor self delivery use the general detail screen;
        // only the remaining ones reach the self order detail below.
        if (!order.isSelfPickUp() && !order.isSelfDelivery()) {
            OrderDetailRouter.open(order.order_id)
            return
        }
        DeliveryRouter.toSelfOrderDetail(order.order_id)
    }

    fun lastAvailableFilterIndex(): Int {
        // availability[0] belongs to the all-orders filter, which isFilterAvailable always reports
        // as available, so this is never below 0.
        return getFilterAvailability().indexOfLast { it }
    }

    fun requestIgnoreBatteryOptimizations() {
        // Only asks when the app is not already exempt from battery optimizations.
        if (!checkIgnoringBatteryOptimizations()) {
            val intent = Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context rather than from an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The package: URI names this app as the one to exempt.
            intent.data = Uri.parse("package:" + Utils.getApp().packageName)
            Utils.getApp().startActivity(intent)
        }
    }

    fun onShiftChanged(shiftViewModel: ShiftViewModel) {
        // Reloads every shop setting, which also rebuilds the order paging flow, counts and
        // entries.
        viewModelScope.launch {
            loadShopSettings()
        }
    }

    fun reloadDeliveryOrders() {
        viewModelScope.launch {
            loadDeliveryProcessingOrders()
        }
    }

    /**
     * Shared parameter builder for both paging flows and the flat refresh; keyword and order type
     * are optional, and isSearch marks search requests.
     */
    private suspend fun buildRequestParams(
        keyword: String? = null,
        orderType: FilterSubType? = null,
        isSearch: Boolean = false,
    ): Map<String, Any?> {
        // Without the permission to view all orders only the user's own orders are requested
        val userId = if (!UserSession.currentUser.value.checkPermission("all_ongoing_order_view")) {
            // The user id restricts results when the permission check fails; with no current user
            // it stays null.
            UserSession.currentUser.value?.userId
        } else {
            null
        }
        // Users whose role is the literal currier also pass their id as courier id, so both ids
        // can be set together. loadOrderCount and loadDeliveryProcessingOrders derive the same two
        // ids, which keeps counts and lists over the same orders.
        val courierId = if (UserSession.currentUser.value?.role == "currier") {
            UserSession.currentUser.value?.userId
        } else {
            null
        }
        val repository = orderRepository
        return repository.buildUnpaidOrderQuery(
            ShopUtil.getShopId(shopRepository),
            keyword,
            isSearch,
            orderType,
            userId,
            courierId,
        )
    }

    /**
     * Called with the pin list from the paging callbacks and with no model by the mark-viewed
     * methods; a null model resets isIvuOpen to false and ivuNumberCount to 0.
     */
    fun onCalriLioListLoaded(model: CalriLioOngoingOrderListModel? = null) {
        isIvuOpen.value = model?.is_open_ivu.orFalse()
        ivuNumberCount.value = model?.ivu_number_count ?: 0
        // loadOrderCount launches its own coroutine, so this outer launch only schedules it and
        // does not wait for the counts.
        viewModelScope.launch {
            loadOrderCount()
        }
    }

    fun getOrderCount(index: Int): Int {
        // Indexes with [] so an index outside the filter list throws, unlike isFilterAvailable.
        // Example: dine_in 3, take_away 2, delivery 1, pick_up 0, third-party self_delivery 4 and
        // self_pick_up 1 give 5 for delivery, 1 for self pick-up and 11 for all.
        return when (getFilterModels()[index].filterSubType) {
            FilterSubType.TypeDineIn -> orderCount.value?.dine_in ?: 0
            FilterSubType.TypeTakeAway -> orderCount.value?.take_away ?: 0
            // Delivery and self pick-up add the third-party counts to the shop's own counts for
            // the same kind.
            FilterSubType.TypeDelivery ->
                (orderCount.value?.delivery ?: 0) + (thirdPartyOrderCount.value?.self_delivery ?: 0)
            FilterSubType.DeliverySelfPickUp ->
                (orderCount.value?.pick_up ?: 0) + (thirdPartyOrderCount.value?.self_pick_up ?: 0)
            else -> (orderCount.value?.dine_in ?: 0) +
                (orderCount.value?.take_away ?: 0) +
                (orderCount.value?.delivery ?: 0) +
                (orderCount.value?.pick_up ?: 0) +
                (thirdPartyOrderCount.value?.self_delivery ?: 0) +
                (thirdPartyOrderCount.value?.self_pick_up ?: 0)
        }
    }

    // Moves the selection to the first filter that has orders when the current one has none
    private fun ensureSelectedFilterAvailable() {
        // Called whenever counts change. Example: with take-away selected (index 2) and its count
        // dropping to 0, the selection moves to index 0, since the all-orders filter is always
        // available.
        val availability = getFilterAvailability()
        val index = selectedFilterIndex.value
        // Out-of-range indexes are treated the same as unavailable ones.
        if (index < 0 || index >= availability.size || !availability[index]) {
            val firstAvailable = availability.indexOfFirst { it }
            if (firstAvailable != -1) {
                selectedFilterIndex.value = firstAvailable
            }
        }
    }

    fun loadOrderCount() {
        viewModelScope.launch {
            val userId = if (!UserSession.currentUser.value.checkPermission("all_ongoing_order_view")) {
                UserSession.currentUser.value?.userId
            } else {
                null
            }
            val courierId = if (UserSession.currentUser.value?.role == "currier") {
                UserSession.currentUser.value?.userId
            } else {
                null
            }
            val repository = orderRepository
            // Only a successful request updates orderCount; a failed one keeps the previous
            // counts.
            repository.getOngoingOrderCount(ShopUtil.getShopId(shopRepository), userId, courierId)
                .onSuccess { count ->
                    orderCount.value = count
                    // New counts can leave the selected filter empty, so the selection is
                    // rechecked right after storing them.
                    ensureSelectedFilterAvailable()
                }
        }
    }

    fun isFilterAvailable(index: Int): Boolean {
        // An index outside the list yields a null subtype and falls to the else branch, which
        // reports true; the all-orders filter always lands there too.
        return when (getFilterModels().getOrNull(index)?.filterSubType) {
            FilterSubType.TypeDineIn -> (orderCount.value?.dine_in ?: 0) > 0
            FilterSubType.TypeTakeAway -> (orderCount.value?.take_away ?: 0) > 0
            FilterSubType.TypeDelivery ->
                (orderCount.value?.delivery ?: 0) + (thirdPartyOrderCount.value?.self_delivery ?: 0) > 0
            FilterSubType.DeliverySelfPickUp ->
                (orderCount.value?.pick_up ?: 0) + (thirdPartyOrderCount.value?.self_pick_up ?: 0) > 0
            else -> true
        }
    }

    fun getFilterCounts(): List<Int> {
        // Unavailable filters report 0 without calling getOrderCount; the list has one value per
        // filter model, in the same order.
        val availability = getFilterAvailability()
        return List(getFilterModels().size) { index ->
            if (availability[index]) getOrderCount(index) else 0
        }
    }

    /**
     * Fixed order that selectedFilterIndex and the count methods index into, so reordering it
     * changes what every stored index means. The list is rebuilt on each call, so colors follow
     * the current order type settings.
     */
    fun getFilterModels(): List<OrderListFilterModel> {
        val type = FilterType.Type
        return listOf(
            OrderListFilterModel(type, FilterSubType.TypeAll, R.string.common_all, ColorOrderAll),
            OrderListFilterModel(
                type, FilterSubType.TypeDineIn, R.string.print_dine_in,
                getOrderTypeColor("in-store", ColorOrderDineIn),
            ),
            OrderListFilterModel(
                type, FilterSubType.TypeTakeAway, R.string.print_takeaway,
                getOrderTypeColor("take-away", ColorOrderTakeAway),
            ),
            OrderListFilterModel(
                type, FilterSubType.TypeDelivery, R.string.print_delivery,
                getOrderTypeColor("self_delivery", ColorOrderDelivery),
            ),
            OrderListFilterModel(
                type, FilterSubType.DeliverySelfPickUp, R.string.print_self_pick_up,
                getOrderTypeColor("self_pick_up", ColorOrderSelfPickUp),
            ),
        )
    }

    fun getFilterAvailability(): List<Boolean> {
        return List(getFilterModels().size) { index -> isFilterAvailable(index) }
    }

    private suspend fun initOrderPaging() {
        // Snapshot of the keyword and selected filter at call time; later filter changes reach the
        // request only through refreshOrders.
        val params = buildRequestParams(
            keyword.value,
            getFilterModels().getOrNull(selectedFilterIndex.value)?.filterSubType,
        )
        // clear and putAll keep the map instance that is handed to the repository below.
        requestParams.clear()
        requestParams.putAll(params)
        orderPagingFlow = orderRepository.getOngoingOrderPagingFlow(
            requestParams,
            { pageInfo: OngoingOrderPageInfo ->
                thirdPartyOrderCount.value = pageInfo.thirdPartyOrderCount
                // Each page's info replaces the third-party counts, which can make the selected
                // filter unavailable, so the selection is rechecked.
                ensureSelectedFilterAvailable()
            },
            { calriLioList: CalriLioOngoingOrderListModel ->
                onCalriLioListLoaded(calriLioList)
            },
        ).cachedIn(viewModelScope)
    }

    fun isDeliveryGroupingMode(): Boolean {
        // Makes the same decision as refreshOrders, except that the grouping switch is read from
        // ShopUtil directly rather than fetched through the repository.
        val orderType = getFilterModels().getOrNull(selectedFilterIndex.value)?.filterSubType
        val flowSetting = ShopUtil.getOrderStatusFlowSetting()
        // The order mode is always looked up for self delivery, whatever filter is selected.
        val orderMode = flowSetting?.let { ShopUtil.getOrderMode(it, "self_delivery") } ?: OrderMode.SIMPLE
        return orderType == FilterSubType.TypeDelivery &&
            ShopUtil.hasCourierList() &&
            orderMode == OrderMode.DELIVERY
    }

    fun buildOrderEntries(): List<OrderEntry> {
        if (!canViewTable.value && !canPlaceOrder.value) {
            return emptyList()
        }
        val canViewOnlineOrder =
            UserSession.currentUser.value?.permissions?.contains("view_online_order").orFalse()
        val entries = mutableListOf<OrderEntry>()
        // With custom order types, entries follow the shop's configured settings in their given
        // order; settings that map to no entry type are skipped.
        if (ShopUtil.hasOrderTypeItems()) {
            for (setting in ShopUtil.getOpenOrderTypes()) {
                val type = setting.toOrderEntryType() ?: continue
                // This when has no else branch, so adding an entry type needs a branch here.
                // Delivery needs the online-order permission; bar tab and gift card follow the
                // feature flags.
                val isAllowed = when (type) {
                    OrderEntryType.DineIn, OrderEntryType.TakeAway -> true
                    OrderEntryType.Delivery -> canViewOnlineOrder
                    OrderEntryType.BarTab -> HomeFeatureState.isBarTabEnabled.value
                    OrderEntryType.GiftCard -> HomeFeatureState.isGiftCardEnabled.value
                }
                if (!isAllowed) {
                    continue
                }
                // is_base is true only when explicitly true; a null value counts as false.
                entries.add(OrderEntry(type, setting.name, setting.is_base == true, setting.color, setting))
            }
        } else {
            // Without custom types the defaults are added in fixed order; bar tab also needs
            // dine-in to be enabled, and gift card never appears here.
            if (ShopUtil.isDineInEnabled()) {
                entries.add(OrderEntry(OrderEntryType.DineIn, null, true, null))
            }
            if (ShopUtil.isTakeAwayEnabled()) {
                entries.add(OrderEntry(OrderEntryType.TakeAway, null, true, null))
            }
            if (ShopUtil.isDeliveryEnabled() && canViewOnlineOrder) {
                entries.add(OrderEntry(OrderEntryType.Delivery, null, true, null))
            }
            if (ShopUtil.isDineInEnabled() && HomeFeatureState.isBarTabEnabled.value) {
                entries.add(OrderEntry(OrderEntryType.BarTab, null, true, null))
            }
        }
        return entries
    }

    fun initSearchPaging() {
        // isSearchReady flips to true only after the flow is assigned, so the UI can wait on it
        // instead of collecting a null flow.
        viewModelScope.launch {
            // No order type is passed, so search covers all order types.
            val params = buildRequestParams(keyword.value, isSearch = true)
            searchRequestParams.clear()
            searchRequestParams.putAll(params)
            searchPagingFlow = orderRepository.getOngoingOrderPagingFlow(
                searchRequestParams,
                { pageInfo: OngoingOrderPageInfo ->
                    thirdPartyOrderCount.value = pageInfo.thirdPartyOrderCount
                    ensureSelectedFilterAvailable()
                },
                { calriLioList: CalriLioOngoingOrderListModel ->
                    onCalriLioListLoaded(calriLioList)
                },
            ).cachedIn(viewModelScope)
            isSearchReady.value = true
        }
    }

    fun hasOrderEntries(): Boolean {
        return orderEntries.value.isNotEmpty()
    }

    fun loadHomeData() {
        // Settings load in this coroutine and the version check launches its own, so the two
        // proceed concurrently and finish in no fixed order.
        viewModelScope.launch {
            loadShopSettings()
        }
        checkShopVersion()
    }

    suspend fun loadShopSettings() {
        // Loading covers the whole run and becomes Completed only after every step below has
        // finished.
        loadState.value = LoadState.Loading
        shopOperateSetting = ShopUtil.loadOperateSetting(shopRepository, true)
        requiresGuestCount.value = shopOperateSetting?.order_setting?.requires_guest_count.orFalse()
        // Ordering by seat or by guest both enable guest ordering; missing settings give false.
        isOrderByGuest.value = shopOperateSetting?.order_setting?.order_by_seat.orFalse() ||
            shopOperateSetting?.order_setting?.order_by_guest.orFalse()
        HomeFeatureState.isEatFirstPayLater.value =
            ShopUtil.getServiceMethod(shopRepository) == "eat_first_pay_later"
        val shopSetting = ShopUtil.getShopSetting(shopRepository)
        val deliverySetting = DataCacheUtil.getDeliverySetting(
            deliverySettingRepository,
            ShopUtil.getShopId(shopRepository),
            true,
        )
        // Reset first so a deactivated service, a missing setting or the excluded country code
        // clears an earlier true.
        isDeliveryActivated.value = false
        if (deliverySetting != null &&
            deliverySetting.service_status == "activated" &&
            RegionUtil.getCountryCode() != "TR"
        ) {
            isDeliveryActivated.value = true
        }
        // These permission flags must be set before updateOrderEntries at the end, which reads
        // them.
        canViewTable.value = UserPermissionUtil.checkPermission("view_table")
        canPlaceOrder.value = UserPermissionUtil.checkPermission("place_order")
        ShopUtil.syncShopSettings(shopRepository)
        HomeFeatureState.isAdmin.value = UserSession.isAdmin()
        // An e_menu shop turns off shift, end-of-day, settlement and cash drawer features whatever
        // the permissions say.
        if (shopSetting?.setting?.service_type == "e_menu") {
            HomeFeatureState.isShiftManageEnabled.value = false
            HomeFeatureState.isEndOfDayEnabled.value = false
            HomeFeatureState.isSettlementEnabled.value = false
            HomeFeatureState.isCashDrawerEnabled.value = false
        } else {
            // End of day needs the shift feature activated and this device to be the primary one;
            // shift management needs the feature but not the device.
            HomeFeatureState.isEndOfDayEnabled.value = UserPermissionUtil.checkPermission(
                "end_of_day",
                shopOperateSetting?.shift_feature_status == "activated",
            ) && UserSession.isPrimaryDevice()
            HomeFeatureState.isSettlementEnabled.value = UserPermissionUtil.checkPermission("settlement")
            HomeFeatureState.isShiftManageEnabled.value = UserPermissionUtil.checkPermission(
                "shift_manage",
                shopOperateSetting?.shift_feature_status == "activated",
            )
            HomeFeatureState.isCashDrawerEnabled.value = UserPermissionUtil.checkPermission("cash_drawer_manage")
        }
        // The old counts are cleared before the loads below start, so counts they bring back
        // early are kept.
        orderCount.value = null
        thirdPartyOrderCount.value = null
        // loadOrderCount only launches and does not wait; initOrderPaging must complete before
        // refreshOrders, whose flat branch rewrites the map the new flow holds.
        loadOrderCount()
        initOrderPaging()
        refreshOrders("home_init")
        // Runs after canViewTable and canPlaceOrder are set above, so the entries reflect the
        // current permissions.
        updateOrderEntries()
        loadState.value = LoadState.Completed
    }

    private fun checkIgnoringBatteryOptimizations(): Boolean {
        // Asks PowerManager whether this app is exempt from battery optimizations.
        val powerManager = Utils.getApp().getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(Utils.getApp().packageName)
    }

    /**
     * Called by refreshOrders whenever the grouped view is not used, so courier data from an
     * earlier grouped load does not stay visible.
     */
    private fun clearDeliveryData() {
        pendingCount.value = 0
        unpaidFulfilledCount.value = 0
        deliveringCount.value = 0
        availableCourierCount.value = 0
        pendingAssignmentItems.clear()
        unpaidFulfilledItems.clear()
        courierGroups.clear()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Checked on every resume; a second check follows only while the app is not exempt.
        batteryOptimizationIgnored.value = checkIgnoringBatteryOptimizations()
        if (!batteryOptimizationIgnored.value) {
            // Check again shortly after returning from the system settings
            viewModelScope.launch(Dispatchers.Default) {
                // If the exemption is granted later than this, the next resume or refreshOrders
                // call picks it up.
                delay(1000L)
                batteryOptimizationIgnored.value = withContext(Dispatchers.Default) {
                    checkIgnoringBatteryOptimizations()
                }
            }
        }
    }

    fun markHandleOrderCountViewed() {
        viewModelScope.launch {
            val shopId = ShopUtil.getCurrentShop()?.shopId ?: ""
            // The key is prefixed with the shop id so each shop keeps its own timestamp, stored as
            // wall-clock milliseconds.
            PreferenceCache.putLong(
                Utils.getApp(),
                shopId + "preference_key_handle_order_count_day",
                System.currentTimeMillis(),
            )
            // No model is passed, so the IVU state resets to closed with a count of 0 before the
            // counts reload.
            onCalriLioListLoaded()
        }
    }

    fun markTimeoutOrderCountViewed() {
        viewModelScope.launch {
            val shopId = ShopUtil.getCurrentShop()?.shopId ?: ""
            PreferenceCache.putLong(
                Utils.getApp(),
                shopId + "preference_key_timeout_order_count_day",
                System.currentTimeMillis(),
            )
            onCalriLioListLoaded()
        }
    }

    /**
     * Fills the grouped delivery view; isDeliveryLoading is cleared in finally, so it also drops
     * on failure or cancellation.
     */
    private suspend fun loadDeliveryProcessingOrders() {
        isDeliveryLoading.value = true
        try {
            val userId = if (!UserSession.currentUser.value.checkPermission("all_ongoing_order_view")) {
                UserSession.currentUser.value?.userId
            } else {
                null
            }
            val courierId = if (UserSession.currentUser.value?.role == "currier") {
                UserSession.currentUser.value?.userId
            } else {
                null
            }
            val repository = orderRepository
            val params = repository.buildDeliveryProcessingParams(
                ShopUtil.getShopId(shopRepository),
                userId,
                courierId,
            )
            // Only success replaces the data; a failed call leaves the previous counts and lists
            // in place.
            orderRepository.getDeliveryProcessingOrders(params).onSuccess { model ->
                pendingCount.value = model.pendingCount ?: 0
                unpaidFulfilledCount.value = model.unpaidFulfilledCount ?: 0
                deliveringCount.value = model.deliveringCount ?: 0
                availableCourierCount.value = model.availableCourierCount ?: 0
                // Each list is cleared and refilled rather than replaced, because these fields are
                // fixed snapshot lists the UI observes.
                pendingAssignmentItems.clear()
                pendingAssignmentItems.addAll(
                    (model.pendingAssignmentItems ?: emptyList()).map {
                        it.transferCalriLioOngoingOrderToOngoingOrder()
                    }
                )
                unpaidFulfilledItems.clear()
                unpaidFulfilledItems.addAll(
                    (model.unpaidFulfilledItems ?: emptyList()).map {
                        it.transferCalriLioOngoingOrderToOngoingOrder()
                    }
                )
                courierGroups.clear()
                courierGroups.addAll(
                    (model.courierItems ?: emptyList())
                        .sortedWith(compareBy<CourierProcessingOrderModel> { it.courierName })
                        .map { courier ->
                            val orders = (courier.items ?: emptyList()).map { item ->
                                val order = item.transferCalriLioOngoingOrderToOngoingOrder()
                                // Orders without courier info inherit the courier of their group
                                if (order.courierInfo == null &&
                                    (!courier.courierId.isNullOrEmpty() || !courier.courierName.isNullOrEmpty())
                                ) {
                                    order.courierInfo = OrderCourierInfoModel(courier.courierId, courier.courierName)
                                }
                                order
                            }
                            // Null per-courier counts become 0 in the group.
                            CourierOrderGroup(
                                courier.courierId,
                                courier.courierName,
                                courier.pendingCount ?: 0,
                                courier.deliveringCount ?: 0,
                                orders,
                            )
                        }
                )
            }
        } finally {
            isDeliveryLoading.value = false
        }
    }

    /**
     * Either rebuilds the flat request or loads the grouped delivery view, then tags the request
     * with a trace, logs it and refreshes the attached paging items.
     */
    fun refreshOrders(reason: String) {
        val startTime = System.currentTimeMillis()
        // The trace id joins the start time and the shared counter: a start of 5000 ms with
        // counter 3 gives order_refresh_5000_3.
        val trace = RequestTrace(
            "order_refresh_" + startTime + "_" + requestCounter.incrementAndGet(),
            reason,
        )
        viewModelScope.launch {
            // Search is marked not ready while the order list reloads.
            isSearchReady.value = false
            val orderType = getFilterModels().getOrNull(selectedFilterIndex.value)?.filterSubType
            val flowSetting = ShopUtil.getOrderStatusFlowSetting()
            val orderMode = flowSetting?.let { ShopUtil.getOrderMode(it, "self_delivery") } ?: OrderMode.SIMPLE
            // Grouping needs the delivery filter, the grouping switch fetched through the
            // repository and the delivery order mode; if any one is missing, the flat list is
            // used.
            val useDeliveryGrouping = orderType == FilterSubType.TypeDelivery &&
                ShopUtil.fetchCourierAvailability(shopRepository) &&
                orderMode == OrderMode.DELIVERY
            isDeliveryGrouping.value = useDeliveryGrouping
            if (useDeliveryGrouping) {
                // In grouped mode requestParams is not rebuilt, so only its trace entry changes
                // below.
                loadDeliveryProcessingOrders()
            } else {
                clearDeliveryData()
                // The flat request is built from the selected type alone, without the keyword.
                val params = buildRequestParams(orderType = orderType)
                requestParams.clear()
                requestParams.putAll(params)
            }
            // Added after the rebuild, since the clear above would otherwise remove it.
            requestParams["request_trace"] = trace
            // Logged immediately; refreshDispatchDelayMs measures how long the launch waited
            // before running, and toMap copies the params so later edits do not alter the logged
            // map.
            ErrorReporter.report(
                "OrderRefresh",
                mapOf(
                    "traceId" to trace.traceId,
                    "reason" to reason,
                    "orderType" to (orderType?.toString() ?: ""),
                    "useDeliveryGrouping" to useDeliveryGrouping,
                    "pagingItemsPresent" to (orderPagingItems != null),
                    "willRefreshFlatPaging" to (orderPagingItems != null),
                    "refreshDispatchDelayMs" to System.currentTimeMillis() - startTime,
                    "requestParams" to requestParams.toMap(),
                    "threadName" to Thread.currentThread().name,
                ),
                immediate = true,
            )
            // Does nothing while no paging items are attached.
            orderPagingItems?.refresh()
            batteryOptimizationIgnored.value = checkIgnoringBatteryOptimizations()
        }
    }

    fun refreshSearchOrders(reason: String) {
        val startTime = System.currentTimeMillis()
        val trace = RequestTrace(
            "order_search_refresh_" + startTime + "_" + requestCounter.incrementAndGet(),
            reason,
        )
        viewModelScope.launch {
            // Same steps as refreshOrders for the search flow, using the keyword and isSearch; it
            // leaves isSearchReady unchanged and has no grouped branch.
            val params = buildRequestParams(keyword.value, isSearch = true)
            searchRequestParams.clear()
            searchRequestParams.putAll(params)
            // Added after the rebuild, since the clear above would otherwise remove it.
            searchRequestParams["request_trace"] = trace
            ErrorReporter.report(
                "OrderRefresh",
                mapOf(
                    "traceId" to trace.traceId,
                    "reason" to reason,
                    "isSearch" to true,
                    "pagingItemsPresent" to (searchPagingItems != null),
                    "refreshDispatchDelayMs" to System.currentTimeMillis() - startTime,
                    "requestParams" to searchRequestParams.toMap(),
                    "threadName" to Thread.currentThread().name,
                ),
                immediate = true,
            )
            searchPagingItems?.refresh()
        }
    }

    fun updateOrderEntries() {
        // Reads the permission flags, so calling it before loadShopSettings sets them gives an
        // empty list.
        orderEntries.value = buildOrderEntries()
    }

    // Uses the color configured for the order type, falling back to the default one
    fun getOrderTypeColor(orderType: String, defaultColor: Color): Color {
        // A missing setting, a null color or one that is only whitespace falls back to the
        // default.
        val color = ShopUtil.findOrderType(orderType)?.color?.trim() ?: ""
        if (color.isEmpty()) {
            return defaultColor
        }
        // A missing # is added: FF5722 becomes #FF5722.
        val hex = if (!color.startsWith("#")) "#$color" else color
        // parseColor accepts #RRGGBB, #AARRGGBB and some color names, and throws
        // IllegalArgumentException otherwise, which returns the default.
        return try {
            Color(android.graphics.Color.parseColor(hex))
        } catch (e: IllegalArgumentException) {
            defaultColor
        }
    }
}
