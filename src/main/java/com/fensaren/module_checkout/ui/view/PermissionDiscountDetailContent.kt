/*
 * Draws two detail rows in a column: the bill's discount value with the caller's percent symbol
 * appended, and the current order's discount reason.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel

import pincode.PermissionPinCodeDetailRow

@Composable
fun ColumnScope.DrawDiscountDetails(
    billViewModel: BillViewModel,
    percent_symbol: String
) {
    PermissionPinCodeDetailRow(
        name = stringResource(R.string.permission_discount),
        value = "${billViewModel.discountValueState().value}${percent_symbol}",
        topPadding = 0.dp
    )
    // With no current order or no reason state, the reason row falls back to blank text instead of
    // failing.
    PermissionPinCodeDetailRow(
        name = stringResource(R.string.permission_reason),
        value = billViewModel.currentBill()?.discountReasonState?.value ?: ""
    )

}
