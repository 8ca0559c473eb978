/*
 * Exposes a bill retry as a no-argument callback that reloads through the bill view model.
 */
package com.fensaren.module_checkout

class RetryBillAction(private val activity: BillActivity) : () -> Unit {
    override fun invoke() {
        retryBill()
    }

    fun retryBill() {
        // Only the second parameter is passed explicitly; the others keep their defaults.
        activity.billViewModel.reload(source = null)
    }
}
