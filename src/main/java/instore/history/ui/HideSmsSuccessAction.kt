/*
 * Sets the view model's SMS-success flag to false when invoked as a callback.
 */
package instore.history.ui

import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

internal class HideSmsSuccessAction(
    private val model: OrderOperationViewModel,
) : () -> Unit {
    override fun invoke() {
        model.showSmsSuccess.value = false
    }
}
