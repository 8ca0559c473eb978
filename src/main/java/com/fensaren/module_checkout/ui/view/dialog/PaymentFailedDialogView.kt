/*
 * Shows a modal telling the user a payment failed, and offers what to do next, driven entirely by
 * BillViewModel state. PaymentFailedDialogView reads the visibility, title, processing flag and
 * amount from the view model and hands them to NewAlertDialog, with ExitCheckoutContent supplying
 * the body. The dialog can be closed in three ways: dismissing it, pressing "Got it", or starting
 * a retry with "Retry". Each of these writes back to the shared view model fields (isVisible,
 * failMessage, orderPaymentInfo, the current screen) and logs an event through ErrorReporter.
 * While isProcessing is true, only a single "Exit" button is offered and the dialog cannot be
 * dismissed.
 */
package com.fensaren.module_checkout.ui.view.dialog

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.ui.view.screen2.MixPayment
import com.fensaren.module_checkout.ui.view.screen2.Success
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ui.view.NewAlertDialog
import com.fensaren.module_common.ui.view.NewButtonArrangement
import ext.orFalse
import theme.DialogBodyTextStyle
import theme.DialogTextColor
import theme.PrimaryButtonColor
import theme.SecondaryButtonColor
import reporting.ErrorReporter

@Composable
fun PaymentFailedDialogView(
    billViewModel: BillViewModel,
    activity: Activity,
) {
    // Read once per composition, so the dismiss and Retry handlers below use the order as it was
    // when the dialog was last drawn.
    val orderModel = billViewModel.getOrderModel()
    val isProcessing = billViewModel.isProcessing
    val dialogResId = billViewModel.getTitleRes()
    val isVisible = billViewModel.isVisible
    val amount = billViewModel.amount

    NewAlertDialog(
        isVisible = isVisible,
        title = stringResource(dialogResId),
        horizontalPadding = 40,
        verticalPadding = 40,
        alertButtonArrangement = NewButtonArrangement.None,
        isDismissable = !isProcessing,
        dialogProperties = DialogProperties(
            dismissOnBackPress = !isProcessing,
            dismissOnClickOutside = false
        ),
        onAFailBtnClick = remember { { } },
        onADismiss = remember(billViewModel, orderModel) {
            {
                // isProcessing is read again when the dismiss fires, because the remembered lambda
                // can outlive the value that was captured during composition.
                if (!billViewModel.isProcessing) {
                    // The "click" key records which exit path was taken. The three paths log it as
                    // "onDismissRequest", "Retry" and "Got it", and otherwise share the same
                    // fields.
                    val eventsMap = mapOf(
                        "func" to "PaymentFailedDialog",
                        "msg" to billViewModel.getErrorMessage(),
                        "orderId" to (orderModel.bill?.order_id ?: ""),
                        "billId" to orderModel.billId,
                        "paymentInfoSize" to orderModel.paymentInfoList?.size,
                        "click" to "onDismissRequest",
                        "amount" to billViewModel.getPaymentRequest().requestTransactionAmount,
                        "tipAmount" to billViewModel.getPaymentRequest().requestTipAmount.toString()
                    )
                    ErrorReporter.report(
                        "Exception",
                        data = eventsMap
                    )

                    // These lines reset the failure state and hide the dialog. The next time a
                    // failure sets these fields, the dialog shows again.
                    billViewModel.orderPaymentInfo = 0L
                    billViewModel.failMessage = ""
                    billViewModel.isVisible = false
                    // Dismissing always returns to Success. It never goes to MixPayment, unlike
                    // the "Got it" path.
                    billViewModel.selectState().currentScreen.value = Success
                    // The order list is reloaded from scratch, entered payments are cleared, and
                    // the bill is refreshed, so the next screen starts without the failed attempt.
                    billViewModel.reloadOrders(resetOrders = true)
                    billViewModel.clearPayments()
                    billViewModel.refreshBill()
                }
            }
        },
        maxWidth = 520.dp,
        content = {
            ExitCheckoutContent(
                model = billViewModel,
                orderModel = orderModel,
                activity = activity,
                amount = amount
            )
        }
    )
}

/**
 * The dialog body shows an icon, the failure text and the action buttons. The button set depends
 * on whether a payment is still processing.
 */
