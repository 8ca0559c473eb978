/*
 * Draws a settlement history table in Compose: one header row of column labels, and one row per
 * entity. The header takes its labels from the view model. Each item row has six fixed cells:
 * mode, result, amount, serial, update time and a description. Both composables call viewModel()
 * for AutoBatchSettlementHistoryViewModel, so under the same ViewModelStoreOwner they share one
 * instance. Every cell uses weight(1f) after 12dp start padding, so header and rows line up only
 * when labels has six entries.
 */
package app.schedule.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import com.fensaren.export_db.entity.AutoBatchSettlementEntity
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.AutoBatchSettlementHistoryViewModel
import theme.AppColors2
import theme.AppTypography

@Composable
fun AutoSettlementListHeaderView() {
    // viewModel() returns the instance already held by the current owner for this class instead of
    // building a new one on each recomposition.
    val viewModel: AutoBatchSettlementHistoryViewModel = viewModel()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp)
            .background(AppColors2.backgroundColor()),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Each label takes an equal share of the row width. An empty list leaves a blank 42dp bar.
        viewModel.labels.forEach { item ->
            Text(
                text = item,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1f),
                textAlign = TextAlign.Start,
                color = AppColors2.textColor(),
                style = AppTypography.bodyStyle()
            )
        }
    }
}

@Composable
fun AutoSettlementListItemView(item: AutoBatchSettlementEntity) {
    val viewModel: AutoBatchSettlementHistoryViewModel = viewModel()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The is_auto flag chooses between the auto and manual strings.
        Text(
            text = stringResource(if (item.is_auto) R.string.settlement_auto else R.string.settlement_manual),
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.textColor(),
            style = AppTypography.bodyStyle()
        )
        // The boolean status maps straight to the success or failure string. No third state is
        // shown.
        Text(
            text = stringResource(if (item.status) R.string.common_success else R.string.common_failed),
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.textColor(),
            style = AppTypography.bodyStyle()
        )
        // Any negative amount shows "-". Zero is still formatted, so an amount of 0 goes through
        // formatCurrency.
        Text(
            text = if (item.amount >= 0) MoneyFormatter.formatCurrency(item.amount) else "-",
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.textColor(),
            style = AppTypography.bodyStyle()
        )
        // A null sn becomes an empty cell, so the column stays in place.
        Text(
            text = item.sn.orEmpty(),
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.textColor(),
            style = AppTypography.bodyStyle()
        )
        // update_at is read as epoch milliseconds and shown to the minute, so seconds are dropped.
        Text(
            text = TimezoneDateManager.formatMillis(item.update_at, "yyyy-MM-dd HH:mm"),
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.textColor(),
            style = AppTypography.bodyStyle()
        )
        // The last cell's text comes from the shared view model, which is given the whole entity.
        Text(
            text = viewModel.describe(item),
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.textColor(),
            style = AppTypography.bodyStyle()
        )
    }
}
