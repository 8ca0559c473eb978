/*
 * Backs a workbench panel with Compose state for visibility, shop name, nickname, loading and
 * store-switch access, plus a fixed menu whose click handlers fire page-change events, call
 * navigators or open a link. initData loads shop, user and e-invoice data, and the first call also
 * starts two collectors that call initData again on settings or quick-switch login events.
 * Switching stores takes two steps. showChooseStoreDialog fills shopSelection and marks the
 * current shop, then changeShop saves the picked shop, resets cache, timezone and pin-login info,
 * and reloads through initData.
 */
package com.fensaren.calrilio.main.view_model

import app.analytics.PinLoginEventTracker
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.user.auth.UserRepository
import ext.orFalse
import app.print2.DataCacheUtil
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.PinLoginShopInfoModel
import com.fensaren.data.shop.model.isIsraelInvoice
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.isRoleSupplier
import com.fensaren.data.user.model.permissionCashDrawerManage
import com.fensaren.module_common.model.EventModel
import com.fensaren.calrilio.R
import com.fensaren.calrilio.main.model.V2WorkBenchMenuListItemModel
import config.RemoteConfig
import app.eventflow.ToastState
import common.events.ModelEvents
import app.ext.emitAndAwait
import app.format.TimezoneDateManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import link.LinkHandler
import app.nav.login.LoginNavigator
import app.order.navigation.OrderNavigator
import selection.StoreSelectionState
import app.settings.ShopSettingsState
import app.timezone.initTimezone
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil
import app.common.util.UserPermissionUtil

