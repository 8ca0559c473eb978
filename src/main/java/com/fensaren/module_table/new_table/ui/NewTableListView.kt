/*
 * Shows paged table entries in a fixed-column grid inside swipe-to-refresh, using the search
 * results when isSearching is true and the normal table list otherwise. A snapshotFlow on the grid
 * scroll position tracks whether the list sits at its very top, and the pull gesture is enabled
 * only then. When the view model's orderBySeat flag is set, each change of the refresh load state
 * collects the first order id of every loaded table and hands the list to OrderSelectedSeatRecord.
 * Each tile sends selection, click and checkout actions back to the view model or the caller.
 */
package com.fensaren.module_table.new_table.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.data.order.model.OrderSelectedSeatRecord
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.module_table.view_model.TableViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import app.table.content.TableListViewSingletons
import app.table.content.NewTableItemView
import ui.common.EmptyStateView
import theme.AppColors

@Composable
fun NewTableListView(
    isSearching: Boolean,
    viewModel: TableViewModel,
    modifier: Modifier = Modifier,
    state: LazyGridState = rememberLazyGridState(),
    showSelection: Boolean = false,
    columns: Int = 6,
    onClick: (TableListItemModel) -> Unit,
) {
    // Starts true so the pull gesture works before the first scroll value is collected.
    val isAtTop = remember { mutableStateOf(true) }
    val listState = state
    LaunchedEffect(listState) {
        // Yields true only for item index 0 at offset 0, so index 0 at offset 12 gives false;
        // distinctUntilChanged writes the state only when this flips.
        snapshotFlow { listState.firstVisibleItemScrollOffset }
            .map { it == 0 && listState.firstVisibleItemIndex == 0 }
            .distinctUntilChanged()
            .collect { isAtTop.value = it }
    }
        val items =
            if (isSearching) viewModel.searchPagingItems else viewModel.tableListPagingItems
        // Null when the chosen paging items are null, which makes isRefreshing false below.
        val loadState = items?.loadState?.refresh
        if (viewModel.orderBySeat.value) {
            // Keyed on the refresh state, so the effect runs again on every change such as Loading
            // to NotLoading.
            LaunchedEffect(loadState) {
                // 刷新中不处理；过滤掉没有订单号的桌台
                if (items?.loadState?.refresh != LoadState.Loading) {
                    // Only the first order id of each table counts; for order_ids of ["A1","A2"],
                    // null and [""] the result is ["A1"].
                    val orderIds =
                        items?.itemSnapshotList?.map { tableItem -> tableItem?.order_ids?.let { it.firstOrNull() } }
                            ?.filter { value -> !value.isNullOrBlank() }?.filterNotNull()
                    // orderIds is null only when items is null, and then nothing is passed on.
                    orderIds?.let { OrderSelectedSeatRecord.removeUselessOrder(it) }
                }
            }
        }
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = loadState is LoadState.Loading),
            onRefresh = {
                if (isSearching) {
                    // Resubmitting the current search text is what triggers a search refresh.
                    viewModel.changeSearchInput(viewModel.searchInput.value)
                } else {
                    // Null list items mean the table group list is requested instead of refreshing
                    // the existing pager.
                    if (items == null) {
                        viewModel.getTableGroupList()
                    } else {
                        viewModel.refreshTableList()
                    }
                }
            },
            modifier = modifier.fillMaxWidth(),
            swipeEnabled = isAtTop.value,
            indicator = TableListViewSingletons.refreshIndicator
        ) {
            // The empty view needs a non-null list with zero items; a null list falls through to
            // an empty grid.
            if (items != null && items.itemCount == 0) {
                EmptyStateView(modifier = Modifier.fillMaxSize())
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columns),
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = AppColors.pageBackground()),
                    state = state,
                    contentPadding = PaddingValues(
                        start = 20.dp,
                        top = 8.dp,
                        end = 8.dp,
                        bottom = 20.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(0.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    if (items != null) {
                        // Reading items[index] from LazyPagingItems lets paging load further
                        // pages; null placeholders draw nothing.
                        items(items.itemCount) { index ->
                            items[index]?.let { model ->
                                NewTableItemView(
                                    model,
                                    showSelection,
                                    {
                                        // First callback records this tile's table id as the
                                        // selected table.
                                        viewModel.selectedTableId.value = model.table_id
                                    }, {
                                        onClick(model)
                                    }, {
                                        with(viewModel) {
                                            // Checkout opens only when the table has at least one
                                            // order, using the first id and the current
                                            // orderBySeat flag.
                                            model.order_ids?.takeIf { it.isNotEmpty() }?.let {
                                                toCheckoutPage(it[0], orderBySeat.value);
                                            }
                                            // Set even when the table has no order and no checkout
                                            // page opened.
                                            currentTableCode = model.table_id
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
