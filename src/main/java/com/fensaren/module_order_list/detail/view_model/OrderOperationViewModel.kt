package com.fensaren.module_order_list.detail.view_model

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.common.util.ToastUtil
import app.events2.HistoryRefreshEvents
import app.common.util.UserPermissionUtil
import calrira.pay.PaxSiPayManager
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.data.order.model.OrderCancelResultModel
import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.order.exception.RefundBackInfoException
import com.fensaren.data.order.model.detail_v2.BillRefundDishItemModel
import com.fensaren.data.order.model.detail_v2.BillRefundResultModel
import com.fensaren.data.order.model.detail_v2.BillRefundTransactionModel
import com.fensaren.data.order.model.detail_v2.ext.getRefundBillList
import com.fensaren.data.order.model.detail_v2.notAllowRefundString
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.BillTransactionModel
import com.fensaren.data.order.model.detail_v2.BillTransactionRefundModel
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.data.order.model.detail_v2.PayRecord
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.exception.PaxNoTerminalException
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order_list.R
import com.fensaren.module_printer.printer.repository.PrintRepository
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import user.UserRepository
import app.order.navigation.OrderNavigator
import printing.LocalPrintHelper
import printing.PrintTagManager
import printing.ReceiptPrinter
import payment.getRefundUnsupportedChannels

/**
 * The operations on an order of the order lists (history, unpaid): refunding it (with a manager's
 * PIN where the caller may not, paying card payments back on the card terminal), cancelling it,
 * reprinting its checkout receipts, and the dialogs and results that go with them. Its
 * repositories are public for the operation steps of this package (refund, printing, order
 * detail loads).
 */
