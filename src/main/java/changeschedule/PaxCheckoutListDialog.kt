/*
 * Shows a closeable dialog with a summary row of subtotal, tips and total, followed by a paged
 * five-column table of checkout rows. The view model holds the shared state. Its loading flag both
 * shows the dialog and triggers a refresh when it turns true, and loadState decides whether the
 * paging flow is collected or the list is initialised. PaxCheckoutListItem draws one cell for each
 * column index from 0 to 4. The header labels and column weights are five-element arrays in that
 * same column order, so all three must change together.
 */
package changeschedule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems

import com.fensaren.data.change_schedule.model.PaxCheckoutInfoModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonListView
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.detail.PaxCheckoutListViewModel
import ui.common.TipsCloseableDialog
import theme.AppColors2
import theme.AppTypography
import app.common.util.PriceFormatter

@Composable
fun PaxCheckoutListDialog() {
    // viewModel() returns the same instance for this owner across recompositions, so loading,
    // summary and pagingItems persist between frames.
    val viewModel = viewModel<PaxCheckoutListViewModel>()

    // refresh() runs once each time loading turns true, not on every recomposition.
    LaunchedEffect(viewModel.loading) {
        if (viewModel.loading) {
            viewModel.refresh()
        }
    }

    // initPaxCheckoutList is called directly in the composition body, so it runs on every
    // recomposition until loadState reaches Completed. After that, the paging flow is collected
    // and stored on the view model for the list below.
    if (viewModel.loadState == LoadState.Completed) {
        val flow = viewModel.pagingFlow
        // If pagingFlow is null, the safe call leaves pagingItems null rather than collecting
        // anything.
        viewModel.pagingItems = flow?.collectAsLazyPagingItems()
    } else {
        viewModel.initPaxCheckoutList()
    }

    val title = stringResource(id = R.string.shift_op_credit_tip_audit)
    // Dismissing sets loading to false, which hides the dialog; the next time loading becomes
    // true, the effect above refreshes again.
    TipsCloseableDialog(
        modifier = Modifier
            .width(800.dp)
            .height(475.dp),
        title = title,
        showDialog = viewModel.loading,
        onDismissRequest = { viewModel.loading = false }
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth()
                .wrapContentHeight()
        ) {
            // Copying the property into a local lets the null check below smart-cast summary for
            // the field reads in the row.
            val summary = viewModel.summary
            // While summary is null, the whole totals row is skipped and the table starts at the
            // top of the column.
            if (summary != null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = R.string.subtotal) + " :",
                        style = AppTypography.body().copy(
                            color = AppColors2.labelText()
                        ),
                        modifier = Modifier.padding(start = 12.dp, end = 4.dp)
                    )
                    // Each amount goes through PriceFormatter.formatWithCurrency, the same
                    // formatter the table cells use.
                    Text(
                        text = PriceFormatter.formatWithCurrency(summary.sub_total),
                        style = AppTypography.amount().copy(color = AppColors2.primaryText())
                    )

                    Text(
                        text = stringResource(id = R.string.tips_xiaofei) + " :",
                        style = AppTypography.body().copy(
                            color = AppColors2.labelText()
                        ),
                        modifier = Modifier.padding(start = 40.dp, end = 4.dp)
                    )
                    Text(
                        text = PriceFormatter.formatWithCurrency(summary.tips_total),
                        style = AppTypography.amount().copy(color = AppColors2.primaryText())
                    )
                    Text(
                        text = stringResource(id = R.string.common_total) + " :",
                        style = AppTypography.body().copy(
                            color = AppColors2.labelText()
                        ),
                        modifier = Modifier.padding(start = 40.dp, end = 4.dp)
                    )
                    Text(
                        text = PriceFormatter.formatWithCurrency(summary.total),
                        style = AppTypography.amount().copy(color = AppColors2.primaryText())
                    )
                }
            }

            // This can still be null if loading has not completed or the flow was null.
            val listItems = viewModel.pagingItems
            val bg = AppColors2.listBackground()
            // The click handler is an empty lambda, so row taps trigger nothing from this dialog.
            CommonListView(
                items = listItems,
                onRefresh = { viewModel.refresh() },
                headerList = getPaxCheckoutHeaderList(),
                weights = getHeaderWeights(),
                normalColor = bg,
                itemContent = { index, item -> PaxCheckoutListItem(index, item) },
                selectedIndex = -1,
                listItemClick = {}
            )
        }
    }
}

@Composable
fun PaxCheckoutListItem(index: Int, item: PaxCheckoutInfoModel) {
    // Shows the table number and/or meal number, whichever are present
    val formatTable: String =
        if (item.table_num.isNullOrEmpty() && item.meal_number.isNullOrEmpty()) {
            "-"
        } else {
            // Reached only when at least one value is present. For table "12" with an empty meal
            // number, the cell shows "12".
            if (item.meal_number.isNullOrEmpty()) {
                "${item.table_num}"
            } else {
                // For table "12" and meal "7" the cell shows "12(#7)"; for a null table and meal
                // "7" it shows "#7".
                if (item.table_num.isNullOrEmpty()) {
                    "#${item.meal_number}"
                } else {
                    "${item.table_num}(#${item.meal_number})"
                }
            }
        }
    // The index is the column position, matching the header order. The when has no else branch, so
    // any index outside 0–4 draws nothing.
    when (index) {
        0 -> Text(
            text = formatTable,
            style = AppTypography.body().copy(
                color = AppColors2.primaryText()
            ),
            modifier = Modifier
                .padding(vertical = 14.dp)
        )

        1 -> Text(
            text = "${item.last4}",
            style = AppTypography.body().copy(
                color = AppColors2.primaryText()
            )
        )

        // maxLines = 1 keeps each amount on a single line in the narrow columns; the same holds
        // for tips and total.
        2 -> Text(
            text = PriceFormatter.formatWithCurrency(item.amount),
            style = AppTypography.body().copy(
                color = AppColors2.primaryText()
            ),
            maxLines = 1
        )

        3 -> Text(
            text = PriceFormatter.formatWithCurrency(item.tips_amount),
            style = AppTypography.body().copy(
                color = AppColors2.primaryText()
            ),
            maxLines = 1
        )

        4 -> Text(
            text = PriceFormatter.formatWithCurrency(item.total),
            style = AppTypography.body().copy(
                color = AppColors2.primaryText()
            ),
            maxLines = 1
        )
    }
}

@Composable
private fun getPaxCheckoutHeaderList(): Array<String> {
    return arrayOf(
        stringResource(id = R.string.table_meal_number),
        stringResource(id = R.string.shift_op_last_4),
        stringResource(id = R.string.subtotal),
        stringResource(id = R.string.tips_xiaofei),
        stringResource(id = R.string.common_total)
    )
}

/**
 * One weight per header, in the same order. The table and meal column gets 1.2 against 1 for each
 * of the other four.
 */
private fun getHeaderWeights(): Array<Float> {
    return arrayOf(1.2f, 1f, 1f, 1f, 1f)
}
