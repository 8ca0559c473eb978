/*
 * Composable that shows an edit-product dialog while the view model's sku-dialog flag is set.
 * Confirming launches a coroutine that runs the bar-tab pre-auth check on the cart, updates the
 * cart item when the check reports a change, and then closes the dialog. Cancel, dismiss and the
 * inner attribute content all close it through the same lambda.
 */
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
    if (viewModel.isSkuDialogShown.value) {
        // With no selected cart model nothing is drawn, but the flag stays true, so the dialog
        // appears once a cart is selected.
        val cart = viewModel.selectedCartModel ?: return
        // Hides the dialog and clears the editing cart and attribute text; shared by confirm,
        // cancel, dismiss and the inner content.
        val dialogShown = {
            viewModel.isSkuDialogShown.value = false
            viewModel.editingCartModel = null
            viewModel.attrText.value = ""
        }
        // Confirm needs a scope because the pre-auth check suspends.
        val coroutineScope = rememberCoroutineScope()
        NewCommonDialog(
            visible = true,
            title = stringResource(R.string.edit_product),
            confirmText = stringResource(R.string.common_confirm),
            confirmIconRes = R.drawable.ic_add_to_cart,
            buttonArrangement = NewButtonArrangement.Single,
            onConfirm = {
                coroutineScope.launch {
                    // The check is given a mutable copy of the cart list rather than
                    // viewModel.cartList itself.
                    val cartList = viewModel.cartList.toMutableList()
                    val isChange = viewModel.checkBarTabOrderPreAuth(isSingleSpec = false, cartList = cartList)
                    if (isChange) {
                        viewModel.updateCartItem()
                    }
                    // The dialog closes only after the check finishes, whatever its result.
                    dialogShown()
                }
            },
            onCancel = { dialogShown() },
            onDismissRequest = { dialogShown() },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            ),
        ) {
            NewSelectSingleDishAttrDialog(viewModel, cart, shopId, dialogShown)
        }
    }
}
