/*
 * Shows a fixed-size dialog listing the tips recorded for one shift: a header row with the shift's
 * tip total and tip count, then a seven-column paged table. Whether the dialog is shown follows
 * the view model's loading flag. While that flag is true, every recomposition asks the view model
 * to refresh its paging items, and dismissing the dialog clears the flag. Table rows come from the
 * view model's lazy paging items, which are set only once its load state is Completed.
 * TipsListItem draws each cell by column index, and getHeaderList and getColumnWeights supply
 * seven labels and seven weights in the same column order.
 */
package app.tips.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.model.ShiftTipsModel
import com.fensaren.data.order.model.detail_v2.getTipsPaymentMethodName
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonListView
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.tips.TipsListViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.TipsCloseableDialog
import app.common.util.PriceFormatter
import app.format.TimezoneDateManager

@Composable
fun TipsListDialog(
    shiftInfoItemModel: ShiftInfoItemModel,
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the loading
    // flag, load state and paging items survive recomposition.
    val viewModel: TipsListViewModel = viewModel()
    // This check runs on every recomposition, so refreshPagingItems is called again each time the
    // dialog recomposes while loading is true, not only once when it opens.
    if (viewModel.getLoading()) {
        viewModel.refreshPagingItems()
    }
    // Paged items are bound only after loading completes. Until then loadPagingData is called on
    // each recomposition. A null paging flow leaves the items null.
    if (viewModel.getLoadState() == LoadState.Completed) {
        // collectAsLazyPagingItems can only be called from composition, so the flow is collected
        // here and handed back to the view model, and CommonListView reads it back through
        // getLazyPagingItems.
        viewModel.setLazyPagingItems(viewModel.getPagingDataFlow()?.collectAsLazyPagingItems())
    } else {
        viewModel.loadPagingData()
    }
    // Setting loading to false on dismiss hides the dialog on the next recomposition and also
    // stops the refresh calls at the top of this function.
    TipsCloseableDialog(
        modifier = Modifier
            .width(800.dp)
            .height(475.dp),
        showDialog = viewModel.getLoading(),
        onDismissRequest = { viewModel.setLoading(false) }) {
        Column(
            Modifier
                .padding(12.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    modifier = Modifier.padding(start = 12.dp, end = 4.dp),
                    text = "${stringResource(R.string.tips_total_tips)} :",
                    style = AppTypography.body()
                        .copy(color = AppColors2.textPrimary()),
                )

                // If either tips or tips_total is null, a formatted 0 is shown.
                Text(
                    text = PriceFormatter.formatWithCurrency(shiftInfoItemModel.tips?.tips_total ?: 0),
                    style = AppTypography.emphasis()
                        .copy(color = AppColors2.textSecondary()),
                )
                Text(
                    modifier = Modifier.padding(start = 40.dp, end = 4.dp),
                    text = "${stringResource(R.string.number_tips)} :",
                    style = AppTypography.body()
                        .copy(color = AppColors2.textPrimary()),
                )
                // Counts the shift's tips_list, not the rows loaded into the paged list.
                Text(
                    text = "${shiftInfoItemModel.tips?.tips_list?.size ?: 0}",
                    style = AppTypography.emphasis()
                        .copy(color = AppColors2.textSecondary()),
                )

            }
            // Each item is cast to ShiftTipsModel, so any other item type in the paged list throws
            // ClassCastException. The row-click handler does nothing.
            CommonListView(
                headerList = getHeaderList(),
                weights = getColumnWeights(),
                items = viewModel.getLazyPagingItems(),
                onRefresh = TipsListRefreshAction(viewModel),
                itemContent = { column: Int, item: Any ->
                    TipsListItem(column, item as ShiftTipsModel)
                },
                selectedIndex = -1,
                normalColor = AppColors2.listBackground(),
                listItemClick = TipsListIndexCallback
            )
        }
    }
}

