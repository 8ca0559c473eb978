/*
 * Shows a dialog that lists the order's refundable bills, lets the user pick one, and moves a
 * multi-step refund flow forward. The order and the current selection live in an
 * OrderOperationViewModel taken from the nearest ViewModelStoreOwner, so callers that use the same
 * owner share the same selection. Tapping a row passes that bill to selectBill. The bottom view's
 * next action is enabled only while selectedBill is non-null, and it increments the shared
 * currentStep. Closing or dismissing the dialog sets isRefundDialogShown to false and leaves the
 * step unchanged.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail_v2.getTipsPrice
import com.fensaren.data.order.model.detail_v2.ext.getRefundBillList
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import app.orderlist.refund.RefundSelectItem
import refund.RefundBillBottomView
import ui.common.NewCommonDialog
import app.common.util.PriceFormatter

@Composable
fun RefundBillSelectView(
    currentStep: MutableState<Int>
) {
    // Composing this without a ViewModelStoreOwner in scope throws here, because the view model
    // must come from the caller's owner to share state with the other steps.
    val eventHandlerDialog = LocalViewModelStoreOwner.current
        ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    val orderOperationViewModel: OrderOperationViewModel =
        viewModel(viewModelStoreOwner = eventHandlerDialog)
    NewCommonDialog(
        true,
        title = stringResource(R.string.bill_number_refund),
        isShowCloseIcon = true,
        horizontalPadding = 20,
        verticalPadding = 20,
        properties = DialogProperties(
            dismissOnClickOutside = false
        ),
        buttonArrangement = NewButtonArrangement.None,
        onCancel = {
            orderOperationViewModel.isRefundDialogShown = false
        },
        onDismissRequest = {
            orderOperationViewModel.isRefundDialogShown = false
        },
        contentSlot = {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 388.dp),
                state = rememberLazyListState(),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // When orderDetailModel is null, nothing is added to the LazyColumn, so the dialog
                // shows an empty list.
                val billList = orderOperationViewModel.orderDetailModel?.getRefundBillList()
                if (billList != null) {
                    items(billList) { bill ->
                        // Seat label when the bill has a seat, otherwise the bill's position in the order
                        val seatNumber = if ((bill.seat_number?.length
                                ?: 0) > 0
                        ) stringResource(R.string.seat_order_seat) + " " + bill.seat_number else ""
                        // The number is the bill's 1-based position in the full billList, matched
                        // by bill_id. For example, a bill at index 2 shows 3. If no entry matches,
                        // indexOfFirst gives -1 and the label shows 0. If billList is null, the
                        // label falls back to 1.
                        val billNumber = stringResource(R.string.bill_number_bill) + " " +
                                ((orderOperationViewModel.orderDetailModel?.billList?.indexOfFirst { it.bill_id == bill.bill_id }
                                    ?: 0) + 1)
                        val title = seatNumber.ifEmpty { billNumber }
                        val billNo = stringResource(R.string.bill_number_bill_no) + " " + bill.bill_number
                        // A null total is formatted as 0 rather than hiding the paid line.
                        val paidAmount =
                            stringResource(R.string.bill_number_paid) + ": " + PriceFormatter.formatWithCurrency(
                                bill.total ?: 0
                            )
                        val tipsAmount =
                            stringResource(R.string.tips_tips) + ": " + PriceFormatter.formatWithCurrency(
                                bill.getTipsPrice()
                            )
                        // This single flag controls both enabled and selected on the row. A
                        // refund-type bill therefore always shows as checked, while the separate
                        // highlighted state marks the user's current pick.
                        val isRefund = bill.type == "refund"
                        val isSelected = orderOperationViewModel.selectedBill?.bill_id == bill.bill_id
                        // A refunded bill is marked as such and can't be chosen again; the
                        // chosen bill is highlighted.
                        RefundSelectItem(
                            label = title,
                            value = billNo,
                            subtitle = paidAmount,
                            caption = tipsAmount,
                            enabled = !isRefund,
                            selected = isRefund,
                            highlighted = isSelected
                        ) {
                            // The selection is stored in the view model rather than in local
                            // state, so a recomposition moves the highlight and enables the next
                            // action in the bottom view.
                            orderOperationViewModel.selectBill(bill)
                        }
                    }
                }
            }
        },
        bottomContent = {
            RefundBillBottomView(
                onNextClick = {
                    currentStep.value = currentStep.value + 1
                },
                nextEnabled = orderOperationViewModel.selectedBill != null
            )
        }
    )
}
