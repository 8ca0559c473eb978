package app.order.view2

import com.fensaren.module_order.common.view_model.OrderBaseViewModel

private suspend fun confirmSelection(
    validated: Boolean,
    viewModel: OrderBaseViewModel,
    onConfirm: () -> Unit
) {
    if (!validated) return
    val cartItem = viewModel.cartList.toMutableList()
    // The cart item is saved only when the extra options pass validation, but onConfirm runs
    // either way.
    if (viewModel.validateExtraOptions(false, cartItem = cartItem)) {
        viewModel.updateCartItem()
    }
    onConfirm()
}
