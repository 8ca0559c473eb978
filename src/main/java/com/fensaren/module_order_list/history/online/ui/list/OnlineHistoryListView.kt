/*
 * Shows a paged list of online order history inside a pull-to-refresh container, with a header row
 * above it and an empty view when there are no items. Swipe-to-refresh is enabled only while the
 * list is scrolled fully to the top, and a swipe refreshes the paging source. The selected index
 * in the shared DeliveryOrderDetailViewModel drives the detail fetch for the matching row.
 */
package com.fensaren.module_order_list.history.online.ui.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_order_list.history.online.OnlineHistoryViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import app.orderlist.ui.OrderListEmptyView
import order.history.ui.HeaderRow
import order.history.ui.OnlineHistoryItemView
import ui.common.CommonDivider

@Composable
fun RowScope.OnlineHistoryListView(viewModel: OnlineHistoryViewModel) {
    // Starts true and is later overwritten with whether the list sits exactly at its top; its
    // value becomes swipeEnabled.
    val refreshing = remember { mutableStateOf(true) }
    val lazyListState = rememberLazyListState()
   
    // When the view model has no paging items yet, nothing is composed.
    val lazyPagingItems = viewModel.pagingItems ?: return
    // Obtained from the current ViewModelStoreOwner, so other composables using the same owner
    // share its selectedTabIndex.
    val deliveryOrderDetailViewModel: DeliveryOrderDetailViewModel = viewModel()
   
    // 下拉刷新状态
    val swipeRefreshState = rememberSwipeRefreshState(
        isRefreshing = lazyPagingItems.loadState.refresh is LoadState.Loading && lazyPagingItems.itemCount > 0
    )
   
    // Swiping is only enabled while the list is scrolled to the very top
    LaunchedEffect(lazyListState) {
        // Maps to true only for index 0 with offset 0; index 0 with offset 30 gives false, so a
        // partly scrolled first row still blocks swiping.
        snapshotFlow { lazyListState.firstVisibleItemIndex to lazyListState.firstVisibleItemScrollOffset }
            .map { it.second == 0 && it.first == 0 }
            .distinctUntilChanged()
            .collect {
                refreshing.value = it
            }
    }
    val enableSwipe = refreshing.value
    SwipeRefresh(
        state = swipeRefreshState,
        onRefresh = {
            lazyPagingItems.refresh()
        },
        indicator = { indicatorState, trigger ->
            SwipeRefreshIndicator(state = indicatorState, refreshTriggerDistance = trigger)
        },
        modifier = Modifier
            .padding(16.dp)
            .weight(1f)
            .fillMaxHeight()
            .background(Color.White)
            .padding(12.dp),
        swipeEnabled = enableSwipe
    ) {
        // 列表
        val scrollState = rememberScrollState()
       
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 表头
            HeaderRow(scrollState)
           
            // 列表
            if (lazyPagingItems.itemCount == 0) {
                // 数据为空
                OrderListEmptyView()
            } else {
                // Re-runs each time the refresh load state changes. It acts only once loading has
                // finished, and when the index holds -2 it resets the index to 0 and scrolls back
                // to the first row.
                LaunchedEffect(lazyPagingItems.loadState.refresh) {
                    if (lazyPagingItems.loadState.refresh is LoadState.Loading) return@LaunchedEffect
                    if (deliveryOrderDetailViewModel.selectedTabIndex.value == -2) {
                        deliveryOrderDetailViewModel.selectedTabIndex.value = 0
                        lazyListState.scrollToItem(0)
                    }
                }
                // Keyed on the selected index, so each change fetches detail for the row at that
                // position. Indices outside the loaded count are ignored.
                LaunchedEffect(deliveryOrderDetailViewModel.selectedTabIndex.value) {
                    val index = deliveryOrderDetailViewModel.selectedTabIndex.value
                    if (lazyPagingItems.itemCount > 0 && index >= 0 && index < lazyPagingItems.itemCount) {
                        val item = lazyPagingItems[index]
                        // A row that has not loaded yet still triggers the fetch, but with an
                        // empty id.
                        val orderId = item?.order_id ?: ""
                        deliveryOrderDetailViewModel.getDeliveryOrderDetail(orderId)
                    }
                }
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = lazyListState
                ) {
                    // Reading lazyPagingItems[index] as rows become visible is what makes Paging
                    // load further pages.
                    items(lazyPagingItems.itemCount) { index ->
                        lazyPagingItems[index]?.let {
                            // The same scrollState goes to HeaderRow and to every row, so they
                            // share one scroll position.
                            OnlineHistoryItemView(onlineListItem = it, index = index, scrollState = scrollState)
                        }
                       
                        // Dividers go only between rows, never after the last one.
                        if (index < lazyPagingItems.itemCount - 1) {
                            CommonDivider()
                        }
                    }
                }
                // Setting -1 to 0 changes the key of the effect above, which fetches the first
                // row's detail.
                if (deliveryOrderDetailViewModel.selectedTabIndex.value == -1) {
                    deliveryOrderDetailViewModel.selectedTabIndex.value = 0
                }
            }
        }
    }
}
