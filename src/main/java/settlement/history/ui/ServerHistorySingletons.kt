/*
 * Wraps TopBarView in a single shared composable lambda value.
 */
package settlement.history.ui

import androidx.compose.runtime.Composable

object ServerHistorySingletons {
    /**
     * 服务器结算历史
     */
    val topBar: @Composable () -> Unit = {
        TopBarView()
    }
}