@Composable
fun TipsListItem(column: Int, item: ShiftTipsModel) {
    // Example: table "5" with meal "A12" gives "A12(#5)", table "5" alone gives "#5", meal "A12"
    // alone gives "A12", and both null or empty give "-".
    val tableNumber = item.table_number
    val mealNumber = item.meal_number
    val tableMealNumber: String? = when {
        tableNumber.isNullOrEmpty() && mealNumber.isNullOrEmpty() -> "-"  // Both missing
        tableNumber.isNullOrEmpty() -> mealNumber  // Only mealNumber
        mealNumber.isNullOrEmpty() -> "#$tableNumber"  // Only tableNumber
        else -> "$mealNumber(#$tableNumber)"  // Both exist
    }
    // Columns 0 to 6 match the order of getHeaderList. Column 0 prints checkout_at as local date
    // and time, or "-" when it is null, and a column index outside 0 to 6 draws nothing.
    when (column) {
        // Date time
        0 -> Text(
            modifier = Modifier.padding(vertical = 14.dp),
            text = if (item.checkout_at == null) "-" else TimezoneDateManager.millisToString(
                item.checkout_at!!,
                "yyyy-MM-dd HH:mm"
            ),
            style = AppTypography.body().copy(color = AppColors2.textSecondary()),
        )
        // Every branch of the when above yields a non-null value, because the meal-only branch
        // runs only when mealNumber is neither null nor empty, so this !! does not throw.
        1 -> Text(
            text = tableMealNumber!!,
            style = AppTypography.body().copy(color = AppColors2.textSecondary()),
        )
        2 -> Text(
            text = PriceFormatter.formatWithCurrency(item.checkout_amount?: 0),
            maxLines = 1,
            style = AppTypography.body().copy(color = AppColors2.textSecondary()),
        )
        // Draws the tip and its ratio on two lines, for example a tip of 5 at ratio 10 gives "+"
        // plus the formatted 5, then "(10%)". tips_ratio is printed as it stands.
        3 -> Text(
            text = "+${PriceFormatter.formatWithCurrency(item.tips_amount?: 0)} \n (${item.tips_ratio}%)",
            style = AppTypography.body().copy(color = AppColors2.textSecondary()),
        )
        // Checkout plus tip: checkout 100 and tip 15 give 115, a null tip gives the checkout
        // amount alone, and a null checkout gives 0 even when a tip exists.
        4 -> Text(
            text = PriceFormatter.formatWithCurrency(item.checkout_amount?.let { c -> item.tips_amount?.let { c + it } ?: c } ?: 0),
            maxLines = 1,
            style = AppTypography.body().copy(color = AppColors2.textSecondary()),
        )
        // A null payment-method name is shown as "-".
        5 -> Text(
            text = getTipsPaymentMethodName(item.payment_method) ?: "-",
            maxLines = 1,
            style = AppTypography.body().copy(color = AppColors2.textSecondary()),
        )
        6 -> Text(
            text = item.order_id?: "-",
            maxLines = 1,
            style = AppTypography.body().copy(color = AppColors2.textSecondary()),
        )
    }
}
@Composable
fun getHeaderList() = arrayOf(
    stringResource(R.string.tips_date_time),
    stringResource(R.string.table_meal_number),
    stringResource(R.string.tips_checkout),
    stringResource(R.string.tips),
    stringResource(R.string.total),
    stringResource(R.string.tips_types),
    stringResource(R.string.new_print_calrilio_id)
)

/**
 * Seven weights of 1.20, with columns 0 and 1 lowered, giving [1.0, 1.0, 1.2, 1.2, 1.2, 1.2, 1.2].
 * apply changes the array in place and returns it.
 */
fun getColumnWeights(): Array<Float> {
    return (List(7) { 1.20f }).toTypedArray().apply {
        this[1] = 1.0f
        this[0] = 1.0f  // Decrease first column weight
    }
}
