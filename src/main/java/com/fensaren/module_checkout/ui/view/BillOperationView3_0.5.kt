package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.ToastUtil
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors

/**
 * Single split-bill action; a tap only shows a toast, and opening the split result or editor needs
 * a long press.
 */
@Composable
fun SplitBillButtonView() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this button
    // shares bill state with other composables under that owner.
    val billViewModel: BillViewModel = viewModel()
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        BillOptionalActionButton(
            text = stringResource(R.string.bill_split_order),
            iconRes = R.drawable.ic_split_order,
            iconSize = 308.dp,
            enabled = billViewModel.isSplitBillEnabled(),
            color = AppColors.actionColor(),
            alignment = Alignment.Center,
            onClick = { ToastUtil.showTextToast(billViewModel.splitBillToastText()) },
            onLongClick = {
                // An already split bill shows its result; otherwise a new split is started
                if (billViewModel.isBillSplit()) {
                    billViewModel.showSplitResult(true)
                } else {
                    billViewModel.startSplitBill()
                    billViewModel.showSplitEditor(true)
                }
            }
        )
    }
}
