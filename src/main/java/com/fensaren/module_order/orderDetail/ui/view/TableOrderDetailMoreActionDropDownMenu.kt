package com.fensaren.module_order.orderDetail.ui.view

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.ToastUtil
import app.common.util.UserPermissionUtil
import app.nav.table.TableNavigator
import app.settings.ShopSettingsState
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import order.OrderMenuItem
import theme.dangerColor
import ui.common.CommonDropdownMenu

/**
 * Overflow menu for a table order. Bar tabs and seat orders get different item sets, and every
 * item closes the menu through showMoreMenu.
 */
@Composable
fun TableOrderDetailMoreActionDropDownMenu(
    viewModel: OrderDetailViewModel,
    canCancel: Boolean = true,
    showUrge: Boolean = true,
    isBarTab: Boolean = false,
    barTabMode: String = "",
    onPreAuth: (() -> Unit)? = null,
    onRemoveAll: (() -> Unit)? = null,
    onPrintReceipt: (() -> Unit)? = null,
) {

    // The context is cast to Activity so it can be handed to the CRM view model inside the menu
    // content; composing this menu under a context that is not an Activity makes the cast throw.
    val context = LocalContext.current
    val activity = context as Activity
    /**
     * 是否可以取消订单 (cancel_order 权限控制)
     */
    val isCanCancel = remember { mutableStateOf(true) }

    // Keyed on Unit, this runs once when the composable first enters composition and is not re-run
    // later. If shop settings are still loading at that moment, it returns early and isCanCancel
    // keeps its initial true value.
    LaunchedEffect(Unit) {
        if (ShopSettingsState.loadingFlow.value) return@LaunchedEffect
        // A true result from checkPermission for "cancel_order" sets isCanCancel to false, which
        // hides the cancel item in both the bar tab and seat branches below.
        if (UserPermissionUtil.checkPermission("cancel_order")) {
            isCanCancel.value = false
        }
    }

    // The whole menu is composed only while showMoreMenu is true. Dismissing the menu and clicking
    // most items set it back to false, which removes the menu from composition.
    if (viewModel.showMoreMenu.value) {
        CommonDropdownMenu(
            expanded = viewModel.showMoreMenu.value,
            onDismissRequest = {
                viewModel.showMoreMenu.value = false
            },
            offset = DpOffset(8.dp, 8.dp)
        ) {
            // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the
            // same CRMViewModel is reused across recompositions. setActivity and checkPermission
            // are called again each time this content recomposes, not once per menu opening.
            val crmViewModel: CRMViewModel = viewModel()
            crmViewModel.setActivity(activity)
            crmViewModel.checkPermission(viewModel.crmUserState)

            // The print item appears only when a callback is supplied. The menu is closed before
            // the callback runs.
            if (onPrintReceipt != null) {
                OrderMenuItem(
                    R.drawable.ic_order_more_print_receipt,
                    stringResource(R.string.print_receipt),
                    onClick = {
                        viewModel.showMoreMenu.value = false
                        onPrintReceipt()
                    }
                )
            }

            if (isBarTab) {
                // Bar tab specific menu items
                if (viewModel.crmUserState.canAddCustomer.value) {
                    // Clicking shows the add-customer dialog held in crmUserState and closes the
                    // menu. The seat branch repeats this same item.
                    OrderMenuItem(
                        R.drawable.ic_order_more_add_customer,
                        stringResource(R.string.seat_order_add_customer),
                        onClick = {
                            viewModel.crmUserState.addCustomerDialog.setVisible(true)
                            viewModel.showMoreMenu.value = false
                        }
                    )
                }
                // Pre-auth: only show when bar_tab_mode is "none"
                if (barTabMode == "none") {
                    // Unlike the other items, this click does not change showMoreMenu. It only
                    // calls onPreAuth, and does nothing when that callback is null.
                    OrderMenuItem(
                        R.drawable.ic_order_more_pre_auth,
                        stringResource(R.string.bar_tab_pre_auth_amount),
                        onClick = { onPreAuth?.invoke() }
                    )
                }
            } else {
                // Seat order menu items
                if (viewModel.crmUserState.canAddCustomer.value) {
                    OrderMenuItem(
                        R.drawable.ic_order_more_add_customer,
                        stringResource(R.string.seat_order_add_customer),
                        onClick = {
                            viewModel.crmUserState.addCustomerDialog.setVisible(true)
                            viewModel.showMoreMenu.value = false
                        }
                    )
                }
                // Move-table is offered only while showServiceFee is true. The click passes the
                // table id and number, the table status, the order id and the payment's
                // checkout_method to the navigator.
                if (viewModel.showServiceFee.value) {
                    OrderMenuItem(
                        R.drawable.ic_order_more_change_table,
                        stringResource(R.string.order_title_move),
                        onClick = {
                            TableNavigator.navigateToMoveTable(
                                viewModel.tableId,
                                viewModel.tableNo.value,
                                viewModel.orderDetail.value?.table?.table_status,
                                viewModel.orderId.value,
                                getPayment(viewModel.orderDetail.value)?.checkout_method
                            )
                            viewModel.showMoreMenu.value = false
                        }
                    )
                }
                // Because the check is "!= true", the urge item also shows when orderDetail or its
                // flag is null. It is hidden only when is_urge is explicitly true or the caller
                // passes showUrge = false.
                if (showUrge && viewModel.orderDetail.value?.flag?.is_urge != true) {
                    OrderMenuItem(
                        R.drawable.ic_order_more_urge,
                        stringResource(R.string.urge),
                        onClick = {
                            viewModel.urge()
                            viewModel.showMoreMenu.value = false
                        }
                    )
                }

                // Both temporary-code items require table QR to be enabled and showServiceFee to
                // be true.
                if (viewModel.isTableQrEnabled && viewModel.showServiceFee.value) {
                    OrderMenuItem(
                        R.drawable.ic_order_more_generate_code,
                        stringResource(R.string.code_generate_and_print_new_temporary_code),
                        onClick = {
                            viewModel.generateAndPrintTemporaryCode()
                            viewModel.showMoreMenu.value = false
                        }
                    )
                    // The count covers only entries whose code_type is "temporary". Null entries
                    // do not match, and a null model or item list yields 0. For example, items
                    // [temporary, fixed, temporary, null] gives 2, which is formatted into the
                    // clear-code label.
                    val count = viewModel.tableCodeModel.value?.items?.count { it?.code_type == "temporary" } ?: 0
                    OrderMenuItem(
                        R.drawable.ic_order_more_delete_code,
                        stringResource(R.string.code_clear_temporary_code, count),
                        onClick = {
                            viewModel.clearTemporaryCode()
                            viewModel.showMoreMenu.value = false
                        }
                    )
                }
            }

            // Common items
            viewModel.orderDetail.value?.let { order ->
                val employeeId = order.employee?.user_id
                // When the order has no employee id, an empty string is passed to
                // bindEmployeeOrder. The whole item is absent while orderDetail is null.
                if (viewModel.isUserAllowed(employeeId)) {
                    // Transfer is offered only when isUserAllowed accepts the order's employee id.
                    // That id may be null here.
                    OrderMenuItem(
                        R.drawable.ic_order_more_transfer_order,
                        stringResource(R.string.order_transfer_order),
                        onClick = {
                            viewModel.bindEmployeeOrder(employeeId ?: "", order.orderId)
                            viewModel.showMoreMenu.value = false
                        }
                    )
                }
            }

            // The remove-all item is present only when a callback is given, and it uses the danger
            // colour. The menu closes before onRemoveAll runs.
            if (onRemoveAll != null) {
                OrderMenuItem(
                    R.drawable.ic_order_more_remove_all_items,
                    stringResource(R.string.remove_all_items),
                    fontColor = dangerColor(),
                    onClick = {
                        viewModel.showMoreMenu.value = false
                        onRemoveAll()
                    }
                )
            }

            // Both cancel items require canCancel from the caller and isCanCancel from the
            // permission check.
            if (isBarTab) {
                // Bar tab: cancel bar tab
                if (canCancel && isCanCancel.value) {
                    // The checks run in this order: a pending pre-auth opens the seat picker;
                    // otherwise a split checkout sets isCustomerAdded; otherwise errorMessage is
                    // set. If bar_tab_info or its auth_amount is missing, hasPendingPreAuth
                    // receives 0L.
                    OrderMenuItem(
                        R.drawable.ic_order_more_cancel_order,
                        stringResource(R.string.common_cancel),
                        fontColor = dangerColor(),
                        onClick = {
                            val authAmount = viewModel.orderDetail.value?.bar_tab_info?.auth_amount ?: 0L
                            if (viewModel.hasPendingPreAuth(authAmount)) {
                                viewModel.seatPickerVisible.value = true
                            } else if (viewModel.orderDetail.value?.flag?.is_split_checkout == true) {
                                viewModel.isCustomerAdded.value = true
                            } else {
                                viewModel.errorMessage.value = true
                            }
                            viewModel.showMoreMenu.value = false
                        }
                    )
                }
            } else {
                // On seat orders, the cancel item is also hidden when the payment's
                // checkout_method is "split_by_aa".
                if (canCancel && isCanCancel.value && getPayment(viewModel.orderDetail.value)?.checkout_method != "split_by_aa") {
                    // Split checkout is checked before ongoing mixed payment. An order that has
                    // both flags therefore sets isCustomerAdded and shows no toast. In the
                    // mixed-payment case, only a failure toast is shown, and the menu still
                    // closes.
                    OrderMenuItem(
                        R.drawable.ic_order_more_cancel_order,
                        stringResource(R.string.common_cancel),
                        fontColor = dangerColor(),
                        onClick = {
                            if (viewModel.orderDetail.value?.flag?.is_split_checkout == true) {
                                viewModel.isCustomerAdded.value = true
                            } else if (viewModel.orderDetail.value?.flag?.is_ongoing_mix_paid == true) {
                                ToastUtil.showFailure(R.string.cancel_order_has_mix_paid)
                            } else {
                                viewModel.errorMessage.value = true
                            }
                            viewModel.showMoreMenu.value = false
                        }
                    )
                }
            }

        }
    }

}
