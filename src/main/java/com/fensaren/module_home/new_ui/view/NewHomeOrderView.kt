/*
 * Renders the home screen's order list as a paged grid of order cards with pull-to-refresh.
 * NewHomeOrderView waits until the view model's load state is Completed, shows the background
 * permission widget, stores the collected ongoing-order paging items on the view model, then draws
 * the list. NewHomeOrderListView takes one of two paging sources from the view model based on its
 * flag and tracks the grid's scroll position to decide when pull-to-refresh is allowed. A click on
 * a card asks the view model to open the order detail, and a double click opens checkout after a
 * permission check. The view model holds the shared state: paging items, seat mode and the
 * checkout-authorization flag.
 */
package com.fensaren.module_home.new_ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import app.upgrade.ui.BackgroundPermissionWidget
import app.upgrade.ui.NewHomeOrderItemView
import checkout.navigation.CheckoutRouter
import ui.common.EmptyStateView
import app.settings.ShopSettingsState
import app.common.util.UserPermissionUtil
import com.fensaren.data.order.model.OngoingOrderItemModel
import com.fensaren.data.order.model.isCalriLioDeliveryOrder
import com.fensaren.module_home.R
import com.fensaren.module_home.new_ui.NewHomeViewModel
import ext.orFalse
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * A true isOnGoingOrder selects unpaidItems and refreshSearchOrder, while false selects
 * ongoingItems and refreshOrder.
 */
@Composable
fun NewHomeOrderListView(
    isOnGoingOrder: Boolean,
    modifier: Modifier = Modifier,

    ) {
    // Gets the view model from the current ViewModelStoreOwner and stops with an error when
    // composed without one.
    val viewModel = LocalViewModelStoreOwner.current?.let {
        viewModel<NewHomeViewModel>(it)
    } ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    val orderList: LazyPagingItems<OngoingOrderItemModel>? =
        if (isOnGoingOrder) viewModel.unpaidItems else viewModel.ongoingItems
    // Holds the same source as orderList and drives the loading indicator and the empty check.
    val loadStateOrderList =
        if (isOnGoingOrder) viewModel.unpaidItems else viewModel.ongoingItems
    val gridState = rememberLazyGridState()
    val isAtTop = remember { mutableStateOf(true) }
    // Swipe-to-refresh is only enabled while the list is scrolled to its very top
    LaunchedEffect(gridState) {
        // Each offset change is paired with the index at that moment, and the flag is true only
        // when both are 0: index 0 with offset 0 gives true, index 2 with offset 0 gives false.
        snapshotFlow { gridState.firstVisibleItemScrollOffset }
            .map { offset -> offset == 0 && gridState.firstVisibleItemIndex == 0 }
            .distinctUntilChanged()
            .collect { atTop -> isAtTop.value = atTop }
    }
    // The indicator shows while the paging refresh is Loading, and a null list counts as not
    // loading.
    val isLoading =
        loadStateOrderList?.loadState?.refresh is LoadState.Loading
    SwipeRefresh(state = rememberSwipeRefreshState(isLoading), onRefresh = { if (isOnGoingOrder) viewModel.refreshSearchOrder() else viewModel.refreshOrder() }, modifier = modifier.fillMaxHeight(), swipeEnabled = isAtTop.value, indicator = { state, refreshTrigger -> SwipeRefreshIndicator(state, refreshTrigger) }) {
        // A null list does not equal 0, so it takes the grid branch, which then draws no items.
        if (loadStateOrderList?.itemCount == 0) {
            EmptyStateView(text = stringResource(id = R.string.no_order_yet))
        } else {
            LazyVerticalGrid(
                columns = GridCells.Fixed(if (ShopSettingsState.isUsCountry) 4 else 5),
                modifier = Modifier
                    .fillMaxSize(),
                state = gridState,
                contentPadding = PaddingValues(20.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),

                ) {
                orderList?.let {
                    items(count = orderList?.itemCount ?: 0
                    ) {
                        // Indexing the paging items tells Paging which position is shown so it can
                        // load around it, and a null placeholder draws nothing.
                        val item = orderList[it]
                        if (item != null) {
                            NewHomeOrderItemView(model = item, onClick = {
                                viewModel.openOrderDetail(item)
                            },
                                onDoubleClick = {
                                    if (item.isCalriLioDeliveryOrder().not()) {
                                        // The permission check and routing run in the view model's
                                        // scope, tied to its lifetime rather than this
                                        // composition.
                                        viewModel.viewModelScope.launch {
                                            val hasRole = UserPermissionUtil.checkPermission("check_out")
                                            if (!hasRole) {
                                                // When the role is missing, only the authorization
                                                // flag is set and checkout is not opened.
                                                viewModel.needCheckoutAuthorization.value = true
                                            } else {
                                                // It is a seat order only when seat mode is on and
                                                // the item has a non-empty table_id; a null table_id
                                                // counts as false.
                                                CheckoutRouter.openCheckout(
                                                    orderId = item.order_id,
                                                    isSeatOrder = (viewModel.orderBySeat.value && (item.table_id?.isNotEmpty()).orFalse()),
                                                    barTabName = item.bar_tab_name,
                                                )
                                            }
                                        }
                                    }
                                })
                        }
                    }
                }
            }
        }
    }

}

@Composable
fun NewHomeOrderView(viewModel: NewHomeViewModel) {
    // Nothing renders until the view model's load state equals Completed.
    if (viewModel.loadState.value == com.fensaren.module_common.model.LoadState.Completed) {
        BackgroundPermissionWidget(viewModel)
        // Runs on every recomposition and reassigns ongoingOrderItems, which stays null when
        // ongoingOrderFlow is null.
        viewModel.ongoingOrderItems = viewModel.ongoingOrderFlow?.collectAsLazyPagingItems()
        // Passing false shows ongoingItems and refreshes with refreshOrder.
        NewHomeOrderListView(isOnGoingOrder = false)
    }
}
