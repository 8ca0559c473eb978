/*
 * Draws the exempt-fee rows: a tappable type row showing how many exempt-fee items are selected,
 * which opens the exempt-fee dialog, and the exempted amount, which the bill view model computes
 * and which is shown negated.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import app.order.text.PriceFormatter

import pincode.PermissionPinCodeDetailRow

@Composable
fun ColumnScope.DrawExemptFeeRow(
    billViewModel: BillViewModel,
    exemptFee: MutableState<List<Any>>
) {
    val type_label = stringResource(R.string.common_type) + ":"
    // The item count is passed as the format argument of the dish-items resource, then placed in
    // parentheses after the exempt-fee label.
    val exempt_fee_item_selection =
        stringResource(R.string.common_exempt_fee) + " (" + stringResource(
            R.string.phone_seat_dish_items,
            billViewModel.exemptFeeItemsState()
                .value
                .size
                .toString()
        ) + ")"

    // The amount is recomputed on each composition from the passed exempt-fee list and the view
    // model's fee calculation base.
    val free_label = stringResource(R.string.common_fee_exempted) + ":"
    // The exempted amount is shown as a deduction
    val free_amount = ("-" + PriceFormatter.formatPrice(
        amount = billViewModel.calculateExemptFee(
            exemptFee.value, billViewModel.feeCalculationBase()
        )
    ))
    // The click handler only sets the dialog-visible state to true, and nothing in this function
    // resets it.
    PermissionPinCodeDetailRow(
        name = type_label,
        value = exempt_fee_item_selection,
        onClick = { billViewModel.exemptFeeDialogVisibleState().value = true },
        topPadding = 0.dp)
    PermissionPinCodeDetailRow(name = free_label, value = free_amount)

}
