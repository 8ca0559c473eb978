/*
 * Drives the home screen: it loads the signed-in user, shop settings and permissions into Compose
 * state and the shared AccountMenuState, builds paged queries for the ongoing-order list and the
 * search list, and tracks the version-expiry, upgrade-popup and battery-optimization prompts.
 * initPage is the entry point. Its coroutine runs user info, shop info, initPageItem and
 * versionUpgradeCheck in that order, while the setting and shop-version requests start beside it.
 * Order queries live in two maps that are refilled in place, and the UI hands back the
 * LazyPagingItems it collects from each flow so that the refresh calls can reach them. Resume
 * events recheck the battery-optimization exemption.
 */
package com.fensaren.module_home.new_ui

import app.navigation.account.AccountMenuState
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.delivery.calrilio.repository.DeliverySettingRepository
import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.OngoingOrderCountModel
import com.fensaren.data.order.model.OngoingOrderItemModel
import com.fensaren.data.order.model.OrderListFilterModel
import com.fensaren.data.order.model.isCalriLioDeliveryOrder
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.getRoleName
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.project_common.model.UpgradePopupModel
import delivery.DeliveryNavigator
import app.expiration.ExpiredConfigRepository
import region.CountryCodeProvider
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.order.navigation.OrderNavigator
import preference.PreferenceStore
import app.print2.DataCacheUtil
import query.buildUnpaidOrderQuery
import app.settings.ShopSettingsState
import app.address.state.AddressFormState
import theme.AppColors
import user.UserRepository
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.TimeFormatUtil
import app.common.util.UserPermissionUtil

/**
 * Registered as a lifecycle observer only so that onResume can recheck the battery exemption.
 * Everything else is driven by explicit calls from the screen.
 */
