/*
 * Applies a chosen customer to the view model. It selects the index of the default delivery
 * address, or of the first address, and then publishes the customer.
 */
package com.fensaren.module_order.common_order

import com.fensaren.data.crm.model.CustomerModel

class DefaultAddressCoroutine(
    private val customer: CustomerModel,
    private val model: CommonOrderViewModel
) {
    fun run() {
        val addressList = customer.delivery_address
        if (!addressList.isNullOrEmpty()) {
            // A null is_default counts as false. Flags [no, yes, yes] give index 1, and with none
            // marked the index falls back to 0.
            val defaultAddressIndex = addressList.indexOfFirst { it.is_default ?: false }
            model.addressIndex.value = if (defaultAddressIndex >= 0) defaultAddressIndex else 0
        } else {
            // With no addresses, nothing is selected.
            model.addressIndex.value = null
        }
        model.customerStateHolder.customerState.value = customer
    }
}
