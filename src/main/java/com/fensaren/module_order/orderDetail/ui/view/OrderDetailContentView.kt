/*
 * Renders two tabs of an order detail screen in Jetpack Compose: sub-orders already placed and
 * sub-orders waiting to be confirmed. Both functions read the order and its load state from
 * OrderDetailViewModel. Each shows EmptyView when its list is null or empty. Otherwise each wraps
 * a LazyColumn in an accompanist SwipeRefresh whose refresh action calls loadOrder. A
 * LaunchedEffect tracks the scroll position so that pull-to-refresh is enabled only while the list
 * sits at its very top. The placed view picks its layout from isSeatOrder and isTableOrder, while
 * the confirmation view lists every new sub-order's dishes flat and can finish the hosting
 * Activity.
 */
package com.fensaren.module_order.orderDetail.ui.view

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail_v2.ext.isSeatOrder
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import app.order.view2.EmptyView
import milaNix.NewOrderListItem
import milaNix.NewOrderListItemHeader
import milaNix.NewOrderListItemSeatHeader
import milaNix.NewOrderRemarkView
import milaNix.OrderedContentSubOrderDishListView
import theme.AppColors
import ui.common.CommonVerticalDashDivider
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Shows the order's history sub-orders, either grouped by seat or as one header plus its dish list
 * for each sub-order.
 */
@Composable
fun OrderedContentView(paddingValues: PaddingValues, orderDetailViewModel: OrderDetailViewModel) {

    // The safe calls turn a missing detail or a missing list into null, and the check below treats
    // null the same as an empty list.
    val hisSubOrder = orderDetailViewModel?.orderDetail?.value?.hisSubOrders

    if(hisSubOrder.isNullOrEmpty()) {

        EmptyView(paddingValues, R.drawable.ic_empty_order, stringResource(R.string.order_no_yet))

    } else {

        val listScrollState = rememberLazyListState()

        // Passing this on every recomposition keeps the spinner in step with the view model's load
        // state, so it stops once loadOrder leaves Loading.
        val isRefreshing = orderDetailViewModel.loadState.value == LoadState.Loading

        val swipeRefreshState = rememberSwipeRefreshState(isRefreshing)

        val onRefresh: () -> Unit = {
            orderDetailViewModel.loadOrder()
        }

        // Starts true because a new list is shown at the top, and only the effect below changes
        // it.
        val isScrollTop = remember {
            mutableStateOf(true)
        }

        // Keyed on the list state, so one collector runs for the list's lifetime. Only the offset
        // is observed, and the index is sampled when the offset changes. For example, offset 0 on
        // item 0 gives true, while offset 0 on item 2 gives false.
        LaunchedEffect(listScrollState) {
            snapshotFlow {
                listScrollState.firstVisibleItemScrollOffset
            }
                .map {
                    it == 0 && listScrollState.firstVisibleItemIndex == 0
                }
                .distinctUntilChanged()
                .collect {
                    isScrollTop.value = it
                }
        }

        // While swipeEnabled is false, a downward drag scrolls the list back up instead of
        // starting a refresh.
        SwipeRefresh(
            state = swipeRefreshState,
            onRefresh = onRefresh,
            swipeEnabled = isScrollTop.value,
            indicator = { state, trigger ->
                SwipeRefreshIndicator(state, trigger)
            }
        ) {
            // The Box lets the dashed divider be drawn over the list instead of taking up space
            // beside it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = Color.White),
                contentAlignment = Alignment.BottomEnd
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = paddingValues.calculateBottomPadding()),
                ){
                    // Seat orders in table mode are grouped by seat, and every other case falls
                    // back to one header per history sub-order.
                    if(orderDetailViewModel.orderDetail.value.isSeatOrder()) {

                        if(orderDetailViewModel.isTableOrder.value) {
                            // Each map entry adds its own run of items and the index restarts at
                            // 0, so a seat header sits above the first dish of each seat. The
                            // header's selected flag comes from that first dish's sub-order id.
                            // The third argument is false only for the seat's last dish, so three
                            // dishes give true, true, false.
                            orderDetailViewModel.seatDishMap.forEach { (seatNumber, dishes) ->
                                itemsIndexed(dishes, key = null, itemContent = { index, orderDishModel ->
                                    if(index == 0) {
                                        NewOrderListItemSeatHeader(
                                            seatNumber, orderDetailViewModel.selectedIdList.contains(orderDishModel.subOrder.id)
                                        )
                                    }

                                    NewOrderListItem(
                                        orderDishModel.dishItem,
                                        orderDetailViewModel.selectedDish.value == orderDishModel.dishItem && orderDetailViewModel.dialogShown.value,
                                        dishes.size != index + 1
                                    ) {
                                        // Both the sub-order id and the dish are passed, so the
                                        // view model knows which dish was tapped and which
                                        // sub-order it belongs to.
                                        orderDetailViewModel.selectDish(orderDishModel.subOrder.id, orderDishModel.dishItem)
                                    }
                                    val remark = orderDishModel.subOrder.remark
                                    if (remark.isNullOrBlank().not()) {
                                        NewOrderRemarkView(orderDishModel?.subOrder?.remark ?: "", false)
                                    }
                                })
                            }
                        } else {
                            itemsIndexed(hisSubOrder) { index, item ->
                                NewOrderListItemHeader(orderDetailViewModel, item, index, orderDetailViewModel.selectedIdList.contains(item.id))
                                OrderedContentSubOrderDishListView(item, orderDetailViewModel)
                            }
                        }

                    } else {
                        itemsIndexed(hisSubOrder) { index, item ->

                            NewOrderListItemHeader(orderDetailViewModel, item, index, orderDetailViewModel.selectedIdList.contains(item.id))
                            OrderedContentSubOrderDishListView(item, orderDetailViewModel)
                        }

                    }
                }

                // 垂直虚线
                if (!(orderDetailViewModel.orderDetail.value.isSeatOrder() && orderDetailViewModel.isTableOrder.value)) {
                    CommonVerticalDashDivider(
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(start = 8.5.dp)
                            .width(1.dp)
                            .fillMaxHeight(),
                        color = AppColors.dividerColor()
                    )
                }

            }
        }
    }
}

