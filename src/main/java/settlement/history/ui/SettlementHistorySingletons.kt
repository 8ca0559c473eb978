/*
 * Provides composable lambdas for the settlement history screen and its list rows; the row lambda
 * runs in a lazy list item scope.
 */
package settlement.history.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.schedule.filter.SettlementListItemView
import com.fensaren.module_home.change_schedule.settlementHistoryListScreen
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import ui.common.CommonDivider

object SettlementHistorySingletons {
    /**
     * 结算历史
     */
    val listScreen: @Composable () -> Unit = {
        settlementHistoryListScreen()
    }

    /**
     * 结算历史列表项，后接分隔线
     */
    val listItem: @Composable LazyItemScope.(UnSettledTransactionModel?) -> Unit =
        {
            if (it != null) {
                // A null model emits nothing, not even the divider, so missing entries add no row
                // content to the list.
                SettlementListItemView(it)
                CommonDivider()
            }
        }
}
