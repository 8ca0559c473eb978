/*
 * Shows a single-button notice while isPaying is true in the shared OnlinePayViewModel. Confirming
 * clears isPaying and sets isPollTimeout. A dismiss request only clears isPaying and leaves
 * isPollTimeout unchanged. Back press and outside taps are disabled.
 */
package app.checkout.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import com.fensaren.module_common.ui.view.ButtonArrangement
import ui.common.commonDialog

@Composable
fun PayLateDialog(){
    val viewModel: OnlinePayViewModel = viewModel()
    // Visibility follows isPaying directly, so setting it false in either callback is what hides
    // the dialog.
    val showDialog = viewModel.isPaying.value
    commonDialog(
        visible = showDialog,
        title = stringResource(R.string.pay_cancel_tips1),
        message = stringResource(R.string.pay_cancel_tips2),
        arrangement = ButtonArrangement.Single,
        confirmText = stringResource(R.string.common_confirm),
        onConfirm = {
            viewModel.isPaying.value = false
            viewModel.isPollTimeout.value = true
        },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        onDismissRequest = {
            viewModel.isPaying.value = false
        }
    )
}
