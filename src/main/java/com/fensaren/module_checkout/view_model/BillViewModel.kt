/*
 * The bill's view model: the order being checked out, the signed-in user, the shop's payment
 * configuration turned into payment options (BillViewModelLoadPayments), the bar tab's pre-auth
 * state, the WAN payment attempts kept by the payment guard, and the customer displays that mirror
 * the bill. BillActivity takes it from the Hilt view-model factory and registers it as an observer of
 * its lifecycle.
 */
package com.fensaren.module_checkout.view_model

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.settings.ShopSettingsState
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.pay.pax_si.model.isNotEmpty
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.QRCodeChannelModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_checkout.model.PaymentSelectModel
import com.fensaren.module_checkout.payment.GuardHolder
import com.fensaren.module_checkout.payment.WanPaymentAttemptGuard
import com.fensaren.module_common.utils.ShopUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class BillViewModel(
    val shopRepository: ShopRepository,
    val checkoutRepository: CheckoutRepository,
    val orderRepository: OrderRepository,
    val barTabRepository: BarTabRepository,
    val crmRepository: CRMRepository,
    val printerRepository: PrinterRepository,
) : ViewModel(), DefaultLifecycleObserver {

    /** The customer chosen for the bill before or while it is checked out. */
    class CustomerHolder {
        val state: MutableState<CustomerModel?> = mutableStateOf(null)
        fun customerState(): MutableState<CustomerModel?> = state
    }

    val customerHolder = CustomerHolder()
    fun customerHolder(): CustomerHolder = customerHolder

    var orderId = ""
        private set
    var pageType = CheckoutPageType.UNKNOWN
        private set

    val orderDetailState: MutableState<OrderDetailModel?> = mutableStateOf(null)
    val orderDetail: OrderDetailModel?
        get() = orderDetailState.value

    /** The order whose bill is on screen; its CRM user decides whether Dime credit is offered. */
    val billOrder: OrderDetailModel?
        get() = orderDetailState.value

    var currentUser: User? = null
        private set

    val configState: MutableState<PaymentConfigurationModel?> = mutableStateOf(null)
    val paymentModels: SnapshotStateList<PaymentModel> = mutableStateListOf()
    val refundPaymentModels: SnapshotStateList<PaymentModel> = mutableStateListOf()
    val specialDiscountSettings: SnapshotStateList<SpecialDiscountSettingModel> = mutableStateListOf()
    val qrCodeChannels: SnapshotStateList<QRCodeChannelModel> = mutableStateListOf()
    val qrCodeAvailable: MutableState<Boolean> = mutableStateOf(false)

    /** The payment being entered on the calculator (its own amount output), null when none. */
    private val selectedPayment: MutableState<PaymentSelectModel?> = mutableStateOf(null)

    /** -1 while no payment option is selected. */
    val selectedIndex: MutableState<Int> = mutableStateOf(-1)

    /** The PAX ECR payment left unfinished, if any; its channel is reselected once options load. */
    var paxEcrPaying: PaxEcrPayingModel = PaxEcrPayingModel()

    var barTabSetting: BarTabSettingModel? = null
        private set

    val loadingMessage: MutableState<String> = mutableStateOf("")
    val loading: MutableState<Boolean> = mutableStateOf(false)
    val errorMessage: MutableState<String> = mutableStateOf("")

    private val overlayVisible = mutableStateOf(false)

    /** The pay dialog, the pre-auth tip, the abnormal pre-checkout tips and the bill's panels. */
    val payDialogState: MutableState<Boolean> = mutableStateOf(false)
    val preAuthTipVisible: MutableState<Boolean> = mutableStateOf(false)
    private val showAbnormalTips: MutableState<Boolean> = mutableStateOf(false)
    val operationPanelVisible: MutableState<Boolean> = mutableStateOf(false)
    val morePanelVisible: MutableState<Boolean> = mutableStateOf(false)
    val tipsVisible: MutableState<Boolean> = mutableStateOf(false)

    /** The bill's dialogs, each shown while its state is true. */
    private val cancelPaymentDialog = mutableStateOf(false)
    private val emailInputDialog = mutableStateOf(false)
    private val emailConfirmDialog = mutableStateOf(false)
    private val smsReceiptDialog = mutableStateOf(false)
    private val permissionDialog = mutableStateOf(false)
    private val operationDeniedDialog = mutableStateOf(false)
    private val payingDialog = mutableStateOf(false)
    private val confirmDialogVisible = mutableStateOf(false)
    private val discountConfirmDialog = mutableStateOf(false)
    private val specialDiscountDialogVisible = mutableStateOf(false)
    private val exemptFeeDialogVisible = mutableStateOf(false)

    /**
     * The calculator panels of the bill's operation area: at most one is meant to be open, and the
     * calculator reads which one to decide what its Done key applies.
     */
    private val discountInput = mutableStateOf(false)
    private val specialDiscountInput = mutableStateOf(false)
    private val exemptFeeInput = mutableStateOf(false)
    private val additionalChargeInput = mutableStateOf(false)
    private val tipsInputVisible = mutableStateOf(false)
    private val splitByCountInput = mutableStateOf(false)
    private val splitByShareInput = mutableStateOf(false)

    /** A percentage tip picked from the presets, blank for a tip typed as an amount. */
    private val tipsPercent = mutableStateOf("")

    /** Set once the cashier changed the bill (discount, tip, charge), so leaving asks to save. */
    val billChanged: MutableState<Boolean> = mutableStateOf(false)

    /** The QR channel chosen on the bill ("customerQRCode", "merchantQRCode"), empty when none. */
    val selectedQrCode: MutableState<String> = mutableStateOf("")
    private val cdsModels: SnapshotStateList<CDSModel> = mutableStateListOf()

    /** The last code read by the scan gun (or handed back by the scan screen). */
    val scannedCode: MutableState<String> = mutableStateOf("")

    internal val paymentAttemptGuard: WanPaymentAttemptGuard
        get() = GuardHolder.guard

    fun loadBill(orderId: String, type: CheckoutPageType = CheckoutPageType.NON_SEAT_ORDER) {
        this.orderId = orderId
        this.pageType = type
        viewModelScope.launch {
            loading.value = true
            currentUser = ShopSettingsState.userFlow.value
            loadOrderDetail()
            barTabSetting = barTabRepository.getBarTabSetting(ShopUtil.getShopId(shopRepository)).getOrNull()
            loadPaymentConfiguration()
            loading.value = false
        }
    }

    private suspend fun loadOrderDetail() {
        val shopId = ShopUtil.getShopId(shopRepository)
        val result = orderRepository.getParentOrderDetail(orderId, shopId, pageType == CheckoutPageType.SEAT_ORDER)
        result.onSuccess { orderDetailState.value = it }
        result.onFailure { errorMessage.value = it.message ?: "" }
    }

    suspend fun loadPaymentConfiguration() {
        val config = shopRepository.getPaymentConfigurationFromLocal()
        BillViewModelLoadPayments(config, this) {}.run()
    }

    /** The option listed first: cash, unless the user may not take cash or cash is closed. */
    fun defaultPaymentModel(config: PaymentConfigurationModel?): PaymentModel? {
        val cash = config?.pay_channel_list?.firstOrNull { it.enum == "cash" } ?: return null
        if (!cash.is_open) return null
        return PaymentModel(paymentName = cash.name ?: "Cash", enum = "cash", method_enum = cash.method_enum ?: "")
    }

    /** Surcharges are off when the shop's dual pricing is on: the card price already holds them. */
    fun isSubChargeDisabled(): Boolean = configState.value?.dual_price?.enable == true

    /** Selects the first option once the options are listed, unless one is selected already. */
    fun onPaymentsLoaded() {
        if (selectedIndex.value !in paymentModels.indices && paymentModels.isNotEmpty()) {
            selectedIndex.value = 0
        }
    }

    /**
     * Sends the bar tab's pre-auth status ("void", "capture") for each of the order's pre-auths.
     */
    suspend fun updatePaymentStatus(orderId: String, barTabPreAuthStatus: String): Result<Nothing?> {
        val shopId = ShopUtil.getShopId(shopRepository)
        val barTabId = orderDetail?.bar_tab_id ?: orderId
        return barTabRepository.barTabPreAuthOperate(
            shopId = shopId,
            barTabId = barTabId,
            transactionId = orderId,
            operateType = barTabPreAuthStatus,
            amount = null
        )
    }

    /** Voids the bar tab's pre-auths; see BillViewModelVoidPreAuth. */
    fun voidPreAuth(
        orderId: String,
        barTabPreAuthPayments: List<*>?,
        onStatus: ((String) -> Unit)? = null,
        onError: (String) -> Unit = {},
        onSuccess: () -> Unit = {},
    ) {
        viewModelScope.launch {
            BillViewModelVoidPreAuth(barTabPreAuthPayments, onSuccess, this@BillViewModel, onStatus, orderId, onError).run()
        }
    }

    /** The order is paid: listeners of the checkout-success event refresh, and the bill reloads. */
    suspend fun completeOrderPayment() {
        BillViewModelCheckoutSuccessEvent().run()
        loadBill(orderId, pageType)
    }

    /** An attempt saved before a restart is still open: give the server a moment, then reload. */
    internal suspend fun resumePendingAttempt(attempt: WanPaymentAttemptGuard.Attempt) {
        BillViewModelResumeDelay().run()
        if (paymentAttemptGuard.isActive(attempt)) loadBill(attempt.orderId, pageType)
    }

    internal fun discardPaymentAttempt(attempt: WanPaymentAttemptGuard.Attempt) {
        paymentAttemptGuard.discardAttempt(attempt)
    }

    /** Runs recovery for the WAN payment attempt left for this order, if any. */
    fun recoverPaymentAttempt() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val attempt = paymentAttemptGuard.findAttempt(WanPaymentAttemptGuard.buildKey(shopId, orderId)) ?: return@launch
            BillViewModelAttemptRecovery(attempt, this@BillViewModel).run()
        }
    }

    fun onScanCode(code: String) {
        scannedCode.value = code
    }

    /** Back while a payment runs is refused; otherwise an open overlay is closed. */
    suspend fun handleBackKey() {
        if (!isPaymentInProgress() && isOverlayVisible()) setOverlayVisible(false)
    }

    fun isPaymentInProgress(): Boolean = paxEcrPaying.isNotEmpty()

    fun isOverlayVisible(): Boolean = overlayVisible.value

    fun setOverlayVisible(visible: Boolean) {
        overlayVisible.value = visible
    }

    /**
     * A result handed back to the bill (request code 1): a code it carries is taken as if scanned
     * here. No starter of that request is in the tree yet, so the extra's name "code" is unconfirmed.
     */
    fun handleActivityResult(activity: Activity, data: Intent) {
        data.getStringExtra("code")?.let { onScanCode(it) }
    }

    fun cdsModels(): List<CDSModel> = cdsModels

    fun getShowAbnormalTips(): MutableState<Boolean> = showAbnormalTips

    fun showCancelPaymentDialog(): MutableState<Boolean> = cancelPaymentDialog
    fun showEmailInputDialog(): MutableState<Boolean> = emailInputDialog
    fun showEmailConfirmDialog(): MutableState<Boolean> = emailConfirmDialog
    fun showSmsReceiptDialog(): MutableState<Boolean> = smsReceiptDialog
    fun showPermissionDialog(): MutableState<Boolean> = permissionDialog
    fun operationDeniedDialog(): MutableState<Boolean> = operationDeniedDialog
    fun showPayingDialog(): MutableState<Boolean> = payingDialog
    fun confirmDialogVisible(): MutableState<Boolean> = confirmDialogVisible
    fun discountConfirmDialogState(): MutableState<Boolean> = discountConfirmDialog
    fun specialDiscountDialogVisibleState(): MutableState<Boolean> = specialDiscountDialogVisible
    fun exemptFeeDialogVisibleState(): MutableState<Boolean> = exemptFeeDialogVisible

    fun showDiscountInput(): MutableState<Boolean> = discountInput
    fun showSpecialDiscountInput(): MutableState<Boolean> = specialDiscountInput
    fun showExemptFeeInput(): MutableState<Boolean> = exemptFeeInput

    fun setShowDiscount(show: Boolean) {
        discountInput.value = show
    }

    fun setShowAdditionalCharge(show: Boolean) {
        additionalChargeInput.value = show
    }

    fun setShowTips(show: Boolean) {
        tipsInputVisible.value = show
    }

    fun setShowSplitByCount(show: Boolean) {
        splitByCountInput.value = show
    }

    fun setShowSplitByShare(show: Boolean) {
        splitByShareInput.value = show
    }

    fun isDiscountMode(): Boolean = discountInput.value
    fun isAdditionalChargeMode(): Boolean = additionalChargeInput.value
    fun isTipsMode(): Boolean = tipsInputVisible.value
    fun isSplitByCount(): Boolean = splitByCountInput.value
    fun isSplitByShare(): Boolean = splitByShareInput.value

    fun tipsPercentState(): MutableState<String> = tipsPercent

    fun selectedPaymentState(): MutableState<PaymentSelectModel?> = selectedPayment

    fun isPaymentSelecting(): Boolean = selectedPayment.value != null

    fun setBillChanged(changed: Boolean) {
        billChanged.value = changed
    }

    fun setOperationPanelVisible(visible: Boolean) {
        operationPanelVisible.value = visible
    }

    fun setMorePanelVisible(visible: Boolean) {
        morePanelVisible.value = visible
    }

    fun setTipsVisible(visible: Boolean) {
        tipsVisible.value = visible
    }

    fun selectQrCode(channel: String) {
        selectedQrCode.value = channel
    }

    /** Loads the bill again from the server; onComplete runs once it is on screen. */
    fun resetBill(onComplete: (() -> Unit)? = null) {
        viewModelScope.launch {
            loadOrderDetail()
            onComplete?.invoke()
        }
    }

    /**
     * Loads the order and its payment options again. initAction runs first; catchAction runs
     * instead of the rest when loading throws.
     */
    fun reloadBill(
        showLoading: Boolean = false,
        initAction: (() -> Unit)? = null,
        catchAction: (() -> Unit)? = null,
    ) {
        viewModelScope.launch {
            if (showLoading) loading.value = true
            try {
                initAction?.invoke()
                loadOrderDetail()
                loadPaymentConfiguration()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                catchAction?.invoke()
            } finally {
                loading.value = false
            }
        }
    }

    /** Part of the order was paid online: the rest of the bill is loaded again. */
    fun splitCheckout() {
        resetBill()
    }

    /** Leaving the checkout closes what the bill had open. */
    fun onCheckoutExit() {
        payDialogState.value = false
        setOverlayVisible(false)
    }
}
