/*
 * Choosing an option copies its label into buyerTitle, then hides the dialog by clearing
 * dialogVisible.
 */
package com.fensaren.module_crm.invoice.ui

import app.invoice.InvoiceFormState
import com.fensaren.data.crm.model.AddressStateOptionModel

class AddressStateSelectAction(private val state: InvoiceFormState, private val model: AddressStateOptionModel): ()->Unit {
    override fun invoke() {
        state.buyerTitle.value = model.label
        state.dialogVisible = false
    }
}
