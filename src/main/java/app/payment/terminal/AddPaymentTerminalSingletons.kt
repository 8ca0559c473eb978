package app.payment.terminal

import androidx.compose.runtime.Composable

// Empty composable slots used by the add-payment-terminal page.
internal object AddPaymentTerminalSingletons {
    /**
     * Each is built once, so every use passes the same lambda instance.
     */
    val firstEmptyContent: @Composable () -> Unit = {}

    val secondEmptyContent: @Composable () -> Unit = {}

    val thirdEmptyContent: @Composable () -> Unit = {}

    val fourthEmptyContent: @Composable () -> Unit = {}
}
