/*
 * Draws the special-discount card rows: a tappable count of selected discount items that opens the
 * special-discount dialog, and the chosen setting's name.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.BillViewModel

import pincode.PermissionPinCodeDetailRow

@Composable
fun ColumnScope.DrawSpecialDiscountCard(
    specialDiscountViewModel: SpecialDiscountViewModel,
    billViewModel: BillViewModel
) {
    // The value joins the selected item count with a localized suffix, so three selected items
    // render as "3" followed by the items string.
    PermissionPinCodeDetailRow(
        name = stringResource(R.string.pay_special_discount),
        value = specialDiscountViewModel.dishesByUid
            .size
            .toString() + stringResource(
            R.string.permission_items
        ),
        onClick = { billViewModel.specialDiscountDialogVisibleState().value = true },
        topPadding = 0.dp)
    // Shows the selected setting's name, or blank text when no setting is chosen.
    PermissionPinCodeDetailRow(
        name = stringResource(R.string.permission_discount),
        value = (billViewModel.selectedSpecialDiscount().value)
            ?.name ?: ""
    )

}