class NewHomeViewModel(
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    private val deliverySettingRepository: DeliverySettingRepository,
    private val barTabRepository: BarTabRepository,
    private val orderRepository: OrderRepository,
) : ViewModel(), DefaultLifecycleObserver {

    // 升级弹窗相关
    var upgradePopup: UpgradePopupModel? = null

    /**
     * Cached by initPageItem and read there for the guest-count, seat-mode and shift flags. It
     * stays null until the first load finishes.
     */
    private var shopOperateSetting: ShopOperateSettingModel? = null
    /**
     * Flow for the main list. It is null until getOrderUnpaidList runs, and each call swaps in a
     * new flow.
     */
    var ongoingOrderFlow: Flow<PagingData<OngoingOrderItemModel>>? = null
    /**
     * Set by the UI after it collects ongoingOrderFlow. refreshOrder does nothing while this is
     * null.
     */
    var ongoingOrderItems: LazyPagingItems<OngoingOrderItemModel>? = null
    /**
     * Flow for the search list, rebuilt by gotoSearchOrder.
     */
    var unpaidOrderFlow: Flow<PagingData<OngoingOrderItemModel>>? = null
    /**
     * Set by the UI from unpaidOrderFlow and refreshed by refreshSearchOrder.
     */
    var unpaidOrderItems: LazyPagingItems<OngoingOrderItemModel>? = null

    // 页面状态
    val loadState = mutableStateOf<LoadState>(LoadState.Loading)

    // 订单列表相关状态
    val orderRefreshing = mutableStateOf(false)
    val searchKeyword = mutableStateOf("")
    /**
     * Index into orderFilters(), where 0 is the "all" entry.
     */
    val filterIndex = mutableStateOf(0)
    /**
     * Query for the main list. It is cleared and refilled, never reassigned, so every holder of
     * this map reference sees the current filter.
     */
    val ongoingParams = mutableMapOf<String, Any>()
    /**
     * Query for the search list, kept the same way as ongoingParams.
     */
    val unpaidParams = mutableMapOf<String, Any>()
    /**
     * Per-type counts behind the filter badges. Null means no counts, and every type then reads as
     * 0.
     */
    val orderCount = mutableStateOf<OngoingOrderCountModel?>(null)
    val pageName = mutableStateOf("new_home") // 页面名称
    val viewTablePermission = mutableStateOf(false) // 我的桌况
    val placeOrderPermission = mutableStateOf(false) // 下单权限
    val orderListVisible = mutableStateOf(false) // 订单列表入口权限
    val barTabOpen = mutableStateOf(false) // 商户是否开启bar tab功能
    var notificationSound = true // 通知声音设置


    /**
     * The fields of this state object are reused by getShopVersion: city holds the shop name,
     * postcode the version name, addressId the days left, isDefault the expired flag and isLoading
     * the show-warning flag.
     */
    val versionInfo = AddressFormState() // 版本过期信息
    val guestCountRequired = mutableStateOf(false) // 就餐+人数必填配置
    val orderBySeat = mutableStateOf(false) // 座位模式配置
    val refreshEnabled = mutableStateOf(false) // 是否开启刷新
    /**
     * Starts true so that no prompt shows before the first real check.
     */
    val ignoringBatteryOptimizations = mutableStateOf(true) // 是否已忽略电池优化

    // 升级弹窗状态
    private val upgradeDialogShownState = mutableStateOf(false) //已经展示过弹窗
    /**
     * Backed by Compose state so that reads in a composable recompose when versionUpgradeCheck
     * changes it.
     */
    var upgradeDialogShown: Boolean
        get() = upgradeDialogShownState.value
        set(value) {
            upgradeDialogShownState.value = value
        }

    // 升级弹窗显示状态
    private val upgradePopupVisibleState = mutableStateOf(false)
    /**
     * Also Compose-backed. It is true only when the server marked the popup as hit and it has not
     * been closed before.
     */
    var upgradePopupVisible: Boolean
        get() = upgradePopupVisibleState.value
        set(value) {
            upgradePopupVisibleState.value = value
        }

    /**
     * Read-only views over the items the UI assigned. They are null until assigned.
     */
    val ongoingItems get() = ongoingOrderItems
    val unpaidItems get() = unpaidOrderItems
    val searchVisible = mutableStateOf(false)
    /** Raised when checking out an order needs a manager's authorization first. */
    val needCheckoutAuthorization = mutableStateOf(false)
    /** Shown while an automatic batch settlement has failed and nobody has dismissed the banner. */
    val settlementErrBanner = mutableStateOf(false)
    /** Dismissing the auto batch settlement error dialog ("later", "OK") leaves the error as the banner. */
    fun settlementErrorDismissed(): MutableState<Boolean> = settlementErrBanner

    /**
     * Asks PowerManager whether this package is exempt from battery optimization. Below API 23
     * that API does not exist, so the exemption is reported as granted.
     */
    fun isIgnoringBatteryOptimizations(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val powerManager = Utils.getApp().getSystemService(Context.POWER_SERVICE) as PowerManager
            powerManager.isIgnoringBatteryOptimizations(Utils.getApp().packageName)
        } else {
            true // Android 6.0以下版本默认为true
        }
    }

    /**
     * Builds search-mode params from the current keyword with no type filter. It replaces the
     * search query and flow, then raises orderRefreshing so the screen can react to the new flow.
     */
    fun gotoSearchOrder() {
        viewModelScope.launch {
            val params = getOrderListParam(searchKeyword.value, null, true)
            unpaidParams.clear()
            unpaidParams.putAll(params)
            unpaidOrderFlow = orderRepository.getOngoingOrderList(unpaidParams)
            orderRefreshing.value = true
        }
    }

    /**
     * refresh makes initPageItem fetch the operate setting remotely instead of from cache.
     * switchUser keeps the shop and skips the shop info request and the three setting requests
     * below.
     */
    fun initPage(refresh: Boolean = false, switchUser: Boolean = false) {
        viewModelScope.launch {
            // The account menu title, subtitle and content come from the user's nickname, role
            // name and user id. The user id in contentText later forms part of the upgrade-popup
            // preference key.
            val userInfo = userRepository.getUserInfo()
            // 统一更新 AccountMenuState
            userInfo?.user?.let { user ->
                AccountMenuState.titleText.value = user.nickname.orEmpty()
                user.getRoleName().let { role ->
                    AccountMenuState.subtitleText.value = role
                }
                AccountMenuState.contentText.value = user.userId.orEmpty()
            }

            if (!switchUser) {
                // Runs before initPageItem inside the same coroutine, so shop info is refreshed
                // before the settings and permissions are read.
                requestShopNetInfo()
            }
            initPageItem(refresh)
            // Returns as soon as it has launched its own coroutine, so initPage does not wait for
            // the popup check.
            versionUpgradeCheck()

        }
        // These three requests start right away and do not wait for the user and shop refresh
        // launched above. A staff switch (same shop) skips them and the shop info refresh.
        if (!switchUser) {
            fenveTixSetting()
            updateCallerIdSetting()
            getShopVersion()
        }
    }

    /**
     * Sets loadState to Loading, then reads settings and permissions into state and the account
     * menu, starts the order count and list requests, and sets Completed. The order requests are
     * only launched, so Completed does not mean that the orders have arrived.
     */
    suspend fun initPageItem(requestRemoteOperateSetting: Boolean = false) {
        loadState.value = LoadState.Loading

        // With requestRemoteOperateSetting false, a cached setting may be used.
        shopOperateSetting =
            ShopUtil.loadOperateSetting(shopRepository, cache = !requestRemoteOperateSetting)
        // The takeIf-with-null check turns a missing setting or a missing flag into false.
        guestCountRequired.value =
            shopOperateSetting?.takeIf { it.order_setting?.requires_guest_count == true } != null
        orderBySeat.value =
            shopOperateSetting?.takeIf { it.order_setting?.order_by_seat == true } != null

        // The string template turns a null service method into "null", so the logout entry shows
        // only for an exact "eat_first_pay_later".
        AccountMenuState.logoutVisible.value =
            "${ShopUtil.getServiceMethod(shopRepository)}" == "eat_first_pay_later"

        val shopSetting = ShopUtil.getShopSetting(shopRepository)
        val deliverySetting = DataCacheUtil.getDeliverySetting(deliverySettingRepository,
                                                               ShopUtil.getShopId(
                                                                   shopRepository),
                                                               useCache = true)
        // Delivery counts as configured only when its service status is "activated" and the
        // country code is not "TR".
        val configSetDeliveryServiceStatus =
            deliverySetting?.service_status == "activated" && CountryCodeProvider.getCountryCode() != "TR"
        // 设置权限相关状态
        viewTablePermission.value =
            UserPermissionUtil.checkPermission("view_table") // 我的桌况
        placeOrderPermission.value =
            UserPermissionUtil.checkPermission("place_order") // 下单权限
        val viewRecentOrder =
            UserPermissionUtil.checkPermission("view_recent_order") // 最近订单
        // The order list entry shows if the user may view recent orders or online orders, or if
        // delivery is configured as above.
        orderListVisible.value =
            viewRecentOrder || UserPermissionUtil.checkPermission("view_online_order") || // 在线订单
                    configSetDeliveryServiceStatus

        val tableRes = barTabRepository.getBarTabSetting(
            ShopUtil.getShopId(shopRepository)
        )
        // Only a successful response updates barTabOpen. On failure the previous value stays.
        tableRes.onSuccess { data ->
            barTabOpen.value = data.is_open == true
        }

        // Defaults to sound on when the preference is missing.
        notificationSound = PreferenceStore.get(
            Utils.getApp(), "preference_key_notification_soungd", true
        )

        // 设置账户菜单状态
        val isAttendance = ShopSettingsState.isAttendanceEnabled
        AccountMenuState.attendanceVisible.value = isAttendance

        val serviceType = shopSetting?.setting?.service_type
        // Shops with service type "e_menu" get none of the shift, settlement, end-of-day or error
        // menu entries.
        if (serviceType == "e_menu") { // 自助点餐商号 交班菜单都不展示
            AccountMenuState.shiftVisible.value = false
            AccountMenuState.settlementVisible.value = false
            AccountMenuState.endOfDayVisible.value = false
            AccountMenuState.errorVisible.value = false
        } else {
            // Feature status passed with the end_of_day and shift_manage permission checks.
            val shiftFlag = shopOperateSetting?.shift_feature_status == "activated"
            AccountMenuState.settlementVisible.value =
                UserPermissionUtil.checkPermission(
                    "end_of_day", shiftFlag
                ) && ShopSettingsState.isRegularSettlementOpen
            AccountMenuState.endOfDayVisible.value =
                UserPermissionUtil.checkPermission("settlement")
            AccountMenuState.shiftVisible.value =
                UserPermissionUtil.checkPermission("shift_manage", shiftFlag)
            AccountMenuState.errorVisible.value =
                UserPermissionUtil.checkPermission("cash_drawer_manage")
        }

        // 加载订单数据
        getOrderProcessingCountModel()
        getOrderUnpaidList()
        orderCount.value = null

        loadState.value = LoadState.Completed
    }


    /**
     * Runs on IO. The empty exception handler swallows any failure, such as a non-numeric
     * expireAt, and the flags then stay as reset at the start.
     */
    fun getShopVersion() {
        viewModelScope.launch(
            Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }
        ) {
            // Both warning flags are cleared first, so a missing version leaves no warning.
            versionInfo.isLoading.value = false
            versionInfo.isDefault.value = false

            val shopName = ShopUtil.getShopName(shopRepository)
            versionInfo.city.value = shopName

            // 使用ShopUtil获取版本信息
            val shopVersion = ShopUtil.loadShopVersion(repository = shopRepository, useApi = true, shopId = null)
            
            if (shopVersion != null) {
                // Items are compared by expireAt as text, so an item with no expireAt is picked
                // first.
                val latestItem = shopVersion.items.minByOrNull { item ->
                    item.expireAt.orEmpty()
                }
                // A missing expiry becomes 0, which gives a large negative difference and is
                // treated as expired.
                val expirationMillis = latestItem?.expireAt?.toLong() ?: 0L
                var difference =
                    expirationMillis - TimeFormatUtil.getTodayStartMillis()
                // Server-side "expired" forces a negative difference whatever the timestamp says.
                if (latestItem?.status == "expired") {
                    difference = -1
                }
                versionInfo.postcode.value = latestItem?.versionName ?: ""
                // Convert difference from milliseconds to days
                versionInfo.addressId.value = Math.ceil(difference / (1000 * 60 * 60 * 24).toDouble()).toLong()

                // Uses the first expiry config's warning window, or 0 days if there is none.
                val warningDay =
                    ExpiredConfigRepository.getExpiredConfigAt(0)?.left_expiration_days ?: 0
                // Expired sets both flags. A day count from 0 to warningDay sets only isLoading,
                // so with warningDay 7, a value of 3 warns and a value of 8 does not.
                if (difference < 0) {
                    // 已经过期
                    versionInfo.isDefault.value = true
                    versionInfo.isLoading.value = true
                } else if (versionInfo.addressId.value in 0..warningDay) {
                    // 小于配置的天数
                    versionInfo.isLoading.value = true
                }
            }
        }
    }

    /**
     * Delegates to the repository query builder with the current shop id. isSearch picks search
     * mode, in which callers pass no type.
     */
    suspend fun getOrderListParam(
        keyword: String? = null,
        orderType: FilterSubType? = null,
        isSearch: Boolean = false // true:搜索 false：业务操作
    ): Map<String, Any> {
        val shopId = ShopUtil.getShopId(shopRepository)

        return orderRepository.buildUnpaidOrderQuery(
            shopId = shopId,
            keywordFromView = keyword,
            isForSearch = isSearch,
            targetFilterSubType = orderType)
    }

    /**
     * Index 0 ("all") sums all four counts. For example, 2 dine-in, 1 takeaway, 0 delivery and 3
     * pick-up give 6. An index outside 0..4 throws.
     */
    fun orderCountAt(index: Int): Int {
        return when (orderFilters()[index].filterSubType) {
            FilterSubType.TypeDineIn -> orderCount.value?.dine_in ?: 0
            FilterSubType.TypeTakeAway -> orderCount.value?.take_away ?: 0
            FilterSubType.TypeDelivery -> orderCount.value?.delivery ?: 0
            FilterSubType.DeliverySelfPickUp -> orderCount.value?.pick_up ?: 0
            else -> (orderCount.value?.dine_in ?: 0) + (orderCount.value?.take_away
                ?: 0) + (orderCount.value?.delivery
                ?: 0) + (orderCount.value?.pick_up ?: 0)
        }
    }

    /**
     * Only a successful response replaces orderCount. A failure keeps the old counts.
     */
    fun getOrderProcessingCountModel() {
        viewModelScope.launch {

            val shopId = ShopUtil.getShopId(shopRepository)
            orderRepository.getOrderProcessingCount(shopId).onSuccess { list ->
                orderCount.value = list
            }

        }
    }

    /**
     * Unlike orderCountAt, an index outside the list falls to the else branch and returns true,
     * like the "all" entry.
     */
    fun hasOrderCount(index: Int): Boolean {
        return when (orderFilters().getOrNull(index)?.filterSubType) {
            FilterSubType.TypeDineIn -> (orderCount.value?.dine_in ?: 0) > 0
            FilterSubType.TypeTakeAway -> (orderCount.value?.take_away ?: 0) > 0
            FilterSubType.TypeDelivery -> (orderCount.value?.delivery ?: 0) > 0
            FilterSubType.DeliverySelfPickUp -> (orderCount.value?.pick_up ?: 0) > 0
            else -> true
        }
    }

    /**
     * Builds a fresh list on every call. Its order fixes the meaning of filterIndex and of the
     * indexes passed to orderCountAt and hasOrderCount.
     */
    fun orderFilters() = listOf(
        OrderListFilterModel(
            filterType = FilterType.Type,
            filterSubType = FilterSubType.TypeAll,
            stringRes = R.string.common_all,
            color = AppColors.allOrderColor()
        ),
        OrderListFilterModel(
            filterType = FilterType.Type,
            filterSubType = FilterSubType.TypeDineIn,
            stringRes = R.string.print_dine_in,
            color = AppColors.dineInColor()
        ),
        OrderListFilterModel(
            filterType = FilterType.Type,
            filterSubType = FilterSubType.TypeTakeAway,
            stringRes = R.string.print_takeaway,
            color = AppColors.takeawayColor()
        ),
        OrderListFilterModel(
            filterType = FilterType.Type,
            filterSubType = FilterSubType.TypeDelivery,
            stringRes = R.string.print_delivery,
            color = AppColors.deliveryColor()
        ),
        OrderListFilterModel(
            filterType = FilterType.Type,
            filterSubType = FilterSubType.DeliverySelfPickUp,
            stringRes = R.string.print_self_pick_up,
            color = AppColors.selfPickUpColor()
        )
    )

    /**
     * Builds the main list query from the keyword and the selected filter type, then assigns a new
     * ongoing flow. The UI has to collect it and set ongoingOrderItems again.
     */
    fun getOrderUnpaidList() {
        viewModelScope.launch {
            val keyword = searchKeyword.value
            val type = orderFilters().getOrNull(filterIndex.value)?.filterSubType
            val params = getOrderListParam(keyword, type, false)
            ongoingParams.clear()
            ongoingParams.putAll(params)
            val flow = orderRepository.getOngoingOrderList(ongoingParams)
            ongoingOrderFlow = flow
        }
    }

    /**
     * Rebuilds the main query without the keyword and refreshes the existing paging items instead
     * of making a new flow. It also lowers orderRefreshing and rechecks the battery exemption.
     */
    fun refreshOrder() {
        viewModelScope.launch {
            orderRefreshing.value = false
            val type = orderFilters().getOrNull(filterIndex.value)?.filterSubType
            val params = getOrderListParam(null, type, false)
            ongoingParams.clear()
            ongoingParams.putAll(params)
            ongoingOrderItems?.refresh()
            ignoringBatteryOptimizations.value = isIgnoringBatteryOptimizations()
        }
    }

    /**
     * Refreshes the search list in place with the current keyword. It does nothing until the UI
     * has set unpaidOrderItems.
     */
    fun refreshSearchOrder() {
        viewModelScope.launch {
            val keyword = searchKeyword.value
            val params = getOrderListParam(keyword, null, true)
            unpaidParams.clear()
            unpaidParams.putAll(params)
            unpaidOrderItems?.refresh()
        }
    }

    /**
     * 请求商店基础信息
     */
    suspend fun requestShopNetInfo() {
        // A missing shop info or supplier id is passed on as an empty supplier id.
        val shopId = ShopUtil.getShopId(shopRepository)
        val shopInfoModel = ShopUtil.fetchShopInfo(shopRepository)
        val supplierId = shopInfoModel?.supplierId.orEmpty()
        ShopUtil.requestShopInfo(shopRepository, shopId, supplierId, false)
    }



    /**
     * 设置版本升级提醒已手动关闭
     */
    fun setRuleRemindManualClosed() {
        viewModelScope.launch {
            // The key has to match the one versionUpgradeCheck reads. It depends on the user id
            // shown in the account menu and on the rule id, which is empty when missing.
            val key = "user_${AccountMenuState.contentText.value}_ver_${upgradePopup?.rule?.id.orEmpty()}"
            PreferenceStore.put(Utils.getApp(), key, true)
        }
    }

    fun fenveTixSetting() {
        viewModelScope.launch {
            // The account menu dropdown is shown or hidden by whatever the shop setting call
            // returns.
            AccountMenuState.dropdownVisible.value =
                shopRepository.getFenveTixSetting(ShopUtil.getShopId(shopRepository))
        }
    }

    /**
     * 去考勤
     */
    fun openAttendancePage() {
        viewModelScope.launch {
            AttendancePageOpener().invoke()
        }
    }

    /**
     * 点击去结账打开订单的详情
     */
    fun openOrderDetail(order: OngoingOrderItemModel) {
        // Delivery-platform orders open the delivery detail screen by id only. All other orders
        // open the order detail in "to_pay" status with their table, pick-up and bar tab fields,
        // with missing text fields passed as empty.
        if (order.isCalriLioDeliveryOrder()) {
            DeliveryNavigator.navigateToOrderDetail(orderId = order.order_id)
        } else {
            OrderNavigator.navigateToOrderDetail(
                tableNum = order.table_num.orEmpty(),
                status = "to_pay",
                orderId = order.order_id,
                tableId = order.table_id.orEmpty(),
                pickUpCode = order.pick_up_code.orEmpty(),
                isTableOrder = order.is_table_order,
                orderType = order.order_type.orEmpty(),
                barTabName = order.bar_tab_name
            )
        }
    }

    /**
     * 申请忽略电池优化
     */
    fun requestIgnoreBatteryOptimizations() {
        // The system dialog opens only while the exemption is missing. The new-task flag is needed
        // because it is started from the application context, not from an activity.
        if (!isIgnoringBatteryOptimizations()) {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                data = Uri.parse("package:${Utils.getApp().packageName}")
            }
            Utils.getApp().startActivity(intent)
        }
    }





    /**
     * 去交接班
     */
    fun openShiftPage(ixriToViewModel: IxriToViewModel, shiftViewModel: ShiftViewModel) {
        viewModelScope.launch {
            ShiftPageOpener(shiftViewModel, ixriToViewModel).invoke()
        }
    }

    /**
     * 更新来电提醒设置
     */
    fun updateCallerIdSetting() {
        viewModelScope.launch {
            CallerIdSettingUpdater().invoke()
        }
    }

    /**
     * 版本升级弹框检查
     */
    suspend fun versionUpgradeCheck() {
        // The 1 s delay runs inside a separate coroutine, so callers do not wait for it. The popup
        // is hidden until the check finishes.
        viewModelScope.launch {
            upgradePopupVisible = false
            delay(1000)
            upgradePopup = shopRepository.checkUpgradePopup("tablet")
            // Only a closable rule can be remembered as closed. A non-closable rule counts as
            // never shown, so it appears whenever the server marks it as hit.
            upgradeDialogShown = if (upgradePopup?.rule?.canClose == true) {
                PreferenceStore.get(Utils.getApp(), "user_${AccountMenuState.contentText.value}_ver_${upgradePopup?.rule?.id.orEmpty()}", false)
            } else {
                false
            }
            // 显示条件：is_hit为true 且 没有展示过弹框
            upgradePopupVisible = upgradePopup?.isHit == true && !upgradeDialogShown
        }
    }

    /**
     * Checks at once on each resume. If the exemption is still missing, for example right after
     * the system dialog, it checks again after 1 s, in case the setting change has not yet taken
     * effect.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        ignoringBatteryOptimizations.value = isIgnoringBatteryOptimizations()
        if (!ignoringBatteryOptimizations.value) {
            viewModelScope.launch(Dispatchers.IO) {
                delay(1000) // 延迟检查，避免立即检查
                ignoringBatteryOptimizations.value = withContext(Dispatchers.IO) {
                    OnResumeCheck(this@NewHomeViewModel).invoke()
                }
            }
        }
    }

}
