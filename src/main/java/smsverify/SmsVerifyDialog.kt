package smsverify

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import app.checkout.phoneinput.PhoneInputDialog
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

/**
 * Asks for the number to send an SMS receipt to (starting from [phone], at most [maxLength] digits)
 * and sends it (OrderOperationViewModel.confirmSmsReceipt): [success] once sent, [failure] when the
 * server refuses. Closing it drops the receipt.
 */
@Composable
fun SmsVerifyDialog(phone: String, maxLength: Int, success: () -> Unit, failure: () -> Unit) {
    val operationViewModel = viewModel<OrderOperationViewModel>()
    PhoneInputDialog(
        initialNumber = phone,
        maxLength = maxLength,
        onDoneClick = { number ->
            operationViewModel.showSmsPhoneMissing.value = false
            operationViewModel.confirmSmsReceipt(number, success, failure)
        },
        onDismiss = {
            operationViewModel.showSmsPhoneMissing.value = false
            operationViewModel.smsReceipt = OrderSendSmsReceiptModel()
        },
    )
}
