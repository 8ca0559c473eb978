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
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.settings.ShopSettingsState
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.data.checkout.model.CheckoutOrderDetailModel
import com.fensaren.data.checkout.model.DishesItem
import com.fensaren.data.checkout.exception.CheckoutSplitResponseDishesErrorException
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.data.order.exception.SmsSendEnableException
import com.fensaren.data.order.exception.SmsSendErrorException
import com.fensaren.module_common.ui.screen2.components.CommonToastSize
import app.eventflow.ToastState
import app.format.ResourceStrings
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.DeviceUtils
import preference.PreferenceStore
import kotlinx.coroutines.delay
import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_checkout.R
import app.checkout.ui3.Screen2BillSuccessState
import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.checkout.model.simplified
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.UserCouponListModel
import printing.LocalPrintHelper
import printing.ReceiptPrinter
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import app.customer.state.CustomerState
import com.fensaren.data.online_pay.model.OnlinePayRecordModel
import com.fensaren.data.online_pay.model.getPreCheckoutRecordId
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import checkout.navigation.CheckoutRouter
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.pay.pax_si.model.isNotEmpty
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.QRCodeChannelModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.data.shop.model.DiscountReason
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.permissionCashCheckout
import com.fensaren.module_checkout.model.BillOperationPage
import com.fensaren.module_checkout.ui.view.screen2.BillScreenState
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.CheckoutConfirmModel
import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.model.calcSubtotal
import com.fensaren.module_checkout.model.clearTemporaryChargeFee
import com.fensaren.module_checkout.model.resetCoupon
import com.fensaren.module_checkout.model.resetTips
import com.fensaren.module_checkout.model.deepCopy
import com.fensaren.module_checkout.model.deleteOrderDiscount
import com.fensaren.module_checkout.model.groupBySeat
import com.fensaren.module_checkout.model.getDiscountPrice
import com.fensaren.module_checkout.model.getDishTax
import com.fensaren.module_checkout.model.getItemPriceTax
import com.fensaren.module_checkout.model.getShareQuantity
import com.fensaren.module_checkout.model.getGratuity
import com.fensaren.module_checkout.model.getPackageFeeByPriceType
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.model.getSelectUserCouponPrice
import com.fensaren.module_checkout.model.getServiceFee
import com.fensaren.module_checkout.model.getTemporaryChargeFee
import com.fensaren.module_checkout.model.getTipsAmount
import com.fensaren.module_checkout.model.transformSaveBillParams
import com.fensaren.project_common.net.BillChangedException
import com.fensaren.module_checkout.model.PaymentSelectModel
import com.fensaren.module_checkout.payment.GuardHolder
import com.fensaren.module_checkout.payment.WanPaymentAttemptGuard
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import app.format.AppConfig
import app.format.MoneyFormatter
import app.common.util.ToastUtil
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import fee.FeeType
import fee.FeeCalculator
import fee.FeeV2Calculator
import java.math.BigDecimal
import java.math.RoundingMode
import androidx.compose.runtime.toMutableStateList
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import com.fensaren.data.checkout.model.BillModel
import com.fensaren.data.checkout.model.PaymentInfoModel
import com.fensaren.data.checkout.model.OrderFare
import com.fensaren.module_checkout.model.SplitOrderPayableListItemModel
import com.fensaren.module_checkout.model.getAmount
import com.fensaren.module_checkout.model.getToPayPrice
import com.fensaren.module_checkout.model.getRoundDownPriceString
import com.fensaren.module_checkout.model.mustUseCardPrice
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import app.common.util.CashBoxHelper
import app.print3.PrinterHelper
import app.pricing.PaymentChannels
import calrira.pay.CalriRaSiPayManager
import calrira.pay.PaxSiPayManager

