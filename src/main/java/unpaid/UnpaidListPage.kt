/*
 * Builds the unpaid-order screen and its dialogs. UnpaidListPage waits for the list view model to
 * report a completed load, turns its paging flows into lazy items, and then composes
 * UnPaidCompletePage. That page puts the list and detail panes side by side and composes every
 * dialog on each pass, each one driven by a MutableState flag held in UnpaidListViewModel,
 * OrderOperationViewModel or OrderDetailViewModel. The view models come from viewModel(), so
 * composables under the same store owner share one instance, and one dialog can open another just
 * by setting its flag. Cancelling an order runs from CancelOrderDisableDialog to
 * showCancelOrderDialog, and the PIN dialog can open an order summary through isSmsDialogShown.
 */
package unpaid

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.data.order.model.detail_v2.ext.isSeatOrder
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import com.fensaren.module_order_list.unpaid.view_model.UnpaidListViewModel
import util.BooleanUtils
import order.unpaid.detail.UnPaidDetailView
import order.list.dialog.OrderCancelDialogView
import dialog2.showCancelOrderDialog
import dialog2.CancelOrderDisableDialog
import dialog2.ToAcceptStatusView
import app.ext.clickableNoIndication
import ext.pagePadding
import feedback.PrinterNotConnectDialog
import openprice.dialog.OrderConfirmDialog
import app.permission.ui.PermissionPinCodeDetailDialog
import app.permission.ui.PinCodeDialog
import theme.AppColors2
import theme.AppTypography
import ui.common.commonDialog
import app.common.util.PriceFormatter
import order.unpaid.view.leftView

/**
 * Shows an order summary beside the cancel-permission PIN flow: a header row of three labels and a
 * value row with the table or pick-up number, the unpaid total and the order_by value, all read
 * from viewModel.orderDetail3. It composes nothing unless isShow holds true. The dismiss lambda
 * clears isSmsDialogShown on the OrderOperationViewModel fetched here. UnPaidCompletePage passes
 * that same flag as isShow, so under a shared store owner, dismissing hides this dialog.
 */
@Composable
fun CheckCancelOrderDetailDialog(
    isShow: MutableState<Boolean>,
    viewModel: OrderDetailViewModel,
) {
    if (!BooleanUtils.isTrue(isShow.value)) {
        return
    }

    val orderOperationViewModel: OrderOperationViewModel = viewModel()
    PermissionPinCodeDetailDialog(
        content = {
            Row(
                modifier = Modifier
                    .background(AppColors2.cardBackground(), shape = RoundedCornerShape(4.dp))
                    .height(42.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.table_meal_number),
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    style = AppTypography.bodyStyle()
                        .copy(
                            color = AppColors2.primaryText()
                        ),
                )
                Text(
                    text = stringResource(id = com.fensaren.module_checkout.R.string.permission_amount),
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    style = AppTypography.bodyStyle()
                        .copy(
                            color = AppColors2.primaryText()
                        ),
                )
                Text(
                    text = stringResource(id = com.fensaren.module_checkout.R.string.primission_order_by),
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    style = AppTypography.bodyStyle()
                        .copy(
                            color = AppColors2.primaryText()
                        ),
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.Top,
            ) {
                // The pick-up code is only shown when the order has no table number
                val tableMealNumber = viewModel.orderDetail3.pickUpCode.isNullOrBlank()
                    .let {
                        // A null or blank pick-up code gives an empty string, and any other code
                        // is wrapped in parentheses, so A12 becomes (A12).
                        if (!it) {
                            "(${viewModel.orderDetail3.pickUpCode})";
                        } else "";
                    }.let {
                        // A non-null table_num always wins, so table 5 with code A12 shows 5. The
                        // bracketed pick-up code or the empty string remains only when
                        // table?.table_num is null.
                        viewModel.orderDetail3.table?.table_num ?: it;
                    }
                Text(
                    text = tableMealNumber,
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    style = AppTypography.bodyStyle()
                        .copy(
                            color = AppColors2.primaryText()
                        ),
                )
                // A missing unpaid_total is formatted as a zero amount instead of leaving the
                // column empty.
                val totalUnPaid =
                    PriceFormatter.formatWithCurrency(viewModel.orderDetail3.fare.unpaid_total ?: 0L);
                Text(
                    text = totalUnPaid,
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    style = AppTypography.bodyStyle()
                        .copy(
                            color = AppColors2.primaryText()
                        ),
                )
                // A null order_by becomes an empty string, so the Text always receives a String.
                val orderBy =
                    viewModel.orderDetail3.order_by ?: ""
                Text(
                    text = orderBy,
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    style = AppTypography.bodyStyle()
                        .copy(
                            color = AppColors2.primaryText()
                        ),
                )
            }
        },
        {
            // This second argument is the dismiss action, and it only clears the flag without
            // touching the order.
            orderOperationViewModel.isSmsDialogShown.value = false
        }
    )
}

