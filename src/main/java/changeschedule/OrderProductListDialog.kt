/*
 * Shows a fixed-size closeable dialog that lists paged product SKU rows, titled as sold or
 * refunded products depending on the view model's paid flag. OrderProductListDialog takes all its
 * state from ProductListViewModel. The loading flag opens the dialog and triggers a refresh, and
 * loadState decides whether to collect the paging flow or ask the model to build the list.
 * pagingItems then feeds the LazyColumn. ProductListItem draws one ProductSkuModel as a single row
 * of name, optional spec, quantity and formatted amount.
 */
package changeschedule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.detail.ProductListViewModel
import ui.common.CommonCloseableDialog
import ui.common.CommonDivider
import theme.AppColors2
import theme.AppTypography
import app.common.util.LocaleHelper
import app.common.util.PriceFormatter

@Composable
fun OrderProductListDialog() {
    val model: ProductListViewModel = viewModel()
    // refresh() runs once each time loading turns true, not on every recomposition; loading
    // also drives showDialog below.
    LaunchedEffect(model.loading) {
        if (model.loading) {
            model.refresh()
        }
    }
    // While loadState is not Completed, this branch calls initProductList during composition. Once
    // it is Completed, the paging flow is collected and stored back on the model as pagingItems.
    // If pagingFlow is null, pagingItems becomes null.
    if (model.loadState == LoadState.Completed) {
        model.pagingItems = model.pagingFlow?.collectAsLazyPagingItems()
    } else {
        model.initProductList()
    }
    // Whether the dialog shows depends on model.loading. Dismissing it resets the same flag the
    // LaunchedEffect above is keyed on, so setting loading to true again reopens the dialog and
    // starts another refresh.
    CommonCloseableDialog(
        modifier = Modifier
            .width(459.dp)
            .height(376.dp),
        showDialog = model.loading,
        onDismissRequest = {
            model.loading = false
        }
    ) {
        Column(
            modifier = Modifier
                .padding(
                    start = 40.dp,
                    end = 40.dp,
                    top = 40.dp,
                    bottom = 40.dp
                )
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = if (model.paid) {
                    stringResource(R.string.shift_sold_products)
                } else {
                    stringResource(R.string.shift_refund_products)
                },
                modifier = Modifier.wrapContentSize(),
                style = AppTypography.titleLarge.copy(
                    color = AppColors2.textPrimary,
                )
            )
            // The extra subtitle and its spacer appear only in the paid (sold) view, not in the
            // refund view.
            if (model.paid) {
                Spacer(modifier = Modifier.size(8.dp))
                Text(
                    text = stringResource(R.string.shift_sold_products_only_paid),
                    modifier = Modifier.wrapContentSize(),
                    style = AppTypography.bodyMedium.copy(
                        color = AppColors2.textSecondary,
                    )
                )
            }
            Spacer(modifier = Modifier.size(16.dp))
            LazyColumn {
                // When pagingItems is null, the lazy list gets no items and shows nothing.
                // Indexing pagingState lets the paging library load further pages as rows are
                // reached. A null placeholder draws no row, but the divider check below still runs
                // for it.
                model.pagingItems?.let { pagingState ->
                    items(
                        pagingState.itemCount,
                    ) { index ->
                        pagingState[index]?.let { item ->
                            Spacer(modifier = Modifier.size(16.dp))
                            ProductListItem(item)
                            Spacer(modifier = Modifier.size(16.dp))
                        }
                        // Dividers go between rows, not after the last one. For example, with
                        // itemCount 3, indices 0 and 1 get a divider and index 2 does not.
                        if (index < pagingState.itemCount - 1) {
                            CommonDivider(color = AppColors2.divider)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun ProductListItem(model: ProductSkuModel) {
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Row(
            modifier = Modifier
                .width(209.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The name is capped at 170dp on one line with an ellipsis. This keeps it inside the
            // 209dp left block and leaves room for the spec suffix.
            Text(
                text = model.spu_name ?: "-",
                modifier = Modifier
                    .wrapContentSize()
                    .widthIn(max = 170.dp),
                style = AppTypography.bodyMedium.copy(
                    color = AppColors2.textPrimary,
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The spec name appears in full-width parentheses unless LocaleHelper.isDefaultLabel
            // accepts it. A null spec name is checked as an empty string.
            if (!LocaleHelper.isDefaultLabel(model.spec_name ?: "")) {
                Text(
                    text = "（${model.spec_name ?: "-"}）",
                    modifier = Modifier.wrapContentSize(),
                    style = AppTypography.bodyMedium.copy(
                        color = AppColors2.textPrimary,
                    )
                )
            }
        }
        // A null quantity falls back to the text "0", giving "x 0".
        Text(
            text = "x ${model.sales_quantity ?: "0"}",
            maxLines = 1,
            modifier = Modifier
                .wrapContentSize()
                .padding(
                    start = 20.dp,
                ),
            style = AppTypography.bodyMedium.copy(
                color = AppColors2.textPrimary,
                textAlign = TextAlign.Start,
            ),
        )
        // This weighted spacer takes up the remaining width, pushing the amount to the right edge
        // of the row.
        Spacer(modifier = Modifier.size(1.dp).weight(1f))
        // A null sales_amount is formatted as 0L. The amount text is limited to 89dp on one line.
        Text(
            text = PriceFormatter.formatWithCurrency(amount = model.sales_amount ?: 0L),
            maxLines = 1,
            modifier = Modifier
                .wrapContentSize()
                .widthIn(max = 89.dp),
            style = AppTypography.bodyMedium.copy(
                color = AppColors2.textPrimary,
            ),
        )
    }
}
