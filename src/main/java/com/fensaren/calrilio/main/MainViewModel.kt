/*
 * Coordinates the main screen of a point-of-sale tablet app: restoring the runtime session,
 * keeping shop caches, printers and delivery platforms in sync, and holding UI state for
 * navigation, version-expiry reminders and the first-run prompt. Most public methods launch a
 * coroutine in viewModelScope and hand off to ShopUtil, DataCacheUtil or a repository, keyed by
 * the shop id read fresh from shopRepository on each call. restoreRuntime drives recoveryState
 * from LOADING to READY, NEEDS_LOGIN or FAILED and restarts itself when the session changes
 * mid-restore. The network callback registered in onCreate reconnects the WebSocket and refreshes
 * version state only once recovery is READY. Several jobs (restore, startup printer sync, dish
 * update) are tracked in fields so a new call can skip or replace a running one.
 */
package com.fensaren.calrilio.main

import login.UserInfoRepository
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.IBinder
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import attendance.AttendanceStateStore
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.cds.CDSManager
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.cds.repository.CDSRepository
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.service.PollService
import com.fensaren.data.delivery.go_food.DralaRelRepository
import com.fensaren.data.delivery.go_food.DralaRelService
import com.fensaren.data.delivery.calrilio.model.SupportPlatform
import com.fensaren.data.delivery.calrilio.repository.DeliverySettingRepository
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.inventory.repository.InventoryRepository
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.model.UserInfo
import com.fensaren.data.user.session.SessionKind
import app.print2.DataCacheUtil
import com.fensaren.export_db.entity.LocalPrinterSyncBackofficeTask
import com.fensaren.export_db.entity.LocalPrinterTestTask
import app.checkout.ui3.Screen2BillSuccessState
import checkout.state.OrderCheckoutState
import com.fensaren.project_common.cache.PreferenceCache
import com.fensaren.module_common.ext.emitEvent
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.RuntimeSessionChangedException
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_common.ws.WebSocketHub
import app.print.report.PrinterSyncRunner
import com.fensaren.project_common.net.TokenManager
import app.common.util.UserPermissionUtil
import core.ServerClock
import delivery.DeliveryAction
import app.diagnostics.RuntimeRecoveryDiagnostics
import app.events4.EventFlowHolder
import events.LoginEvents
import app.events4.EventFlowBox
import app.expiration.ExpiredConfigRepository
import lock.ScreenLock
import app.utils.SessionManager
import app.formstate.ContactFormState
import app.formstate.SearchState
import dralarel.DralaRelSync
import app.state.events.EventHolder
import veltalia.VeltaLiaUserUtil
import validity.ValidityState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import localprinter.LocalPrinterConfigManager
import login.LoginService
import order.detail.OrderDetailState
import delivery.token2.DeliveryTokenStore
import delivery.token2.PlatformMapper
import printing.ReceiptPrinterHelper
import reporting.ErrorReporter
import session.SessionStore
import shopeefood.ShopeeFoodOrderSource
import app.validity.ValidityStatus
import user.UserRepository
import version.VersionExpiryState
import kotlin.math.ceil

/**
 * Also a lifecycle observer, so the owning screen must add it to its lifecycle for onCreate to
 * register the network callback and load the shop title.
 */
