package dialog2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.ButtonArrangement
import ui.common.commonDialog

/**
 * Tells the user that checkout is not open to them: shown while [checkoutSuccessFlagState] is set
 * (TableViewModel.toCheckoutPage sets it when the check_out permission is missing instead of
 * opening checkout), closed by its button.
 */
@Composable
fun ToAcceptStatusView(checkoutSuccessFlagState: MutableState<Boolean>) {
    commonDialog(
        visible = checkoutSuccessFlagState.value,
        message = stringResource(id = R.string.common_no_permission_tips),
        confirmText = stringResource(id = R.string.common_ok),
        arrangement = ButtonArrangement.Single,
        onConfirm = { checkoutSuccessFlagState.value = false },
        onDismissRequest = { checkoutSuccessFlagState.value = false },
    )
}