@Composable
private fun ExitCheckoutContent(
    model: BillViewModel,
    orderModel: BillOrderModel,
    activity: Activity,
    amount: Long,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            modifier = Modifier.size(60.dp),
            painter = painterResource(id = R.drawable.ic_payment_fail),
            contentDescription = null,
        )

        Spacer(Modifier.height(16.dp))

        // Shows failMessage straight from the view model. The close paths set it to an empty
        // string when the dialog hides.
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = model.failMessage,
            textAlign = TextAlign.Center,
            style = DialogBodyTextStyle.copy(
                color = DialogTextColor,
            )
        )

        Spacer(Modifier.height(20.dp))

        // While processing, the only way out is "Exit". Retry and "Got it" are not offered, so a
        // second payment cannot start during the current one.
        if (model.isProcessing) {
            Button(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                onClick = { model.exitCheckoutAfterOrderLoadFailure() },
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = PrimaryButtonColor,
                    contentColor = Color.White,
                ),
            ) {
                Text("Exit")
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                // Retry logs the attempt before calling retryPayment. The log uses the order
                // captured at composition and the amount passed into this composable.
                Button(
                    modifier = Modifier
                        .width(210.dp)
                        .height(60.dp),
                    onClick = {
                        ErrorReporter.report(
                            "Exception",
                            data = mapOf(
                                "func" to "PaymentFailedDialog",
                                "msg" to model.getErrorMessage(),
                                "orderId" to (orderModel.bill?.order_id ?: ""),
                                "billId" to orderModel.billId,
                                "paymentInfoSize" to orderModel.paymentInfoList?.size,
                                "click" to "Retry",
                                "amount" to model.getPaymentRequest().requestTransactionAmount,
                                "tipAmount" to model.getPaymentRequest().requestTipAmount.toString()
                            )
                        )
                        model.retryPayment(activity, amount)
                    },
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = SecondaryButtonColor,
                        contentColor = Color.White,
                    ),
                ) {
                    Text("Retry")
                }
                // "Got it" closes the dialog and picks the next screen from the current order
                // state.
                Button(
                    modifier = Modifier
                        .width(210.dp)
                        .height(60.dp),
                    onClick = {
                        if (model.isProcessing) {
                            // isProcessing is checked again at click time. If it became true after
                            // this row was drawn, the click takes the exit path instead of
                            // resetting.
                            model.exitCheckoutAfterOrderLoadFailure()
                        } else {
                            val errorMessage = model.getErrorMessage()
                            model.orderPaymentInfo = 0L
                            model.failMessage = ""
                            model.isVisible = false
                            // The order model is fetched fresh here, not taken from the
                            // composition-time orderModel, so the screen choice reflects any
                            // payments entered since then.
                            val currentOrderModel = model.getOrderModel()
                            // A mix payment with entered payments goes back to the mix payment screen
                            if (currentOrderModel.isMixPayment.value) {
                                // Only a mix payment whose payment list is not empty returns to
                                // MixPayment. For example, a mix order with two entered payments
                                // goes to MixPayment, a mix order with an empty list goes to
                                // Success, and a non-mix order goes to Success.
                                if ((currentOrderModel.paymentInfoList?.isNotEmpty()).orFalse()) {
                                    model.selectState().currentScreen.value = MixPayment
                                } else {
                                    model.selectState().currentScreen.value = Success
                                }
                            } else {
                                model.selectState().currentScreen.value = Success
                            }
                            // The event uses currentOrderModel, so its order and bill IDs match
                            // the order the screen choice was based on.
                            ErrorReporter.report(
                                "Exception",
                                data = mapOf(
                                    "func" to "PaymentFailedDialog",
                                    "msg" to errorMessage,
                                    "orderId" to (currentOrderModel.bill?.order_id ?: ""),
                                    "billId" to currentOrderModel.billId,
                                    "paymentInfoSize" to currentOrderModel.paymentInfoList?.size,
                                    "click" to "Got it",
                                    "amount" to model.getPaymentRequest().requestTransactionAmount,
                                    "tipAmount" to model.getPaymentRequest().requestTipAmount.toString()
                                )
                            )
                            // This runs after the screen is chosen. The choice above must read
                            // paymentInfoList before clearPayments runs, or a mix order would
                            // never find entered payments.
                            model.reloadOrders(resetOrders = true)
                            model.clearPayments()
                            model.refreshBill()
                        }
                    },
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = PrimaryButtonColor,
                        contentColor = Color.White,
                    ),
                ) {
                    Text("Got it")
                }
            }
        }
    }
}
