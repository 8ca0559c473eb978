/*
 * Renders the in-store order history as a paged, swipe-refreshable list and keeps the selected
 * index of the shared order detail view model in step with the loaded items. The paging items come
 * from the history view model, and nothing is drawn until they exist. A flow over the list's
 * scroll position decides whether a swipe can refresh. An effect keyed on the item snapshot
 * re-resolves the selection and calls initPage so the detail panel shows the selected order. Each
 * loaded row draws an item view, with dividers between rows.
 */
package com.fensaren.module_order_list.history.in_store.ui.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.history.in_store.view_model.InStoreHistoryViewModel
import ui.common.CommonDivider
import app.orderlist.ui.OrderListEmptyView
import util.isTrue
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import app.orderlist.OrderHistoryItemView
import app.orderlist.OrderHistoryListHeaderView
import app.settings.ShopSettingsState

@Composable
fun RowScope.InStoreHistoryListView(viewModel: InStoreHistoryViewModel) {
    val isAtTop = remember { mutableStateOf(true) }
    val listState = rememberLazyListState()
    // Returns before any UI is emitted while the view model has no paging items yet, so this
    // composable draws nothing until they are set.
    val lazyPagingItems = viewModel.lazyPagingItems ?: return
    // The indicator only shows refreshing when a refresh is loading and items already exist, so
    // the very first load over an empty list shows no spinner.
    val state = rememberSwipeRefreshState(lazyPagingItems.loadState.refresh is LoadState.Loading && lazyPagingItems.itemCount > 0)
    val detailVm = viewModel<OrderDetailViewModel>()
    // Swipe-to-refresh is only enabled while the list is scrolled to its very top.
    LaunchedEffect(listState) {
        // Because of distinctUntilChanged, isAtTop is written only when the at-top result flips,
        // not on every scroll pixel.
        snapshotFlow { listState.firstVisibleItemScrollOffset }
            .map { offset -> offset == 0 && listState.firstVisibleItemIndex == 0 }
            .distinctUntilChanged()
            .collect {
                isAtTop.value = it
            }
    }
    SwipeRefresh(
        state = state,
        onRefresh = { lazyPagingItems.refresh() },
        modifier = Modifier
            .padding(16.dp)
            .weight(1f)
            .fillMaxHeight()
            .background(Color.White)
            .padding(12.dp),
        swipeEnabled = isAtTop.value,
        indicator = { indicatorState, trigger ->
            SwipeRefreshIndicator(state = indicatorState, refreshTriggerDistance = trigger)
        },
    ) {
        // The same scroll state is handed to the header and to every row, so they share one scroll
        // position.
        val scrollState = rememberScrollState()
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            OrderHistoryListHeaderView(scrollState, detailVm)
            Box(contentAlignment = Alignment.TopStart) {
                if (lazyPagingItems.itemCount == 0) {
                    // This runs on every composition of the empty branch, so the detail stays
                    // marked as not loaded while the list has no items.
                    detailVm.detailLoaded = false
                    OrderListEmptyView()
                } else {
                    val currentItems = viewModel.lazyPagingItems
                    // Keyed on the snapshot list, so this re-runs whenever a page loads or a
                    // refresh replaces the items.
                    LaunchedEffect(currentItems?.itemSnapshotList) {
                        // Keep the selected index pointing at the order that is currently shown in detail.
                        if (detailVm.detailIndexState.value >= 0) {
                            // If the shown order is no longer in the loaded items, indexOfFirst
                            // gives -1 and the old index is kept.
                            val index = lazyPagingItems.itemSnapshotList.indexOfFirst { it?.order_id == detailVm.orderDetailId }
                            if (index != -1 && index != detailVm.detailIndexState.value) {
                                detailVm.detailIndexState.value = index
                            }
                        }
                        val index = detailVm.detailIndexState.value
                        if (lazyPagingItems.itemCount > 0 && index >= 0) {
                            // Example: with 5 items loaded and index 5, the index is past the end;
                            // with bills enabled it becomes -1 and nothing is selected, otherwise
                            // it falls back to 0, the first order.
                            if (lazyPagingItems.itemCount <= index) {
                                // An index past the loaded count is reset here, and the detail
                                // panel is updated to match the reset selection.
                                if (ShopSettingsState.isBillEnabled) {
                                    detailVm.detailIndexState.value = -1
                                    detailVm.detailLoaded = false
                                } else {
                                    detailVm.detailIndexState.value = 0
                                }
                            }
                            // A selection reset to -1 skips initPage, so no detail is loaded for
                            // it.
                            if (detailVm.detailIndexState.value >= 0) {
                                val detail = lazyPagingItems.get(detailVm.detailIndexState.value)
                                // A null item yields an empty order id and a non-table order;
                                // isOrderV4 holds only with bills enabled and an item that has a
                                // bill or is CANCELLED.
                                detailVm.initPage(
                                    FromListPage = detail?.is_table_order ?: false,
                                    orderId = detail?.order_id ?: "",
                                    isOrderV4 = ShopSettingsState.isBillEnabled && (detail?.is_exists_bill.isTrue() || detail?.status == "CANCELLED"),
                                    refund = true,
                                )
                            }
                        }
                    }
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                    ) {
                        items(lazyPagingItems.itemCount) {
                            // Indexing the paging items here, rather than through the snapshot,
                            // lets paging load further pages as rows are reached; a null
                            // placeholder draws no item view.
                            lazyPagingItems[it]?.let { item ->
                                OrderHistoryItemView(item, it, scrollState)
                            }
                            // The divider goes between rows, so the last row has none.
                            if (it < lazyPagingItems.itemCount - 1) {
                                CommonDivider()
                            }
                        }
                    }
                }
            }
        }
    }
}
