package app.checkout.balance

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.detail_v2.ext.barTabIsUsePreAuthNow
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.getDualPriceType
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_checkout.model.getPaymentName
import com.fensaren.module_checkout.view_model.BillViewModel

// Balance / prepaid wallet payment helpers for BillViewModel.

// ============ Balance Payment Creation ============

/**
 * Create balance payment model if conditions are met
 */
fun BillViewModel.createBalancePaymentModel(paymentConfig: PaymentConfigurationModel?): PaymentModel? {
    // No balance entry is offered when hasWalletBalance() is false, since there would be nothing
    // to pay from.
    if (!hasWalletBalance()) {
        return null
    }

    // While the bar tab is using pre-authorization, the balance entry is left out even if the
    // wallet has funds.
    if (barTabIsUsePreAuthNow(orderDetail)) {
        return null
    }

    // hasWalletBalance() already found the customer and a wallet above zero.
    val walletBalance = customerHolder.state.value?.wallet ?: 0L
    // A null config gives an empty dual price type instead of null.
    val dualPriceType = paymentConfig?.getDualPriceType("balance").orEmpty()

    return PaymentModel(
        StringUtils.getString(R.string.reload_balance),
        enum = "balance",
        wallet = walletBalance,
        dualPriceType = dualPriceType,
    )
}

/**
 * Returns whether the payment named [name] is available; the balance payment
 * is unavailable while it is the current selection.
 */
fun BillViewModel.updateBalanceAvailability(name: String, available: Boolean): Boolean {
    val balanceIndex = paymentModels.indexOfFirst { it.enum == "balance" }
    // With no balance entry in the payment options, the given availability passes through unchanged.
    if (balanceIndex < 0) return available

    val lastSelect = selectedPayment.value
    val isCurrentBalanceSelected = (lastSelect?.enum == "balance")
    // The balance payment counts as unavailable only while it is the current selection.
    val balanceAvailable = selectedPayment.value == null || !isCurrentBalanceSelected

    return if (paymentModels[balanceIndex].getPaymentName() == name) {
        balanceAvailable
    } else {
        available
    }
}

// ============ Balance Utilities ============

/**
 * Check if customer has wallet balance
 */
fun BillViewModel.hasWalletBalance(): Boolean {
    // No customer on the bill, or a wallet of zero or less, counts as no balance.
    val customer: CustomerModel = customerHolder.state.value ?: return false
    return (customer.wallet ?: 0L) > 0
}

/**
 * Refresh balance payment model based on current customer state
 */
fun BillViewModel.refreshBalancePayment() {
    val paymentConfig = configState.value
    val balancePayment = createBalancePaymentModel(paymentConfig)

    if (balancePayment != null) {
        val balanceIndex = paymentModels.indexOfFirst { it.enum == "balance" }
        when {
            balanceIndex >= 0 -> paymentModels[balanceIndex] = balancePayment
            paymentModels.isNotEmpty() -> paymentModels.add(0, balancePayment)
            else -> paymentModels.add(balancePayment)
        }
    } else {
        // Only the first entry with enum "balance" is removed.
        val balanceIndex = paymentModels.indexOfFirst { it.enum == "balance" }
        if (balanceIndex >= 0) {
            paymentModels.removeAt(balanceIndex)
        }
    }
}
