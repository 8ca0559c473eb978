/*
 * Shows a yes/no dialog that drives the SMS receipt flow only through BillViewModel state: the
 * receipt model's phone number, and the flags for this dialog and the phone input dialog. Each
 * handler first sets alreadyPhoneDialogVisible to false, then either sends, hands off to phone
 * input, or resets the model. The ViewModel is the only state shared with the other dialogs.
 */
package checkout.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.common.util.TextFormatter
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import theme.AppTypography
import ui.common.NewCommonDialog

/**
 * Asks whether the SMS receipt should be sent to the phone number that is already set.
 *
 * - Yes: sends the receipt to that number; on success the receipt model is reset,
 *   on failure this dialog is shown again.
 * - No: clears the number and opens the phone input dialog.
 * - Close: resets the receipt model.
 */
@Composable
fun SmsReceiptAlreadyPhoneDialog() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // and the phone input dialog see the same receipt model and flags when they share that owner.
    val baseVM: BillViewModel = viewModel()
    // visible is fixed to true, so hiding depends on the handlers clearing
    // alreadyPhoneDialogVisible. No only blanks phone_number on the current model, while
    // Yes-success and Close replace it with a fresh OrderSendSmsReceiptModel.
    NewCommonDialog(
        visible = true,
        title = stringResource(R.string.sms_tips_tishi),
        confirmText = stringResource(R.string.common_yes),
        cancelText = stringResource(R.string.common_no),
        onConfirm = {
            baseVM.alreadyPhoneDialogVisible().value = false
            baseVM.sendSmsReceipt(
                baseVM.smsReceiptModel().phone_number,
                { baseVM.updateSmsReceiptModel(OrderSendSmsReceiptModel()) },
                { baseVM.alreadyPhoneDialogVisible().value = true }
            )
        },
        onCancel = {
            baseVM.alreadyPhoneDialogVisible().value = false
            baseVM.smsReceiptModel().phone_number = ""
            baseVM.phoneInputDialogVisible().value = true
        },
        onDismissRequest = {
            baseVM.alreadyPhoneDialogVisible().value = false
            baseVM.updateSmsReceiptModel(OrderSendSmsReceiptModel())
        },
        contentSlot = {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Reads phone_number from the model at composition time, so it shows the same
                // number that Yes passes to sendSmsReceipt.
                Text(
                    text = TextFormatter.formatPhoneNumber(baseVM.smsReceiptModel().phone_number),
                    textAlign = TextAlign.Center,
                    style = AppTypography.headlineStyle().copy(
                        color = AppColors.primaryText()
                    )
                )
                // The 40dp bottom padding adds space below the prompt, beyond the 16dp spacing
                // between the two texts.
                Text(
                    text = stringResource(R.string.sms_use_this_phone),
                    modifier = Modifier.padding(bottom = 40.dp),
                    textAlign = TextAlign.Center,
                    style = AppTypography.bodyStyle().copy(
                        color = AppColors.primaryText()
                    )
                )
            }
        }
    )
}
