/*
 * Gives a payment row's value slot a plain Modifier with no added weight.
 */
package order.detail.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier

internal object PaymentItemNoModifier : (RowScope) -> Modifier {
    override fun invoke(scope: RowScope): Modifier {
        return Modifier
    }
}
