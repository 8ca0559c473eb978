/*
 * Sets the view model's cancel-PIN dialog flag to true when invoked.
 */
package instore.history.ui

import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

internal class OperationFlagSetTrue(
    private val model: OrderOperationViewModel,
) : () -> Unit {
    override fun invoke() {
        model.showCancelPinDialog.value = true
    }
}
