/*
 * Renders the refund-dialog step where the user picks which dishes of a bill to refund and how
 * many of each. RefundBillSelectDishView holds no state of its own. It reads the dish list,
 * selection flags, quantity text and running total from OrderOperationViewModel, and sends every
 * tap back through operateRefundBillDish or selectAllRefundDishes, so the next recomposition shows
 * the result. SelectDishItemView draws one row and is used both for the "all" header row and for
 * each dish row. Moving between steps goes through the caller's currentStep state: Back decrements
 * it, and Next builds the refund transactions and sets it to 3.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import app.common.util.LocaleHelper
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import app.tabs.CommonButton
import com.fensaren.data.order.model.detail_v2.BillRefundDishItemModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import com.fensaren.module_order_list.detail.view_model.RefundBillOperation
import refund.RefundBillBottomView
import theme.AppColors
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.NewCommonDialog

/**
 * currentStep is owned by the caller and shared across the refund steps, so writing to it here
 * switches which step the caller shows.
 */
@Composable
fun RefundBillSelectDishView(currentStep: MutableState<Int>) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so selections
    // made here persist in the same object other steps read from.
    val orderOperationViewModel = viewModel<OrderOperationViewModel>()
    val orderDetailViewModel = viewModel<OrderDetailViewModel>()
    
    // Computed once per composition and used by both the header text and the Next button's enabled
    // check. Next needs at least one dish whose quantity numerator is above zero and a total above
    // zero, so a positive quantity on a zero-priced dish alone keeps it disabled.
    val refundTotal = orderOperationViewModel.calculateRefundTotal()

    // visible is fixed to true and the dialog has no built-in buttons; dismiss and confirm only
    // clear isRefundDialogShown, and outside taps are ignored.
    NewCommonDialog(
        visible = true,
        title = stringResource(id = R.string.bill_number_refund),
        buttonArrangement = NewButtonArrangement.None,
        properties = DialogProperties(
            dismissOnClickOutside = false,
        ),
        onDismissRequest = {
            orderOperationViewModel.isRefundDialogShown = false
        },
        onConfirm = {
            orderOperationViewModel.isRefundDialogShown = false
        },
        contentSlot = {
            Column(
                modifier = Modifier
                    .height(448.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The title takes the leftover width through weight(1f), which pushes the refund
                // total to the right end of the 60dp header.
                Row(
                    modifier = Modifier
                        .height(60.dp)
                        .padding(horizontal = 20.dp)
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.End,
                ) {
                    Text(
                        text = stringResource(R.string.bill_number_select_items),
                        textAlign = TextAlign.Start,
                        modifier = Modifier.weight(1f),
                        style = AppTypography.titleStyle().copy(color = Color.White),
                    )
                    // The label string and the formatted total are joined directly, with no
                    // separator added here.
                    Text(
                        text = stringResource(id = R.string.bill_number_refund_total) + PriceFormatter.formatWithCurrency(
                            refundTotal
                        ),
                        style = AppTypography.totalStyle().copy(color = AppColors.textPrimary()),
                    )
                }
                // Fills whatever remains of the dialog's 448dp height below the header.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The "all" row is checked only when the list is non-empty and
                    // isRefundDishesEmpty() returns true, so an empty list always shows it
                    // unchecked. Its price slot shows a column heading string, and it has no minus
                    // or plus buttons because both callbacks stay null.
                    SelectDishItemView(
                        backgroundColor = AppColors.headerBackground(),
                        selected = orderOperationViewModel.refundDishes.isNotEmpty() &&
                                orderOperationViewModel.isRefundDishesEmpty(),
                        name = stringResource(R.string.common_all),
                        price = stringResource(R.string.print_quantity),
                        onClick = {
                            orderOperationViewModel.selectAllRefundDishes()
                        },
                    )
                    // weight(1f) gives the list only the remaining column height, so long lists
                    // scroll inside the fixed-height dialog.
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                    ) {
                        // Every view model call for a row passes both item.id and the row's index.
                        itemsIndexed(
                            items = orderOperationViewModel.refundDishes,
                        ) { index, item: BillRefundDishItemModel ->
                            val specList = item.dish.spec_list.map { it.name }.filter { !LocaleHelper.isDefaultLabel(it) }
                            // The name is the dish name followed, when any specs remain, by two
                            // spaces and the specs in parentheses joined by two spaces, for
                            // example a dish with specs Large and Spicy reads "Noodles  (Large
                            // Spicy)". reduce is only reached when the list is non-empty, so it
                            // cannot throw. Tapping the row sends SelectItem.
                            SelectDishItemView(
                                selected = orderOperationViewModel.isRefundDishSelected(
                                    item.id,
                                    index
                                ),
                                name = item.dish.name + (if (specList.isNotEmpty()) ("  (" + specList.reduce { acc, spec ->
                                    "$acc  $spec"
                                } + ")") else ""),
                                price = orderOperationViewModel.getRefundQuantityText(
                                    item.id,
                                    index
                                ),
                                onClick = {
                                    orderOperationViewModel.operateRefundBillDish(
                                        item.id, RefundBillOperation.SelectItem, index
                                    )
                                },
                                onDecrease = if (item.quantity.numerator > 0) {
                                    {
                                        // The minus button exists only while the quantity
                                        // numerator is above zero. At zero both buttons are
                                        // removed, leaving the row tap as the only way to change
                                        // this dish.
                                        orderOperationViewModel.operateRefundBillDish(
                                            item.id,
                                            RefundBillOperation.Decrease,
                                            index
                                        )
                                    }
                                } else null,
                                onIncrease = if (item.quantity.numerator > 0) {
                                    {
                                        // Shown under the same condition as minus, but it can
                                        // additionally be greyed out when hasExtraRefundQuantity
                                        // returns false for this row.
                                        orderOperationViewModel.operateRefundBillDish(
                                            item.id,
                                            RefundBillOperation.Increase,
                                            index
                                        )
                                    }
                                } else null,
                                increaseEnabled = orderOperationViewModel.hasExtraRefundQuantity(item.id,index),
                            )
                            // Drawn inside each item, so a divider follows every dish row, the
                            // last one included.
                            CommonDivider(color = AppColors.divider())
                        }
                    }
                }
            }
        },
        bottomContent = {
            RefundBillBottomView(
                text = stringResource(R.string.bill_number_refund_only_product),
                onBackClick = {
                    currentStep.value -= 1
                },
                onNextClick = {
                    orderOperationViewModel.buildRefundTransactions(
                        orderOperationViewModel.refundType
                    )
                    currentStep.value = 3
                },
                nextEnabled = orderOperationViewModel.refundDishes.any { item -> item.quantity.numerator > 0 } && refundTotal > 0
            )
        }
    )
}

