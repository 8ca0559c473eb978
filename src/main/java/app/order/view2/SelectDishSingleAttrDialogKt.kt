package app.order.view2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import kotlinx.coroutines.launch
import ui.common.NewCommonDialog

@Composable
fun SelectDishSingleAttrDialog(
    viewModel: OrderBaseViewModel,
    shopId: Boolean
) {
    // The flag drives visibility; nothing is composed while it is false.
    if (viewModel.skuDialogShown.value) {
        // With no current cart nothing is shown, but the flag stays true.
        val cart = viewModel.currentCart ?: return
        // Confirm, cancel and the dialog content all close through this, resetting the flag, temp
        // cart and attribute text together.
        val dialogShown = {
            viewModel.skuDialogShown.value = false
            viewModel.setTempCartModel(null)
            viewModel.attrText.value = ""
        }
        // This scope is cancelled once the dialog leaves composition.
        val coroutineScope = rememberCoroutineScope()
        NewCommonDialog(
            visible = true,
            title = stringResource(R.string.edit_product),
            confirmText = stringResource(R.string.common_confirm),
            centerBtnIcon = R.drawable.ic_add_to_cart,
            buttonArrangement = NewButtonArrangement.Single,
            enableRightBtn = true,
            onConfirm = {
                coroutineScope.launch {
                    val cartList = viewModel.cartList.toMutableList()
                    val isChange = viewModel.validateCart(isCheckSingleItem = false, cartList = cartList)
                    // The cart item is updated only when validation reports a change.
                    if (isChange) {
                        viewModel.updateCartItem()
                    }
                    // This stays last: clearing the flag removes the dialog and cancels its scope.
                    dialogShown()
                }
            },
            onCancel = { dialogShown() },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            ),
        ) {
            NewSelectSingleDishAttrDialog(viewModel, cart, shopId, dialogShown)
        }
    }
}
