/*
 * Prepares then reloads the bill, and clears the refresh trigger state once the reload call
 * returns.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

suspend fun refreshBillPrimary(viewModel: BillViewModel) {
    viewModel.prepareBillRefresh()
    viewModel.reloadBill(true)
    viewModel.refreshTriggerState().value = null

}
