/*
 * Asks whether the SMS receipt should go to the phone number already held in the shared
 * OrderOperationViewModel, and shows that number formatted. Confirming sends the receipt to that
 * number, declining clears the number and switches to the missing-number flow, and dismissing
 * discards the whole receipt model.
 */
package orderlist.sms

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
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import app.common.util.TextFormatter
import theme.AppColors
import theme.AppTypography
import ui.common.NewCommonDialog

@Composable
fun AlreadyPhoneNumberDialog() {
    // viewModel() returns the instance scoped to the current owner, so smsReceipt and the dialog
    // flags are the same ones the calling screen uses.
    val viewModel = viewModel<OrderOperationViewModel>()
    // visible is fixed at true. On confirm, showSmsReceiptDialog is cleared before the request and
    // set again only in fail, while success replaces smsReceipt with a new
    // OrderSendSmsReceiptModel. Cancel empties only phone_number and keeps the rest of the model,
    // unlike dismiss.
    NewCommonDialog(
        visible = true,
        title = stringResource(R.string.sms_tips_tishi),
        confirmText = stringResource(R.string.common_yes),
        cancelText = stringResource(R.string.common_no),
        contentSlot = {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Formatting is for display only; confirmSmsReceipt receives the raw phone_number.
                Text(
                    text = TextFormatter.formatPhoneNumber(viewModel.smsReceipt.phone_number),
                    textAlign = TextAlign.Center,
                    style = AppTypography.headlineStyle().copy(color = AppColors.textPrimary()),
                )

                Text(
                    text = stringResource(R.string.sms_use_this_phone),
                    modifier = Modifier.padding(bottom = 40.dp),
                    textAlign = TextAlign.Center,
                    style = AppTypography.bodyStyle().copy(color = AppColors.textPrimary()),
                )
            }
        },
        onConfirm = {
            viewModel.showSmsReceiptDialog.value = false
            viewModel.confirmSmsReceipt(viewModel.smsReceipt.phone_number, success = {
                viewModel.smsReceipt = OrderSendSmsReceiptModel()
            }, fail = {
                viewModel.showSmsReceiptDialog.value = true
            })
        },
        // 電話番号入力
        onCancel = {
            viewModel.showSmsReceiptDialog.value = false
            viewModel.smsReceipt.phone_number = ""
            viewModel.showSmsPhoneMissing.value = true
        },
        onDismissRequest = {
            viewModel.showSmsReceiptDialog.value = false
            viewModel.smsReceipt = OrderSendSmsReceiptModel()
        },
    )
}
