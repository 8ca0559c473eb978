/*
 * Shows a fixed-size closeable dialog that lists top-up records in a five-column paged table. The
 * view model's isLoading flag drives whether the dialog shows: while it is true a launched effect
 * asks for a refresh, and dismissing sets it back to false. On each recomposition the dialog
 * either collects the view model's paging flow into lazy items and stores them back on the view
 * model, or calls initProductList when loadState is not Completed. The header labels, column
 * weights and per-column cell renderer line up by index 0 to 4: time, customer, amount, payment
 * channel and id.
 */
package changeschedule

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import app.common.util.PriceFormatter
import app.format.TimezoneDateManager
import app.pricing.PaymentChannels.getPayChannelLabel
import com.fensaren.data.change_schedule.model.ShiftTopUpModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonListView
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.detail.TopUpListViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonCloseableDialog

@Composable
fun TopUpListDialog() {
    val productViewModel: TopUpListViewModel = viewModel<TopUpListViewModel>()

    // Refresh the list when the dialog enters its loading state
    LaunchedEffect(productViewModel.isLoading) {
        // The effect is keyed on isLoading, so it restarts whenever the flag flips, but only the
        // change to true starts a refresh.
        if (productViewModel.isLoading) {
            productViewModel.refresh()
        }
    }
    // Collect paging items once loading is complete, otherwise initialize the list
    if (productViewModel.loadState === LoadState.Completed) {
        // If pagingFlow is null, lazyPagingItems is stored as null. The assignment repeats on
        // every recomposition while loadState stays Completed.
        val lazyPagingItems = productViewModel.pagingFlow?.collectAsLazyPagingItems()
        productViewModel.lazyPagingItems = lazyPagingItems
    }else{
        // This runs on every recomposition in which loadState is not Completed, so it can be
        // called more than once before loading finishes.
        productViewModel.initProductList()
    }

    // Dismissing only clears isLoading, and the dialog hides because showDialog reads that same
    // flag.
    CommonCloseableDialog(
        Modifier.width(800.dp).height(475.dp),
        onDismissRequest = {
            productViewModel.isLoading = false
        },
        showDialog = productViewModel.isLoading
    ) {
        Column(
            modifier = Modifier.padding(40.dp).fillMaxWidth().wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.reload_reload_record),
                style = AppTypography.bodyLarge().copy(color = AppColors2.textPrimary()),
                modifier = Modifier.wrapContentSize()
            )
            Spacer(modifier = Modifier.size(26.dp))
            // Each row's cells come from TopUpListItem, with the column index matching the
            // position in getHeaderList and getColumnWeights.
            CommonListView(
                headerList = getHeaderList(),
                weights = getColumnWeights(),
                emptyContent = {},
                items = productViewModel.lazyPagingItems,
                itemContent = { columnIndex, item ->
                    TopUpListItem(columnIndex = columnIndex, item = item)
                },
                selectedIndex = -1,
                onRefresh = {
                    productViewModel.refresh()
                },
                listItemClick = {}
            )
        }

    }
}

// Renders the cell of a top-up record for the given column
@Composable
fun TopUpListItem(columnIndex: Int, item: ShiftTopUpModel) {
    when (columnIndex) {
        0 -> Text(
            text = item.pay_at?.let {
                // pay_at is treated as epoch milliseconds and formatted to minute precision, and a
                // null value shows "-".
                TimezoneDateManager.millisToString(it, "yyyy-MM-dd HH:mm")
            } ?: "-",
            maxLines = 1,
            style = AppTypography.bodyMedium().copy(color = AppColors2.textPrimary())
        )

        1 -> Text(
            text = buildString {
                // A null or empty name and phone each fall back to "-" on their own, so a record
                // with neither shows "- / -".
                append(item.customer_name?.takeIf { it.isNotEmpty() } ?: "-")
                append(" / ")
                append(item.customer_phone?.takeIf { it.isNotEmpty() } ?: "-")
            },
            style = AppTypography.bodyMedium().copy(color = AppColors2.textPrimary())
        )

        2 -> Text(
            modifier = Modifier,
            text = PriceFormatter.formatWithCurrency(item.amount?:0),
            maxLines = 1,
            style = AppTypography.bodyMedium().copy(color = AppColors2.textPrimary())
        )

        3 -> Text(
            modifier = Modifier,
            text = getPayChannelLabel(
                (if (item.payment_info?.method?.isNotEmpty()==true)item.payment_info?.method else item.payment_info?.platform) ?: "-",
                item.payment_info?.platform
            ),
            maxLines = 1,
            style = AppTypography.bodyMedium().copy(color = AppColors2.textPrimary())
        )

        // A null id shows "-". This is the only cell with vertical padding.
        4 -> Text(
            item.id ?: "-",
            modifier = Modifier.padding(vertical = 14.dp),
            maxLines = 1,
            style = AppTypography.bodyMedium().copy(color = AppColors2.textPrimary())
        )
    }
}

@Composable
fun getHeaderList(): Array<String> {
    // The order must match the columnIndex cases in TopUpListItem, or headers will label the wrong
    // cells.
    return arrayOf(
        stringResource(R.string.reload_time),
        stringResource(R.string.customer),
        stringResource(R.string.reload_reload_amount),
        stringResource(R.string.reload_payment_method),
        stringResource(R.string.reload_reload_id)
    )
}

fun getColumnWeights(): Array<Float> {
    // There are five weights, one per header in the same order, and the time column gets the
    // largest share.
    return arrayOf(1.7f, 1.2f, 1.2f, 1.2f, 1.5f)
}
