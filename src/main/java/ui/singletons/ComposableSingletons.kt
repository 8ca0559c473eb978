/*
 * Holds one shared composable lambda that draws a TriggerButton whose click calls
 * ClickHandler.handleClick.
 */
package ui.singletons

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import ui.singletons.ClickHandler

internal object ComposableSingletons {
    val paymentTerminalLambda: @Composable (LazyGridItemScope.() -> Unit) = {
        TriggerButton(
            {
                ClickHandler.handleClick()
            },
        )
    }
}
