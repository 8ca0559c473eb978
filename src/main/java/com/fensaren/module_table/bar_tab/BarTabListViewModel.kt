/*
 * Drives the bar-tab list screen: it loads the shop's tabs and bar-tab setting, keeps both fresh
 * from websocket and shop events, and creates tabs with or without a card pre-authorization.
 * Creation runs confirmCreateTabName (name check, raising tabCreated), then
 * createTabPreAuthOnSelected, which either creates a plain tab or raises cardSwipeRequired or
 * paymentMethodSelectRequired; the UI then calls startPreAuth, whose terminal result leads to
 * afterPreAuthSuccessCreateTab or a failure dialog. The mutableState fields are the switches the
 * UI observes for its dialogs, and preAuthData holds a successful authorization until a tab
 * records it, so a rename after a name clash reuses it without a second swipe. Repository failures
 * go through handleBarTabError, which keeps a follow-up action in pendingAction for the
 * name-exists dialog. The last block holds the state shown on customer displays.
 */
package com.fensaren.module_table.bar_tab

import calrira.pay.PaxSiPayManager
import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import util.isTrue
import app.common.util.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil
import app.eventflow.ToastState
import app.events.AppWebSocketManager
import app.format.TimezoneDateManager
import app.order.navigation.OrderNavigator
import dialogstate.DialogVisibility
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.exception.BarTabExistException
import com.fensaren.data.bar_tab.exception.BarTabUnOpenException
import com.fensaren.data.bar_tab.model.BarTabListItemModel
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.cds.CDSManager
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.crm.model.CustomerModel
import app.checkout.ui3.Screen2BillSuccessState
import app.customer.CustomerFormState
import app.customer.InputState
import com.fensaren.data.pay.pax_si.exception.PaxAbortedException
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_table.R
import com.fensaren.module_table.model.TempDataAfterPreAuthSuccessModel
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.launch

/**
 * Screen state for the bar-tab list; all coroutines run in viewModelScope and stop when the
 * ViewModel is cleared.
 */
