/*
 * Shows a payment-failure dialog driven by the shared OnlinePayViewModel: it is visible while
 * paidFail is true and prints errorMessage under a fixed reason label. Tapping the dialog
 * container clears both fields, which hides it. The OK button clears the same fields and then asks
 * the view model to finish the current activity. Back press and outside taps are disabled, so
 * closing depends on those taps or on onDismissRequest.
 */
package app.checkout.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import com.fensaren.module_common.ui.base.BaseActivity
import theme.AppColors2
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonCloseableDialog
import ui.common.PrimaryActionButton

/**
 * 支付失败弹框
 */
@Composable
fun PayFailedDialog(){
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // shares state with other composables in that scope.
    val viewModel: OnlinePayViewModel = viewModel()
    // The cast throws ClassCastException if the composition's context is not a BaseActivity, for
    // example a wrapped context.
    val activity = LocalContext.current as BaseActivity
    val show = viewModel.paidFail.value
    CommonCloseableDialog(
        modifier = Modifier.sizeIn(maxWidth = 398.dp),
        containerModifier = Modifier.clickableNoIndication {
            // Clearing errorMessage along with paidFail keeps a stale reason from appearing the
            // next time the dialog opens.
            viewModel.paidFail.value = false
            viewModel.errorMessage.value = ""
        },
        showDialog = show,
        onDismissRequest = { viewModel.paidFail.value = false },
        showCloseIcon = false,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        ),
        content = {
            Column(
                modifier = Modifier
                    .padding(40.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(40.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ){
                Text(
                    text = stringResource(R.string.pay_failed),
                    style = AppTypography.titleStyle().copy(color = AppColors2.primaryColor()),
                    textAlign = TextAlign.Center
                )
                // The label is joined to the message with a full-width colon and a blank line, so
                // an empty errorMessage shows only the label and colon.
                Text(
                    text = stringResource(R.string.pay_fail_reason) + "：\n\n" + viewModel.errorMessage.value,
                    modifier = Modifier.fillMaxWidth(),
                    style = AppTypography.bodyStyle().copy(color = AppColors2.primaryColor()),
                    textAlign = TextAlign.Start
                )
                PrimaryActionButton(
                    Modifier.fillMaxWidth(),
                    text = stringResource(R.string.common_ok)
                ) {
                    // Resets the same two fields as the container tap, then passes the activity
                    // captured during composition to finishActivity.
                    viewModel.paidFail.value = false
                    viewModel.errorMessage.value = ""
                    viewModel.finishActivity(activity)
                }
            }
        }
    )
}
