/*
 * Runs the same prepare-then-reload sequence on the bill, then resets the refresh trigger state to
 * null.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

suspend fun refreshBillSecondary(viewModel: BillViewModel) {
    viewModel.prepareBillRefresh()
    viewModel.reloadBill(true)
    viewModel.refreshTriggerState().value = null

}
