/*
 * Wraps one customer and a selection callback as a no-argument function that passes that customer.
 */
package com.fensaren.module_crm.dialog

import com.fensaren.data.crm.model.CustomerModel

class CustomerClickAction(
    private val onSelect: (CustomerModel) -> Unit,
    private val customer: CustomerModel,
) : Function0<Unit> {
    override fun invoke() {
        onSelect(customer)
    }
}
