/*
 * Holds one shared composable lambda rendering the delivery order detail screen.
 */
package delivery.detail.ui

import androidx.compose.runtime.Composable

object DeliveryDetailSingletons {
    val contentLambda: @Composable () -> Unit = {
        DeliveryOrderDetailScreen()
    }
}
