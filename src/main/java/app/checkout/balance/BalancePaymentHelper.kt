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
    if (barTabIsUsePreAuthNow(L1())) {
        return null
    }

    // This unchecked cast cannot fail here because hasWalletBalance() already made the same cast.
    val walletBalance = (n1().b().value as CustomerModel).wallet
    // A null config gives an empty dual price type instead of null.
    val dualPriceType = paymentConfig?.getDualPriceType("balance").orEmpty()

    return PaymentModel(
        StringUtils.getString(R.string.reload_balance),
        payment = "balance",
        imgAssets = "balance",
        price = walletBalance,
        pDualType = dualPriceType,
    )
}

/**
 * Returns whether the payment named [name] is available; the balance payment
 * is unavailable while it is the current selection.
 */
fun BillViewModel.updateBalanceAvailability(name: String, available: Boolean): Boolean {
    val balanceIndex = K1().indexOfFirst { it.enum == "balance" }
    // With no balance entry in K1(), the given availability passes through unchanged.
    if (balanceIndex < 0) return available

    val lastSelect = p2().value
    val isCurrentBalanceSelected = (lastSelect?.enum == "balance")
    // The balance payment counts as unavailable only while it is the current selection.
    val balanceAvailable = p2().value == null || !isCurrentBalanceSelected

    return if (K1()[balanceIndex].getPaymentName() == name) {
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
    // Both values are cast unchecked, so a null or other type throws. A wallet of zero or less
    // counts as no balance.
    return (n1().d().value as Boolean) &&
        ((n1().b().value as CustomerModel).wallet > 0)
}

/**
 * Refresh balance payment model based on current customer state
 */
fun BillViewModel.refreshBalancePayment() {
    val paymentConfig = X1().value
    val balancePayment = createBalancePaymentModel(paymentConfig)

    if (balancePayment != null) {
        val balanceIndex = K1().indexOfFirst { it.enum == "balance" }
        when {
            balanceIndex >= 0 -> K1()[balanceIndex] = balancePayment
            K1().isNotEmpty() -> K1().add(0, balancePayment)
            else -> K1().add(balancePayment)
        }
    } else {
        // Only the first entry with enum "balance" is removed.
        val balanceIndex = K1().indexOfFirst { it.enum == "balance" }
        if (balanceIndex >= 0) {
            K1().removeAt(balanceIndex)
        }
    }
}
