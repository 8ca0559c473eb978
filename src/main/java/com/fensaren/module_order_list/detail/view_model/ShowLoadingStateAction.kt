/*
 * When invoked, sets showRefundFailure on the given view model to true.
 */
package com.fensaren.module_order_list.detail.view_model

class ShowLoadingStateAction(
    private val model: OrderOperationViewModel
) : () -> Unit {
    override fun invoke() {
        model.showRefundFailure.value = true
    }
}
