/*
 * Renders one lazy-list option row, marked selected when its label matches the form's buyerTitle,
 * and gives the row a select action bound to that option.
 */
package com.fensaren.module_crm.invoice.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.invoice.InvoiceFormState
import com.fensaren.data.crm.model.AddressStateOptionModel

class AddressStateItemContent(private val items: List<Any?>, private val state: InvoiceFormState) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The cast throws if the item at this index is not an AddressStateOptionModel.
        val model = items[index] as AddressStateOptionModel
        val isSelected = state.buyerTitle.value == model.label
        toggleOptionRow(isSelected, model.label, AddressStateSelectAction(state, model))
    }
}
