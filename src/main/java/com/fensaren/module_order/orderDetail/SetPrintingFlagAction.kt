package com.fensaren.module_order.orderDetail

class SetPrintingFlagAction(
    private val viewModel: OrderDetailViewModel
) : Function0<Unit> {
    /**
     * Sets printerErrorDialogState's value to true on every call.
     */
    override fun invoke() {
        viewModel.printerErrorDialogState.value = true
    }
}
