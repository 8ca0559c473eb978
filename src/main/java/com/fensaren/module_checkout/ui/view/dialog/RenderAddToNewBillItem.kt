package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import app.ext.dashedBorder
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppTypography

/**
 * The split editor's last tile, "add to new bill": a tap adds an empty bill (AddToNewBillClick)
 * and moves the dishes picked onto it. Its border, icon and text follow
 * BillViewModel.isAddNewBillActive() (dishes are picked).
 */
@Composable
fun renderAddToNewBillItem(billViewModel: BillViewModel) {
    val active = billViewModel.isAddNewBillActive()
    val color: Color = if (active) AppColors2.primary() else AppColors.neutral()
    Box(
        modifier = Modifier
            .width(320.dp)
            .fillMaxHeight()
            .dashedBorder(color, 2.dp, 6.dp, 6.dp)
            .clickableNoIndication {
                val from = billViewModel.currentBill()
                AddToNewBillClick(billViewModel).invoke()
                billViewModel.moveDishesTo(billViewModel.billOrders.last(), from)
            },
        contentAlignment = Alignment.Center
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Image(
                painter = painterResource(if (active) R.drawable.ic_common_symbol_increase else R.drawable.ic_add_bill),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = stringResource(R.string.bill_add_to_new_bill),
                color = color,
                style = AppTypography.body()
            )
        }
    }
}
