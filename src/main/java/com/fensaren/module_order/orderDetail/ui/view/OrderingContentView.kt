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
import app.orderlist.ui.OrderListEmptyView
import app.order.view2.ShopCartSeatView
import widget.shopCartListItemView
import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

@Composable
fun OrderingContentView(
    paddingValues: PaddingValues,
    viewModel: OrderDetailViewModel
) {
    // True when there is no bar tab id, whether null or blank.
    val isSplitSeatOrder = viewModel.getBarTabId().isNullOrBlank()
    // Seat grouping needs a table code and seat selection visible; a null visibility counts as
    // hidden.
    val showSplitHint = isSplitSeatOrder && viewModel.tableId.isNotEmpty() && viewModel.getSeatSelectionVisible().value == true
    // Runs once on first composition and again each time the print status text changes.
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
        // With the seat hint shown, the seat headers render even when the cart is empty.
        if (viewModel.getCartList().isEmpty() && !showSplitHint) {
            OrderListEmptyView.EmptyView(
                padding = paddingValues,
                resId = R.drawable.ic_empty_order,
                title = stringResource(R.string.order_empty_tips)
            )
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize(),
                contentPadding = PaddingValues(
                    bottom = paddingValues.calculateBottomPadding(),
                )
            ) {
                if (showSplitHint) {
                    // 按座位分组显示购物车
                    viewModel.getSeatMap().forEach { (seat, items) ->
                        item {
                            // Seat keys must parse as Int; a non-numeric key throws
                            // NumberFormatException here and in the click handler.
                            ShopCartSeatView.SeatView(
                                seat,
                                viewModel.getCurrentSeat().value == seat.toInt()
                            ) { viewModel.getCurrentSeat().value = seat.toInt() }
                        }
                        if (items.isNotEmpty()) {
                            // The third argument is false only for the last item within each seat.
                            itemsIndexed(items) { index, cart ->
                                shopCartListItemView(
                                    cart, viewModel, items.size != index + 1
                                )
                            }
                        }
                        else {
                            item {
                            }
                        }
                    }
                } else {
                    items(viewModel.getCartList().size) {
                        shopCartListItemView(
                           viewModel.getCartList()[it], viewModel
                        )

                    }
                }
            }
        }
    }


}
