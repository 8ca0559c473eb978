/*
 * Builds the order screen's "more" dropdown in Compose, which is shown while isShow is true and
 * removed by clearing it. Cancel-order permission is checked once in an effect and kept in
 * remembered state. While the menu is shown, each composition hands the activity and customer
 * state to a CRM view model. Items appear only when their conditions hold: customer visibility,
 * table QR settings, supplied callbacks, the bar tab flag and the pre-auth status. Add customer,
 * remark and remove-all close the menu through isShow, while pre-auth and cancel leave it open.
 */
package ui.ordermoremenu

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.UserPermissionUtil
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common_order.CommonOrderViewModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import order.OrderMenuItem
import theme.DangerColor
import ui.common.CommonDropdownMenu

/**
 * With the default empty preAuthStatus the pre-auth item stays hidden, since it needs exactly
 * "none"; a null onCancelOrder or onRemoveAllItems hides its item.
 */
@Composable
fun CommonNewOrderMoreMenu(
    activity: Activity?,
    isShow: MutableState<Boolean>,
    viewModel: CommonOrderViewModel,
    orderDetailViewModel: OrderDetailViewModel,
    isBarTab: Boolean = false,
    preAuthStatus: String = "",
    onPreAuthClick: (() -> Unit)? = null,
    onCancelOrder: (() -> Unit)? = null,
    onRemoveAllItems: (() -> Unit)? = null
) {
    // 权限检查
    val hasCancelOrderPermission = remember { mutableStateOf(false) }
    
    // The Unit key runs this once when the composable enters composition, so a permission change
    // while it stays on screen is not picked up.
    LaunchedEffect(Unit) {
        val hasPermission = UserPermissionUtil.checkPermission("cancel_order")
        // The flag only moves from false to true; a denied check leaves the initial false, which
        // keeps the cancel item hidden.
        if (hasPermission) {
            hasCancelOrderPermission.value = true
        }
    }

    if (isShow.value) {
        // The view model comes from the nearest ViewModelStoreOwner, so recompositions reuse one
        // instance, but the two calls below run again on every recomposition while the menu is
        // shown.
        val crmViewModel = viewModel<CRMViewModel>()
        crmViewModel.setActivity(activity)
        crmViewModel.checkPermission(viewModel.customerStateHolder)

        // expanded is fixed at true because the enclosing isShow check already controls
        // visibility; dismissing clears isShow, which removes the menu from composition.
        CommonDropdownMenu(
            expanded = true,
            onDismissRequest = { isShow.value = false },
            offset = DpOffset(8.dp, 8.dp)
        ) {
            //添加客人
            if (viewModel.customerStateHolder.visibleState.value) {
                // The click sets isRefreshing on the customer list state before closing the menu.
                OrderMenuItem(
                    icon = R.drawable.ic_order_more_add_customer,
                    title = stringResource(R.string.seat_order_add_customer),
                    onClick = {
                        viewModel.customerStateHolder.listState.isRefreshing = true
                        isShow.value = false
                    }
                )
            }


        // Both temporary-code items need QR enabled and a non-empty table code. The clear title
        // counts items whose code_type is "temporary", and falls back to 0 when the model or its
        // items are null. These clicks hide showMoreMenu and leave isShow unchanged.
        if (orderDetailViewModel.tableQrEnabled && orderDetailViewModel.tableId.isNotEmpty()) {
            //生成临时码
            OrderMenuItem(
                icon = R.drawable.ic_order_more_generate_code,
                title = stringResource(R.string.code_generate_and_print_new_temporary_code),
                onClick = {
                    orderDetailViewModel.generateTableCode()
                    orderDetailViewModel.showMoreMenu.value = false
                }
            )
            //清除临时码
            OrderMenuItem(
                icon = R.drawable.ic_order_more_delete_code,
                title = stringResource(
                    R.string.code_clear_temporary_code,
                    orderDetailViewModel.tableCodeState.value?.items?.count { it?.code_type == "temporary" }
                        ?: 0
                ),
                onClick = {
                    orderDetailViewModel.clearTemporaryCode()
                    orderDetailViewModel.showMoreMenu.value = false
                }
            )
        }

        // 整单备注
        OrderMenuItem(
            icon = R.drawable.ic_order_more_remark,
            title = stringResource(id = R.string.common_remark),
            onClick = {
                viewModel.isSelectingExtra.value = true
                isShow.value = false
            }
        )

        // Remove all items (warning color)
        if (onRemoveAllItems != null) {
            // The menu is closed before the callback runs, so the callback sees isShow already
            // false.
            OrderMenuItem(
                icon = R.drawable.ic_order_more_remove_all_items,
                title = stringResource(R.string.remove_all_items),
                fontColor = DangerColor,
                onClick = {
                    isShow.value = false
                    onRemoveAllItems()
                }
            )
        }

        // Bar Tab specific items
        if (isBarTab) {
            // Pre-auth amount - only show when status is "none"
            if (preAuthStatus == "none") {
                // onPreAuthClick may be null, in which case the item still shows but its click
                // does nothing and the menu stays open.
                OrderMenuItem(
                    icon = R.drawable.ic_order_more_pre_auth,
                    title = stringResource(R.string.bar_tab_pre_auth_amount),
                    onClick = {
                        onPreAuthClick?.invoke()
                    }
                )
            }

            // Cancel order - only show if has permission
            if (hasCancelOrderPermission.value && onCancelOrder != null) {
                // onCancelOrder is passed straight through, so this click does not clear isShow
                // itself.
                OrderMenuItem(
                    icon = R.drawable.ic_order_more_cancel_order,
                    title = stringResource(R.string.common_cancel),
                    fontColor = DangerColor,
                    onClick = onCancelOrder
                )
            }
        }
        }
    }
}
