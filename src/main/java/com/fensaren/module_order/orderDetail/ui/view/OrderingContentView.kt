/*
 * Draws the order's cart. An empty placeholder shows when there is nothing to list. Otherwise a
 * lazy list is drawn, either grouped under seat headers or as a flat list of cart rows. Seat
 * grouping also controls whether an empty cart still shows the list. A change in the print status
 * text triggers a fresh confirmVisible call.
 */
package com.fensaren.module_order.orderDetail.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import app.order.view2.EmptyView
import app.order.view2.SeatView
import app.order.view2.NewShopCartListItemView
import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

@Composable
fun OrderingContentView(
    paddingValues: PaddingValues,
    viewModel: OrderDetailViewModel
) {
    // True when barTabId() is null or blank.
    val isSplitSeatOrder = viewModel.barTabId().isNullOrBlank()
    // Grouping is used only with no bar tab, a non-empty table id and seat numbers enabled. For
    // example, barTabId "" with tableId "T1" and seat numbers on gives grouped output.
    val showSplitHint = isSplitSeatOrder && viewModel.tableId.isNotEmpty() && viewModel.seatNumberEnabled.value
    // Keyed on the status text, so confirmVisible runs on first composition and again whenever
    // that text changes.
    LaunchedEffect(viewModel.getPrintStatusText().value) {
        viewModel.confirmVisible()
    }


    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Color.White
            ), contentAlignment = Alignment.BottomEnd
    ) {
        // With seat grouping on, the list still renders when the cart is empty, so seat headers
        // stay visible.
        if (viewModel.cartList.isEmpty() && !showSplitHint) {
            EmptyView(
                paddingValues = paddingValues,
                imageId = R.drawable.ic_empty_order,
                text = stringResource(R.string.order_empty_tips)
            )
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize(),
                contentPadding = PaddingValues(
                    bottom = paddingValues.calculateBottomPadding(),
                )
            ) {
                // Each seat adds one header item followed by its own cart rows, in the map's
                // iteration order.
                if (showSplitHint) {
                    // 按座位分组显示购物车
                    viewModel.cartSeatMap.forEach { (seat, items) ->
                        item {
                            // The header is highlighted when its number equals the selected seat.
                            // Tapping it stores that number as the new selection.
                            SeatView(
                                seat,
                                viewModel.selectedSeat().value == seat.toInt()
                            ) { viewModel.selectedSeat().value = seat.toInt() }
                        }
                        if (items.isNotEmpty()) {
                            // The third argument is false only for a seat's last row. For three
                            // items it is true, true, false.
                            itemsIndexed(items) { index, cart ->
                                NewShopCartListItemView(
                                    cart, viewModel, items.size != index + 1
                                )
                            }
                        }
                        else {
                            // A seat with no items still gets an empty item after its header.
                            item {
                            }
                        }
                    }
                } else {
                    // Flat list with one row per cart entry, using the row view's default for its
                    // third parameter.
                    items(viewModel.cartList.size) {
                        NewShopCartListItemView(
                           viewModel.cartList[it], viewModel
                        )

                    }
                }
            }
        }
    }


}
