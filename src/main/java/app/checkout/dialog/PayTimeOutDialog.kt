/*
 * Shows a modal payment-timeout prompt while the caller's isShow flag is true. Each of its three
 * actions clears that flag and then sets state on the OnlinePayViewModel. Cancel reveals retry,
 * confirm starts an online-pay query and marks querying, and the underlined link marks the payment
 * as in progress. The caller owns isShow, and this dialog only ever sets it to false.
 */
package app.checkout.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.PrimaryActionButton
import ui.common.SecondaryActionButton

@Composable
fun PayTimeOutDialog(
    isShow: MutableState<Boolean>
) {
    // Returning before Dialog takes the dialog out of composition, so setting isShow to false is
    // what closes it.
    if (isShow.value.not()) return
    // viewModel() takes the instance from the nearest ViewModelStoreOwner, so these flags are the
    // ones other composables under that owner read.
    val viewModel = viewModel<OnlinePayViewModel>()
    // The empty onDismissRequest means back presses and outside taps do not close the dialog; only
    // the three actions below do.
    Dialog(
        onDismissRequest = {

        },
        properties = DialogProperties(
            usePlatformDefaultWidth = false, //可以自定义宽度了
        )
    ) {
        // A fixed 398dp width works only because platform default width is off; 40dp padding on
        // each side leaves 318dp for the content.
        Box(
            modifier = Modifier
                .width(398.dp)
                .wrapContentHeight()
                .background(Color.White, AppShapes.dialogShape())
                .padding(40.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // Title and content are joined with "." into one centered message.
                Text(
                    modifier = Modifier.padding(bottom = 40.dp),
                    text = stringResource(R.string.pay_time_out_title) + "." + stringResource(R.string.pay_time_out_content),
                    style = AppTypography.dialogMessage().copy(color = AppColors.messageText()),
                    textAlign = TextAlign.Center
                )

                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both buttons take weight 1f, so they split the row width left after the 12dp
                    // gap equally.
                    SecondaryActionButton(
                        modifier = Modifier.weight(weight = 1f),
                        text = stringResource(R.string.pay_dialog_cancel),
                        onClick = {
                            isShow.value = false
                            viewModel.isRetryVisible.value = true
                        }
                    )

                    // Closes the dialog, starts the query, then raises isQuerying, all in the same
                    // click.
                    PrimaryActionButton(
                        modifier = Modifier.weight(weight = 1f),
                        text = stringResource(R.string.pay_dialog_confirm),
                        onClick = {
                            isShow.value = false
                            viewModel.queryOnlinePay()
                            viewModel.isQuerying.value = true
                        }
                    )
                }

                Text(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .clickableNoIndication {
                            isShow.value = false
                            // Unlike confirm, this marks the payment as paying without starting a
                            // query.
                            viewModel.isPaying.value = true
                        },
                    text = stringResource(R.string.pay_customer_paid_but_no_payment_result) + ">",
                    style = AppTypography.linkText().copy(color = AppColors.linkText()),
                    textDecoration = TextDecoration.Underline
                )
            }
        }
    }
}
