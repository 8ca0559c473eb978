/*
 * Adds a copy of the view model's current cart items when the model allows adding, and calls the
 * view model's added hook if the add succeeds.
 */
package com.fensaren.module_order.common.view

import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.addToCartEnable
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

suspend fun addToCartEffect(
    model: ShopCartModel,
    viewModel: OrderBaseViewModel,
    onAdded: () -> Unit,
) {
    if (!addToCartEnable(model)) return
    val list = viewModel.currentCartItems().toList()
    val res = viewModel.addToCart(false, null, list )
    if (res) {
        viewModel.onAddedToCart()
    }
    // This runs even when the add fails, but not when adding is disabled.
    onAdded()
}
