package com.fensaren.module_order.orderDetail

class SetPrintingFlagAction(
    private val viewModel: OrderDetailViewModel
) : Function0<Unit> {
    /**
     * Sets getRefreshing2's value to true on every call.
     */
    override fun invoke() {
        viewModel.getRefreshing2().value = true
    }
}
