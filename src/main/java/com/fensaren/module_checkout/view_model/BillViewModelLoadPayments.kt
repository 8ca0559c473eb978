/*
 * Rebuilds the bill's payment options from a payment configuration. It clears the view model's
 * payment, refund and special-discount lists, adds a default payment, then filters and expands the
 * configured pay channels and turns each open one into a PaymentModel. That same instance goes
 * into paymentModels and, unless its enum is in refund_not_support_list, into refundPaymentModels.
 * Afterwards the bar-tab pre-auth method is moved to the front, QR channels and discount settings
 * are copied, and an in-progress PAX ECR payment is reselected. Last, onComplete runs and then
 * onPaymentsLoaded is launched on the view model's scope.
 */
package com.fensaren.module_checkout.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.fensaren.data.order.model.detail_v2.ext.barTabIsUsePreAuthNow
import com.fensaren.data.pay.pax_si.model.isNotEmpty
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.getDualPriceType
import com.fensaren.data.shop.model.isDeJaVooPay
import com.fensaren.data.shop.model.isDimeCredit
import com.fensaren.data.shop.model.isGiftCardPay
import com.fensaren.data.user.model.permissionCashCheckout
import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_checkout.model.refund_not_support_list
import kotlinx.coroutines.launch

class BillViewModelLoadPayments(
    private val config: PaymentConfigurationModel?,
    private val viewModel: BillViewModel,
    private val onComplete: () -> Unit
) {
    suspend fun run() {
        // With a null config the method returns before touching any list, so the previous payment
        // options stay as they were.
        val pc = config ?: return
        val canCheckoutCash = viewModel.currentUser.permissionCashCheckout()
        // Clearing before adding keeps repeated runs from stacking duplicate entries in these
        // three lists.
        viewModel.paymentModels.clear()
        viewModel.refundPaymentModels.clear()
        viewModel.specialDiscountSettings.clear()
        // configState is set first because defaultPaymentModel reads it on the next line.
        viewModel.configState.value = pc
        viewModel.defaultPaymentModel(viewModel.configState.value)?.let {
            viewModel.paymentModels.add(it)
        }

        val terminalConfig = viewModel.shopRepository.getPaymentTerminalConfig()
        // A null terminal config gives false here; matchesDejavooChannel handles that case
        // separately.
        val isDejavoo = terminalConfig?.connectType == "Dejavoo"
        val terminalMethod = viewModel.shopRepository.getPaymentTerminalConfig()?.method
        // Any non-empty terminal id counts as having a POS terminal.
        val hasPosTerminal = viewModel.checkoutRepository.getPosTerminalId().length > 0

        // The filters see the raw configured channels, and only the survivors are expanded. For
        // example, a Dejavoo channel named "Card" with method_enum "X" and no separateCreditDebit
        // comes out renamed "Card(X)".
        val payChannels = pc.pay_channel_list.orEmpty().asSequence()
            .filter { isNotPaxOrHandpoint(it) }
            .filterNot { matchesDejavooChannel(terminalConfig, isDejavoo, terminalMethod, it) }
            .filterNot { isDimeCreditWithoutUser(viewModel, it) }
            .filterNot { isGiftCardOrder(viewModel, it) }
            .flatMap { expandDejavooChannels(it) }
            .toList()

        for (payChannel in payChannels) {
            // Closed channels, and cash for a user without cash-checkout permission, are left out
            // of both the payment list and the refund list.
            if (!payChannel.is_open || (payChannel.enum == "cash" && !canCheckoutCash)) continue

            val isOnlineOrigin = listOf("applet", "online_ordering").contains(viewModel.orderDetail?.origin)
            val skipSubCharge = viewModel.isSubChargeDisabled()
            // The surcharge rate is blank when surcharges are disabled, for orders whose origin is
            // applet or online_ordering, or when the channel has no rate.
            val subChargeRate = if (skipSubCharge || isOnlineOrigin) "" else payChannel.sub_charge?.rate ?: ""
            // A debit channel that is also an assigned channel is priced as "cash_price"; every
            // other channel takes its price type from getDualPriceType by channel id.
            val usesCashPrice = payChannel.isDebit && payChannel.assignChannel
            // A missing or empty surcharge name falls back to "Credit card fee".
            val subChargeName = (payChannel.sub_charge?.name ?: "").ifEmpty { "Credit card fee" }
            val paymentModel = PaymentModel(
                payChannel.name ?: "",
                mutableStateOf(0),
                payChannel.enum ?: "",
                payChannel.method_enum ?: "",
                true,
                0L,
                if (usesCashPrice) "cash_price" else getDualPriceType(pc, payChannel.id),
                subChargeRate,
                subChargeName,
                payChannel.isDebit,
                payChannel.assignChannel,
                payChannel.separate_debit == true
            )

            // Stripe, Adyen and Sunbay POS channels are only listed when a POS terminal is set
            val isPosTerminalChannel = (payChannel.enum == "stripe" && payChannel.method_enum == "pos")
                    || (payChannel.enum == "adyen" && payChannel.method_enum == "pos")
                    || (payChannel.enum == "sunbay" && payChannel.method_enum == "pos")
            // Non-POS channels are always listed. The refund list below does not apply this
            // terminal check.
            if (!isPosTerminalChannel || hasPosTerminal) {
                viewModel.paymentModels.add(paymentModel)
            }
            if (!refund_not_support_list.contains(payChannel.enum)) {
                viewModel.refundPaymentModels.add(paymentModel)
            }
        }

        // Move the bar tab pre-auth payment method to the front
        val reordered = ArrayList<PaymentModel>()
        var preAuthPayment: PaymentModel? = null
        for (paymentModel in viewModel.paymentModels) {
            // Unless the bar tab is using pre-auth now with a non-blank pre-auth method, every
            // model goes to reordered in its original order.
            if (viewModel.orderDetailState.value.barTabIsUsePreAuthNow()) {
                val preAuthMethod = viewModel.barTabSetting?.pre_auth_payment_method
                if (!preAuthMethod.isNullOrBlank()) {
                    // A manual_card entry with the pre-auth enum is never moved to the front.
                    if (paymentModel.enum == viewModel.barTabSetting?.pre_auth_payment_method
                        && paymentModel.method_enum != "manual_card"
                    ) {
                        preAuthPayment = paymentModel
                        continue
                    }
                }
            }
            reordered.add(paymentModel)
        }
        // paymentModels is rebuilt only when a pre-auth match was found; otherwise it is left
        // untouched.
        if (preAuthPayment != null) {
            reordered.add(0, preAuthPayment)
            viewModel.paymentModels.clear()
            for (paymentModel in reordered) {
                viewModel.paymentModels.add(paymentModel)
            }
        }

        viewModel.qrCodeChannels.clear()
        viewModel.qrCodeAvailable.value = false
        for (qrCodeChannel in pc.qr_code_channel_list.orEmpty()) {
            viewModel.qrCodeChannels.add(qrCodeChannel)
            // qrCodeAvailable, reset above, turns true if any QR channel is open.
            if (qrCodeChannel.is_open) {
                viewModel.qrCodeAvailable.value = true
            }
        }

        pc.special_discount_setting_list?.let {
            viewModel.specialDiscountSettings.addAll(it)
        }

        // This runs after the reordering, so selectedIndex points into the final order. A match
        // needs both the channel enum and the sub-channel.
        if (viewModel.paxEcrPaying.isNotEmpty()) {
            val index = viewModel.paymentModels.indexOfFirst {
                it.enum == viewModel.paxEcrPaying.payChannel
                        && it.method_enum == viewModel.paxEcrPaying.paySubChannel
            }
            if (index >= 0) {
                viewModel.selectedIndex.value = index
            }
        }

        // onComplete runs synchronously; onPaymentsLoaded runs later in a new coroutine and does
        // not delay the return.
        onComplete()
        viewModel.viewModelScope.launch {
            viewModel.onPaymentsLoaded()
        }
    }

    companion object {
        /**
         * pax_store and handpoint channels are never listed.
         */
        private fun isNotPaxOrHandpoint(payChannel: PayChannelListModel): Boolean =
            payChannel.enum != "pax_store" && payChannel.enum != "handpoint"

        /**
         * Returns true for channels that should be removed. For example, on a Dejavoo terminal
         * whose method is "A", a Dejavoo channel with method_enum "B" is dropped, while one with
         * "A" is kept.
         */
        private fun matchesDejavooChannel(
            terminalConfig: PaymentTerminalConfigModel?,
            isDejavoo: Boolean,
            terminalMethod: String?,
            payChannel: PayChannelListModel
        ): Boolean {
            // 如果 terminalConfig 是 null，过滤掉所有 Dejavoo 通道
            if (terminalConfig == null) {
                return isDeJaVooPay(payChannel)
            }
            // 如果 terminalConfig 不是 null：
            // 1. 如果终端不是 Dejavoo，则都可以显示，不进行过滤
            // 2. 如果终端是 Dejavoo，则过滤掉 method 不匹配的 Dejavoo 通道
            return isDejavoo && isDeJaVooPay(payChannel) && terminalMethod != payChannel.method_enum
        }

        private fun isDimeCreditWithoutUser(
            viewModel: BillViewModel,
            payChannel: PayChannelListModel
        ): Boolean {
            // Dime credit is removed when the bill has no CRM user id, whether that id is null or
            // empty.
            return viewModel.billOrder?.crm_user?.user_id.isNullOrEmpty() && isDimeCredit(payChannel)
        }

        private fun isGiftCardOrder(
            viewModel: BillViewModel,
            payChannel: PayChannelListModel
        ): Boolean {
            // Gift card payment is removed when the order itself is a gift card order.
            return viewModel.orderDetail?.is_gift_card == true && isGiftCardPay(payChannel)
        }

        private fun expandDejavooChannels(payChannel: PayChannelListModel): List<PayChannelListModel> {
            // The split case is checked first, so split channels get the "Credit Card (…)"/"Debit
            // Card (…)" names whatever their original name. The debit copy drops sub_charge, so no
            // surcharge applies to it, while the credit copy keeps it.
            return when {
                // Dejavoo + separateCreditDebit：生成两个独立的 channel（Credit 和 Debit）
                isDeJaVooPay(payChannel) && payChannel.separate_credit_debit == true -> listOf(
                    payChannel.copy(
                        name = "Credit Card (${payChannel.method_enum})",
                        separate_debit = true
                    ),
                    payChannel.copy(
                        name = "Debit Card (${payChannel.method_enum})",
                        sub_charge = null,
                        isDebit = true,
                        separate_debit = true
                    )
                )
                // Dejavoo 但不是 separateCreditDebit，且 name 不包含括号
                isDeJaVooPay(payChannel) && !(payChannel.name?.contains("(") ?: false) -> listOf(
                    payChannel.copy(name = "${payChannel.name}(${payChannel.method_enum})")
                )
                // 其他情况，不做修改
                else -> listOf(payChannel)
            }
        }
    }
}
