/*
 * Holds Compose state for the bill screen: its page (payment method state), the order selected and
 * the bill of it shown, plus a checkout confirmation. The getters hand out the live MutableState objects, so
 * writes through them recompose any readers. The confirmation is exposed only as a value and is
 * changed only through setCheckoutConfirm. The payment method state starts from
 * Screen2Events.getConfirmPrice().
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.CheckoutConfirmModel

class BillScreenState {

    internal var paymentMethodStateValue = mutableStateOf<Any?>(Screen2Events.getConfirmPrice())
    // The order on the display (its detail) and the bill of it shown; the bill view model hands in
    // its own states for both.
    internal var selectedStateValue: State<OrderDetailModel?> = mutableStateOf(null)
    internal var expandedStateValue: State<BillOrderModel?> = mutableStateOf(null)
    private val _checkoutConfirm = mutableStateOf<CheckoutConfirmModel?>(null)

    // Expand state
    internal fun getExpandedState(): State<BillOrderModel?> {
        return expandedStateValue
    }

    // Selected state
    internal fun getSelectedState(): State<OrderDetailModel?> {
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
