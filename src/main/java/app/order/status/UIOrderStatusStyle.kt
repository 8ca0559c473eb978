/*
 * Bundles the label, background color and optional icon drawn for an order status.
 */
package app.order.status

import androidx.compose.ui.graphics.Color

data class UIOrderStatusStyle(
    val text: String,
    val backgroundColor: Color,
    val iconRes: Int?
)
