/*
 * Function object: asks the model to reload its current orderDetailId with true, then invokes
 * callback.
 */
package com.fensaren.module_order_list.detail.view_model

class RefreshDetailAfterNonCardRefund(
    private val model: OrderDetailViewModel,
    private val callback: () -> Unit
) : () -> Unit {

    override fun invoke() {
        model.loadOrderDetail(model.orderDetailId, true)
        callback()
    }

}
