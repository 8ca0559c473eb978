/*
 * Rebuilds refund dishes with true when they are non-empty, false otherwise.
 */
package com.fensaren.module_order_list.detail.view_model

suspend fun OrderOperationViewModel.SelectAllRefundDishesSuspend() {
    this.rebuildRefundDishesWith(this.isRefundDishesEmpty().not())
}
