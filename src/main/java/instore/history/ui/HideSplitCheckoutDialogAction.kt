/*
 * Sets the view model's split-checkout dialog flag to false when invoked as a callback.
 */
package instore.history.ui

import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

internal class HideSplitCheckoutDialogAction(
    private val model: OrderOperationViewModel,
) : () -> Unit {
    override fun invoke() {
        model.showSplitCheckoutDialog.value = false
    }
}