/**
 * Takes a PIN for cancelling an order. It shows the unpaid total and the chosen cancel reason
 * above the keypad, collects digits into viewModel.pinCodeDigits and submits them with
 * joinToString(""), so entries 1, 2, 3, 4 are sent as 1234. Nothing is composed unless isShow
 * holds true. The order comes from an OrderDetailViewModel fetched here with viewModel(), so it
 * must resolve to the instance that holds the order being cancelled.
 */
@Composable
fun CheckCancelPermissionDialog(
    isShow: MutableState<Boolean>,
    viewModel: OrderOperationViewModel,
) {
    if (!BooleanUtils.isTrue(isShow.value)) {
        return
    }
    val orderDetailViewModel: OrderDetailViewModel = viewModel();
    PinCodeDialog(
        pinCodes = viewModel.pinCodeDigits,
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors2.cardBackground(), shape = RoundedCornerShape(4.dp))
                    .padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(id = R.string.primission_cancel_order),
                        style = AppTypography.bodyStyle()
                            .copy(
                                color = AppColors2.secondaryText()
                            )
                    )

                    val permissionFare = PriceFormatter.formatWithCurrency(orderDetailViewModel.orderDetail3.fare.unpaid_total ?: 0L)
                    Text(
                        text = permissionFare,
                        modifier = Modifier.clickableNoIndication {
                            // Tapping the amount sets the flag that UnPaidCompletePage uses to
                            // show CheckCancelOrderDetailDialog. showCancelPinDialog is left
                            // unchanged, so the PIN dialog stays open behind it.
                            viewModel.isSmsDialogShown.value = true
                        },
                        style = AppTypography.bodyStyle()
                            .copy(
                                color = AppColors2.accentText()
                            )
                    )
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(id = R.string.permission_reason),
                        style = AppTypography.bodyStyle()
                            .copy(
                                color = AppColors2.secondaryText()
                            )
                    )
                    Text(
                        text = viewModel.cancelReasonMessage,
                        textAlign = TextAlign.Right,
                        style = AppTypography.bodyStyle()
                            .copy(
                                color = AppColors2.secondaryText()
                            )
                    )

                }
            }
        },
        onAddPinCode = {
            viewModel.addPinCode(it)
        },
        onCommit = {
            viewModel.verifyCancelPermission(
                viewModel.cancelEnum,
                viewModel.cancelReason,
                viewModel.cancelReasonMessage,
                viewModel.pinCodeDigits.joinToString(""),
                orderDetailViewModel.orderDetail3,
                {
                    // On success the cancel is handled first. The digits are then cleared before
                    // the dialog hides, so the next opening starts with an empty PIN.
                    viewModel.handleCancelSuccess()
                    viewModel.clearPinCodeDigits()
                    viewModel.showCancelPinDialog.value = false
                },
                {
                    // On failure only the digits are cleared, and showCancelPinDialog stays true,
                    // so the user can retry in the same dialog.
                    viewModel.clearPinCodeDigits()
                }
            )
        },
        onClearLast = {
            viewModel.deletePinCodeDigit()
        },
        onDismiss = {
            viewModel.clearPinCodeDigits()
            viewModel.showCancelPinDialog.value = false
        }
    )
}

/**
 * A single-button notice. Both the button and an outside dismissal call onDismissRequest, so only
 * the caller decides how show becomes false.
 */
@Composable
fun CheckOutTip(show: Boolean, onDismissRequest: () -> Unit) {
    commonDialog(
        show,
        message = stringResource(id = R.string.order_checkout_warn),
        confirmText = stringResource(id = R.string.got_it),
        arrangement = ButtonArrangement.Single,
        onConfirm = {
            onDismissRequest()
        },
        onDismissRequest = {
            onDismissRequest()
        }
    )
}

/**
 * Asks whether to mark the sub-order abnormal, and it is shown while checkoutEnabled holds true,
 * so that flag acts as this dialog's open state. Every exit path resets checkoutEnabled to false,
 * and confirm calls subOrderMarkAbnormal before the reset.
 */
@Composable
fun TipMarkDialog() {
    val unpaidViewModel: UnpaidListViewModel = viewModel();
    commonDialog(
        unpaidViewModel.checkoutEnabled.value,
        title = stringResource(R.string.order_mark_abnormal_title),
        message = stringResource(R.string.order_mark_abnormal),
        confirmText = stringResource(R.string.common_confirm),
        cancelText = stringResource(R.string.common_cancel),
        onConfirm = {
            unpaidViewModel.subOrderMarkAbnormal()
            unpaidViewModel.checkoutEnabled.value = false
        },
        onCancel = {
            unpaidViewModel.checkoutEnabled.value = false
        },
        onDismissRequest = {
            unpaidViewModel.checkoutEnabled.value = false
        }
    )
}

