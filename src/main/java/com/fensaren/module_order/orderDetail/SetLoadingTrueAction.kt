package com.fensaren.module_order.orderDetail

internal class SetLoadingTrueAction(
    private val viewModel: OrderDetailViewModel
) : () -> Unit {
    override fun invoke() {
        // Only ever sets refreshing to true; this action never clears it.
        viewModel.getMutableRefreshing2().value = true
    }
}