class BillViewModel(
    val shopRepository: ShopRepository,
    val checkoutRepository: CheckoutRepository,
    val orderRepository: OrderRepository,
    val barTabRepository: BarTabRepository,
    val crmRepository: CRMRepository,
    val printerRepository: PrinterRepository,
    val onlinePayRepository: OnlinePayRepository,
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
    val selectedPayment: MutableState<PaymentSelectModel?> = mutableStateOf(null)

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
    val specialDiscountDialogVisible: MutableState<Boolean> = mutableStateOf(false)
    /** The special discount last picked in the special discount dialog, null before one is. */
    private val selectedSpecialDiscount = mutableStateOf<SpecialDiscountSettingModel?>(null)
    fun selectedSpecialDiscount(): MutableState<SpecialDiscountSettingModel?> = selectedSpecialDiscount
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
            loadBillSettings()
            currentUser = ShopSettingsState.userFlow.value
            loadOrderDetail()
            barTabSetting = barTabRepository.getBarTabSetting(ShopUtil.getShopId(shopRepository)).getOrNull()
            loadPaymentConfiguration()
            loadCheckoutDetail()
            // A bar tab's order is paid from its pre-auth once its checkout is asked for: read again,
            // it carries what the checkout comes to (barTabPreAuthPaying).
            if (orderDetail.isBarTabOrder()) loadOrderDetail()
            loading.value = false
        }
    }

    /** The order's bills as the checkout sees them (dishes, shares, fares), null until loaded. */
    val checkoutDetailState: MutableState<CheckoutOrderDetailModel?> = mutableStateOf(null)

    /**
     * Loads the order's bills for checkout. Bills still open (created, ongoing, paying) become the
     * bills on screen with their dishes: a dish with no share owns its whole quantity, a shared
     * dish counts its quantity rounded up to whole items. Each bill's totals are worked out.
     */
    suspend fun loadCheckoutDetail() {
        val shopId = ShopUtil.getShopId(shopRepository)
        val result = orderRepository.getCheckoutOrderDetail(orderId, shopId)
        result.onFailure { errorMessage.value = it.message ?: "" }
        val detail = result.getOrNull() ?: return
        checkoutDetailState.value = detail
        val dualPrice = configState.value?.dual_price?.enable == true
        val bills = detail.billList.orEmpty()
            .filter { it.status == "created" || it.status == "ongoing" || it.status == "paying" }
            .mapIndexed { index, bill ->
                val isFeeV2 = bill.fare?.version == "v2"
                val dishes = bill.dishes_item_list.orEmpty().map { dish ->
                    val share = dish.share_quantity
                    if (share == null) {
                        dish.share_quantity = ShareQuantity(dish.quantity, 1)
                    } else {
                        dish.share_quantity = share.simplified()
                        dish.quantity = (share.numerator + share.denominator - 1) / share.denominator
                    }
                    UnpaidDishesModel(
                        dishesItem = dish,
                        subOrderId = dish.sub_order_id.orEmpty(),
                        dualPriceEnable = dualPrice,
                        isFeeV2 = isFeeV2,
                        billId = bill.id,
                    )
                }
                BillOrderModel(
                    billId = bill.id,
                    bill = bill,
                    billIndex = index.toLong(),
                    tableNumber = detail.table_num,
                    dishList = dishes.toMutableStateList(),
                    dualPriceEnable = mutableStateOf(dualPrice),
                    packageFee = bill.fare?.package_fee ?: 0L,
                    packageFeeCard = bill.fare?.package_fee ?: 0L,
                    serviceFee = mutableStateOf(bill.fare?.service_fee?.amount ?: 0L),
                    serviceFeeCard = mutableStateOf(bill.fare?.service_fee?.amount ?: 0L),
                    serviceFeeName = bill.fare?.service_fee?.name,
                    isDishesInclusiveTax = bill.fare?.is_sale_price_inclusive_tax,
                    status = bill.status,
                    paidAmount = mutableStateOf(bill.paymentInfoList.orEmpty().sumOf { it.amount }),
                    paymentInfoList = bill.paymentInfoList.orEmpty().toMutableStateList(),
                )
            }
        if (bills.isEmpty()) {
            // No bill is left open (a bar tab's capture paid them): those on screen stand paid, as
            // the server holds them, on the paid page.
            for ((index, bill) in billOrders.withIndex()) {
                val paid = detail.billList.orEmpty().firstOrNull { it.id == bill.billId && it.status == "paid" } ?: continue
                if (!bill.isPaid) billOrders[index] = bill.copy(bill = paid, isPaid = true, status = "paid", paymentInfoList = paid.paymentInfoList.orEmpty().toMutableStateList())
            }
            return
        }
        billOrders.clear()
        billOrders.addAll(bills)
        selectedBillIndex.value = 0
        for (index in billOrders.indices) {
            selectedBillIndex.value = index
            restoreDiscount(billOrders[index])
            restoreChargesAndCoupon()
            restoreSpecialDiscounts(billOrders[index])
            refreshBill()
        }
        selectedBillIndex.value = 0
        // The order's customer on its bill (crm_user) is the bill's customer, whose coupons the voucher lists.
        billOrders.first().bill?.crm_user?.takeIf { !it.user_id.isNullOrEmpty() }?.let { setCustomer(it) }
    }

    /** The order discount the server holds for [bill] (its saved fees) is put on it again, as it was typed. */
    private fun restoreDiscount(bill: BillOrderModel) {
        val saved = bill.bill?.fee_save_info?.discount?.takeIf { it.discountType.isNotEmpty() } ?: return
        val typed = saved.calculatorOutput ?: return
        val output = CalculatorOutputModel(mutableStateOf(typed.showText), mutableStateOf(typed.calculatorValue), mutableStateOf(typed.decimalPosition), typed.decimalInputIndex, typed.diffMoney)
        bill.orderDiscountInfo = calcDiscountAmount(saved.discountType, output)
        bill.saveDiscountCalculatorOutputModel = output
        bill.discountPrice.value = calculateDiscount(saved.discountType, output, false)
        bill.discountPriceCard.value = bill.discountPrice.value
    }

    /** The temporary charges and the coupon the server holds for the bill on screen (its saved fees) are put on it again. */
    private fun restoreChargesAndCoupon() {
        val saved = currentBill().bill?.fee_save_info ?: return
        saved.additionalCost?.forEach { addAdditionalCharge(AdditionalChargeModel(price = it.amount, type = it.name)) }
        saved.coupon?.firstOrNull()?.let { setSelectedCoupon(it) }
    }

    /** The special discounts the server holds for [bill] (its saved fees) are put on their dishes again. */
    private fun restoreSpecialDiscounts(bill: BillOrderModel) {
        for (saved in bill.bill?.fee_save_info?.specialDiscount.orEmpty()) {
            val dish = bill.dishList.firstOrNull { it.dishesItem.id == saved.id && it.subOrderId == saved.subId.orEmpty() && it.special_discount.value == null } ?: continue
            dish.special_discount.value = saved.originSpecialDiscount
            dish.specialDiscountCard.value = saved.modifiedSpecialDiscount
            dish.specialDiscountDishQuantity = saved.quantity
            dish.specialDiscountDishShareQuantity = saved.shareQuantity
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
        if (!cash.is_open || !currentUser.permissionCashCheckout()) return null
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

    /** The outcome of a pre-auth capture or void, shown in a result dialog while not null. */
    val preAuthResult: MutableState<PreAuthResultDialogDataModel?> = mutableStateOf(null)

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

    /**
     * A QR cell was tapped: the bill's amount (what is typed on the calculator, else what is left of
     * the bill) goes through the pre-checkout, and the online payment page opens with [channel] as
     * its pay type, the order, the amount and the pre-checkout record; a refused pre-checkout shows
     * why and opens nothing.
     */
    fun selectQrCode(channel: String) {
        selectedQrCode.value = channel
        val bill = currentBill()
        val amount = calculatorState.getRequestTransactionAmount().takeIf { it > 0 }
            ?: (bill.getPayable(isCardPriceSelected()).value - bill.paidAmount.value)
        viewModelScope.launch {
            loading.value = true
            val result = onlinePayRepository.preCheckout(mapOf("shop_id" to ShopUtil.getShopId(shopRepository), "order_id" to orderId,
                "bill_id" to bill.billId, "amount" to amount, "currency" to MoneyFormatter.getCurrency()))
            loading.value = false
            result.onSuccess {
                CheckoutRouter.openOnlinePay(channel, orderId, amount, it.getPreCheckoutRecordId(), it.getPreCheckoutRecordId())
            }
            result.onFailure(::showCheckoutFailure)
        }
    }

    /** Loads the bill again from the server; onComplete runs once it is on screen. */
    fun resetBill(onComplete: (() -> Unit)? = null) {
        viewModelScope.launch {
            loadOrderDetail()
            onComplete?.invoke()
        }
    }

    /**
     * Empties the bill without loading anything: no order, one empty bill, no payment selected and
     * no result or failure left from an earlier checkout (a page that only borrows the calculator
     * starts from here).
     */
    fun resetBillState() {
        orderId = ""
        orderDetailState.value = null
        checkoutDetailState.value = null
        billOrders.clear()
        billOrders.add(BillOrderModel(dishList = mutableStateListOf()))
        selectedBillIndex.value = 0
        selectedPayment.value = null
        selectedIndex.value = -1
        payAmount.value = 0L
        confirmModel = null
        checkoutResult.value = null
        checkoutFailure.value = null
        errorMessage.value = ""
        loading.value = false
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

    /** Part of the order was paid online: the rest of the bill is loaded again, paid anew from the payment options. */
    fun splitCheckout() {
        resetPaymentSelection()
        resetBill { viewModelScope.launch { loadCheckoutDetail() } }
    }

    /** Leaving the checkout closes what the bill had open. */
    fun onCheckoutExit() {
        payDialogState.value = false
        setOverlayVisible(false)
    }

    /** The order's bills: one, or several once the bill is split; the one on screen is selectedBillIndex. */
    val billOrders: SnapshotStateList<BillOrderModel> =
        mutableStateListOf(BillOrderModel(dishList = mutableStateListOf()))
    val selectedBillIndex: MutableState<Int> = mutableStateOf(0)

    fun currentBill(): BillOrderModel = billOrders.getOrNull(selectedBillIndex.value) ?: billOrders.first()

    /** Shows bill index of the order's bills; an index outside them is ignored. */
    fun selectBill(index: Int) {
        if (index in billOrders.indices) selectedBillIndex.value = index
    }

    /** The order is paid in more than one bill. */
    fun isBillSplit(): Boolean = billOrders.size > 1

    /**
     * The customer display's state (PresentationContent): its page (Screen2Events, from the price
     * confirmation on), the order on it and the bill of it shown (this view model's own states).
     */
    val screenStateHolder = BillScreenState().also {
        it.selectedStateValue = orderDetailState
        it.expandedStateValue = derivedStateOf { billOrders.getOrNull(selectedBillIndex.value) }
    }

    /** Which panel the operation side shows: the split bills' list (bill), the checkout, or none yet. */
    var operationPage: BillOperationPage by mutableStateOf(BillOperationPage.none)

    /** The payment on the calculator takes the card price (dual pricing). */
    fun isCardPriceSelected(): Boolean = selectedPayment.value?.dualPriceType == "card_price"

    /** The amount of the payment being entered (the selected option's calculator), in minor units. */
    val payAmount: MutableState<Long> = mutableStateOf(0L)

    /** The checkout waiting for the cashier's confirmation (amount, change, tips), null when none. */
    var confirmModel: CheckoutConfirmModel? by mutableStateOf(null)
        private set

    /**
     * The confirmed checkout while its payment runs (the paying dialog is up), null otherwise: the
     * confirm dialog's button then only refreshes the bill, so the payment is sent once.
     */
    val pendingConfirmModel: CheckoutConfirmModel? get() = confirmModel?.takeIf { payingDialog.value }

    /**
     * The confirm dialog is up (CheckoutConfirmDialogView); closing it sets this false.
     * (setShowDialog is the no-shift dialog's.)
     */
    val showDialog: androidx.compose.runtime.State<Boolean> get() = confirmDialogVisible

    fun updateShowDialog(show: Boolean) {
        confirmDialogVisible.value = show
    }

    /** The answer to the payment of the checkout on the confirm dialog, null until it went through. */
    var completedModel: BillCheckoutResultModel? by mutableStateOf(null)
        private set

    /**
     * The confirm dialog was closed without confirming: back to the payment entered (its option
     * and amount stay); nothing is paid.
     */
    fun navigateToPay(activity: Activity, records: List<OnlinePayRecordModel>) {
        confirmModel = null
    }

    /** The name typed for a custom additional charge (charge type "other"). */
    private val temporaryChargeReason = mutableStateOf("")

    /** The paid bill transaction that tips entered now go onto, empty when the tips go on the bill. */
    private val tipsOrderId = mutableStateOf("")

    /** Set while the calculator takes a partial payment; it gets the amount entered. */
    private val partialAmountCallback: MutableState<((Long) -> Unit)?> = mutableStateOf(null)

    /** Set while a page other than the bill (the shift's tips entry) takes the tips entered; it gets the amount. */
    private val tipsAmountListener: MutableState<((Long) -> Unit)?> = mutableStateOf(null)

    /** The number of bills (split evenly) or shares (split a dish) the cashier entered. */
    private val splitByCount: MutableState<Int> = mutableStateOf(0)
    private val splitByShare: MutableState<Int> = mutableStateOf(0)

    /** A discount typed on the calculator is applied at once unless the shop asks to confirm it. */
    private val discountConfirmed: MutableState<Boolean> = mutableStateOf(true)

    fun temporaryChargeReason(): String = temporaryChargeReason.value

    fun updateTemporaryChargeReason(reason: String) {
        temporaryChargeReason.value = reason
    }

    fun tipsOrderId(): String = tipsOrderId.value

    fun isPartialPayMode(): Boolean = partialAmountCallback.value != null

    fun partialAmountCallback(): ((Long) -> Unit)? = partialAmountCallback.value

    fun setTipsAmountListener(listener: ((Long) -> Unit)?) {
        tipsAmountListener.value = listener
    }

    fun isDiscountConfirmed(): Boolean = discountConfirmed.value

    fun splitByCountState(): MutableState<Int> = splitByCount
    fun splitByShareState(): MutableState<Int> = splitByShare

    fun setSplitCount(count: Int) {
        splitByCount.value = count
    }

    fun setSplitShare(count: Int) {
        splitByShare.value = count
    }

    /**
     * Recomputes the bill on screen, at cash and at card price: dishes (less their special
     * discounts), less the order discount and the coupon, plus tax (unless the prices include it),
     * service fee, gratuity, packaging, additional charges and tips. The payment being entered
     * follows.
     */
    fun refreshBill(regionCode: String = AppConfig.getRegionCode()) {
        val bill = currentBill()
        bill.dishTax.value = dishesTax(bill, false)
        bill.dishTaxCard.value = dishesTax(bill, true)
        bill.payable.value = billTotal(bill, false)
        bill.payableCard.value = billTotal(bill, true)
        refreshPaymentAmount()
    }

    /** The dishes' tax: each dish's item tax for the share of it on the bill, rounded half up. */
    private fun dishesTax(bill: BillOrderModel, isCardPrice: Boolean): Long = bill.dishList.sumOf { dish ->
        val share = dish.getShareQuantity()
        BigDecimal.valueOf(dish.getItemPriceTax(isCardPrice)).multiply(BigDecimal.valueOf(share.numerator.toLong()))
            .divide(BigDecimal.valueOf(share.denominator.toLong()), 0, RoundingMode.HALF_UP).toLong()
    }

    private fun billTotal(bill: BillOrderModel, isCardPrice: Boolean): Long {
        val dishes = bill.calcSubtotal(isCardPrice = isCardPrice)
        val tax = if (bill.isDishesInclusiveTax == true) 0L else bill.getDishTax(isCardPrice).value
        val total = dishes - bill.getDiscountPrice(isCardPrice).value - bill.getSelectUserCouponPrice(isCardPrice).value +
            tax + bill.getServiceFee(isCardPrice).value + bill.getGratuity(isCardPrice).value +
            bill.getPackageFeeByPriceType(isCardPrice) + bill.getTemporaryChargeFee(isCardPrice) +
            bill.getTipsAmount(isCardPrice).value
        return maxOf(total, 0L)
    }

    /** The amount of the payment being entered, read from the selected option's calculator. */
    fun refreshPaymentAmount() {
        payAmount.value = selectedPayment.value?.calculatorOutputModel?.value?.getAmount() ?: 0L
    }

    /**
     * An amount typed on the calculator: "amount" as typed, "percent" (per ten thousand) of what
     * the bill on screen comes to.
     */
    fun calculateAmount(type: String, value: String, decimalPosition: Int): Long {
        return FeeCalculator.calculateTips(
            type, value, decimalPosition, FeeV2Calculator.currencySetting,
            currentBill().getPayable().value
        )
    }

    /**
     * A charge typed on the calculator: an amount, or a percentage of the dishes (the calculator
     * shows a percentage with its "%" sign).
     */
    fun calculateChargeAmount(output: CalculatorOutputModel): Long {
        return if (output.showText.value.contains("%")) {
            percentOf(output, currentBill().calcSubtotal())
        } else {
            output.getAmount()
        }
    }

    /**
     * An order discount typed on the calculator: type "amount" as typed, "percent" of the dishes,
     * taken from the dishes before tax (negative = false) or from the whole price with tax
     * (negative = true); never more than that base.
     */
    fun calculateDiscount(type: String, output: CalculatorOutputModel, negative: Boolean): Long {
        val bill = currentBill()
        val base = if (negative) {
            bill.calcSubtotal() + if (bill.isDishesInclusiveTax == true) 0L else bill.dishTax.value
        } else {
            bill.calcSubtotal(isBeforeTax = true)
        }
        val amount = if (type == "percent") percentOf(output, base) else output.getAmount()
        return amount.coerceIn(0L, maxOf(base, 0L))
    }

    private fun percentOf(output: CalculatorOutputModel, base: Long): Long {
        if (output.calculatorValue.value.isEmpty()) return 0L
        return BigDecimal(output.getRealRate().toString()).multiply(BigDecimal.valueOf(base))
            .setScale(0, RoundingMode.HALF_UP).toLong()
    }

    /** Puts an order discount on the bill on screen: amount off the dishes, the rate typed. */
    fun applyDiscount(amount: Long, wholePrice: Long, discount: Double) {
        val bill = currentBill()
        bill.discountPrice.value = amount
        bill.discountPriceCard.value = amount
        bill.currentOrderDiscountRate = discount
        refreshBill()
    }

    fun clearDiscount() {
        currentBill().deleteOrderDiscount()
        currentBill().saveDiscountCalculatorOutputModel = null
    }

    /** Adds a charge (damages, special dish, extra service or a custom one) to the bill on screen. */
    fun addAdditionalCharge(charge: AdditionalChargeModel) {
        val bill = currentBill()
        if (bill.temporaryChargeList == null) bill.temporaryChargeList = mutableStateListOf()
        if (bill.temporaryChargeListCard == null) bill.temporaryChargeListCard = mutableStateListOf()
        bill.temporaryChargeList?.add(charge)
        bill.temporaryChargeListCard?.add(charge.copy())
        temporaryChargeReason.value = ""
    }

    /** Tips on the bill on screen: type "amount" or "percent", value as entered. */
    fun applyTips(amount: Long, type: String, value: String) {
        // While the tips listener is set, the amount is handed to it and the bill stays as it is.
        tipsAmountListener.value?.let { return it(amount) }
        val bill = currentBill()
        bill.tipsAmount.value = amount
        bill.tipsAmountCard.value = amount
        bill.tipsType = type
        bill.tipsValue = value
    }

    /** Tips entered after the bill was paid go to the server against its transaction. */
    fun payTips(amount: Long) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            checkoutRepository.orderTipsEnterWithTransaction(amount, tipsOrderId(), shopId)
                .onSuccess { tipsOrderId.value = "" }
                .onFailure { errorMessage.value = it.message ?: "" }
        }
    }

    /**
     * Splits the bill on screen evenly into count bills: each takes every dish at 1/count of its
     * share and 1/count of the packaging (the first bill takes what does not divide). The charges,
     * tips, discount and coupon already put on the bill stay with the first bill. The bills are
     * numbered from the first.
     */
    fun applySplitByCount(count: MutableState<Int>) {
        val parts = count.value
        if (parts < 2) return
        val source = currentBill()
        val bills = (0 until parts).map { index ->
            source.deepCopy().also { bill ->
                bill.billId = if (index == 0) source.billId else ""
                bill.billIndex = index.toLong()
                bill.dishList = source.dishList.map { dish -> dish.withShare(parts) }.toMutableStateList()
                bill.packageFee = source.packageFee / parts + if (index == 0) source.packageFee % parts else 0L
                bill.packageFeeCard = source.packageFeeCard / parts + if (index == 0) source.packageFeeCard % parts else 0L
                if (index > 0) {
                    bill.dropOrderExtras()
                }
            }
        }
        replaceBill(source, bills)
    }

    /**
     * Splits each selected dish of the bill on screen into count equal shares that stay on the
     * bill, so that they can be paid or moved one by one.
     */
    fun applySplitByShare(count: MutableState<Int>) {
        val parts = count.value
        if (parts < 2) return
        val bill = currentBill()
        val dishes = bill.dishList.flatMap { dish ->
            if (dish.isSelect.value) List(parts) { dish.withShare(parts) } else listOf(dish)
        }
        bill.dishList.clear()
        bill.dishList.addAll(dishes)
        refreshBill()
    }

    /** Asks whether the bill on screen is split into one bill per seat (SplitBillBySeatConfirmDialog). */
    private val splitBySeatConfirm = mutableStateOf(false)

    fun isSplitBySeatConfirmShown(): Boolean = splitBySeatConfirm.value

    fun setSplitBySeatConfirmShown(shown: Boolean) {
        splitBySeatConfirm.value = shown
    }

    /**
     * Splits the bill on screen into one bill per seat, in seat order: the first keeps the bill's
     * id, its package fee, charges, tips, coupon and discount; the others are new bills holding
     * only their seat's dishes. A bill whose dishes sit at one seat stays as it is.
     */
    fun splitBillBySeat() {
        val source = currentBill()
        val seats = source.dishList.groupBySeat()
        if (seats.size < 2) return
        val bills = seats.values.mapIndexed { index, dishes ->
            source.deepCopy().also { bill ->
                bill.billId = if (index == 0) source.billId else ""
                bill.billIndex = index.toLong()
                bill.dishList = dishes.toMutableStateList()
                if (index > 0) {
                    bill.packageFee = 0L
                    bill.packageFeeCard = 0L
                    bill.dropOrderExtras()
                }
            }
        }
        replaceBill(source, bills)
    }

    /** Puts [bills] in the place of [source] and refreshes each of them, ending on the first. */
    private fun replaceBill(source: BillOrderModel, bills: List<BillOrderModel>) {
        val at = billOrders.indexOf(source)
        billOrders.removeAt(at)
        billOrders.addAll(at, bills)
        for (index in bills.indices.reversed()) {
            selectedBillIndex.value = at + index
            refreshBill()
        }
    }

    /** A split-off bill starts without the order's charges, tips, coupon and discount. */
    private fun BillOrderModel.dropOrderExtras() {
        clearTemporaryChargeFee()
        resetTips()
        resetCoupon()
        deleteOrderDiscount()
    }

    private fun UnpaidDishesModel.withShare(parts: Int): UnpaidDishesModel {
        val share = dishesItem.share_quantity ?: ShareQuantity(dishesItem.quantity, 1)
        return listOf(this).deepCopy().first().copy(
            dishesItem = dishesItem.copy(share_quantity = ShareQuantity(share.numerator, share.denominator * parts)),
            isSelect = mutableStateOf(false),
        )
    }

    /** The checkout is entered on the calculator: the confirmation shows what will be paid, unless the bill settings turned it off. */
    fun confirmCheckout(model: CheckoutConfirmModel) {
        // A bar tab paid by its pre-auth is captured or voided in the chooser (submitBill) instead.
        if (orderDetail.barTabPreAuthPaying()) return
        // A changed bill (its split, discount, charges) is saved first, through its confirmation.
        if (billChanged.value) return setSplitBillConfirmVisible(true)
        // With the bill settings' checkout confirmation off, it is paid as the confirmation's Confirm pays it.
        if (!isCheckoutConfirmationEnabled().value) com.blankj.utilcode.util.ActivityUtils.getTopActivity()?.let { return startOnlinePay(it, emptyList(), model) }
        confirmModel = model
        completedModel = null
        confirmDialogVisible.value = true
    }

    /** The answer to the last payment of a bill, null until one went through. */
    val checkoutResult: MutableState<BillCheckoutResultModel?> = mutableStateOf(null)

    /** Why the last payment of a bill was refused (the repository's exception), null when it went through. */
    val checkoutFailure: MutableState<Throwable?> = mutableStateOf(null)

    /** Set while a payment entered on the bill is being submitted. */
    private val submitting = mutableStateOf(false)

    fun setSubmitting(value: Boolean) {
        submitting.value = value
    }

    fun isSubmitting(): Boolean = submitting.value

    fun setLoading(show: Boolean) {
        loading.value = show
    }

    /** The paying dialog, shown while a payment runs. */
    fun setDialogVisible(visible: Boolean) {
        payingDialog.value = visible
    }

    /**
     * The payment entered on the calculator is submitted: the bill on screen is worked out again
     * and the confirmation shows what the selected option pays, its tips and what stays unpaid
     * (or, when negative, the change), as the confirm dialog reads it. A bar tab paid by its
     * pre-auth opens the capture-or-void chooser instead.
     */
    fun submitBill(regionCode: String = AppConfig.getRegionCode()) {
        if (orderDetail.barTabPreAuthPaying()) {
            confirmVisible.value = true
            return
        }
        val payment = selectedPayment.value
        if (payment == null) {
            submitting.value = false
            return
        }
        refreshBill(regionCode)
        val isCardPrice = payment.dualPriceType == "card_price"
        val bill = currentBill()
        val output = payment.calculatorOutputModel.value
        confirmCheckout(
            CheckoutConfirmModel(
                calculatorOutputModel = output,
                paymentName = payment.paymentName,
                tips = bill.getTipsAmount(isCardPrice).value,
                changeOrUnpaid = bill.getPayable(isCardPrice).value - bill.paidAmount.value - output.getAmount(),
            )
        )
        submitting.value = false
    }

    /**
     * Pays the bill on screen with the payment confirmed (cash with its change, a card, another
     * option); records are the online payments already made on the order.
     */
    fun payBill(activity: Activity, records: List<OnlinePayRecordModel>) {
        viewModelScope.launch { checkoutBill(paymentCode = null, records = records) }
    }

    /** Pays the bill on screen with the code the customer's payment gave (a WAN pay code). */
    suspend fun payBill(code: String) {
        checkoutBill(paymentCode = code, records = emptyList())
    }

    /** The shop's PAX terminal (POSLink) and Adyen PAX terminal (CalriRa) that terminal options are taken on. */
    val paxManager = PaxSiPayManager()
    val calriRaSiPayManager = CalriRaSiPayManager()

    /**
     * The confirmed payment is made (the confirmation's Confirm): a PAX ("payments_hub" / "pax_si")
     * or Adyen PAX card-present ("ady" / "card_present") option is first taken on the shop's
     * configured terminal of that brand, then sent with the terminal's reference as payBill sends
     * the others; a GHL, Ezetap or RM terminal option opens the picker of the shop's WAN terminals
     * (startPayment). A terminal that is not configured or declines sends nothing.
     */
    fun startOnlinePay(activity: Activity, records: List<OnlinePayRecordModel>, model: CheckoutConfirmModel?) {
        val payment = selectedPayment.value
        val brand = when {
            payment?.enum == "payments_hub" && payment?.method_enum == "pax_si" -> TerminalBrandInfo.PAX
            payment?.enum == "ady" && payment?.method_enum == "card_present" -> TerminalBrandInfo.ADY_PAX
            else -> null
        }
        if (brand == null && payment?.enum in listOf("ghl", "ezetap", "rm") && payment?.method_enum !in listOf("h2h", "quick_pay")) {
            payingDialog.value = false
            confirmModel = null
            selectTerminal()
            return
        }
        if (brand == null) return payBill(activity, records)
        viewModelScope.launch {
            val terminal = shopRepository.getPaymentTerminalConfig()
            // A PAX option takes any terminal but an Adyen PAX one (older configs have no brand).
            if (terminal == null || (terminal.brandInfo == TerminalBrandInfo.ADY_PAX) != (brand == TerminalBrandInfo.ADY_PAX)) {
                payingDialog.value = false
                ToastUtil.showIconToast(R.string.payment_terminal_not_config, R.drawable.ic_common_failure)
                return@launch
            }
            val amount = (model?.calculatorOutputModel ?: payment?.calculatorOutputModel?.value)?.getAmount() ?: 0L
            loading.value = true
            val reference = if (brand == TerminalBrandInfo.PAX) {
                // The sale on the PAX terminal at the configured address (StartPaxSiPayJob).
                paxManager.configureLog(activity.externalCacheDir?.path ?: "")
                paxManager.setTcpSetting(terminal.ip, terminal.port)
                paxManager.initRequest(activity).mapCatching { paxManager.authorization(activity, amount.toString()).getOrThrow().hostReferenceNumber }
            } else {
                // The card-present sale on the Adyen PAX terminal (StartCalriRaSiPay), one id per attempt on the bill.
                val bill = currentBill()
                calriRaSiPayManager.setConnectionParams(terminal.ip, terminal.port, DeviceUtils.getUniqueDeviceId())
                calriRaSiPayManager.performTransaction(activity, "${bill.billId}_${bill.paymentInfoList?.size ?: 0}",
                    amount.toString(), MoneyFormatter.getCurrency(), "", "", "", "", "").map { it.transTpeId.orEmpty() }
            }
            loading.value = false
            reference.onSuccess { checkoutBill(paymentCode = it, records = records) }
            reference.onFailure {
                payingDialog.value = false
                errorMessage.value = it.message ?: ""
                checkoutFailedDialog.value = true
            }
        }
    }

    /**
     * Sends the payment to the server (bill/checkout): the amount the bill takes (what was
     * received, at most what is left of the bill at the option's price), what was received, the
     * change, the tips and the option. The payment closes the bill when it covers what is left, and
     * is kept on the bill either way. Once the server closed the bill, the order is reloaded; a
     * refusal is kept in checkoutFailure.
     */
    private suspend fun checkoutBill(paymentCode: String?, records: List<OnlinePayRecordModel>) {
        val payment = selectedPayment.value
        val bill = currentBill()
        val isCardPrice = payment?.dualPriceType == "card_price"
        val due = bill.getPayable(isCardPrice).value - bill.paidAmount.value
        val received = (confirmModel?.calculatorOutputModel ?: payment?.calculatorOutputModel?.value)?.getAmount() ?: 0L
        val params = mutableMapOf<String, Any>(
            "shop_id" to ShopUtil.getShopId(shopRepository),
            "order_id" to orderId,
            "bill_id" to bill.billId,
            "currency" to MoneyFormatter.getCurrency(),
            "amount" to minOf(received, due),
            "received_amount" to received,
            "change_amount" to maxOf(received - due, 0L),
            "tips_amount" to bill.getTipsAmount(isCardPrice).value,
            "payment_channel" to (payment?.enum ?: ""),
            "payment_method" to (payment?.method_enum ?: ""),
            "is_card_price" to isCardPrice,
            "is_last_checkout" to (received >= due),
        )
        paymentCode?.let { params["payment_id"] = it }
        if (records.isNotEmpty()) {
            params["online_pay_records"] = records.map {
                mapOf("refer_order_id" to it.refer_order_id, "payment_amount" to it.payment_amount)
            }
        }
        val result = CheckoutRequestCoroutine(this, params).execute()
        payingDialog.value = false
        result.onSuccess {
            checkoutResult.value = it
            completedModel = it
            checkoutFailure.value = null
            // The receipt of this payment can be sent by SMS, to the bill's customer by default.
            smsReceipt.value = OrderSendSmsReceiptModel(
                checkout_record_id = it.checkoutRecordId.orEmpty(),
                order_id = orderId,
                phone_number = customerHolder.state.value?.phone.orEmpty(),
                shop_id = params["shop_id"] as String,
                customer_name = customerHolder.state.value?.name,
            )
            confirmModel = null
            confirmDialogVisible.value = false
            // The payment's checkout receipt is queued where the shop's auto print prints it.
            SplitOrderPrintCoroutine(this, it)()
            if (it.isBillClose) markBillPaid(bill, payment, minOf(received, due), maxOf(received - due, 0L), it.checkoutRecordId)
            else keepPartPaid(bill, payment, minOf(received, due))
            // One bill of several paid: the next one is paid anew, from the payment options.
            if (it.isBillClose && !it.isOrderClose) resetPaymentSelection().also { setCalculatorVisible(false) }
            if (it.isBillClose || it.isOrderClose) completeOrderPayment()
        }
        result.onFailure(::showCheckoutFailure)
    }

    /** A refused checkout or pre-checkout: no shift open, the dialog offers to start one; any other refusal shows why. */
    private fun showCheckoutFailure(failure: Throwable) {
        checkoutFailure.value = failure
        errorMessage.value = failure.message
            ?: if (failure is OrderStatusAbnormalException) StringUtils.getString(R.string.order_status_abnormal) else ""
        if (failure is ShiftIsNotOpenException) setShowDialog(true) else checkoutFailedDialog.value = true
    }

    /**
     * The payment closed [bill]: it stays on screen as paid (the panel's paid page), with its
     * payments, the change given and the checkout record its receipt is printed from.
     */
    private fun markBillPaid(bill: BillOrderModel, payment: PaymentSelectModel?, amount: Long, change: Long, recordId: String?) {
        val kept = keepPayment(bill, payment, amount)
        val index = billOrders.indexOf(kept)
        if (index < 0) return
        val paidModel = (kept.bill ?: BillModel(id = kept.billId)).let { model ->
            model.copy(
                status = "paid",
                checkout_record_id = recordId,
                fare = (model.fare ?: OrderFare()).copy(change_total = change),
                crm_user = customerHolder.state.value,
            )
        }
        billOrders[index] = kept.copy(bill = paidModel, isPaid = true, status = "paid")
    }

    /**
     * [amount] paid on [bill] with [payment] is kept on it: its paid amount (the screen shows what is
     * left, and the next payment is due that) and the payment in its lists (the payable's "Paid:"
     * line, the paid page, the customer display). Returns the bill as it now stands on screen.
     */
    private fun keepPayment(bill: BillOrderModel, payment: PaymentSelectModel?, amount: Long): BillOrderModel {
        val paid = PaymentInfoModel(
            payChannel = payment?.enum,
            paymentForm = payment?.method_enum,
            amount = amount,
            tipsAmount = bill.getTipsAmount(payment?.dualPriceType == "card_price").value,
        )
        val model = bill.bill ?: BillModel(id = bill.billId)
        val index = billOrders.indexOf(bill)
        bill.paidAmount.value += amount
        val kept = bill.copy(
            bill = model.copy(paymentInfoList = model.paymentInfoList.orEmpty() + paid),
            paymentInfoList = (bill.paymentInfoList.orEmpty() + paid).toMutableStateList(),
        )
        if (index >= 0) billOrders[index] = kept
        return kept
    }

    /**
     * A payment left part of [bill] unpaid: it is kept on the bill, and what is left is paid as the
     * next payment, entered anew from the payment options.
     */
    private fun keepPartPaid(bill: BillOrderModel, payment: PaymentSelectModel?, amount: Long) {
        keepPayment(bill, payment, amount)
        resetPaymentSelection()
        setCalculatorVisible(false)
    }

    /** The checkout-failed dialog, shown when the server refused the bill's payment. */
    private val checkoutFailedDialog = mutableStateOf(false)

    fun isCheckoutFailedDialogVisible(): Boolean = checkoutFailedDialog.value

    fun setCheckoutFailedDialogVisible(visible: Boolean) {
        checkoutFailedDialog.value = visible
    }

    fun checkoutFailedMessage(): String = errorMessage.value

    /** The dishes that changed on the order meanwhile (server code 12018), null for other refusals. */
    fun errorDishesItems(): List<DishesItem>? =
        (checkoutFailure.value as? CheckoutSplitResponseDishesErrorException)?.errorDishesItems

    /** After a refusal for changed dishes the bills are loaded again as the server now holds them. */
    fun onCheckoutFailedConfirm() {
        if (checkoutFailure.value is CheckoutSplitResponseDishesErrorException) {
            viewModelScope.launch { loadCheckoutDetail() }
        }
    }

    /*
     * The customer display's payment pages (PresentationContent): the pay-fail page's retry, the
     * success page and what the failure report reads.
     */
    private val retryable = mutableStateOf(false)

    /** The failure the pay-fail page was shown for; a retry from an older page is ignored. */
    var retryId = 0L
        private set
    val retryMessageRes: Int = R.string.common_retry
    val retryMessage: String get() = errorMessage.value
    val successInfo = Screen2BillSuccessState()
    val calculatorState = CalculatorState()

    /** What the payment being entered asks for: the amount on its calculator and the bill's tips. */
    inner class CalculatorState {
        fun getRequestTransactionAmount(): Long = selectedPayment.value?.calculatorOutputModel?.value?.getAmount() ?: 0L
        fun getRequestTipAmount(): Long = currentBill().getTipsAmount(isCardPriceSelected()).value
    }

    fun isRetryable(): Boolean = retryable.value

    fun retry() {
        retryable.value = false
    }

    /** The failed payment is made again as it was confirmed. */
    fun retryPayment(activity: Activity, retryId: Long) {
        if (retryId != this.retryId) return
        retry()
        payBill(activity, emptyList())
    }

    fun setPaymentMessage(message: String) {
        loadingMessage.value = message
    }

    fun setPaymentLoading(show: Boolean) = setLoading(show)

    /** Another way to pay: the payment entered and its confirmation are dropped. */
    fun clearPaymentState() {
        selectedPayment.value = null
        confirmModel = null
    }

    fun setPaymentFailed(failed: Boolean) = setCheckoutFailedDialogVisible(failed)

    /**
     * Selects payment option index for the payment being entered: its calculator starts empty and
     * its surcharge and price type come from the option. The first option is the default: a bar
     * tab's pre-auth is listed first (BillViewModelLoadPayments). A keyed card ("manual_card")
     * opens the card pad; any other option closes it.
     */
    fun selectPayment(regionCode: String, index: Int = 0) {
        val payment = paymentModels.getOrNull(index) ?: return
        selectedIndex.value = index
        setCardInputActive(payment.method_enum == "manual_card")
        selectedPayment.value = PaymentSelectModel(
            paymentName = payment.paymentName,
            isFirstSelect = true,
            enum = payment.enum,
            method_enum = payment.method_enum,
            sub_charge = payment.sub_charge,
            sub_charge_name = payment.sub_charge_name,
            dualPriceType = payment.dualPriceType,
        )
        refreshPaymentAmount()
    }

    /** Adds an empty bill after the others (dishes are moved onto it afterwards) and shows it. */
    fun addNewBill() {
        val index = (billOrders.maxOfOrNull { it.billIndex } ?: -1L) + 1
        billOrders.add(BillOrderModel(billIndex = index, dishList = mutableStateListOf()))
        selectedBillIndex.value = billOrders.lastIndex
    }

    /** A code read on the scan screen (rennofen ScanActivity) pays the bill on screen. */
    fun handleGhlPayScan(code: String, activity: Activity) {
        viewModelScope.launch { payBill(code) }
    }

    /**
     * A card keyed in on the bill's card pad (NumericInputView): the pad is active while the card
     * is entered (isSelectingPayment, which shows the card sheet); the error flag is up while a
     * field doesn't match its pattern.
     */
    private val cardInputActive = mutableStateOf(false)
    private val cardInputError = mutableStateOf(false)

    fun isSelectingPayment(): Boolean = cardInputActive.value

    fun setCardInputActive(active: Boolean) {
        cardInputActive.value = active
    }

    fun isCardInputError(): Boolean = cardInputError.value

    fun setCardInputError(error: Boolean) {
        cardInputError.value = error
    }

    /**
     * Pays the amount entered for the selected payment with the card keyed in, a card-not-present
     * sale on the shop's Adyen PAX terminal (CalriRa); once the terminal took it, the payment goes
     * to the server like any other, under the terminal's transaction id. Without such a terminal
     * nothing is charged; a refusal shows in the checkout-failed dialog.
     */
    fun submitCardPayment(activity: Activity, cardNumber: String, expDate: String, cvv: String, zipCode: String, address: String) {
        viewModelScope.launch {
            val terminal = shopRepository.getPaymentTerminalConfig()
            if (terminal == null || terminal.brandInfo != TerminalBrandInfo.ADY_PAX) {
                ToastUtil.showIconToast(R.string.payment_terminal_no_terminal, R.drawable.ic_common_failure)
                return@launch
            }
            // The pad opens as the card is chosen, before an amount can be typed: with none typed
            // the card pays what is left of the bill, as a terminal payment does (startPayment).
            val bill = currentBill()
            val output = selectedPayment.value?.calculatorOutputModel?.value
            if (output != null && output.getAmount() <= 0) {
                val due = bill.getPayable(selectedPayment.value?.dualPriceType == "card_price").value - bill.paidAmount.value
                output.calculatorValue.value = due.toString()
                output.formatShowText(due)
            }
            val amount = output?.getAmount() ?: 0L
            // Each attempt on a bill gets its own id: the bill's id and the count of its payments.
            val identifier = "${bill.billId}_${bill.paymentInfoList?.size ?: 0}"
            loading.value = true
            val manager = CalriRaSiPayManagerFactory()
            manager.setConnectionParams(terminal.ip, terminal.port, DeviceUtils.getUniqueDeviceId())
            val result = manager.performTransaction(
                activity, identifier, amount.toString(), MoneyFormatter.getCurrency(),
                cardNumber, expDate, cvv, zipCode, address
            )
            loading.value = false
            result.onSuccess { details ->
                payingDialog.value = true
                checkoutBill(paymentCode = details.transTpeId, records = emptyList())
            }
            result.onFailure {
                errorMessage.value = it.message ?: ""
                checkoutFailedDialog.value = true
            }
        }
    }

    /**
     * The reasons offered for an order discount (DiscountReasonView): the shop's discount options
     * (the payment configuration's discount_option_list), those of a fixed amount for a discount
     * by amount and the others for one by percentage, each recommending its value; last the
     * cashier's own reason ("other_reason"), typed in.
     */
    fun amountReasons(): List<DiscountReason> = discountReasons(byAmount = true)

    fun percentageReasons(): List<DiscountReason> = discountReasons(byAmount = false)

    private fun discountReasons(byAmount: Boolean): List<DiscountReason> =
        configState.value?.discount_option_list.orEmpty()
            .filter { (it.taken_type == FeeType.fixedAmountType) == byAmount }
            .map {
                val value = it.value.orEmpty()
                DiscountReason(
                    customContent = it.name.orEmpty(),
                    discount = value,
                    discountValue = if (byAmount) PriceFormatter.formatWithCurrency(value.toLongOrNull() ?: 0L) else "$value%",
                )
            } + DiscountReason(type = "custom", strResId = R.string.other_reason, customContent = "other_reason")

    /** The bill on screen, whose discount and discount reason the discount dialog edits. */
    fun orderModel(): BillOrderModel = currentBill()

    fun setSelectedAmountIndex(index: Int) {
        currentBill().selectReasonAmountIndex.value = index
    }

    fun setSelectedPercentageIndex(index: Int) {
        currentBill().selectReasonPercentageIndex.value = index
    }

    fun setSelectedDiscount(reason: DiscountReason?) {
        currentBill().discountReason = reason
    }

    /** The discount's reason as given: the cashier's own words for "other", else the reason's label. */
    fun discountReasonText(): String {
        val bill = currentBill()
        val reason = bill.discountReason ?: return ""
        return when {
            reason.customContent == "other_reason" -> bill.discountOtherReason.value
            reason.isCustom() -> StringResourceUtils.getString(reason.strResId)
            else -> reason.customContent
        }
    }

    /** The bill page's title (the bar tab's name, when the bill is a tab's); empty for the default. */
    val titleState: MutableState<String> = mutableStateOf("")

    fun pageTitle(): String = titleState.value

    /** The bill page's settings dialog (checkout confirmation, tips after the card, ...). */
    private val billSettingDialog = mutableStateOf(false)

    fun billSettingDialogVisible(): MutableState<Boolean> = billSettingDialog

    /** The discount dialog of the bill (an order discount picked or typed). */
    val discountDialogVisible: MutableState<Boolean> = mutableStateOf(false)

    /** The coupon dialog of the bill (CouponSelectDialogView), shown while set. */
    val couponDialogShown: MutableState<Boolean> = mutableStateOf(false)

    /** The coupon the dialog opens on, null for none picked yet. */
    val currentCoupon: MutableState<UserCouponListModel?> = mutableStateOf(null)

    /** The coupon on the bill is being changed (its row was tapped) rather than a first one chosen. */
    private val editingCoupon = mutableStateOf(false)

    fun isEditingCoupon(): Boolean = editingCoupon.value

    fun setEditingCoupon(editing: Boolean) {
        editingCoupon.value = editing
    }

    fun showCouponDialog(coupon: UserCouponListModel?) {
        currentCoupon.value = coupon
        couponDialogShown.value = true
    }

    /** Takes the [index]th temporary charge off [bill] (its cash and card rows) and works the bill out again. */
    fun removeTemporaryCharge(bill: BillOrderModel, index: Int) {
        bill.temporaryChargeList?.let { if (index in it.indices) it.removeAt(index) }
        bill.temporaryChargeListCard?.let { if (index in it.indices) it.removeAt(index) }
        refreshBill()
    }

    /** The discount calculator, shown while an order discount is typed on its keys. */
    val calculatorShown: MutableState<Boolean> = mutableStateOf(false)

    /** The payment calculator, shown in place of the payment options once the payment's amount is tapped. */
    private val calculatorVisible = mutableStateOf(false)

    fun isCalculatorVisible(): Boolean = calculatorVisible.value

    fun setCalculatorVisible(isVisible: Boolean) {
        calculatorVisible.value = isVisible
    }

    /** Set while the cashier splits the bill; leaving it asks first (ExitSplitBillConfirmDialog). */
    private val splitBillMode = mutableStateOf(false)
    private val exitSplitBillDialog = mutableStateOf(false)

    fun isSplitBillMode(): Boolean = splitBillMode.value

    fun isExitSplitBillDialogVisible(): Boolean = exitSplitBillDialog.value

    fun setExitSplitBillDialogVisible(visible: Boolean) {
        exitSplitBillDialog.value = visible
    }

    /**
     * Leaving split mode drops the bills made on this page and not yet on the server (their
     * billId is still empty): the order's bills are loaded again as the server holds them.
     */
    fun setSplitBillMode(enabled: Boolean) {
        val dropSplit = !enabled && billOrders.any { it.billId.isEmpty() }
        splitBillMode.value = enabled
        if (dropSplit) viewModelScope.launch { loadCheckoutDetail() }
    }

    /** No shift is open, so the bill can't be checked out: the dialog offers to start one. */
    private val shiftNotStartedDialog = mutableStateOf(false)

    fun shouldShowDialog(): Boolean = shiftNotStartedDialog.value

    fun setShowDialog(show: Boolean) {
        shiftNotStartedDialog.value = show
    }

    /** The same no-shift dialog under the name ShiftNeedStartDialogView reads. */
    fun isShiftNeedStartDialogVisible(): Boolean = shiftNotStartedDialog.value

    fun setShiftNeedStartDialogVisible(visible: Boolean) {
        shiftNotStartedDialog.value = visible
    }

    fun updateShiftNeedStart(needStart: Boolean) {
        shiftNotStartedDialog.value = needStart
    }

    /**
     * Undoing a split (its confirmation asks first): the bills made on this page go and the
     * order's bills load as the server holds them.
     */
    private val cancelSplitDialog = mutableStateOf(false)

    fun shouldShowCancelSplit(): Boolean = cancelSplitDialog.value

    fun setCancelSplitVisible(visible: Boolean) {
        cancelSplitDialog.value = visible
    }

    fun cancelSplit() {
        setSplitBillMode(false)
    }

    /** Starting the split again from one bill (ResetSplitBillConfirmDialog, shown while set). */
    private val resetSplitDialog = mutableStateOf(false)

    fun isSplitEnabled(): Boolean = resetSplitDialog.value

    fun setSplitEnabled(enabled: Boolean) {
        resetSplitDialog.value = enabled
    }

    fun resetSplit() {
        cancelSplit()
    }

    /** Clearing the tips put on the bill on screen asks first. */
    private val confirmClearTipsDialog = mutableStateOf(false)

    fun isConfirmClearTipsShown(): Boolean = confirmClearTipsDialog.value

    fun setConfirmClearTipsShown(shown: Boolean) {
        confirmClearTipsDialog.value = shown
    }

    /** What confirming runs: the tips come off the bill on screen and its totals follow. */
    fun clearTipsAction(): (() -> Unit)? = {
        currentBill().resetTips()
        refreshBill()
    }

    /** The note on paying one bill with several methods (mixed payment). */
    private val mixPaymentTip = mutableStateOf(false)

    fun isMixPaymentTipVisible(): Boolean = mixPaymentTip.value

    fun setMixPaymentTipVisible(visible: Boolean) {
        mixPaymentTip.value = visible
    }

    /** An even (AA) split warns first; once confirmed the number of bills is asked for. */
    private val splitByAAConfirmDialog = mutableStateOf(false)

    fun isSplitBillByAAConfirmDialogVisible(): Boolean = splitByAAConfirmDialog.value

    fun setSplitBillByAAConfirmDialogVisible(visible: Boolean) {
        splitByAAConfirmDialog.value = visible
    }

    fun setSplitBillByAAConfirmed(confirmed: Boolean) {
        if (confirmed) setSplitCountDialogShown(true)
    }

    /** The split inputs (how many bills, how many shares) as InputSplitNumberDialog names them. */
    fun isSplitCountDialogShown(): Boolean = splitByCountInput.value

    fun setSplitCountDialogShown(shown: Boolean) {
        splitByCountInput.value = shown
    }

    fun isSplitShareDialogShown(): Boolean = splitByShareInput.value

    fun setSplitShareDialogShown(shown: Boolean) {
        splitByShareInput.value = shown
    }

    /** The SMS receipt of the last payment: its checkout record, the order and where it goes. */
    private val smsReceipt = mutableStateOf(OrderSendSmsReceiptModel())
    private val alreadyPhoneDialog = mutableStateOf(false)
    private val phoneInputDialog = mutableStateOf(false)

    fun smsReceiptModel(): OrderSendSmsReceiptModel = smsReceipt.value

    fun updateSmsReceiptModel(model: OrderSendSmsReceiptModel) {
        smsReceipt.value = model
    }

    /** Asks whether the receipt goes to the number already on record. */
    fun alreadyPhoneDialogVisible(): MutableState<Boolean> = alreadyPhoneDialog

    /** Asks for the number the receipt goes to. */
    fun phoneInputDialogVisible(): MutableState<Boolean> = phoneInputDialog

    /**
     * Sends the receipt to [phone]. The progress toast is cleared before any result toast.
     * onSuccess runs before the success toast, and onFailure runs 400 ms after the error toast.
     */
    fun sendSmsReceipt(
        phone: String,
        onSuccess: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            ToastState.setInput(ResourceStrings.getStringOrId(R.string.sms_sending))
            smsReceiptModel().apply { phone_number = phone }
            val smsResult = checkoutRepository.sendSmsReceipt(smsReceiptModel())
            if (smsResult.isSuccess) {
                onSuccess?.invoke()
                ToastState.clearInput()
                ToastState.showToast(ResourceStrings.getStringOrId(R.string.sms_receipt_sent))
            } else {
                val exception = smsResult.exceptionOrNull()!!
                ToastState.clearInput()
                // The two known exception types get their own messages; any other failure gets the
                // generic one.
                val toastMsg = if (exception is SmsSendErrorException) {
                    ResourceStrings.getStringOrId(R.string.sms_no_such_number_exists)
                } else if (exception is SmsSendEnableException) {
                    ResourceStrings.getStringOrId(R.string.sms_function_not_enabled)
                } else {
                    ResourceStrings.getStringOrId(R.string.sms_failed_to_send)
                }
                ToastState.showToast(toastMsg, R.drawable.ic_toast_error, CommonToastSize.LARGE)
                delay(400)
                onFailure?.invoke()
            }
        }
    }

    /**
     * The bill page's settings (BillPageSettingDialog), kept in the app's preferences and read
     * when a bill is loaded: the checkout confirmation, tips asked after the card is swiped, the
     * confirmation after the card, and where checkout returns to ("order_center", or "" for the
     * order's own page).
     */
    private val checkoutConfirmation = mutableStateOf(true)
    private val tipsAfterSwipeCard = mutableStateOf(false)
    private val confirmAfterSwipeCard = mutableStateOf(false)
    private val backPageAfterCheckout = mutableStateOf("")

    private fun loadBillSettings() {
        val app = Utils.getApp()
        checkoutConfirmation.value = PreferenceStore.get(app, "support_checkout_confirmation", true)
        tipsAfterSwipeCard.value = PreferenceStore.get(app, "support_tips_after_swipe_card", false)
        confirmAfterSwipeCard.value = PreferenceStore.get(app, "support_show_confirm_after_swipe_card", false)
        backPageAfterCheckout.value = PreferenceStore.get(app, "where_to_back_after_checkout", "")
    }

    /** The switch's state (BillPageSettingDialog binds its switch to it). */
    fun isCheckoutConfirmationEnabled(): MutableState<Boolean> = checkoutConfirmation

    fun setCheckoutConfirmationEnabled(enabled: Boolean) {
        checkoutConfirmation.value = enabled
        viewModelScope.launch {
            PreferenceStore.put(Utils.getApp(), "support_checkout_confirmation", enabled)
        }
    }

    fun isTipsAfterSwipeCardEnabled(): MutableState<Boolean> = tipsAfterSwipeCard

    fun setTipsAfterSwipeCardEnabled(enabled: Boolean) {
        tipsAfterSwipeCard.value = enabled
        viewModelScope.launch { saveTipsAfterSwipeCard(enabled) }
    }

    fun isConfirmAfterSwipeCardEnabled(): MutableState<Boolean> = confirmAfterSwipeCard

    fun setConfirmAfterSwipeCardEnabled(enabled: Boolean) {
        confirmAfterSwipeCard.value = enabled
        viewModelScope.launch { SaveConfirmAfterSwipeCardCoroutine(enabled).invoke() }
    }

    fun backPageAfterCheckout(): MutableState<String> = backPageAfterCheckout

    fun setBackPageAfterCheckout(page: String) {
        backPageAfterCheckout.value = page
        viewModelScope.launch { saveWhereToBackAfterCheckout(page) }
    }

    /** Leaving the page is checked only once the bill has been split. */
    fun needsOrderCheck(): Boolean = isBillSplit()

    /** The bills made on this page and not yet on the server (status "created", no billId). */
    fun orders(): List<BillOrderModel> = billOrders.filter { it.billId.isEmpty() }

    /**
     * The cashier leaves (the page's back) while bills made here are still only "created": the
     * exit-split confirmation is shown, and confirming it drops them (setSplitBillMode(false)).
     */
    fun cancelOrders(orders: List<BillOrderModel>, isFromPageClickBack: Boolean) {
        if (orders.any { it.status == "created" }) setExitSplitBillDialogVisible(true)
    }

    /**
     * The bill's customer bar (ShopCartTopBarView): the customer on the bill, the customer list
     * dialog's state and whether staff may add a customer (CRMViewModel.checkPermission).
     */
    val customerState = CustomerState()

    /** Puts [customer] on the bill: payments and receipts (customerHolder) and the bar show it. */
    fun setCustomer(customer: CustomerModel?) {
        customerHolder.state.value = customer
        customerState.customerState.value = customer ?: CustomerModel()
    }

    /** A bill opened for a seat order lists its dishes by seat, otherwise by sub-order. */
    fun isGroupedBySeat(): Boolean = pageType == CheckoutPageType.SEAT_ORDER

    /** A print found no printer to print on (PrinterNotConnectDialog shows while set). */
    val printerState: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Prints a receipt on this device's receipt printers (as the paid page's Print receipt): once a
     * payment went through, the checkout receipt of its checkout record; before that, the
     * pre-checkout receipt of the bill on screen.
     */
    fun printBillReceipt() {
        viewModelScope.launch { printReceipt(checkoutResult.value?.checkoutRecordId, isCheckout = true) }
    }

    private fun kitchenSubOrders(): List<SubOrderModel> {
        val detail = orderDetail ?: return emptyList()
        return detail.subOrders?.takeIf { it.isNotEmpty() }
            ?: (detail.newSubOrders.orEmpty() + detail.hisSubOrders.orEmpty())
    }

    /** The order's dishes, each once, as the pick-dishes-to-print dialog lists them. */
    fun kitchenDishes(): List<com.fensaren.data.order.model.detail_v2.DishesItem> =
        kitchenSubOrders().flatMap { it.dishesItems.orEmpty() }.distinctBy { it.spuId }

    /** Prints the order's kitchen tickets again for [dishes] only. */
    fun printKitchenDishes(dishes: List<com.fensaren.data.order.model.detail_v2.DishesItem>) {
        val subOrderIds = kitchenSubOrders().map { it.id }
        viewModelScope.launch {
            ReceiptPrinter(orderRepository, shopRepository, printerRepository, null).printSubKitchenOrders(
                false, orderId, subOrderIds, dishes.map { it.spuId },
                onPrintFail = { printerState.value = true },
                onPrintSuccess = {}
            )
        }
    }

    /*
     * The bill page's payment panel (BillOperationView3_0, BillPaidPageView): the bills as the
     * panel lists them, the price side the payment takes, the method grid's states and the paid
     * bill's actions.
     */

    /** The order's bills, as the paid page and the split editor list them. */
    fun billOrderList(): List<BillOrderModel> = billOrders

    /** Each bill with what it still comes to at cash and at card price, and whether it is paid. */
    fun splitOrderPayableList(): List<SplitOrderPayableListItemModel> = billOrders.map { bill ->
        SplitOrderPayableListItemModel(
            amount = bill.getToPayPrice(isUseCardPrice = false, isCashPayment = true),
            amountCard = bill.getToPayPrice(isUseCardPrice = true, isCashPayment = false),
            cashDiscountTotal = bill.cashDiscountTotal.value,
            paidAmount = bill.paidAmount.value,
            isPaid = bill.isPaid,
            seatNumber = bill.seatNumber,
            checkoutId = bill.checkoutId,
            billId = bill.billId,
            billIndex = bill.billIndex,
        )
    }

    /** The bill on screen as the panel lists it, null while the order has no bill. */
    fun getSplitOrder(): SplitOrderPayableListItemModel? = splitOrderPayableList().getOrNull(selectedBillIndex.value)

    /** Shows the [index]th bill and works it out again (the paid page's "pay the next bill"). */
    fun selectSplitOrder(index: Int) {
        selectBill(index)
        refreshBill()
    }

    /**
     * The payment takes the card price: a card-price option is selected on a bill with dual
     * prices, or the bill is paid in several methods with dual prices (mustUseCardPrice).
     */
    fun isCardPriceApplicable(billOrder: BillOrderModel? = null): Boolean {
        val bill = billOrder ?: currentBill()
        if (bill.dualPriceEnable.value && selectedPayment.value?.dualPriceType == "card_price") return true
        return bill.mustUseCardPrice()
    }

    /** A cash-price option is selected. */
    private fun isCashPriceSelected(): Boolean = selectedPayment.value?.dualPriceType == "cash_price"

    /** The panel's title: "Total" and what is to pay for a single bill, the bill's number for a split one. */
    fun buildTotalLabel(): String {
        val payable = splitOrderPayableList()
        val title = if (payable.size == 1) {
            ResourceStrings.getStringOrId(R.string.common_total) + " "
        } else {
            ResourceStrings.getStringOrId(R.string.seat_order_bill) + " " + getSplitOrder()?.billIndex + ": "
        }
        val price = if (payable.isNotEmpty()) {
            PriceFormatter.formatWithCurrency(getSplitOrder()?.getAmount(isCardPriceApplicable()) ?: 0L)
        } else ""
        return title + price
    }

    /** The bill's round-down as its tag shows it ("-0.05"), empty when none. */
    fun getRoundDownText(bill: BillOrderModel): String = bill.getRoundDownPriceString(isCardPriceApplicable(bill))

    /** A bill paid in several methods with a cash discount shows it while cash price is selected. */
    fun shouldShowCashDiscount(bill: BillOrderModel): Boolean =
        bill.cashDiscountTotal.value != 0L && bill.isMixPayment.value && isCashPriceSelected()

    /** The option picked or the bill's total changed: the bill and the payment entered follow. */
    fun updatePaymentState() {
        refreshBill()
    }

    /** No option is selected any more; the payment entered is dropped. */
    fun resetPaymentSelection() {
        selectedPayment.value = null
        selectedIndex.value = -1
        refreshPaymentAmount()
    }

    /** Selects the cash option, or ([selected] false) takes cash off when it is the option selected. */
    fun setCashPaymentSelected(selected: Boolean) {
        if (selected) {
            val cash = paymentModels.indexOfFirst { it.enum == "cash" }
            if (cash >= 0) selectPayment(AppConfig.getRegionCode(), cash)
        } else if (selectedPayment.value?.enum == "cash") {
            resetPaymentSelection()
        }
    }

    /** Nothing is left to pay on the bill on screen, so no payment method is offered. */
    private val nonePayment = derivedStateOf {
        val bill = billOrders.getOrNull(selectedBillIndex.value)
        bill != null && !bill.isPaid && paymentModels.isNotEmpty() &&
            bill.getToPayPrice(isCardPriceApplicable(bill), !isCardPriceApplicable(bill), isCheckOut = true) <= 0L
    }

    fun isNonePayment(): androidx.compose.runtime.State<Boolean> = nonePayment

    /** The note on the payable's cash-discount and round-down tags. */
    private val payableTip = mutableStateOf(false)

    fun isPayableTipVisible(): Boolean = payableTip.value

    fun setShowPayableTip(show: Boolean) {
        payableTip.value = show
    }

    /** The mixed payment dialog (several methods on one bill), shown while set. */
    private val mixPaymentDialog = mutableStateOf(false)

    fun isMixPaymentDialogVisible(): Boolean = mixPaymentDialog.value

    fun setShowMixPaymentDialog(show: Boolean) {
        mixPaymentDialog.value = show
    }

    /** The split bill dialog (SplitBillDialogView), shown while set. */
    private val splitBillDialog = mutableStateOf(false)

    fun isSplitBillDialogVisible(): Boolean = splitBillDialog.value

    fun setSplitBillDialogVisible(visible: Boolean) {
        splitBillDialog.value = visible
    }

    /**
     * The checkout button's confirmation: the one submitBill worked out (tips, change) with the
     * panel's payment name and the card fee of the bill.
     */
    fun openConfirm(model: CheckoutConfirmModel) {
        val base = confirmModel ?: model
        confirmCheckout(
            base.copy(
                paymentName = model.paymentName.ifEmpty { base.paymentName },
                commissionFee = model.commissionFee,
                commissionFeeName = model.commissionFeeName,
            )
        )
    }

    /**
     * Opens the cash drawer: the drawer on this device and those behind the shop's receipt
     * printers, and the server records the open.
     */
    fun openCashDrawer(activity: Activity) {
        CashBoxHelper.openCashBox(activity)
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            PrinterHelper.openCashBox(printerRepository.getUniversalReceiptPrinters(shopId))
        }
    }

    /**
     * Prints a checkout receipt again on this device's receipt printers that print it:
     * [checkoutRecordId]'s, or the bill's pre-checkout one.
     */
    suspend fun printReceipt(checkoutRecordId: String?, isCheckout: Boolean) {
        val record = checkoutRecordId?.takeIf { isCheckout && it.isNotEmpty() }
        val scene = if (record != null) "checkout" else "pre_checkout"
        val shopId = ShopUtil.getShopId(shopRepository)
        LocalPrintHelper.print(scene, printerRepository.getPrinters(shopId), { printerState.value = true }, { printerState.value = true }) { printer ->
            printerRepository.queryContentAndPrint(shopId, orderId = orderId, receiptType = scene, extendId = record ?: currentBill().billId, printerEntity = printer)
        }
    }

    /** The shop the bill is taken in. */
    fun currentStoreId(): String = ShopUtil.shopModelItem?.shopId.orEmpty()

    /** Set once every bill is paid and the cashier completes the checkout: the page closes. */
    val checkoutCompleted: MutableState<Boolean> = mutableStateOf(false)

    /**
     * The cashier is done with the checkout (the paid page's "complete"): [closePage] closes the
     * page; otherwise the order's bills are loaded again as the server now holds them.
     */
    fun completeCheckout(closePage: Boolean) {
        if (closePage) {
            checkoutCompleted.value = true
        } else {
            viewModelScope.launch { loadCheckoutDetail() }
        }
    }

    /**
     * Under the payable: what was paid on the bill so far, each payment with its method, card fee
     * and tips, and the cash discount ("Paid: 10.00(Cash), ..."); empty when nothing was paid.
     */
    fun getPayableHint(): String {
        val bill = currentBill().bill
        val payments = bill?.paymentInfoList.orEmpty()
        if (payments.isEmpty()) return ""
        val parts = payments.map { item ->
            val channel = PaymentChannels.getPayChannelTitle(item.payChannel.orEmpty(), item.paySubChannel, item.paymentForm)
            val fee = if ((item.commissionFeeAmount ?: 0L) > 0L) {
                ", ${item.commissionFeeName}  ${MoneyFormatter.formatCurrency(item.commissionFeeAmount!!)}"
            } else ""
            val tips = if (item.tipsAmount > 0) {
                ", ${ResourceStrings.getStringOrId(R.string.tips_xiaofei)}  ${MoneyFormatter.formatCurrency(item.tipsAmount)}"
            } else ""
            "${MoneyFormatter.formatCurrency(item.amount + item.tipsAmount)}($channel$fee$tips)"
        }.toMutableList()
        val cashDiscount = bill?.fare?.cash_discount_total ?: 0L
        if (cashDiscount != 0L) {
            val sign = if (cashDiscount > 0) "-" else "+"
            parts += "$sign${MoneyFormatter.formatCurrency(kotlin.math.abs(cashDiscount))}(${ResourceStrings.getStringOrId(R.string.cash_discount)})"
        }
        return ResourceStrings.getStringOrId(R.string.seat_order_paid) + " ：" + parts.joinToString(", ")
    }

    /** A voucher (coupon) is on the bill on screen; the voucher button hides while one is. */
    private val voucherUsed = derivedStateOf {
        billOrders.getOrNull(selectedBillIndex.value)?.selectUserCoupon?.value != null
    }

    fun voucherEnabled(): androidx.compose.runtime.State<Boolean> = voucherUsed

    /** The bill on screen may be split (as any change to it: canOperate). */
    fun isSplitBillEnabled(): Boolean = canOperate()

    /** Why the bill can't be split: a bar tab pre-auth is being paid, or the bill is no longer open. */
    fun splitBillToastText(): String = if (orderDetail.barTabPreAuthPaying()) {
        ResourceStrings.getStringOrId(R.string.bar_tab_can_not_operation)
    } else {
        ResourceStrings.getStringOrId(R.string.order_status_abnormal)
    }

    /** The bill on screen may still be changed: it is not paid yet and no bar tab pre-auth is being paid. */
    fun canOperate(): Boolean = currentBill().status == "created" && !orderDetail.barTabPreAuthPaying()

    /** The bill on screen is worked out again before it is submitted ([isDetele]: after a change was taken off). */
    fun refreshOrder(isDetele: Boolean = false) {
        refreshBill()
    }

    /** The payment option at [index] is the one selected. */
    fun isPaymentSelected(index: Int): Boolean = selectedIndex.value == index && selectedPayment.value != null

    // area11b
    /**
     * Voids the pre-authorisations of bar tab [barTabId] (the order detail's "cancel the
     * authorisation" prompt). With no pre-auth left to void it succeeds at once. While the request
     * runs, [callback] gets the loading text (and "" afterwards); a request that can't reach the
     * server calls [cancelBarTabStart] (the "failed to connect" notice), any other failure
     * [reportError].
     */
    fun cancelBarTab(
        callback: (String) -> Unit,
        context: android.content.Context,
        barTabId: String,
        preAuthList: List<com.fensaren.data.order.model.detail_v2.PreAuthListItemModel>?,
        cancelBarTabStart: () -> Unit,
        reportError: (String) -> Unit,
        cancelBarTabSuccess: () -> Unit,
    ) {
        if (preAuthList.isNullOrEmpty() || preAuthList.all { it.status == "void" }) {
            cancelBarTabSuccess()
            return
        }
        viewModelScope.launch {
            callback(context.getString(R.string.common_loading))
            val result = barTabRepository.barTabPreAuthOperate(
                shopId = ShopUtil.getShopId(shopRepository),
                barTabId = barTabId,
                transactionId = barTabId,
                operateType = "void",
                amount = null
            )
            callback("")
            result.onSuccess { cancelBarTabSuccess() }
            result.onFailure {
                if (it is java.io.IOException) {
                    cancelBarTabStart()
                } else {
                    reportError(context.getString(R.string.bar_tab_update_pre_auth_status_fail))
                }
            }
        }
    }

    // area13
    // The bill page's dialogs (checkout/dialog, app/billinfo/BillPageTopLayerView.kt).

    /** The confirmation before the bill is split automatically (AutoSplitBillConfirmDialog). */
    private val autoSplitConfirm = mutableStateOf(false)

    fun isAutoSplitConfirmShowing(): Boolean = autoSplitConfirm.value

    fun setAutoSplitConfirmShowing(showing: Boolean) {
        autoSplitConfirm.value = showing
    }

    /** The split that needs no entry: one bill per seat of the order's dishes. */
    fun autoSplitBill() {
        splitBillBySeat()
    }

    /** The bill's order discount with its delete button (DiscountPriceDialogView). */
    private val discountPriceDialog = mutableStateOf(false)

    fun isDiscountPriceDialogVisible(): Boolean = discountPriceDialog.value

    fun setDiscountPriceDialogVisible(visible: Boolean) {
        discountPriceDialog.value = visible
    }

    /** The order discount of the bill on screen, at the price of the selected payment. */
    fun discountAmount(): Long = currentBill().getDiscountPrice(isCardPriceSelected()).value

    /** Takes the order discount off the bill on screen and works the bill out again. */
    fun deleteDiscount() {
        clearDiscount()
        setBillChanged(true)
        refreshBill()
    }

    /** The confirmation before the split bills are saved (SplitBillConfirmDialog). */
    private val splitBillConfirm = mutableStateOf(false)

    fun isSplitBillConfirmVisible(): Boolean = splitBillConfirm.value

    fun setSplitBillConfirmVisible(visible: Boolean) {
        splitBillConfirm.value = visible
    }

    /**
     * Saves the bills on screen as the order's split (bill/split/save); once saved, the bills are
     * loaded again from the server, which gives the new bills their ids. A bill changed meanwhile
     * or another refusal shows why.
     */
    fun submitSplitBill(args: checkout.split.SplitBillArgs) {
        viewModelScope.launch {
            loading.value = true
            val shopId = ShopUtil.getShopId(shopRepository)
            val result = checkoutRepository.saveSplitBill(orderId, shopId, args.editAt, billOrders.map { it.transformSaveBillParams() })
            loading.value = false
            result.onSuccess { loadCheckoutDetail() }
            result.onFailure {
                ToastUtil.showIconToast(
                    if (it is BillChangedException) R.string.order_change else R.string.common_fail,
                    R.drawable.ic_common_failure
                )
            }
        }
    }

    /** Tax-free discount entry of the discount dialog: on, the discount is taken from the price with tax. */
    private val discountFlag = mutableStateOf(false)

    fun discountFlagState(): MutableState<Boolean> = discountFlag

    /** The order discount the entry comes to ("amount" or "percent"), from the base the flag picks. */
    fun calcDiscountAmount(type: String, valueModel: CalculatorOutputModel): com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult =
        com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult(
            amount_without_tax = calculateDiscount(type, valueModel, discountFlag.value),
            discountType = type,
        )

    /** What the bill on screen comes to, at the price of the selected payment. */
    fun totalAmount(): Long = currentBill().getPayable(isCardPriceSelected()).value

    /** The most an order discount can take: the dishes (with their tax when the flag is on). */
    fun maxDiscountAmount(): Long {
        val bill = currentBill()
        return if (discountFlag.value) {
            bill.calcSubtotal() + if (bill.isDishesInclusiveTax == true) 0L else bill.dishTax.value
        } else {
            bill.calcSubtotal(isBeforeTax = true)
        }
    }

    /** The discount the dialog shows, as text. */
    private val discountAmountText = mutableStateOf("")

    fun discountAmountText(): MutableState<String> = discountAmountText

    /** The adjust-amount dialog (received amount, card fee and tips in one entry). */
    private val adjustAmountDialog = mutableStateOf(false)

    fun isShowAdjustAmountDialog(): Boolean = adjustAmountDialog.value

    fun setShowAdjustAmountDialog(show: Boolean) {
        adjustAmountDialog.value = show
    }

    /** What the bill on screen comes to, at the price of the selected payment. */
    fun getBillTotalAmount(): Long = totalAmount()

    /** The card fee of a payment option: its rate (a percent, e.g. "3" or "2.5") of [amount], rounded half up. */
    fun calcSubChargeFee(rate: String, amount: Long): Long {
        val percent = rate.toBigDecimalOrNull() ?: return 0L
        return percent.multiply(BigDecimal.valueOf(amount)).divide(BigDecimal.valueOf(100), 0, RoundingMode.HALF_UP).toLong()
    }

    /** The coupons of the bill's customer, as the coupon dialog lists them; empty without a customer. */
    private val userCoupons = mutableStateOf<List<UserCouponListModel>?>(null)

    fun userCouponState(): MutableState<List<UserCouponListModel>?> = userCoupons

    /** Asks the CRM for the coupons the bill's customer holds. */
    suspend fun loadUserCoupons() {
        val customerId = customerHolder.state.value?.user_id
        if (customerId.isNullOrEmpty()) {
            userCoupons.value = emptyList()
            return
        }
        val params = mutableMapOf<String, Any>(
            "shop_id" to ShopUtil.getShopId(shopRepository),
            "user_id" to customerId,
        )
        userCoupons.value = crmRepository.getUserCouponList(params).getOrNull().orEmpty()
    }

    /** A coupon can be used when it gives a discount: an amount, or a percent above 0. */
    fun isCouponSelectable(coupon: UserCouponListModel): Boolean {
        val rule = coupon.coupon?.discount_rule ?: return false
        return if (coupon.coupon?.discount_type == "percent") (rule.discount_percent ?: 0.0) > 0.0 else (rule.discount ?: 0L) > 0L
    }

    /**
     * Puts [coupon] on the bill on screen (null takes it off): an amount coupon takes its amount,
     * a percent coupon its percent (discount_percent, a fraction: 0.1 is 10 %) of the dishes, never more than the dishes.
     */
    fun setSelectedCoupon(coupon: UserCouponListModel?) {
        val bill = currentBill()
        if (bill.selectUserCoupon == null) bill.selectUserCoupon = mutableStateOf(null)
        bill.selectUserCoupon?.value = coupon
        bill.selectUserCouponPrice.value = couponPrice(coupon, bill.calcSubtotal(isCardPrice = false))
        bill.selectUserCouponPriceCard.value = couponPrice(coupon, bill.calcSubtotal(isCardPrice = true))
    }

    private fun couponPrice(coupon: UserCouponListModel?, dishes: Long): Long {
        val detail = coupon?.coupon ?: return 0L
        val amount = if (detail.discount_type == "percent") {
            BigDecimal.valueOf(detail.discount_rule?.discount_percent ?: 0.0).multiply(BigDecimal.valueOf(dishes))
                .setScale(0, RoundingMode.HALF_UP).toLong()
        } else {
            detail.discount_rule?.discount ?: 0L
        }
        return amount.coerceIn(0L, maxOf(dishes, 0L))
    }

    // area12b
    /**
     * The split editor (SplitBillDialogView): dishes picked on the bill on screen are moved onto
     * another bill, or onto a new one. Picking a dish of another bill starts over on that bill.
     */
    fun toggleDishSelected(dish: UnpaidDishesModel) {
        val index = billOrders.indexOfFirst { bill -> bill.dishList.any { it === dish } }
        if (index < 0) return
        if (index != selectedBillIndex.value) {
            currentBill().dishList.forEach { it.isSelect.value = false }
            selectedBillIndex.value = index
        }
        dish.isSelect.value = !dish.isSelect.value
    }

    /** Dishes of the bill on screen are picked (to move, or to split into shares). */
    fun hasSelectedDishes(): Boolean = currentBill().dishList.any { it.isSelect.value }

    fun isMovingDishes(): Boolean = hasSelectedDishes()

    /** The "add to new bill" tile takes the dishes picked. */
    fun isAddNewBillActive(): Boolean = hasSelectedDishes()

    /** The bill at [index] is the one the picked dishes are on. */
    fun isCurrentBill(index: Int): Boolean = index == selectedBillIndex.value

    /** Moves the dishes picked on [from] onto [target]; both bills are worked out again, [target] shown. */
    fun moveDishesTo(target: BillOrderModel, from: BillOrderModel = currentBill()) {
        if (from === target) return
        val moving = from.dishList.filter { it.isSelect.value }
        if (moving.isEmpty()) return
        from.dishList.removeAll(moving)
        moving.forEach { it.isSelect.value = false }
        target.dishList.addAll(moving)
        selectedBillIndex.value = billOrders.indexOf(from)
        refreshBill()
        selectedBillIndex.value = billOrders.indexOf(target)
        refreshBill()
    }

    /** An even split is always offered; the number of bills is checked as it is entered. */
    fun splitEvenlyDisabledTips(): String = ""

    /** Splitting by seat needs the bill's dishes at two seats at least (one bill per seat). */
    fun splitBySeatDisabledTips(): String =
        if (currentBill().dishList.groupBySeat().size < 2) StringUtils.getString(R.string.bill_split_min_num) else ""

    /** Set by the split editor's Done: leaving the split editing then keeps the bills made. */
    private val splitConfirmed = mutableStateOf(false)

    fun setSplitConfirmed(confirmed: Boolean) {
        splitConfirmed.value = confirmed
    }

    /** [bills] are the order's bills now: each is worked out again ([reload]: loaded from the server instead). */
    fun updateBillOrders(bills: List<BillOrderModel>, reload: Boolean) {
        if (reload) {
            viewModelScope.launch { loadCheckoutDetail() }
            return
        }
        val kept = bills.toList()
        billOrders.clear()
        billOrders.addAll(kept)
        for (index in billOrders.indices.reversed()) {
            selectedBillIndex.value = index
            refreshBill()
        }
    }

    /** Split editing starts, or ends: a confirmed split keeps its bills, else they are dropped. */
    fun setSplitEditing(editing: Boolean) {
        if (editing) {
            splitConfirmed.value = false
            setSplitBillMode(true)
        } else if (splitConfirmed.value) {
            splitBillMode.value = false
        } else {
            setSplitBillMode(false)
        }
    }
    // end area12b

    /** The cash box isn't connected: the dialog showing how to connect it (CashBoxConnectDialog). */
    val cashBoxState: MutableState<Boolean> = mutableStateOf(false)

    /*
     * Paying on one of the shop's WAN payment terminals (GHL): the cashier picks the terminal
     * (DeviceSelectDialog), the payment goes to the server with the terminal's id and the server
     * has that terminal take it.
     */

    /** The terminal picker is open. */
    val terminalSelecting: MutableState<Boolean> = mutableStateOf(false)

    /** The shop's WAN terminals the picker lists. */
    val terminalDevices: SnapshotStateList<com.fensaren.data.checkout.model.PayDeviceListItemModel> = mutableStateListOf()

    /** The terminal the picker must start on (null: the saved one, else the first). */
    var selectedTerminalId: String? = null

    /** The picker was opened for a payment that must first ask whether the earlier one was cancelled. */
    val terminalPending: MutableState<Boolean> = mutableStateOf(false)

    /** "Was the earlier payment on the terminal cancelled?" before paying again. */
    val cancelPromptVisible: MutableState<Boolean> = mutableStateOf(false)

    /** The payment is being handed to the terminal. */
    val shiftingTerminal: MutableState<Boolean> = mutableStateOf(false)

    /** The terminal refused the whole amount: the cashier may split it over several terminals. */
    val splitDialogVisible: MutableState<Boolean> = mutableStateOf(false)

    /** The terminal waits for the customer's PIN. */
    val pinVisible: MutableState<Boolean> = mutableStateOf(false)

    private val savedTerminal = mutableStateOf("")
    private var terminalDeviceId = ""
    private var keepTerminal = false
    private var terminalChanged = false

    /** The terminal kept for the next payments, "" for none. */
    fun savedTerminalId(): String = savedTerminal.value

    fun setDeviceId(deviceId: String) {
        terminalDeviceId = deviceId
    }

    fun setNeedCancel(keep: Boolean) {
        keepTerminal = keep
    }

    fun setFlag(changed: Boolean) {
        terminalChanged = changed
    }

    /** The terminal chosen last, with the choices made with it (kept / the keep switch changed). */
    fun deviceId(): String = terminalDeviceId

    fun needCancel(): Boolean = keepTerminal

    fun flag(): Boolean = terminalChanged

    /** Opens the terminal picker on the shop's WAN terminals of the selected payment's channel. */
    fun selectTerminal(pending: Boolean = false) {
        viewModelScope.launch {
            val payment = selectedPayment.value ?: return@launch
            savedTerminal.value = checkoutRepository.getDefaultWanDevice()
            val devices = checkoutRepository.getGhlWanPayDeviceList(ShopUtil.getShopId(shopRepository), payment.enum, payment.method_enum)
                .getOrNull().orEmpty()
            if (devices.isEmpty()) {
                ToastUtil.showIconToast(R.string.payment_terminal_no_terminal, R.drawable.ic_common_failure)
                return@launch
            }
            terminalDevices.clear()
            terminalDevices.addAll(devices)
            terminalPending.value = pending
            terminalSelecting.value = true
        }
    }

    /**
     * Pays the payment entered on terminal [deviceId]: the terminal is kept for the next payments
     * when [keepDevice], forgotten when the cashier switched keeping off ([deviceChanged]). A
     * [pending] payment waits on the terminal (the earlier one was left open there). Once the
     * server has it, the payment's success shows; a refusal shows in the checkout-failed dialog.
     */
    fun startPayment(deviceId: String, keepDevice: Boolean, deviceChanged: Boolean, pending: Boolean = false) {
        terminalDeviceId = deviceId
        viewModelScope.launch {
            if (keepDevice) {
                checkoutRepository.saveDefaultWanDevice(deviceId)
            } else if (deviceChanged) {
                checkoutRepository.saveDefaultWanDevice("")
            }
            val payment = selectedPayment.value ?: return@launch
            val bill = currentBill()
            val isCardPrice = payment.dualPriceType == "card_price"
            val due = bill.getPayable(isCardPrice).value - bill.paidAmount.value
            val amount = minOf(payment.calculatorOutputModel.value.getAmount().takeIf { it > 0 } ?: due, due)
            val params = mapOf<String, Any>(
                "shop_id" to ShopUtil.getShopId(shopRepository),
                "order_id" to orderId,
                "bill_id" to bill.billId,
                "currency" to MoneyFormatter.getCurrency(),
                "amount" to amount,
                "received_amount" to amount,
                "change_amount" to 0L,
                "tips_amount" to bill.getTipsAmount(isCardPrice).value,
                "payment_channel" to payment.enum,
                "payment_method" to payment.method_enum,
                "device_id" to deviceId,
                "is_card_price" to isCardPrice,
                "is_last_checkout" to (amount >= due),
            )
            if (pending) shiftingTerminal.value = true else payingDialog.value = true
            val result = CheckoutRequestCoroutine(this@BillViewModel, params).execute()
            shiftingTerminal.value = false
            payingDialog.value = false
            result.onSuccess {
                checkoutResult.value = it
                checkoutFailure.value = null
                paymentSuccessTips.value = com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel(
                    amount = amount,
                    payMethod = payment.method_enum,
                    payChannel = payment.paymentName,
                    terminalInvoiceNumber = "",
                    payTime = com.blankj.utilcode.util.TimeUtils.getNowString(),
                    transactionNumber = it.checkoutRecordId.orEmpty(),
                    isClosed = it.isBillClose || it.isOrderClose,
                    checkoutRecordId = it.checkoutRecordId.orEmpty(),
                    deviceId = deviceId,
                )
                paymentSuccessVisible.value = true
                // Kept on the bill with its checkout receipt queued, as a payment confirmed on the bill is.
                SplitOrderPrintCoroutine(this@BillViewModel, it)()
                if (it.isBillClose) markBillPaid(bill, payment, amount, 0L, it.checkoutRecordId) else keepPartPaid(bill, payment, amount)
            }
            result.onFailure {
                checkoutFailure.value = it
                errorMessage.value = it.message
                    ?: if (it is OrderStatusAbnormalException) StringUtils.getString(R.string.order_status_abnormal) else ""
                setCheckoutFailedDialogVisible(true)
            }
        }
    }

    /** A terminal payment went through: what the success dialog shows. */
    val paymentSuccessVisible: MutableState<Boolean> = mutableStateOf(false)
    private val paymentSuccessTips = mutableStateOf<com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel?>(null)

    fun paymentSuccessTips(): com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel? = paymentSuccessTips.value

    /**
     * The payment's success was seen: the dialog closes; when the payment closed the order
     * ([closed]) the checkout completes, else the bill is loaded again for the rest.
     */
    fun setPaymentSuccess(closed: Boolean) {
        paymentSuccessVisible.value = false
        paymentSuccessTips.value = null
        if (closed) completeCheckout(true) else resetBill()
    }

    /** The phone the customer's online payments are looked up by; non-blank shows them for verifying. */
    val remarkText: MutableState<String> = mutableStateOf("")

    /** The online payments verified with the customer ([verify]) count toward the bill on screen. */
    fun startRecordAction(activity: Activity, records: List<OnlinePayRecordModel>, verify: Boolean) {
        if (verify) payBill(activity, records)
    }

    /** The order discount's reason picker (ReasonDialog). */
    val reasonVisible: MutableState<Boolean> = mutableStateOf(false)

    /** The charge reason's text entry (ReasonTextField). */
    val reasonTextVisible: MutableState<Boolean> = mutableStateOf(false)

    /** The bill's fee breakdown (DefaultFeeInfoViewV1). */
    val feeInfoVisible: MutableState<Boolean> = mutableStateOf(false)

    /*
     * A bar tab paid by its card pre-authorisation: the cashier captures what the bill needs from
     * it, or voids it and pays otherwise.
     */

    /** The capture-or-void chooser. */
    val confirmVisible: MutableState<Boolean> = mutableStateOf(false)

    /** "Capture this amount?" */
    val sendCaptureVisible: MutableState<Boolean> = mutableStateOf(false)

    /** "Void the pre-authorisation?" */
    val voidPreAuthVisible: MutableState<Boolean> = mutableStateOf(false)

    /** What the capture takes: what the bill on screen still comes to, at card price. */
    fun calculateNeedToCaptureAmount(): Long = currentBill().getPayable(true).value - currentBill().paidAmount.value

    /**
     * Captures [calculateNeedToCaptureAmount] from bar tab [barTabId]'s pre-authorisation; once
     * captured the order is paid and loaded again, a refusal shows in the pre-auth result dialog.
     */
    fun capturePreAuth(activity: Activity, barTabId: String) {
        viewModelScope.launch {
            loading.value = true
            val result = barTabRepository.barTabPreAuthOperate(
                shopId = ShopUtil.getShopId(shopRepository),
                barTabId = barTabId,
                transactionId = barTabId,
                operateType = "capture",
                amount = calculateNeedToCaptureAmount(),
            )
            loading.value = false
            result.onSuccess { completeOrderPayment() }
            result.onFailure {
                preAuthResult.value = PreAuthResultDialogDataModel(
                    isSuccess = false,
                    title = activity.getString(R.string.bar_tab_update_pre_auth_status_fail),
                )
            }
        }
    }

    /*
     * A manager's PIN grants what the cashier may not do alone (an order discount, a special
     * discount): the digits typed, then the server checks the PIN for the permission.
     */

    /** The PIN digits typed so far. */
    val permissionPinCodes: SnapshotStateList<String> = mutableStateListOf()

    fun setKeyword(digit: String) {
        if (permissionPinCodes.size < 4) permissionPinCodes.add(digit)
    }

    fun resetKeyword() {
        permissionPinCodes.clear()
    }

    /**
     * Checks the PIN typed for [permissions]: granted, the PIN entry closes and what it guarded
     * goes on (an order discount opens its entry, "discount"; a special discount is applied,
     * "special_discount"), then [onGranted] runs; refused, the PIN is cleared for another try and
     * the refusal shows.
     */
    fun showDiscountSheet(permissions: Array<String>, onGranted: () -> Unit) {
        if (permissionPinCodes.size < 4) return
        val pin = permissionPinCodes.joinToString("")
        viewModelScope.launch {
            val result = checkoutRepository.checkPinPermission(permissions, pin, ShopUtil.getShopId(shopRepository))
            permissionPinCodes.clear()
            result.onSuccess {
                discountConfirmed.value = true
                if ("discount" in permissions) {
                    discountDialogVisible.value = false
                    setShowDiscount(true)
                }
                if ("special_discount" in permissions) specialDiscountVisible.value = false
                onGranted()
            }
            result.onFailure {
                ToastUtil.showIconToast(R.string.common_no_permission_tips, R.drawable.ic_common_failure)
            }
        }
    }

    /** The PIN entry for a special discount, and the list of dishes it takes. */
    val specialDiscountVisible: MutableState<Boolean> = mutableStateOf(false)
    val specialDiscountListVisible: MutableState<Boolean> = mutableStateOf(false)

    /** The bill page's notice (BillTipsDialog) and its text. */
    val tipsDialogVisible: MutableState<Boolean> = mutableStateOf(false)
    private val billTipsText = mutableStateOf("")

    fun billTipsText(): String = billTipsText.value

    fun showBillTips(text: String) {
        billTipsText.value = text
        tipsDialogVisible.value = true
    }

    /** Notices: part of the bill checked out with no dish picked; an even split out of range. */
    val checkoutTipsVisible: MutableState<Boolean> = mutableStateOf(false)
    val splitByAATipsVisible: MutableState<Boolean> = mutableStateOf(false)

    /** The e-invoice asked for after a payment, null for none. */
    var invoiceRequestModel: com.fensaren.data.crm.model.InvoiceRequestModel? by mutableStateOf(null)

    fun invoiceRequest(): com.fensaren.data.crm.model.InvoiceRequestModel? = invoiceRequestModel

    fun setInvoiceRequest(model: com.fensaren.data.crm.model.InvoiceRequestModel?) {
        invoiceRequestModel = model
    }

    /** The order as paid (its bills), shown by the checkout-success dialog while set. */
    private val orderDetailV4 = mutableStateOf<com.fensaren.data.order.model.detail_v4.OrderDetailV4?>(null)

    fun orderDetailV4(): com.fensaren.data.order.model.detail_v4.OrderDetailV4? = orderDetailV4.value

    fun setOrderDetailV4(order: com.fensaren.data.order.model.detail_v4.OrderDetailV4?) {
        orderDetailV4.value = order
    }

    /**
     * Loads the paid order again with its bills, so the bill of [checkoutRecordId] shows what
     * came back for it (an e-invoice issued through the invoice platform's webhook: [isWebhook]).
     */
    suspend fun refreshCheckoutRecord(checkoutRecordId: String?, isWebhook: Boolean) {
        val order = orderRepository.getOrderDetailByOrderIdV4(orderId, ShopUtil.getShopId(shopRepository)).getOrNull() ?: return
        if (checkoutRecordId == null || isWebhook || order.bill_list.orEmpty().any { it.checkout_record_id == checkoutRecordId }) {
            orderDetailV4.value = order
        }
    }

    /**
     * The receipt of checkout record [checkoutRecordId] of order [orderId] goes by SMS: the number
     * entry opens on the customer's phone ([phone], [name]) and sends it.
     */
    fun sendReceipt(checkoutRecordId: String, orderId: String, phone: String?, name: String?) {
        viewModelScope.launch {
            updateSmsReceiptModel(
                OrderSendSmsReceiptModel(
                    checkout_record_id = checkoutRecordId,
                    order_id = orderId,
                    phone_number = phone.orEmpty(),
                    shop_id = ShopUtil.getShopId(shopRepository),
                    customer_name = name,
                )
            )
            phoneInputDialogVisible().value = true
        }
    }
}
