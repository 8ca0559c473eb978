/*
 * Exposes a bill retry as a no-argument callback that reloads through the bill view model.
 */
package com.fensaren.module_checkout

class RetryBillAction(private val activity: BillActivity) : () -> Unit {
    override fun invoke() {
        retryBill()
    }

    fun retryBill() {
        activity.billViewModel.reloadBill()
    }
}