/**
 * Offered once subOrderConfirmed is true, it lets the user choose to check out now or later.
 * Confirm hides the dialog first and then opens checkout, passing whether the order is a seat
 * order as goBack. If checkout is refused, it raises showNoPermissionDialog on the
 * OrderDetailViewModel. Cancel and dismiss only hide the dialog.
 */
@Composable
fun ToConfirmDialog() {
    val unpaidViewModel: UnpaidListViewModel = viewModel()
    val orderDetailViewModel: OrderDetailViewModel = viewModel()
    OrderConfirmDialog(
        unpaidViewModel.subOrderConfirmed.value,
        title = stringResource(R.string.confirm_success),
        message = stringResource(R.string.tip_checkout_now),
        cancelText = stringResource(id = R.string.checkout_later),
        confirmText = stringResource(id = R.string.checkout_now),
        onConfirm = {
            unpaidViewModel.subOrderConfirmed.value = false
            unpaidViewModel.openCheckView(
                goBack = orderDetailViewModel.orderDetail3.isSeatOrder(),
                onNoPermission = {
                    orderDetailViewModel.showNoPermissionDialog.value = true
                }
            )
        },
        onDismissRequest = {
            unpaidViewModel.subOrderConfirmed.value = false
        },
        onCancel = {
            unpaidViewModel.subOrderConfirmed.value = false
        }
    )
}

/**
 * Composes the two panes, then every dialog flag reader. Each dialog below reads its own flag on
 * every recomposition, so setting that flag from any handler is enough to show or hide it.
 */
@Composable
fun UnPaidCompletePage() {
    val operationViewModel: OrderOperationViewModel = viewModel()
    val orderDetailViewModel: OrderDetailViewModel = viewModel()
    val unpaidViewModel: UnpaidListViewModel = viewModel();
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.pageBackground())
            .pagePadding(),
        verticalAlignment = Alignment.Top
    ) {
        leftView()
        UnPaidDetailView()
    }

    ToConfirmDialog()
    OrderCancelDialogView()
    TipMarkDialog()
    // The checkout warning uses initialLoading as its show flag, and dismissing it sets that flag
    // to false.
    CheckOutTip(
        unpaidViewModel.initialLoading.value,
        onDismissRequest = {
            unpaidViewModel.initialLoading.value = false
        }
    )
    PrinterNotConnectDialog(
        isShow = operationViewModel.showRefundFailure,
    )

    // The trailing lambda sets showBillDialog, which opens the cancel-reason dialog below, so
    // these two dialogs form one cancel chain.
    CancelOrderDisableDialog(
        isShow = operationViewModel.isSplitCheckout,
    ) {
        operationViewModel.showBillDialog.value = true
    }

    // The lambda receives reason and then selected, but cancelOrder takes them as selected, then
    // reason, after the order id and the full detail object.
    showCancelOrderDialog(
        isShow = operationViewModel.showBillDialog,
        onConfirmClick = { reason, selected ->
            operationViewModel.cancelOrder(
                orderDetailViewModel.orderDetail3.orderId,
                orderDetailViewModel.orderDetail3,
                selected,
                reason
            )
        }
    )
    // Driven by showCancelPinDialog, which CheckCancelPermissionDialog itself clears on success or
    // dismissal.
    CheckCancelPermissionDialog(
        isShow = operationViewModel.showCancelPinDialog,
        operationViewModel
    );
    // Opened by tapping the amount in the PIN dialog and closed through isSmsDialogShown by its
    // own dismiss callback.
    CheckCancelOrderDetailDialog(
        isShow = operationViewModel.isSmsDialogShown,
        orderDetailViewModel
    );

    // showNoPermissionDialog is set to true when "checkout now" in ToConfirmDialog finds no
    // check_out permission, which shows this dialog.
    ToAcceptStatusView(
        checkoutSuccessFlagState = orderDetailViewModel.showNoPermissionDialog
    )
}

/**
 * Entry composable for the unpaid list. It composes nothing until the load completes, then binds
 * the paging data and composes the full page.
 */
@Composable
fun UnpaidListPage(viewModel: UnpaidListViewModel) {
    val loadState = viewModel.getLoadState();

    // The !== operator compares by reference, so this check relies on LoadState.Completed being a
    // single instance. Every other state leaves the page empty.
    if (loadState !== LoadState.Completed) {
        return;
    }

    // Collection starts only after the load check passes. The resulting items are stored back on
    // the view model on every recomposition, and a null flow stores null.
    viewModel.lazyPagingItems = viewModel.pagingData?.collectAsLazyPagingItems()
    viewModel.pagingItems = viewModel.pagingData3?.collectAsLazyPagingItems()

    // Composed only after both paging fields have been assigned above.
    UnPaidCompletePage();
}
