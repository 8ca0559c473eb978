/*
 * Exposes the automatic batch settlement history view as one reusable composable lambda.
 */
package settlement.history.ui

import androidx.compose.runtime.Composable

object AutoBatchHistorySingletons {
    /**
     * 自动批次结算历史
     */
    val historyView: @Composable () -> Unit = {
        AutoBatchSettlementHistoryView()
    }
}
