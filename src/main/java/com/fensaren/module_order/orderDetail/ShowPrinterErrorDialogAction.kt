package com.fensaren.module_order.orderDetail

internal class ShowPrinterErrorDialogAction(
    private val viewModel: OrderDetailViewModel
) : () -> Unit {
    override fun invoke() {
        // Only ever opens the printer error dialog; this action never closes it.
        viewModel.printerErrorDialogState.value = true
    }
}
