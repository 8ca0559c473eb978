package bartab

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import app.common.util.PriceFormatter
import com.fensaren.module_order.R
import com.fensaren.module_order.common_order.CommonOrderViewModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import order.OrderMenuItem
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDropdownMenu

/**
 * The bar tab's menu of a new order's cart, open while [visible]: the tab's name and its
 * pre-authorised amount ("auth" [paymentMethod]), then adding to the pre-authorisation, closing the
 * tab and, when [onClearCart] is given (the cart holds dishes), emptying the cart. Adding to the
 * pre-authorisation needs the tab's card ([activity] hosts the terminal's screens), so it is offered
 * only for a tab that has one or sits at a table ([hasTable]).
 */
@Composable
fun barTabDialog(
    activity: Activity?,
    visible: MutableState<Boolean>,
    commonOrderViewModel: CommonOrderViewModel,
    orderDetailViewModel: OrderDetailViewModel,
    hasTable: Boolean,
    paymentMethod: String,
    onIncreasePreAuth: () -> Unit,
    onCloseBarTab: () -> Unit,
    onClearCart: (() -> Unit)?,
) {
    if (!visible.value) return
    val preAuthAmount = commonOrderViewModel.preAuthAmount().value
    CommonDropdownMenu(
        expanded = true,
        onDismissRequest = { visible.value = false },
        offset = DpOffset(8.dp, 8.dp),
        header = {
            Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                Text(
                    text = commonOrderViewModel.barTabName().value.ifEmpty { stringResource(R.string.bar_tab_bar_tab) },
                    style = AppTypography.body().copy(color = AppColors2.textPrimary())
                )
                Text(
                    text = stringResource(R.string.bar_tab_pre_auth_amount) + ": " +
                            PriceFormatter.formatWithCurrency(preAuthAmount),
                    style = AppTypography.infoTextStyle().copy(color = AppColors2.textSecondary())
                )
            }
        }
    ) {
        if (activity != null && (paymentMethod == "auth" || preAuthAmount > 0 || hasTable)) {
            OrderMenuItem(
                icon = R.drawable.ic_order_more_pre_auth,
                title = stringResource(R.string.bar_tab_additional_pre_auth),
                onClick = onIncreasePreAuth
            )
        }
        // The tab's own order (when loaded into the detail model) must be sent before closing.
        if (orderDetailViewModel.orderDetail.value?.newSubOrders.isNullOrEmpty()) {
            OrderMenuItem(
                icon = R.drawable.ic_order_more_cancel_order,
                title = stringResource(R.string.close_order),
                onClick = onCloseBarTab
            )
        }
        if (onClearCart != null) {
            OrderMenuItem(
                icon = R.drawable.ic_order_more_remove_all_items,
                title = stringResource(R.string.order_clear_shopCart),
                onClick = {
                    visible.value = false
                    onClearCart()
                }
            )
        }
    }
}