class MainViewModel(
    val context: Context,
    private var loginService: LoginService,
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    private val deliveryService: DeliveryAction,
    private val dralaRelRepository: DralaRelRepository,
    private val deliveryRepository: DeliverySettingRepository,
    private val printerRepository: PrinterRepository,
    private val localPrinterConfigManager: LocalPrinterConfigManager,
    private val crmRepository: CRMRepository,
    private val cdsRepository: CDSRepository,
    private val dishRepository: DishRepository,
    private val tableRepository: TableRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
    private val orderRepository: OrderRepository,
    private val inventoryRepository: InventoryRepository,
    private val barTabRepository: BarTabRepository,
    private val savedStateHandle: SavedStateHandle
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Starts from the page saved under "main_page", so after process recreation the same root page
     * is shown; defaults to "home" when nothing was saved.
     */
    val pageState = MutableStateFlow(savedStateHandle.get<String>("main_page") ?: "home")
    /**
     * Restored from "main_web_url" alongside the page; only openWebPage writes it, so it stays
     * empty until a web page is opened.
     */
    var webUrl = savedStateHandle.get<String>("main_web_url") ?: ""
        private set
    /**
     * Starts at LOADING and is moved by restoreRuntime only; the network callback reads it to
     * decide whether reconnects are allowed.
     */
    val recoveryState = MutableStateFlow(MainRecoveryState.LOADING)
    /**
     * Kept so restoreRuntime can ignore calls while a restore is running; it is set to null just
     * before a self-restart so that restart is not blocked by its own guard.
     */
    private var restoreJob: Job? = null
    /**
     * True when no attendance session existed as this view model was created; restoreRuntime uses
     * it once to lock the PIN screen and then clears it.
     */
    private var coldStart = AttendanceStateStore.infoState.value == null
    var userInfo: UserInfo? = null
    val shopNameState = mutableStateOf("")
    private val firstRunShowState = mutableStateOf(false)
    private var startupSyncJob: Job? = null
    /**
     * Shop id of the last startup printer sync; only startLocalPrinterStartupSync writes it, to
     * tell a repeat call for the same shop from a shop switch.
     */
    private var shopId: String = ""
    val processedOrderIds = mutableSetOf<String>()
    private var dishUpdateJob: Job? = null
    var versionState = VersionExpiryState()
        private set
    /**
     * One-shot gate for checkDeliveryPlatforms; it is set to false once the permission check
     * passes, so later calls return at once.
     */
    var platformCheckEnabled = true
    val cdsList = mutableStateListOf<CDSModel>()
    val searchState = SearchState()
    val contactState = ContactFormState()
    internal val paymentFlowState = OrderDetailState()
    val menuState = Screen2BillSuccessState()
    /**
     * The customer display's step: 0 the welcome carousel, 1 the order being taken, 3 the bill
     * success page (Screen2EventCollector moves it, MainActivity's presentation shows it).
     */
    val screen2Step = mutableStateOf(0)
    /** The order the customer display shows while it is taken, copied from the order screen. */
    val orderCheckoutState = OrderCheckoutState()
    val shopTitleState = mutableStateOf("")
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * True until the first onAvailable after registration has been seen, which lets the callback
     * skip the event fired for a network that is already up.
     */
    private var networkRetryPending = true

    private class PollServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    val pollServiceConnection: ServiceConnection = PollServiceConnection()

    /**
     * Refreshes the customer display list without surfacing errors, then replaces cdsList
     * wholesale with the manager's models so the UI never shows old and new entries mixed. The
     * search query and contact name are seeded with the shop name and the contact phone with the
     * current user's nickname, empty when no user is loaded.
     */
    fun loadShopData() {
        viewModelScope.launch {
            DataCacheUtil.refreshCds(
                cdsRepository,
                shopId = ShopUtil.resolveShopId(shopRepository),
                silent = true
            )
            cdsList.clear()
            cdsList.addAll(CDSManager.getCDSList())
            searchState.query = ShopUtil.getShopName(shopRepository)
            contactState.name = ShopUtil.getShopName(shopRepository)
            contactState.phone = userInfo?.user?.nickname.orEmpty()
        }
    }

    /**
     * Recomputes which expiry reminders and the expired dialog are shown. All exceptions in this
     * coroutine go to the empty handler, so a failure leaves the reset flags hidden rather than
     * crashing. A null version model ends the work after the reset; an empty item list is reported
     * with shop details instead.
     */
    fun refreshVersionState(silent: Boolean = true) {
        viewModelScope.launch(Dispatchers.Default + CoroutineExceptionHandler { _, _ -> }) {
            versionState.firstReminderVisible.value = false
            versionState.secondReminderVisible.value = false
            versionState.expiredVisible.value = false
            versionState.shopName.value = ShopUtil.getShopName(shopRepository)
            val versionModel = ShopUtil.loadShopVersion(shopRepository, silent, null) ?: return@launch
            if (versionModel.items.isNotEmpty()) {
                // 取最早到期的版本
                versionModel.items.minByOrNull { it.expireAt }?.let { item ->
                    val expireAt = item.expireAt.toLong()
                    val now = ServerClock.now()
                    // An item marked "expired" is forced to a negative remainder regardless of its
                    // timestamp. Example: 1.5 days left is 129600000 ms, which ceil turns into 2
                    // days; the forced -1 ms gives ceil of a tiny negative, which is 0 days, but
                    // the leftMillis branch below still treats it as expired.
                    val leftMillis = if (item.status == "expired") -1L else expireAt - now
                    versionState.versionName.value = item.versionName
                    versionState.leftDays.value = ceil(leftMillis.toDouble() / 86400000).toLong()
                    // Each config index selects a reminder tier: 0 first, 1 second, 2 third, and a
                    // missing threshold counts as 1 day. Example: thresholds 30, 7 and 1 with 5
                    // days left show the first and second reminders but not the third.
                    ExpiredConfigRepository.getExpiredConfigs().forEachIndexed { index, config ->
                        val leftExpirationDays = config?.left_expiration_days ?: 1
                        // Only the second config supplies the image, phone and text shown in the
                        // dialogs.
                        if (index == 1) {
                            versionState.image.value = config?.img ?: ""
                            versionState.phone.value = config?.phone ?: ""
                            versionState.text.value = config?.text ?: ""
                        }
                        // Once expired, every reminder and the expired dialog are shown, whatever
                        // each tier's threshold is.
                        if (leftMillis < 0L) {
                            versionState.expiredVisible.value = true
                            versionState.firstReminderVisible.value = true
                            versionState.secondReminderVisible.value = true
                            versionState.thirdReminderVisible.value = true
                        } else {
                            val leftDays = versionState.leftDays.value
                            // Zero days left still counts, so a version expiring later today shows
                            // every tier whose threshold is at least 0.
                            if (leftDays in 0L..leftExpirationDays.toLong()) {
                                when (index) {
                                    0 -> versionState.firstReminderVisible.value = true
                                    1 -> versionState.secondReminderVisible.value = true
                                    2 -> versionState.thirdReminderVisible.value = true
                                }
                            }
                        }
                    }
                }
                return@launch
            }
            // Reached only when the version model has no items; the shopInfo entry is filled only
            // when the cached shop info is null.
            ErrorReporter.report(
                "Exception",
                mapOf(
                    "shopName" to ShopUtil.getShopName(shopRepository),
                    "shopStoreCode" to ShopUtil.getStoreCode(shopRepository),
                    "shopId" to ShopUtil.resolveShopId(shopRepository),
                    "shopInfo" to if (ShopUtil.fetchShopInfo(shopRepository) == null) "shopInfo为null" else null,
                    "msg" to "shopVersion size is 0",
                    "callTrace" to ErrorReporter.stackTrace(),
                )
            )
        }
    }

    fun setFirstRunDialogVisible(visible: Boolean) {
        firstRunShowState.value = visible
    }

    /**
     * The shop id is resolved inside the coroutine because resolveShopId is called from suspending
     * code throughout this class.
     */
    fun startPollingService(context: Context, platform: Platform) {
        viewModelScope.launch {
            PollService.startPoll(
                context,
                shopId = ShopUtil.resolveShopId(shopRepository),
                platform = platform
            )
        }

    }

    /**
     * Cancels and waits for any previous dish timer before refreshing, so at most one timer is
     * pending. The delay comes from the repository and depends on whether the dish setting sorts
     * by "sales"; an empty shop id skips everything, and a non-positive delay is reported and no
     * timer is started.
     */
    fun startDishUpdateJob() {
        viewModelScope.launch {
            val shopId = ShopUtil.resolveShopId(shopRepository)
            if (shopId.isEmpty()) return@launch
            dishUpdateJob?.cancelAndJoin()
            val dishSetting = DataCacheUtil.refreshDishes(dishRepository, ShopUtil.resolveShopId(shopRepository))
            val updateTTL = dishRepository.getAllDishNextUpdateTTL(
                ShopUtil.resolveShopId(shopRepository),
                dishSetting?.sort == "sales"
            )
            if (updateTTL <= 0) {
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "func" to "startUpdateDishesJob",
                        "msg" to "updateTTL <= 0",
                        "stackTrace" to ErrorReporter.stackTrace(),
                    )
                )
                return@launch
            }
            dishUpdateJob = viewModelScope.launch {
                delay(updateTTL)
            }
        }
    }

    /**
     * Uploads local printer settings once per shop at startup. A blank shop id is reported and
     * skipped; a call for the same shop while the upload job is still running is ignored;
     * otherwise any old job is cancelled and awaited before the stored shop id is updated and a
     * new upload starts.
     */
    fun startLocalPrinterStartupSync() {
        viewModelScope.launch {
            val shopId = ShopUtil.resolveShopId(shopRepository)
            if (shopId.isBlank()) {
                ErrorReporter.report(
                    "LocalPrinterStartupSync",
                    mapOf(
                        "reason" to "startup_sync_skipped",
                        "error" to "shop_id_empty"
                    )
                )
                return@launch
            }
            val existingJob = startupSyncJob
            // Both conditions are needed: a finished job for the same shop allows a fresh upload,
            // and a different shop always replaces the running one.
            if (this@MainViewModel.shopId == shopId && existingJob?.isActive == true) return@launch
            startupSyncJob?.cancelAndJoin()
            this@MainViewModel.shopId = shopId

            startupSyncJob = viewModelScope.launch {
                uploadPrinterSettings(shopId)
            }
        }
    }

    fun syncLocalPrinterBackoffice(task: LocalPrinterSyncBackofficeTask) {
        viewModelScope.launch {
            val shopId = ShopUtil.resolveShopId(shopRepository)
            // The trailing lambda returns the shop id captured at call time, so the task is tied
            // to the shop current when it was queued.
            localPrinterConfigManager.syncBackofficeTask(shopId, task) {
                shopId
            }
        }
    }

    fun runLocalPrinterTest(task: LocalPrinterTestTask) {
        viewModelScope.launch {
            localPrinterConfigManager.runTestTask(ShopUtil.resolveShopId(shopRepository), task)
        }
    }

    fun refreshCloudPrinters(silent: Boolean) {
        viewModelScope.launch {
            DataCacheUtil.refreshCloudPrinters(cloudPrinterRepository, ShopUtil.resolveShopId(shopRepository), silent)
        }
    }

    fun refreshShopCache(silent: Boolean) {
        viewModelScope.launch {
            ShopUtil.refreshFullSetting(shopRepository, silent)
        }
    }


    /**
     * Uses the current shop id, so stopping after a shop switch targets the new shop rather than
     * the one polling was started for.
     */
    fun stopPollingService(context: Context, platform: Platform) {
        viewModelScope.launch {

            PollService.cancelPoll(
                context,
                shopId = ShopUtil.resolveShopId(shopRepository),
                platform
            )

        }
    }

    /**
     * 刷新门店外送配置
     */
    fun refreshDeliverySettings(silent: Boolean) {
        viewModelScope.launch {
            DataCacheUtil.refreshDeliverySettings(deliveryRepository, ShopUtil.resolveShopId(shopRepository), silent)
        }
    }

    /**
     * Diagnostics get a fixed label for the known pages and "other" for anything else, so
     * free-form page names never reach the event data.
     */
    fun navigateTo(page: String) {
        RuntimeRecoveryDiagnostics.recordAction(
            "change_root_page",
            mapOf(
                "page" to when (page) {
                    "home" -> "home"
                    "cash drawer" -> "cash_drawer"
                    "web_page" -> "web_page"
                    else -> "other"
                }
            )
        )
        // Written to the saved state before the flow so a recreated process comes back to the same
        // page.
        savedStateHandle["main_page"] = page
        pageState.value = page
        // Leaving home resets the search pager to its first page; returning home keeps the current
        // page.
        if (page != "home") {
            searchState.page = 0
        }
    }

    fun refreshDishes(silent: Boolean) {
        viewModelScope.launch {
            DataCacheUtil.refreshDishes(dishRepository, ShopUtil.resolveShopId(shopRepository), silent)
        }
    }


    /**
     * Saves both page and URL so a recreated process reopens the same web page, and resets the
     * search pager like any non-home navigation.
     */
    fun openWebPage(url: String) {
        RuntimeRecoveryDiagnostics.recordAction("open_web_page")
        savedStateHandle["main_page"] = "web_page"
        savedStateHandle["main_web_url"] = url
        pageState.value = "web_page"
        webUrl = url
        searchState.page = 0
    }


    fun refreshDishSettings(silent: Boolean) {
        viewModelScope.launch {
            DataCacheUtil.refreshDishSettings(dishRepository, ShopUtil.resolveShopId(shopRepository), silent)
        }
    }

    /**
     * Resets the delivery login only when a different shop id was stored before. An empty stored
     * id or the same id returns without writing, so the stored value is only replaced here on a
     * real shop switch.
     */
    suspend fun syncShopIdCache() {
        val shopId = ShopUtil.resolveShopId(shopRepository)
        val oldShopId = PreferenceCache.getString(Utils.getApp(), "shop_id", "")
        if (oldShopId.isEmpty() || oldShopId == shopId) return
        deliveryService.logoutDelivery()
        PreferenceCache.putString(Utils.getApp(), "shop_id", shopId)
    }

    fun refreshDishCache(silent: Boolean) {
        viewModelScope.launch {
            DataCacheUtil.refreshDishCache(dishRepository, ShopUtil.resolveShopId(shopRepository), silent)
        }
    }

    /**
     * Replaces the shared printer list held by PrinterSyncRunner with the printers of the current
     * shop.
     */
    fun syncPrinters() {
        viewModelScope.launch {
            val printers = printerRepository.getPrinters(shopId = ShopUtil.resolveShopId(shopRepository))
            PrinterSyncRunner.syncPrinters(printers)
        }
    }

    /**
     * Runs on viewModelScope so the order detail reaches the menu state from a coroutine, as the
     * other state updates here do.
     */
    fun publishOrderDetail(orderDetail: OrderDetailV4) {
        viewModelScope.launch {
            menuState.setOrderDetail(orderDetail)
        }
    }

    fun refreshShopStatus(silent: Boolean) {
        viewModelScope.launch {
            ShopUtil.loadOperateSetting(shopRepository, silent)
        }
    }

    /**
     * 连接WebSocket长链接
     */
    fun connectWebSocket() {
        // userInfo is reloaded first so the connection uses the latest token. A connection already
        // in progress is left alone; otherwise any existing socket is closed before reconnecting,
        // and each step is tracked. Missing user id or token are passed as empty strings.
        viewModelScope.launch {
            userInfo = loginService.getUserInfo()
            val webSocketClient = WebSocketHub.getInstance()
            if (webSocketClient.isConnecting()) {
                ErrorReporter.report("WebSocketConn", "openWebSocket.skipped_isConnecting_true")
                return@launch
            }
            ErrorReporter.report("WebSocketConn", "openWebSocket.calling_close")
            webSocketClient.close()
            ErrorReporter.report("WebSocketConn", "openWebSocket.calling_openWebSocket")
            webSocketClient.connect(
                userInfo?.user?.userId.orEmpty(),
                userInfo?.token.orEmpty(),
            ) { status -> }
        }
    }

    fun refreshShopSettings(silent: Boolean) {
        viewModelScope.launch {
            ShopUtil.getShopSetting(shopRepository, silent)
        }
    }

    /**
     * Swaps the stored login for a device-level one. A null device user leaves everything
     * untouched, and without existing user info the fetched device user is dropped. On success the
     * token, user id and nickname are overwritten in place, saved, published to the attendance
     * store and the WebSocket is reconnected with the new token.
     */
    suspend fun loadDeviceUser() {
        val shopId = ShopUtil.resolveShopId(shopRepository)
        val deviceUser = loginService.getDeviceUserInfo(shopId, "tablet") ?: return
        val oldUserInfo = loginService.getUserInfo()
        if (oldUserInfo != null) {
            oldUserInfo.token = deviceUser.token
            oldUserInfo.user.userId = deviceUser.user.userId
            oldUserInfo.user.nickname = "Device Token"
            UserInfoRepository.saveUserInfo(context, oldUserInfo, true)
            AttendanceStateStore.currentUser.value = oldUserInfo.user
            userInfo = oldUserInfo
            connectWebSocket()
        }
    }

    /**
     * 获取第三方外卖平台连接状态
     */
    suspend fun loadAvailablePlatforms(): List<SupportPlatform> {
        // Uses a silent refresh; a null setting yields an empty list.
        val deliverySetting = DataCacheUtil.refreshDeliverySettings(
            deliveryRepository,
            ShopUtil.resolveShopId(shopRepository),
            true
        ) ?: return arrayListOf()

        val supportedPlatforms = arrayListOf<SupportPlatform>()

        // An inactive delivery service means no platform is offered even if individual platforms
        // are activated.
        if (deliverySetting.service_status != "activated") return supportedPlatforms

        // Only activated platforms are checked, and each must also have a local merchant binding
        // to be included; platform names other than the three below are dropped. DralaRel also needs
        // a merchant object and ShopeeFood an access token, while VeltaLia needs only the merchant
        // id.
        deliverySetting.support_platform?.filter { it.status == "activated" }
            ?.forEach { platformModel ->
                when (platformModel.platform) {
                    "dralarel" -> {
                        val merchantId = DralaRelService.getMerchantId()
                        if (merchantId.isNotBlank() && DralaRelService.getMerchant() != null) {
                            supportedPlatforms.add(platformModel)
                        }
                    }

                    "shopeefood" -> {

                        val merchantId = ShopeeFoodOrderSource.getMerchantId()
                        if (!merchantId.isNullOrBlank() && ShopeeFoodOrderSource.getAccessToken() != null) {
                            supportedPlatforms.add(
                                platformModel
                            )
                        }
                    }

                    "veltalia" -> {
                        val merchantId = VeltaLiaUserUtil.readMerchantId()
                        if (!merchantId.isNullOrBlank()) {
                            supportedPlatforms.add(platformModel)
                        }
                    }
                }
            }
        return supportedPlatforms
    }

    fun updateStoreStatus(silent: Boolean) {
        viewModelScope.launch {
            ShopUtil.getOnlineOrderStatusSetting(shopRepository, silent, ShopUtil.resolveShopId(shopRepository))
        }
    }

    fun refreshShopData(silent: Boolean) {
        viewModelScope.launch {
            ShopUtil.updateTwilioSmsSettings(shopRepository, silent)
        }
    }

    fun syncTables(silent: Boolean) {
        viewModelScope.launch {
            ShopUtil.getShopSetting(shopRepository, silent)
        }
    }

    fun refreshShopInfo(silent: Boolean) {
        viewModelScope.launch {
            ShopUtil.loadShopItem(shopRepository, ShopUtil.resolveShopId(shopRepository), silent, true)
        }
    }

    /**
     * Iterates over a copy because matching entries are removed from merchantList during the loop.
     * An abnormal platform with a bound merchant is removed and an abnormal event is sent;
     * otherwise, including abnormal with no merchant id, a normal event is sent. Example: abnormal
     * veltalia with an empty merchant id stays in the list and reports normal.
     */
    suspend fun updatePlatformStatus(merchantList: MutableList<SupportPlatform>) {
        merchantList.toList().forEach { platform ->
            when (platform.platform) {
                "veltalia" -> {
                    if (platform.is_platform_abnormal) {
                        val grabId = VeltaLiaUserUtil.readMerchantId()
                        if (!grabId.isNullOrBlank()) {
                            merchantList.removeAll { it.isVeltaLia() }
                            EventFlowHolder.events.emitEvent(EventModel("event_platform_service_status_abnormal"))
                            // Skips the normal event below for this platform.
                            return@forEach
                        }
                    }
                    EventFlowHolder.events.emitEvent(EventModel("event_platform_service_status_normal"))
                }

                "shopeefood" -> {
                    if (platform.is_platform_abnormal) {
                        val shopeeId = ShopeeFoodOrderSource.getMerchantId()
                        if (!shopeeId.isNullOrBlank()) {
                            merchantList.removeAll { it.isShopeeFood() }
                            EventFlowBox.events.emitEvent(EventModel("event_platform_service_status_abnormal"))
                            return@forEach
                        }
                    }
                    EventFlowBox.events.emitEvent(EventModel("event_platform_service_status_normal"))
                }

                "dralarel" -> {
                    if (platform.is_platform_abnormal) {
                        val merchantId = DralaRelService.getMerchantId()
                        if (merchantId.isNotBlank()) {
                            merchantList.removeAll { it.isDralaRel() }
                            EventHolder.events.emitEvent("event_platform_service_status_abnormal")
                            return@forEach
                        }
                    }
                    EventHolder.events.emitEvent("event_platform_service_status_normal")
                }
            }
        }
    }

    fun refreshTables(silent: Boolean) {
        viewModelScope.launch {
            DataCacheUtil.refreshTables(tableRepository, shopId = ShopUtil.resolveShopId(shopRepository), silent = silent)
        }
    }

    fun onStoreSettingUpdated(eventType: String) {
        RuntimeRecoveryDiagnostics.recordAction("update_store_setting")
        viewModelScope.launch {
            DataCacheUtil.refreshDishSettings(dishRepository, ShopUtil.resolveShopId(shopRepository), eventType.isNotEmpty())
        }
    }

    /**
     * The CRM customer cache is keyed by supplier id, not shop id; with no user an empty id is
     * passed.
     */
    fun refreshCrmCustomers(silent: Boolean) {
        viewModelScope.launch {
            val userInfo = userRepository.getUserInfo()
            DataCacheUtil.getTopUpRuleList(
                crmRepository,
                userInfo?.user?.supplierId.orEmpty(),
                silent
            )
        }
    }

    /**
     * A failed upload is only reported with its message and shop id; nothing is thrown, so callers
     * continue regardless of the result.
     */
    suspend fun uploadPrinterSettings(shopId: String) {
        val e = localPrinterConfigManager.uploadSettings(shopId).exceptionOrNull()
        if (e != null) {
            ErrorReporter.report(
                "PrinterSettingUploadError",
                mapOf(
                    "error" to e.message,
                    "shopId" to shopId,
                )
            )
        }
    }

    /**
     * An empty order id returns at once, and a failed fetch never calls cb, so callers must not
     * rely on cb for failure handling.
     */
    fun loadOrderDetail(orderId: String, cb: () -> Unit) {
        if (orderId.isEmpty()) return
        viewModelScope.launch {
            orderRepository.getOrderDetailByOrderIdV4(orderId, ShopUtil.resolveShopId(shopRepository)).onSuccess { orderDetail ->
                menuState.orderDetail.value = orderDetail
                // The detail is written directly and then also published through setOrderDetail in
                // a separate coroutine.
                publishOrderDetail(orderDetail)
                cb()
            }
        }
    }

    fun refreshPrinterSettings() {
        viewModelScope.launch {
            uploadPrinterSettings(ShopUtil.resolveShopId(shopRepository))
        }
    }

    suspend fun loadPrinters() = printerRepository.getPrinters(shopId = ShopUtil.resolveShopId(shopRepository))

    /**
     * With no shop id there is nothing to check and the session counts as valid. Otherwise the
     * shop is refreshed and the result is simply whether TokenManager reports the token as
     * unexpired afterwards.
     */
    suspend fun checkSessionValid(): Boolean {
        val shopId = ShopUtil.resolveShopId(shopRepository)
        if (shopId.isEmpty()) return true
        shopRepository.fetchShopItem(shopId, false)
        return !TokenManager.isTokenInvalid()
    }

    private fun SupportPlatform.isVeltaLia(): Boolean = platform == "veltalia"
    private fun SupportPlatform.isShopeeFood(): Boolean = platform == "shopeefood"
    private fun SupportPlatform.isDralaRel(): Boolean = platform == "dralarel"

    /**
     * A retry records the PIN session switch, reloads the user and reconnects the WebSocket, then
     * stops. A first load also decides the first-run dialog and loads shop data and version state.
     */
    fun loadUserSession(retry: Boolean = false) {
        if (retry) {
            RuntimeRecoveryDiagnostics.recordAction("pin_session_switched")
        }
        viewModelScope.launch {
            userInfo = loginService.getUserInfo()
            connectWebSocket()
            contactState.phone = userInfo?.user?.nickname.orEmpty()

            if (retry) return@launch

            val storeSettingData = ShopUtil.getShopSetting(shopRepository)
            val services = storeSettingData?.provide_services
            // The first-run prompt applies only to shops offering table QR code ordering or
            // delivery; a missing setting counts as neither.
            val isDeliveryService = services?.let { service ->
                "table_qr_code" in service || "delivery" in service
            } ?: false

            val isPrompted = PreferenceCache.getBoolean(Utils.getApp(), "preference_key_1st_running_dialog_show", false)

            // Shown only when that service applies and the prompt has not been dismissed before;
            // hideFirstRunDialog stores the dismissal.
            setFirstRunDialogVisible(isDeliveryService && !isPrompted)

            loadShopData()

            refreshVersionState()
        }
    }

    /**
     * Registers the network listener and loads the shop title (the shop's name); a null title
     * keeps whatever title is already shown.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        registerNetworkCallback()
        viewModelScope.launch {
            val shopTitle = ShopUtil.fetchShopInfo(shopRepository)?.name
            if (shopTitle != null) {
                shopTitleState.value = shopTitle
            }
        }
    }

    /**
     * Runs the delivery platform check once per view model, after the online-order permission
     * check passes. A denied permission returns before the gate closes, so a later call can try
     * again. It syncs the shop id cache, refreshes DralaRel, stops if the token has expired, then
     * filters and updates the platform list and decides whether a login prompt is needed.
     */
    fun checkDeliveryPlatforms() {
        viewModelScope.launch {
            if (!platformCheckEnabled) return@launch
            userInfo = loginService.getUserInfo()
            if (UserPermissionUtil.checkNoPermission("view_online_order")) return@launch
            platformCheckEnabled = false
            val platforms = ArrayList<SupportPlatform>()
            syncShopIdCache()
            DralaRelSync.refresh(dralaRelRepository)
            if (TokenManager.isTokenInvalid()) return@launch
            platforms.clear()
            platforms.addAll(loadAvailablePlatforms())
            updatePlatformStatus(platforms)
            var needLogin = false
            for (platform in platforms) {
                // VeltaLia and ShopeeFood use their own token validity; every other platform is
                // checked through DeliveryTokenStore after mapping its name.
                when (platform.platform) {
                    "veltalia" -> if (ValidityState.isInvalid()) needLogin = true
                    "shopeefood" -> if (ValidityStatus.isInvalid()) needLogin = true
                    else -> if (!DeliveryTokenStore.isValid(PlatformMapper.fromName(platform.platform))) {
                        needLogin = true
                    }
                }
            }
            if (!needLogin) return@launch
            // Waits three seconds before asking the UI to open the login flow with the list of
            // platforms.
            delay(3000L)
            LoginEvents.events().emitEvent(EventModel("event_to_login", platforms))
        }
    }

    fun isFirstRunDialogVisible(): Boolean = firstRunShowState.value

    /**
     * Unregisters any earlier callback first so repeated calls never leave two listeners active.
     * The request covers cellular and Wi-Fi networks that have been validated.
     */
    fun registerNetworkCallback() {
        val connectivityManager = ContextCompat.getSystemService(
            context,
            ConnectivityManager::class.java
        )
        if (networkCallback != null) {
            connectivityManager?.unregisterNetworkCallback(networkCallback!!)
        }
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                // While recovery is not READY the event is ignored but the pending flag is
                // cleared, so the next onAvailable after recovery is handled in full.
                if (recoveryState.value != MainRecoveryState.READY) {
                    networkRetryPending = false
                    return
                }
                // 首次回调不处理
                if (networkRetryPending) {
                    networkRetryPending = false
                    return
                }
                ErrorReporter.report(
                    "WebSocket",
                    mapOf("msg" to "networkChangeListener.onAvailable"),
                    upload = true
                )
                // Reconnects only when the socket is down; the version state is refreshed
                // non-silently on every handled network return.
                if (!WebSocketHub.getInstance().isConnected()) {
                    viewModelScope.launch {
                        connectWebSocket()
                    }
                }
                refreshVersionState(false)
            }

            override fun onLost(network: Network) {
                ErrorReporter.report(
                    "WebSocket",
                    mapOf("msg" to "networkChangeListener.onLost"),
                    upload = true
                )
                super.onLost(network)
            }
        }
        connectivityManager?.registerNetworkCallback(
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                .build(),
            networkCallback!!
        )
    }

    override fun onCleared() {
        networkCallback?.let { callback ->
            ContextCompat.getSystemService(
                context,
                ConnectivityManager::class.java
            )?.unregisterNetworkCallback(callback)
        }
        networkCallback = null
        super.onCleared()
    }

    fun refreshShopName() {
        viewModelScope.launch {
            shopNameState.value = ShopUtil.getShopName(shopRepository)
            refreshVersionState(true)
        }
    }

    fun refreshShopVersion(silent: Boolean) {
        viewModelScope.launch {
            ShopUtil.loadShopVersion(shopRepository, silent, null)
        }
    }

    /**
     * Prints to the shop's receipt printers silently; the print data is supplied through the
     * trailing lambda instead of being passed directly.
     */
    fun sendPrintData(printData: Map<String, Any?>) {
        viewModelScope.launch {
            val printers = printerRepository.getUniversalReceiptPrinters(shopId = ShopUtil.resolveShopId(shopRepository))
            ReceiptPrinterHelper.print(
                "order_type_convert",
                printers,
                isSilent = true,
                onComplete = {},
            ) {
                printData
            }
        }
    }


    /**
     * Restores the runtime session and moves recoveryState to READY, NEEDS_LOGIN or FAILED. Calls
     * are ignored while a restore is running. Each self-restart clears restoreJob first so the new
     * call passes the guard, and uses the default retryNetwork of false, so a network reload
     * happens at most once per chain.
     */
    fun restoreRuntime(retryNetwork: Boolean = false) {
        if (restoreJob?.isActive == true) return
        RuntimeRecoveryDiagnostics.sendEvent(
            "runtime_restore_start",
            mapOf(
                "retry_network" to retryNetwork,
                "cold_recovery" to coldStart,
            )
        )
        recoveryState.value = MainRecoveryState.LOADING
        restoreJob = viewModelScope.launch {
            try {
                val session = SessionStore.create(context).loadSession()
                if (session == null) {
                    RuntimeRecoveryDiagnostics.sendEvent("runtime_session_missing")
                    recoveryState.value = MainRecoveryState.NEEDS_LOGIN
                    return@launch
                }
                val publishError = runCatching {
                    ShopUtil.loadSettings(shopRepository, session.info, session)
                }.exceptionOrNull()
                if (publishError != null) {
                    // Cancellation is rethrown so a cancelled restore is not reported as a
                    // failure.
                    if (publishError is CancellationException) throw publishError
                    // The session changed while caches were being published; the restore starts
                    // over from the new session.
                    if (publishError is RuntimeSessionChangedException) {
                        RuntimeRecoveryDiagnostics.sendEvent(
                            "runtime_session_changed",
                            mapOf("phase" to "cache_publish")
                        )
                        restoreJob = null
                        restoreRuntime()
                        return@launch
                    }
                    // Without retryNetwork any other publish error goes to the catch block below
                    // and ends in FAILED or NEEDS_LOGIN.
                    if (!retryNetwork) throw publishError
                    // 从网络重新加载门店数据后重新恢复
                    ShopUtil.loadShopConfigWithRetry(
                        shopRepository,
                        userRepository,
                        crmRepository,
                        tableRepository,
                        dishRepository,
                        cloudPrinterRepository,
                        printerRepository,
                        inventoryRepository,
                        session.info.user.shopId.orEmpty(),
                        session.info.user.supplierId.orEmpty(),
                        true
                    ).getOrThrow()
                    restoreJob = null
                    restoreRuntime()
                    return@launch
                }
                // The stored session is read again and compared with the one just restored, to
                // detect a switch that happened during the restore.
                val storedSession = SessionStore.create(context).loadSession()
                if (storedSession == null) {
                    RuntimeRecoveryDiagnostics.sendEvent("runtime_session_missing")
                    recoveryState.value = MainRecoveryState.NEEDS_LOGIN
                    return@launch
                }
                // Revision, token, user id and shop id must all match; any difference restarts the
                // restore.
                if (storedSession.revision == session.revision &&
                    storedSession.info.token == session.info.token &&
                    storedSession.info.user.userId == session.info.user.userId &&
                    storedSession.info.user.shopId == session.info.user.shopId
                ) {
                    SessionManager.applySession(storedSession)
                    // Reads as (cold start and PIN enabled) or device session, so a device session
                    // always locks the PIN screen while a user session locks it only on the first
                    // restore after a cold start.
                    if (coldStart && AttendanceStateStore.pinEnabled.value ||
                        storedSession.kind == SessionKind.DEVICE
                    ) {
                        ScreenLock.lock()
                    }
                    // Cleared after the first successful restore so later restores in this view
                    // model do not force a PIN lock for user sessions.
                    coldStart = false
                    RuntimeRecoveryDiagnostics.sendEvent(
                        "runtime_restore_ready",
                        mapOf(
                            "revision" to storedSession.revision,
                            "session_kind" to storedSession.kind.name,
                            "identity_present" to storedSession.info.user.userId.orEmpty().isNotBlank(),
                            "config_restored" to true,
                            "pin_locked" to ScreenLock.locked.value,
                        )
                    )
                    recoveryState.value = MainRecoveryState.READY
                    return@launch
                }
                RuntimeRecoveryDiagnostics.sendEvent(
                    "runtime_session_changed",
                    mapOf("phase" to "identity_publish")
                )
                restoreJob = null
                restoreRuntime()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                RuntimeRecoveryDiagnostics.sendEvent(
                    "runtime_restore_failed",
                    mapOf("error_type" to e::class.java.name)
                )
                // An expired token means the user must log in again; any other failure leaves
                // FAILED so the screen can offer a retry.
                recoveryState.value = if (TokenManager.isTokenInvalid()) {
                    MainRecoveryState.NEEDS_LOGIN
                } else {
                    MainRecoveryState.FAILED
                }
            }
        }
    }

    /**
     * 首次运行提示
     */
    fun hideFirstRunDialog() {
        // Persists the dismissal so loadUserSession never shows the first-run prompt again on this
        // device.
        viewModelScope.launch {
            setFirstRunDialogVisible(false)
            PreferenceCache.putBoolean(Utils.getApp(), "preference_key_1st_running_dialog_show", true)
        }
    }


}
