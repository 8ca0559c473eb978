/*
 * A zero-argument callback that calls addCustomer for the form with true and no result handler.
 */
package com.fensaren.module_crm.dialog

import com.fensaren.module_crm.CRMViewModel
import app.customer.state.CustomerFormState

class SelectTagAction(
    private val viewModel: CRMViewModel,
    private val formState: CustomerFormState
) : Function0<Unit> {
    override fun invoke() {
        viewModel.addCustomer(formState, true)
    }
}
