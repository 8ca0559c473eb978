/*
 * Groups an optional painter, a status label string and a background colour into one value.
 */
package app.ui.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter

data class OrderStatusViewData(
    val painter: Painter?,
    val statusText: String,
    val backgroundColor: Color
)
