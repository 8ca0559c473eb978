/*
 * Wraps a composable content lambda as a value for TeleportItemStore.
 */
package teleport

import androidx.compose.runtime.Composable

data class TeleportItem(
    val content: @Composable () -> Unit
)
