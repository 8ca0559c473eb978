/*
 * A zero-argument callback that calls addCustomer with true and forwards the resulting customer to
 * onSelected; a null result is dropped.
 */
package com.fensaren.module_crm.dialog

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_crm.CRMViewModel
import app.customer.state.CustomerFormState

class SelectCustomerAction(
    private val viewModel: CRMViewModel,
    private val formState: CustomerFormState,
    private val onSelected: (CustomerModel) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        viewModel.addCustomer(formState, true) { it?.let(onSelected) }
    }
}
