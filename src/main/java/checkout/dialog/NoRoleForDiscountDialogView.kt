/*
 * Shows a single-button dialog with the no-permission message while the shared flag is true.
 */
package checkout.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.fensaren.module_checkout.R
import com.fensaren.module_common.ui.view.ButtonArrangement
import ui.common.commonDialog

@Composable
fun NoRoleForDiscountDialogView(
  isShowDialog: MutableState<Boolean>,
) {
  // Both confirm and outside dismissal clear the caller's flag, which hides the dialog on the next
  // recomposition.
  commonDialog(
    isShowDialog.value,
    arrangement = ButtonArrangement.Single,
    message = stringResource(R.string.user_no_permission),
    onConfirm = { isShowDialog.value = false },
    onDismissRequest = { isShowDialog.value = false }
  )
}
