package app.order.view2

import com.fensaren.module_order.common.view_model.OrderBaseViewModel

internal suspend fun confirmSelection(
    validated: Boolean,
    viewModel: OrderBaseViewModel,
    onConfirm: () -> Unit
) {
    if (!validated) return
    val cartItem = viewModel.cartList.toMutableList()
    // The cart item is saved only when the bar-tab pre-auth still covers the cart, but onConfirm runs
    // either way.
    if (viewModel.checkBarTabOrderPreAuth(false, cartList = cartItem)) {
        viewModel.updateCartItem()
    }
    onConfirm()
}
