package com.fensaren.module_crm.dialog

import app.customer.state.CustomerEditorState
import com.fensaren.data.crm.model.CustomerModel

class SelectCustomerAction(
    private val editor: CustomerEditorState,
) : Function1<CustomerModel, Unit> {
    override fun invoke(item: CustomerModel) {
        selectCustomer(item = item)
    }

    /**
     * Picking a list item stores it as the editor's customer, then marks the editor submitting.
     */
    private fun selectCustomer(item: CustomerModel) {
        editor.customer.value = item
        editor.setSubmitting(true)
    }
}
