/*
 * Renders a cash history table: a fixed header row, then, once the view model reports loading
 * complete, either a paged list of records or an empty-state view. The header and every row use
 * one shared array of column weights, so labels and cells line up by position: 0 time, 1 name, 2
 * amount, 3 type, 4 notes. CashHistoryListView collects the view model's paging flow into lazy
 * items, stores them back on the view model, and then reads them for both the empty check and the
 * list. Each loaded record becomes a ListContentView row followed by a divider.
 */
package app.cashbox

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import app.common.util.PriceFormatter
import app.format.TimezoneDateManager
import cashbox.filter.typeLabel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel
import theme.AppColors
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.EmptyStateView

@Composable
fun CashHistoryListView() {
    val cashBoxViewModel: CashBoxViewModel = viewModel()

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Both arrays must hold five entries, because ListHeaderView indexes weights by header
        // position and ListContentView reads weights 0 through 4.
        val titleList: Array<String> = getHeaderList()
        val columnWeights: Array<Float> = getColumnWeights()

        ListHeaderView(titleList, columnWeights)
        // Until the load state is Completed, only the header is shown and the paging flow is not
        // collected.
        if (cashBoxViewModel.getLoadState() == LoadState.Completed) {
            // If the flow getter returns null, null is stored; a null itemCount does not equal 0,
            // so the else branch runs and the list stays empty.
            cashBoxViewModel.setPagingItems(
                cashBoxViewModel.getPagingDataFlow()?.collectAsLazyPagingItems()
            )

            // A count of zero shows the empty-payment icon and the no-data text instead of the
            // list.
            if (cashBoxViewModel.getPagingItems()?.itemCount == 0) {
                EmptyStateView(iconRes = R.drawable.ic_empty_payment, text = stringResource(R.string.common_no_data_yet))
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Items that are still null are skipped, so no row or divider is drawn for
                    // them.
                    cashBoxViewModel.getPagingItems()?.let { pagingItems ->
                        items(pagingItems.itemCount) { index ->
                            pagingItems[index]?.let { data ->
                                ListContentView(columnWeights, data.create_at, data.creator, data.amount, data.operation_type, data.notes)
                                CommonDivider(color = AppColors.divider())
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun ListHeaderView(info: Array<String>, columnWeights: Array<Float>) {
    // The header strip is 46dp tall with its own background, and its 16dp start padding matches
    // the rows so that columns align.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(46.dp)
            .background(color = AppColors.headerBackground())
            .padding(start = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weights sum to 0.95 and are relative, so each column gets weight/0.95 of the width;
        // for example, Time gets 0.18/0.95, about 19%.
        for (i in info.indices) {
            Text(
                modifier = Modifier.weight(columnWeights[i], true),
                text = info[i],
                color = AppColors.headerText(),
                textAlign = TextAlign.Start,
                style = AppTypography.body()
            )
        }
    }
}

@Composable
fun ListContentView(columnWeights: Array<Float>,
                    createAt: Long,
                    creator: String,
                    amount: Long,
                    type: String,
                    notes: String) {
    // Each row has 24dp vertical padding and top-aligned cells, so a multi-line note grows the row
    // downward.
    Row(
        modifier = Modifier
            .padding(vertical = 24.dp)
            .padding(start = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            modifier = Modifier.weight(columnWeights[0], true),
            text = TimezoneDateManager.formatMillis(createAt, "yyyy MM-dd HH:mm"),
            textAlign = TextAlign.Start,
            style = AppTypography.body().copy(color = AppColors.contentText()),
        )
        Text(
            modifier = Modifier.weight(columnWeights[1], true),
            text = creator,
            textAlign = TextAlign.Start,
            style = AppTypography.body().copy(color = AppColors.contentText()),
        )
        // Only the exact string "pay_in" gets a plus sign and the income colour; every other type,
        // including an empty one, gets a minus sign and the expense colour. For example, amount
        // 500 with "pay_in" renders as "+ " followed by the formatted 500.
        val isPay = type == "pay_in"
        val displayAmount = if (isPay) {
            "+ ${PriceFormatter.formatWithCurrency(amount)}"
        } else {
            "- ${PriceFormatter.formatWithCurrency(amount)}"
        }

        Text(
            modifier = Modifier.weight(columnWeights[2], true),
            text = displayAmount,
            textAlign = TextAlign.Start,
            style = AppTypography.body().copy(
                color = if (isPay) AppColors.incomeText() else AppColors.expenseText()
            ),
        )
        Text(
            modifier = Modifier.weight(columnWeights[3], true),
            text = typeLabel(type),
            textAlign = TextAlign.Start,
            style = AppTypography.body().copy(color = AppColors.contentText()),
        )
        Text(
            modifier = Modifier.weight(columnWeights[4], true),
            text = typeLabel(notes),
            textAlign = TextAlign.Start,
            style = AppTypography.body().copy(color = AppColors.contentText()),
        )
    }
}

@Composable
fun getHeaderList(): Array<String> {
    // These are fixed English labels in column order; their count sets how many header cells are
    // drawn.
    val titleList: Array<String> = arrayOf(
        "Time",
        "Name",
        "Amount",
        "Type",
        "Notes",
    )
    return titleList
}

fun getColumnWeights(): Array<Float> {
    // Weights are positional and must keep the same order and length as the header labels.
    val columnWeights: Array<Float> = arrayOf(
        0.18f,
        0.21f,
        0.17f,
        0.16f,
        0.23f,
    )
    return columnWeights
}
