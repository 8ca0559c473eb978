/*
 * Same reset as ResetBillAction, passed as reload's catch action.
 */
package com.fensaren.module_checkout.view_model

class ResetBillFallbackAction(
    private val model: BillViewModel
) : () -> Unit {
    override fun invoke() {
        model.resetBill(onComplete = null)
    }
}
