/*
 * Exposes the add-payment-terminal page as a composable lambda that a host screen can call.
 */
package app.payment.ui

import androidx.compose.runtime.Composable
import app.payment.terminal.AddPaymentTerminalPage

/**
 * Content of the add-payment-terminal screen.
 */
object PaymentTerminalComposables {

    val paymentTerminalContent: @Composable () -> Unit = {
        AddPaymentTerminalPage()
    }
}