class OrderOperationViewModel(
    val shopRepository: ShopRepository,
    val orderRepository: OrderRepository,
    val checkoutRepository: CheckoutRepository,
    val userRepository: UserRepository,
    val printerRepository: PrinterRepository,
    val printRepository: PrintRepository,
) : ViewModel() {

    /**
     * 操作结果事件: "order_start_shift" (the operation needs an open shift), "event_success",
     * "event_fail" (data: the message, if any). collectEvents shows them.
     */
    val eventFlow = MutableSharedFlow<EventModel?>()

    /**
     * 操作完成后需刷新的列表事件: data "subOrder" when a sub-order changed, else the order.
     */
    val finishPageEvents = MutableSharedFlow<EventModel?>()

    /**
     * 操作需先开班
     */
    val isShiftNotOpen = mutableStateOf(false)

    /**
     * 加载中
     */
    val showProgress = mutableStateOf(false)

    /**
     * 退款权限 PIN 码弹窗 / 取消订单权限 PIN 码弹窗
     */
    val showRefundPinDialog = mutableStateOf(false)
    val showCancelPinDialog = mutableStateOf(false)

    /**
     * 已输入的 PIN 码数字
     */
    val pinCodeDigits = mutableStateListOf<String>()

    /**
     * 退款失败信息 (shown by the refund-failed dialog until it is closed)
     */
    val errorMessage = mutableStateOf<String?>(null)
    val showRefundFailure = mutableStateOf(false)

    /**
     * 账单退款的每笔支付: the payment with the amount and tips to refund from it, and its result.
     */
    val refundTransactions = mutableStateListOf<BillRefundTransactionModel>()

    /**
     * 整单退款弹窗 (reason, method, confirm) / 账单退款弹窗 是否打开
     */
    var isProcessing by mutableStateOf(false)
    var isRefundDialogShown by mutableStateOf(false)

    /**
     * 账单退款方式: "all" (the whole bill), "items" (chosen dishes) or "amount" (an amount).
     */
    var refundType by mutableStateOf("all")

    /**
     * 退款原因: the index in [refundReasonResIds], or its size for a reason typed by hand.
     */
    val reasonIndex = mutableStateOf<Int?>(null)
    val refundReasonResIds = listOf(
        R.string.order_refund_order_wrong,
        R.string.order_refund_serving_too_long,
        R.string.order_refund_dont_wanna_eat,
    )

    /**
     * 其他退款原因: the reason typed by hand (at most 50 characters, cut by the input).
     */
    var otherReasonInput by mutableStateOf("")

    /**
     * 退款是否原路退回线上支付 (online refund of payments taken through a payment channel)
     */
    var isOnlineRefundEnabled = false

    /**
     * 退款方式: the index, in the order detail's pay channel list, of the channel the refund goes to.
     */
    var refundChannelIndex by mutableStateOf(0)

    /**
     * 取消订单: the reason (enum and text) chosen in the cancel dialog, shown in its PIN dialog.
     */
    var cancelEnum = ""
    var cancelReason = ""
    var cancelReasonMessage = ""

    /**
     * 短信小票: the receipt to send (bill, order, phone number), the dialog that offers the number on
     * record, sent, phone number missing; 拆单结账提示
     */
    var smsReceipt = OrderSendSmsReceiptModel()
    val showSmsReceiptDialog = mutableStateOf(false)
    val showSmsSuccess = mutableStateOf(false)
    val showSmsPhoneMissing = mutableStateOf(false)
    val showSplitCheckoutDialog = mutableStateOf(false)

    /**
     * 退款渠道不支持原路退回的提示; 短信小票的账单选择
     */
    private val unsupportedRefundVisible = mutableStateOf(false)
    private val smsBillSelectVisible = mutableStateOf(false)

    /** The refund was refused because no shift is open ([isShiftNotOpen]). */
    fun getShowUnableRefund(): MutableState<Boolean> = isShiftNotOpen

    fun getShowUnsupportedRefund(): MutableState<Boolean> = unsupportedRefundVisible

    /** Choosing the bill whose SMS receipt is sent. */
    fun getShowSmsReceipt(): MutableState<Boolean> = smsBillSelectVisible

    /** Sending the SMS receipt to the customer's number on record. */
    fun getShowSmsSending(): MutableState<Boolean> = showSmsReceiptDialog

    /** Asking for the number to send the SMS receipt to (none on record). */
    fun getShowSmsVerify(): MutableState<Boolean> = showSmsPhoneMissing

    fun getSmsInfo(): OrderSendSmsReceiptModel = smsReceipt

    fun showLoading() {
        showProgress.value = true
    }

    fun dismissLoading() {
        showProgress.value = false
    }

    /**
     * Adds one PIN digit; a PIN has four digits, further ones are ignored.
     */
    fun addPinCode(digit: String) {
        if (pinCodeDigits.size < PIN_LENGTH) {
            pinCodeDigits.add(digit)
        }
    }

    fun deletePinCodeDigit() {
        if (pinCodeDigits.isNotEmpty()) {
            pinCodeDigits.removeAt(pinCodeDigits.lastIndex)
        }
    }

    fun clearPinCodeDigits() {
        pinCodeDigits.clear()
    }

    fun updateOtherReasonInput(text: String) {
        otherReasonInput = text
    }

    /**
     * Opens the refund of [orderDetail]: its bill refund when it was paid in bills, else the
     * whole-order refund (reason, method, confirm), starting with no reason chosen.
     */
    fun refundOrder(orderDetail: OrderDetailModel) {
        // A payment taken on a channel whose card payments can't be paid back here is warned of
        // first; confirming the warning calls this again and goes on.
        val unsupported = orderDetail.getPayment()?.pay_amount_infos
            ?.any { getRefundUnsupportedChannels().contains(it.pay_channel) } == true
        if (unsupported && !unsupportedRefundVisible.value) {
            unsupportedRefundVisible.value = true
            return
        }
        unsupportedRefundVisible.value = false
        reasonIndex.value = null
        otherReasonInput = ""
        selectedBill = null
        if (orderDetail.getRefundBillList().isNullOrEmpty()) {
            isProcessing = true
        } else {
            refundType = "all"
            orderDetailModel = orderDetail
            // With one bill the refund starts on its method (no bill to choose).
            orderDetail.getRefundBillList()?.singleOrNull()?.let { selectBill(it) }
            isRefundDialogShown = true
        }
    }

    /**
     * 账单退款 (OrderRefundBillDialogView and its steps): the order refunded, the bill chosen and its
     * dishes with the quantity chosen to refund ("items"); the amount editor's value, its most and
     * where the value goes; the bill refunded and the server's result of each payment (the success
     * view).
     */
    var orderDetailModel by mutableStateOf<OrderDetailModel?>(null)
    var selectedBill by mutableStateOf<OrderDetailBillModel?>(null)
    val refundDishes = mutableStateListOf<BillRefundDishItemModel>()
    val orderStartTime = mutableStateOf<Long?>(null)
    val orderEndTime = mutableStateOf<Long?>(null)
    var onCountdownTick: ((Long) -> Unit)? = null
    val billState = mutableStateOf<OrderDetailBillModel?>(null)
    val refundBackInfoState = mutableStateOf<BillRefundResultModel?>(null)

    /** Chooses [bill] to refund, with none of its dishes chosen yet. */
    fun selectBill(bill: OrderDetailBillModel) {
        selectedBill = bill
        refundDishes.clear()
        bill.dishes_item_list.orEmpty().forEach { dish ->
            refundDishes.add(BillRefundDishItemModel(dish.id, dish, ShareQuantity(0, dish.share_quantity?.denominator ?: 1)))
        }
    }

    /** The most of a dish that can be refunded: the bill's share of it, else its quantity. */
    private fun maxRefundQuantity(item: BillRefundDishItemModel): Int =
        item.dish.share_quantity?.numerator?.takeIf { it > 0 } ?: item.dish.quantity

    fun isRefundDishSelected(id: String, index: Int): Boolean = refundDishes[index].quantity.numerator > 0

    fun getRefundQuantityText(id: String, index: Int): String = refundDishes[index].quantity.let {
        if (it.denominator > 1) "${it.numerator}/${it.denominator}" else it.numerator.toString()
    }

    fun hasExtraRefundQuantity(id: String, index: Int): Boolean =
        refundDishes[index].quantity.numerator < maxRefundQuantity(refundDishes[index])

    fun operateRefundBillDish(id: String, operation: RefundBillOperation, index: Int) =
        operateRefundBillDishesCoroutine(this, index, operation, id)

    /** Every dish is chosen in full (the "All" row is ticked). */
    fun isRefundDishesEmpty(): Boolean = refundDishes.all { it.quantity.numerator == maxRefundQuantity(it) }

    fun selectAllRefundDishes() {
        viewModelScope.launch { SelectAllRefundDishesSuspend() }
    }

    /** Chooses every dish in full ([select]) or none. */
    fun rebuildRefundDishesWith(select: Boolean) {
        for (index in refundDishes.indices) {
            val item = refundDishes[index]
            refundDishes[index] = item.copy(quantity = item.quantity.copy(numerator = if (select) maxRefundQuantity(item) else 0))
        }
    }

    /** What the dishes chosen come to: each line's total, in the part of it chosen. */
    fun calculateRefundTotal(): Long = refundDishes.sumOf {
        it.dish.fare.sub_total * it.quantity.numerator / maxRefundQuantity(it).coerceAtLeast(1)
    }

    /** What the payments give back for the dishes chosen ("items"). */
    fun getItemsRefundAmount(): Long = calculateRefundTotal()

    /**
     * The payments of the bill to refund from, in [type]'s way: each in full with its tips ("all"),
     * the dishes' amount taken from them in turn ("items"), or an amount entered for each ("amount").
     */
    fun buildRefundTransactions(type: String) {
        var left = getItemsRefundAmount()
        refundTransactions.clear()
        selectedBill?.transaction_list.orEmpty().forEach { transaction ->
            var model = BillRefundTransactionModel(transaction)
            if (model.notAllowRefundString(type).isEmpty() && type == "all") {
                model = model.copy(amount = transaction.amount, tipsAmount = transaction.tips_details?.amount)
            } else if (model.notAllowRefundString(type).isEmpty() && type == "items") {
                model = model.copy(amount = minOf(left, transaction.amount))
                left -= model.amount ?: 0L
            }
            refundTransactions.add(model)
        }
    }

    /** No payment gives back more than it took, in amount or in tips. */
    fun isRefundInputValid(): Boolean = refundTransactions.all {
        (it.amount ?: 0L) <= it.transaction.amount && (it.tipsAmount ?: 0L) <= (it.transaction.tips_details?.amount ?: 0L)
    }

    /** Some payment of the bill can be refunded in the way chosen. */
    fun isRefundAllowed(): Boolean = refundTransactions.any { it.notAllowRefundString(refundType).isEmpty() }

    /** Sets the amount to refund from [transaction], or with [increase] all it took. */
    fun adjustRefundAmount(transaction: BillRefundTransactionModel, amount: Long = 0L, increase: Boolean) =
        updateRefundTransactionAmountCoroutine(this, increase, amount, transaction)

    fun adjustRefundTipsAmount(transaction: BillRefundTransactionModel, amount: Long = 0L, increase: Boolean) =
        updateRefundTransactionTipsAmountCoroutine(this, increase, amount, transaction)

    /**
     * Prints the refund receipt of the bill [billId] of [orderId] (the success view's print) on this
     * device's printers whose receipt settings print it, as the history's reprint does.
     */
    fun printBillRefundReceipt(orderId: String, billId: String) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            LocalPrintHelper.print("refund", printerRepository.getPrinters(shopId), onNoPrinter = {}, onPrintFailed = {}) { printer ->
                printerRepository.queryContentAndPrint(shopId, orderId = orderId, receiptType = "refund", extendId = billId, printerEntity = printer)
            }
        }
    }

    /**
     * Sets the amount to refund from [transaction] in the bill refund.
     */
    fun updateRefundAmount(transaction: BillRefundTransactionModel, amount: Long) {
        updateRefundTransactionAmountCoroutine(this, false, amount, transaction)
    }

    /**
     * Cancels [orderDetail] with the reason chosen and a manager's [pinCode]: on success prints the
     * cancel receipt and runs [onSuccess]; on a refusal (wrong PIN, order that can't be cancelled)
     * shows why and runs [onFailure].
     */
    fun verifyCancelPermission(
        reasonEnum: String,
        reason: String,
        reasonMessage: String,
        pinCode: String,
        orderDetail: OrderDetailModel,
        onSuccess: () -> Unit,
        onFailure: () -> Unit,
    ) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val result = orderRepository.orderCancel(
                shopId, orderDetail.orderId, reasonEnum, reasonMessage.ifEmpty { reason }, pinCode
            )
            val cancelResult = result.exceptionOrNull()
            if (cancelResult == null) {
                val model = result.getOrNull() ?: OrderCancelResultModel()
                CancelOrderCoroutine(orderDetail, this@OrderOperationViewModel, orderDetail.orderId, Result.success(model)).run()
                ToastUtil.showPlainRes(R.string.common_success)
                onSuccess()
            } else {
                val message = (cancelResult as? CommonApiException)?.msg ?: cancelResult.message
                if (message.isNullOrBlank()) {
                    ToastUtil.showPlainRes(R.string.common_fail)
                } else {
                    ToastUtil.showPlainToast(message)
                }
                onFailure()
            }
        }
    }

    /**
     * 退款: checks the caller's "refund" permission first; without it the manager's PIN is asked
     * for (verifyPinCode goes on from there), with it the refund of the shown order starts.
     */
    fun checkPermissionOrderRefund(context: Context, detailViewModel: OrderDetailViewModel) {
        viewModelScope.launch {
            if (UserPermissionUtil.checkNoPermission("refund")) {
                clearPinCodeDigits()
                showRefundPinDialog.value = true
            } else {
                OrderRefundSuspend(detailViewModel.currentOrderDetail, detailViewModel, this@OrderOperationViewModel, "", {}, {}, context)
                    .refundOrder()
            }
        }
    }

    /**
     * Refunds [orderDetail] on a manager's [pinCode]: the PIN is checked for the "refund"
     * permission, then the refund runs (OrderRefundSuspend).
     */
    fun verifyPinCode(
        context: Context,
        detailViewModel: OrderDetailViewModel,
        orderDetail: OrderDetailModel,
        pinCode: String,
        onFailure: () -> Unit,
        onSuccess: () -> Unit,
    ) {
        viewModelScope.launch {
            OrderRefundSuspend(orderDetail, detailViewModel, this@OrderOperationViewModel, pinCode, onFailure, onSuccess, context)
                .refundOrder()
        }
    }

    /**
     * Sends the refund of [orderId] to the server once the card terminal (if any) has paid it
     * back: the reason chosen ([reasonIndex], or the text typed for another reason), whether the
     * stock comes back ([really]) and tips are refunded, the channel ([process]) and card, and the
     * granting manager's PIN ([idempotencyUuID], empty when the caller may refund).
     */
    fun requestOrderRefund(
        orderId: String,
        process: String? = null,
        really: Boolean?,
        onlineRefundEnabled: Boolean,
        idempotencyUuID: String,
        cardNo: String? = null,
        cardType: String? = null,
        onSuccess: () -> Unit,
        onFailure: () -> Unit,
    ) {
        viewModelScope.launch {
            showLoading()
            val index = reasonIndex.value
            val isOtherReason = index == null || index >= REFUND_REASON_ENUMS.size
            // A refund by bill sends the bill, the way chosen, its dishes and what each payment gives back.
            val bill = selectedBill
            val result: Result<Any?> = if (bill != null) orderRepository.orderBillRefund(
                shopId = ShopUtil.getShopId(shopRepository),
                orderId = orderId,
                billId = bill.bill_id.orEmpty(),
                refundType = refundType,
                deviceType = "tablet",
                isReturnInventory = really,
                refundDishesItems = refundDishes.filter { refundType == "items" && it.quantity.numerator > 0 }
                    .map { mapOf("id" to it.id, "quantity" to it.quantity.numerator, "denominator" to it.quantity.denominator) },
                refundReason = if (isOtherReason) "other" else REFUND_REASON_ENUMS[index!!],
                refundReasonOther = if (isOtherReason) otherReasonInput else "",
                refundTransactionList = refundTransactions.filter { (it.amount ?: 0L) + (it.tipsAmount ?: 0L) > 0L }
                    .map { mapOf("trans_id" to it.id, "refund_amount" to (it.amount ?: 0L), "refund_tips_amount" to (it.tipsAmount ?: 0L)) },
                pinCode = idempotencyUuID,
            ) else orderRepository.orderRefund(
                shopId = ShopUtil.getShopId(shopRepository),
                orderId = orderId,
                reason = if (isOtherReason) "other" else REFUND_REASON_ENUMS[index!!],
                billId = "",
                deviceType = "tablet",
                isReturnInventory = really,
                isRefundTips = onlineRefundEnabled,
                reasonOther = if (isOtherReason) otherReasonInput else null,
                refundChannel = process,
                paymentNo = cardNo,
                externalChannel = cardType,
                pinCode = idempotencyUuID,
            )
            dismissLoading()
            val error = result.exceptionOrNull()
            if (error == null) {
                isProcessing = false
                billState.value = bill
                ToastUtil.showPlainRes(R.string.common_success)
                onSuccess()
            } else if (error is RefundBackInfoException && bill != null) {
                // Refused with the payments' own results: the success view lists them.
                refundBackInfoState.value = error.data ?: BillRefundResultModel()
                billState.value = bill
                onFailure()
            } else {
                handleRefundErrorOf(error)
                onFailure()
            }
        }
    }

    /**
     * A refund that failed: an unopened shift asks for one, any other error is shown.
     */
    fun handleRefundErrorOf(error: Throwable) {
        dismissLoading()
        if (error is ShiftIsNotOpenException) {
            isShiftNotOpen.value = true
        } else {
            val message = (error as? CommonApiException)?.msg ?: (error as? PaxException)?.msg ?: error.message
            errorMessage.value = message
            showRefundFailure.value = true
        }
    }

    /**
     * Pays back one card payment on the PAX terminal: a settled payment is returned against its
     * host reference ([BillTransactionRefundModel.paymentId2]) for the amount refunded, one not
     * yet settled is voided by its global id ([BillTransactionRefundModel.paymentId]).
     */
    suspend fun voidPaxTransactionOf(context: Context, model: BillTransactionRefundModel): Result<Any?> {
        paxSiPayManager.setAidlSetting()
        return if (model.isSettled) {
            paxSiPayManager.transactionReturn(context, model.paymentId2.orEmpty(), model.refundAmount.toString())
        } else {
            paxSiPayManager.transactionVoid(context, model.paymentId.orEmpty())
        }
    }

    /**
     * An Adyen ("ady") card payment: the app holds no link to an Adyen terminal, so it can't be paid
     * back here.
     */
    fun cancelAdyenTransactionOf(paymentId: String): Result<Any?> =
        Result.failure(PaxNoTerminalException(code = "2", msg = StringUtils.getString(R.string.payment_terminal_no_terminal)))

    /** The card number (last digits) and the card type of a terminal refund's answer. */
    fun cardNoOf(result: Result<Any?>): String? = (result.getOrNull() as? PaxSiPayResponseModel)?.cardNo

    fun cardTypeOf(result: Result<Any?>): String? = (result.getOrNull() as? PaxSiPayResponseModel)?.cardType

    /**
     * 录入小费: enters [amount] as the tips of the paid [transaction]; the result is shown (success
     * or the server's refusal) and the order lists reload.
     */
    fun submitTipsWithTransaction(amount: Long, transaction: BillTransactionModel) {
        viewModelScope.launch {
            showLoading()
            val result = checkoutRepository.orderTipsEnterWithTransaction(
                amount, transaction.trans_id.orEmpty(), ShopUtil.getShopId(shopRepository)
            )
            dismissLoading()
            val error = result.exceptionOrNull()
            if (error == null) {
                eventFlow.emit(EventModel("event_success"))
                finishPageEvents.emit(EventModel("event_tips_entered", "order"))
            } else {
                eventFlow.emit(EventModel("event_fail", (error as? CommonApiException)?.msg?.trim()?.ifEmpty { null }))
            }
        }
    }

    /**
     * Starts the SMS receipt of [bill] of [orderDetail]: with the customer's number on record the
     * dialog offers it, without one the number is asked for.
     */
    fun initSmsReceiptModel(orderDetail: OrderDetailModel, bill: OrderDetailBillModel) {
        smsReceipt = OrderSendSmsReceiptModel(
            checkout_record_id = bill.checkout_record_id.orEmpty(),
            order_id = orderDetail.orderId,
            phone_number = orderDetail.crm_user?.phone.orEmpty(),
            customer_name = orderDetail.crm_user?.name,
        )
        if (smsReceipt.phone_number.isEmpty()) {
            showSmsPhoneMissing.value = true
        } else {
            showSmsReceiptDialog.value = true
        }
    }

    /**
     * Sends the SMS receipt to [phone] for the shop: [success] once sent, else the reason is shown
     * and [fail] runs.
     */
    fun confirmSmsReceipt(phone: String, success: () -> Unit, fail: () -> Unit) {
        viewModelScope.launch {
            showLoading()
            smsReceipt.phone_number = phone
            smsReceipt.shop_id = ShopUtil.getShopId(shopRepository)
            val result = checkoutRepository.sendSmsReceipt(smsReceipt)
            dismissLoading()
            val error = result.exceptionOrNull()
            if (error == null) {
                showSmsSuccess.value = true
                success()
            } else {
                eventFlow.emit(EventModel("event_fail", (error as? CommonApiException)?.msg?.ifEmpty { null }))
                fail()
            }
        }
    }

    /**
     * Prints the checkout receipt of each of [records] of the order [orderId] again (reprint from
     * the order history) on this device's printers whose receipt settings print it; records
     * without a checkout record id are skipped.
     */
    fun printAllCheckoutRecord(orderId: String, records: List<PayRecord>?) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val printers = printerRepository.getPrinters(shopId)
            records.orEmpty().mapNotNull { it.checkout_record_id?.takeIf { id -> id.isNotEmpty() } }.forEach { recordId ->
                LocalPrintHelper.print("checkout", printers, onNoPrinter = {}, onPrintFailed = {}) { printer ->
                    printerRepository.queryContentAndPrint(shopId, orderId = orderId, receiptType = "checkout", extendId = recordId, printerEntity = printer)
                }
            }
        }
    }

    /**
     * 取消订单的步骤 (the unpaid list's cancel): an order checked out in split bills first shows
     * CancelOrderDisableDialog ([isSplitCheckout]), then the reason dialog ([showBillDialog]); without
     * the "cancel_order" permission a manager's PIN is asked for ([showCancelPinDialog]), with the
     * order's table, amount and server shown over it on a tap ([isSmsDialogShown]).
     */
    val isSplitCheckout = mutableStateOf(false)
    val showBillDialog = mutableStateOf(false)
    val isSmsDialogShown = mutableStateOf(false)

    /**
     * Cancels [orderDetail] (the order [orderId]) for the reason chosen ([reasonEnum], and [reason]
     * as shown or typed): staff without the "cancel_order" permission get the PIN dialog, which
     * sends it with the manager's PIN (verifyCancelPermission); others cancel it straight away.
     */
    fun cancelOrder(orderId: String, orderDetail: OrderDetailModel, reasonEnum: String, reason: String) {
        cancelEnum = reasonEnum
        cancelReason = reason
        cancelReasonMessage = reason
        viewModelScope.launch {
            if (UserPermissionUtil.checkNoPermission("cancel_order")) {
                clearPinCodeDigits()
                showCancelPinDialog.value = true
            } else {
                verifyCancelPermission(reasonEnum, reason, reason, "", orderDetail.copy(orderId = orderId), { handleCancelSuccess() }, {})
            }
        }
    }

    /**
     * 催单: urges the kitchen about [orderId] (the history drawer's rush button); on success
     * [successRes] is shown and the selected order's detail reloads (so the button goes once the
     * order is marked urged), else the failure is shown.
     */
    fun urgeOrder(orderId: String, successRes: Int) {
        viewModelScope.launch {
            val result = orderRepository.orderUrge(ShopUtil.getShopId(shopRepository), orderId)
            if (result.isSuccess) {
                ToastUtil.showPlainRes(successRes)
                HistoryRefreshEvents.emitRefreshHistoryListSelectDetail()
            } else {
                ToastUtil.showPlainRes(R.string.common_fail)
            }
        }
    }

    /**
     * 拒单 (the unpaid detail's sub-order cancel dialog, OrderCancelDialogView): shown while this is
     * true; every button of the dialog clears it.
     */
    var isRefundLoading by mutableStateOf(false)

    /**
     * Cancels the sub-order [orderId]: on success the unpaid list reloads its sub-orders
     * (UnpaidListFragment reads the "subOrder" payload), else the failure is shown.
     */
    fun cancelSubOrder(orderId: String) {
        viewModelScope.launch {
            val result = orderRepository.subOrderCancel(orderId)
            if (result.isSuccess) {
                eventFlow.emit(EventModel("event_success"))
                finishPageEvents.emit(EventModel("event_order_cancelled", "subOrder"))
            } else {
                eventFlow.emit(EventModel("event_fail", (result.exceptionOrNull() as? CommonApiException)?.msg?.ifEmpty { null }))
            }
        }
    }

    /** Opens the unpaid order [orderId] on the order detail page to change it (the unpaid detail's edit). */
    fun editOrder(orderId: String) {
        OrderNavigator.navigateToOrderDetail(tableNum = "", status = "to_pay", orderId = orderId, isTableOrder = false)
    }

    /**
     * Prints the receipt of [orderDetail] (the order [orderId]) on this device's receipt printers
     * for the order's type, and asks the server to print its [paperType] receipt.
     */
    fun printOrder(paperType: String, orderId: String, orderDetail: OrderDetailModel) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val scene = LocalPrintHelper.getPrintScene(orderDetail.orderType)
            LocalPrintHelper.print(scene, printerRepository.getPrinters(shopId), onNoPrinter = {}, onPrintFailed = {}) { printer ->
                printerRepository.queryContentAndPrint(shopId, orderId = orderId, receiptType = scene, printerEntity = printer)
            }
            printRepository.printOrder(shopId, orderId, paperTypeList = listOf(paperType))
            ShowPrintingToastAction()
        }
    }

    /** Prints the item tags of every sub-order of the order [orderId]. */
    fun printTag(orderId: String) {
        viewModelScope.launch {
            val subOrderIds = orderRepository.getOrderDetailByOrderIdV4(orderId, ShopUtil.getShopId(shopRepository))
                .getOrNull()?.sub_order_list?.mapNotNull { it.id }?.filter { it.isNotBlank() } ?: emptyList()
            if (subOrderIds.isEmpty()) return@launch
            PrintTagManager(orderRepository, shopRepository, printerRepository, null).printTag(
                false, subOrderIds,
                onPrintFail = { viewModelScope.launch { eventFlow.emit(EventModel("event_fail")) } },
                onPrintSuccess = ShowPrintingToastAction
            )
        }
    }

    /**
     * The dishes the kitchen receipt may be printed for (PrintSelectDishDialog): those of the
     * order's sub-orders, else of its new and earlier sub-orders, each SPU once.
     */
    fun collectUniqueDishes(detailViewModel: OrderDetailViewModel): List<DishesItem> {
        val detail = detailViewModel.orderDetail3
        val subOrders = detail.subOrders?.takeIf { it.isNotEmpty() }
            ?: (detail.newSubOrders.orEmpty() + detail.hisSubOrders.orEmpty())
        return subOrders.flatMap { it.dishesItems.orEmpty() }.distinctBy { it.spuId }
    }

    /** Prints the kitchen receipt of the sub-orders [subOrderIds] of [orderId] for the dishes [spuIds] only. */
    fun printKitchenReceipt(orderId: String, subOrderIds: List<String>, spuIds: List<String>) {
        viewModelScope.launch {
            ReceiptPrinter(orderRepository, shopRepository, printerRepository, null).printSubKitchenOrders(
                false, orderId, subOrderIds, spuIds,
                onPrintFail = { viewModelScope.launch { eventFlow.emit(EventModel("event_fail")) } },
                onPrintSuccess = ShowPrintingToastAction
            )
        }
    }

    /**
     * After an order is cancelled: its list reloads (UnpaidListFragment collects this).
     */
    fun handleCancelSuccess() {
        viewModelScope.launch {
            finishPageEvents.emit(EventModel("event_order_cancelled", "order"))
        }
    }

    /**
     * Shows this model's operation results on [activity] (the open-shift state, success and
     * failure toasts) and closes the order detail of [detailViewModel] when its order is
     * finished, while the activity lives.
     */
    fun collectEvents(detailViewModel: OrderDetailViewModel, activity: FragmentActivity) {
        activity.lifecycleScope.launch {
            orderStateCollectCoroutine(eventFlow, this@OrderOperationViewModel)
        }
        activity.lifecycleScope.launch {
            finishOrderDetailEventCollectCoroutine(detailViewModel.eventFlow, detailViewModel)
        }
    }

    private val paxSiPayManager = PaxSiPayManager()

    private companion object {
        const val PIN_LENGTH = 4

        /** The reason codes of [refundReasonResIds], in the same order. */
        val REFUND_REASON_ENUMS = listOf("order_wrong", "service_time_too_long", "do_not_wanna_eat")
    }
}