/**
 * Shows the new sub-orders that are waiting for confirmation, each as a header followed by its
 * dishes.
 */
@Composable
fun ToConfirmContentView(paddingValues: PaddingValues, orderDetailViewModel: OrderDetailViewModel) {

    val newSubOrders = orderDetailViewModel?.orderDetail?.value?.newSubOrders
    val hisSubOrder = orderDetailViewModel?.orderDetail?.value?.hisSubOrders

    // The cast needs the composition's context to be an Activity, and a different context type
    // throws here.
    val activity = LocalContext.current as Activity

    // Nothing left to confirm and the order is cancelled or has no history: close the screen
    if(newSubOrders?.isEmpty() == true) {
        val orderStatus = orderDetailViewModel?.orderDetail?.value?.status
        if(("CANCELLED" == orderStatus) ||
            (hisSubOrder?.isEmpty() == true))
            activity.finish()
    }

    if(newSubOrders.isNullOrEmpty()) {

        EmptyView(paddingValues, R.drawable.ic_empty_order, stringResource(R.string.order_no_yet))

    } else {

        val listScrollState = rememberLazyListState()

        val isRefreshing = orderDetailViewModel.loadState.value == LoadState.Loading

        val swipeRefreshState = rememberSwipeRefreshState(isRefreshing)

        val onRefresh: () -> Unit = {
            orderDetailViewModel.loadOrder()
        }

        val isScrollTop = remember {
            mutableStateOf(true)
        }

        LaunchedEffect(listScrollState) {
            snapshotFlow {
                listScrollState.firstVisibleItemScrollOffset
            }
                .map {
                    it == 0 && listScrollState.firstVisibleItemIndex == 0
                }
                .distinctUntilChanged()
                .collect {
                    isScrollTop.value = it
                }
        }

        SwipeRefresh(
            state = swipeRefreshState,
            onRefresh = onRefresh,
            swipeEnabled = isScrollTop.value,
            indicator = { state, trigger ->
                SwipeRefreshIndicator(state, trigger)
            }
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = paddingValues.calculateBottomPadding()),
            ) {
                // Each new sub-order becomes one lazy item holding its header, passed a trailing
                // true, and all of its dishes. The dishes are never highlighted and have no click
                // handler. A null dish list shows only the header.
                itemsIndexed(newSubOrders) { index, item ->
                    NewOrderListItemHeader(orderDetailViewModel, item, index, orderDetailViewModel.selectedIdList.contains(item.id), true)
                    item.dishesItems?.forEachIndexed { i, dishItem ->
                        NewOrderListItem(dishItem, false, item.dishesItems?.size != i + 1)
                    }
                }
            }
        }

    }
}
