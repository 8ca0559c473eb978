/*
 * Shows an exit confirmation dialog for online payment, visible whenever the pay view model's
 * isLoading flag is true, read on each recomposition. Every way out sets that flag to false: the
 * backdrop tap, the cancel button, and the confirm button, which then also calls finishActivity on
 * the hosting activity. Back presses and outside clicks do nothing, because onDismissRequest is
 * empty and dismissOnClickOutside is off.
 */
package app.checkout.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import com.fensaren.module_common.ui.base.BaseActivity
import com.fensaren.module_common.ui.view.ButtonArrangement
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonCloseableDialog
import ui.common.dialogButtons

@Composable
fun PayOutTipDialog() {
    // Obtained from the nearest ViewModelStoreOwner, so it is the same instance other composables
    // under that owner see, and their changes to isLoading show or hide this dialog.
    val payViewModel = viewModel<OnlinePayViewModel>()
    // Requires the composition's context to be a BaseActivity; any other context makes this cast
    // throw.
    val activity = LocalContext.current as BaseActivity
    val showDialog = payViewModel.isLoading.value
    CommonCloseableDialog(
        modifier = Modifier.sizeIn(maxWidth = 398.dp),
        // Tapping the backdrop only hides the dialog
        containerModifier = Modifier.clickableNoIndication {
            payViewModel.isLoading.value = false
        },
        showDialog = showDialog,
        onDismissRequest = { },
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .padding(40.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(40.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                stringResource(R.string.pay_are_you_sure_to_exit),
                style = AppTypography.titleStyle().copy(
                    color = AppColors2.textColor()
                ),
                textAlign = TextAlign.Center,
            )
            Text(
                stringResource(R.string.pay_if_you_customer_has_already_paid),
                modifier = Modifier.fillMaxWidth(),
                style = AppTypography.bodyStyle().copy(
                    color = AppColors2.textColor()
                ),
                textAlign = TextAlign.Center,
            )
            dialogButtons(
                ButtonArrangement.Horizontal,
                stringResource(R.string.pay_dialog_confirm),
                stringResource(R.string.pay_dialog_cancel), {
                    // Hides the dialog first, then asks the view model to finish the activity
                    // captured when this composed.
                    payViewModel.isLoading.value = false
                    payViewModel.finishActivity(activity)
                }, {
                    payViewModel.isLoading.value = false
                },
            )
        }
    }
}
