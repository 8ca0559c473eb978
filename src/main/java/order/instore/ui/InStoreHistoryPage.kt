/*
 * Shows the in-store order history screen once its view model reports loading as complete: a tab
 * bar and a divider on top, then the order list and the detail view side by side. The paging items
 * are collected here and written back onto the history view model. The tab bar and the list view
 * receive that same view model, so they share its state with this page.
 */
package order.instore.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order.OrderRecordViewModel
import com.fensaren.module_order_list.history.in_store.ui.list.InStoreHistoryListView
import com.fensaren.module_order_list.history.in_store.view_model.InStoreHistoryViewModel
import app.ext.withPageDefaults
import instore.history.ui.InStoreHistoryDetailView
import orderlist.filter.HistoryTabView
import theme.AppColors
import ui.common.CommonDivider

@Composable
fun InStoreHistoryPage(
    inStoreHistoryViewModel: InStoreHistoryViewModel,
    orderRecordViewModel: OrderRecordViewModel
) {
    // Until loading reaches Completed, nothing is composed and the paging flow is not collected
    // either.
    if (inStoreHistoryViewModel.getLoadState() != LoadState.Completed) {
        return
    }
    // A null pagingData flow yields null here, and that null is stored on the view model as well.
    val pagingData = inStoreHistoryViewModel.pagingData?.collectAsLazyPagingItems()
    // This runs on every recomposition, so the view model always holds the items collected in the
    // current composition.
    inStoreHistoryViewModel.lazyPagingItems = pagingData
    Column(
        modifier = Modifier
            .wrapContentWidth()
            .fillMaxHeight()
            .background(AppColors.background)
            .withPageDefaults(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HistoryTabView.Content(inStoreHistoryViewModel)
        CommonDivider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp),
        )

        // The row fills whatever space the tab bar and divider leave, and holds the list, a 1dp
        // vertical divider and the detail view.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.background),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            InStoreHistoryListView(inStoreHistoryViewModel)
            CommonDivider(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(1.dp),
            )
            InStoreHistoryDetailView(orderRecordViewModel)
        }
    }
}
