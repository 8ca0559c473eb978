/*
 * Shows a refund-failure dialog whenever the order operation view model holds an error message,
 * with an error icon above the message text. Closing the dialog, by its close icon, the confirm
 * button or a dismiss request, clears that message, and the dialog is only composed while the
 * message is present.
 */
package refund

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_checkout.R
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

import theme.bodyMedium
import theme.textPrimary

import ui.common.NewCommonDialog

@Composable
fun RefundFailedBillView() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so whatever code
    // sets errorMessage on that same owner's instance drives this dialog.
    val mViewModel: OrderOperationViewModel = viewModel()
    mViewModel.errorMessage.value?.let {
        // visible is fixed at true because the surrounding let already keeps the dialog out of
        // composition when the message is null; outside taps are disabled, so only the close icon
        // or the button end it.
        NewCommonDialog(
            visible = true,
            title = stringResource(R.string.bill_number_refund_failed),
            confirmText = stringResource(R.string.got_it),
            properties = DialogProperties(dismissOnClickOutside = false),
            buttonArrangement = NewButtonArrangement.Single,
            isShowCloseIcon = true,
            onDismissRequest = {
                mViewModel.errorMessage.value = null
            },
            onConfirm = {
                mViewModel.errorMessage.value = null
            },
            contentSlot = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Passing null as the content description leaves the icon unannounced by
                    // accessibility services, so the message text carries the meaning.
                    Image(
                        painterResource(R.drawable.ic_toast_error),
                        null,
                        modifier = Modifier.size(60.dp)
                    )

                    Spacer(modifier = Modifier.size(20.dp))

                    Text(
                        text = it,
                        color = textPrimary,
                        style = bodyMedium(),
                    )

                    Spacer(modifier = Modifier.size(40.dp))
                }
            })
    }
}
