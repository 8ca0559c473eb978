package checkout.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
    NoticeDialog(billViewModel.tipsDialogVisible, billViewModel.billTipsText())
}

/** Checking out part of the bill with no dish picked: the notice says to pick the dishes first. */
@Composable
fun CheckoutTipsDialog() {
    val billViewModel: BillViewModel = viewModel()
    NoticeDialog(billViewModel.checkoutTipsVisible, stringResource(R.string.checkout_split_product_no_select_tips))
}

/** Splitting the bill evenly into a number of bills outside the allowed range: the notice says so. */
@Composable
fun SplitBillByAATipsDialog() {
    val billViewModel: BillViewModel = viewModel()
    NoticeDialog(billViewModel.splitByAATipsVisible, stringResource(R.string.bill_aa_quantity_tip))
}

/** A notice with one button; shown while [visible] holds, which the button and dismissing clear. */
@Composable
private fun NoticeDialog(visible: MutableState<Boolean>, message: String) {
    commonDialog(
        visible = visible.value,
        title = stringResource(R.string.common_notice),
        message = message,
        arrangement = ButtonArrangement.Single,
        onConfirm = { visible.value = false },
        onDismissRequest = { visible.value = false },
    )
}
