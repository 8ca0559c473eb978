/*
 * Holds the composable content that shows the payment terminal page.
 */
package app.compose.singletons

import androidx.compose.runtime.Composable
import payment.terminal.ui.PaymentTerminalPage

object PaymentTerminalComposables {
    val content: @Composable () -> Unit = { PaymentTerminalPage() }
}