class V2WorkBenchViewModel(
    private val loginService: UserRepository,
    private val shopRepository: ShopRepository,
    private val userRepository: user.UserRepository
) : ViewModel() {
    /**
     * Collector for pin-login events; non-null after the first initData, so later calls never add
     * a second collector.
     */
    private var eventJob: Job? = null
    /**
     * Collector for settings events, guarded the same way as eventJob.
     */
    private var invoiceJob: Job? = null
    /**
     * Read on each click of the invoice record item; while null, that click uses the non-Israel
     * route.
     */
    private var invoiceSetting: EInvoiceSettingModel? = null

    val workBenchVisible = mutableStateOf(false)
    val shopName = mutableStateOf("")
    val nickname = mutableStateOf("")
    val quickSwitchVisible = mutableStateOf(false)
    val loading = mutableStateOf(false)
    /**
     * Gates showChooseStoreDialog; set to true only for a supplier-role user who also has the
     * view_company_data permission.
     */
    val storeSwitchEnabled = mutableStateOf(false)

    /**
     * Shared by showChooseStoreDialog and changeShop: content holds the shop list, the temp index
     * is the row picked in the dialog, and the current index is the shop in use.
     */
    val shopSelection = StoreSelectionState()

    /**
     * Built once when the ViewModel is created, so names are translated at that moment; the list
     * cannot be reassigned from outside, but initData flips an item's enable flag, finding the
     * item by its iconRes.
     */
    var menuList: List<V2WorkBenchMenuListItemModel> = listOf(
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_pos,
            name = StringResourceUtils.getTranslatedString(R.string.drawer_home),
            onClickLogic = { ToastState.sendPageChangeEvent("home") }
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_order_record,
            name = StringResourceUtils.getTranslatedString(R.string.navigator_order_record),
            onClickLogic = { OrderNavigator.navigateToOrderRecord() }
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_menu,
            name = StringResourceUtils.getTranslatedString(R.string.print_products),
            onClickLogic = { ToastState.sendPageChangeEvent("web_page", RemoteConfig.getPageRoute("product")) }
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_cash_drawer,
            name = StringResourceUtils.getTranslatedString(R.string.workbench_cash_drawer),
            onClickLogic = {
                val userInfo = userRepository.getUserInfo()
                if (permissionCashDrawerManage(userInfo?.user)) {
                    // Permission is checked against freshly read user info on every click, not
                    // once at build time.
                    ToastState.sendPageChangeEvent("cash drawer")
                } else {
                    ToastUtil.showTextRes(R.string.common_no_permission_tips)
                }
            },
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_attendance,
            name = StringResourceUtils.getTranslatedString(R.string.attendance),
            onClickLogic = { ToastState.sendPageChangeEvent("web_page", RemoteConfig.getPageRoute("attendance")) }
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_shift,
            name = StringResourceUtils.getTranslatedString(R.string.workbench_shift),
            onClickLogic = { ToastState.sendPageChangeEvent("web_page", RemoteConfig.getPageRoute("shift")) }
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_customer,
            name = StringResourceUtils.getTranslatedString(R.string.new_print_customer),
            onClickLogic = { ToastState.sendPageChangeEvent("web_page", RemoteConfig.getPageRoute("member")) }
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_inventory,
            name = StringResourceUtils.getTranslatedString(R.string.workbench_inventory),
            onClickLogic = { ToastState.sendPageChangeEvent("web_page", RemoteConfig.getPageRoute("inventory")) }
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_reports,
            name = StringResourceUtils.getTranslatedString(R.string.workbench_report),
            onClickLogic = { ToastState.sendPageChangeEvent("web_page", RemoteConfig.getPageRoute("report_v4")) }
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_invoice_record,
            name = StringResourceUtils.getTranslatedString(R.string.workbench_invoice_record),
            onClickLogic = {
                ToastState.sendPageChangeEvent(
                    "web_page",
                    RemoteConfig.getPageRoute(
                        if (invoiceSetting?.isIsraelInvoice().orFalse()) "home/invoice_record_il" else "home/invoice_record"
                    )
                )
            }
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_setttings,
            name = StringResourceUtils.getTranslatedString(R.string.workbench_store_manage),
            onClickLogic = { ToastState.sendPageChangeEvent("web_page", RemoteConfig.getPageRoute("settings")) }
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_back_office,
            name = StringResourceUtils.getTranslatedString(R.string.workbench_back_office),
            onClickLogic = {
                LinkHandler.open(Utils.getApp(), RemoteConfig.getBackOfficeUrl())
                hideWorkBench()
            },
        ),
    )
        private set

    fun getInvoiceSetting(): EInvoiceSettingModel? {
        return invoiceSetting
    }

    fun setInvoiceSetting(invoiceSetting: EInvoiceSettingModel?) {
        this.invoiceSetting = invoiceSetting
    }

    fun showWorkBench() {
        workBenchVisible.value = true
    }

    fun hideWorkBench() {
        workBenchVisible.value = false
    }

    /**
     * Each call launches a new load without cancelling earlier ones; only the first call also
     * starts the collectors below.
     */
    fun initData() {
        viewModelScope.launch {
            shopName.value = ShopUtil.getShopName(shopRepository)
            userRepository.getUserInfo()?.user?.let { user ->
                nickname.value = user.nickname.orEmpty()
                // Both conditions must hold; with no user info the value keeps whatever it held
                // before.
                storeSwitchEnabled.value = user.isRoleSupplier() && UserPermissionUtil.checkPermission("view_company_data")
            }
            // Stored before the menu update below, which reads invoiceSetting.
            setInvoiceSetting(ShopUtil.loadEInvoiceSetting(shopRepository))
            // 更新开票配置
            val invoiceMenuItem = menuList.firstOrNull { it.iconRes == R.drawable.ic_work_bench_invoice_record }
            // A null setting, configuration or enable flag all give false; if no item uses the
            // invoice icon, nothing changes.
            invoiceMenuItem?.enable = invoiceSetting?.invoicing_configuration?.enable.orFalse()
        }

        if (invoiceJob == null) {
            invoiceJob = viewModelScope.launch {
                ModelEvents.events().collect {
                    // Null events are skipped.
                    it ?: return@collect
                    if (it.event == "operate_setting") {
                        // Re-enters initData to reload; because invoiceJob is now non-null, no new
                        // collector is started.
                        initData()
                    }
                }
            }
        }

        if (eventJob == null) {
            eventJob = viewModelScope.launch {
                PinLoginEventTracker.events.collect {
                    when (it.event) {
                        "quickly_switch_pin_login_event_success" -> {
                            // After a quick PIN switch, the user and shop may differ, so all
                            // displayed data is reloaded.
                            initData()
                        }

                        "quickly_switch_pin_login_event_show" -> {
                            // Hides the panel while the quick-switch PIN screen is shown.
                            workBenchVisible.value = false
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets visibility from a coroutine after a 50 ms pause instead of right away in the caller.
     */
    fun delayShowWorkBench() {
        viewModelScope.launch {
            delay(50L)
            showWorkBench()
        }
    }

    fun logout() {
        viewModelScope.launch {
            // Logout runs before navigation, and the login page is opened with the back stack
            // cleared.
            loginService.logout()
            LoginNavigator.showLoginPage(clearTop = true)
        }
    }

    fun showChooseStoreDialog() {
        viewModelScope.launch {
            val userInfo = loginService.getUserInfo()
            // The check comes after the user info is read; when switching is off, no request is
            // made and the dialog stays hidden.
            if (!storeSwitchEnabled.value) return@launch
            // Falls back to an empty userId when no user is stored; a failed request is ignored
            // and no dialog appears.
            shopRepository.getTimezoneInfoShopList(userId = userInfo?.user?.userId ?: "").fold(
                onSuccess = { list ->
                    val shopId = ShopUtil.getShopId(shopRepository)
                    shopSelection.getContent().clear()
                    list.forEachIndexed { index, shopInfo ->
                        if (shopId == shopInfo.shop_id) {
                            // Both indices point to the shop in use, e.g. with three shops and the
                            // current one third, both become 2; with no match, they keep their old
                            // values.
                            shopSelection.setTempIndex(index)
                            shopSelection.setCurrentIndex(index)
                        }
                    }
                    shopSelection.getContent().addAll(list)
                    shopSelection.setVisible(true)
                },
                onFailure = {}
            )
        }
    }

    fun changeShop() {
        viewModelScope.launch {
            // Picking the shop already in use does nothing, and the dialog stays visible.
            if (shopSelection.getTempIndex() == shopSelection.getCurrentIndex()) return@launch
            shopSelection.setVisible(false)
            loading.value = true
            // The chosen index becomes current before any saving or loading below runs.
            shopSelection.setCurrentIndex(shopSelection.getTempIndex())

            val loginInfo = loginService.getUserInfo()
            // Both values come from the list row at the temp index, with an empty string when
            // missing.
            val shopId = shopSelection.getContent()[shopSelection.getTempIndex()].shop_id ?: ""
            val shopName = shopSelection.getContent()[shopSelection.getTempIndex()].shop_name ?: ""

            // The stored user gets the new shop id and name, is saved, then published through
            // userFlow.
            userRepository.getUserInfo()?.let { user ->
                user.user.apply {
                    this.shopId = shopId
                    this.shopName = shopName
                }
                userRepository.saveUser(user)
                ShopSettingsState.userFlow.value = user.user
            }
            // Cached data is cleared before the timezone and pin-login info for the new shop are
            // loaded.
            DataCacheUtil.clearCache()
            TimezoneDateManager.initTimezone(shopRepository, shopId)
            val setting = ShopUtil.loadPinLoginSupport(shopId, shopRepository, false)
            // When no pin-login setting is returned, the saved pin-login info and loadingFlow are
            // left as they were.
            if (setting != null) {
                val shopInfo = PinLoginShopInfoModel(shopId, shopName, setting.is_support.orFalse())
                shopRepository.savePinLoginShopInfo(shopInfo)
                val pinLoginShopInfo = shopRepository.getPinLoginShopInfo()
                // Set from the info read back after saving, false when it is missing.
                ShopSettingsState.loadingFlow.value = pinLoginShopInfo?.enable.orFalse()
            }

            // supplierId comes from user info read before the shop fields were changed, with an
            // empty string when absent.
            ShopUtil.changeShop(shopRepository, userRepository, shopId, loginInfo?.user?.supplierId ?: "")

            ShopUtil.requestShopInfo(shopRepository, shopId, useCache = true)
            // Waits until the refresh event has been emitted before initData reloads the panel.
            ToastState.eventFlow.emitAndAwait(
                EventModel("main_event_refresh_shop")
            )

            // initData only launches its load, so loading turns false before that reload finishes.
            initData()
            loading.value = false
            ToastUtil.cancel()
        }
    }
}
