/*
 * A zero-argument callback that calls the view model's addCustomer for this form with false as its
 * flag.
 */
package com.fensaren.module_crm.dialog

import com.fensaren.module_crm.CRMViewModel
import app.customer.state.CustomerFormState

class DeselectTagAction(
    private val viewModel: CRMViewModel,
    private val formState: CustomerFormState
) : Function0<Unit> {
    override fun invoke() {
        viewModel.addCustomer(formState, false)
    }
}
