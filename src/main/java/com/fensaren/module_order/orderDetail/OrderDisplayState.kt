/*
 * What the customer display shows beside an order detail: the shop, the operator serving the
 * order and the customer attached to it. OrderDetailViewModel.initDisplayState fills it when the
 * detail screen opens; checkOut clears it before the checkout page takes the display over.
 */
package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.crm.model.CustomerModel

class OrderDisplayState {

    val shopName: MutableState<String> = mutableStateOf("")

    val operatorName: MutableState<String> = mutableStateOf("")

    /** The customer attached to the order; null while none is. */
    val customer: MutableState<CustomerModel?> = mutableStateOf(null)

    /** Whether the display shows the customer's panel. */
    val hasCustomer: MutableState<Boolean> = mutableStateOf(false)

    fun updateShopName(name: String) {
        shopName.value = name
    }

    fun updateOperatorName(name: String) {
        operatorName.value = name
    }

    fun setHasCustomer(value: Boolean) {
        hasCustomer.value = value
    }

    /** Forgets the operator and the customer; the shop stays. */
    fun clear() {
        operatorName.value = ""
        customer.value = null
        hasCustomer.value = false
    }
}
