/*
 * Draws a delivery order list screen with three parts: a horizontally scrolling filter bar, a
 * header, and a paged order list with pull-to-refresh. The list view model supplies the filters,
 * counts, paging items and the selected index. A detail view model is taken from the composition's
 * ViewModel store. It receives the order picked by a tap, and the list view model syncs its
 * selection into it whenever the paged data is not loading. Pulling to refresh reloads the pages
 * and asks for the order quantities in one step.
 */
package app.delivery.login

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState

import app.delivery.orderstatus.AllStatusListContent
import app.delivery.orderstatus.AllStatusListHeaderView

import com.fensaren.module_common.ui.view.CommonSwipeRefresh
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel

import theme.AppColors2

import ui.common.CommonDivider
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import ui.common.EmptyStateView

@Composable
fun DeliveryOrderListScreen(viewModel: DeliveryOrderListViewModel) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so other
    // composables under that owner asking for this class get the same object.
    val detailViewModel: DeliveryOrderDetailViewModel = viewModel()
    // This one scroll state is passed to the header and to every row.
    val scrollState = rememberScrollState()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.pageBackground())
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Picking a filter goes straight to changeFilter; the bar is given the filters,
                // the current selected status, the counts and a fixed true flag.
                filterBar(
                    viewModel.statusFilters,
                    viewModel.selectedStatus.value,
                    viewModel.orderCountsDisplay,
                    true
                ) { filter ->
                    viewModel.changeFilter(filter)
                }
            }
            AllStatusListHeaderView(scrollState)

            Box(Modifier.fillMaxSize().background(Color.White), contentAlignment = Alignment.TopStart) {
                // The same list state is handed to both the refresh wrapper and the LazyColumn.
                val lazyListState = rememberLazyListState()
                // Nothing more is drawn until the paging items exist
                val pagingItems = viewModel.pagingItems ?: return
                // Inside run, loadState, refresh() and itemCount all refer to the paging items.
                pagingItems.run {
                    // The indicator follows the refresh load state, so it shows for every refresh,
                    // including the first page load.
                    CommonSwipeRefresh(
                        swipeState = rememberSwipeRefreshState(loadState.refresh is LoadState.Loading),
                        scrollableState = lazyListState,
                        onRefresh = {
                            refresh()
                            viewModel.getOrderQuantityList()
                        }
                    ) {
                        // This check runs on each recomposition while refresh is not loading, so
                        // the sync can happen several times for one finished load.
                        if (loadState.refresh is LoadState.NotLoading) {
                            viewModel.syncSelectedOrderToDetail(detailViewModel)
                        }
                        // A refresh that ended in an error before any page arrived also leaves
                        // itemCount at 0 and shows this empty view.
                        if (this.itemCount == 0) {
                            EmptyStateView(
                                iconRes = R.drawable.ic_empty_normal,
                                text = stringResource(R.string.order_list_no_order)
                            )
                        } else {
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                state = lazyListState,
                                contentPadding = PaddingValues(bottom = 100.dp)
                            ) {
                                // Reading items[index] lets the paging library load pages near
                                // that index; null placeholders are skipped, so they draw neither
                                // a row nor a divider.
                                viewModel.pagingItems?.let { items ->
                                    items(items.itemCount) { index ->
                                        items[index]?.let {
                                            // Selection is tracked by position, so after a refresh
                                            // or filter change the highlight stays on the same
                                            // index, not on the same order.
                                            AllStatusListContent(
                                                scrollState,
                                                it,
                                                index,
                                                viewModel.selectedIndex.value == index,
                                            ) {
                                                // A tap loads the detail for this order's id and
                                                // then stores its position, which moves the
                                                // highlight to this row.
                                                detailViewModel.getDeliveryOrderDetail(it.orderId)
                                                viewModel.selectedIndex.value = index
                                            }
                                            CommonDivider(Modifier.fillMaxWidth(), AppColors2.dividerColor())
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
