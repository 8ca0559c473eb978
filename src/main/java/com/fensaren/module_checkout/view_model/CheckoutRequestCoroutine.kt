/*
 * Sends the given parameter map to the checkout repository and returns its result unchanged.
 */
package com.fensaren.module_checkout.view_model

class CheckoutRequestCoroutine(
    private val viewModel: BillViewModel,
    private val params: Map<String, Any>
) {
    suspend fun execute() = viewModel.checkoutRepository.billCheckout(params)
}
