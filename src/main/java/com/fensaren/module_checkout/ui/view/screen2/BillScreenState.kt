/*
 * Holds Compose state for the bill screen: payment method, selection and expansion values typed as
 * Any?, plus a checkout confirmation. The getters hand out the live MutableState objects, so
 * writes through them recompose any readers. The confirmation is exposed only as a value and is
 * changed only through setCheckoutConfirm. The payment method state starts from
 * Screen2Events.getConfirmPrice().
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.fensaren.module_checkout.model.CheckoutConfirmModel

class BillScreenState {

    internal var paymentMethodStateValue = mutableStateOf<Any?>(Screen2Events.getConfirmPrice())
    internal var selectedStateValue = mutableStateOf<Any?>(null)
    internal var expandedStateValue = mutableStateOf<Any?>(null)
    private val _checkoutConfirm = mutableStateOf<CheckoutConfirmModel?>(null)

    // Expand state
    internal fun getExpandedState(): MutableState<Any?> {
        return expandedStateValue
    }

    // Selected state
    internal fun getSelectedState(): MutableState<Any?> {
        return selectedStateValue
    }

    // Checkout confirmation
    internal fun getCheckoutConfirm(): CheckoutConfirmModel? {
        return _checkoutConfirm.value
    }

    // Payment method state
    internal fun getPaymentMethodState(): MutableState<Any?> {
        return paymentMethodStateValue
    }

    fun setCheckoutConfirm(data: CheckoutConfirmModel?) {
        _checkoutConfirm.value = data
    }
}
