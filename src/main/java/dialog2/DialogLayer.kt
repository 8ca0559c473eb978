package dialog2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The home page's dialog layer: while [dialogState] is set (NewHomeViewModel's
 * needCheckoutAuthorization, raised when an order's checkout is asked for without the check_out
 * permission), the same notice as the table page's is shown; closing it clears the state.
 */
@Composable
fun DialogLayer(dialogState: MutableState<Boolean>) {
    ToAcceptStatusView(checkoutSuccessFlagState = dialogState)
}
