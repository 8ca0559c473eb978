/*
 * Wraps a reload of the activity's bill view model as a plain callback, with no source given.
 */
package com.fensaren.module_checkout

class ReloadBillAction(private val activity: BillActivity) : () -> Unit {
    override fun invoke() {
        reloadBill()
    }

    fun reloadBill() {
        activity.billViewModel.reloadBill()
    }
}
