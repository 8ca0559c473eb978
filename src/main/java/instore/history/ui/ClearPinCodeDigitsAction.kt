/*
 * Clears the view model's entered PIN digits when invoked as a no-argument callback.
 */
package instore.history.ui

import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

internal class ClearPinCodeDigitsAction(
    private val model: OrderOperationViewModel,
) : () -> Unit {
    override fun invoke() {
        model.clearPinCodeDigits()
    }
}
