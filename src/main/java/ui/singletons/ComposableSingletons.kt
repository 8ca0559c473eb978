/*
 * Holds one shared composable lambda that draws the payment terminal page's add item, whose
 * click opens the add-terminal page.
 */
package ui.singletons

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import app.navigation.ModuleNavigator
import payment.terminal.ui.PaymentTerminalAddItemView

internal object ComposableSingletons {
    val paymentTerminalLambda: @Composable (LazyGridItemScope.() -> Unit) = {
        PaymentTerminalAddItemView(
            {
                ModuleNavigator.createAddPaymentTerminalPage()
            },
        )
    }
}
