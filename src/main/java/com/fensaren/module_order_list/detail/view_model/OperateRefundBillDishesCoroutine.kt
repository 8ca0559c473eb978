/*
 * Turns one user operation on a refund bill dish into a new selected quantity and writes a
 * modified copy back at the same list index.
 */
package com.fensaren.module_order_list.detail.view_model

internal fun operateRefundBillDishesCoroutine(
    viewModel: OrderOperationViewModel,
    billIndex: Int,
    operation: RefundBillOperation,
    orderId: String,
) {
    val model = viewModel.refundDishes[billIndex]
    val hasSelectedQuantity = model.quantity.numerator > 0
    val shareQuantity = model.dish.share_quantity
    // The cap is the share quantity's numerator when it is positive, otherwise the dish quantity.
    // For example, share 2 and quantity 5 give 2.
    val maxQuantity =
        if (shareQuantity != null && shareQuantity.numerator > 0) {
            shareQuantity.numerator
        } else {
            model.dish.quantity
        }
    val selectedQuantity =
        when (operation) {
            // Works as a toggle: any selection clears to 0, and no selection picks the full cap.
            RefundBillOperation.SelectItem ->
                if (hasSelectedQuantity) {
                    0
                } else {
                    maxQuantity
                }

            RefundBillOperation.Decrease ->
                if (hasSelectedQuantity && model.quantity.numerator != 1) {
                    model.quantity.numerator - 1
                } else {
                    0
                }

            RefundBillOperation.Increase ->
                if (viewModel.hasExtraRefundQuantity(orderId, billIndex)) {
                    model.quantity.numerator + 1
                } else {
                    model.quantity.numerator
                }

            else -> 0
        }
    viewModel.refundDishes[billIndex] =
        model.copy(quantity = model.quantity.copy(numerator = selectedQuantity))
}
