/*
 * Shows a fixed-size closable dialog listing sold product categories, with each row's name, sales
 * quantity and formatted sales amount in three weighted columns. The dialog's visibility and its
 * refresh both depend on the view model's isLoading flag: setting it to true opens the dialog and
 * triggers one refresh, and dismissing sets it back to false. On every composition, loadState
 * chooses the list source. Once it is Completed, the paging flow is collected into pagingItems for
 * CommonListView; otherwise initCategoryList is called. OrderCategoryListItem draws the rows cell
 * by cell and treats the index it receives as the column position.
 */
package changeschedule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import com.fensaren.data.change_schedule.model.ProductCategoryModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonListView
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.detail.CategoryListViewModel
import theme.AppColors2
import theme.AppTypography
import app.common.util.PriceFormatter
import ui.common.TipsCloseableDialog

@Composable
fun OrderCategoryListDialog() {
    // viewModel() returns the instance scoped to the current owner, so the flag, the paging state
    // and the items survive recomposition.
    val categoryListViewModel: CategoryListViewModel = viewModel()
    // isLoading also drives showDialog below. Each time it turns true, refresh runs once,
    // and dismissing sets it false.
    LaunchedEffect(categoryListViewModel.isLoading) {
        if (categoryListViewModel.isLoading) {
            categoryListViewModel.refresh()
        }
    }
    if (categoryListViewModel.loadState == LoadState.Completed) {
        // The ?. leaves pagingItems null when pagingData is null, even though loadState already
        // reports Completed.
        categoryListViewModel.pagingItems = categoryListViewModel.pagingData?.collectAsLazyPagingItems()
    } else {
        categoryListViewModel.initCategoryList()
    }

    TipsCloseableDialog(
        modifier = Modifier
            .width(800.dp)
            .height(475.dp),
        title = stringResource(R.string.shift_op_sold_categories),
        showDialog = categoryListViewModel.isLoading,
        onDismissRequest = { categoryListViewModel.isLoading = false }
    ) {
        Column(
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A pull-to-refresh calls refresh directly, while empty results and row clicks render
            // nothing and do nothing.
            CommonListView(
                onRefresh = { categoryListViewModel.refresh() },
                headerList = getCategoryHeaderList(),
                weights = getColumnWidths(),
                items = categoryListViewModel.pagingItems,
                normalColor = AppColors2.listBackground(),
                itemContent = { index, item ->
                    OrderCategoryListItem(index, item)
                },
                emptyContent = {},
                listItemClick = {}
            )
        }
    }
}

@Composable
internal fun OrderCategoryListItem(index: Int, item: ProductCategoryModel) {
    when (index) {
        0 -> Text(
            text = item.category_name ?: "-",
            modifier = Modifier.padding(vertical = 14.dp),
            style = AppTypography.body().copy(color = AppColors2.textColor())
        )

        // A null quantity shows as 0, and the string template turns either value into text.
        1 -> Text(
            text = "${item.sales_quantity ?: "0"}",
            style = AppTypography.body().copy(color = AppColors2.textColor())
        )

        // A null amount is formatted as 0L, and maxLines keeps the price on a single line.
        2 -> Text(
            text = PriceFormatter.formatWithCurrency(item.sales_amount ?: 0L),
            maxLines = 1,
            style = AppTypography.body().copy(color = AppColors2.textColor())
        )
    }
}

@Composable
private fun getCategoryHeaderList(): Array<String> = arrayOf(
    stringResource(R.string.print_category),
    stringResource(R.string.print_quantity),
    stringResource(R.string.common_total)
)

/**
 * The weights split the width in the ratio 3:1:1, so the category column takes 3/5 = 60% and each
 * number column takes 20%.
 */
private fun getColumnWidths(): Array<Float> = arrayOf(3.0f, 1.0f, 1.0f)
