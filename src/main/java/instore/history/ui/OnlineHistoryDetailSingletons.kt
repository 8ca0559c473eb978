/*
 * Holds one shared composable lambda whose body is empty, so it draws nothing.
 */
package instore.history.ui

import androidx.compose.runtime.Composable

internal object OnlineHistoryDetailSingletons {
    val onlineHistoryDetailComposable: @Composable () -> Unit = {}
}