/**
 * Stateless row. A null onDecrease or onIncrease removes that button entirely rather than
 * disabling it, and increaseEnabled affects only the plus button.
 */
@Composable
fun SelectDishItemView(
    backgroundColor: Color = Color.Transparent,
    selected: Boolean,
    name: String,
    price: String,
    onClick: () -> Unit,
    onDecrease: (() -> Unit)? = null,
    onIncrease: (() -> Unit)? = null,
    increaseEnabled: Boolean = true,
) {
    // The whole row is tappable with no ripple, and the tap always goes to onClick.
    Row(
        modifier = Modifier
            .background(backgroundColor)
            .height(48.dp)
            .padding(end = 16.dp)
            .clickableNoIndication {
                onClick.invoke()
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // A fixed 40dp cell centres the 24dp check icon so names line up across rows.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(40.dp),
            contentAlignment = Alignment.Center
        ) {
            // Swaps between the selected and unchecked drawables based on selected, with no
            // content description.
            Image(
                painter = painterResource(
                    if (selected) R.drawable.ic_common_white_select else R.drawable.ic_device_default_unchecked
                ),
                contentDescription = null,
                modifier = Modifier
                    .background(
                        color = Color.Transparent,
                        shape = RoundedCornerShape(4.dp)
                    )
                    .size(24.dp),
                contentScale = ContentScale.FillBounds,
            )
        }

        // The fixed 268dp width with a single ellipsized line keeps the quantity controls aligned
        // however long the name and its specs are.
        Text(
            text = name,
            modifier = Modifier.width(268.dp),
            style = AppTypography.bodyStyle().copy(color = Color.White),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // Takes the rest of the row, and spacedBy with Alignment.End packs minus, quantity and
        // plus against the right edge.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.End),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The lambda parameter onClick shadows the row's onClick, so this button calls
            // onDecrease, not the row tap handler.
            onDecrease?.let { onClick ->
                CommonButton(
                    backgroundColor = Color.Transparent,
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(24.dp),
                    icon = painterResource(R.drawable.ic_decrease_enable),
                    enabled = true,
                    iconSize = 24.dp,
                    onClick = onClick,
                )
            }

            // The minimum width of 24dp keeps a short quantity from collapsing the gap between the
            // buttons, while longer text still grows the cell.
            Text(
                modifier = Modifier.widthIn(min = 24.dp),
                textAlign = TextAlign.Center,
                text = price,
                style = AppTypography.bodyStyle().copy(color = Color.White),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            // Unlike minus, which is always enabled when shown, this button follows
            // increaseEnabled; its onClick is onIncrease through the same shadowing.
            onIncrease?.let { onClick ->
                CommonButton(
                    backgroundColor = Color.Transparent,
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(24.dp),
                    icon = painterResource(R.drawable.ic_increase_enable),
                    enabled = increaseEnabled,
                    iconSize = 24.dp,
                    onClick = onClick,
                )
            }
        }
    }
}
