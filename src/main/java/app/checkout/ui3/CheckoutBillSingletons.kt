/*
 * Keeps one shared composable lambda that draws an accent-colored divider, so callers reuse a
 * single instance instead of creating one per call.
 */
package app.checkout.ui3

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import theme.AppColors2
import ui.common.CommonDivider

internal object CheckoutBillSingletons {
    val billItemLambda: @Composable LazyItemScope.() -> Unit = {
        CommonDivider(color = AppColors2.accentLine())
    }
}
