/*
 * Callback that sets the view model's printFallbackState value to true.
 */
package com.fensaren.module_delivery.order_detail

class ShowPrintFallback(private val viewModel: DeliveryOrderDetailViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.printFallbackState.value = true
    }

}
