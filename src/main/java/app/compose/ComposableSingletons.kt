/*
 * Holds the settlement history screen as a reusable composable lambda.
 */
package app.compose

import androidx.compose.runtime.Composable
import settlement.history.ui.SettlementHistoryScreen

val lambda1: @Composable () -> Unit = {
    SettlementHistoryScreen()
}
