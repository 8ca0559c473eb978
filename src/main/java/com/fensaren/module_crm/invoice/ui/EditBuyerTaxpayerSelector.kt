/*
 * Passes the view model's built taxpayer info to onSelect, and skips the callback when
 * buildTaxpayerInfo returns null.
 */
package com.fensaren.module_crm.invoice.ui

import com.fensaren.data.crm.model.TaxpayerInfoModel
import com.fensaren.module_crm.invoice.InvoiceViewModel

class EditBuyerTaxpayerSelector(
    private val viewModel: InvoiceViewModel,
    private val onSelect: (TaxpayerInfoModel) -> Unit
) : () -> Unit {
    override fun invoke() = select()

    fun select() {
        viewModel.buildTaxpayerInfo()?.let(onSelect)
    }
}
