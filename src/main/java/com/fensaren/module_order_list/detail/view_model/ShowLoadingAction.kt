/*
 * When invoked, sets the view model's showRefundFailure value to true.
 */
package com.fensaren.module_order_list.detail.view_model

class ShowLoadingAction(
    private val model: OrderOperationViewModel
) : () -> Unit {
    override fun invoke() {
        model.showRefundFailure.value = true
    }
}
