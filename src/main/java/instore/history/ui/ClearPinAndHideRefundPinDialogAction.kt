/*
 * Clears the entered PIN digits and then sets the refund PIN dialog flag to false, in that order.
 */
package instore.history.ui

import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

internal class ClearPinAndHideRefundPinDialogAction(
    private val model: OrderOperationViewModel,
) : () -> Unit {
    override fun invoke() {
        model.clearPinCodeDigits()
        model.showRefundPinDialog.value = false
    }
}
