package onlinepay

import androidx.compose.runtime.Composable
import app.checkout.ui.OnlinePayPage

object OnlinePayComposables {
    /**
     * Mutable, so later compositions render whatever lambda is assigned here.
     */
    var content: @Composable () -> Unit = { OnlinePayPage() }
}
