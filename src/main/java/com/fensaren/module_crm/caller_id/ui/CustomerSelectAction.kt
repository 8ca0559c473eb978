/*
 * Click action that, when invoked, passes its stored customer to the view model's
 * setCustomerDetail.
 */
package com.fensaren.module_crm.caller_id.ui

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel

class CustomerSelectAction(
    private val viewModel: CallerIDViewModel,
    private val customer: CustomerModel,
) : (() -> Unit) {
    override fun invoke() {
        viewModel.setCustomerDetail(customer)
    }
}
