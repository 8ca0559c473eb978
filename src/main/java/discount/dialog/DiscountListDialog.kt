/*
 * Shows per-discount statistics in a closeable dialog as a three-column paged list. The view
 * model's isLoading flag both opens the dialog and starts a refresh. When loadStatus reaches
 * Completed, the paging flow is collected and stored back on the view model, and the list reads it
 * from there. Dismissing the dialog clears the same flag, which hides it. The header labels, the
 * column weights and DiscountListItem's index cases must stay in the same three-column order.
 */
package discount.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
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
import com.fensaren.data.change_schedule.model.ShiftOrderDiscountStatistics
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonListView
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.discount.DiscountListViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.TipsCloseableDialog

@Composable
fun DiscountListDialog() {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so its state
    // outlives recomposition.
    val viewModel = viewModel<DiscountListViewModel>()
    // Runs once each time the dialog opens (isLoading turns true), not on every composition.
    LaunchedEffect(viewModel.isLoading) {
        // The key also changes on dismiss, when isLoading turns false; this check keeps that
        // change from refreshing.
        if (viewModel.isLoading) {
            viewModel.refresh()
        }
    }

    // Paging items are collected only once loading has completed. A null paging flow leaves them
    // null; until then each composition starts the list's loading.
    if (viewModel.loadStatus == LoadState.Completed) {
        val pagingItems = viewModel.pagingDataFlow?.collectAsLazyPagingItems()
        // Stored on the view model because CommonListView below reads viewModel.pagingItems rather
        // than this local value.
        viewModel.pagingItems = pagingItems
    } else {
        viewModel.initDiscountList()
    }
    // showDialog and onDismissRequest share isLoading, so closing the dialog also rearms the
    // refresh effect for the next opening.
    TipsCloseableDialog(
        modifier = Modifier
            .width(800.dp)
            .height(475.dp),
        title = stringResource(R.string.new_fee_discount),
        showDialog = viewModel.isLoading,
        onDismissRequest = { viewModel.isLoading = false }
    ) {
        Column(
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Three parallel sources must agree in count and order: the headers, the weights and
            // the index cases in DiscountListItem.
            CommonListView(
                headerList = getHeaderList(),
                weights = columnWeights(),
                items = viewModel.pagingItems,
                itemContent = DiscountListDialogSingletons.listItem,
                listItemClick = { },
                selectedIndex = -1,
                onRefresh = { viewModel.refresh() },
                normalColor = AppColors2.listBackground()
            )
        }
    }
}

@Composable
fun getHeaderList(): Array<String> {
    // Index order matches DiscountListItem: 0 is the reason (name), 1 the count (quantity), 2 the
    // total (amount).
    return arrayOf(
        stringResource(id = R.string.shift_op_discount_reason),
        stringResource(id = R.string.shift_op_count),
        stringResource(id = R.string.common_total),
    )
}

/**
 * The 3:1:1 split gives the reason column three of every five width shares, and count and total
 * one each.
 */
private fun columnWeights(): Array<Float> =
    arrayOf(3f, 1f, 1f)


// Renders the cell of the given column for one discount entry.
@Composable
fun DiscountListItem(
    index: Int,
    item: ShiftOrderDiscountStatistics,
) {
    // Null fields fall back to "-" for name, 0 for quantity and 0L for amount; any index outside
    // 0..2 draws nothing.
    return when (index) {
        0 -> Text(
            text = item.name ?: "-",
            modifier = Modifier.padding(vertical = 14.dp),
            style = AppTypography.body().copy(color = AppColors2.textColor())
        )

        1 -> Text(
            text = "${item.quantity ?: 0}",
            style = AppTypography.body().copy(color = AppColors2.textColor())
        )

        2 -> Text(
            text = PriceFormatter.formatWithCurrency(item.amount ?: 0L),
            maxLines = 1,
            style = AppTypography.body().copy(color = AppColors2.textColor())
        )

        else -> Unit
    }
}
