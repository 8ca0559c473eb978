/*
 * Shows a paged list of delivery orders with a horizontally scrolling status filter bar above it,
 * a header that depends on the selected status, and pull-to-refresh around the list. The view
 * model supplies the filters, counts, selected status and paging items, and filter taps go back to
 * it through changeFilter. One ScrollState is made here and handed to some headers and to every
 * row. Once a refresh has finished, the selected order is synced into the detail view model.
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

import app.delivery.orderstatus.OutOfDeliveryListHeaderView
import app.delivery.orderstatus.PreparingListHeaderView
import app.delivery.orderstatus.ReadyListHeaderView
import app.delivery.orderstatus.StatusListView
import app.delivery.orderstatus.UpcomingListHeaderView
import app.delivery.orderstatus.toAcceptListHeader

import com.fensaren.module_common.ui.view.CommonSwipeRefresh
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel

import theme.AppColors2

import ui.common.CommonDivider
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import ui.common.EmptyStateView

@Composable
fun DeliveryOrderListView(viewModel: DeliveryOrderListViewModel) {
    // This view model comes from the nearest ViewModelStoreOwner and is only used to receive the
    // selected order when loading finishes.
    val detailViewModel: DeliveryOrderDetailViewModel = viewModel()
    // Passed to PreparingListHeaderView, ReadyListHeaderView and every StatusListView, so all of
    // them use the same ScrollState instance.
    val scrollState = rememberScrollState()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.background)
            .padding(16.dp),
        contentAlignment = Alignment.TopStart   // 좌측 상단 정렬
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The filter row has its own separate scroll state, so scrolling the filters does not
            // move the shared one.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The selected filter is read from selectedStatus, and each tap is sent to
                // changeFilter rather than being stored here.
                filterBar(
                    filterTabList = viewModel.statusFilters,
                    selectedFilter = viewModel.selectedStatus.value,
                    orderQuantityList = viewModel.orderCounts
                ) { viewModel.changeFilter(it) }
            }
            // Only these five status strings get a header; any other value shows no header, and
            // the list below still renders.
            when (viewModel.selectedStatus.value) {
                "to_accept" -> toAcceptListHeader()
                "preparing" -> PreparingListHeaderView(scrollState)
                "ready" -> ReadyListHeaderView(scrollState)
                "out_of_delivery" -> OutOfDeliveryListHeaderView()
                "upcoming" -> UpcomingListHeaderView()
            }
            //주문 리스트 영역
            Box(
                modifier = Modifier
                    .fillMaxSize()  // ← 배경이 전체를 덮음
                    .background(Color.White),
                contentAlignment = Alignment.TopStart
                ) {
                val listState = rememberLazyListState()
                // Nothing more is drawn until the paging items exist
                val pagingItems = viewModel.pagingItems ?: return
                // This is true while any refresh runs, including the first load, so the indicator
                // follows the paging state and not only user swipes.
                val isRefreshing = pagingItems.loadState.refresh is LoadState.Loading
                // A swipe calls refresh on the paging items, which sets the refresh state back to
                // Loading and shows the indicator.
                CommonSwipeRefresh(
                    swipeState = rememberSwipeRefreshState(isRefreshing),
                    scrollableState = listState,
                    onRefresh = {
                        pagingItems.refresh()
                    }
                ) {
                    // This runs during composition, so it repeats on every recomposition of this
                    // content while the refresh state is NotLoading, not just once per load.
                    if (pagingItems.loadState.refresh is LoadState.NotLoading) {
                        viewModel.syncSelectedOrderToDetail(detailViewModel)
                    }
                    // The item count is also 0 before the first page arrives, so the empty state
                    // can show under the refresh indicator.
                    if (pagingItems.itemCount == 0) {
                        EmptyStateView(
                            iconRes = R.drawable.ic_empty_order,
                            text = stringResource(R.string.order_list_no_order)
                        )
                    } else {
                        // The 100dp bottom padding lets the last row scroll above the bottom edge.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = listState,
                            contentPadding = PaddingValues(
                                bottom = 100.dp
                            )
                        ) {
                            // Reading an item by index lets Paging fetch nearby pages. A null
                            // item, such as a placeholder, produces neither a row nor a divider.
                            viewModel.pagingItems?.let {
                                items(it.itemCount) { index ->
                                    it[index]?.let { order ->
                                        StatusListView(scrollState, order, index)
                                        // A divider follows every drawn row, including the last
                                        // one.
                                        CommonDivider(
                                            modifier = Modifier.fillMaxWidth(),
                                            color = AppColors2.divider
                                        )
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
