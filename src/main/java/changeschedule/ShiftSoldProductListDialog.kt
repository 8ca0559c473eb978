/*
 * Shows a dialog with a paged list of sold products, each row giving a name, an optional spec and
 * a quantity, under a two-column header. The dialog depends on ShiftSoldProductListViewModel for
 * its state. `isLoading` both shows the dialog and triggers a refresh. `loadState` decides whether
 * the paging flow is collected into `lazyPagingItems` or `initProductList` is called.
 * `ShiftSoldProductListTitle` and `ShiftSoldProductListItem` share the same left/right layout, so
 * the header labels line up with the row contents.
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
import app.common.util.LocaleHelper
import com.fensaren.module_common.model.LoadState
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonCloseableDialog
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.detail.ShiftSoldProductListViewModel

@Composable
fun ShiftSoldProductListDialog() {
    // `viewModel()` returns the same instance for the current ViewModelStoreOwner, so the flags
    // and the list survive recomposition.
    val viewModel: ShiftSoldProductListViewModel = viewModel()
    // Refresh is requested once each time the dialog opens.
    LaunchedEffect(viewModel.isLoading) {
        // The effect is keyed on `isLoading`, so it also runs when the dialog closes; this check
        // limits the refresh to the open transition.
        if (viewModel.isLoading) {
            viewModel.refresh()
        }
    }
    //vm数据刷新，在这里初始化list
    if (viewModel.loadState == LoadState.Completed) {
        // `collectAsLazyPagingItems` is composable and must be called on every composition; its
        // result is stored on the view model each time. A null `pagingFlow` leaves
        // `lazyPagingItems` null, so the list renders empty.
        viewModel.lazyPagingItems = viewModel.pagingFlow?.collectAsLazyPagingItems()
    } else {
        // While `loadState` is anything but Completed, this call is made on every recomposition
        // that reaches this branch.
        viewModel.initProductList()
    }
    CommonCloseableDialog(modifier = Modifier
        .width(459.dp)
        .height(410.dp),
        showDialog = viewModel.isLoading,
        onDismissRequest = { viewModel.isLoading = false }) {
        Column(
            modifier = Modifier
                .padding(
                    all = 40.dp
                )
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.end_sold_products),
                modifier = Modifier.wrapContentSize(), style = AppTypography.headlineSmall().copy(
                    color = AppColors2.textPrimary()
                )
            )

            Spacer(modifier = Modifier.size(24.dp))
            ShiftSoldProductListTitle()
            Spacer(modifier = Modifier.size(12.dp))
            LazyColumn {
                // Nothing is emitted until the paging items exist, so the column stays empty
                // before the first load completes.
                viewModel.lazyPagingItems?.let { lazyPagingItems ->
                    items(lazyPagingItems.itemCount) { index ->
                        lazyPagingItems.get(index)?.let {
                            ShiftSoldProductListItem(it)
                        }
                        // Spacers go only between rows: with 3 items, spacers follow indices 0 and
                        // 1, not 2.
                        if (index < lazyPagingItems.itemCount - 1) {
                            Spacer(modifier = Modifier.size(12.dp))
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun ShiftSoldProductListItem(
    sku: ProductSkuModel,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The name and spec share a fixed 250dp. The name is capped at 170dp and ellipsized, which
        // leaves at least 80dp for the spec.
        Row(
            modifier = Modifier.width(250.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = sku.spu_name ?: "-",
                modifier = Modifier
                    .wrapContentSize()
                    .widthIn(max = 170.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.bodyMedium().copy(
                    color = AppColors2.textPrimary()
                )
            )
            // A null spec is passed to `isDefaultLabel` as an empty string. When the spec is
            // shown, it is wrapped in full-width parentheses, with "-" as the fallback text.
            if (!LocaleHelper.isDefaultLabel(sku.spec_name ?: "")) {
                Text(
                    text = "（${sku.spec_name ?: "-"}）",
                    modifier = Modifier.wrapContentSize(),
                    style = AppTypography.bodyMedium().copy(
                        color = AppColors2.textPrimary()
                    )
                )
            }
        }

        // The weighted spacer takes all the leftover width, which pushes the quantity to the right
        // edge.
        Spacer(modifier = Modifier
            .size(1.dp)
            .weight(1f))

        Text(
            text = "${sku.quantity ?: "0"}",
            modifier = Modifier.wrapContentSize().padding(start = 24.dp), maxLines = 1,
            style = AppTypography.bodyMedium().copy(
                color = AppColors2.textPrimary(),
                textAlign = TextAlign.End
            )
        )

    }
}

@Composable
fun ShiftSoldProductListTitle() {
    // Uses the same SpaceBetween layout as the item row, so the product label sits over the names
    // and the quantity label sits over the quantities.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = "${stringResource(id = R.string.print_product)}",
            modifier = Modifier.wrapContentSize(), maxLines = 1,
            style = AppTypography.titleMedium().copy(
                color = AppColors2.textSecondary(),
                textAlign = TextAlign.Start
            )
        )

        Text(
            text = "${stringResource(id = R.string.print_quantity)}",
            modifier = Modifier.wrapContentSize(), maxLines = 1,
            style = AppTypography.titleMedium().copy(
                color = AppColors2.textSecondary(),
                textAlign = TextAlign.End
            )
        )

    }
}
