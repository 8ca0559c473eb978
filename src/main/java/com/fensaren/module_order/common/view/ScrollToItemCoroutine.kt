/*
 * Scrolls the list to the index held in the order detail state, then sets that index to -1 after
 * scrolling completes.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyListState

import order.detail.OrderDetailState

class ScrollToItemCoroutine(
    private val listState: LazyListState,
    private val orderDetailState: OrderDetailState
) {
    suspend operator fun invoke() {
        val index = orderDetailState.selectedIndex
        listState.scrollToItem(index)
        orderDetailState.selectedIndex = -1
    }
}
