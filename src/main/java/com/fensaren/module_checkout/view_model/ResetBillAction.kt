/*
 * Resets the bill without a completion callback; used as reload's init action.
 */
package com.fensaren.module_checkout.view_model

class ResetBillAction(
    private val model: BillViewModel
) : () -> Unit {
    override fun invoke() {
        model.resetBill(onComplete = null)
    }
}
