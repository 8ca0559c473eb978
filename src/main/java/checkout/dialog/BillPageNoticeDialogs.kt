package checkout.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ui.view.ButtonArrangement
import ui.common.commonDialog

/**
 * The bill page's notice: the text the bill view model gave it (e.g. why a payment can't be mixed
 * or cancelled), with one button that closes it.
 */
@Composable
fun BillTipsDialog() {
    val billViewModel: BillViewModel = viewModel()
    commonDialog(
        visible = billViewModel.tipsDialogVisible.value,
        title = stringResource(R.string.common_notice),
        message = billViewModel.billTipsText(),
        arrangement = ButtonArrangement.Single,
        onConfirm = { billViewModel.tipsDialogVisible.value = false },
        onDismissRequest = { billViewModel.tipsDialogVisible.value = false },
    )
}

/** Checking out part of the bill with no dish picked: the notice says to pick the dishes first. */
@Composable
fun CheckoutTipsDialog() {
    val billViewModel: BillViewModel = viewModel()
    commonDialog(
        visible = billViewModel.checkoutTipsVisible.value,
        title = stringResource(R.string.common_notice),
        message = stringResource(R.string.checkout_split_product_no_select_tips),
        arrangement = ButtonArrangement.Single,
        onConfirm = { billViewModel.checkoutTipsVisible.value = false },
        onDismissRequest = { billViewModel.checkoutTipsVisible.value = false },
    )
}

/** Splitting the bill evenly into a number of bills outside the allowed range: the notice says so. */
@Composable
fun SplitBillByAATipsDialog() {
    val billViewModel: BillViewModel = viewModel()
    commonDialog(
        visible = billViewModel.splitByAATipsVisible.value,
        title = stringResource(R.string.common_notice),
        message = stringResource(R.string.bill_aa_quantity_tip),
        arrangement = ButtonArrangement.Single,
        onConfirm = { billViewModel.splitByAATipsVisible.value = false },
        onDismissRequest = { billViewModel.splitByAATipsVisible.value = false },
    )
}