class BarTabListViewModel(
    private val barTabRepository: BarTabRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {


    // 创建tab时输入名字的弹框是否显示
    val createTabFailed = mutableStateOf(false)

    // 判断输入Tab名字弹框是否显示
    val tabNameDialogShown = mutableStateOf(false)
    // 下一步触发
    val tabCreated = mutableStateOf(false)
    // 判断刷卡预授权弹框是否需要显示
    val cardSwipeRequired = mutableStateOf(false)
    // 判断支付方式输入框是否需要显示
    val paymentMethodSelectRequired = mutableStateOf(false)

    // 等待刷卡预授权的弹框是否显示
    val swipeCardWaiting = mutableStateOf(false)

    // tabName是否存在的弹框
    val tabExistDialogShown = mutableStateOf(false)
    // 预授权最终结果提示框
    val preAuthResultDialog = mutableStateOf<PreAuthResultDialogDataModel?>(null)

    // 输入的tab名
    val tabName = mutableStateOf("")

    // pax
    private val terminalClientLazy = lazy { PaxSiPayManager() }
    /**
     * Kotlin lazy builds the terminal client on first access, so a screen that never
     * pre-authorizes or cancels never creates one.
     */
    internal val terminalClient get() = terminalClientLazy.value
    /**
     * Set from the terminal config in startPreAuth and sent as the device name when the tab is
     * created, including the retry after a rename.
     */
    val terminalName = mutableStateOf("")
    // 存储预授权信息
    private var preAuthData: TempDataAfterPreAuthSuccessModel? = null

    // 配置信息
    var barTabSetting = mutableStateOf<BarTabSettingModel?>(null)
        /**
         * Only initBarTabSetting writes it; it stays null until the first successful load.
         */
        private set

    // tab列表的筛选
    val tabFilter = mutableStateOf("all")
    // tab列表的搜索
    val searchText = mutableStateOf("")

    // tab列表
    val barTabs = mutableStateListOf<BarTabListItemModel>()

    /**
     * True while refreshBarTabList runs; it is reset on both the failure return and the normal
     * end.
     */
    val barTabLoading = mutableStateOf(false)


    // 错误提示
    fun handleBarTabError(e: Throwable, confirm: () -> Unit) {
        // Only the name-exists case keeps confirm; every other case shows a toast and drops it.
        when (e) {
            is BarTabExistException -> {
                tabExistDialogShown.value = true
                // The exists dialog runs this later; each new exists error replaces the previous
                // action.
                pendingAction = confirm
            }

            is BarTabUnOpenException -> {
                ToastState.showToast(StringUtils.getString(R.string.bar_tab_is_close))
            }
            is CommonApiException -> {
                // A server message is shown as is when present; a null or blank one falls back to
                // the generic failure text.
                if (e.msg.isNullOrBlank()) {
                    ToastState.showToast(StringUtils.getString(R.string.common_fail))
                } else {
                    ToastState.showToast(e.msg!!)
                }
            }
            else -> {
                ToastState.showToast(StringUtils.getString(R.string.common_fail))
            }
        }
    }

    // 编辑tab名时重复
    var pendingAction: (() -> Unit)? = null

    // 进行预授权中弹框 - 取消
    fun hidePreAuthWaitingSwipeCardDialog() {
        // The waiting dialog is hidden before the terminal is cancelled; if the cancel makes
        // authorization fail with PaxAbortedException, startPreAuth goes on to create the tab
        // without pre-auth.
        viewModelScope.launch {
            swipeCardWaiting.value = false
            terminalClient.cancel()
        }
    }

    // 加载bar tab配置
    private suspend fun initBarTabSetting() {
        val shopId = ShopUtil.getShopId(shopRepository)
        // On failure the previous setting and the global dialog visibility stay as they were.
        barTabRepository.getBarTabSetting(shopId).onSuccess {
            barTabSetting.value = it
            // The app-wide dialog visibility follows the shop's is_open flag.
            DialogVisibility.visible.value = it.is_open.isTrue()
        }
    }

    /**
     * Starts three independent coroutines; each call adds another pair of collectors, so it is
     * meant to run once per screen.
     */
    fun initPage() {
        viewModelScope.launch {
            // Sequential: the setting loads only after the list refresh returns.
            refreshBarTabList()
            initBarTabSetting()
        }
        viewModelScope.launch {
            // Events other than the bar-tab update are skipped; each update starts its own refresh
            // through asyncRefreshBarTabList, so a slow refresh does not hold up the collector.
            AppWebSocketManager.barTab.collect { it ->
                if (it.event != "CalriLio:BarTab:Update") return@collect
                asyncRefreshBarTabList()
            }
        }
        viewModelScope.launch {
            ShopUtil.eventFlow.collect {
                // The safe cast turns items that are not an EventModel into null, which are
                // ignored like any other event name.
                if ((it as? com.fensaren.module_common.model.EventModel)?.event != "shop_event_refresh") return@collect
                // The setting load runs in a child coroutine, concurrently with the list refresh
                // below.
                launch { initBarTabSetting() }
                refreshBarTabList()
            }
        }

    }

    /**
     * 加载tab列表
     */
    suspend fun refreshBarTabList() {
        barTabLoading.value = true

        val res = barTabRepository.getBarTabList(ShopUtil.getShopId(shopRepository), "")
        // A failed load keeps the current list on screen.
        if (!res.isSuccess) {
            barTabLoading.value = false
            return
        }

        val list = res.getOrThrow()

        // A null id maps to an empty key, so tabs without ids compare equal to each other.
        val originIds = barTabs.map { it.id ?: "" }
        val newIds = list.map { it.id ?: "" }

        // The whole content is replaced, so observers see exactly the server's list.
        barTabs.clear()
        barTabs.addAll(list)
        val shopId = ShopUtil.getShopId(shopRepository)

        // Ids present before and gone now; e.g. old [a, b, c] and new [b, c, d] give [a], whose
        // excess-amount reminder cache is then cleared.
        val removedIds = originIds.filter { it !in newIds }

        barTabRepository.clearInvalidRemindExcessAmountCache(
            shopId = shopId,
            barTabIdList = removedIds
        )

        barTabLoading.value = false
    }

    /**
     * Entry point after the payment method is settled; amount goes to the terminal as its decimal
     * string, e.g. 2500 becomes "2500".
     */
    fun startPreAuth(context: Context, createTabName: String, amount: Long) {
        viewModelScope.launch {
            paymentMethodSelectRequired.value = false
            swipeCardWaiting.value = true

            val config = shopRepository.getPaymentTerminalConfig()
            // Without a terminal config nothing is created: a failure toast shows and the waiting
            // dialog closes.
            if (config == null) {
                ToastUtil.showFailureIcon(R.string.payment_terminal_no_terminal)
                swipeCardWaiting.value = false
                return@launch
            }

            // externalCacheDir is null when external storage is unavailable, hence the fallback.
            terminalClient.configureLog(context.externalCacheDir?.path ?: "")
            terminalClient.setTcpSetting(config.ip.orEmpty(), config.port.orEmpty())
            terminalName.value = config.name.orEmpty()
            // Cleared before every attempt so a failed swipe leaves no earlier authorization for a
            // rename to reuse.
            preAuthData = null
            terminalClient.authorization(
                context,
                amount.toString()
            ).onSuccess {
                // Saved before the tab is created so that, if creation fails on a duplicate name,
                // afterPreAuthSuccessRenameCreateTab can retry with the same authorization.
                preAuthData = TempDataAfterPreAuthSuccessModel(
                    preAuthResult = it,
                    amount = amount
                )
                swipeCardWaiting.value = false
                afterPreAuthSuccessCreateTab(
                    context,
                    response = it,
                    createTabName = createTabName,
                    amount = amount,
                    paxDeviceName = terminalName.value
                )
            }.onFailure {
                swipeCardWaiting.value = false
                if (it is PaxAbortedException) {
                    // 点取消时，走创建流程，不做预授权
                    createBarTab(createTabName)
                    return@launch
                }

                // Confirm reruns the whole pre-auth with the same arguments, which needs a new
                // swipe; cancel falls back to a plain tab.
                preAuthResultDialog.value = PreAuthResultDialogDataModel(
                    isSuccess = false,
                    title = StringUtils.getString(R.string.bar_tab_authorization_failed),
                    content = context.getString(R.string.common_fail),
                    amount = amount,
                    onConfirmButtonClick = {
                        preAuthResultDialog.value = null
                        startPreAuth(context, createTabName, amount)
                    },
                    onCancelButtonClick = {
                        preAuthResultDialog.value = null
                        viewModelScope.launch {
                           createBarTab(createTabName)
                        }
                    }
                )
            }
        }
    }

    /**
     * Records a successful authorization as a new tab, converting the terminal's yyyyMMddHHmmss
     * time to millis; on success it refreshes the list and shows a success dialog, on failure it
     * hands the error to handleBarTabError.
     */
    private suspend fun afterPreAuthSuccessCreateTab(
        context: Context,
        response: PaxSiPayResponseModel,
        createTabName: String,
        amount: Long,
        paxDeviceName: String
    ) {
        ToastState.setInput(context.getString(R.string.common_loading))
        // An unparsable time gives -1, so the device's time stands in for it.
        val authTime = TimezoneDateManager.stringToMillis(response.transactionTime, "yyyyMMddHHmmss").takeIf { it > 0 }

        val shopId = ShopUtil.getShopId(shopRepository)
        val res = barTabRepository.createBarTab(
            shopId = shopId,
            transactionId = response.globalUid,
            transactionId2 = response.hostReferenceNumber,
            authAmount = amount,
            customerName = createTabName,
            cardNumber = response.cardNo,
            cardType = response.cardType,
            deviceId = response.deviceSn,
            deviceName = paxDeviceName,
            edcType = response.edcType,
            authCode = response.authCode,
            entryMethod = response.entryMethod,
            transactionTime = authTime ?: System.currentTimeMillis()
        )

        if (res.isSuccess) {
            // Cleared only after the server accepted the tab, so the authorization is never
            // attached twice.
            preAuthData = null

            // The refresh runs before the dialog so the confirm handler can find the new tab in
            // barTabs.
            refreshBarTabList()

            preAuthResultDialog.value = PreAuthResultDialogDataModel(
                isSuccess = true,
                title = StringUtils.getString(R.string.bar_tab_authorization_successful),
                content = context.getString(R.string.bar_tab_pre_auth_amount) + ": " + PriceFormatter.formatWithCurrency(amount),
                amount = amount,
                onConfirmButtonClick = {
                    preAuthResultDialog.value = null

                    // 跳转到订单页
                    val createdOrder = barTabs.firstOrNull {
                        // The new tab is found by customer name, first match in the refreshed
                        // list; navigation to the order page happens only when that tab has no
                        // order yet.
                        it.customer_name == createTabName
                    }

                    if (createdOrder != null && createdOrder.order_id.isNullOrBlank()) {
                        OrderNavigator.navigateToCommonOrder(
                            EmptyPlaceOrderParamsModel(
                                orderType = "bar_tab",
                                tableId = "",
                                tableNum = "",
                                barTabId = createdOrder.id,
                                barTabName = createdOrder.customer_name,
                                barTabPreAuthAmount = createdOrder.auth_amount,
                                barTabStatus = createdOrder.status,
                                pre_auth_list = createdOrder.pre_auth_list
                            )
                        )
                    }
                }
            )
        }

        res.exceptionOrNull()?.let {
            // On a name clash the exists dialog's action reopens the name dialog; preAuthData is
            // still held, so the new name goes through afterPreAuthSuccessRenameCreateTab without
            // another swipe.
            handleBarTabError(it) {
                tabExistDialogShown.value = false
                tabNameDialogShown.value = true
            }
        }

        // Runs on both outcomes so the loading state never stays up.
        ToastState.clearInput()
    }

    /**
     * Does nothing when no authorization is held, e.g. after a successful creation cleared it.
     */
    fun afterPreAuthSuccessRenameCreateTab(context: Context, tabName: String) {
        viewModelScope.launch {
            // The tab name state follows the renamed value.
            this@BarTabListViewModel.tabName.value = tabName

            preAuthData?.let {
                afterPreAuthSuccessCreateTab(
                    context = context,
                    response = it.preAuthResult,
                    createTabName = tabName,
                    amount = it.amount,
                    paxDeviceName = terminalName.value
                )
            }
        }
    }

    /**
     * Fire-and-forget form of a list refresh followed by a setting load, for callers outside a
     * coroutine.
     */
    fun asyncRefreshBarTabList() {
        viewModelScope.launch {
            refreshBarTabList()
            initBarTabSetting()
        }
    }

    /**
     * Checks the name on the server; success raises tabCreated, which leads the UI to ask about
     * pre-auth and then call createTabPreAuthOnSelected.
     */
    fun confirmCreateTabName(tabName: String) {
        viewModelScope.launch {
            this@BarTabListViewModel.tabName.value = tabName
            // Reset first so a failure flag from an earlier attempt does not linger.
            createTabFailed.value = false

            ToastState.setInput(StringUtils.getString(R.string.common_loading))
            val shopId = ShopUtil.getShopId(shopRepository)
            val res = barTabRepository.checkBarTabExist(
                shopId,
                this@BarTabListViewModel.tabName.value
            )

            if (res.isSuccess) {
                tabCreated.value = true
            }

            if (res.isFailure) {
                // 失败时一律按tab名已存在处理
                handleBarTabError(BarTabExistException()) {
                    // Here the exists dialog's action marks creation as failed instead of
                    // reopening the name dialog.
                    tabExistDialogShown.value = false
                    createTabFailed.value = true
                }
            }

            ToastState.clearInput()
        }
    }

    /**
     * Creates a tab with only the shop and name, used when no pre-auth is made, aborted or
     * declined after a failure.
     */
    private suspend fun createBarTab(customerName: String) {
        ToastState.setInput(StringUtils.getString(R.string.common_loading))
        val shopId = ShopUtil.getShopId(shopRepository)
        val res = barTabRepository.createBarTab(
            shopId = shopId,
            customerName = customerName
        )

        if (res.isSuccess) {
            // Refreshed before the lookup so the new tab can be found by name and, if it has no
            // order yet, opened on the order page.
            refreshBarTabList()
            ToastState.showToast(StringUtils.getString(R.string.common_success))
            // 跳转到订单页
            val createdOrder =
                barTabs.firstOrNull { it.customer_name == customerName }

            if (createdOrder != null && createdOrder.order_id.isNullOrBlank()) {
                OrderNavigator.navigateToCommonOrder(
                    EmptyPlaceOrderParamsModel(
                        orderType = "bar_tab",
                        tableId = "",
                        tableNum = "",
                        barTabId = createdOrder.id,
                        barTabName = createdOrder.customer_name,
                        barTabPreAuthAmount = createdOrder.auth_amount,
                        barTabStatus = createdOrder.status,
                        pre_auth_list = createdOrder.pre_auth_list
                    )
                )
            }
        }

        res.exceptionOrNull()?.let {
            // The exists dialog's action closes it and raises createTabFailed.
            handleBarTabError(it) {
                tabExistDialogShown.value = false
                createTabFailed.value = true
            }
        }

        ToastState.clearInput()
    }

    fun createTabPreAuthOnSelected(shouldPreAuth: Boolean) {
        // Reset so the pre-auth question does not show again.
        tabCreated.value = false
        if (shouldPreAuth) {
            // A blank payment method, or a setting not yet loaded, leads to the card-swipe dialog;
            // otherwise the user first picks a payment method.
            if (barTabSetting.value?.pre_auth_payment_method.isNullOrBlank()) {
                cardSwipeRequired.value = true
            } else {
                paymentMethodSelectRequired.value = true
            }
        } else {
            viewModelScope.launch {
                createBarTab(
                    customerName = tabName.value
                )
            }
        }
    }

    // The customer displays of the bar-tab screen (BarTabListActivity).

    /** The page every customer display shows: 0 the gallery, 1 the customer's sign-in, 2 the total, 3 bill success. */
    val tabState = mutableStateOf(0)

    /** The name the customer displays greet: the customer signed in there (empty until one is). */
    val customerNameState = InputState()

    /** The customer signed in on a customer display. */
    val memberState = CustomerFormState()

    /** The total the customer displays show on page 2. */
    val totalState = mutableStateOf("")

    /** The paid bill the customer displays show on page 3. */
    val billSuccessState = Screen2BillSuccessState()

    // The bill whose success page has already reloaded the list.
    private var closedBillId: String? = null

    /** The configured customer displays. */
    fun cdsModels(): List<CDSModel> = CDSManager.getCDSList()

    /** The customer who signed in (or signed up) on a customer display. */
    fun select(customer: CustomerModel) {
        // Both the member form and the greeting name follow the chosen customer; a customer
        // without a name greets with empty text.
        memberState.customer.value = customer
        customerNameState.setText(customer.name.orEmpty())
    }

    /**
     * A paid bill closes its tab: the list reloads once per paid bill so that tab shows its new
     * state, then [onClosed] runs.
     */
    fun closeBillSuccess(billId: String, onClosed: () -> Unit) {
        // Repeat calls for the same bill return without refreshing or running onClosed; only the
        // last id is remembered, so "b1", "b2", "b1" runs all three times.
        if (billId == closedBillId) return
        // Recorded before the launch so a repeat call during the refresh is skipped too.
        closedBillId = billId
        viewModelScope.launch {
            refreshBarTabList()
            // Runs after the refresh returns, also when the list load failed, since
            // refreshBarTabList returns normally then.
            onClosed()
        }
    }
}
