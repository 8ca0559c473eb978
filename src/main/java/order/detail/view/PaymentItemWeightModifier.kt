/*
 * Gives a payment row's label slot a weight of 1, filling the remaining width.
 */
package order.detail.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier

internal object PaymentItemWeightModifier : (RowScope) -> Modifier {
    override fun invoke(scope: RowScope): Modifier {
        return scope.run { Modifier.weight(1f) }
    }
}
